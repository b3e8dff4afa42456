/*
 * Describes DefaultQuery to JavaBeans introspection: it exposes six properties, each naming its
 * getter and setter, and serves icons by requested kind from filename fields. A null accessor name
 * makes a property read-only or write-only.
 */
package com.quarivan.message.query;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class DefaultQueryBeanInfo extends SimpleBeanInfo
{

	Class beanClass = DefaultQuery.class;

	String iconColor16x16Filename;

	String iconColor32x32Filename;

	String iconMono16x16Filename;

	String iconMono32x32Filename;

	public DefaultQueryBeanInfo()
	{
	}

	@Override
	public PropertyDescriptor[] getPropertyDescriptors()
	{

		try
		{
			// The setter is matched to the getter's String return type, so of the setAttributes
			// overloads only setAttributes(String) is bound.
			PropertyDescriptor _attributes = new PropertyDescriptor("attributes", beanClass, "getAttributes", "setAttributes"); // NOI18N
			PropertyDescriptor _context = new PropertyDescriptor("context", beanClass, "getContext", "setContext"); // NOI18N
			// A null write method makes this read-only, as for replyObject below.
			PropertyDescriptor _defaultExecutionID = new PropertyDescriptor("defaultExecutionID", beanClass, "getDefaultExecutionID", null); // NOI18N
			PropertyDescriptor _message = new PropertyDescriptor("message", beanClass, null, "setMessage"); // NOI18N
			PropertyDescriptor _replyObject = new PropertyDescriptor("replyObject", beanClass, "getReplyObject", null); // NOI18N
			PropertyDescriptor _replyTopic = new PropertyDescriptor("replyTopic", beanClass, "getReplyTopic", "setReplyTopic"); // NOI18N

			PropertyDescriptor[] pds = new PropertyDescriptor[]
			{_attributes, _context, _defaultExecutionID, _message, _replyObject, _replyTopic};
			return pds;
		}
		catch (IntrospectionException ex)
		{
			ex.printStackTrace();

			// Returning null tells the introspector to fall back to reflection over DefaultQuery's
			// own methods.
			return null;
		}

	}

	@Override
	public Image getIcon(int iconKind)
	{
		// Any kind other than these four constants, or a kind whose filename is null, yields no
		// icon.
		switch (iconKind)
		{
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
