/*
 * Stand-in for the print library com.infocom.print, which no repository serves. Only the members
 * the table printing classes (com.quarivan.print.table) call.
 */
package com.infocom.print;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

/** A black line from its position to its end point, both in its parent's coordinates. */
public class PFLine extends PFPrintObject
{
	private PFPoint endPoint;

	public void setEndPoint(PFPoint endPoint)
	{
		this.endPoint = endPoint;
	}

	public void print(Graphics2D g)
	{
		computePositionAndSize();
		double x = getDrawingOrigin().getX().getPoints();
		double y = getDrawingOrigin().getY().getPoints();
		g.setColor(Color.black);
		g.draw(new Line2D.Double(x, y, x + endPoint.getX().getPoints() - getPosition().getX().getPoints(),
				y + endPoint.getY().getPoints() - getPosition().getY().getPoints()));
	}
}
