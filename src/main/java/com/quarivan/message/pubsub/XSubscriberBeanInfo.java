package com.quarivan.message.pubsub;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * A <code>XSubscriberBeanInfo</code> class provides explicit information
  * of the methods, properties, events, and so on, of the XSubscriber JavaBean.
  * XSubscriberBeanInfo subclasses the SimpleBeanInfo class.
  * <p>
  * When a class is introspected to find out its methods, fields, etc.,
  * the Introspector class first looks for an explicit XSubscriberBeanInfo class
  * definition. If the Introspector finds one, it queries it to get
  * information about the class. If there isn't an explicit XSubscriberBeanInfo
  * class for this class, the Introspector uses low-level reflection
  * to analyze the bean and determine what to make public.
 */

public class XSubscriberBeanInfo extends SimpleBeanInfo
{
   private Class   beanClass          = com.quarivan.message.pubsub.XSubscriber.class;
   private String iconColor16x16Filename;
   private String iconColor32x32Filename;
   private String iconMono16x16Filename;
   private String iconMono32x32Filename;

   public PropertyDescriptor[] getPropertyDescriptors()
   {
    // Read-only properties pass a null setter name. The two properties with both accessors can be
    // edited in a bean tool.
    try {

     PropertyDescriptor _autoPerformancePilotEnabled= new PropertyDescriptor ( "autoPerformancePilotEnabled",  beanClass, "isAutoPerformancePilotEnabled", "setAutoPerformancePilotEnabled" );
     PropertyDescriptor _commandDescriptors = new PropertyDescriptor ( "commandDescriptors",  beanClass, "getCommandDescriptors", null ); // NOT bound
     PropertyDescriptor _defaultContextGroupName = new PropertyDescriptor ( "defaultContextGroupName",  beanClass, "getDefaultContextGroupName", null ); // NOT bound
     PropertyDescriptor _performanceWeight= new PropertyDescriptor ( "performanceWeight",  beanClass, "getPerformanceWeight", "setPerformanceWeight" );

     PropertyDescriptor pds[] = {
     _autoPerformancePilotEnabled,
     _commandDescriptors,
     _defaultContextGroupName,
     _performanceWeight,
     };

     return pds;
  }
  catch(IntrospectionException ex) {
      ex.printStackTrace();
      return null;
      }//try
   }

   public java.awt.Image getIcon(int iconKind)
   {
     // Returns null for any kind whose filename is null and for any other kind value. loadImage
     // resolves a name as a resource relative to this class.
     switch ( iconKind ) {
     case BeanInfo.ICON_COLOR_16x16:
        return iconColor16x16Filename != null ? loadImage( iconColor16x16Filename ) : null;
     case BeanInfo.ICON_COLOR_32x32:
        return iconColor32x32Filename != null ? loadImage( iconColor32x32Filename ) : null;
     case BeanInfo.ICON_MONO_16x16:
        return iconMono16x16Filename != null ? loadImage( iconMono16x16Filename ) : null;
     case BeanInfo.ICON_MONO_32x32:
        return iconMono32x32Filename != null ? loadImage( iconMono32x32Filename ) : null;
	 }

     return null;
}
}
