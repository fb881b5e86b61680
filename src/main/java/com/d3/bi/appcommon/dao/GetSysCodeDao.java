/*
 * Reads every sys_code row as a map keyed by column name, sorted by code_type then code, through
 * the base class's JdbcTemplate.
 */
package com.d3.bi.appcommon.dao;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * Data access for the system codes.
 */
public class GetSysCodeDao extends JdbcDaoSupport {

	public List<Map<String, Object>> getSysCodeList() {
		return getJdbcTemplate().queryForList("SELECT code_type, code, code_name FROM sys_code ORDER BY code_type, code");
	}
}
