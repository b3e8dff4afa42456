/*
 * Describes LastSalePanel to bean tools: one read-only lastOnly property backed by getLastOnly,
 * and icons loaded from optional file-name fields.
 */
package com.quarivan.examples.client;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * LastSalePanelBeanInfo defines the BeanInfo for LastSalePanel.
 * 
 */
public class LastSalePanelBeanInfo extends SimpleBeanInfo {
	Class beanClass = LastSalePanel.class;
	String iconColor16x16Filename;
	String iconColor32x32Filename;
	String iconMono16x16Filename;
	String iconMono32x32Filename;

	public LastSalePanelBeanInfo() {
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// A null write method name makes lastOnly read-only; an introspection error yields
			// null instead of descriptors.
			PropertyDescriptor _lastOnly = 
				new PropertyDescriptor ( "lastOnly", beanClass, "getLastOnly", null );

			PropertyDescriptor[] pds = new PropertyDescriptor[] {_lastOnly};
			return pds;
		}
		catch ( IntrospectionException ex ) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Each icon kind loads an image only when its file-name field is non-null; unset names and
	 * unknown kinds give null.
	 */
	public Image getIcon(int iconKind) {
		switch (iconKind) {
			case BeanInfo.ICON_COLOR_32x32:
				return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename) : null ;
			case BeanInfo.ICON_COLOR_16x16:
				return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename) : null ;
			case BeanInfo.ICON_MONO_32x32:
				return iconMono32x32Filename != null ? loadImage(iconMono32x32Filename) : null ;
			case BeanInfo.ICON_MONO_16x16:
				return iconMono16x16Filename != null ? loadImage(iconMono16x16Filename) : null ;
		}
		return null;
	}

}
