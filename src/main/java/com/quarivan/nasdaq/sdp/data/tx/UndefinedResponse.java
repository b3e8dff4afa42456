package com.quarivan.nasdaq.sdp.data.tx;

/**
 * Encapsulates a response for which a response class is not defined.
 */
public class UndefinedResponse extends TXResponseHeader {
	byte[] message;

	/**
	 * Constructs an UndefinedResponse object by setting the specified byte
	 * array.
	 * 
	 * @param message
	 *            Raw byte array
	 */
	public UndefinedResponse(byte[] message) {
		// Stored as given with no parsing, so the header fields keep their initial values.
		this.message = message;
	}
}
