/*
 * Stand-in for the print library com.infocom.print, which no repository serves. Only the members
 * the table printing classes (com.quarivan.print.table) call.
 */
package com.infocom.print;

/**
 * A Letter page (8.5 by 11 inches), portrait (0) or landscape (1), with half-inch margins unless
 * set otherwise.
 */
public class PFPageFormat
{
	private int orientation = 0;
	private PFUnit leftMargin = new PFInchUnit(0.5);
	private PFUnit rightMargin = new PFInchUnit(0.5);
	private PFUnit topMargin = new PFInchUnit(0.5);
	private PFUnit bottomMargin = new PFInchUnit(0.5);

	public void setPageOrientation(int orientation)
	{
		this.orientation = orientation;
	}

	public void setTopMargin(PFUnit margin)
	{
		topMargin = margin;
	}

	public void setBottomMargin(PFUnit margin)
	{
		bottomMargin = margin;
	}

	int getPageOrientation()
	{
		return orientation;
	}

	/** Paper width in points as the page is read, so landscape swaps width and height. */
	double getPaperWidth()
	{
		return orientation == 1 ? 11 * 72 : 8.5 * 72;
	}

	double getPaperHeight()
	{
		return orientation == 1 ? 8.5 * 72 : 11 * 72;
	}

	PFUnit getLeftMargin()
	{
		return leftMargin;
	}

	PFUnit getRightMargin()
	{
		return rightMargin;
	}

	PFUnit getTopMargin()
	{
		return topMargin;
	}

	PFUnit getBottomMargin()
	{
		return bottomMargin;
	}
}
