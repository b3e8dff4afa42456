package com.quarivan.nasdaq.sdp.data.tx;

/**
 * TXErrorResponse consists of the following tags only 0-3 Message length in bytes
 * 4-7 Message type, Transaction ID, Error string
 */
public class TXErrorResponse extends TXResponseHeader {

	public String errorMessage;

	public void parseResponse(byte[] replyBuffer) {
		super.parseErrorResponse(replyBuffer);
		// The header parse has already consumed the length/type and transaction ID tokens, so the
		// next token is the error string.
		errorMessage = new String(mt.nextToken()).trim();
	}

	public String getMessage() {
		return errorMessage;
	}

	public String toString() {
		return errorMessage;
	}
}
