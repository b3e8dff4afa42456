/*
 * Models an error request: both constructors give the header one fixed message type, and replies
 * are parsed into a TXErrorResponse.
 */
package com.quarivan.nasdaq.sdp.data.tx;

import com.quarivan.nasdaq.sdp.data.IRequest;
import com.quarivan.nasdaq.sdp.data.IResponse;

public class TXErrorRequest extends TXRequestHeader implements IRequest {

   public static byte[] MT_TS_QUERY_CODE = { 0x32, 0x31, 0x30, 0x38 };
   private byte[] errorCode;

   public TXErrorRequest() {
      super(MT_TS_QUERY_CODE);
   }

   public TXErrorRequest(byte[] errorCode) {
      super(MT_TS_QUERY_CODE);
      this.errorCode = errorCode;
   }

   /**
    * Delegates parsing, so the returned object holds the reply's transaction ID and trimmed error
    * text.
    */
   public IResponse parseResponse(byte[] replyBuffer) {
      TXErrorResponse response = new TXErrorResponse();
      response.parseResponse(replyBuffer);
      return response;
   }

   public byte[] getErrorCode() {
      return errorCode;
   }

}
