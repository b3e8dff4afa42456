/*
 * Holds one last-sale quote as strings: security ID, price, tick, net change, bid, ask, open, low
 * and high, plus optionally the map message it was read from. The table panel reads only the ID,
 * price, tick and net change.
 */
package com.quarivan.examples.client.data;

import com.quarivan.message.XMapMessage;

import java.io.Serializable;

/**
 * LastSaleDO is the data object that stores last sale information
 */

public class
LastSaleDO implements Serializable
{
	/**
	 * Set only through setXMapMessage; as a non-transient field it is serialized with this object,
	 * so the message must itself be serializable for that to succeed.
	 */
	private XMapMessage mapMessage;
    private String securityID;
    private String netChange;
    private String price;
    private String tick;
    private String bid;
    private String ask;
    private String open;
    private String low;
    private String high;

    public void setSecurityID(String secID)
    {
        securityID = secID;;
    }

    public String getSecurityID()
    {
        return securityID;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

    public String getPrice()
    {
        return price;
    }

    public void setTick(String tick)
    {
        this.tick = tick;
    }

    public String getTick()
    {
        return tick;
    }
    
    /**
     * Copies only SecurityID, Price, Tick and NetChange from the message, casting each to String;
     * bid, ask, open, low and high keep their earlier values.
     */
    public void setXMapMessage(XMapMessage mapMessage)
    {
        this.mapMessage = mapMessage;
        securityID = (String)mapMessage.getValue("SecurityID");
        price = (String)mapMessage.getValue("Price");
        tick = (String)mapMessage.getValue("Tick");
        netChange = (String)mapMessage.getValue("NetChange");
    }

    public void setNetChange(String netChange)
    {
        this.netChange = netChange;
    }

    public String getNetChange()
    {
        return netChange;
    }

    public void setBid(String bid)
    {
        this.bid = bid;
    }

    public String getBid()
    {
        return bid;
    }

    public void setAsk(String ask)
    {
        this.ask = ask;
    }

    public String getAsk()
    {
        return ask;
    }

    public void setOpen(String open)
    {
        this.open = open;
    }

    public String getOpen()
    {
        return open;
    }

    public void setLow(String low)
    {
        this.low = low;
    }

    public String getLow()
    {
        return low;
    }

    public void setHigh(String high)
    {
        this.high = high;
    }

    public String getHigh()
    {
        return high; 
    }

    public XMapMessage getXMapMessage()
    {
        return mapMessage;
    }

    /**
     * Leaves out the security ID and the five extra quote fields.
     */
    public String toString()
    {
        return "Price = " + price + " NetChange = " + netChange + " Tick = " + tick;
    }
}
