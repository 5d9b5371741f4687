/*
 * Carries out every "Users" read and write against the database. getValue and setValue first check
 * the entity, then choose the operation by name in a switch, fetch the SQL text for a property key
 * through DatabaseQueryReader and run it with the JdbcTemplate from NewDatabaseConnectionManager.
 * Depending on the operation, reads return a list, a string, a count, a flag, a set or a map, and
 * the helpers strings, first and split shape single-column results. Any DataAccessException,
 * unknown entity or unknown operation comes back as a CGHException, so callers catch one checked
 * type.
 */
package com.telvizo.cgh.dal.persistence;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.DatabaseQueryReader;
import com.telvizo.database.connection.NewDatabaseConnectionManager;
import com.telvizo.earray.common.beans.UserProfileBean;
import com.telvizo.earray.platform.util.SpringFramework;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The PostgreSQL database: runs the SQL of sql/queries.properties for the "Users" operations.
 */
public class PostgreSQLPersistenceType extends AbstractPersistenceType {

	@Override
	public Object getValue(String entity, Object key, String operation, Object argument) throws CGHException {
		// The entity is checked before the switch, so a call for any entity other than "Users"
		// fails before a query runs.
		checkEntity(entity);
		try {
			switch (operation) {
			case "GET_USERID_DISABLE_ROLEID":
				// key and argument fill the query's two placeholders in that order;
				// UsersTableModel passes the login as key and the domain as argument. Each row is
				// reduced to its first three columns.
				List<List<String>> rows = jdbc().query(query("users.get.userid.disable.roleid"),
						(rs, i) -> Arrays.asList(rs.getString(1), rs.getString(2), rs.getString(3)), key, argument);
				// Only the first row is kept. With no row the result is an empty list, not null.
				return rows.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(rows.get(0));
			case "GET_USERID_FROM_USERNAME":
				return first("users.get.userid.from.username", key);
			case "GET_USERNAME_FROM_USERID":
				return first("users.get.username.from.userid", key);
			case "GET_DOMAIN_USERNAME_FROM_UID":
				return first("users.get.domain.username.from.userid", key);
			case "GET_ALL_USER_IDS":
				return strings("users.get.all.userids");
			case "GET_ROLEID_FROM_USERID":
				// The role ids come back as one comma-separated value, which split breaks into a
				// list; no row gives null and so an empty list.
				return split(first("users.get.roleids.from.userid", key));
			case "GET_ROLENAME_FROM_ROLEID":
				return first("roles.get.name.from.id", key);
			case "GET_ROLE_ID_FROM_ROLE_NAME":
				return first("roles.get.id.from.name", key);
			case "GET_ALL_ROLE_NAMES":
				return strings("roles.get.all.names");
			case "GET_DEFAULT_ROLE_NAMES":
				return strings("roles.get.default.names");
			case "GET_ALL_AVAILABLE_PRIVILEGES":
				return strings("privileges.get.all.names");
			case "GET_PRIVILEGE_IDS_FOR_ROLE_IDS":
				return split(first("roles.get.privilege.ids", key));
			case "GET_PRIVILEGE_NAMES_FOR_PRIVILEGE_IDS":
				return first("privileges.get.name.from.id", key);
			case "GET_PRIVILEGE_IDS_FOR_PRIVILEGE_NAMES":
				return first("privileges.get.id.from.name", key);
			case "GET_ADMIN_USERS_COUNT":
				// queryForObject expects exactly one row. Any other count is a Spring
				// DataAccessException, which the catch below wraps.
				return jdbc().queryForObject(query("users.get.admin.users.count"), Integer.class, key);
			case "GET_MAXIMUM_USERID_IN_DB":
				return first("users.get.maximum.userid");
			case "GET_MAXIMUM_ROLEID_IN_DB":
				return first("roles.get.maximum.id");
			case "GET_IS_LOAD_PRIVILEGES_FLAG":
				// The result is true if any row's flag is true. No rows, or only false or null
				// flags, give false.
				return jdbc().queryForList(query("users.get.load.privileges.flag"), Boolean.class, key).contains(true);
			case "GET_ALL_CONNECTED_USERS":
				// Wrapping the names in a HashSet drops repeated names and does not keep the
				// query's order.
				return new HashSet<String>(strings("connected.users.get.all"));
			case "GET_USER_SETTINGS_FOR_USERNAME":
				HashMap<String, String> settings = new HashMap<String, String>();
				// Each row puts its first column as the key and its second as the value; a
				// repeated name keeps the value read last.
				jdbc().query(query("user.settings.get.for.username"),
						rs -> { settings.put(rs.getString(1), rs.getString(2)); }, key);
				return settings;
			case "GET_USERS_LOGS":
				return jdbc().query(query("users.get.logs"), (rs, i) -> new String[] { rs.getString(1),
						rs.getString(2), rs.getString(3), rs.getString(4) });
			default:
				throw new CGHException(new IllegalArgumentException("Unknown operation " + operation));
			}
		} catch (DataAccessException e) {
			throw new CGHException(e);
		}
	}

