/*
 * Static helpers that close JDBC objects innermost first and check that the shared storage folder
 * from COMMON_STORAGE_PATH is reachable.
 */
package com.telvizo.earray.platform.dao;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import com.telvizo.cgh.util.CGHUtil;

import org.apache.log4j.Logger;

public class ConnectionManager {

	private static Logger objLogger = Logger.getLogger(ConnectionManager.class.getName());

	private ConnectionManager() {
	}

	/** Closes whichever of the three is not null. */
	public static void closeAll(Connection connection, Statement statement, ResultSet resultSet) {
		// A SQLException from one close is logged and ends the method, so the objects after it in
		// this order are not closed.
		try {
			if (resultSet != null) {
				resultSet.close();
			}
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			objLogger.error(e.getMessage());
		}
	}

	/** Logs an error when the common storage folder cannot be reached. */
	public static void checkCommonStorage() {
		String path = CGHUtil.getCommonStoragePathLocal();
		// An unset path and a path that is missing or is not a directory give the same log line,
		// and nothing is thrown.
		if (path == null || !new File(path).isDirectory()) {
			objLogger.error("The common storage folder " + path + " cannot be reached.");
		}
	}
}
