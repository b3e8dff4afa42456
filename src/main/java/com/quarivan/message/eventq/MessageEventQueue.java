/*
 * Wraps a list presized for 300 elements; enqueue leaves it unchanged.
 */
package com.quarivan.message.eventq;

import java.util.ArrayList;

public class MessageEventQueue
{
	private ArrayList queue = new ArrayList(300);

	public void enqueue(Object data)
	{
	}
}
