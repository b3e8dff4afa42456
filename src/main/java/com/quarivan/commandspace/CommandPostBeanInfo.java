/*
 * Supplies JavaBeans introspection data for CommandPost: four named properties bound to its
 * accessor methods, and icons chosen by icon kind from four filename fields.
 * getPropertyDescriptors resolves every method name against beanClass, so renaming a CommandPost
 * accessor breaks the whole set. getIcon loads an image only when the field for the requested kind
 * is non-null.
 */
package com.quarivan.commandspace;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * CommandPostBeanInfo extends SimpleBeanInfo to describe
 * the properties and icons of CommandPost.
 */
public class CommandPostBeanInfo extends SimpleBeanInfo
{
	private  Class beanClass = CommandPost.class;

	private String iconColor16x16Filename;
	private String iconColor32x32Filename;
	private String iconMono16x16Filename;
	private String iconMono32x32Filename;

	@Override
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
		    // Property: Intern Command Space Topic
			PropertyDescriptor _internTopic = new PropertyDescriptor("internTopic", beanClass, "getInternTopic", null);

		    // Property: Intern Topic Enabled
			PropertyDescriptor _internTopicEnabled = new PropertyDescriptor("internTopicEnabled", beanClass, "isInternTopicEnabled", "setInternTopicEnabled");

		    // Property: Topic Count
			PropertyDescriptor _topicCount= new PropertyDescriptor("topicCount", beanClass, "getTopicCount", null);

		    // Property: Topics
			PropertyDescriptor _topics= new PropertyDescriptor("topics", beanClass, "getTopics", null);

			// put property descriptors in the newly created array
			PropertyDescriptor[] pds = new PropertyDescriptor[] {_internTopic, _internTopicEnabled, _topicCount, _topics};

			return pds;
		}	
		catch(IntrospectionException ex)
		{
			// Any accessor name that cannot be found on beanClass lands here, and the null return
			// tells the Introspector to fall back to automatic analysis.
			ex.printStackTrace();
			return null;
		}
	}
	
  @Override
  public Image getIcon(int iconKind)
  {
    // Unknown icon kinds, and kinds whose filename is null, return null, meaning no icon.
    switch ( iconKind )
    {
    case BeanInfo.ICON_COLOR_16x16: return iconColor16x16Filename != null ? loadImage( iconColor16x16Filename ) : null;
    case BeanInfo.ICON_COLOR_32x32: return iconColor32x32Filename != null ? loadImage( iconColor32x32Filename ) : null;
    case BeanInfo.ICON_MONO_16x16:  return iconMono16x16Filename  != null ? loadImage( iconMono16x16Filename  ) : null;
    case BeanInfo.ICON_MONO_32x32:  return iconMono32x32Filename  != null ? loadImage( iconMono32x32Filename  ) : null;
    }
    
    return null;
  }
}
