/*
 * Checks that PreferenceManagerImpl loads a property file named relative to the codeBaseURL system
 * property and also reports codeBaseURL as a property. It keeps the arguments it is given and
 * resolves resource strings, resources and icons from a class-path bundle whose language follows
 * locale.language. Preferences round-trip through save and open, and a missing file leaves the
 * manager empty. Without codeBaseURL, the code base is the parent of the working directory.
 */
package com.quarivan.services.impl;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PreferenceManagerImplTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void preferencesComeFromTheCodeBaseAndBundleFromTheClassPath() throws Exception
	{
		File etc = folder.newFolder("etc");
		FileWriter writer = new FileWriter(new File(etc, "my.properties"));
		// locale.language=fr picks the bundle that answers "bonjour"; with the default locale the
		// same key gives null.
		writer.write("a=1\nb=two\nlocale.language=fr\n");
		writer.close();
		System.setProperty("codeBaseURL", folder.getRoot().toURI().toString());
		PreferenceManagerImpl pm = new PreferenceManagerImpl(new String[] { "x" }, "etc/my.properties");
		assertEquals("1", pm.getProperty("a"));
		assertEquals("two", pm.getProperty("b"));
		assertEquals(folder.getRoot().toURI().toString(), pm.getProperty("codeBaseURL"));
		assertArrayEquals(new String[] { "x" }, pm.getArgs());
		assertEquals("bonjour", pm.getResourceString("greeting"));
		// The resource string is a path, and getResource and getIcon resolve it; a key with no
		// entry gives null.
		assertEquals("images/Up16.gif", pm.getResourceString("image.up16"));
		assertNotNull(pm.getResource("image.up16"));
		assertNotNull(pm.getIcon("image.up16"));
		assertNull(pm.getResource("image.none"));

		pm.setProperty("c", "3");
		String saved = new File(etc, "saved.properties").getPath();
		pm.save(saved);
		PreferenceManagerImpl other = new PreferenceManagerImpl("etc/missing.properties"); // printed, left empty
		assertNull(other.getProperty("a"));
		assertNull(other.getResourceString("greeting")); // default locale
		// Opening the saved file fills an empty manager with every property set before the save,
		// including c.
		other.open(saved);
		assertEquals("3", other.getProperty("c"));
		assertEquals("two", other.getProperty("b"));
	}

	@Test
	public void codeBaseDefaultsToTheParentOfTheWorkingDirectory() throws Exception
	{
		// System properties live for the whole JVM, so the value from the other test is cleared
		// first.
		System.clearProperty("codeBaseURL");
		PreferenceManagerImpl pm = new PreferenceManagerImpl("etc/missing.properties");
		assertEquals(new File(System.getProperty("user.dir"), "..").toURI().toURL(), pm.getCodeBaseURL());
	}
}
