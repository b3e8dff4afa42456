package com.quarivan.nasdaq.sdp;

/**
 * Message types of the SDP access and TX services. A message is a 4-digit lowercase hex length
 * (counting the bytes after it, ETX included), the 4-byte type, the body and a trailing ETX (3).
 */
public interface IMessageConstants
{
   public static final byte[] MT_ANY_SIGNIN_REQ = {'1','0','0','1'};

   public static final byte[] MT_ANY_SIGNIN_RESP = {'1','0','0','2'};

   public static final byte[] MT_ANY_SIGNOUT_REQ = {'1','0','0','3'};

   public static final byte[] MT_ANY_SIGNOUT_RESP = {'1','0','0','4'};

   public static final byte[] MT_ANY_EXTERN_HB = {'1','0','0','5'};

   public static final byte[] MT_ANY_NACK = {'1','0','0','6'};

   public static final byte[] MT_ACCESS_LOGOFF_RESP = {'1','1','0','4'};

   public static final byte[] MT_TS_GEN_DEREG_RESP = {'2','1','0','4'};

   public static final byte[] MT_TS_ACT_TRADE_ENTRY = {'2','3','0','1'};

   public static final byte[] MT_TS_ACT_EXECUTING_BROKER_SCAN = {'2','3','0','2'};
}
