/*
 * Holds a topic, a command and a data value in package-private fields, with no methods.
 */
package com.quarivan.ui.desktop.dialog.data;

public class ReplyDO
{
	String topic;
	String command;
	Object data;
}
