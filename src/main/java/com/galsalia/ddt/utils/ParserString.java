/*
 * Extracts fields from multi-line command responses by splitting on LF or CRLF and reading lines
 * at fixed positions. The CAN helpers return "Error" for a line that is not an integer or that
 * equals MEM_ERR, the value with its unit otherwise, and an empty string when the response has too
 * few lines.
 */
package com.galsalia.ddt.utils;

public class ParserString {
	private static final String ERR = "Error";
	private static final String MEM_ERR = "-5";
	
	public static String parseModel(String response) {
        String model;
        String[] full_res = response.split("\\r?\\n");
        // Takes the third space-separated word of the first line, e.g. "a b X c" gives X; with
        // fewer words an ArrayIndexOutOfBoundsException is thrown.
        model = full_res[0].split(" ")[2];
        
        return model;
    }
	
	public static String parseSerialNumber(String response) {
		String serial = response;
		String[] full_res = response.split("\\r?\\n");
		// Only a response of exactly two lines yields its second line; any other response is
		// returned whole.
		if (full_res.length == 2)
			serial = full_res[1];
		
		return serial;
	}
	
	public static String parseWorkingMode(String response) {
		String mode;
		// At least two lines and a non-empty second line are required; otherwise indexing or
		// substring throws.
		String[] full_res = response.split("\\r?\\n");

		/* The mode is the first character of the second line */
		mode = full_res[1].substring(0, 1);
		
		return mode;
	}
	
	/**
	 * True only when parseInt accepts the whole string, an optional sign followed by digits within
	 * int range; null also gives false, because parseInt throws NumberFormatException for it.
	 */
	public static boolean isInteger(String str) {
		boolean isInt = false;
		try {
		    Integer.parseInt(str);
		    isInt = true;
		} catch (NumberFormatException e) {}
		
		return isInt;
	}
	
	public static String parseDecimalCAN(String response, int size, String unit) {
		String res = "";
		
		String[] full_res = response.split("\\r?\\n"); 
		// size is a 1-based line count: for size 3, lines "7", "12", "5" and unit "km", the second
		// and third lines give "12.5 km".
		if (full_res.length >= size) {
			/* Size - 2 -> integer part, size - 1 decimal part */ 
			if (isInteger(full_res[size - 2]) && isInteger(full_res[size - 1])) {
				if (!full_res[size - 2].equals(MEM_ERR) && !full_res[size - 1].equals(MEM_ERR)) {
					res = Integer.parseInt(full_res[size - 2]) + "." + Integer.parseInt(full_res[size - 1])
							+ " " + unit;
				} else {
					res = ERR;
				}
			} else {
				res = ERR;
			}
		} 
		return res;
	}
	
	public static String parseIntegerCAN(String response, int pos, String unit) {
		String res = "";
		
		String[] full_res = response.split("\\r?\\n"); 
		// pos is 1-based and the line's text is kept as received, e.g. pos 2 with lines "x",
		// "1500" and unit "rpm" gives "1500 rpm".
		if (full_res.length >= pos) {
			if (isInteger(full_res[pos - 1])) {
				if (full_res[pos - 1].equals(MEM_ERR)) {
					res = ERR;
				} else {
					res = full_res[pos -1] + " " + unit;
				}
			} else {
				res = ERR;
			}
		}
		return res;
	}
	
}
