/*
 * Exercises the "Users" operations of PersistenceManager, each chosen by an operation name passed
 * to getValue or setValue. The database is reset to its default rows before each test, and a
 * profile for user U000001 is logged in. Each test changes rows through setValue and reads them
 * back through getValue, which checks lookups, id generation, role and privilege changes,
 * connected machines and the users log.
 */
package com.telvizo.cgh.dal.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.DatabaseQueryReader;
import com.telvizo.earray.common.beans.UserProfileBean;
import com.telvizo.testsupport.Database;

class UsersOperationsTest {

	private final PersistenceManager pm = PersistenceManager.getReference();

	/**
	 * Every test starts from the same rows, so fixed ids such as the highest user id U000004 hold.
	 */
	@BeforeEach
	void resetDatabase() {
		Database.reset();
		Database.logIn("U000001", "jsmith");
	}

	/**
	 * Passes null as the fourth argument, for operations that need only a key.
	 */
	private Object get(Object key, String operation) throws Exception {
		return pm.getValue("Users", key, operation, null);
	}

	@Test
	void looksUsersUpByLowerCaseLoginAndUpperCaseDomain() throws Exception {
		// The result is the user id, the disabled flag ("f" or "t") and the comma-joined role ids.
		assertEquals(List.of("U000002", "f", "AR0002, AR0004"), pm.getValue("Users", "mjones", "GET_USERID_DISABLE_ROLEID", "CORP"));
		assertEquals(List.of("U000004", "t", "AR0003"), pm.getValue("Users", "akumar", "GET_USERID_DISABLE_ROLEID", "CORP"));
		// The same login under another domain gives an empty list, so the domain is part of the
		// match.
		assertEquals(List.of(), pm.getValue("Users", "mjones", "GET_USERID_DISABLE_ROLEID", "OTHER"));
		assertEquals(List.of(), pm.getValue("Users", "nobody", "GET_USERID_DISABLE_ROLEID", "CORP"));
		assertEquals(List.of("AR0002", "AR0004"), get("U000002", "GET_ROLEID_FROM_USERID"));
		assertEquals("CORP\\mjones", get("U000002", "GET_DOMAIN_USERNAME_FROM_UID"));
	}

	@Test
	void addsAUserWithTheNextIdAndTheTechnicianRole() throws Exception {
		// The caller picks the next id itself, here U000005 after U000004.
		assertEquals("U000004", get(null, "GET_MAXIMUM_USERID_IN_DB"));
		pm.setValue("Users", "U000005", "All", "lchen", "CORP");
		assertEquals(List.of("U000005", "f", "AR0004"), pm.getValue("Users", "lchen", "GET_USERID_DISABLE_ROLEID", "CORP"));
		assertEquals("U000005", get(null, "GET_MAXIMUM_USERID_IN_DB"));
		// "LChen" finds the user added as "lchen", so this name lookup ignores case.
		assertEquals("U000005", get("LChen", "GET_USERID_FROM_USERNAME"));
		// Adding an existing login under a new id throws CGHException.
		assertThrows(CGHException.class, () -> pm.setValue("Users", "U000006", "All", "lchen", "CORP"));
	}

	@Test
	void countsTheOtherEnabledSystemAdmins() throws Exception {
		// The count leaves out the key user: U000001 sees no other enabled admin.
		assertEquals(0, get("U000001", "GET_ADMIN_USERS_COUNT"));
		pm.setValue("Users", "U000004", "SET_ROLEID_DISABLE_FOR_USERID", "AR0003, AR0001", true);
		// U000004 now has AR0001 but is disabled, so the count stays 0.
		assertEquals(0, get("U000001", "GET_ADMIN_USERS_COUNT"));
		pm.setValue("Users", "U000004", "ENABLE_LAST_ADMIN", false, null);
		assertEquals(1, get("U000001", "GET_ADMIN_USERS_COUNT"));
		// From U000004's side, the other enabled admin is U000001, so the count is also 1.
		assertEquals(1, get("U000004", "GET_ADMIN_USERS_COUNT"));
	}

