/*
 * Exposes the Spring property name as a managed attribute beside lifecycle operations.
 */
package com.d3.bi.mbean;

import org.jboss.system.ServiceMBean;

public interface StartUpMBean extends ServiceMBean {
	
	String getSpringPropertyName();
	
	void setSpringPropertyName(String springPropertyName);

}
