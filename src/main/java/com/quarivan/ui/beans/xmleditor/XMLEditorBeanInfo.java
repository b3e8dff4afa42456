/*
 * Supplies bean metadata for XMLEditor to builder tools, declaring two write-only properties,
 * XMLFile and XMLURL, and returning icons only for the kinds whose file-name field has been set.
 */
package com.quarivan.ui.beans.xmleditor;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class XMLEditorBeanInfo extends SimpleBeanInfo 
{
	Class beanClass = XMLEditor.class;
	/**
	 * None of these four names is assigned here, so getIcon returns null for every kind until they
	 * are set.
	 */
	String iconColor16x16Filename;
	String iconColor32x32Filename;
	String iconMono16x16Filename;
	String iconMono32x32Filename;

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			// A null read method makes each property write-only; if the named setter is missing
			// from XMLEditor, the exception is printed and null is returned, which BeanInfo treats
			// as a request for automatic analysis.
			PropertyDescriptor _XMLFile = new PropertyDescriptor("XMLFile", beanClass, null, "setXMLFile");
			PropertyDescriptor _XMLURL = new PropertyDescriptor("XMLURL", beanClass, null, "setXMLURL");
			PropertyDescriptor[] pds = new PropertyDescriptor[] { _XMLFile, _XMLURL };
			return pds;
		}
		catch (IntrospectionException ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	public Image getIcon(int iconKind)
	{
		switch (iconKind)
		{
		case BeanInfo.ICON_COLOR_16x16:
			// loadImage resolves the file name relative to this class, so the image must sit
			// beside it on the class path.
			return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename) : null;
		case BeanInfo.ICON_COLOR_32x32:
			return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename) : null;
		case BeanInfo.ICON_MONO_16x16:
			return iconMono16x16Filename != null ? loadImage(iconMono16x16Filename) : null;
		case BeanInfo.ICON_MONO_32x32:
			return iconMono32x32Filename != null ? loadImage(iconMono32x32Filename) : null;
		default:
			return null;
		}
	}
}
