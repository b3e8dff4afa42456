/*
 * Describes XLastSalePanel to bean tools as having one read-only property, lastOnly, read through
 * getLastOnly, and supplies its icons. The four icon file names are not assigned here, so getIcon
 * returns null for every kind unless a name is set.
 */
package com.quarivan.examples.client;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * XLastSalePanelBeanInfo provides customized bean information
 * to beanbox
 */

public class 
XLastSalePanelBeanInfo extends SimpleBeanInfo
{
	Class beanClass = XLastSalePanel.class;
	String iconColor16x16Filename;
	String iconColor32x32Filename;
	String iconMono16x16Filename;
	String iconMono32x32Filename;

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try {
            PropertyDescriptor lastOnlyDescriptor = new
                PropertyDescriptor("lastOnly", beanClass, "getLastOnly", null);
			PropertyDescriptor pds[] = {
                lastOnlyDescriptor
			};

			return pds;

		} catch(IntrospectionException ex) {
			// On failure no descriptors are returned, and the stack trace is printed.
			ex.printStackTrace();
			return null;
		}

	}

	public Image getIcon(int iconKind)
	{
		switch ( iconKind ) {
		case BeanInfo.ICON_COLOR_16x16:
			return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename) : null;
		case BeanInfo.ICON_COLOR_32x32:
			return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename) : null;
		case BeanInfo.ICON_MONO_16x16:
			return iconMono16x16Filename != null ? loadImage(iconMono16x16Filename) : null;
		case BeanInfo.ICON_MONO_32x32:
			return iconMono32x32Filename != null ? loadImage(iconMono32x32Filename) : null;
		}

		return null;

	}
}
