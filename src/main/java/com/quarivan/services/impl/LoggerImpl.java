/*
 * Chooses a logging back end from preference properties and, for log4j, builds one shared appender
 * that later categories receive. The constructor reads the logger type and file paths from the
 * preference manager, optionally loads a log4j configuration from the code base, then attaches a
 * file appender or, on failure, a console appender to the NamingService category. getLog4JCategory
 * hands that appender to each category it returns.
 */
package com.quarivan.services.impl;

import com.quarivan.services.IDesktop;
import com.quarivan.services.ILogger;
import com.quarivan.services.IPreferenceManager;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;

import java.net.URL;
import java.net.URLConnection;

import javax.jnlp.FileContents;
import javax.jnlp.PersistenceService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.naming.InitialContext;

import org.apache.log4j.Appender;
import org.apache.log4j.Category;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;

/**
 * Implements a logger.
 *
 */
public class LoggerImpl implements ILogger
{
	private int loggerType;
	/**
	 * Built once in the constructor; it stays null for applets, when the persistence service is
	 * unavailable, or when setup fails before it is created.
	 */
	private Appender fileAppender = null;

	public LoggerImpl(int appType)
	{
		// 9: no logger, 0: log4j, 1: java.util.logging
		loggerType = TYPE_UNDEFINED;

		// Applets skip all setup and keep the undefined type, so getLog4JCategory returns the root
		// category for them.
		if (appType == IDesktop.APPLET)
			return;

		try {
			// Bind to services
			InitialContext initial = NamingService.getInitialContext();

			IPreferenceManager pm = (IPreferenceManager) initial.lookup(IServiceNames.SVC_PREFERENCE_MANAGER);

			String loggerTypeStr = pm.getProperty("jndi.bind.logger.type");
			// A missing or unrecognised value selects log4j; only "java.util.logging", in any
			// letter case, selects the other type.
			if (loggerTypeStr == null)
				this.loggerType = TYPE_LOG4J;
			else if (loggerTypeStr.equalsIgnoreCase("org.apache.log4j"))
				this.loggerType = TYPE_LOG4J;
			else if (loggerTypeStr.equalsIgnoreCase("java.util.logging"))
				this.loggerType = TYPE_JAVA_UTIL_LOGGING;
			else
				this.loggerType = TYPE_LOG4J;

			switch (this.loggerType) {
				case TYPE_LOG4J: {
					String loggerConfigFilePath = null;
					String logFilePath = null;

					loggerConfigFilePath = pm.getProperty("logger.file.configuration");
					logFilePath = pm.getProperty("logger.file.log");

					if (loggerConfigFilePath == null)
						loggerConfigFilePath = "etc/NAFLog4J.lcf";
					if (logFilePath == null)
						logFilePath = "log/NAF.log";

					URL url = new URL(pm.getCodeBaseURL(), loggerConfigFilePath);
					try {
						// Opening and closing the stream checks that the configuration can be
						// read; any failure is swallowed, so the appenders below are still set up
						// without it.
						url.openStream().close();
						PropertyConfigurator.configure(url);
					} catch (Exception ex) {
					}

					// Prefixes each line with a 12-hour timestamp and AM/PM marker, then level,
					// thread name and category.
					Layout layout = new PatternLayout("%d{MM/dd/yyyy hh:mm:ss a} %p [%t] %c - %m%n");

					Category logger = null;
					switch (appType) {
						case IDesktop.APPLET:
							break;
						case IDesktop.WEBSTART:
							PersistenceService ps = null;
							try {
								ps = (PersistenceService) ServiceManager.lookup("javax.jnlp.PersistenceService");
							} catch (UnavailableServiceException ex) {
								ps = null;
							}
							if (ps == null) {
								System.out.println("PersistenceService is not available!");
								break;
							}
							// Deleting first lets create below start a new entry capped at 100000
							// bytes; a failed delete, such as for an entry that does not exist, is
							// ignored.
							try {
								ps.delete(new URL(pm.getCodeBaseURL(), logFilePath));
							} catch (Exception ex) {
								// ignore
							}
							try {
								ps.create(new URL(pm.getCodeBaseURL(), logFilePath), 100000);
								FileContents fc = null;
								fc = ps.get(new URL(pm.getCodeBaseURL(), logFilePath));
								logger = Category.getInstance(NamingService.class);
								// The appender writes to the relative log path, not to the
								// persistence entry created above.
								fileAppender = new FileAppender(layout, logFilePath);
								fileAppender.setName("NAFAppender");
								logger.addAppender(fileAppender);
							} catch (Exception ex) {
								logger = Category.getInstance(NamingService.class);
								fileAppender = new ConsoleAppender(layout);
								fileAppender.setName("NAFAppender");
								logger.addAppender(fileAppender);
							}
							break;
						default:
							url = new URL(pm.getCodeBaseURL(), logFilePath);
							logger = Category.getInstance(NamingService.class);
							try {
								// Connecting checks that the log URL can be reached before toURI
								// turns it into a local file path; any failure, including a URL
								// that is not a file, falls back to the console appender.
								URLConnection urlConn = url.openConnection();
								urlConn.connect();
								logger = Category.getInstance(NamingService.class);
								fileAppender = new FileAppender(layout, new java.io.File(url.toURI()).getPath());
								fileAppender.setName("NAFAppender");
								logger.addAppender(fileAppender);
							} catch (Exception ex) {
								logger = Category.getInstance(NamingService.class);
								fileAppender = new ConsoleAppender(layout);
								fileAppender.setName("NAFAppender");
								logger.addAppender(fileAppender);
							}
							break;
					}
				}
				break;
				case TYPE_JAVA_UTIL_LOGGING:
					// This back end is not set up here, so the type falls back to undefined.
					loggerType = TYPE_UNDEFINED;
					break;
				default:
					break;
			}
		} catch (Exception ex) {
			// Any lookup or URL failure marks the type undefined, although an appender built
			// before the failure stays in place.
			loggerType = TYPE_UNDEFINED;
		}
	}

	public Category getLog4JCategory(Class cls)
	{
		Category logger = null;
		switch (loggerType) {
			case TYPE_LOG4J:
			default:
				// Every type takes this branch. When an appender exists, the category for cls gets
				// it attached and is returned; otherwise the root category is returned.
				if (fileAppender != null) {
					logger = Category.getInstance(cls);
					logger.addAppender(fileAppender);
					return logger;
				}

				if (logger == null) {
					logger = Category.getRoot();
				}
				return logger;
		}
	}
	
	public int getLoggerType()
	{
		return loggerType;
	}

}
