package com.quarivan.nasdaq.sdp.data.tx;

import com.quarivan.nasdaq.sdp.IMessageConstants;
import com.quarivan.nasdaq.sdp.MessageTokenizer;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Super class for all messages which will use reflection for setting the fields
 * based on the tokens of a response.
 */
public class IntrospectedObject implements IMessageConstants
{
	protected MessageTokenizer mt;
	protected Class introspectedClass;
	protected HashMap fieldMap;
	
	public IntrospectedObject()
	{
		this(null);
	}
	
	public IntrospectedObject(MessageTokenizer mt)
	{
		this.mt = mt;
		introspect();
	}
	
	protected void introspect()
	{
		introspectedClass = this.getClass();
			
		Field[] fields = introspectedClass.getFields();
		
		fieldMap = new HashMap(fields.length, 1.0f);
		
		for (int ii=0;ii<fields.length;ii++)
		{
			fieldMap.put(fields[ii].getName(), fields[ii]);
		}
	}
			
	public void parseResponse(String[] fieldNames) throws IllegalAccessException
	{
		try
		{
			byte[] bb;
			Field ff;
			Class type;
			
			for (int ii=0;ii<fieldNames.length;ii++)
			{
				bb = mt.nextToken();
				ff = (Field)fieldMap.get(fieldNames[ii]);
				// a name without a public field only consumes its token
				if (ff == null)
					continue;
				type = ff.getType();
				if (type.equals(Byte.TYPE))
				{
					if (bb.length > 0)
						ff.setByte(this, bb[0]);
					else
						ff.setByte(this, (byte)1);
				}
				else
					ff.set(this, new String(bb));
			}
		}
		catch (IllegalAccessException iae)
		{
      throw iae;
		}
		
	}
}
