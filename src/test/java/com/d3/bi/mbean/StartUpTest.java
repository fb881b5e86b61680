/*
 * Tests StartUp's lifecycle. Each instance is registered on one shared MBean server and driven by
 * one shared ServiceController, and the tests then check the static holders AppConstants,
 * Constants and SysConstants. Those holders are static, so a test can see values an earlier test
 * left behind.
 */
package com.d3.bi.mbean;

import static org.junit.Assert.*;

import com.d3.bi.appcommon.util.AppConstants;
import com.d3.bi.appcommon.util.SysConstants;
import com.d3.bi.basecommon.util.Constants;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.sql.DataSource;

import org.jboss.cache.TreeCache;
import org.jboss.system.ServiceController;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.support.StaticListableBeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Drives StartUp through JBoss's ServiceController, as the host does, against the database .ci/run prepares.
 */
public class StartUpTest {

	static MBeanServer server = MBeanServerFactory.createMBeanServer();
	static ServiceController controller = new ServiceController();
	/**
	 * The tests rely on this context's DataSource pointing at the database StartUp reads, so rows
	 * seeded here show up in SysConstants.sysCodeList.
	 */
	static ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("META-INF/applicationContext.xml");

	/**
	 * Runs once per class, because registering the same ObjectName a second time would throw
	 * InstanceAlreadyExistsException.
	 */
	@BeforeClass
	public static void host() throws Exception {
		server.registerMBean(controller, new ObjectName("jboss.system:service=ServiceController"));
	}

	static Map<String, String> sysCode(String code) {
		// ON CONFLICT DO NOTHING lets reruns pass when the row already exists. The returned map
		// mirrors the queried row, so sysCode("deploy") gives {code_type=test, code=deploy,
		// code_name=name deploy}, and contains() matches it by equal entries.
		new JdbcTemplate(context.getBean(DataSource.class)).update("INSERT INTO sys_code VALUES (?, ?, ?) ON CONFLICT DO NOTHING", "test", code, "name " + code);
		return Map.of("code_type", "test", "code", code, "code_name", "name " + code);
	}

	static ObjectName deploy(StartUp service, String id) throws Exception {
		// The id key keeps each deployment's name distinct on the shared server.
		ObjectName name = new ObjectName("d3bi:service=StartUp,id=" + id);
		server.registerMBean(service, name);
		// create has to come before start, the same order Host uses.
		controller.create(name);
		controller.start(name);
		return name;
	}

	@Test
	public void deployBuildsFactoryCacheAndSysCodes() throws Exception {
		Map<String, String> row = sysCode("deploy");
		StartUp service = new StartUp();
		deploy(service, "deploy");
		assertTrue(service.getBeanFactory().containsBean("getSysCodeDao"));
		assertSame(service.getBeanFactory(), AppConstants.beanFactory);
		Constants.treeCache.put("/test", "key", "value");
		assertEquals("value", Constants.treeCache.get("/test", "key"));
		assertTrue(SysConstants.sysCodeList.contains(row));
	}

	@Test
	public void brokenContextFailsTheDeploy() throws Exception {
		// Resources looked up through the thread's context class loader now come from the /broken/
		// folder. The finally restores the normal loader for later tests.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { getClass().getResource("/broken/") }));
		StartUp service = new StartUp();
		try {
			deploy(service, "broken");
		} finally {
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		}
		// With no catch, the deploy must not throw. The failure is expected to show only as a
		// state other than STARTED.
		assertNotEquals(StartUp.STARTED, service.getState());
	}

	@Test
	public void springPropertyNameIsIgnoredOnceStarted() throws Exception {
		ObjectName name = new ObjectName("d3bi:service=StartUp,id=property");
		server.registerMBean(new StartUp(), name);
		server.setAttribute(name, new Attribute("SpringPropertyName", "before"));
		controller.create(name);
		controller.start(name);
		// The value set after start is expected to be dropped, so "before" remains.
		server.setAttribute(name, new Attribute("SpringPropertyName", "after"));
		assertEquals("before", server.getAttribute(name, "SpringPropertyName"));
	}

	@Test
	public void handedInFactoryAndCacheAreReused() throws Exception {
		// A first deploy fills Constants.treeCache, so the second deploy can be checked for
		// keeping that cache rather than replacing it.
		deploy(new StartUp(), "first");
		TreeCache cache = Constants.treeCache;
		Map<String, String> row = sysCode("handed");
		StartUp service = new StartUp();
		service.setBeanFactory(context);
		deploy(service, "handed");
		assertSame(context, AppConstants.beanFactory);
		assertSame(cache, Constants.treeCache);
		assertTrue(SysConstants.sysCodeList.contains(row));
	}

	@Test
	public void factoryWithoutSysCodeDaoStillStarts() throws Exception {
		// Cleared first because earlier tests may have filled the static list. Still null
		// afterwards means no system codes were loaded.
		SysConstants.sysCodeList = null;
		StartUp service = new StartUp();
		// An empty factory has no getSysCodeDao bean, yet the service is expected to reach
		// STARTED.
		service.setBeanFactory(new StaticListableBeanFactory());
		deploy(service, "nodao");
		assertEquals(StartUp.STARTED, service.getState());
		assertNull(SysConstants.sysCodeList);
	}

	@Test
	public void stopAndDestroyClearTheFactory() throws Exception {
		StartUp stopped = new StartUp();
		// Stop is invoked straight through the MBean server, not through the controller.
		server.invoke(deploy(stopped, "stop"), "stop", null, null);
		assertNull(stopped.getBeanFactory());
		StartUp destroyed = new StartUp();
		ObjectName name = deploy(destroyed, "destroy");
		controller.stop(name);
		controller.destroy(name);
		assertNull(destroyed.getBeanFactory());
	}
}
