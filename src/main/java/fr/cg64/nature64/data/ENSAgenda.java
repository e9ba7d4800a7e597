/*
 * Declares the ENS_AGENDA join table, which links site rows to agenda rows through two foreign
 * keys. It disables all three sync actions and returns null for both the row mapping and the URL.
 */
package fr.cg64.nature64.data;

import android.content.ContentValues;
import android.content.Context;

import com.ralrilix.framework.data.PzDataModel;
import com.ralrilix.framework.data.PzWebService;

import org.json.JSONObject;

/**
 * Management of the join between ENS and Agenda
 */
public class ENSAgenda extends PzDataModel {
	// table description
	public static final String TABLE_NAME = "ENS_AGENDA";
	/**
	 * Six columns: the four shared base columns plus ens_id and agenda_id.
	 */
	public static final int TABLE_COUNT = 6;

	private static ENSAgenda instance = null;

	// list of the fields in the database
	public static final String ENS_ID = "ens_id";
	/**
	 * Zero-based column positions after _id, status, created_at and updated_at.
	 */
	public static final int NUM_ENS_ID = 4;
	public static final String AGENDA_ID = "agenda_id";
	public static final int NUM_AGENDA_ID = 5;

	private ENSAgenda() {
	}

	public static ENSAgenda getInstance() {
		if (instance == null) {
			instance = new ENSAgenda();
		}
		return instance;
	}

	@Override
	public void initializeQueries() {
		mTableName = TABLE_NAME;
		// Each join row points to one ENS _id and one AGENDA _id.
		mCreateQuery = "CREATE TABLE ENS_AGENDA (_id INTEGER PRIMARY KEY,status INTEGER,created_at DATETIME,updated_at DATETIME,ens_id INTEGER,agenda_id INTEGER, FOREIGN KEY (ens_id) REFERENCES ENS (_id), FOREIGN KEY (agenda_id) REFERENCES AGENDA (_id));";
		mDropQuery = "DROP TABLE " + TABLE_NAME;
	}

	@Override
	public void initializeActions() {
		// None of the sync actions run for this table, which is consistent with the null row and
		// URL returned below.
		isAddOrUpdateEnabled = false;
		isChangeStatusEnabled = false;
		isDeleteEnabled = false;
	}

	@Override
	protected ContentValues getDataToInsert(JSONObject jsonObj) {
		return null;
	}

	@Override
	public String getUrl(Context c, PzWebService.ActionType type, int page) {
		return null;
	}
}
