/*
 * Bootstraps the application inside the JBoss service lifecycle. On service creation it builds a
 * Spring context from matching classpath XML files and publishes it to a shared static holder. It
 * then starts a shared tree cache and loads system codes through a bean from that context, in that
 * order.
 */
package com.d3.bi.mbean;

import com.d3.bi.appcommon.dao.GetSysCodeDao;
import com.d3.bi.appcommon.util.AppConstants;
import com.d3.bi.appcommon.util.SysConstants;
import com.d3.bi.basecommon.util.Constants;

import java.util.Properties;

import javax.ejb.EJBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.cache.ConfigureException;
import org.jboss.cache.PropertyConfigurator;
import org.jboss.cache.TreeCache;
import org.jboss.cache.lock.TimeoutException;
import org.jboss.system.ServiceMBeanSupport;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class StartUp extends ServiceMBeanSupport implements StartUpMBean {

	private static final Log logger = LogFactory.getLog(StartUp.class);
	private String springPropertyName = "";

	/**
	 * Holds the Spring context; a non-null value makes loadSpringBeanFactory reuse it, and stop or
	 * destroyService reset it to null.
	 */
	protected BeanFactory beanFactory = null;
	
	public String getSpringPropertyName() {
		return springPropertyName;
	}

	/**
	 * Changes are ignored once the service is STARTED, so the value stays fixed while running.
	 */
	public void setSpringPropertyName(String springPropertyName) {
		if (super.getState() != STARTED) {
			this.springPropertyName = springPropertyName;
		}
	}

	public void create() throws Exception {
		super.create();
		
	}

	protected void createService() throws Exception {
		super.createService();
		logger.info("***StartUpMBeanImpl startService() begin***");
		// The context is built first because the getSysCodeDao lookup below depends on it.
		AppConstants.beanFactory = loadSpringBeanFactory();
		this.beanFactory = AppConstants.beanFactory;
		logger.info("*************begin cache**************");
		startTreeCache(); //load cache
		logger.info("*************end cache**************");
		
		try{
			// A failure here is only logged, under a different message, and does not abort service
			// creation.
			SysConstants.setList((GetSysCodeDao) this.beanFactory.getBean("getSysCodeDao"));
			logger.info("*************d3bi server config end**************");
		}catch(Exception e){
			logger.info("*************sms server config end**************");
		}

		
		logger.info("***StartUpMBeanImpl startService() end***");
	}

	protected void destroyService() throws Exception {
		this.beanFactory = null;
		super.destroyService();
	}

	public void start() throws Exception {
		super.start();
		
	}
	
	public void stop() {
		this.beanFactory = null;
		super.stop();
	}

	public BeanFactory getBeanFactory() {
		return beanFactory;
	}

	public void setBeanFactory(BeanFactory beanFactory) {
		this.beanFactory = beanFactory;
	}

	private BeanFactory loadSpringBeanFactory() throws BeansException {
		logger.info("***StartUpMBeanImpl loadSpringBeanFactory() begin***");
		// A context is built only when none is set, so a factory supplied through setBeanFactory
		// is returned unchanged.
		if (this.beanFactory == null) {
			ClassPathXmlApplicationContext appContext = null;
			try {
				logger.info("create beanFactory begin");
				// The classpath*: prefix gathers every applicationContext*.xml under META-INF from
				// all classpath roots.
				appContext = new ClassPathXmlApplicationContext("classpath*:META-INF/applicationContext*.xml"); 

			} catch (Exception ex) {
				logger.info("**********************************loadSpringBeanFactory   ERROR : *********************************");
				logger.info("loadSpringBeanFactory error: " + ex.getMessage());
				logger.error(ex);
				// Rethrown after logging so that service creation fails instead of continuing
				// without a context.
				throw ex;
			}
			this.beanFactory = appContext;
		}
		logger.info("***StartUpMBeanImpl loadSpringBeanFactory() end***");
		return this.beanFactory;
	}

	@SuppressWarnings("unused")
	private String[] getSpringProperty() {
		logger.info("***StartUpMBeanImpl getSpringProperty() begin***");
		Properties props  = System.getProperties();
		
		String values = props.getProperty(springPropertyName);
		if (values == null) 
			return null;
		
		String[] result = values.split(",");
		for (int i = 0; i < result.length; i++) {
			logger.info("Spring context resource is " + result[i]);
		}
		logger.info("***StartUpMBeanImpl getSpringProperty() end***");
		return result;
	}
	
	private void startTreeCache() throws EJBException {

		logger.info("startTreeCache() begin");
		// The cache lives in a static field, so it is created at most once per class loader even
		// if the service is recreated.
		if (Constants.treeCache == null) {
			try {
				TreeCache treeCache = new TreeCache();
				PropertyConfigurator config = new PropertyConfigurator();
				// createService runs before startService, and the cache is published to Constants
				// only after both succeed, so a failed start leaves the field null.
				config.configure(treeCache, "META-INF/cache-service.xml");
				treeCache.createService();
				treeCache.startService();
				Constants.treeCache = treeCache;
				logger.info("treeCache start service");
			} catch (ConfigureException e) {
				logger.info("startTreeCache error:" + e.getMessage());
				logger.info("startTreeCache error casue :" + e.getCause());
				// Each failure is wrapped in an unchecked EJBException that propagates out of
				// createService.
				throw new EJBException(e);
			} catch (TimeoutException e) {
				logger.info("TimeoutException error:" + e.getMessage());
				logger.info("TimeoutException error casue :" + e.getCause());
				throw new EJBException(e);
			} catch ( Exception e ){
				logger.info("startTreeCache error:" + e.getMessage());
				e.printStackTrace();
				throw new EJBException(e);
			}
		}
		logger.info("startTreeCache() end");
	}	
}
