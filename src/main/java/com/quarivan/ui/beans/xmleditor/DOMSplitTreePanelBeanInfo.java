/*
 * Describes DOMSplitTreePanel to JavaBeans introspection: it exposes one read-only DOMTree
 * property read through getDOMTree, and gives bean tools a color icon.
 */
package com.quarivan.ui.beans.xmleditor;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Defines the JavaBean interface for DOMSplitTreePanel.
 * 
 */
public class DOMSplitTreePanelBeanInfo extends SimpleBeanInfo {
	Class beanClass = DOMSplitTreePanel.class;

	// Icons
	String iconColor16x16Filename = "emergency.gif";
	String iconColor32x32Filename = "emergency.gif";
	/**
	 * Left null, so both monochrome icon kinds return null.
	 */
	String iconMono16x16Filename;
	String iconMono32x32Filename;

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// A null write method makes DOMTree read-only; if getDOMTree cannot be found the
			// exception is printed and null is returned, which the bean introspector treats as no
			// explicit descriptors.
			PropertyDescriptor _DOMTree = new PropertyDescriptor("DOMTree",
					beanClass, "getDOMTree", null);
			PropertyDescriptor pds[] = { _DOMTree };
			return pds;
		} catch (IntrospectionException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	
	/**
	 * loadImage resolves the file name relative to this class; icon kinds not listed here return
	 * null.
	 */
	public  Image getIcon(int iconKind) {
		switch (iconKind) {
		case BeanInfo.ICON_COLOR_16x16:
			return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename)
					: null;
		case BeanInfo.ICON_COLOR_32x32:
			return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename)
					: null;
		case BeanInfo.ICON_MONO_16x16:
			return iconMono16x16Filename != null ? loadImage(iconMono16x16Filename)
					: null;
		case BeanInfo.ICON_MONO_32x32:
			return iconMono32x32Filename != null ? loadImage(iconMono32x32Filename)
					: null;
		}
		return null;
	}
}
