-- STAND-IN data: the users of the stand-in domain CORP (stubs/ad/users.ldif) that the
-- application knows, with their roles; lchen and jcarter are left to be added.
INSERT INTO users (user_id, login_name, domain_name, is_disabled, role_ids) VALUES
	('U000001', 'jsmith', 'CORP', false, 'AR0001'),
	('U000002', 'mjones', 'CORP', false, 'AR0002, AR0004'),
	('U000003', 'bwilson', 'CORP', false, 'AR0004'),
	('U000004', 'akumar', 'CORP', true, 'AR0003')
ON CONFLICT DO NOTHING;

INSERT INTO user_settings (user_id, setting_name, setting_value) VALUES
	('U000001', 'ZOOM_LEVEL', '3'),
	('U000001', 'DEFAULT_VIEW', 'Triage')
ON CONFLICT DO NOTHING;
