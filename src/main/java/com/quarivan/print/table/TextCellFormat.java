package com.quarivan.print.table;

import com.infocom.print.PFParagraph;

/** TextCellFormat specifies text based cell formatting. It is
 * left-aligned by default.
 */
public class TextCellFormat extends AbstractCellFormat
{
	public TextCellFormat()
	{	
		setHorizontalAlignment(LEFT_JUSTIFIED);
	}

	@Override
	public Object format(PFParagraph parParagraph, Object parObject)
	{
		// Nothing is formatted when either argument is null, and null is returned. Otherwise the
		// value comes back unchanged.
		if (parParagraph == null || parObject == null)
		{
			return null;
		}
		super.format(parParagraph, parObject);
		return parObject;
	}
}
