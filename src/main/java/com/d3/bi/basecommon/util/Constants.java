package com.d3.bi.basecommon.util;

import org.jboss.cache.TreeCache;

/**
 * Static holder of the tree cache shared by the rest of the program.
 */
public class Constants {

	/**
	 * Null until set; the test expects a later deploy to keep the existing cache rather than
	 * replace it.
	 */
	public static TreeCache treeCache = null;
}
