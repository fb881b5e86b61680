CREATE TABLE IF NOT EXISTS sys_code (
	code_type VARCHAR(32) NOT NULL,
	code VARCHAR(32) NOT NULL,
	code_name VARCHAR(128),
	PRIMARY KEY (code_type, code)
);
