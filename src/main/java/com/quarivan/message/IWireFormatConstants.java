package com.quarivan.message;

/**
 * Defines the constants used in the message wire format.
 */
public interface IWireFormatConstants
{
	/**
	 * First two bytes of the stream.
	 */
	public static final short WIRE_MAGIC = (short) 0x0c0d;

	/** Object output format version */
	public static final short WIRE_VERSION = 0x0001;

	/**
	 * Type codes that tag each item in the stream. Writers and readers must use the same values,
	 * so they cannot be renumbered on one side only.
	 */
	public static final byte TC_NULL = (byte) 0x70;
	public static final byte TC_REFERENCE = (byte) 0x71;
	public static final byte TC_OBJECT = (byte) 0x73;

	/**
	 * New string object.
	 */
	public static final byte TC_STRING = (byte) 0x74;
	public static final byte TC_ARRAY = (byte) 0x75;
	/** Data bytes */
	public static final byte TC_BLOCKDATA = (byte) 0x77;
	public static final byte TC_RESET = (byte) 0x79;
	public static final byte TC_BLOCKDATALONG = (byte) 0x7A;
}
