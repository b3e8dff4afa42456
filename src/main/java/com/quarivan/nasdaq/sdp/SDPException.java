/*
 * Checked exception for the sign-on layer that keeps a wrapped cause, whose message is copied in
 * at construction.
 */
package com.quarivan.nasdaq.sdp;

public class SDPException extends Exception
{
   private Exception chainException;
   
   public SDPException(String message)
   {
      super(message);
   }
   
   public SDPException(Exception ex)
   {
      super(ex.getMessage());
      chainException = ex;
   } 
   
   public SDPException(String message, Exception ex)
   {
      super(message + " " + ex.getMessage());
      chainException = ex;
   } 

   public void printStackTrace()
   {
      super.printStackTrace();
      // Prints the wrapped cause's trace after this one, when present.
      if (chainException != null) {
         chainException.printStackTrace();
      }
   }
}
