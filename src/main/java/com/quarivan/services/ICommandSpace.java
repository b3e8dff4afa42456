package com.quarivan.services;

import com.quarivan.commandspace.CommandPost;
import com.quarivan.commandspace.ICommandBus;

/**
 * Registry of command buses keyed by subject. It is bound under SVC_COMMAND_SPACE and created by
 * NamingService.bindCommandSpace.
 */
public interface ICommandSpace
{
	public void addCommandBus(String parSubject, ICommandBus parBus);

	/** Adds a default bus.
	 */
	public ICommandBus addCommandBus(String parSubject);

	/**
	 * Looks the bus up by the same subject string used to add it.
	 */
	public ICommandBus getCommandBus(String parSubject);

	public ICommandBus removeCommandBus(String parSubject);

	/**
	 * Subscribes to all command buses with null subject.
	 */
	public void addCommandPost(CommandPost cp);
	/**
	 * Subscribes to the command bus if the subscriber is for a single subject
	 * that is found on that command bus. In this case, <code>cp.getCosubscriber()</code>
	 * must return null.
	 *
	 * In all other cases, the command bus is treated as an additional co-subscriber.
	 * In this case, <code>parSubject</code> must match exactly with <code>cp.getSubscriber()</code>.
	 *
	 * @param parPublisherSubject Subject of the command bus such as "asset cashflow"
	 *                             to be added to <code>cp</code>. Use spaces to
	 *                             separate multiple subjects to form a stacked subject.
	 */
	public void addCommandPost(String parPublisherSubject, CommandPost cp);

	/**
	 * Counterpart of addCommandPost(String, CommandPost). Pass the same publisher subject and post
	 * that were added.
	 */
	public void removeCommandPost(String parPublisherSubject, CommandPost cp);
}
