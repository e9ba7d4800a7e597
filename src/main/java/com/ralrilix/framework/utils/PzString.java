package com.ralrilix.framework.utils;

public class PzString {

	/**
	 * True for null, "" and the text "null" (how a JSON or database null often arrives)
	 */
	public static boolean isEmptyOrNullOrStringNull(String s) {
		return s == null || s.length() == 0 || s.equals("null");
	}

	/**
	 * "lac d'Iraty" gives "Lac d'Iraty"
	 */
	public static String capitalizeFirstLetter(String s) {
		if (s == null || s.length() == 0) {
			return s;
		}
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	/**
	 * Each line break (\r\n, \r or \n) becomes a space; null stays null
	 */
	public static String removeLineSeparatorFromString(String s) {
		return s == null ? null : s.replaceAll("\r\n|\r|\n", " ");
	}
}
