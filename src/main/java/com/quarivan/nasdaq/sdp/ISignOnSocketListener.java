package com.quarivan.nasdaq.sdp;

/**
 * Reads the messages arriving on a sign-on socket until terminated.
 */
public interface ISignOnSocketListener extends Runnable
{
   public void terminate();
}
