package com.quarivan.print.table;

import com.infocom.print.PFParagraph;

/**
 * ICellFormat is an interface for converting an object to a string representation
 * for printing. Its object type is <code>Object</code> so that table cell formatters
 * can control formatting of objects, and their format method supplying the instance
 * of PFParagraph so that both the font and formatting of objects can be set in the
 * start point. For example, call the following method to format an object
 * before printing:
 * <pre>
 * public Object format(PFParagraph paragraph, Object value) {
 *     paragraph.setFont(new Font("Serif", Font.BOLD, 48));
 *     paragraph.setHorizontalAlignment(LEFT_JUSTIFIED);
 *     value = value.toString();
 *     return value;
 * }
 * </pre>
 * @see TableColumn
 * @see TablePrint
 *
 */
public interface ICellFormat
{
    /**
     * These numbers are passed straight to PFParagraph.setHorizontalAlignment, and PageBorder uses
     * them too, so right is 1 and center is 2, not in declaration order.
     */
    public static final int LEFT_JUSTIFIED = 0;
    public static final int CENTER_JUSTIFIED = 2;
    public static final int RIGHT_JUSTIFIED = 1;
    
    /**
     * Sets the horizontal alignment.
     * @param horizontalAlignment LEFT_JUSTIFIED, CENTER_JUSTIFIED, or RIGHT_JUSTIFIED
     */
    public void setHorizontalAlignment(int horizontalAlignment);
    
    /**
     * Formats the specified object and returns text of the formatted value.
     * @param paragraph A PFParagraph object. If not null, then the horizontal
     * 					alignment, the font and margin properties may be updated.
     * @param object  The object to be formated.
     * @return The formatted text. The object returned must support the toString()
     * method for printing.
     */
    public Object format(PFParagraph paragraph, Object object);
}
