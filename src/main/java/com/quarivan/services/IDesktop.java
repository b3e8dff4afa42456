/*
 * Declares the application-type query; the three type codes are 0, 1 and 2.
 */
package com.quarivan.services;

public interface IDesktop
{
	public final static short STANDALONE = 0;
	public final static short APPLET = STANDALONE + 1;
	public final static short WEBSTART = APPLET + 1;
	public short getAppType();
}
