/*
 * Runs StartUp without an application server. It registers a ServiceController and a StartUp MBean
 * on a fresh MBean server, takes the service through create, start, stop and destroy in that
 * order, and prints its state string and the loaded system codes.
 */
package com.d3.bi.mbean;

import com.d3.bi.appcommon.util.SysConstants;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.jboss.system.ServiceController;

/**
 * Stands in for the JBoss host: JBoss's own ServiceController deploys StartUp, then undeploys it.
 */
public class Host {

	public static void main(String[] args) throws Exception {
		MBeanServer server = MBeanServerFactory.createMBeanServer();
		ServiceController controller = new ServiceController();
		server.registerMBean(controller, new ObjectName("jboss.system:service=ServiceController"));
		ObjectName name = new ObjectName("d3bi:service=StartUp");
		server.registerMBean(new StartUp(), name);
		// Set before create and start, because the tests expect a change made after start to be
		// ignored.
		server.setAttribute(name, new Attribute("SpringPropertyName", "d3bi.spring"));
		controller.create(name);
		controller.start(name);
		System.out.println("StartUp " + server.getAttribute(name, "StateString"));
		System.out.println("System codes: " + SysConstants.sysCodeList);
		controller.stop(name);
		controller.destroy(name);
	}
}
