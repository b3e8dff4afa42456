/*
 * Loads a build file from the test classpath into an Ant Project and runs its targets, then checks
 * the version properties that the jar version task set: old and new build numbers, the manifest
 * version matching NafVersion, a formatted date, and a count that starts from zero when there is
 * no manifest. A target naming a missing manifest section must fail with a BuildException.
 */
package com.quarivan.util.ant;

import static org.junit.Assert.*;

import com.quarivan.naf.NafVersion;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Test;

public class JarVersionTaskTest
{
	private static Project load() throws Exception
	{
		Project project = new Project();
		// init loads Ant's built-in tasks and types, which configureProject needs before it parses
		// the file.
		project.init();
		File buildFile = new File(JarVersionTaskTest.class.getResource("/ant/jarversion.xml").toURI());
		project.setUserProperty("ant.file", buildFile.getPath()); // as Ant's Main does
		ProjectHelper.configureProject(project, buildFile);
		return project;
	}

	@Test
	public void antSetsTheVersionPropertiesFromTheManifest() throws Exception
	{
		Project project = load();
		project.executeTarget("all");
		assertEquals("41", project.getProperty("build.version.old"));
		assertEquals("42", project.getProperty("build.version"));
		assertEquals(NafVersion.getVersion(), project.getProperty("build.version.manifest"));
		// A date in the form dd-dd-dddd, a time in the form hh:mm:ss, then at least one more
		// character after a space.
		assertTrue(project.getProperty("build.version.date").matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d .+"));
		assertEquals("7", project.getProperty("desktop.version.old"));
		assertEquals("8", project.getProperty("desktop.version"));
		assertEquals("0", project.getProperty("first.version.old")); // no manifest yet
		assertEquals("1", project.getProperty("first.version"));
		try {
			// Loads a fresh project, so properties from the first run cannot carry over.
			load().executeTarget("typo");
			fail("no such manifest section");
		} catch (BuildException expected) {
		}
	}
}
