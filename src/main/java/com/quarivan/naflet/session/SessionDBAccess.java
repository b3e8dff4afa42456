/*
 * Fetches a user account, or just its password, by user name through one shared XQuery object.
 * Each method sets the query's context and attributes immediately before calling receive, so each
 * call reconfigures the query before reading from it.
 */
package com.quarivan.naflet.session;

import com.quarivan.message.query.QueryException;
import com.quarivan.message.query.XQuery;
import com.quarivan.naflet.session.data.UserAccountDO;

/**
 * Provides an interface to obtain information from the database.
 *
 */
public class SessionDBAccess
{
  private final static String CONTEXT_USER_ACCOUNT = "QUERY_USER_ACCOUNT";

	private XQuery query = new XQuery();

	/**
	 * Returns the user account record from the database.
	 * 
	 * @param userName
	 *            user name
	 */
	public UserAccountDO getUserAccount(String userName)
	{
		query.setContext(CONTEXT_USER_ACCOUNT);
		// The attributes are a single "name=value" string, for example "userName=guest".
		query.setAttributes("userName=" + userName);

		try {
			UserAccountDO userAccount[] = (UserAccountDO[]) query.receive();
			System.out.println("**********userAccount = " + userAccount);
			// An empty result gives null, which makes cm_openSession report a failed login.
			if (userAccount.length == 0) {
				return null;
			} else {
				return userAccount[0];
			}
		} catch (QueryException ex) {
			// A query failure also becomes null, so it looks like an unknown user. getPassword
			// instead lets QueryException reach its caller.
			ex.printStackTrace();
			return null;
		}
	}
	
	public Object getPassword(String userName) throws QueryException
	{
		query.setContext(CONTEXT_USER_ACCOUNT);
		query.setAttributes("userName=" + userName);

		UserAccountDO userAccount[] = (UserAccountDO[]) query.receive();
		
		if (userAccount.length == 0) {
			return null;
		} else {
			return userAccount[0].getPassword();
		}
	}


}
