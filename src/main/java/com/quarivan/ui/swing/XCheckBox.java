package com.quarivan.ui.swing;

import javax.swing.JCheckBox;

/**
 * XCheckBox sets the default input field background color, basically defining
 * the input field background color in one place.
 *
 */
public class XCheckBox extends JCheckBox
{
	public XCheckBox()
	{
		super();
		// All X input components take this shared background from IXConstants.
		setBackground(IXConstants.COLOR_INPUT_BACKGROUND);
	}
}
