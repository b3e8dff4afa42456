package com.quarivan.services;

import java.net.URL;
import java.util.Properties;

import javax.swing.Icon;

/**
 * The IPreferenceManager interface returns internal properties sourced from the 
 * preference properties file and provides preference objects to the installed
 * services.
 * 
 *
 */
public interface IPreferenceManager {
	/**
	 * The string properties are where NamingService reads its jndi.bind settings and
	 * application.xmlResourceURL.
	 */
	public Properties getProperties();
	public String getProperty(String key);
	public void setProperty(String key, String value);
	/**
	 * NamingService.initialize resolves the relative XML resource path against this URL.
	 */
	public URL getCodeBaseURL();
	public void put(Object key, Object value);
	public Object get(Object key);
	public Object remove(Object key);
	
	/**
	 * Returns an I18N resource string.
	 * 
	 * @param key The key to look up the String resource.
	 * @return String The resource string.
	 */
	public String getResourceString(String key);
	public URL getResource(String key);
	public Icon getIcon(String key);
	public String[] getArgs();
}
