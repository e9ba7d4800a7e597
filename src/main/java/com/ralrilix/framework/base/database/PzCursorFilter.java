package com.ralrilix.framework.base.database;

import com.ralrilix.framework.utils.PzSQL;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Helper class to filter cursors retrieved from database.
 * Map with fields and values.
 * Examples:
 * - new PzCursorFilter("key1", "value1", "key2", 2);
 * - new PzCursorFilter("key1", listOfValues);
 */
public class PzCursorFilter {
	
	/**
	 * Filters that must be written in the SQL: field name -> value
	 * (Integer, String or ArrayList of values)
	 */
	HashMap<String, Object> filters;
	
	public PzCursorFilter() {
		filters = new HashMap<String, Object>();
	}
	
	/**
	 * Arguments alternate as field then value. A non-String field stops parsing, but earlier pairs
	 * are kept. A trailing field with no value is dropped, and a repeated field keeps its last
	 * value.
	 */
	public PzCursorFilter(Object ... filterList) {
		filters = new HashMap<String, Object>();
		
		boolean isFilterKey = true;
		String field = "";
		boolean error = false;
		
		for(Object filter : filterList) {
			if(!error) {
				if(isFilterKey) {
					if(filter instanceof String) {
						field = (String)filter;
					} else {
						System.err.println("Error in the creation of the PZCursorFilter : BadArgumentType");
						error = true;
					}
				} else {
					this.filters.put(field, filter);
				}

				if(!isFilterKey) {
					isFilterKey = true;
				} else {
					isFilterKey = false;
				}
			}
		}
	}
	
	public PzCursorFilter put(String field, Object filter) {
		this.filters.put(field, filter);
		return this;
	}
	
	public PzCursorFilter remove(String field) {
		this.filters.remove(field);
		return this;
	}
	
	/**
	 * Generates the SQL expression
	 * @return String The SQL expression
	 */
	public String generateString() {
		StringBuilder values = new StringBuilder();
		String spacer = "";
		
		// HashMap order is unspecified, so clause order can vary. Clauses are joined by AND, and
		// an empty filter gives "".
		for(String field : filters.keySet()) {
			Object value = filters.get(field);
			if(value instanceof Integer) {
				values.append(spacer).append(field).append(" = ").append((value));
			} else if (value instanceof ArrayList<?>) {
				// The first element decides between quoted and unquoted lists, so an empty list
				// throws IndexOutOfBoundsException.
				Object listValue = ((ArrayList<?>)value).get(0);
				if(listValue instanceof Integer) {
					values.append(spacer).append(field).append(" in ").append(PzSQL.convertToSQLString((ArrayList<Integer>)value));
				} else {
					values.append(spacer).append(field).append(" in ").append(PzSQL.convertToSQLStringQuoted((ArrayList<String>)value));
				}
			} else {
				// Single quotes are doubled, so O'Neil becomes 'O''Neil'. A null value becomes
				// 'null'.
				values.append(spacer).append(field).append(" = '").append(String.valueOf(value).replace("'", "''")).append("'");
			}
			spacer = " AND ";
		}
		
		return values.toString();
	}
	
}
