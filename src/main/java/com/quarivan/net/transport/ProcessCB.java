/*
 * Forwards each SmartSockets message passed to process() to the stored listener, labelled with the
 * constructor's topic rather than anything read from the message.
 */
package com.quarivan.net.transport;

import com.smartsockets.TipcMsg;
import com.smartsockets.TipcProcessCb;

class ProcessCB implements TipcProcessCb
{
   String topic;
   ITransportMessageListener messageListener;
   
   public ProcessCB()
   {}
   
   public ProcessCB(String topic, ITransportMessageListener messageListener)
   {
      this.topic = topic;
      this.messageListener = messageListener;
   }

   public void process(TipcMsg msg, Object arg)
   {
      // The callback argument is ignored, and the reply subject is always null.
      messageListener.messageReceived(topic, null, msg);
   }

}
