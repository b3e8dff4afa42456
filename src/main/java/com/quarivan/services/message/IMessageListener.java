/*
 * Adds to the transport listener a way to pair an MRL with an event queue and to remove that MRL.
 */
package com.quarivan.services.message;

import com.quarivan.message.MRL;
import com.quarivan.message.eventq.ISmartEventQueue;
import com.quarivan.net.transport.ITransportMessageListener;

public interface IMessageListener extends ITransportMessageListener
{
	void addMRL(MRL mrl, ISmartEventQueue eq);
	void removeMRL(MRL mrl);

}
