package com.quarivan.print.table;

import com.infocom.print.PFInchUnit;
import com.infocom.print.PFPage;
import com.infocom.print.PFParagraph;
import com.infocom.print.PFPoint;
import com.infocom.print.PFPrintObject;
import com.infocom.print.PFSize;
import com.infocom.print.PFUnit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

/** Same as a single page title. However, this is a 
 * child title within a multi-paged title.
 */
public class TableTitle extends PFPrintObject {

	/**
	 * Accepted values for setHorizontalAlignment. A new title starts as CENTER_JUSTIFIED.
	 */
	public final static int LEFT_JUSTIFIED = 0;
	public final static int RIGHT_JUSTIFIED = 1;
	public final static int CENTER_JUSTIFIED = 2;

	private int horizontalAlignment = CENTER_JUSTIFIED;
	private PFPage page;
	
	/** Top padding, half an inch by default */
	private PFUnit topPadding = new PFInchUnit(0.5);

	/** Title font. The default one is Serif, PLAIN, 10 */
	private Font font = new Font("Serif", Font.PLAIN, 10);

	/**
	 * Most recently added paragraph. It is null until the first add, and each later paragraph is
	 * placed right after it.
	 */
	private PFParagraph lastChild = null;

	public TableTitle(PFPage page) {
		this.page = page;
	}

	private PFUnit getX() {
		double parValue = 0;
		PFPoint origin = getDrawingOrigin();
		PFSize size = getDrawingSize();
		PFParagraph paragraph = new PFParagraph();
		switch (horizontalAlignment) {
		default:
			break;
		}
		return new PFInchUnit(parValue);
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void setTopPadding(PFUnit topPadding) {
		this.topPadding = topPadding;
	}

	/**
	 * Throws NullPointerException if nothing has been added yet, because lastChild starts out
	 * null.
	 */
	public PFPoint getNextPosition() {
		return lastChild.getNextParagraphPosition();
	}
	/** Adds a paragraph and its top padding. A new position is calculated. If the 
	 * paragraph is null then a blank title is added instead.
	 */
	public void addParagraph(PFParagraph paragraph, PFUnit topPadding)
	{
		PFPoint titlePos;
		// A null paragraph goes to addTitle, which builds a blank paragraph and calls back here.
		// From this point the paragraph is never null.
		if (paragraph == null) {
			addTitle(null, topPadding);
			return;
		}
		// The first paragraph is offset by topPadding from the drawing origin. Later ones
		// are offset by topPadding from the previous paragraph's next position.
		if (lastChild == null) {
			PFPoint origin = getDrawingOrigin();
			titlePos = new PFPoint(origin.getX(), origin.getY());
			titlePos.setY(origin.getY().add(topPadding));
		} else {
			PFPoint nextPos = lastChild.getNextParagraphPosition();
			titlePos = new PFPoint(nextPos.getX(), nextPos.getY());
			titlePos.setY(nextPos.getY().add(topPadding));
		}
		paragraph.setPosition(titlePos);
		// The clone is zeroed to give a zero height in the padding's unit type. Auto-adjust then
		// grows the height to fit the text.
		PFUnit height = (PFUnit) topPadding.clone();
		height.setUnits(0);
		// Each paragraph spans the full printable width of the page.
		paragraph.setSize(new PFSize(page.getPrintableAreaSize().getWidth(), height));
		paragraph.setAutoAdjustHeight(true);
		add(paragraph);
		lastChild = paragraph;
	}
	
	/** Adds this paragraph with *this* top-padding.
	 */
	public void addParagraph(PFParagraph paragraph) {
		addParagraph(paragraph, topPadding);
	}

	/** Adds this title with the specified top-spacing. If topSpacing is null, then 
	 * the existing top padding is used. <code>title</code> can be null.
	 * 
	 */
	public void addTitle(String title, PFUnit topSpacing) {
		PFPoint titlePos;
		// A null spacing falls back to this title's own top padding.
		if (topSpacing == null) {
			topSpacing = topPadding;
		}
		// A null title becomes a single space, so a blank paragraph is still added.
		if (title == null) {
			title = " ";
		}
		if (lastChild == null) {
			PFPoint origin = getDrawingOrigin();
			titlePos = new PFPoint(origin.getX(), origin.getY());
			titlePos.setY(origin.getY().add(topSpacing));
		} else {
			PFPoint nextTitlePos = lastChild.getNextParagraphPosition();
		}
		PFParagraph paragraph = new PFParagraph();
		paragraph.setFont(font);
		paragraph.setText(title);
		addParagraph(paragraph, topSpacing);
	}

	/** Adds this title with the default top padding.
	 */
	public void addTitle(String title) {
		addTitle(title, topPadding);
	}

	public void setHorizontalAlignment(int parAlignment) {
		this.horizontalAlignment = parAlignment;
	}

	public void print(Graphics2D parG) {
		Color saveForeground = parG.getColor();
		computePositionAndSize();
		Rectangle2D rect = new Rectangle2D.Double(
				getDrawingOrigin().getX().getPoints(), 
				getDrawingOrigin().getY().getPoints(), 
				getDrawingSize().getWidth().getPoints(), 
				getDrawingSize().getHeight().getPoints());
		// The caller's foreground color is put back before the children print. The stroke set here
		// stays on parG.
		parG.setColor(Color.cyan);
		// specify the stroke
		Stroke lineStroke = new BasicStroke(1.0f);
		parG.setStroke(lineStroke);
		parG.setColor(Color.black);
		parG.setColor(saveForeground);
		
		printChilds(parG);
	}
}
