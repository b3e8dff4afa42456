/*
 * Checks that LoggerImpl, in log4j mode, writes through the configuration named in the preferences
 * to a log file under the code base. The test builds a code base in a temporary folder, points the
 * codeBaseURL system property at it, and binds a PreferenceManagerImpl in JNDI for LoggerImpl to
 * read. Later preference changes then steer new loggers, first to a log file that does not exist
 * and then to another logging type.
 */
package com.quarivan.services.impl;

import static org.junit.Assert.*;

import com.quarivan.services.ILogger;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;

import java.io.File;
import java.nio.file.Files;

import javax.naming.InitialContext;

import org.apache.log4j.Category;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggerImplTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void log4jWritesTheLogUnderTheCodeBase() throws Exception
	{
		File etc = folder.newFolder("etc");
		// The configuration is copied from etc in the working directory, so the test must run from
		// the project root.
		Files.copy(new File("etc/NAFLog4J.lcf").toPath(), new File(etc, "NAFLog4J.lcf").toPath());
		Files.write(new File(etc, "preference.properties").toPath(), "logger.file.configuration=etc/NAFLog4J.lcf\n".getBytes());
		File log = new File(folder.newFolder("log"), "NAF.log");
		// The log file must exist beforehand; a missing log file sends the output to the console
		// instead.
		log.createNewFile();
		// PreferenceManagerImpl reads codeBaseURL when it is built, so the property is set first.
		System.setProperty("codeBaseURL", folder.getRoot().toURI().toString());
		PreferenceManagerImpl pm = new PreferenceManagerImpl(null);
		InitialContext initial = NamingService.getInitialContext();
		initial.bind(IServiceNames.SVC_PREFERENCE_MANAGER, pm);

		LoggerImpl logger = new LoggerImpl(ILogger.TYPE_LOG4J);
		assertEquals(ILogger.TYPE_LOG4J, logger.getLoggerType());
		Category category = logger.getLog4JCategory(LoggerImplTest.class);
		category.info("first entry");
		category.debug("below the configured level");
		category.warn("second entry");
		String text = new String(Files.readAllBytes(log.toPath()));
		assertTrue(text, text.contains("INFO") && text.contains("first entry") && text.contains("second entry"));
		// The debug entry is dropped while the info and warn entries are kept.
		assertFalse(text.contains("below the configured level"));

		// a log file that does not exist under the code base: the console instead, nothing created
		pm.setProperty("logger.file.log", "log/missing.log");
		new LoggerImpl(ILogger.TYPE_LOG4J);
		assertFalse(new File(log.getParentFile(), "missing.log").exists());

		// Once the preferences name java.util.logging, the requested type no longer matters: both
		// requests give TYPE_UNDEFINED.
		pm.setProperty("jndi.bind.logger.type", "java.util.logging");
		assertEquals(ILogger.TYPE_UNDEFINED, new LoggerImpl(ILogger.TYPE_LOG4J).getLoggerType());
		assertEquals(ILogger.TYPE_UNDEFINED, new LoggerImpl(ILogger.TYPE_JAVA_UTIL_LOGGING).getLoggerType());
	}
}
