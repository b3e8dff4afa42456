package com.quarivan.nasdaq.sdp;

import com.quarivan.nasdaq.sdp.data.IRequest;

import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Base for one sign-on over one socket, which is opened in the constructor. Messages are framed as
 * a 4-hex-digit length, a message type, a body and a trailing ETX (3).
 */
public abstract class SignOn implements IMessageConstants
{
   private boolean signedIn = false;
   protected String host;
   protected int port;
   protected Socket socket;
   protected byte[] userID = new byte[16];
   /**
    * Request and reply buffers are shared across calls, so two requests must not be built or read
    * at the same time.
    */
   protected byte[] requestBuffer = new byte[16380];
   protected byte[] replyBuffer = new byte[16380];
   protected byte[] token = new byte[4];
   private ArrayList messageListenerList = new ArrayList(3);
   protected ISDPMessageListener[] messageListeners;
   protected ISignOnSocketListener socketListener;

   public SignOn(String host, int port) throws SDPException
   {
      this.host = host;
      this.port = port;
      try {
         socket = new Socket(host, port);
      } catch (IOException ex) {
         throw new SDPException(ex);
      }
   }
   
   public SignOn(String host, int port, byte[] userID, byte[] token) throws SDPException
   {
      // The socket is connected first; userID and token replace the defaults afterwards.
      this (host, port);
      this.userID = userID;
      this.token = token;
   }
   
   public byte[] getUserID()
   {
      return userID;
   }
   
   public String getHost()
   {
      return host;
   }
   
   public int getPort()
   {
      return port;
   }
   
   public byte[] getToken()
   {
      return token;
   }

   protected abstract void validateRegistrationCode(byte[] registrationCode) throws SDPException;
   
   protected abstract void register() throws SDPException;
   
   protected abstract void deregister() throws SDPException;
   
   /**
    * Writes the message length as a 4-digit hex prefix, padded with '0'.
    */
   public void fillMessageLenPrefix(byte[] message, int len)
   {
      // Example: len 26 gives "1a", written as "001a". Hex digits are lowercase. A len above
      // 0xFFFF has more than 4 digits and runs j below 0.
      String lenStr = Integer.toHexString(len);
      byte[] b = lenStr.getBytes();
      
      int j = 3;
      for (int i = b.length - 1; i >= 0; i--) {
         message[j--] = b[i];
      }
      
      // Pads the positions left of the digits with ASCII '0'.
      for (int i = 0; i <= j; i++) {
         message[i] = 0x30;
      }
   }
 
   /**
    * Sends a sign in request and terminates upon receiving a response. That is,
    * it does not kick off any threads. This method is particularly useful when
    * spawning many instances that must sign in synchronously. If you need the
    * response listener started as well, use the signIn() method instead.
    * @throws SDPException The sign in failed. 
    */
   public void signInSynch() throws SDPException
   {
      if (signedIn) {
         return;
      }
      
      // build sign in request
      int offset = 0;
      offset += 4;  // reserve the message length prefix spot
      
      // Layout: length prefix, sign-in type, token, user ID, 'V', '|', ETX.
      System.arraycopy(MT_ANY_SIGNIN_REQ, 0, requestBuffer, offset, MT_ANY_SIGNIN_REQ.length);
      offset += MT_ANY_SIGNIN_REQ.length;

      System.arraycopy(token, 0, requestBuffer, offset, token.length);
      offset += token.length;
      
      System.arraycopy(userID, 0, requestBuffer, offset, userID.length);
      offset += userID.length;
      
      requestBuffer[offset++] = ('V');
      requestBuffer[offset++] = ('|');
      requestBuffer[offset++] = 3; // ETX
      // The length counts everything after the prefix, ETX included.
      fillMessageLenPrefix(requestBuffer, offset - 4); // -4 for length prefix
      
      // sign in request
      int len = this.query(requestBuffer, 0, offset, replyBuffer);
      // query() has already consumed any heartbeats and thrown on any NACK.
      if (messageTypeEquals(replyBuffer, MT_ANY_SIGNIN_RESP) == false) {
         throw new SDPException("Invalid sign in response received. " + new String(replyBuffer, 0, len));
      }
      
      offset = 4; // 4 for the message length
      offset += MT_ANY_SIGNIN_RESP.length;
      
      // read response status and throw exceptions as applicable     
      int status = replyBuffer[offset++];
      // A status outside '0'..'4' is rejected, so register() runs only after a successful sign-in.
      switch (status) {
         case '0' :  // signed in
            signedIn = true;
            break;
         case '1' : 
            throw new SDPException("Too many connections.");
         case '2' :
            throw new SDPException("User ID not logged on.");
         case '3' :
            throw new SDPException("User not authorized for this service.");
         case '4' :
            throw new SDPException("Invalid format specified.");
         default :
            throw new SDPException("Invalid sign in status: " + (char) status);
      }   
      
      register();
   }
   
