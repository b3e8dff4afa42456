/*
 * Runs a TX sign-on client over a socket. Requests built here are framed as a 4-byte length
 * prefix, '|'-separated fields and a closing byte 3. Registration and deregistration frames are
 * built by hand in the shared requestBuffer. Other requests are filled by IRequest objects and
 * stored in transactionMap under a transaction ID taken from createTXID. Replies are matched back
 * to their request by that ID: query and queryErrorCode read the next message on the calling
 * thread, while the inner socket listener matches asynchronous replies and passes them to the
 * registered ITXMessageListeners. Heartbeats are echoed back, and sign-out, log-off and
 * deregistration replies are inspected before any other handling.
 */
package com.quarivan.nasdaq.sdp;

import com.quarivan.nasdaq.sdp.data.FieldNotDefinedException;
import com.quarivan.nasdaq.sdp.data.IRequest;
import com.quarivan.nasdaq.sdp.data.IResponse;
import com.quarivan.nasdaq.sdp.data.tx.TXErrorRequest;
import com.quarivan.nasdaq.sdp.data.tx.UndefinedResponse;

import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Per-connection state is shared between calling threads and the listener thread: transactionMap
 * holds outstanding requests and txMessageListeners is read during dispatch. The transaction
 * counter is static, so every instance draws from the same sequence.
 */
public class TXSignOn extends SignOn implements ITXConstants
{
   /**
    * Message type "2101" opens the registration frame, and register accepts only a reply whose
    * type is "2102" (MT_TS_GEN_REG_RESP).
    */
   private static byte[] MT_TS_GEN_REG_REQ = {'2','1','0','1'};

   private static byte[] MT_TS_GEN_REG_RESP = {'2','1','0','2'};

   /**
    * Deregistration request type; deregister does not wait for its reply, which is recognized
    * later through MT_TS_GEN_DEREG_RESP.
    */
   private static byte[] MT_TS_GEN_DEREG_REQ = {'2','1','0','3'};

   /**
    * Read and advanced only inside the static synchronized createTXID.
    */
   private static int transactionID = 0;

   /**
    * Outstanding requests keyed by the transaction ID as a String. Entries are added when a
    * request is sent and removed by translateResponse or the listener when the matching reply
    * arrives, so each entry is matched at most once. The map is synchronized because sender
    * threads and the listener thread both touch it.
    */
   private Map transactionMap = Collections.synchronizedMap(new HashMap(30, 0.75f));

   /**
    * Master list of listeners; after every add or remove it is copied into txMessageListeners.
    */
   private ArrayList txMessageListenerList = new ArrayList(3);

   /**
    * Array snapshot iterated by the listener thread, so an add or remove during dispatch does not
    * change the loop that is already running.
    */
   private ITXMessageListener[] txMessageListeners = new ITXMessageListener[0];

   /**
    * Starts and maintains a client-initiated TX sign-on socket connection.
    *
    * @param host
    *            the host on which the server listens.
    * @param port
    *            the port on which the server listens
    * @param userID
    *            the user ID for this client
    * @param token
    *            the token for this client
    * @exception SDPException
    */
   public TXSignOn(String host, int port, byte[] userID, byte[] token)
         throws SDPException
   {
      // The superclass supplies socket, token and the request and reply buffers used below; the
      // listener is built on that socket and kept in socketListener.
      super(host, port, userID, token);
      socketListener = new TXSignOnSocketListener(socket);
   }

