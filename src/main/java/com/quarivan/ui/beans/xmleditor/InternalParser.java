package com.quarivan.ui.beans.xmleditor;

import org.apache.xerces.parsers.DOMParser;

/**
 * A Xerces DOM parser with one change: its end-of-DTD callback is overridden below.
 */
class InternalParser extends DOMParser
{
	@Override
	public void attlistDecl(int elementTypeIndex, int attrNameIndex, int attType,
							String enumString, int attDefaultType, int attDefaultValue)
			throws Exception
	{
		super.attlistDecl(elementTypeIndex, attrNameIndex, attType, enumString, attDefaultType,
				attDefaultValue);
	}

	/**
	 * The empty body means the base parser's end-of-DTD handling never runs.
	 */
	public void endDTD() throws Exception
	{
	}
}