   /**
    * Sends a sign in request synchronously (via signInSynch) and starts the response listener
    * upon success. It starts the response listener in the background and returns immediately. 
    * @throws SDPException The sign in failed. 
    */
   public void signIn() throws SDPException
   {
      if (signedIn) {
         return;
      }
      
      // socketListener must be set before this call. It is only started once the synchronous
      // sign-in has succeeded.
      signInSynch();
      
     // start a thread to handle incoming messages from the server
     Thread thread = new Thread(socketListener,  "SignOn");
     // Non-daemon, so the JVM stays alive until the listener terminates.
     thread.setDaemon(false);
     thread.start();
   }
   
   public boolean isSignedIn()
   {
      return signedIn;
   }
   
   public void signOut() throws SDPException
   {
      if (signedIn == false) {
         return;
      }
      // Deregistration happens before the sign-out request goes out.
      deregister();
      
      // send a sign out request
      int offset = 0;
      offset += 4;  // reserve the message length prefix spot
      
      System.arraycopy(MT_ANY_SIGNOUT_REQ, 0, requestBuffer, offset, MT_ANY_SIGNOUT_REQ.length);
      offset += MT_ANY_SIGNOUT_REQ.length;

      System.arraycopy(token, 0, requestBuffer, offset, token.length);
      offset += token.length;
      
      requestBuffer[offset++] = 3; // ETX
      fillMessageLenPrefix(requestBuffer, offset - 4); // -4 for length prefix
      
      // No reply is awaited. The listener is terminated right after the request is written.
      send(requestBuffer, 0, offset);
      signedIn = false;
      
      socketListener.terminate();
   } 
   
   public void addSDPMessageListener(ISDPMessageListener messageListener)
   {     
      messageListenerList.add(messageListener);
      // Rebuilds the array each time, so readers of messageListeners see a complete copy.
      messageListeners = (ISDPMessageListener[]) ((ISDPMessageListener[])messageListenerList.toArray(new ISDPMessageListener[0]));
   } 
   
   public void removeSDPMessageListener(ISDPMessageListener messageListener)
   {
      messageListenerList.remove(messageListener);
      messageListeners = (ISDPMessageListener[]) ((ISDPMessageListener[])messageListenerList.toArray(new ISDPMessageListener[0]));   
   }
   
   protected void send(byte[] message) throws SDPException
   {
      send(message, 0, message.length);     
   }
   
   protected void send(byte[] message, int offset, int len) throws SDPException
   {
      try {
         socket.getOutputStream().write(message, offset, len); 
     } catch (IOException ex) {
        throw new SDPException(ex);
     }
   }
   
   public abstract void send(IRequest request) throws SDPException;
   
   protected int query(byte[] requestMsg, byte[] replyMsg) throws SDPException
   {
      return query(requestMsg, 0, requestMsg.length, replyMsg);
   }
   
