package com.quarivan.naflet.session.data;

/**
 * A user account of the session service, filled from the database through the DataObject
 * mapping of the QUERY_USER_ACCOUNT message (String setters by field name).
 */
public class UserAccountDO
{
	private String username;
	private String password;

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	/**
	 * Null for an account without a password.
	 */
	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}
}
