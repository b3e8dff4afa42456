package com.quarivan.nasdaq.sdp.data.tx;

import com.quarivan.nasdaq.sdp.data.FieldNotDefinedException;

/**
 * TXRequestSubHeader consists of the following tags only
 * <li/>0-3 Message length in bytes <li/>4-7 Message type <li/>8- Security token <li/>Transaction ID <li/> Message SubID
 */
abstract public class TXRequestSubHeader extends TXRequestHeader {

	/**
	 * The value 1 is written as an empty field. The default 0 is written as a zero byte.
	 */
	public byte messageSubID;

	public byte[] userDataArea = null;

	public byte[] versionNumber = null;

	public byte[] datetime = null;

	public TXRequestSubHeader(byte[] messageType) {
		super(messageType);
	}

	/**
	 * Fills the specified request buffer with the request header field values
	 * and returns the position at which message starts.
	 * 
	 * @throws IllegalAccessException
	 */
	public int fillRequest(byte[] requestBuffer) throws FieldNotDefinedException,
			IllegalAccessException {
		// Continues after the header's double delimiter, so the sub-ID follows an empty field.
		int i = super.fillRequest(requestBuffer);
		if (messageSubID != 1) {
			requestBuffer[i++] = messageSubID;
		}
		requestBuffer[i++] = '|';
		if (userDataArea != null) {
			System.arraycopy(userDataArea, 0, requestBuffer, i, userDataArea.length);
			i += userDataArea.length;
		}
		// This and the next delimiter leave an empty field between the user data area and the
		// version number.
		requestBuffer[i++] = '|';

		requestBuffer[i++] = '|';
		if (versionNumber != null) {
			System.arraycopy(versionNumber, 0, requestBuffer, i, versionNumber.length);
			i += versionNumber.length;
		}
		requestBuffer[i++] = '|';
		// When non-empty, datetime must hold at least 12 bytes: the first 6 go in this field and
		// the next 6 in the following one. Shorter arrays throw.
		if (datetime != null && datetime.length > 0) {
			System.arraycopy(datetime, 0, requestBuffer, i, 6);
			i += 6;
		}
		requestBuffer[i++] = '|';
		if (datetime != null && datetime.length > 0) {
			System.arraycopy(datetime, 6, requestBuffer, i, 6);
			i += 6;
		}
		requestBuffer[i++] = '|';
		return i;
	}

	/**
	 * Fills the specified request buffer with the header field values obtained
	 * directly from the request buffer. The only exception is the third field
	 * in the returned buffer which contains type(subclass should provide
	 * approp. type).
	 * 
	 * @param userDataArea
	 *            User data area
	 */
	public int fillRequestHeader(byte[] requestBuffer, byte[] token, byte[] transactionID,
			byte messageSubID, byte[] userDataArea, byte[] versionNumber, byte[] datetime) {
		int i = fillRequestHeader(requestBuffer, token, transactionID);
		requestBuffer[i++] = messageSubID;
		requestBuffer[i++] = '|';
		System.arraycopy(userDataArea, 0, requestBuffer, i, userDataArea.length);
		i += userDataArea.length;
		requestBuffer[i++] = '|';
		System.arraycopy(new byte[] { 0, 0, 0, 0 }, 0, requestBuffer, i, 4);
		i += 4;
		requestBuffer[i++] = '|';
		System.arraycopy(versionNumber, 0, requestBuffer, i, versionNumber.length);
		i += versionNumber.length;
		requestBuffer[i++] = '|';
		System.arraycopy(datetime, 0, requestBuffer, i, datetime.length);
		i += datetime.length;
		requestBuffer[i++] = '|';
		return i;
	}

	public String toString() {
		return super.toString() + messageSubID + ", userDataArea = "
				+ (versionNumber == null ? "null" : new String(versionNumber)) + ", datetime = "
				+ (datetime == null ? "null" : new String(datetime));
	}
}
