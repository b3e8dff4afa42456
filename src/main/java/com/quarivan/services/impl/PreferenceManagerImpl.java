package com.quarivan.services.impl;

import com.quarivan.services.IPreferenceManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Holds string preferences loaded from a properties file resolved against the code base URL, a
 * locale-specific resource bundle, and a separate in-memory map of shared objects that save never
 * writes.
 */
public class PreferenceManagerImpl implements IPreferenceManager
{
	protected URL codeBaseURL = null;
	protected URL documentBaseURL = null;
	protected Properties preferenceProperties = new Properties();
	protected HashMap sharedObjectMap = new HashMap( 20, 0.75f );
	protected String args[] = null;
	protected ResourceBundle resourceBundle;
	
	/**
	 * Loads nothing, so codeBaseURL and resourceBundle stay null until set or loaded;
	 * getResourceString and getResource then return null.
	 */
	public PreferenceManagerImpl()
	{
	}
	
	public PreferenceManagerImpl( String location )
	{
		this( null, location );
	}
	
	public PreferenceManagerImpl( String args[], String location )
	{
		this.args = args;
		initStandalone( location );
	}
	
	protected void loadPreference( String preferenceLocation )
	{
		try {
			// A relative location resolves against codeBaseURL, while an absolute URL in location
			// replaces it.
			URL preferenceURL = new URL( codeBaseURL, preferenceLocation );
			InputStream inputStream = preferenceURL.openStream();
			try {
				preferenceProperties.load( inputStream );
			} finally {
				inputStream.close();
			}
			// Set after loading so it overrides any codeBaseURL entry read from the file. It is
			// skipped if the file could not be read.
			setProperty( "codeBaseURL", codeBaseURL.toString() );
		} catch ( IOException ex ) {
			ex.printStackTrace();
		}
		
		// Load etc/naf.properties for locale settings.
		try {
			String language = preferenceProperties.getProperty( "locale.language" );
			String country = preferenceProperties.getProperty( "locale.country" );
			String variant = preferenceProperties.getProperty( "locale.variant" );
			Locale locale = null;
			// Without locale.language the JVM default locale is used and country and variant are
			// ignored. A missing country or variant becomes empty because the Locale constructor
			// rejects null.
			if ( language == null ) {
				locale = Locale.getDefault();
			} else {
				if ( country == null ) {
					country = "";
				}
				if ( variant == null ) {
					variant = "";
				}
				locale = new Locale( language, country, variant );
			}
			// Looked up as etc/naf properties on the class path, falling back from the most
			// specific locale to the base bundle. If none is found, resourceBundle keeps its
			// previous value.
			resourceBundle = ResourceBundle.getBundle( "etc.naf", locale );
		} catch ( MissingResourceException mre ) {
			System.err.println( "etc/naf.properties not found." );
		}
		
	}
	
	/**
	 * Code base order is the codeBaseURL system property, then the parent of user.dir, then
	 * "file:/". Location order is the argument, then the preferenceURL system property, then
	 * etc/preference.properties.
	 */
	protected void initStandalone( String location )
	{
		String codeBaseLocation = null;
		try {
			// Java system property, codeBaseURL takes precedence over user.dir.
			// Therefore, it can be used to override user.dir.
			codeBaseLocation = System.getProperties().getProperty( "codeBaseURL" );
			if ( location == null ) {
				location = System.getProperties().getProperty( "preferenceURL" );
			}
			// If user.dir exists then use ../ to set codeBaseURL.
			if ( codeBaseLocation == null ) {
				String userDir = System.getProperties().getProperty( "user.dir" );
				if ( userDir == null ) {
					codeBaseLocation = "file:/";
				} else {
					codeBaseLocation = new java.io.File( userDir, ".." ).toURI().toString();
				}
			}
			// MalformedURLException is an IOException, so a bad code base is caught below and no
			// preferences or bundle are loaded.
			codeBaseURL = new URL( codeBaseLocation );
			
			if ( location == null ) {
				location = "etc/preference.properties";
			}
			loadPreference( location );
		}
		catch ( IOException ex ) {
			ex.printStackTrace();		
		}
	}
	
	public URL getCodeBaseURL()
	{
		return codeBaseURL;
	}
	
	public void setCodeBaseURL( URL url )
	{
		codeBaseURL = url;
	}
	
