package com.quarivan.ui.desktop.transitory.data;

import com.quarivan.commandspace.data.IdentityDO;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * ColorDO carries a list of named colors between a component and the color
 * chooser. The topic and command name where the chosen colors are sent back.
 */
public class ColorDO extends IdentityDO
{
	private static final long serialVersionUID = 1L;

	private ArrayList<ColorItem> colorItems = new ArrayList<ColorItem>();

	public ColorDO(String topic, String command, Object tag)
	{
		super(topic, command, tag);
	}

	public void addColor(String name, String description, Color color)
	{
		colorItems.add(new ColorItem(name, description, color));
	}

	public ColorItem[] getColorItems()
	{
		return colorItems.toArray(new ColorItem[colorItems.size()]);
	}

	/**
	 * A named color.
	 */
	public static class ColorItem implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public String name;
		public String description;
		public Color color;

		public ColorItem(String name, String description, Color color)
		{
			this.name = name;
			this.description = description;
			this.color = color;
		}
	}
}
