/*
 * Stand-in for the print library com.infocom.print, which no repository serves. Only the members
 * the table printing classes (com.quarivan.print.table) call.
 */
package com.infocom.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Black text inside a box, between margins, wrapped at the box width and aligned left (0), right
 * (1) or centre (2). With auto-adjust the box is as tall as its lines; otherwise text outside the
 * box is cut off.
 */
public class PFParagraph extends PFPrintObject
{
	private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

	private String text = "";
	private Font font = new Font("Serif", Font.PLAIN, 10);
	private int horizontalAlignment = 0;
	private PFUnit leftMargin = new PFInchUnit(0);
	private PFUnit rightMargin = new PFInchUnit(0);
	private PFUnit topMargin = new PFInchUnit(0);
	private PFUnit bottomMargin = new PFInchUnit(0);
	private boolean autoAdjustHeight;

	public void setText(String text)
	{
		this.text = text;
	}

	public void setFont(Font font)
	{
		this.font = font;
	}

	public void setHorizontalAlignment(int horizontalAlignment)
	{
		this.horizontalAlignment = horizontalAlignment;
	}

	public void setAutoAdjustHeight(boolean autoAdjustHeight)
	{
		this.autoAdjustHeight = autoAdjustHeight;
	}

	public void setLeftMargin(PFUnit margin)
	{
		leftMargin = margin;
	}

	public PFUnit getLeftMargin()
	{
		return leftMargin;
	}

	public void setRightMargin(PFUnit margin)
	{
		rightMargin = margin;
	}

	public PFUnit getRightMargin()
	{
		return rightMargin;
	}

	public void setTopMargin(PFUnit margin)
	{
		topMargin = margin;
	}

	public PFUnit getTopMargin()
	{
		return topMargin;
	}

	public void setBottomMargin(PFUnit margin)
	{
		bottomMargin = margin;
	}

	public PFUnit getBottomMargin()
	{
		return bottomMargin;
	}

	/** The text split at line breaks and wrapped at the width between the margins, if any. */
	private List getLines()
	{
		double room = points(getSize().getWidth()) - points(leftMargin) - points(rightMargin);
		List lines = new ArrayList();
		String[] paragraphs = text.split("\n", -1);
		for (int i = 0; i < paragraphs.length; i++) {
			String line = "";
			String[] words = paragraphs[i].split(" ", -1);
			for (int j = 0; j < words.length; j++) {
				String longer = (j == 0) ? words[j] : line + " " + words[j];
				if (j > 0 && room > 0 && font.getStringBounds(longer, FRC).getWidth() > room) {
					lines.add(line);
					line = words[j];
				} else {
					line = longer;
				}
			}
			lines.add(line);
		}
		return lines;
	}

	private LineMetrics getLineMetrics()
	{
		return font.getLineMetrics("Xg", FRC);
	}

	private void adjustHeight()
	{
		if (autoAdjustHeight) {
			setHeight(inches(getLines().size() * getLineMetrics().getHeight()
					+ points(topMargin) + points(bottomMargin)));
		}
	}

	/** The position right below this paragraph. */
	public PFPoint getNextParagraphPosition()
	{
		adjustHeight();
		return new PFPoint(getPosition().getX(), getPosition().getY().add(getSize().getHeight()));
	}

	/** The drawing origin and size are those of the area inside the margins. */
	public void computePositionAndSize()
	{
		adjustHeight();
		super.computePositionAndSize();
		setDrawingBounds(getDrawingOrigin().getX().getPoints() + points(leftMargin),
				getDrawingOrigin().getY().getPoints() + points(topMargin),
				getDrawingSize().getWidth().getPoints() - points(leftMargin) - points(rightMargin),
				getDrawingSize().getHeight().getPoints() - points(topMargin) - points(bottomMargin));
	}

	public void print(Graphics2D g)
	{
		computePositionAndSize();
		double x = getDrawingOrigin().getX().getPoints();
		double y = getDrawingOrigin().getY().getPoints();
		double width = getDrawingSize().getWidth().getPoints();
		Shape clip = g.getClip();
		if (!autoAdjustHeight) {
			g.clip(new Rectangle2D.Double(x - points(leftMargin), y - points(topMargin),
					points(getSize().getWidth()), points(getSize().getHeight())));
		}
		g.setFont(font);
		g.setColor(Color.black);
		LineMetrics metrics = getLineMetrics();
		double baseline = y + metrics.getAscent();
		List lines = getLines();
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);
			double free = width - font.getStringBounds(line, FRC).getWidth();
			double lineX = (horizontalAlignment == 1) ? x + free : (horizontalAlignment == 2) ? x + free / 2 : x;
			g.drawString(line, (float) lineX, (float) baseline);
			baseline += metrics.getHeight();
		}
		g.setClip(clip);
		printChilds(g);
	}
}
