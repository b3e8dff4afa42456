package com.quarivan.nasdaq.sdp.data.tx;

import com.quarivan.nasdaq.sdp.IMessageConstants;
import com.quarivan.nasdaq.sdp.MessageTokenizer;
import com.quarivan.nasdaq.sdp.data.IResponse;

/**
 * TXResponseHeader consists of the following tags only
 * <li/>0-3 Message length in bytes <li/>4-7 Message type <li/>Transaction ID <li/>Error count <li/>Result code
 * <li/>Field error pairs
 */
public class TXResponseHeader extends IntrospectedObject implements IResponse, IMessageConstants {
	// Field names known by this class, hence cannot be used by derived classes

	public int messageLen;

	public byte[] messageType = new byte[4];

	public byte[] transactionID = new byte[0];

	public byte[] resultCode = new byte[0];

	public int errorCount = 0;

	// Check if there more messages are there in the response buffer
	protected boolean more = false;

	// Stores field name, error code pairs
	public FieldErrorPair[] errorPairs = new FieldErrorPair[0];

	/**
	 * Returns true if more responses are available.
	 */
	public boolean hasMore() {
		return more;
	}

	/**
	 * Parses the specified error response and fills the object fields.
	 * 
	 * @param replyBuffer
	 *            TX reply buffer
	 */
	protected void parseErrorResponse(byte[] replyBuffer) {
		// Subclasses continue reading tokens from mt after this returns.
		mt = new MessageTokenizer(replyBuffer);
		// first 8 bytes constitute length and message type
		byte[] lenType = mt.nextToken();
		// Error replies carry exactly four hex length digits, e.g. "001a" gives 26, followed by
		// the four type bytes. The first token must therefore be at least 8 bytes.
		messageLen = Integer.parseInt(new String(lenType, 0, 4), 16);
		System.arraycopy(lenType, 4, messageType, 0, 4);
		// Next is transaction ID
		transactionID = mt.nextToken();
	}

	/**
	 * Parses the specified reply buffer and fills the object fields.
	 * 
	 * @param replyBuffer
	 *            TX reply buffer
	 */
	public void parseResponse(byte[] replyBuffer) {
		mt = new MessageTokenizer(replyBuffer);
		// the first token holds the length followed by the 4 byte message type
		byte[] lenType = mt.nextToken();
		// Length could be 1 to 4 bytes
		int messageLenStartIndex = 0;
		// The message type is always the last 4 bytes of the first token, and everything before it
		// is the length.
		int messageTypeStartIndex = lenType.length - 4;
		System.arraycopy(lenType, messageTypeStartIndex, messageType, 0, 4);
		// Skips leading zero bytes (value 0, not the character '0'), leaving messageTypeStartIndex
		// as the digit count. For example, an 8-byte token with two zero bytes, then "1a", then
		// the type parses as 26.
		for (int i = 0; i < messageTypeStartIndex; i++) {
			if (lenType[i] != 0) {
				messageLenStartIndex = i;
				messageTypeStartIndex -= messageLenStartIndex;
				break;
			}
		}
		messageLen = Integer.parseInt(new String(lenType, messageLenStartIndex,
				messageTypeStartIndex), 16);
		// Next is transaction ID
		transactionID = mt.nextToken();
		// On the wire the count precedes the result code, so both tokens are read before the count
		// is parsed.
		byte[] count = mt.nextToken();
		resultCode = mt.nextToken();
		// Decimal, unlike the hex length. A non-numeric count throws NumberFormatException.
		errorCount = Integer.parseInt(new String(count));
		// each field error pair takes at least two delimited tokens in the reply
		if (errorCount < 0 || errorCount > replyBuffer.length / 2) {
			throw new NumberFormatException("Invalid error count: " + errorCount);
		}
		errorPairs = new FieldErrorPair[errorCount];
		for (int i = 0; i < errorCount; i++) {
			// Each pair consumes the next two tokens, in order.
			errorPairs[i] = new FieldErrorPair(mt.nextToken(), mt.nextToken());
		}
	}

	/**
	 * Returns the message type.
	 */
	public byte[] getMessageType() {
		return messageType;
	}

	/**
	 * Returns the transaction ID.
	 */
	public byte[] getTXID() {
		return transactionID;
	}

	/**
	 * Returns the result code.
	 */
	public byte[] getResultCode() {
		return resultCode;
	}

	/**
	 * Returns the field error pairs.
	 */
	public FieldErrorPair[] getFieldErrors() {
		return errorPairs;
	}

	public String toString() {
		String val = "messageLength = " + messageLen + ", messageType = "
				+ new String(messageType) + ", transactionID = " + new String(transactionID)
				+ ", resultCode = " + new String(resultCode) + ", errorCount = "
				+ errorCount;
		for (int i = 0; i < errorCount; i++) {
			val += ", errorCode = " + errorPairs[i].errorCode + ", fieldNumber = "
					+ errorPairs[i].fieldNumber;
		}
		return val;
	}
}
