/*
 * Builds parenthesised, comma-separated lists from integers, or from strings quoted with their
 * single quotes doubled.
 */
package com.ralrilix.framework.utils;

import java.util.ArrayList;

/**
 * Lists for SQL "in" clauses
 */
public class PzSQL {

	/**
	 * [1, 2, 3] gives "(1,2,3)"
	 */
	public static String convertToSQLString(ArrayList<Integer> values) {
		StringBuilder builder = new StringBuilder("(");
		for (int idx = 0; idx < values.size(); idx++) {
			// Only the first element goes without a comma; an empty list gives "()".
			builder.append(idx == 0 ? "" : ",").append(values.get(idx));
		}
		return builder.append(")").toString();
	}

	/**
	 * ["a", "O'b"] gives "('a','O''b')"
	 */
	public static String convertToSQLStringQuoted(ArrayList<String> values) {
		StringBuilder builder = new StringBuilder("(");
		for (int idx = 0; idx < values.size(); idx++) {
			// Doubling each quote keeps it inside the literal; String.valueOf turns a null element
			// into 'null'.
			builder.append(idx == 0 ? "'" : ",'").append(String.valueOf(values.get(idx)).replace("'", "''")).append("'");
		}
		return builder.append(")").toString();
	}
}