   /**
    * Maps a registration result code to an exception message. Only TXMC_REGISTRATION_ACCEPTED
    * returns normally; every other code, including unrecognized ones, throws SDPException. Each
    * comparison uses the length of the received code, so only that many leading bytes of each
    * constant are compared.
    */
   protected void validateRegistrationCode(byte[] registrationResultCode)
         throws SDPException
   {
      int len = registrationResultCode.length;
      if (MessageUtil.byteArrayEquals(registrationResultCode, 0,
            TXMC_REGISTRATION_ACCEPTED, 0, len))
      {
         return;
      }
      else if (MessageUtil.byteArrayEquals(registrationResultCode, 0,
            TXMC_ERR_ALREADY_REGISTERED, 0, len))
      {
         throw new SDPException("Already registered.");
      }
      else if (MessageUtil.byteArrayEquals(registrationResultCode, 0,
            TXMC_ERR_CONNECTION_RECORD_NOT_FOUND, 0, len))
      {
         throw new SDPException("Connection record not found.");
      }
      else if (MessageUtil.byteArrayEquals(registrationResultCode, 0,
            TXMC_ERR_CONNECT_STATUS, 0, len))
      {
         throw new SDPException("Error in connect status.");
      }
      else if (MessageUtil.byteArrayEquals(registrationResultCode, 0,
            TXMC_ERR_DISCONNECT_FLAG_MISSING, 0, len))
      {
         throw new SDPException("Disconnect flag missing.");
      }
      else if (MessageUtil.byteArrayEquals(registrationResultCode, 0,
            TXMC_ERR_INVALID_DEREGISTRATION_LENGTH, 0, len))
      {
         throw new SDPException("Invalid deregistration length.");
      }
      else if (MessageUtil.byteArrayEquals(registrationResultCode, 0,
            TXMC_ERR_INVALID_REGISTRATION_LENGTH, 0, len))
      {
         throw new SDPException("Invalid registration length.");
      }
      else if (MessageUtil.byteArrayEquals(registrationResultCode, 0,
            TXMC_ERR_MESSAGE_TYPE_MISSING, 0, len))
      {
         throw new SDPException("Message type missing.");
      }
      else if (MessageUtil.byteArrayEquals(registrationResultCode, 0,
            TXMC_ERR_NOT_ENTITILED_TO_REGISTER, 0, len))
      {
         throw new SDPException("Not entitiled to register.");
      }
      else if (MessageUtil.byteArrayEquals(registrationResultCode, 0,
            TXMC_ERR_TOKEN_MISSING, 0, len))
      {
         throw new SDPException("Token missing.");
      }
      else if (MessageUtil.byteArrayEquals(registrationResultCode, 0,
            TXMC_ERR_TRANSACTION_ID_MISSING, 0, len))
      {
         throw new SDPException("Transaction ID missing.");
      }
      else if (MessageUtil.byteArrayEquals(registrationResultCode, 0,
            TXMC_ERR_USER_RECORD_NOT_FOUND, 0, len))
      {
         throw new SDPException("User record not found.");
      }
      else
      {
         throw new SDPException("Unknown registration result code.");
      }
   }

   /**
    * Returns the counter as lowercase hex text and then advances it: 0 gives "0", 10 gives "a",
    * 255 gives "ff". Being static synchronized, two threads in any instances never get the same
    * value from one increment. After Integer.MAX_VALUE the counter wraps to negative, and
    * toHexString continues with "80000000".
    */
   public synchronized static byte[] createTXID()
   {
      return Integer.toHexString(transactionID++).getBytes();
   }

   protected void register() throws SDPException
   {
      // Writing starts at 4 to leave room for the length prefix, which is filled last. Example:
      // with token "AB" and ID "0" the frame body is "2101|AB|0|" plus byte 3, which is 11 bytes,
      // so offset ends at 15 and the prefix encodes 11.
      int offset = 4;

      // message type
      System.arraycopy(MT_TS_GEN_REG_REQ, 0, requestBuffer, offset,
            MT_TS_GEN_REG_REQ.length);
      offset += MT_TS_GEN_REG_REQ.length;
      requestBuffer[offset++] = '|';

      // token
      System.arraycopy(token, 0, requestBuffer, offset, token.length);
      offset += token.length;
      requestBuffer[offset++] = '|';

      // transaction ID
      byte[] tid = createTXID();
      System.arraycopy(tid, 0, requestBuffer, offset, tid.length);
      offset += tid.length;
      requestBuffer[offset++] = '|';

      // end delimiter
      requestBuffer[offset++] = 3;

      // The length passed excludes the 4 prefix bytes.
      fillMessageLenPrefix(requestBuffer, offset - 4);

      // Blocks until a reply fills replyBuffer; len is used only to quote the reply in the error
      // below.
      int len = query(requestBuffer, 0, offset, replyBuffer);

      if (!messageTypeEquals(replyBuffer, MT_TS_GEN_REG_RESP))
      {
         throw new SDPException(
               "Invalid response message for transaction-register command. "
                     + new String(replyBuffer, 0, len));
      }

      // The reply fields are read in order as message type, token, transaction ID and result code;
      // the first three are skipped.
      MessageTokenizer mt = new MessageTokenizer(replyBuffer);
      mt.nextToken(); // message type
      mt.nextToken(); // token
      mt.nextToken(); // transaction ID

      // get registration result code
      byte[] registrationResultCode = mt.nextToken();
      validateRegistrationCode(registrationResultCode);
   }

