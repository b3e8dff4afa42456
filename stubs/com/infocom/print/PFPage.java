/*
 * Stand-in for the print library com.infocom.print, which no repository serves. Only the members
 * the table printing classes (com.quarivan.print.table) call.
 */
package com.infocom.print;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * One sheet of a document. Its children are placed in the printable area (inside the margins),
 * whose origin is therefore (0, 0) for them; the header prints in the top margin and the footer in
 * the bottom margin. Children added to the page, its header or its footer while the page prints are
 * printed and then dropped, so every print of the page draws the same.
 */
public class PFPage extends PFPrintObject
{
	private PFPageFormat pageFormat = new PFPageFormat();
	private PFPrintObject header;
	private PFPrintObject footer;
	PFDocument document;

	public PFPage getPage()
	{
		return this;
	}

	public void setPageFormat(PFPageFormat pageFormat)
	{
		this.pageFormat = pageFormat;
	}

	PFPageFormat getPageFormat()
	{
		return pageFormat;
	}

	public void setHeader(PFPrintObject header)
	{
		this.header = header;
		header.setParent(this);
		header.setPage(this);
	}

	public void setFooter(PFPrintObject footer)
	{
		this.footer = footer;
		footer.setParent(this);
		footer.setPage(this);
	}

	/** Zero-based number of this page in its document. */
	public int getPageNo()
	{
		return document == null ? 0 : document.indexOf(this);
	}

	public PFPoint getPrintableAreaOrigin()
	{
		return new PFPoint(new PFInchUnit(0), new PFInchUnit(0));
	}

	public PFSize getPrintableAreaSize()
	{
		return new PFSize(inches(pageFormat.getPaperWidth() - points(pageFormat.getLeftMargin())
				- points(pageFormat.getRightMargin())),
				inches(pageFormat.getPaperHeight() - points(pageFormat.getTopMargin())
				- points(pageFormat.getBottomMargin())));
	}

	public void computePositionAndSize()
	{
		PFSize size = getPrintableAreaSize();
		setDrawingBounds(points(pageFormat.getLeftMargin()), points(pageFormat.getTopMargin()),
				points(size.getWidth()), points(size.getHeight()));
	}

	/** Draws the page on a Graphics2D whose origin is the top-left corner of the paper, in points. */
	public void print(Graphics2D g)
	{
		computePositionAndSize();
		int childCount = children.size();
		g.setColor(Color.black);
		printChilds(g);
		PFUnit width = getPrintableAreaSize().getWidth();
		if (header != null) {
			header.setPosition(new PFPoint(new PFInchUnit(0), new PFInchUnit(0).substract(pageFormat.getTopMargin())));
			header.setSize(new PFSize(width, pageFormat.getTopMargin()));
			printAndDrop(header, g);
		}
		if (footer != null) {
			footer.setPosition(new PFPoint(new PFInchUnit(0), getPrintableAreaSize().getHeight()));
			footer.setSize(new PFSize(width, pageFormat.getBottomMargin()));
			printAndDrop(footer, g);
		}
		children.subList(childCount, children.size()).clear();
	}

	private static void printAndDrop(PFPrintObject object, Graphics2D g)
	{
		int childCount = object.children.size();
		object.print(g);
		object.children.subList(childCount, object.children.size()).clear();
	}
}
