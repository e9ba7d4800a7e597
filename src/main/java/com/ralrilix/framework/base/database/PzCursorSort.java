package com.ralrilix.framework.base.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Helper function to sort cursors retrieved from database.
 * Ordered map with fields and String values.
 * Examples:
 * - new PzCursorSort("orderKey1", "DESC", "orderKey2", "DESC");
 * - new PzCursorSort("orderKey1", PzCursorSort.DESC);
 */
public class PzCursorSort {
	
	/**
	 * Attributes that must be displayed in the SQL
	 * e.g. if we want to sort by name DESC, then the Key is the String 'name'
	 * and the value is the String DESC.
	 */
	public HashMap<String, String> sorters;
	
	// To keep the right order
	public ArrayList<String> keyOrder;
	
	public final static String ASC_CASE_INSENSITIVE = "COLLATE NOCASE ASC";
	public final static String DESC_CASE_INSENSITIVE = "COLLATE NOCASE DESC";
	
	public final static String ASC = "ASC";
	public final static String DESC = "DESC";
	
	public final static String DEFAULT_SORT = "ASC";
	
	/**
	 * A value of -1 means unset.
	 */
	public int offset = -1;
	public int limit = -1;
	
	public PzCursorSort() {
		keyOrder = new ArrayList<String>();
		sorters = new HashMap<String, String>();
	}
	
	/**
	 * Arguments alternate as field then direction. A trailing field with no direction is dropped.
	 */
	public PzCursorSort(String ... sortList) {
		keyOrder = new ArrayList<String>();
		sorters = new HashMap<String, String>();
		
		boolean isSortKey = true;
		String field = "";
		
		for(String sort : sortList) {
			if(isSortKey) {
				field = sort;
			} else {
				this.sorters.put(field, sort);
				this.keyOrder.add(field);
			}

			if(!isSortKey) {
				isSortKey = true;
			} else {
				isSortKey = false;
			}
		}
	}
	
	public PzCursorSort(int limit, int offset, String ... sortList) {
		keyOrder = new ArrayList<String>();
		sorters = new HashMap<String, String>();
		
		boolean isSortKey = true;
		String field = "";
		
		for(String sort : sortList) {
			if(isSortKey) {
				field = sort;
			} else {
				this.sorters.put(field, sort);
				this.keyOrder.add(field);
			}

			if(!isSortKey) {
				isSortKey = true;
			} else {
				isSortKey = false;
			}
		}
		
		this.offset = offset;
		this.limit = limit;
	}
	
	/**
	 * Pagination with no explicit order sorts by _id ascending.
	 */
	public PzCursorSort(int limit, int offset) {
		keyOrder = new ArrayList<String>();
		sorters = new HashMap<String, String>();
		sorters.put("_id", ASC);
		keyOrder.add("_id");
		this.offset = offset;
		this.limit = limit;
	}
	
	/**
	 * Putting a field twice lists it twice in keyOrder. remove deletes every occurrence.
	 */
	public PzCursorSort put(String field, String sort) {
		this.sorters.put(field, sort);
		this.keyOrder.add(field);
		return this;
	}
	
	public PzCursorSort addLimitAndOffset(int limit, int offset) {
		this.offset = offset;
		this.limit = limit;
		return this;
	}
	
	public PzCursorSort remove(String field) {
		this.sorters.remove(field);
		this.keyOrder.removeAll(Collections.singleton(field));
		return this;
	}
	
	/**
	 * Generates the SQL expression
	 * @return String The SQL expression
	 */
	public String generateString() {
		StringBuilder values = new StringBuilder();
		String spacer = "";
		
		// keyOrder fixes the order of the sort terms, while the HashMap only supplies each
		// direction.
		for(String field : keyOrder) {
			String value = sorters.get(field);
			values.append(spacer + field + " " + value);
			spacer = ", ";
		}
		
		// Both values must be set. SQLite "LIMIT offset,count" is used, so limit 20 with offset 40
		// gives " LIMIT 40,20".
		if(limit != -1 && offset != -1) {
			values.append(" LIMIT " + offset + "," + limit);
		}
		
		return values.toString();
	}
	
}
