/*
 * Stand-in for the print library com.infocom.print, which no repository serves. Only the members
 * the table printing classes (com.quarivan.print.table) call.
 */
package com.infocom.print;

public class PFSize
{
	private PFUnit width;
	private PFUnit height;

	public PFSize(PFUnit width, PFUnit height)
	{
		this.width = width;
		this.height = height;
	}

	public PFUnit getWidth()
	{
		return width;
	}

	public PFUnit getHeight()
	{
		return height;
	}
}
