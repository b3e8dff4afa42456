package com.quarivan.nasdaq.sdp.data.tx;

/**
 * TXResponseSubHeader consists of the response header tags followed by
 * <li/>Message SubID <li/>User data area <li/>Error code <li/>Version <li/>Date <li/>Time
 */
public class TXResponseSubHeader extends TXResponseHeader {
	// Field names known by this class, hence cannot be used by derived classes

	public byte messageSubID;

	/**
	 * These fields stay null when the reply carries field errors, because parsing stops before
	 * them.
	 */
	public byte[] userDataArea;

	public byte[] versionNumber;

	public byte[] date;
	public byte[] time;

	/**
	 * Parses the specified reply buffer and fills the object fields.
	 * 
	 * @param replyBuffer
	 *            TX reply buffer
	 */
	public void parseResponse(byte[] replyBuffer) {
		super.parseResponse(replyBuffer);
		// no sub header follows field errors
		if (errorCount > 0)
			return;

		// An empty sub-ID token becomes 1, the value the request side writes as an empty field.
		byte[] temp = mt.nextToken();
		if (temp.length == 0) {
			messageSubID = (byte) 1;
		} else {
			messageSubID = (byte) temp[0];
		}
		userDataArea = mt.nextToken();
		// skip error code
		mt.nextToken();
		versionNumber = mt.nextToken();
		date = mt.nextToken();
		time = mt.nextToken();
	}

	public String toString() {
		// no sub header follows field errors
		if (errorCount > 0)
			return super.toString();
		return super.toString() + ", messageSubID = " + messageSubID + ", userDataArea = "
				+ new String(userDataArea) + ", versionNumber = "
				+ new String(versionNumber) + ", data = " + new String(date) + ", time = "
				+ new String(time);
	}
}
