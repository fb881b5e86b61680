package com.d3.bi.appcommon.util;

import com.d3.bi.appcommon.dao.GetSysCodeDao;

import java.util.List;
import java.util.Map;

/**
 * Static holder of the system-code list, loaded once through the DAO at startup.
 */
public class SysConstants {

	public static List<Map<String, Object>> sysCodeList = null;

	/**
	 * Each call runs a fresh query and replaces the whole list; the list stays null before the
	 * first call.
	 */
	public static void setList(GetSysCodeDao dao) {
		sysCodeList = dao.getSysCodeList();
	}
}
