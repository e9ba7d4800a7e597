/*
 * Drives a sync of local data models against a web service through static state. initialize sets
 * the base domain and the default update date, and initWithLocale then builds DOMAIN_WS from them.
 * Each model's last update date is kept in PzPreferencesManager under the model's simple class
 * name. getLastUpdateDate loads that date into the models and resetLastUpdateDate rewrites it to
 * the default. handleJSONObject hands each received item to its model and stores the server date
 * once the last page arrives.
 */
package com.ralrilix.framework.data;

import com.ralrilix.framework.network.PzNetworkJSON;
import com.ralrilix.framework.utils.PzLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Helper class for webservice
 * @deprecated
 */
@Deprecated
public abstract class PzWebService {

	// Default values. SHOULD COME FROM THE MAIN APP !
	public static String DOMAIN;
	public static String DOMAIN_WS;
	public static String DEFAULT_UPDATE_DATE;

	public static String REGISTRATION_URL;
	public static String UNREGISTRATION_URL;

	public enum ActionType {
		ADD_OR_UPDATE, CHANGE_STATUS, DELETE, NONE,
	}

	/**
	 * Needs initialize first. The locale is appended with no separator, so domain "api/" and
	 * locale "fr" give "api/fr".
	 */
	public static void initWithLocale(String locale) {
		if (DOMAIN == null) {
			throw new IllegalStateException(
					"Domain has not been initialized: PzWebservice.initialize");
		}
		DOMAIN_WS = DOMAIN + locale;
	}

	/**
	 * Must be done first of all
	 */
	public static void initialize(String domain, String defaultUpdateDate) {
		DOMAIN = domain;
		DEFAULT_UPDATE_DATE = defaultUpdateDate;
	}

	public static void getLastUpdateDate(PzDatabase database) {
		if (DEFAULT_UPDATE_DATE == null) {
			throw new IllegalStateException(
					"DEFAULT_UPDATE_DATE should be set in PzWebservice.initialize");
		}
		List<PzDataModel> models = database.getModels();
		PzLog.d("Checking last update dates:");
		// A model with no stored date gets DEFAULT_UPDATE_DATE.
		for (PzDataModel model : models) {
			String lastUpdateDate = (String) PzPreferencesManager
					.getInstance().getPreference(
							model.getClass().getSimpleName(), String.class,
							DEFAULT_UPDATE_DATE);
			model.setLastUpdateDate(lastUpdateDate);
			PzLog.d(" -> " + model.getClass().getSimpleName() + ": "
					+ lastUpdateDate);
		}
	}

	public static void resetLastUpdateDate(PzDatabase database) {
		List<PzDataModel> models = database.getModels();
		PzLog.d("Resetting last update dates:");
		for (PzDataModel model : models) {
			PzPreferencesManager.getInstance().addPreference(
					model.getClass().getSimpleName(), String.class,
					DEFAULT_UPDATE_DATE);
			// Read back only for the log line; the model itself is given the default directly.
			String lastUpdateDate = (String) PzPreferencesManager
					.getInstance().getPreference(
							model.getClass().getSimpleName(), String.class,
							DEFAULT_UPDATE_DATE);
			model.setLastUpdateDate(DEFAULT_UPDATE_DATE);
			PzLog.d(" -> " + model.getClass().getSimpleName() + ": "
					+ lastUpdateDate);
		}
	}

	public static void handleJSONObject(PzDatabase database,
			PzNetworkJSON networkJSON) {

		PzDataModel dataModel = networkJSON.getModel();
		ActionType actionType = networkJSON.getRequestType();
		JSONArray datasArray = networkJSON.getJsonArray();

		// Items come from the page's JSON array, or from its single JSON object when there is no
		// array. With neither, nothing is handled and no date is saved.
		if (datasArray == null && networkJSON.getJsonObject() == null) {
			PzLog.e("Error with JSON object: datasArray null");
			return;
		}
		// A single object in "data" is handled as a one-item array
		if (datasArray == null) {
			datasArray = new JSONArray().put(networkJSON.getJsonObject());
		}

		try {
			final String className = dataModel.getClass().getSimpleName();
			// The switch only logs; every action, NONE included, still reaches handleObject below.
			switch (actionType) {
				case ADD_OR_UPDATE:
					PzLog.e(className + " Add/Update : " + datasArray.length()
							+ " objects");
					PzLog.d(className + " " + networkJSON.getUrl());
					break;
				case CHANGE_STATUS:
					PzLog.e(className + " Status change : " + datasArray.length()
							+ " objects");
					PzLog.d(className + " " + networkJSON.getUrl());
					break;
				case DELETE:
					PzLog.e(className + " Delete : " + datasArray.length()
							+ " objects");
					PzLog.d(className + " " + networkJSON.getUrl());
					break;
				default:
					break;
			}

			// A JSONException on any item stops the loop and skips saving the date, so the items
			// after it are not handled.
			for (int idx = 0; idx < datasArray.length(); idx++) {
				JSONObject jsonObject = datasArray.getJSONObject(idx);
				dataModel.handleObject(actionType, database, jsonObject, dataModel.getTableName());
			}

			// Save the actual date
			if (networkJSON.isLastPage()) {
				// Earlier pages don't move the stored date, so getLastUpdateDate keeps returning
				// the previous date until the last page has been handled.
				String serverDate = networkJSON.getServerDate();
				PzPreferencesManager.getInstance().addPreference(className,	String.class, serverDate);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			PzLog.d(e.toString());
		}

	}

	/**
	 * Write string in Webservice format: id=id1,id2...
	 */
	public static String convertIDArrayToString(ArrayList<Integer> idArray) {
		StringBuilder builder = new StringBuilder();
		// For example, [3, 7, 9] gives "id=3,7,9", while null or an empty list gives an empty
		// string.
		if (idArray == null || idArray.size() == 0) {
			return "";
		} else {
			builder.append("id=" + idArray.get(0));
			for (int idx = 1; idx < idArray.size(); idx++) {
				builder.append("," + idArray.get(idx));
			}
		}
		return builder.toString();
	}


}
