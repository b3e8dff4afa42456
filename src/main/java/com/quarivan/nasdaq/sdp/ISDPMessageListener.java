package com.quarivan.nasdaq.sdp;

/**
 * Listener registered with SignOn.addSDPMessageListener.
 */
public interface ISDPMessageListener
{
}