	@Override
	public void setValue(String entity, Object key, String operation, Object value, Object value2) throws CGHException {
		checkEntity(entity);
		try {
			switch (operation) {
			case "All":
				jdbc().update(query("users.insert"), key, value, value2);
				break;
			case "SET_ROLEID_DISABLE_FOR_USERID":
				// The argument order differs here: value and value2 fill the first two
				// placeholders and key the last.
				jdbc().update(query("users.set.roleids.disable"), value, value2, key);
				break;
			case "ENABLE_LAST_ADMIN":
				jdbc().update(query("users.set.disable"), value, key);
				break;
			case "ADD_NEW_ROLE":
				jdbc().update(query("roles.insert"), key, value, value2);
				break;
			case "SAVE_PRIVILEGE_IDS_FOR_ROLE_IDS":
				jdbc().update(query("roles.set.privilege.ids"), value, key);
				break;
			case "DELETE_ROLE":
				// The role is first removed from users, with key bound to both placeholders, and
				// only then is the role row deleted.
				jdbc().update(query("users.remove.role"), key, key);
				jdbc().update(query("roles.delete"), key);
				break;
			case "SET_IS_LOAD_PRIVILEGES_FLAG":
				jdbc().update(query("users.set.load.privileges.flag.for.role"), key);
				break;
			case "SET_IS_LOAD_PRIVILEGES_FLAG_FALSE":
				// key arrives as a String: "true" in any case gives true, and anything else, null
				// included, gives false. A null value falls back to the current user.
				jdbc().update(query("users.set.load.privileges.flag"), Boolean.parseBoolean((String) key),
						value != null ? value : CGHUtil.getCurrentUser());
				break;
			case "SAVE_USER_SETTINGS_TO_DB":
				// The batch holds one row per map entry: key, setting name, setting value. value
				// must be a Map, and an empty map gives an empty batch.
				List<Object[]> settings = new ArrayList<Object[]>();
				for (Map.Entry<?, ?> setting : ((Map<?, ?>) value).entrySet()) {
					settings.add(new Object[] { key, setting.getKey(), setting.getValue() });
				}
				jdbc().batchUpdate(query("user.settings.save"), settings);
				break;
			case "ADD_CONNECTED_USERS":
				jdbc().update(query("connected.users.insert"), key, value, value2);
				break;
			case "UPDATE_USERS_LOGS":
				// The profile is read from the Spring attribute "earrayUserProfile". The bound
				// order is: now, the profile's unique id, the current user, value, then key.
				UserProfileBean profile = (UserProfileBean) SpringFramework.getInstance().getAttribute("earrayUserProfile");
				jdbc().update(query("dna.insert.users.logs"), new Timestamp(System.currentTimeMillis()),
						CGHUtil.getUniqueId(profile), CGHUtil.getCurrentUser(), value, key);
				break;
			default:
				throw new CGHException(new IllegalArgumentException("Unknown operation " + operation));
			}
		} catch (DataAccessException e) {
			throw new CGHException(e);
		}
	}

	private static void checkEntity(String entity) throws CGHException {
		if (!"Users".equals(entity)) {
			throw new CGHException(new IllegalArgumentException("Unknown entity " + entity));
		}
	}

	private static JdbcTemplate jdbc() {
		return NewDatabaseConnectionManager.getJDBCTemplate();
	}

	private static String query(String key) {
		return DatabaseQueryReader.getQueryForKey(key);
	}

	/** The first column of every row. */
	private static ArrayList<String> strings(String queryKey, Object... arguments) {
		// The rows are copied into a new ArrayList, so each caller gets a list of its own.
		return new ArrayList<String>(jdbc().queryForList(query(queryKey), String.class, arguments));
	}

	/** The first column of the first row, or null when there is none. */
	private static String first(String queryKey, Object... arguments) {
		List<String> values = strings(queryKey, arguments);
		// The whole query runs even though only element 0 is kept.
		return values.isEmpty() ? null : values.get(0);
	}

	/** The items of a comma separated list, trimmed; none for null or "". */
	private static ArrayList<String> split(String list) {
		ArrayList<String> items = new ArrayList<String>();
		if (list != null && !list.trim().isEmpty()) {
			// Items are only trimmed: " 3 , 7 " gives ["3","7"], "3,,7" gives ["3","","7"], and
			// "3,7," gives ["3","7"] because String.split drops trailing empty items.
			for (String item : list.split(",")) {
				items.add(item.trim());
			}
		}
		return items;
	}
}