   /**
    * Builds the same frame layout as register with type "2103" but only writes it. When the reply
    * arrives, getResponse or the socket listener validates its result code and only prints a
    * failure.
    */
   protected void deregister() throws SDPException
   {
      int offset = 4;

      // message type
      System.arraycopy(MT_TS_GEN_DEREG_REQ, 0, requestBuffer, offset,
            MT_TS_GEN_DEREG_REQ.length);
      offset += MT_TS_GEN_DEREG_REQ.length;
      requestBuffer[offset++] = '|';

      // token
      System.arraycopy(token, 0, requestBuffer, offset, token.length);
      offset += token.length;
      requestBuffer[offset++] = '|';

      // transaction ID
      byte[] tid = createTXID();
      System.arraycopy(tid, 0, requestBuffer, offset, tid.length);
      offset += tid.length;
      requestBuffer[offset++] = '|';

      // end delimiter
      requestBuffer[offset++] = 3;

      fillMessageLenPrefix(requestBuffer, offset - 4);

      send(requestBuffer, 0, offset);
   }

   /**
    * Sends an error code request.
    * The response will be handled by ITXMessageListeners.
    * @param errorCode The error code.
    * @return an error request object. The request transaction ID is
    *  present in the request object.
    * @throws SDPException
    */
   public TXErrorRequest sendErrorCodeRequest(byte[] errorCode) throws SDPException
   {
      // The caller's error code is not stored in the request; it is copied straight into the
      // buffer after the header that fillRequest writes.
      TXErrorRequest request = new TXErrorRequest();
      request.token = token;
      request.transactionID = createTXID();
      
      try
      {
         // fill up the common parameters for the error request object
         int offset = request.fillRequest(requestBuffer);
         // The request is registered before the write, so a reply that arrives at once can be matched.
         transactionMap.put(new String(request.transactionID), request);
         // The error code follows the header, and byte 3 ends the frame.
         System.arraycopy(errorCode, 0, requestBuffer, offset, errorCode.length);
         offset += errorCode.length;
         requestBuffer[offset++] = 3;
         
         // Writes straight to the socket output stream instead of through send(byte[], int, int).
         fillMessageLenPrefix(requestBuffer, offset - 4);
         System.out.println("Error request: " + new String(requestBuffer, 0, offset));
         
         // send
         socket.getOutputStream().write(requestBuffer, 0, offset);
      }
      catch (Exception ex)
      {
         // The entry made before the write is dropped again when sending fails.
         transactionMap.remove(new String(request.transactionID));
         ex.printStackTrace();
         throw new SDPException(ex);
      }
      
      // The returned request carries the transaction ID, so the caller can recognize it in
      // ITXMessageListener.responseReceived.
      return request;
   }
   
   /**
    * Sends the given error request using the error code it holds.
    * The request's token and transaction ID are set before sending.
    * @param request the error request to send
    * @throws SDPException
    */
   private void sendErrorCodeRequest(TXErrorRequest request) throws SDPException
   {
      // The error code comes from the request itself. A null code makes the arraycopy inside the
      // try fail, and that failure is rethrown as SDPException.
      byte[] errorCode = request.getErrorCode();
      request.token = token;
      request.transactionID = createTXID();
      
      try
      {
         // fill up the common parameters for the error request object
         int offset = request.fillRequest(requestBuffer);
         System.arraycopy(errorCode, 0, requestBuffer, offset, errorCode.length);
         offset += errorCode.length;
         requestBuffer[offset++] = 3;
         
         fillMessageLenPrefix(requestBuffer, offset - 4);
         System.out.println("Error request: " + new String(requestBuffer, 0, offset));
         
         // send
         socket.getOutputStream().write(requestBuffer, 0, offset);
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
         throw new SDPException(ex);
      }

      // The map entry is added only after the write succeeds, so a failed send leaves nothing in
      // transactionMap.
      transactionMap.put(new String(request.transactionID), request);
   }

