package com.quarivan.ui.outlook;

import javax.swing.JToggleButton;

/**
 * An icon button of a JOutlookBar tab. Its tool tip is the action's tool tip
 * (the bean class name on the BeanBar).
 */
public class RolloverToggleButton extends JToggleButton
{
	public RolloverToggleButton(SelectAction action, boolean textBelowIcon)
	{
		super(action);
		setRolloverEnabled(true);
		setBorderPainted(false);
		setFocusPainted(false);
		if (textBelowIcon) {
			setVerticalTextPosition(BOTTOM);
			setHorizontalTextPosition(CENTER);
		}
	}
}