	@Test
	void deletingARoleLeavesUsersWithoutRolesTechnician() throws Exception {
		pm.setValue("Users", "AR0005", "ADD_NEW_ROLE", "Reviewer", "AP0012,AP0015");
		pm.setValue("Users", "U000003", "SET_ROLEID_DISABLE_FOR_USERID", "AR0005", false);
		pm.setValue("Users", "U000002", "SET_ROLEID_DISABLE_FOR_USERID", "AR0002, AR0005", false);
		// The flag is set for the users of role AR0005: U000003 has that role and U000001 does
		// not.
		pm.setValue("Users", "AR0005", "SET_IS_LOAD_PRIVILEGES_FLAG", null, null);
		assertEquals(true, get("U000003", "GET_IS_LOAD_PRIVILEGES_FLAG"));
		assertEquals(false, get("U000001", "GET_IS_LOAD_PRIVILEGES_FLAG"));

		pm.setValue("Users", "AR0005", "DELETE_ROLE", "Reviewer", null);
		// U000003 had only AR0005, so deleting it leaves that user with AR0004, while U000002
		// keeps AR0002.
		assertEquals(List.of("AR0004"), get("U000003", "GET_ROLEID_FROM_USERID"));
		assertEquals(List.of("AR0002"), get("U000002", "GET_ROLEID_FROM_USERID"));
		assertEquals(List.of("System Admin", "Lab Director", "Cytogeneticist", "Technician"), get(null, "GET_ALL_ROLE_NAMES"));
	}

	@Test
	void savesARolesPrivilegesAndAddsRoles() throws Exception {
		assertEquals(16, ((ArrayList<?>) get(null, "GET_ALL_AVAILABLE_PRIVILEGES")).size());
		assertEquals(List.of("AP0001", "AP0002", "AP0012", "AP0014"), get("AR0004", "GET_PRIVILEGE_IDS_FOR_ROLE_IDS"));
		// Saving replaces the role's privileges, so AP0002, AP0012 and AP0014 are dropped.
		pm.setValue("Users", "AR0004", "SAVE_PRIVILEGE_IDS_FOR_ROLE_IDS", "AP0001,AP0015", null);
		assertEquals(List.of("AP0001", "AP0015"), get("AR0004", "GET_PRIVILEGE_IDS_FOR_ROLE_IDS"));
		assertEquals("Sign Off Records", get("AP0015", "GET_PRIVILEGE_NAMES_FOR_PRIVILEGE_IDS"));

		assertEquals("AR0004", get(null, "GET_MAXIMUM_ROLEID_IN_DB"));
		pm.setValue("Users", "AR0005", "ADD_NEW_ROLE", "Reviewer", "AP0012");
		assertEquals("AR0005", get("Reviewer", "GET_ROLE_ID_FROM_ROLE_NAME"));
		assertEquals(List.of("AP0012"), get("AR0005", "GET_PRIVILEGE_IDS_FOR_ROLE_IDS"));
		// The new role is not among the defaults, which stay at four.
		assertEquals(List.of("System Admin", "Lab Director", "Cytogeneticist", "Technician"), get(null, "GET_DEFAULT_ROLE_NAMES"));
	}

	@Test
	void recordsAMachineAndUserOnce() throws Exception {
		// A fixed timestamp makes the expected strings exact.
		Timestamp time = Timestamp.valueOf("2026-12-01 08:30:00");
		pm.setValue("Users", "lab-pc", "ADD_CONNECTED_USERS", "CORP\\mjones", time);
		pm.setValue("Users", "lab-pc", "ADD_CONNECTED_USERS", "bwilson", time);
		// Only the same machine and user together are refused, and a second user on the same
		// machine is accepted.
		assertThrows(CGHException.class, () -> pm.setValue("Users", "lab-pc", "ADD_CONNECTED_USERS", "bwilson", time));
		// The set has no order, so it is sorted before comparing. Each entry reads
		// machine,user,time.
		assertEquals(List.of("lab-pc,CORP\\mjones,2026-12-01 08:30:00", "lab-pc,bwilson,2026-12-01 08:30:00"),
				new ArrayList<Object>((Set<?>) get(null, "GET_ALL_CONNECTED_USERS")).stream().sorted().toList());
	}

	@Test
	void writesUsersLogRows() throws Exception {
		// The row is dated a second back so that, ordered by log_time, it comes before the row
		// setValue writes now.
		Object[] row = { new Timestamp(System.currentTimeMillis() - 1000), CGHUtil.getUniqueId(new UserProfileBean()),
				"U000003", "Authentication Failed", "bwilson" };
		Database.jdbc().update(DatabaseQueryReader.getQueryForKey("dna.insert.users.logs"), row);
		pm.setValue("Users", "lchen", "UPDATE_USERS_LOGS", "Add User", null);
		// The new row carries U000001, the logged-in user, as its person id.
		assertEquals("[U000003|Authentication Failed|bwilson, U000001|Add User|lchen]", Database.usersLog());
		List<?> history = (List<?>) get(null, "GET_USERS_LOGS");
		// GET_USERS_LOGS lists the newest row first, with column 1 showing the domain and login of
		// the person id.
		assertEquals("CORP\\jsmith", ((String[]) history.get(0))[1]);
		assertTrue(((String[]) history.get(1))[2].equals("Authentication Failed"));
	}
}