   /**
    * Sends a request but will not block for a response. Any responses will be
    * notified through ITXMessageListener.
    *  
    * @param request
    * @throws SDPException
    */
   public void send(IRequest request) throws SDPException
   {
      try
      {
         // fillRequest returns the end offset. The transaction ID is read back from the filled
         // buffer as its third field, not from the request object, and stored before sending so
         // the listener can find it.
         int len = request.fillRequest(requestBuffer);
         byte[] transactionID = getRequestTXID(requestBuffer);
         transactionMap.put(new String(transactionID), request);

         len = terminateErrorRequest(request, len);
         System.out.println("IRequest = " + new String(requestBuffer, 0, len));
         send(requestBuffer, 0, len);
      }
      catch (Exception ex)
      {
         // Any failure, including one from filling, is wrapped; an entry already put into
         // transactionMap stays there.
         throw new SDPException(ex);
      }
   }

   
   /**
    * Sends an error request and blocks for a response.
    *  
    * @param errorCode The error code.
    * @throws SDPException
    */
   public IResponse queryErrorCode(byte[] errorCode) throws SDPException
   {
      // The public overload has stored the request under its ID, so translateResponse inside
      // getResponse can find it and parse the reply.
      sendErrorCodeRequest(errorCode);
      return getResponse();
   }
   
   /**
    * Sends a request and blocks for a response.
    *  
    * @param request
    * @throws SDPException
    */
   public IResponse query(IRequest request) throws SDPException
   {
      try
      {
         int len = request.fillRequest(requestBuffer);
         byte[] transactionID = getRequestTXID(requestBuffer);
         transactionMap.put(new String(transactionID), request);

         System.out.println("IRequest = " + new String(requestBuffer, 0, len));
         // A TXErrorRequest without an error code is rejected before anything is sent. That
         // SDPException is not caught by the handlers below and propagates unchanged.
         if (request instanceof TXErrorRequest)
         {
            TXErrorRequest errorRequest = (TXErrorRequest)request;
            byte[] errorCode = errorRequest.getErrorCode();
            if (errorCode == null)
            {
               throw new SDPException("Error code undefined.");
            }
         }
         len = terminateErrorRequest(request, len);
         send(requestBuffer, 0, len);
         // Blocks on the calling thread for the next non-heartbeat message.
         return getResponse();
      }
      catch (FieldNotDefinedException ex)
      {
         // Only the field and reflective-access exceptions raised while filling are wrapped here.
         throw new SDPException(ex);
      }
      catch (IllegalAccessException ex)
      {
         throw new SDPException(ex);
      }

   }

   /**
    * An error request's header is followed by its error code and the ETX; the other requests end
    * when filled.
    */
   private int terminateErrorRequest(IRequest request, int len)
   {
      // Example: a header ending at offset 20 with code "E1" puts the code at 20–21 and byte 3 at
      // 22, then returns 23 with a prefix of 19; other request types keep their length unchanged.
      if (request instanceof TXErrorRequest)
      {
         byte[] errorCode = ((TXErrorRequest)request).getErrorCode();
         System.arraycopy(errorCode, 0, requestBuffer, len, errorCode.length);
         len += errorCode.length;
         requestBuffer[len++] = 3;
         fillMessageLenPrefix(requestBuffer, len - 4);
      }
      return len;
   }

   /**
    * Gets a response synchronously.
    * @return
    * @throws SDPException
    */
   private IResponse getResponse() throws SDPException
   {
      try
      {
         int offset = 0;
         byte[] message = null;
         byte[] messageType;
         IResponse response = null;

         // Heartbeats are acknowledged and skipped; the first other message is taken as the reply.
         while (true)
         {
            message = getNextMessage();
            System.out.println("getResponse() = " + new String(message));
            messageType = getMessageType(message);
            if (bufferEquals(messageType, MT_ANY_EXTERN_HB))
            {
               ackHeartbeat(message);
            }
            else
            {
               break;
            }
         }

         if (bufferEquals(messageType, MT_ANY_SIGNOUT_RESP))
         {
            // The status byte is read at index type length plus 4, just past the prefix and the
            // message type; only '1', a rejected token, is reported.
            offset = MT_ANY_SIGNIN_RESP.length + 4;
            byte status = message[offset++];

            switch (status)
            {
            case '1':
               System.err.println("Invalid token. Sign out failed.");
               break;
            default:
               break;
            }
         }
         else if (bufferEquals(messageType, MT_ACCESS_LOGOFF_RESP))
         {
            // Statuses '8' and '9' are reported; any other status passes silently.
            offset = MT_ACCESS_LOGOFF_RESP.length + 4;
            byte status = message[offset++];
            switch (status)
            {
            case '8':
               System.err.println("Connection has been established but the user is not logged on.");
               break;
            case '9':
               System.err.println("The user ID is unentitled.");
               break;
            default:
               break;
            }
         }
         else if (bufferEquals(messageType, MT_TS_GEN_DEREG_RESP))
         {
            MessageTokenizer mt = new MessageTokenizer(message);
            mt.nextToken(); // message type
            mt.nextToken(); // token
            mt.nextToken(); // transaction ID

            // get registration result code
            byte[] registrationResultCode = mt.nextToken();
            // A failing deregistration code is only printed, so the message still goes on to
            // translateResponse.
            try
            {
               validateRegistrationCode(registrationResultCode);
            }
            catch (SDPException ex)
            {
               ex.printStackTrace();
            }
         }

         // Every non-heartbeat message, including the sign-out, log-off and deregistration replies
         // handled above, is translated and returned.
         return translateResponse(message);
      }
      catch (IOException ex)
      {
         throw new SDPException(ex);
      }
   }

