package com.quarivan.message.query;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Supplies explicit bean metadata for XQuery, so builder tools use these descriptors for the
 * listed properties and do not derive them by introspection.
 */
public class XQueryBeanInfo extends SimpleBeanInfo 
{
    private Class beanClass = XQuery.class;

    public XQueryBeanInfo()
    {
    }

    /**
     * Retrieves the bean's <code>PropertyDescriptor</code>s.
     * @return An array of PropertyDescriptors describing the editable
     * properties supported by this bean.  May return a null if the
     * information should be obtained by automatic analysis.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // A null read or write method name makes the property read-only here and write-only
            // for message. Each named method must exist on XQuery, or the constructor throws
            // IntrospectionException.
            PropertyDescriptor _attributeArray = new PropertyDescriptor ( "attributeArray", beanClass, "getAttributeArray", null );
            PropertyDescriptor _attributes = new PropertyDescriptor ( "attributes", beanClass, "getAttributes", "setAttributes" );
            PropertyDescriptor _context = new PropertyDescriptor ( "context", beanClass, "getContext", "setContext" );
            PropertyDescriptor _defaultExecutionID = new PropertyDescriptor ( "defaultExecutionID", beanClass, "getDefaultExecutionID", null );
            PropertyDescriptor _message = new PropertyDescriptor ( "message", beanClass, null, "setMessage" );
            PropertyDescriptor _replyObject = new PropertyDescriptor ( "replyObject", beanClass, "getReplyObject", null );
            PropertyDescriptor _replyTo = new PropertyDescriptor ( "replyTo", beanClass, "getReplyTo", "setReplyTo" );
            PropertyDescriptor _replyTopic = new PropertyDescriptor ( "replyTopic", beanClass, "getReplyTopic", "setReplyTopic" );
            PropertyDescriptor _userTransaction = new PropertyDescriptor ( "userTransaction", beanClass, "getUserTransaction", null );
            PropertyDescriptor[] pds = new PropertyDescriptor[] {
                        _attributeArray,
                        _attributes,
                        _context,
                        _defaultExecutionID,
                        _message,
                        _replyObject,
                        _replyTo,
                        _replyTopic,
                        _userTransaction,
            };
            return pds;
        }
        catch(IntrospectionException ex) {
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * These are never assigned in this class, so getIcon returns null for every icon kind while
     * they stay null.
     */
    private java.lang.String iconColor16x16Filename;
    private java.lang.String iconColor32x32Filename;
    private java.lang.String iconMono16x16Filename;
    private java.lang.String iconMono32x32Filename;

    /**
     * This method returns an image object that can be used to
     * represent the bean in toolboxes, toolbars, etc.   Icon images
     * will typically be GIFs, but may in future include other formats.
     * <p>
     * Beans aren't required to provide icons and may return null from
     * this method.
     * 
     * There are four possible flavors of icons (16x16 color,
     * 32x32 color, 16x16 mono, 32x32 mono).  If a bean choses to only
     * support a single icon we recommend supporting 16x16 color.
     * <p>
     * We recommend that icons have a "transparent" background
     * so they can be rendered onto an existing background.
     *
     * @param  iconKind  The kind of icon requested.  This should be
     *    one of the constant values ICON_COLOR_16x16, ICON_COLOR_32x32,
     *    ICON_MONO_16x16, or ICON_MONO_32x32.
     * @return  An image object representing the requested icon.  May
     *    return null if no suitable icon is available.
     */
    public Image getIcon(int iconKind) 
    {
        Image image = null;
        // An iconKind outside the four constants falls through the switch and yields null.
        switch (iconKind) {
            case ICON_COLOR_16x16:
                image = iconColor16x16Filename != null? loadImage(iconColor16x16Filename) : null;
                break;
            case ICON_COLOR_32x32:
                image = iconColor32x32Filename != null? loadImage(iconColor32x32Filename) : null;
                break;
            case ICON_MONO_16x16:
                image = iconMono16x16Filename != null? loadImage(iconMono16x16Filename) : null;
                break;
            case ICON_MONO_32x32:
                image = iconMono32x32Filename != null? loadImage(iconMono32x32Filename) : null;
                break;                    
        }
        return image;
    }

    @Override
    public BeanInfo[] getAdditionalBeanInfo()
    {
        // Adds the superclass's BeanInfo so inherited properties and methods are still reported.
        // The descriptors from this class take precedence over those from the superclass.
        Class superclass = beanClass.getSuperclass();
        try {
            BeanInfo superBeanInfo = Introspector.getBeanInfo(superclass);
            return new BeanInfo[] { superBeanInfo };
        } catch (IntrospectionException ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
