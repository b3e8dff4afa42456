/*
 * Declares BeanAgent lookup and removal keyed by a source object, plus a getter and setter for the
 * virgin agent.
 */
package com.quarivan.services;

import com.quarivan.services.beanmanager.BeanAgent;

public interface IBeanManager
{
	public BeanAgent getBeanAgent(Object parSourceObject);

	public void removeBeanAgent(Object parSourceObject);

	public BeanAgent getVirginAgent();

	public void setVirginAgent(BeanAgent parAgent);
}
