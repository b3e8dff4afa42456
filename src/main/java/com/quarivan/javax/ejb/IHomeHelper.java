package com.quarivan.javax.ejb;

/**
 * Lets an implementation be given its EJBHome; the setter is where it must register the proxy.
 */
public interface IHomeHelper
{
	/**
	 * Sets the EJBHome. The implementation must register its EJBHome Proxy.
	 * @param home EJBHome
	 */
	public void setEJBHome(EJBHome home);
}
