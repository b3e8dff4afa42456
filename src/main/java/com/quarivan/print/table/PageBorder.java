package com.quarivan.print.table;

import com.infocom.print.PFPage;
import com.infocom.print.PFParagraph;
import com.infocom.print.PFPrintObject;
import com.infocom.print.PFSize;
import com.infocom.print.PFUnit;

import java.awt.Font;
import java.awt.Graphics2D;

/**
 * PageBorder is for printing page
 * page borders such as 'Page n of N.' PageBorder must be
 * added to the PFPage object.
 * 
 * @see TablePrint
 *
 */
public class PageBorder extends PFPrintObject implements Cloneable
{
    /**
     * VALUE_PAGE_N_OF_N is a constant that can be used as a value to be set by
     * setLeftValue(), setRightValue(), and setCenterValue().
     */
    public final static Object VALUE_PAGE_N_OF_N = new Object();
    /**
     * VALUE_N_SLASH_N is a constant that can be used as a value to be set by
     * setLeftValue(), setRightValue(), and setCenterValue().
     */
    public final static Object VALUE_N_SLASH_N = new Object();
    
    private Font font = new Font("Serif", Font.PLAIN, 8);
    private TablePrint tablePrint;
    private Object leftValue = null;
    private Object centerValue = null;
    private Object rightValue = null;
    private PFUnit leftWidth;
    private PFUnit centerWidth;
    private PFUnit rightWidth;
    
    public PageBorder(TablePrint tablePrint)
    {
        this(tablePrint, null);
    }
    
    /**
     * Constructs a page border object.
     * @param tablePrint A TablePrint object
     * @param page The page of this border
     */
    public PageBorder(TablePrint tablePrint, PFPage page)
    {
        this.tablePrint = tablePrint;
        setPage(page);
    }
    
    @Override
    public void setPage(PFPage page)
    {
        super.setPage(page);
    }
    
    /**
     * Sets the physical sizes as well as the values of the left side of the
     * table.
     * @param value The left side of the table. You may use a specially designed
     *             VALUE_PAGE_N_OF_N or VALUE_N_SLASH_N constant to display page numbers.
     *             Pass null to instruct this class not to print left side of the table.
     *             Otherwise, <code>toString()</code> will be called for printing.
     *
     * @param width The physical width of the left side section
     */
    public void setLeftValue(Object value, PFUnit width)
    {
        leftValue = value;
        leftWidth = width;
    }
    
    
    
    /**
     * Sets the physical sizes as well as the values of the center of the
     * table.
     * @param value The center of the table. You may use a specially designed
     *             VALUE_PAGE_N_OF_N or VALUE_N_SLASH_N constant to display page numbers.
     *             Pass null to instruct this class not to print center of the table.
     *             Otherwise, <code>toString()</code> will be called for printing.
     *
     * @param width The physical width of the center section
     */
    public void setCenterValue(Object value, PFUnit width)
    {
        centerValue = value;
        centerWidth = width;
    }
    
    /**
     * Sets the physical sizes as well as the values of the right of the
     * table.
     * @param value The right of the table. You may use a specially designed
     *             VALUE_PAGE_N_OF_N or VALUE_N_SLASH_N constant to display page numbers.
     *             Pass null to instruct this class not to print right of the table.
     *             Otherwise, <code>toString()</code> will be called for printing.
     *
     * @param width The physical width of the right section
     */
    public void setRightValue(Object value, PFUnit width)
    {
        rightValue = value;
        rightWidth = width;
    }
    
    private Object convertValue(Object obj)
    {
        // Page numbers are zero-based, so page 0 of 5 prints "Page 1 of 5" or "1/5". The page must
        // be set before printing, because the one-argument constructor leaves it null.
        int totalPages = tablePrint.getPageCount();
        PFPage page = getPage();
        int currentPage = page.getPageNo() + 1;
        // The constants are compared by identity, so only these exact instances are replaced.
        if (obj == VALUE_N_SLASH_N) {
            obj = currentPage + "/" + totalPages;
        } else if (obj == VALUE_PAGE_N_OF_N) {
            obj = "Page " + currentPage + " of " + totalPages;
        }
        return obj;
    }
    
    private void pack()
    {
        PFPage page = getPage();
        PFSize size = page.getPrintableAreaSize();
        // The band is 0.2 inches high and spans the full printable width.
        setHeight(TablePrint.createUnit(0.2)); // inches
        setWidth(size.getWidth());
        if (leftValue != null) {
            PFParagraph par = new PFParagraph();
            par.setFont(font);
            par.setVerticalSticky(2);
            par.setHorizontalSticky(0);
            par.setHorizontalAlignment(ICellFormat.LEFT_JUSTIFIED);
            par.setWidth(leftWidth);
            par.setHeight(getSize().getHeight());
            // After this, leftValue holds plain text, so a later pack() on this instance prints
            // the same page number again.
            leftValue = convertValue(leftValue);
            par.setText(leftValue.toString());
            add(par);
        }
        if (centerValue != null) {
            PFParagraph par = new PFParagraph();
            par.setFont(font);
            par.setVerticalSticky(2);
            par.setHorizontalSticky(2);
            par.setWidth(centerWidth);
            par.setHeight(getSize().getHeight());
            par.setHorizontalAlignment(ICellFormat.CENTER_JUSTIFIED);
            centerValue = convertValue(centerValue);
            par.setText(centerValue.toString());
            add(par);
        }
        if (rightValue != null) {
            PFParagraph par = new PFParagraph();
            par.setFont(font);
            par.setVerticalSticky(2);
            par.setHorizontalSticky(1);
            par.setWidth(rightWidth);
            par.setHeight(getSize().getHeight());
            par.setHorizontalAlignment(ICellFormat.RIGHT_JUSTIFIED);
            rightValue = convertValue(rightValue);
            par.setText(rightValue.toString());
            add(par);
        }
    }
    
    public void print(Graphics2D parG)
    {
        // Position and size must be computed before pack(), which reads the page size and the
        // height just set.
        computePositionAndSize();
        pack();
        printChilds(parG);
    }
    
    /**
     * Sets the font.
     * @param font A <code>Font</code> object. null values are ignored.
     */
    public void setFont(Font font)
    {
        if (font == null) return;
        this.font = font;
    }
    
    public Object clone()
    {
        // This builds a new PageBorder instead of calling super.clone(). Only the page, font,
        // values and widths carry over, and the font and width objects are shared.
        PageBorder clonedPageBorder = new PageBorder(tablePrint, getPage());
        clonedPageBorder.font = this.font;
        clonedPageBorder.leftValue = this.leftValue;
        clonedPageBorder.rightValue = this.rightValue;
        clonedPageBorder.centerValue = this.centerValue;
        clonedPageBorder.leftWidth = this.leftWidth;
        clonedPageBorder.centerWidth = this.centerWidth;
        clonedPageBorder.rightWidth = this.rightWidth;
        return clonedPageBorder; 
    }
}
