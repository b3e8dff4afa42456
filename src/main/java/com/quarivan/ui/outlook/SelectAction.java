package com.quarivan.ui.outlook;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * The action of an icon on a JOutlookBar tab. Selecting it marks its button
 * selected; the client is the command routing identifier of the icon.
 */
public class SelectAction extends AbstractAction
{
	private String client;

	public SelectAction(String name, String description, ImageIcon icon, String toolTipText, String client)
	{
		super(name, icon);
		putValue(LONG_DESCRIPTION, description);
		putValue(SHORT_DESCRIPTION, toolTipText);
		this.client = client;
	}

	public String getClient()
	{
		return client;
	}

	public void actionPerformed(ActionEvent e)
	{
	}
}