   protected int query(byte[] requestMsg, int offset, int length, byte[] replyMsg) throws SDPException
   {
      try {
         int index = 0; 
            
         // send request message
         socket.getOutputStream().write(requestMsg, offset, length);
            
         // receive response message                  
         do {
            int b = socket.getInputStream().read();
            if (b == -1) {
               throw new EOFException("Connection closed by server.");
            }
            // Checked before storing, so a reply of exactly replyMsg.length bytes still fits.
            if (index >= replyMsg.length) {
               throw new IOException("Message exceeds buffer size.");
            }
            replyMsg[index++] = (byte)b;
            // Any byte equal to 3 ends a message, even one inside a payload.
            if ((byte)b == 3) { // ETX
                     
               // check for heartbeat request and acknowledge accordingly
               if (messageTypeEquals(replyMsg, MT_ANY_EXTERN_HB) == true) {
                  // The heartbeat is echoed back unchanged as its acknowledgement.
                  socket.getOutputStream().write(replyMsg, 0, index);
                  // reset buffer index - heartbeat ack is not returned to user
                  index = 0;
                        
                  // continue reading data from socket
                  continue;
                        
                  // check for nack discovery
               } else if (messageTypeEquals(replyMsg, MT_ANY_NACK) == true) {
                  // the reject code follows the 4-byte length and the 4-byte message type
                  int rejCode = replyMsg[8];
                  // A NACK with any other reject code is also thrown, as a generic rejection.
                  switch (rejCode) {
                     case '1' :
                        throw new SDPException("Token invalid.");
                     case '2' :
                        throw new SDPException("Message too short.");
                     case '3' :
                        throw new SDPException("Message too long.");
                     case '4' :
                        throw new SDPException("No ETX at the end.");
                     case '5' :
                        throw new SDPException("Unknown message.");
                     default :
                        throw new SDPException("Message rejected, code " + (char) rejCode + ".");
                  }
               } else {
                  // The first terminated message that is neither a heartbeat nor a NACK is the
                  // reply.
                  break;
               }              
            }
         } while (true);
         System.out.println("  reply = " + new String(replyMsg, 0, index));        
            
         // return response
         return index;
      } catch (IOException ex) {
         throw new SDPException(ex);
      }
   }
   
   public static boolean messageTypeEquals(byte[] message, byte[] messageType)
   {
      // The type starts after the 4-byte length prefix. Only messageType.length bytes are
      // compared.
      return MessageUtil.byteArrayEquals(message, 4, messageType, 0, messageType.length);   
   }
   
   public static boolean bufferEquals(byte[] a, byte[] b)
   {
      // Compares only the first b.length bytes of a.
      return MessageUtil.byteArrayEquals(a, 0, b, 0, b.length);
   }
   
   /**
    * Reads the next message from the socket input stream. The message must
    * be terminated with ETX. The ETX is not stripped from the message.
    * @return Returns the next message read.
    */
   protected byte[] getNextMessage() throws IOException
   {  
      // Reads into the same replyBuffer that query() uses, then returns an exact-length copy that
      // includes the ETX.
      int index = 0;
      do {
         int b = socket.getInputStream().read();
         if (b == -1) {
            throw new EOFException("Connection closed by server.");
         }
         if (index >= this.replyBuffer.length) {
            throw new IOException("Message exceeds buffer size.");
         }
         this.replyBuffer[index++] = (byte)b;
         if ((byte)b == 3) { // ETX
            byte[] reply = new byte[index];
            System.arraycopy(this.replyBuffer, 0, reply, 0, index);
            return reply;
         }
      } while (true);
   }
   
   protected void ackHeartbeat(byte[] requestBuffer) throws IOException
   {
      System.out.println("*****************TXSignOnSocketListener: Heartbeat reply = " + new String(requestBuffer));
      // Writes the whole array, so it must hold exactly the heartbeat message.
      socket.getOutputStream().write(requestBuffer); 
   }
}
