package com.quarivan.nasdaq.sdp;

import com.quarivan.nasdaq.sdp.data.IRequest;
import com.quarivan.nasdaq.sdp.data.IResponse;

/**
 * Receives the replies to requests sent with TXSignOn.send.
 */
public interface ITXMessageListener
{
   public void responseReceived(IRequest request, IResponse response);
}
