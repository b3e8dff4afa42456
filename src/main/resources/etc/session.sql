-- The session service's user accounts (H2). The JDBC URL in etc/SessionNaflet.xml runs this script
-- on each new connection (INIT=RUNSCRIPT), so it only creates what is missing.
CREATE TABLE IF NOT EXISTS USER_ACCOUNT (
	USERNAME VARCHAR(64) PRIMARY KEY,
	PASSWORD VARCHAR(64)
);
MERGE INTO USER_ACCOUNT (USERNAME, PASSWORD) KEY (USERNAME) VALUES ('guest', 'guest');
MERGE INTO USER_ACCOUNT (USERNAME, PASSWORD) KEY (USERNAME) VALUES ('trader', 'secret');
-- An account without a password: any password is accepted.
MERGE INTO USER_ACCOUNT (USERNAME, PASSWORD) KEY (USERNAME) VALUES ('demo', NULL);
