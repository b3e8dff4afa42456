/*
 * Stand-in for the print library com.infocom.print, which no repository serves. Only the members
 * the table printing classes (com.quarivan.print.table) call.
 */
package com.infocom.print;

/** A length in inches. */
public class PFInchUnit extends PFUnit
{
	public PFInchUnit()
	{
	}

	public PFInchUnit(double inches)
	{
		super(inches);
	}

	protected double getPointsPerUnit()
	{
		return 72;
	}
}
