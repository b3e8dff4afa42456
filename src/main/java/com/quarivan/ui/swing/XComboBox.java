package com.quarivan.ui.swing;

import javax.swing.JComboBox;

/**
 * XComboBox sets the default input field background color, basically defining
 * the input field background color in one place.
 *
 */
public class XComboBox extends JComboBox
{
	public XComboBox()
	{
		super();
		// All X input components take this shared background from IXConstants.
		setBackground(IXConstants.COLOR_INPUT_BACKGROUND);
	}
}
