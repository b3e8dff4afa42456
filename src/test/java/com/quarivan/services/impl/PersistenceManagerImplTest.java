/*
 * Round-trips a serialised list and a Properties object through PersistenceManagerImpl, saving by
 * path string and by URL and reading back by URL and by stream. It also checks that a null object
 * and a missing file each raise IOException.
 */
package com.quarivan.services.impl;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PersistenceManagerImplTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void objectsAndPropertiesRoundTripByPathAndUrl() throws Exception
	{
		PersistenceManagerImpl pm = new PersistenceManagerImpl();
		ArrayList<Object> list = new ArrayList<Object>(Arrays.asList(1, "two"));
		File byPath = new File(folder.getRoot(), "path.ser");
		URL byUrl = new File(folder.getRoot(), "url.ser").toURI().toURL();
		pm.save(byPath.getPath(), list);
		pm.save(byUrl, list);
		// A file saved by path is read back through its URL, and one saved by URL through an
		// opened stream.
		assertEquals(list, pm.open(byPath.toURI().toURL()));
		assertEquals(list, pm.open(byUrl.openStream()));

		Properties properties = new Properties();
		properties.setProperty("a", "1");
		properties.setProperty("b", "2");
		File propertiesPath = new File(folder.getRoot(), "p.properties");
		URL propertiesUrl = new File(folder.getRoot(), "q.properties").toURI().toURL();
		pm.saveProperties(propertiesPath.getPath(), properties);
		pm.saveProperties(propertiesUrl, properties);
		assertEquals(properties, pm.openProperties(propertiesPath.toURI().toURL()));
		// Properties saved through a file URL land in the plain file, which a FileInputStream then
		// reads.
		assertEquals(properties, pm.openProperties(new FileInputStream(new File(propertiesUrl.toURI()))));

		try {
			// Saving null must fail with IOException.
			pm.save(byPath.getPath(), null);
			fail("null object");
		} catch (IOException expected) {
		}
		try {
			pm.open(new File(folder.getRoot(), "missing.ser").toURI().toURL());
			fail("missing file");
		} catch (IOException expected) {
		}
	}
}
