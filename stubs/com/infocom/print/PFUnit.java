/*
 * Stand-in for the print library com.infocom.print, which no repository serves. Only the members
 * the table printing classes (com.quarivan.print.table) call.
 */
package com.infocom.print;

/**
 * A length in some unit. Arithmetic returns a new unit of the receiver's kind.
 */
public abstract class PFUnit implements Cloneable
{
	private double units;

	public PFUnit()
	{
	}

	public PFUnit(double units)
	{
		this.units = units;
	}

	/** Points (1/72 inch) in one unit. */
	protected abstract double getPointsPerUnit();

	public double getUnits()
	{
		return units;
	}

	public void setUnits(double units)
	{
		this.units = units;
	}

	/** The length in points, the unit of a printer's Graphics2D. */
	public double getPoints()
	{
		return units * getPointsPerUnit();
	}

	public PFUnit add(PFUnit unit)
	{
		PFUnit sum = (PFUnit) clone();
		sum.units += unit.getPoints() / getPointsPerUnit();
		return sum;
	}

	public PFUnit substract(PFUnit unit)
	{
		PFUnit difference = (PFUnit) clone();
		difference.units -= unit.getPoints() / getPointsPerUnit();
		return difference;
	}

	public PFUnit substract(double units)
	{
		PFUnit difference = (PFUnit) clone();
		difference.units -= units;
		return difference;
	}

	public Object clone()
	{
		try {
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new InternalError(ex.toString());
		}
	}
}
