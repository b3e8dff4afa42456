package com.quarivan.nasdaq.sdp;

/**
 * Where a service is reached, as given by the access logon reply.
 */
public class SignOnInfo
{
   public int port;
}
