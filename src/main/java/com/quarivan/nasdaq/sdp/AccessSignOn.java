package com.quarivan.nasdaq.sdp;

import com.quarivan.nasdaq.sdp.data.IRequest;

/**
 * The access sign-on: logs the trader on and receives the user ID, the token and the TX port
 * that the TX sign-ons use.
 * <p>
 * Logon request: type 1101, then '|' separated org ID, trader VIC and password.
 * Reply: type 1102, status at offset 8 ('0' logged on), then user ID, token and TX port.
 * Logoff request: type 1103 and the token. Reply: type 1104 and the status.
 */
public class AccessSignOn extends SignOn
{
   private static byte[] MT_ACCESS_LOGON_REQ = {'1','1','0','1'};

   private static byte[] MT_ACCESS_LOGON_RESP = {'1','1','0','2'};

   private static byte[] MT_ACCESS_LOGOFF_REQ = {'1','1','0','3'};

   private boolean loggedOn = false;

   private SignOnInfo txSignOnInfo;

   public AccessSignOn(String host, int port) throws SDPException
   {
      super(host, port);
   }

   public void logon(String orgID, String traderVic, String password) throws SDPException
   {
      if (loggedOn) {
         return;
      }
      int offset = 4;
      System.arraycopy(MT_ACCESS_LOGON_REQ, 0, requestBuffer, offset, MT_ACCESS_LOGON_REQ.length);
      offset += MT_ACCESS_LOGON_REQ.length;
      String[] fields = {orgID, traderVic, password};
      for (int i = 0; i < fields.length; i++) {
         requestBuffer[offset++] = '|';
         byte[] field = fields[i].getBytes();
         System.arraycopy(field, 0, requestBuffer, offset, field.length);
         offset += field.length;
      }
      requestBuffer[offset++] = 3; // ETX
      fillMessageLenPrefix(requestBuffer, offset - 4);

      int len = query(requestBuffer, 0, offset, replyBuffer);
      if (messageTypeEquals(replyBuffer, MT_ACCESS_LOGON_RESP) == false) {
         throw new SDPException("Invalid logon response received. " + new String(replyBuffer, 0, len));
      }
      switch (replyBuffer[8]) {
         case '0' :
            break;
         case '1' :
            throw new SDPException("Invalid password.");
         case '2' :
            throw new SDPException("Unknown user.");
         case '3' :
            throw new SDPException("User already logged on.");
         default :
            throw new SDPException("Logon refused. " + new String(replyBuffer, 0, len));
      }

      MessageTokenizer mt = new MessageTokenizer(replyBuffer);
      mt.nextToken(); // message type and status
      userID = mt.nextToken();
      token = mt.nextToken();
      byte[] txPort = mt.nextToken();
      // No TX port: the TX server is not available to this user.
      if (txPort.length > 0) {
         txSignOnInfo = new SignOnInfo();
         txSignOnInfo.port = Integer.parseInt(new String(txPort));
      }
      loggedOn = true;
   }

   public boolean isLoggedOn()
   {
      return loggedOn;
   }

   public void logoff() throws SDPException
   {
      if (loggedOn == false) {
         return;
      }
      int offset = 4;
      System.arraycopy(MT_ACCESS_LOGOFF_REQ, 0, requestBuffer, offset, MT_ACCESS_LOGOFF_REQ.length);
      offset += MT_ACCESS_LOGOFF_REQ.length;
      System.arraycopy(token, 0, requestBuffer, offset, token.length);
      offset += token.length;
      requestBuffer[offset++] = 3; // ETX
      fillMessageLenPrefix(requestBuffer, offset - 4);

      int len = query(requestBuffer, 0, offset, replyBuffer);
      if (messageTypeEquals(replyBuffer, MT_ACCESS_LOGOFF_RESP) == false) {
         throw new SDPException("Invalid logoff response received. " + new String(replyBuffer, 0, len));
      }
      switch (replyBuffer[8]) {
         case '8' :
            throw new SDPException("Connection has been established but the user is not logged on.");
         case '9' :
            throw new SDPException("The user ID is unentitled.");
      }
      loggedOn = false;
      txSignOnInfo = null;
   }

   /**
    * Returns where the TX server listens, or null when not logged on or the TX server is not
    * available.
    */
   public SignOnInfo getTXSignOnInfo()
   {
      return txSignOnInfo;
   }

   /**
    * The access service has no registration.
    */
   protected void validateRegistrationCode(byte[] registrationCode) throws SDPException
   {
   }

   protected void register() throws SDPException
   {
   }

   protected void deregister() throws SDPException
   {
   }

   public void send(IRequest request) throws SDPException
   {
      try {
         send(requestBuffer, 0, request.fillRequest(requestBuffer));
      } catch (Exception ex) {
         throw new SDPException(ex);
      }
   }
}
