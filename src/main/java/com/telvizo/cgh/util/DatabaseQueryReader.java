package com.telvizo.cgh.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SQL of the program by key, from the class-path file sql/queries.properties.
 */
public class DatabaseQueryReader {

	private static final Properties queries = new Properties();
	static {
		try (InputStream in = DatabaseQueryReader.class.getResourceAsStream("/sql/queries.properties")) {
			queries.load(in);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private DatabaseQueryReader() {
	}

	public static String getQueryForKey(String key) {
		return queries.getProperty(key);
	}
}
