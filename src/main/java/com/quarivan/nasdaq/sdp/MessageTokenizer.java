package com.quarivan.nasdaq.sdp;

/**
 * Splits a message into its '|' separated fields. Reading stops at the ETX (3) or the end of the
 * array; an empty field and every call past the end give an empty array.
 */
public class MessageTokenizer
{
   private byte[] message;
   private int position = 0;

   public MessageTokenizer(byte[] message)
   {
      this.message = message;
   }

   public byte[] nextToken()
   {
      int start = position;
      while (position < message.length && message[position] != '|' && message[position] != 3) {
         position++;
      }
      byte[] token = new byte[position - start];
      System.arraycopy(message, start, token, 0, token.length);
      if (position < message.length && message[position] == '|') {
         position++;
      } else {
         position = message.length;
      }
      return token;
   }
}
