package com.quarivan.javax.ejb;

import java.rmi.Remote;

/**
 * The EJBObject is a remote object. This is the implementation that lies
 * between the client code and a particular EJB Bean object. When an EJBObject is returned to 
 * a client program the container creates an instance of a class containing a reference
 * to the Bean. This then becomes a stub by which the client can locate the bean, and have
 * it's functionality invoked.
 * @see EJBHome
 * @see java.rmi.server.RemoteObject
 */
public interface EJBObject extends Remote
{
	/**
	 * The getEJBHome method is used by the client to obtain the EJBHome object for the Bean.
	 * The container must implement the getEJBHome method, but the Bean program will never need to.
	 * @return An EJBHome object reference.
	 */
	public EJBHome getEJBHome();

	/**
	 * This Method is used to remove the EJBObject stub from memory, and deallocate it's resources.
	 * This is also called a deactivate method.
	 * @exception RemoveException Thrown if this method fails because the Bean could not be removed.
	 * @see RemoveException
	 */
	public void remove()
		throws RemoveException;
		
}
