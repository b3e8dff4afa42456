package com.quarivan.ui.swing;

import javax.swing.JRadioButton;

/**
 * XRadioButton sets the default input field background color, basically defining
 * the input field background color in one place.
 *
 */
public class XRadioButton extends JRadioButton
{
	public XRadioButton()
	{
		super();
		// All X input components take this shared background from IXConstants.
		setBackground(IXConstants.COLOR_INPUT_BACKGROUND);
	}
}