   protected IResponse translateResponse(byte[] message) throws IOException
   {
      // In a response the transaction ID is the second field, while in a request it is the third.
      // Removing the entry means a second reply with the same ID is no longer matched.
      byte[] transactionID = getResponseTXID(message);
      IRequest request = (IRequest) transactionMap.remove(new String(
            transactionID));
      System.out.println("response = " + new String(message));

      IResponse response = null;
     
      // A reply with no outstanding request becomes an UndefinedResponse wrapping the raw bytes,
      // so callers never receive null.
      if (request == null)
      {
         response = new UndefinedResponse(message);
      }
      else
      {
         // parse
         response = request.parseResponse(message);
      }
      
      return response;
   }
   
   /**
    * Rebuilds the snapshot array after the change so the listener thread sees the new set at its
    * next dispatch.
    */
   public void addTXMessageListener(ITXMessageListener listener)
   {
      txMessageListenerList.add(listener);
      txMessageListeners = (ITXMessageListener[]) txMessageListenerList
            .toArray(new ITXMessageListener[0]);
   }

   public void removeTXMessageListener(ITXMessageListener listener)
   {
      txMessageListenerList.remove(listener);
      txMessageListeners = (ITXMessageListener[]) txMessageListenerList
            .toArray(new ITXMessageListener[0]);
   }

   /**
    * The request layout is type, token, transaction ID, so two fields are skipped.
    */
   public static byte[] getRequestTXID(byte[] requestBuffer)
   {
      MessageTokenizer mt = new MessageTokenizer(requestBuffer);
      mt.nextToken(); // skip the message type
      mt.nextToken(); // skip the token
      return mt.nextToken(); // transaction ID
   }

   /**
    * The response layout puts the transaction ID directly after the first field.
    */
   public static byte[] getResponseTXID(byte[] replyBuffer)
   {
      MessageTokenizer mt = new MessageTokenizer(replyBuffer);
      mt.nextToken(); // skip the first field
      return mt.nextToken(); // transaction ID
   }

   /**
    * The first token begins with the 4-byte length prefix, so the message type is taken from its
    * last four bytes. A first token shorter than 4 bytes throws IndexOutOfBoundsException, which
    * the listener avoids by skipping messages under 5 bytes.
    */
   public static byte[] getMessageType(byte[] replyBuffer)
   {
      MessageTokenizer mt = new MessageTokenizer(replyBuffer);
      byte[] token = mt.nextToken(); // the message type is the last 4 bytes
      byte[] messageType = new byte[4];
      System.arraycopy(token, token.length - 4, messageType, 0, 4);
      return messageType;
   }

   /**
    * Listens for messages arriving on the TX sign-on socket.
    *
    */
   private class TXSignOnSocketListener implements ISignOnSocketListener
   {
      /**
       * Cleared by terminate or by a sign-out reply; the loop checks it once per message.
       */
      private boolean shouldRun = true;

      private Socket socket;

      /**
       * Holds one incoming message, prefix and closing byte included, so 16380 bytes is the
       * largest message accepted.
       */
      private byte[] buffer = new byte[16380];

      public TXSignOnSocketListener(Socket socket)
      {
         this.socket = socket;
      }

