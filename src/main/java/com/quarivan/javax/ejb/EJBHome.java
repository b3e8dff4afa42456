package com.quarivan.javax.ejb;

import java.rmi.Remote;

/**
 * The EJBHome interface is a base interface that must be extended to create
 * your EJB's home interface. A home interface is a criticle part of an Enterprise Bean. It
 * is used to control and manage an instance of an enterprise bean, and it provides the
 * client's view of the Bean's management operation.
 * @see EJBObject
 */
public interface EJBHome extends Remote
{
}
