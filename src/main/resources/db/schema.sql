-- Schema of the CGH users, roles and privileges, with the default privileges and roles.
-- It can be loaded again: it creates only what is missing.

CREATE TABLE IF NOT EXISTS privileges (
	privilege_id varchar(10) PRIMARY KEY,
	privilege_name varchar(100) NOT NULL UNIQUE
);

-- privilege_ids: the role's privilege ids, comma separated ("AP0001,AP0002").
CREATE TABLE IF NOT EXISTS roles (
	role_id varchar(10) PRIMARY KEY,
	role_name varchar(100) NOT NULL UNIQUE,
	is_default boolean NOT NULL DEFAULT false,
	privilege_ids text NOT NULL DEFAULT ''
);

-- role_ids: the user's role ids, comma separated ("AR0002, AR0004"). is_load_privileges: the
-- user's privileges changed and are to be loaded again.
CREATE TABLE IF NOT EXISTS users (
	user_id varchar(10) PRIMARY KEY,
	login_name varchar(100) NOT NULL,
	domain_name varchar(100) NOT NULL,
	is_disabled boolean NOT NULL DEFAULT false,
	role_ids text NOT NULL DEFAULT 'AR0004',
	is_load_privileges boolean NOT NULL DEFAULT false,
	UNIQUE (login_name, domain_name)
);

CREATE TABLE IF NOT EXISTS user_settings (
	user_id varchar(10) NOT NULL REFERENCES users ON DELETE CASCADE,
	setting_name varchar(200) NOT NULL,
	setting_value text,
	PRIMARY KEY (user_id, setting_name)
);

CREATE TABLE IF NOT EXISTS users_logs (
	log_time timestamp NOT NULL,
	log_id varchar(64) PRIMARY KEY,
	person_id varchar(10),
	action varchar(100) NOT NULL,
	details text
);

CREATE TABLE IF NOT EXISTS connected_users (
	machine_name varchar(255) NOT NULL,
	user_name varchar(255) NOT NULL,
	login_time timestamp NOT NULL,
	PRIMARY KEY (machine_name, user_name)
);

INSERT INTO privileges (privilege_id, privilege_name) VALUES
	('AP0001', 'Workflow Submission'),
	('AP0002', 'Import/Export External Data'),
	('AP0003', 'Delete Records/Array Data'),
	('AP0004', 'Delete Entities'),
	('AP0005', 'Change Database Settings'),
	('AP0006', 'Database Backup/Restore'),
	('AP0007', 'Modify Users'),
	('AP0008', 'Modify Roles'),
	('AP0009', 'Change Admin Settings'),
	('AP0010', 'Configure Settings'),
	('AP0011', 'Abort/Delete Workflows'),
	('AP0012', 'Opening of Triage'),
	('AP0013', 'Send to Partners'),
	('AP0014', 'Checkin/Checkout Records'),
	('AP0015', 'Sign Off Records'),
	('AP0016', 'Undo Checkout Records')
ON CONFLICT DO NOTHING;

INSERT INTO roles (role_id, role_name, is_default, privilege_ids) VALUES
	('AR0001', 'System Admin', true, 'AP0001,AP0002,AP0003,AP0004,AP0005,AP0006,AP0007,AP0008,AP0009,AP0010,AP0011,AP0012,AP0013,AP0014,AP0015,AP0016'),
	('AR0002', 'Lab Director', true, 'AP0001,AP0002,AP0003,AP0004,AP0010,AP0011,AP0012,AP0013,AP0014,AP0015,AP0016'),
	('AR0003', 'Cytogeneticist', true, 'AP0001,AP0002,AP0012,AP0013,AP0014,AP0015,AP0016'),
	('AR0004', 'Technician', true, 'AP0001,AP0002,AP0012,AP0014')
ON CONFLICT DO NOTHING;