      public void run()
      {
         while (shouldRun)
         {
            try
            {
               byte[] message = getNextMessage();
               System.out.println("TXSignOnSocketListener: "
                     + new String(message));
               // A message this short cannot hold the prefix and a type, so it is skipped.
               if (message.length < 5)
               {
                  continue;
               }

               byte[] messageType = getMessageType(message);
               if (bufferEquals(messageType, MT_ANY_EXTERN_HB))
               {
                  ackHeartbeat(message);
               }
               else if (bufferEquals(messageType, MT_ANY_SIGNOUT_RESP))
               {
                  int offset = MT_ANY_SIGNIN_RESP.length + 4;
                  byte status = message[offset++];

                  switch (status)
                  {
                  case '1':
                     System.err.println("Invalid token. Sign out failed.");
                     break;
                  default:
                     break;
                  }
                  
                  // A sign-out reply ends the loop after this message, and the socket is then
                  // closed.
                  shouldRun = false;
               }
               else if (bufferEquals(messageType, MT_ACCESS_LOGOFF_RESP))
               {
                  int offset = MT_ACCESS_LOGOFF_RESP.length + 4;
                  byte status = message[offset++];
                  switch (status)
                  {
                  case '8':
                     System.err
                           .println("Connection has been established but the user is not logged on.");
                     break;
                  case '9':
                     System.err.println("The user ID is unentitled.");
                     break;
                  default:
                     break;
                  }
               }
               else if (bufferEquals(messageType, MT_TS_GEN_DEREG_RESP))
               {
                  MessageTokenizer mt = new MessageTokenizer(message);
                  mt.nextToken(); // message type
                  mt.nextToken(); // token
                  mt.nextToken(); // transaction ID

                  // get registration result code
                  byte[] registrationResultCode = mt.nextToken();
                  try
                  {
                     // As in getResponse, a failing deregistration code is printed and the loop
                     // goes on.
                     validateRegistrationCode(registrationResultCode);
                  }
                  catch (SDPException ex)
                  {
                     ex.printStackTrace();
                  }
               }
               else // handle asynchronous responses
               {
                  // The array reference is read once so this dispatch uses one consistent set of
                  // listeners.
                  ITXMessageListener[] listeners = txMessageListeners;
                  byte[] transactionID = getResponseTXID(message);
                  IRequest request = (IRequest) transactionMap.remove(new String(transactionID));
                  System.out.println("response = " + new String(message));

                  // A reply whose ID has no outstanding entry, for example one already taken by
                  // getResponse, is dropped without notifying listeners.
                  if (request == null)
                  {
                     continue;
                  }
                  
                  // parse
                  IResponse response = request.parseResponse(message);
                  
                  // handle this response
                  for (int i = 0; i < listeners.length; i++)
                  {
                     listeners[i].responseReceived(request, response);
                  }
               }
            }
            catch (IOException ex)
            {
               // Any IOException, including the EOFException thrown when the peer closes, stops
               // the loop.
               terminate();
            }
            catch (RuntimeException ex)
            {
               ex.printStackTrace();
               // A RuntimeException, for example from parsing a reply, is printed and also stops
               // the loop.
               terminate();
            }
         }

         try
         {
            // The socket is closed once the loop ends; a failure to close is ignored.
            socket.close();
         }
         catch (IOException ex)
         {
         }
      }

      public void terminate()
      {
         shouldRun = false;
      }

      /**
       * Echoes the heartbeat bytes back unchanged on the same socket.
       */
      protected void ackHeartbeat(byte[] heartbeatMessage) throws IOException
      {
         System.out.println("*****************TXSignOnSocketListener: Heartbeat reply = "
               + (new String(heartbeatMessage)));
         socket.getOutputStream().write(heartbeatMessage);
      }

      /**
       * Reads one byte at a time up to byte 3, so the returned copy includes the length prefix and
       * the terminator.
       */
      private byte[] getNextMessage() throws IOException
      {
         int count = 0;
         int b;

         // read up to and including the end-of-message byte
         do
         {
            b = socket.getInputStream().read();
            if (b == -1)
            {
               throw new EOFException("Connection closed.");
            }
            // The check comes before the store, so a message of exactly 16380 bytes fits and the
            // 16381st byte fails.
            if (count >= buffer.length)
            {
               throw new IOException("Message exceeds buffer size.");
            }
            buffer[count++] = (byte) b;
         }
         while (b != 3);

         byte[] message = new byte[count];
         System.arraycopy(buffer, 0, message, 0, count);

         return message;
      }
   }

}
