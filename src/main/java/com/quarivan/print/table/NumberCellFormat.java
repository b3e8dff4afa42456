/*
 * Formats a cell value as its toString text, right-justified unless reset, after the base class
 * applies font, alignment and margins.
 */
package com.quarivan.print.table;

import com.infocom.print.PFParagraph;

/**
 * NumberCellFormat formats numbers.
 * 
 * @see AbstractCellFormat
 * @see ICellFormat
 *
 */
public class NumberCellFormat extends AbstractCellFormat
{
    public NumberCellFormat()
    {
        setHorizontalAlignment(RIGHT_JUSTIFIED);
    }
    
    public Object format(PFParagraph paragraph, Object object)
    {
        // With no paragraph the value is returned unchanged, not turned into text.
        if (paragraph == null) return object;
        object = super.format(paragraph, object);
        // An Integer 42, for example, comes back as the String "42".
        String str = object.toString();
        
        switch (getHorizontalAlignment()) {
            case RIGHT_JUSTIFIED:
                break;
        }
        return str;
    }
}
