/* Stand-in for the container's settings: reads /mmi.properties from the classpath. */
package com.cydara.mmi.util;

import java.io.InputStream;
import java.util.Properties;

public class PropertyReader {

	public static final String PROPERTIES_FILE = "/mmi.properties";

	private static Properties sProperties_ = null;

	public static synchronized String getProperty(String pKey) throws Exception {
		if (sProperties_ == null) {
			Properties properties = new Properties();
			try (InputStream is = PropertyReader.class.getResourceAsStream(PROPERTIES_FILE)) {
				if (is == null) {
					throw new Exception("Unable to find " + PROPERTIES_FILE);
				}
				properties.load(is);
			}
			sProperties_ = properties;
		}
		return sProperties_.getProperty(pKey);
	}
}
