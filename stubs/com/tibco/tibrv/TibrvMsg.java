/*
 * Stand-in for TIBCO Rendezvous' TibrvMsg (com.tibco.tibrv): see Tibrv. An ordered list of named
 * fields with a send subject and a reply subject.
 */
package com.tibco.tibrv;

import java.util.ArrayList;

public class TibrvMsg
{
	// Field types
	public static final short MSG = 1;
	public static final short STRING = 8;
	public static final short BOOL = 9;
	public static final short I8 = 14;
	public static final short U8 = 15;
	public static final short I16 = 16;
	public static final short U16 = 17;
	public static final short I32 = 18;
	public static final short U32 = 19;
	public static final short I64 = 20;
	public static final short U64 = 21;
	public static final short F32 = 24;
	public static final short F64 = 25;

	private final ArrayList<TibrvMsgField> fields = new ArrayList<TibrvMsgField>();
	private String sendSubject;
	private String replySubject;

	/**
	 * The field type of a value; values of other classes can't be carried.
	 */
	static short typeOf(Object data) throws TibrvException
	{
		if (data instanceof TibrvMsg) return MSG;
		if (data instanceof String) return STRING;
		if (data instanceof Boolean) return BOOL;
		if (data instanceof Byte) return I8;
		if (data instanceof Short) return I16;
		if (data instanceof Integer) return I32;
		if (data instanceof Long) return I64;
		if (data instanceof Float) return F32;
		if (data instanceof Double) return F64;
		// Any other class fails here in this stub, byte arrays and dates included, unlike TIBCO
		// Rendezvous, which carries byte[] as an OPAQUE field and dates as DATETIME fields.
		throw new TibrvException("Unsupported field value: " + (data == null ? "null" : data.getClass().getName()));
	}

	public void add(String name, Object data) throws TibrvException
	{
		addField(new TibrvMsgField(name, data));
	}

	public void addField(TibrvMsgField field) throws TibrvException
	{
		typeOf(field.data);
		fields.add(field);
	}

	public int getNumFields()
	{
		return fields.size();
	}

	public TibrvMsgField getFieldByIndex(int index) throws TibrvException
	{
		if (index < 0 || index >= fields.size()) {
			throw new TibrvException("No field at index " + index);
		}
		return fields.get(index);
	}

	/**
	 * Returns the first field of that name, or null.
	 */
	public TibrvMsgField getField(String name) throws TibrvException
	{
		for (TibrvMsgField field : fields) {
			if (field.name != null && field.name.equals(name)) {
				return field;
			}
		}
		return null;
	}

	public void setSendSubject(String subject) throws TibrvException
	{
		sendSubject = subject;
	}

	public String getSendSubject()
	{
		return sendSubject;
	}

	public void setReplySubject(String subject) throws TibrvException
	{
		replySubject = subject;
	}

	public String getReplySubject()
	{
		return replySubject;
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer("{");
		for (int i = 0; i < fields.size(); i++) {
			buffer.append(i == 0 ? "" : ", ").append(fields.get(i).name).append('=').append(fields.get(i).data);
		}
		return buffer.append('}').toString();
	}
}
