package com.quarivan.nasdaq.sdp;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageUtil
{
   /**
    * Compares len bytes of a from aOffset with len bytes of b from bOffset. A range that does not
    * fit in either array gives false.
    */
   public static boolean byteArrayEquals(byte[] a, int aOffset, byte[] b, int bOffset, int len)
   {
      if (a == null || b == null || aOffset < 0 || bOffset < 0 || len < 0
            || aOffset + len > a.length || bOffset + len > b.length) {
         return false;
      }
      for (int i = 0; i < len; i++) {
         if (a[aOffset + i] != b[bOffset + i]) {
            return false;
         }
      }
      return true;
   }

   /**
    * Returns the current date (yyMMdd) followed by the time (HHmmss), 12 bytes.
    */
   public static byte[] getDateTime()
   {
      return new SimpleDateFormat("yyMMddHHmmss").format(new Date()).getBytes();
   }
}
