package com.quarivan.ui.outlook;

import javax.swing.JButton;

/**
 * The title button of a JOutlookBar tab. Clicking it opens the tab.
 */
public class TabButton extends JButton
{
	public TabButton(String title)
	{
		super(title);
		setFocusPainted(false);
	}
}
