package com.quarivan.print.table;

import com.infocom.print.PFParagraph;
import com.infocom.print.PFUnit;

import java.awt.Font;

/**
 * AbstractCellFormat is a base class for formatting text for TablePrint.
 * AbstractCellFormat holds properties as shown below and delegates the
 * formatting of the text to {@link AbstractCellFormat#format(com.infocom.print.PFParagraph,Object)}.
 *  Property      Default 
 *  --------------------- 
 * Horizontal alignment LEFT_JUSTIFIED
 *           Font "Serif-9"
 *     Left margin 0.05
 *    Right margin 0.05
 *      Top margin 0.05
 *   Bottom margin 0.05
 * @see TextCellFormat
 * @see NumberCellFormat
 * @see ICellFormat
 */
public abstract class AbstractCellFormat implements ICellFormat
{
    /**
     * These defaults match the table in the class comment, with margins in inches.
     */
    private int horizontalAlignment = LEFT_JUSTIFIED;
    private Font font = new Font("Serif", Font.PLAIN, 9);
    private PFUnit leftMargin = TablePrint.createUnit(0.05); // inches
    private PFUnit rightMargin = TablePrint.createUnit(0.05); // inches
    private PFUnit topMargin = TablePrint.createUnit(0.05); // inches
    private PFUnit bottomMargin = TablePrint.createUnit(0.05); // inches
    
    /**
     * Sets the horizontal alignment.
     * @param horizontalAlignment LEFT_JUSTIFIED, CENTER_JUSTIFIED, or RIGHT_JUSTIFIED
     */
    public void setHorizontalAlignment(int horizontalAlignment)
    {
        // The value is stored without checking, and format passes it straight to the paragraph.
        this.horizontalAlignment = horizontalAlignment;
    }
    
    /**
     * Returns the horizontal alignment. 
     * @return LEFT_JUSTIFIED, CENTER_JUSTIFIED, or RIGHT_JUSTIFIED
     */
    public int getHorizontalAlignment()
    {
        return this.horizontalAlignment;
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
    
    /**
     * Returns the font used for formatting the contents of a cell.
     * @return A <code>Font</code> object.
     */
    public Font getFont()
    {
        return this.font;
    }
    
    /**
     * Sets the left margin.
     * @param margin The left margin. If null then 0.0 is set.
     */
    public void setLeftMargin(PFUnit margin)
    {
        // A null margin becomes a zero unit, so the getters never return null and format never
        // hands null to the paragraph.
        if (margin == null) {
            leftMargin = TablePrint.createUnit(0.0);
        } else {
            // The caller's PFUnit is stored as given and returned by the getter, so changing that
            // object later changes this margin.
            leftMargin = margin;
        }
    }
    
    /**
     * Returns the left margin.
     * @return A PFUnit object representing the left margin.
     */
    public PFUnit getLeftMargin()
    {
        return leftMargin;
    }
    
    
    /**
     * Sets the right margin.
     * @param margin The right margin. If null then 0.0 is set.
     */
    public void setRightMargin(PFUnit margin)
    {
        if (margin == null) {
            rightMargin = TablePrint.createUnit(0.0);
        } else {
            rightMargin = margin;
        }
    }
    
    /**
     * Returns the right margin.
     * @return A PFUnit object representing the right margin.
     */
    public PFUnit getRightMargin()
    {
        return rightMargin;
    }
    
    /**
     * Sets the top margin.
     * @param margin The top margin. If null then 0.0 is set.
     */
    public void setTopMargin(PFUnit margin)
    {
        if (margin == null) {
            topMargin = TablePrint.createUnit(0.0);
        } else {
            topMargin = margin;
        }
    }
    
    /**
     * Returns the top margin.
     * @return A PFUnit object representing the top margin.
     */
    public PFUnit getTopMargin()
    {
        return topMargin;
    }
    
    
    /**
     * Sets the bottom margin.
     * @param margin The bottom margin. If null then 0.0 is set.
     */
    public void setBottomMargin(PFUnit margin)
    {
        if (margin == null) {
            bottomMargin = TablePrint.createUnit(0.0);
        } else {
            bottomMargin = margin;
        }
    }
    
    /**
     * Returns the bottom margin.
     * @return A PFUnit object representing the bottom margin.
     */
    public PFUnit getBottomMargin()
    {
        return bottomMargin;
    }
    
    /**
     * Formats the specified paragraph object with the properties from this class
     * and returns text of the formatted value.
     * @param paragraph Paragraph object.
     * @param object The object to be formated.
     * @return The formatted object. The object returned must support the toString()
     * method for printing.
     * {@link ICellFormat#format(PFParagraph, Object)}
     */
    public Object format(PFParagraph paragraph, Object object)
    {
        // With no paragraph, nothing is applied and the object comes back unchanged.
        if (paragraph == null) return object;
        paragraph.setHorizontalAlignment(getHorizontalAlignment());
        // This reads the font field rather than getFont(), so a subclass overriding getFont() does
        // not change the font applied here.
        paragraph.setFont(font);
        paragraph.setLeftMargin(getLeftMargin());
        paragraph.setRightMargin(getRightMargin());
        paragraph.setTopMargin(getTopMargin());
        paragraph.setBottomMargin(getBottomMargin());
        // The value is returned as is, and subclasses convert it.
        return object;
    }
}
