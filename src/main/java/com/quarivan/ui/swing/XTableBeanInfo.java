/*
 * Describes XTable to JavaBeans introspection: getPropertyDescriptors binds six properties to
 * named XTable accessors, and getIcon maps each standard icon kind to an optional image file. Both
 * return null when they have nothing to give, so callers see either every descriptor or none, and
 * no icon unless a filename is set.
 */
package com.quarivan.ui.swing;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * XTableBeanInfo exposes the following properties.
 * <ul>
 * <li>rowHeight</li>
 * <li>editingRow</li>
 * <li>model</li>
 * <li>selectionBackground</li>
 * <li>selectionModel</li>
 * <li>visibleRowCount</li>
 * </ul>
 *
 */
public class XTableBeanInfo extends SimpleBeanInfo
{
	/**
	 * All descriptors look their accessors up on this class by name.
	 */
	Class beanClass = XTable.class;

	String iconColor16x16Filename;

	String iconColor32x32Filename;

	String iconMono16x16Filename;

	String iconMono32x32Filename;

	/**
	 * Constructs this table bean info object.
	 */
	public XTableBeanInfo()
	{
		super();
	}

	/**
	 * Exposes exactly these six properties. visibleRowCount is read-only because no setter is
	 * given.
	 */
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			// Each constructor checks that its named getter and setter exist on beanClass; one
			// missing method fails the whole array.
			PropertyDescriptor _rowHeight = new PropertyDescriptor(
					"rowHeight", beanClass, "getRowHeight",
					"setRowHeight");
			PropertyDescriptor _editingRow = new PropertyDescriptor(
					"editingRow", beanClass, "getEditingRow",
					"setEditingRow");
			PropertyDescriptor _model = new PropertyDescriptor("model",
					beanClass, "getModel", "setModel");
			PropertyDescriptor _selectionBackground = new PropertyDescriptor(
					"selectionBackground", beanClass, "getSelectionBackground",
					"setSelectionBackground");
			PropertyDescriptor _selectionModel = new PropertyDescriptor(
					"selectionModel", beanClass, "getSelectionModel",
					"setSelectionModel");
			PropertyDescriptor _visibleRowCount = new PropertyDescriptor(
					"visibleRowCount", beanClass, "getVisibleRowCount", null);
			PropertyDescriptor[] pds = new PropertyDescriptor[] {
					_rowHeight, _editingRow,
					_model, _selectionBackground, _selectionModel,
					_visibleRowCount };
			return pds;
		}
		catch (IntrospectionException ex)
		{
			// Null tells the Introspector to derive the properties by its own analysis instead.
			ex.printStackTrace();
			return null;
		}
	}

	public Image getIcon(int iconKind)
	{
		switch (iconKind)
		{
		case BeanInfo.ICON_COLOR_16x16:
			// A null filename means no icon of that kind; otherwise loadImage reads it as a
			// resource relative to this class.
			return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename) : null;
		case BeanInfo.ICON_COLOR_32x32:
			return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename) : null;
		case BeanInfo.ICON_MONO_16x16:
			return iconMono16x16Filename != null ? loadImage(iconMono16x16Filename) : null;
		case BeanInfo.ICON_MONO_32x32:
			return iconMono32x32Filename != null ? loadImage(iconMono32x32Filename) : null;
		}
		// Any other iconKind value has no icon.
		return null;
	}
}
