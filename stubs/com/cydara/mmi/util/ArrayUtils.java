/* Stand-in for the container's array helpers. */
package com.cydara.mmi.util;

public class ArrayUtils {

	public static boolean isNotEmpty(Object[] pArray) {
		return pArray != null && pArray.length > 0;
	}
}
