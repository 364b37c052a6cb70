/* Stand-in for the container's string helpers. */
package com.cydara.mmi.util;

import java.util.regex.Pattern;

public class StringUtil {

	public static boolean isBlankOrNull(String pValue) {
		return pValue == null || pValue.trim().length() == 0;
	}

	public static boolean isNotBlank(String pValue) {
		return !isBlankOrNull(pValue);
	}

	/** True when both are null or both are equal ignoring case. */
	public static boolean equalsIgnoreCase(String pFirst, String pSecond) {
		return pFirst == null ? pSecond == null : pFirst.equalsIgnoreCase(pSecond);
	}

	/** Splits around each occurrence of the literal pDelimiter; null for null text. */
	public static String[] split(String pValue, String pDelimiter) {
		return pValue == null ? null : pValue.split(Pattern.quote(pDelimiter));
	}
}
