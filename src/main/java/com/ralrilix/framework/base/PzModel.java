package com.ralrilix.framework.base;

/**
 * Describes one table of the local database: its name and the SQL used to create and drop it.
 * Subclasses assign the three fields.
 * @see PzDatabase
 */
public abstract class PzModel {

	protected String mTableName;
	protected String mCreateQuery;
	protected String mDropQuery;

	public String getTableName() {
		return mTableName;
	}

	public String getCreateQuery() {
		return mCreateQuery;
	}

	public String getDropQuery() {
		return mDropQuery;
	}
}
