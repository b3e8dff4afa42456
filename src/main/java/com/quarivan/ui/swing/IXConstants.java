package com.quarivan.ui.swing;

import java.awt.Color;

/**
 * IXConstants defines common UI constants used by X UI components.
 *
 */
public interface IXConstants
{
	/**
	 * Background color for UI input components.
	 */
	public static final Color COLOR_INPUT_BACKGROUND = new Color(0xFF, 0xC9, 0x79);
}
