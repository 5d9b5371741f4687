package com.telvizo.testsupport;

import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

import com.telvizo.auth.beans.AuthUserProfileBean;
import com.telvizo.cgh.util.UserPrivilegesUtil;
import com.telvizo.database.connection.NewDatabaseConnectionManager;
import com.telvizo.earray.platform.util.SpringFramework;

/** The test database: emptied and loaded again with the default rows and the stand-in users. */
public final class Database {

	private Database() {
	}

	public static JdbcTemplate jdbc() {
		return NewDatabaseConnectionManager.getJDBCTemplate();
	}

	public static void reset() {
		jdbc().execute("TRUNCATE users, roles, privileges, user_settings, users_logs, connected_users");
		new ResourceDatabasePopulator(new FileSystemResource("src/main/resources/db/schema.sql"),
				new FileSystemResource("stubs/domain-users.sql")).execute(jdbc().getDataSource());
	}

	/** Puts the profile of a logged-in user into the application context, as a login does. */
	public static AuthUserProfileBean logIn(String userId, String login) {
		AuthUserProfileBean profile = new AuthUserProfileBean();
		profile.setApplicationUsrId(userId);
		profile.setUserName(login);
		profile.setUserDomain("CORP");
		profile.setUserPassword("Passw0rd!");
		SpringFramework.getInstance().addToApplicationContext("earrayUserProfile", profile);
		UserPrivilegesUtil.refreshPrivilegeList();
		return profile;
	}

	/** The users log, oldest first: person id, action, details. */
	public static String usersLog() {
		return jdbc().queryForList("SELECT person_id || '|' || action || '|' || details FROM users_logs ORDER BY log_time",
				String.class).toString();
	}
}
