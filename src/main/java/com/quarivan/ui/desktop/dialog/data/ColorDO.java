package com.quarivan.ui.desktop.dialog.data;

import com.quarivan.commandspace.data.IdentityDO;

import java.awt.Color;

/**
 * ColorDO contains the color data shared between components. 
 */
public class ColorDO extends IdentityDO
{
	/**
	 * Public and mutable; the color carried with the identity's topic, command and tag.
	 */
	public Color color;
	
	public ColorDO (String topic, String command, Object tag, Color color)
	{
		super(topic, command, tag);
		this.color = color;
	}
}
