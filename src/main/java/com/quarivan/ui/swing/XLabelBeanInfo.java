/*
 * Describes XLabel to JavaBeans introspection: getPropertyDescriptors returns five properties
 * bound to named XLabel accessors, and getIcon maps each standard icon kind to an optional image
 * file loaded as a class resource.
 */
package com.quarivan.ui.swing;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * XLabelBeanInfo exposes the following properties.
 * <ul>
 * <li>horizontalAlignment</li>
 * <li>minimumSize</li>
 * <li>preferredSize</li>
 * <li>text</li>
 * <li>verticalAlignment</li>
 * </ul>
 *
 */
public class XLabelBeanInfo extends SimpleBeanInfo
{
	Class beanClass = XLabel.class;

	/**
	 * The four filename fields are package-private and start null; getIcon loads one only when it
	 * is non-null.
	 */
	String iconColor16x16Filename;

	String iconColor32x32Filename;

	String iconMono16x16Filename;

	String iconMono32x32Filename;

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			PropertyDescriptor _horizontalAlignment = new PropertyDescriptor(
					"horizontalAlignment", beanClass,
					"getHorizontalAlignment",
					"setHorizontalAlignment");
			// A null setter name makes minimumSize and preferredSize read-only.
			PropertyDescriptor _minimumSize = new PropertyDescriptor(
					"minimumSize", beanClass, "getMinimumSize", null);
			PropertyDescriptor _preferredSize = new PropertyDescriptor(
					"preferredSize", beanClass, "getPreferredSize", null);
			PropertyDescriptor _text = new PropertyDescriptor("text",
					beanClass, "getText", "setText");
			PropertyDescriptor _verticalAlignment = new PropertyDescriptor(
					"verticalAlignment", beanClass, "getVerticalAlignment",
					"setVerticalAlignment");
			PropertyDescriptor[] pds = new PropertyDescriptor[] {
					_horizontalAlignment, _minimumSize, _preferredSize,
					_text, _verticalAlignment };
			return pds;
		}
		catch (IntrospectionException ex)
		{
			// Thrown when a named accessor is missing from beanClass; returning null then makes
			// the Introspector analyse the class itself.
			ex.printStackTrace();
			return null;
		}
	}

	public Image getIcon(int iconKind)
	{
		switch (iconKind)
		{
		case BeanInfo.ICON_COLOR_16x16:
			// loadImage resolves the name relative to this class and yields null if the resource
			// is absent.
			return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename) : null;
		case BeanInfo.ICON_COLOR_32x32:
			return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename) : null;
		case BeanInfo.ICON_MONO_16x16:
			return iconMono16x16Filename != null ? loadImage(iconMono16x16Filename) : null;
		case BeanInfo.ICON_MONO_32x32:
			return iconMono32x32Filename != null ? loadImage(iconMono32x32Filename) : null;
		}
		// Unknown icon kinds fall through to null.
		return null;
	}
}
