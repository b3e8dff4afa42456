/*
 * Stand-in for the print library com.infocom.print, which no repository serves. Only the members
 * the table printing classes (com.quarivan.print.table) call.
 */
package com.infocom.print;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Something printed on a page. Its position is relative to the drawing origin of the object it
 * was added to (for a page: the top-left corner of the printable area). A sticky side (0 left or
 * top, 1 right or bottom, 2 centre) places it inside its parent instead of the position.
 * computePositionAndSize works out the drawing origin and size on the paper.
 */
public class PFPrintObject
{
	private PFPrintObject parent;
	private PFPage page;
	private PFPoint position = new PFPoint(new PFInchUnit(0), new PFInchUnit(0));
	private PFUnit width = new PFInchUnit(0);
	private PFUnit height = new PFInchUnit(0);
	private int horizontalSticky = -1;
	private int verticalSticky = -1;
	private PFPoint drawingOrigin = position;
	private PFSize drawingSize = new PFSize(width, height);
	List children = new ArrayList();

	public void setPage(PFPage page)
	{
		this.page = page;
	}

	public PFPage getPage()
	{
		return page;
	}

	void setParent(PFPrintObject parent)
	{
		this.parent = parent;
	}

	/** Adds a child. A child added while this object prints is printed too. */
	public void add(PFPrintObject child)
	{
		child.setParent(this);
		child.setPage(getPage());
		children.add(child);
	}

	public void setPosition(PFPoint position)
	{
		this.position = position;
	}

	public PFPoint getPosition()
	{
		return position;
	}

	public void setSize(PFSize size)
	{
		width = size.getWidth();
		height = size.getHeight();
	}

	public PFSize getSize()
	{
		return new PFSize(width, height);
	}

	public void setWidth(PFUnit width)
	{
		this.width = width;
	}

	public void setHeight(PFUnit height)
	{
		this.height = height;
	}

	public void setHorizontalSticky(int sticky)
	{
		horizontalSticky = sticky;
	}

	public void setVerticalSticky(int sticky)
	{
		verticalSticky = sticky;
	}

	public PFPoint getDrawingOrigin()
	{
		return drawingOrigin;
	}

	public PFSize getDrawingSize()
	{
		return drawingSize;
	}

	void setDrawingBounds(double x, double y, double w, double h)
	{
		drawingOrigin = new PFPoint(inches(x), inches(y));
		drawingSize = new PFSize(inches(w), inches(h));
	}

	static PFUnit inches(double points)
	{
		return new PFInchUnit(points / 72);
	}

	static double points(PFUnit unit)
	{
		return unit == null ? 0 : unit.getPoints();
	}

	public void computePositionAndSize()
	{
		double px = 0, py = 0, pw = 0, ph = 0;
		if (parent != null) {
			px = parent.getDrawingOrigin().getX().getPoints();
			py = parent.getDrawingOrigin().getY().getPoints();
			pw = parent.getDrawingSize().getWidth().getPoints();
			ph = parent.getDrawingSize().getHeight().getPoints();
		}
		double w = points(width);
		double h = points(height);
		setDrawingBounds(place(px, pw, w, horizontalSticky, points(position.getX())),
				place(py, ph, h, verticalSticky, points(position.getY())), w, h);
	}

	private static double place(double start, double room, double length, int sticky, double offset)
	{
		switch (sticky) {
			case 0: return start;
			case 1: return start + room - length;
			case 2: return start + (room - length) / 2;
			default: return start + offset;
		}
	}

	public void printChilds(Graphics2D g)
	{
		for (int i = 0; i < children.size(); i++) {
			((PFPrintObject) children.get(i)).print(g);
		}
	}

	public void print(Graphics2D g)
	{
		computePositionAndSize();
		printChilds(g);
	}
}
