package com.melnelor.bdf.util.properties;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Stand-in for the framework's settings reader: reads application.properties from the classpath.
 */
public class GlobalProperties {
	private static final Properties properties = new Properties();

	static {
		try (InputStream in = GlobalProperties.class.getResourceAsStream("/application.properties")) {
			if (in != null) {
				properties.load(in);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static String getProperty(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}
}
