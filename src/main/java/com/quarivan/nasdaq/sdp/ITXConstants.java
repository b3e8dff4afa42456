/*
 * Holds each result code as two ASCII decimal digits, so a reply's code field can be compared byte
 * for byte, for example with MessageUtil.byteArrayEquals.
 */
package com.quarivan.nasdaq.sdp;

/**
 * Result codes of the TX register (2102) and deregister (2104) replies.
 */
public interface ITXConstants
{
   /**
    * 00 is the one success code; every other constant here, 01 through 11, names a failure reason.
    */
   public static final byte[] TXMC_REGISTRATION_ACCEPTED = {'0','0'};

   public static final byte[] TXMC_ERR_ALREADY_REGISTERED = {'0','1'};

   public static final byte[] TXMC_ERR_CONNECTION_RECORD_NOT_FOUND = {'0','2'};

   public static final byte[] TXMC_ERR_CONNECT_STATUS = {'0','3'};

   public static final byte[] TXMC_ERR_DISCONNECT_FLAG_MISSING = {'0','4'};

   public static final byte[] TXMC_ERR_INVALID_DEREGISTRATION_LENGTH = {'0','5'};

   public static final byte[] TXMC_ERR_INVALID_REGISTRATION_LENGTH = {'0','6'};

   public static final byte[] TXMC_ERR_MESSAGE_TYPE_MISSING = {'0','7'};

   public static final byte[] TXMC_ERR_NOT_ENTITILED_TO_REGISTER = {'0','8'};

   public static final byte[] TXMC_ERR_TOKEN_MISSING = {'0','9'};

   public static final byte[] TXMC_ERR_TRANSACTION_ID_MISSING = {'1','0'};

   public static final byte[] TXMC_ERR_USER_RECORD_NOT_FOUND = {'1','1'};
}
