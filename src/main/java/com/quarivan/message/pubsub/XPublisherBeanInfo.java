/*
 * Describes XPublisher to JavaBeans introspection. It reports no properties. For an icon kind
 * whose filename field is set, it returns the image loaded through SimpleBeanInfo.loadImage; for
 * any other kind it returns null.
 */
package com.quarivan.message.pubsub;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class XPublisherBeanInfo extends SimpleBeanInfo
{
	private Class beanClass = XPublisher.class;
    private String iconColor16x16Filename;
    private String iconColor32x32Filename;
    private String iconMono16x16Filename;
    private String iconMono32x32Filename;

    /**
     * @see java.beans.SimpleBeanInfo#getPropertyDescriptors()
     */
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // An empty array, unlike the null that SimpleBeanInfo returns, tells introspection the
        // bean exposes no properties at all.
        PropertyDescriptor[] pds = new PropertyDescriptor[0];
    	return pds;
    }

    public Image getIcon(int iconKind)
  {
    switch (iconKind) {
    case BeanInfo.ICON_COLOR_16x16:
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
