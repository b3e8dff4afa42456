/*
 * Stand-in for the print library com.infocom.print, which no repository serves. Only the members
 * the table printing classes (com.quarivan.print.table) call.
 */
package com.infocom.print;

public class PFPoint
{
	private PFUnit x;
	private PFUnit y;

	public PFPoint(PFUnit x, PFUnit y)
	{
		this.x = x;
		this.y = y;
	}

	public PFUnit getX()
	{
		return x;
	}

	public PFUnit getY()
	{
		return y;
	}

	public void setY(PFUnit y)
	{
		this.y = y;
	}
}