	public URL getDocumentBaseURL()
	{
		return documentBaseURL;
	}

	public void setDocumentBaseURL( URL url )
	{
		documentBaseURL = url;
	}

	public Properties getProperties()
	{
		return preferenceProperties;
	}
	
	public String getProperty( String name )
	{
		// Null names return null here because Properties, a Hashtable, does not accept null keys.
		if ( name == null ) {
			return null;
		} else {
			return preferenceProperties.getProperty( name );
		}
	}
	
	/**
	 * Sets the property of the specifeid name to the specified value.
	 * This method does not persist the property such that, if its name
	 * already exists in the properties file, this metod will not modify
	 * the existing entry. 
	 * @param name property name
	 * @param value new property value
	 */
	public void setProperty( String name, String value )
	{
		// Null names or values are dropped silently because Properties rejects null keys and
		// values.
		if ( name == null || value == null ) {
			return;
		} else {
			preferenceProperties.setProperty( name, value );
		}
	}
	
	/**
	 * Removes the property of the specified name from the object.
	 * This method does not persist the property such that, if its name
	 * already exists in the properties file, this metod will not
	 * remove the existing entry. It will only remove it in memory.
	 * @param name property name
	 */
	public void removeProperty( String name )
	{
		preferenceProperties.remove( name );
	}
	
	public void dump( PrintStream pstream )
	{
		String key;
		String value;
		// Keys come out in hash order, not file order.
		Enumeration enumeration = preferenceProperties.keys();
		while ( enumeration.hasMoreElements() ) {
			key = ( String ) enumeration.nextElement();
			value = ( String ) preferenceProperties.getProperty( key );
			pstream.println( key + " = " + value );
		}
	}
	
	public void open( String location )
	{
		try {
			FileInputStream fistream = new FileInputStream( location );
			try {
				// Clearing and reloading happen under the Properties lock, so its own synchronized
				// methods cannot observe the emptied map. If loading fails partway, the previous
				// entries are already gone.
				synchronized ( preferenceProperties ) {
					preferenceProperties.clear();
					preferenceProperties.load( fistream );
					if ( codeBaseURL != null ) {
						preferenceProperties.setProperty( "codeBaseURL", codeBaseURL.toString() );
					}
				}
			} finally {
				fistream.close();
			}
		} catch ( IOException ex ) {
			ex.printStackTrace();
		}
	}
	
	public void save( String location )
	{
		try {
			FileOutputStream fostream = new FileOutputStream( location );
			// Writes every in-memory entry, including codeBaseURL and values from setProperty,
			// after a header and timestamp comment.
			try {
				preferenceProperties.store(	fostream, "Example Software, Inc." );
			} finally {
				fostream.close();
			}
		} catch ( IOException ex ) {
			ex.printStackTrace();
		}
	}
	
	public void put( Object key, Object value )
	{
		sharedObjectMap.put( key, value );
	}

	public Object get( Object key )
	{
		return sharedObjectMap.get( key );
	}

	public Object remove( Object key )
	{
		return sharedObjectMap.remove( key );
	}
	
	public void dump()
	{
		dump( System.out);
	} // dump
	
	/**
	 * Returns null for a null name, a missing key, or when no bundle is loaded.
	 */
	public String getResourceString( String name )
	{
		if ( name == null ) {
			return null;
		} else {
			String returnValue;
			try {
				returnValue = resourceBundle.getString( name );
			} catch ( Exception ex ) {
				returnValue = null;
			}
			return returnValue;
		}
	}
	
	public URL getResource( String key )
	{
		if ( resourceBundle == null ) return null;
		try {
			URL url;
			String lvalue;
			lvalue = resourceBundle.getString( key );
			if ( lvalue == null ) return null;
			// The bundle value is a class path resource name resolved through this class's loader.
			// A missing key or resource gives null.
			url = getClass().getClassLoader().getResource( lvalue );
			return url;
		} catch ( Exception ex ) {
			return null;
		}
	}

	public Icon getIcon( String key )
	{
		URL url = getResource( key );
		if ( url == null ) return null;
		Icon icon = null;
		try {
			icon = new ImageIcon( url );
		} catch ( Exception ex ) {
			icon = null;
		}
		return icon;
	}
	
	/**
	 * Returns the original command line arguments.
	 */
	public String[] getArgs()
	{
		return args;
	}
}
