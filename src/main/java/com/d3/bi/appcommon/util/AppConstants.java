package com.d3.bi.appcommon.util;

import org.springframework.beans.factory.BeanFactory;

/**
 * Static holder of the Spring bean factory built by the StartUp service.
 */
public class AppConstants {

	/**
	 * Stays null until a StartUp deploy sets it, so readers must allow for null.
	 */
	public static BeanFactory beanFactory = null;
}
