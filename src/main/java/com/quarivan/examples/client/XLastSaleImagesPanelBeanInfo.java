package com.quarivan.examples.client;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * XLastSaleImagesPanelBeanInfo is XLastSaleImagesPanel's bean info class.
 */
public class XLastSaleImagesPanelBeanInfo extends SimpleBeanInfo
{
	// ----------------------------------------------------------------------
	// Fields
	// ----------------------------------------------------------------------

	/**
	 * Associated bean class.
	 */
	private Class beanClass = XLastSaleImagesPanel.class;

	/**
	 * 16x16 color icon file path.
	 */
	private String iconColor16x16Filename;

	/**
	 * 32x32 color icon file path.
	 */
	private String iconColor32x32Filename;

	/**
	 * 16x16 mono icon file path.
	 */
	private String iconMono16x16Filename;

	/**
	 * 32x32 mono icon file path.
	 */
	private String iconMono32x32Filename;

	// ----------------------------------------------------------------------
	// Bean Properties
	// ----------------------------------------------------------------------
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try {
			// Passing null as the setter makes lastOnly read-only, read through getLastOnly.
			PropertyDescriptor _lastOnly = new PropertyDescriptor("lastOnly",
					beanClass, "getLastOnly", null);
			PropertyDescriptor[] pds 

			= new PropertyDescriptor[] { _lastOnly, };

			return pds;
		} catch (IntrospectionException ex) {
			ex.printStackTrace();
			// Null tells the bean introspector to fall back to reflection for properties.
			return null;
		}
	}

	// ----------------------------------------------------------------------
	// Bean Icon
	// ----------------------------------------------------------------------

	/**
	 * Returns the icon image for a given <code>iconKind</code>, or null if no
	 * icon file path is set for it.
	 * 
	 * @param iconKind
	 *            Icon kind, can be one of the following: BeanInfo.ICON_COLOR_16x16
	 *            BeanInfo.ICON_COLOR_32x32 BeanInfo.ICON_MONO_16x16
	 *            BeanInfo.ICON_MONO_32x32
	 */
	public Image getIcon(int iconKind)
	{
		// Each kind loads only when its path is set, through SimpleBeanInfo.loadImage, which looks
		// the path up relative to this class; unknown kinds get null.
		switch (iconKind) {
		case BeanInfo.ICON_COLOR_16x16:
			return (iconColor16x16Filename != null) ? loadImage(iconColor16x16Filename)
					: null;
		case BeanInfo.ICON_COLOR_32x32:
			return (iconColor32x32Filename != null) ? loadImage(iconColor32x32Filename)
					: null;
		case BeanInfo.ICON_MONO_16x16:
			return (iconMono16x16Filename != null) ? loadImage(iconMono16x16Filename)
					: null;
		case BeanInfo.ICON_MONO_32x32:
			return (iconMono32x32Filename != null) ? loadImage(iconMono32x32Filename)
					: null;
		}
		return null;
	}
}
