/*
 * Loads the database settings once, when the class loads, and builds a single JdbcTemplate on the
 * first request. That template works over one connection to a PostgreSQL URL assembled from the
 * host, port and database name settings, and every later call shares it.
 */
package com.telvizo.database.connection;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * The connection to the program's PostgreSQL database, as config/DBConfig.properties in the
 * working directory describes it.
 */
public class NewDatabaseConnectionManager {

	private static Logger objLogger = Logger.getLogger(NewDatabaseConnectionManager.class.getName());

	private static final Properties settings = new Properties();
	static {
		try (FileInputStream in = new FileInputStream("config/DBConfig.properties")) {
			settings.load(in);
		} catch (IOException e) {
			objLogger.error("Could not read config/DBConfig.properties: " + e.getMessage());
		}
	}

	private static JdbcTemplate jdbcTemplate;

	private NewDatabaseConnectionManager() {
	}

	/** A setting of config/DBConfig.properties. */
	public static String getSetting(String key) {
		return settings.getProperty(key);
	}

	/**
	 * Synchronized so that two threads asking at the same time cannot each build their own
	 * template and connection.
	 */
	public static synchronized JdbcTemplate getJDBCTemplate() {
		if (jdbcTemplate == null) {
			String url = "jdbc:postgresql://" + getSetting("database.hostname") + ":" + getSetting("database.port") + "/"
					+ getSetting("database.name");
			// The true argument makes SingleConnectionDataSource suppress close, so the shared
			// connection stays open when callers close what they get from it.
			jdbcTemplate = new JdbcTemplate(new SingleConnectionDataSource(url, getSetting("database.username"),
					getSetting("database.password"), true));
		}
		return jdbcTemplate;
	}
}
