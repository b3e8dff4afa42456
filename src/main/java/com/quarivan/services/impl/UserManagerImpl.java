/*
 * Keeps one user's login state in memory. Login records the domain and user name and stores a
 * SHA-1 digest of the password as the user token, and logoff clears only that token. When no login
 * has set a name, getUserName reads the JVM's user.name property and caches it in the field.
 */
package com.quarivan.services.impl;

import com.quarivan.services.IUserManager;
import com.quarivan.services.UserManagerException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UserManagerImpl implements IUserManager
{
	private String domain = null;
	private String userName = null;
	private Object userToken = null;

	public void login( String username, String password ) throws UserManagerException
	{
		login( null, username, password );
	}

	public void login( String domainName, String username, String password ) throws UserManagerException
	{
		this.domain = domainName;
		this.userName = username;
		// The token is null when the password is null or empty, or when digesting fails; otherwise
		// it is a 20-byte array.
		userToken = getEncryptedValue( password );
	}

	public String getDomain()
	{
		return domain;
	}

	public String getUserName()
	{
		if ( userName == null ) {
			System.getProperties();
			userName = System.getProperty( "user.name" );
		}
		return userName;
	}

	public Object getUserToken()
	{
		return userToken;
	}

	public void logoff() throws UserManagerException
	{
		userToken = null;
	}
	
	public Object getUserInfo()
	{
		return null;
	}

	public Object getUserPreferences()
	{
		return null;
	}

	/**
	 * Encodes the value as UTF-8 and returns its SHA-1 digest; either checked exception is printed
	 * and yields null.
	 */
	private byte [] getEncryptedValue( String value )
	{
		if ( value == null || value.length() == 0 ) {
			return null;
		}
	
		byte [] valueDigest = null;
		try {
			byte [] valueBytes = value.getBytes( "UTF-8" );
			MessageDigest sha = MessageDigest.getInstance( "SHA-1" );
			sha.reset();
			sha.update( valueBytes );
			valueDigest = sha.digest();
		} catch ( UnsupportedEncodingException ex ) {
			ex.printStackTrace();
		} catch ( NoSuchAlgorithmException ex ) {
			ex.printStackTrace();
		}
		return valueDigest;
	}

}
