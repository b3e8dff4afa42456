package com.quarivan.nasdaq.sdp.data.tx;

import com.quarivan.nasdaq.sdp.IMessageConstants;
import com.quarivan.nasdaq.sdp.data.FieldNotDefinedException;
import com.quarivan.nasdaq.sdp.data.IRequest;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * TXRequestHeader consists of the following tags only
 * <ul>
 * <li/>0-3 Message length in bytes
 * <li/>4-7 Message type
 * <li/>8- Security token
 * <li/>Transaction ID
 * </ul>
 */
abstract public class TXRequestHeader implements IMessageConstants, IRequest {
	// Field names known by this class, hence cannot be used by derived classes

	public byte[] token;

	public byte[] transactionID;

	protected byte[] messageType;
	protected Class introspectedClass;
	protected HashMap fieldMap;

	// Used to store application data in the request.
	private Object userData = null;

	/**
	 * Constructs a TXRequestHeader object with the specified message type.
	 * 
	 * @param messageType
	 *            Message type
	 */
	public TXRequestHeader(byte[] messageType) {
		this.messageType = messageType;
		// Uses the runtime class, so public fields declared by subclasses are also in fieldMap
		// even though this runs from the base constructor.
		introspect();
	}

	/**
	 * Fills the specified request buffer with the request header field values
	 * and returns the length.
	 * 
	 * @throws FieldNotDefinedException
	 * @throws IllegalAccessException
	 */
	public int fillRequest(byte[] requestBuffer) throws FieldNotDefinedException,
			IllegalAccessException {
		// Bytes 0-3 are left for the hex length prefix written later by fillMessageLenPrefix.
		// token and transactionID must be set, and the buffer must be large enough.
		int i = 4;
		System.arraycopy(messageType, 0, requestBuffer, i, messageType.length);
		i += messageType.length;
		requestBuffer[i++] = '|';
		System.arraycopy(token, 0, requestBuffer, i, token.length);
		i += token.length;
		requestBuffer[i++] = '|';
		System.arraycopy(transactionID, 0, requestBuffer, i, transactionID.length);
		i += transactionID.length;
		requestBuffer[i++] = '|';
		// Two delimiters: the field after the transaction ID is left empty.
		requestBuffer[i++] = '|';
		return i;
	}

	/**
	 * Fills the specified request buffer with the header field values obtained
	 * directly from the request buffer. The only exception is the third field
	 * in the returned buffer which contains type(subclass should provide
	 * approp. type).
	 * 
	 * @param requestBuffer
	 *            Request buffer
	 * @param token
	 *            Sender token
	 * @param transactionID
	 *            Transaction ID
	 * @return The end position of the filled in request buffer
	 */
	public int fillRequestHeader(byte[] requestBuffer, byte[] token, byte[] transactionID) {
		int i = 4;
		System.arraycopy(messageType, 0, requestBuffer, i, messageType.length);
		i += messageType.length;
		requestBuffer[i++] = '|';
		System.arraycopy(token, 0, requestBuffer, i, token.length);
		i += token.length;
		requestBuffer[i++] = '|';
		System.arraycopy(transactionID, 0, requestBuffer, i, transactionID.length);
		i += transactionID.length;
		requestBuffer[i++] = '|';
		System.arraycopy(new byte[] { '0', '0', '0', '0' }, 0, requestBuffer, i, 4);
		i += 4;
		requestBuffer[i++] = '|';
		return i;
	}

	/**
	 * Create HaspMap containing Field name to Field object mapping
	 */
	protected void introspect() {
		introspectedClass = this.getClass();
		Field[] fields = introspectedClass.getFields();
		// Load factor 1 with capacity at least the field count means the map never resizes while
		// it is filled.
		fieldMap = new HashMap(fields.length, (float) 1);
		for (int i = 0; i < fields.length; i++) {
			fieldMap.put(fields[i].getName(), fields[i]);
		}
	}

	/**
	 * Every message(request/response) has a 4 byte hex length prefix
	 * (padded with 0s).
	 * @param message The message to be prepended with the messageLenPrefix
	 * @param len The length they need to go prepend.
	 */

	public static void fillMessageLenPrefix(byte[] message, int len) {
		// Lower-case hex, right-aligned in bytes 0-3: len 300 gives "12c", written as "012c". A
		// length above 0xffff needs more than four digits, and the loop then indexes before the
		// start of the array.
		String hex = Integer.toHexString(len);
		byte[] bytes = hex.getBytes();
		int j = 3;
		for (int i = bytes.length - 1; i >= 0; i--) {
			message[j--] = bytes[i];
		}
		// Pads the unused leading positions with the character '0'.
		for (int i = 0; i <= j; i++) {
			message[i] = (byte) '0';
		}
	}

	/**
	 * This method has been provided to populate the table queried in the
	   request,in responses where they need to be populated.
	 */
	public int fillRequest(byte[] requestBuffer, int i, String[] fields)
			throws FieldNotDefinedException, IllegalAccessException {
		// Names are looked up among the public fields of the runtime class and written in the
		// order given. An unknown name throws FieldNotDefinedException.
		for (int j = 0; j < fields.length; j++) {
			Field field = (Field) fieldMap.get(fields[j]);
			if (field == null) {
				throw new FieldNotDefinedException("The field " + fields[j]
						+ " is not declared in the data object.");
			}
			Class type = field.getType();
			if (type.equals(byte.class)) {
				byte b = field.getByte(this);
				// A byte value of 1 means unset and leaves the field empty.
				if (b != 1) {
					requestBuffer[i++] = b;
				}
			} else if (type.equals(String.class)) {
				Object value = field.get(this);
				// A null String produces an empty field.
				if (value != null) {
					byte[] data = value.toString().getBytes();
					int len = data.length;
					System.arraycopy(data, 0, requestBuffer, i, len);
					i += len;
				}
			}
			// Every field ends with a delimiter, even one that is empty or of a type other than
			// byte or String.
			requestBuffer[i++] = '|';
		}

		// Byte 3 replaces the last delimiter to end the message. With no fields, it replaces the
		// header's final delimiter instead.
		requestBuffer[i - 1] = 3;
		// fill in message length
		fillMessageLenPrefix(requestBuffer, i - 4);
		// The prefix excludes its own 4 bytes: i = 40 gives "0024". The return value includes
		// them.
		return i;
	}

	/**
	 * Sets the specified object to request.
	 * 
	 * @param userData
	 *            User object to be set to request
	 */
	public void setUserData(Object userData) {
		this.userData = userData;
	}

	/**
	 * Returns the application object that is set to the request.
	 */
	public Object getUserData() {
		return userData;
	}

	public String toString() {
		return "messageType = " + new String(messageType) + ", token = "
				+ (token == null ? "null" : new String(token)) + ", transactionID = "
				+ (transactionID == null ? "null" : new String(transactionID));
	}
}
