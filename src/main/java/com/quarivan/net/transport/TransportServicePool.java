package com.quarivan.net.transport;

import com.quarivan.message.MRL;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * TransportServicePool maintains a connection pool for a given transport service.
 * Connection pool isn't as beneficial for those transport services that maintain
 * only one central connection.
 */
public class TransportServicePool 
{
    /**
     * Maps a protocol string to a list of pooled services.
     */
    private HashMap poolMap = new HashMap(5, 0.8f);
    private ArrayList poolList = new ArrayList(15);

    /**
     * Returns the ITransportService object. Note that this method
       may return a null object.
     * @param mrl the messaging resource locater.
     * @see TransportManager
     */
    public ITransportService getTransportService(MRL mrl)
    {
	// mrl must not be null. Its protocol is the pool key.
	ArrayList transportList = (ArrayList) poolMap.get(mrl.getProtocol());
	if (transportList == null) {
	    transportList = new ArrayList(15);
	}
	   return null;
    }
    
    private class TransportData
    {
	public TransportData()
	{
	}
    }
}
