/*
 * Manages one access connection and a set of named transaction connections built from it. The
 * access connection is opened either by the host-taking constructors or lazily by logon.
 * getTXSignOn asks it for the transaction port and hands the new connection the access user ID and
 * token, so logon should come first. logoff signs out every named transaction connection and then
 * logs off the access connection.
 */
package com.quarivan.nasdaq.sdp;

import com.quarivan.nasdaq.sdp.data.tx.ACTTradeEntryDO;

import java.util.HashMap;
import java.util.Set;

/**
 * The SDPManager class manages the access and transaction SignOn classes.
 *  
 */

public class SDPManager
{   
   private AccessSignOn accessSignOn;
   private String host;
   /**
    * Host the current access connection was opened on; transaction connections use this, so a
    * later setHost does not redirect them.
    */
   private String accessHost;
   private int port = 3000;
   /**
    * Name to TXSignOn; with capacity 4 and load factor 0.8 the threshold is 3, so the table grows
    * when a fourth name is added.
    */
   private HashMap transactionSignOnMap = new HashMap(4, (float)0.8);
   
   /**
    * Opens nothing; logon then needs setHost first or it throws.
    */
   public SDPManager()
   {
      
   }
   
   public SDPManager(String host) throws SDPException
   {
      this (host, 3000);
   }
   
   public SDPManager(String host, int port) throws SDPException
   {
      this.host = host;
      this.port = port;
      accessSignOn = new AccessSignOn(host, port);
      accessHost = host;
   }
   
   public void setHost(String host)
   {
      // Only affects an access connection created later by logon; an existing one is kept.
      this.host = host;
   }
   
   public void setPort(int port)
   {
      this.port = port;
   }
   
   public AccessSignOn getAccessSignOn()
   {
      return accessSignOn;
   }
   
   /**
    * Returns the TXSignOn object mapped to the given name. One TXSignOn object is mapped
    * to one socket. Applications requiring a new socket connection needs
    * to invoke this method with a different name.
    * @throws SDPException The TX server (port) is not available. 
    */
   public TXSignOn getTXSignOn(String name) throws SDPException
   {
      // Returns null rather than throwing before any access connection exists.
      if (accessSignOn == null) {
         return null;
      }
      
      // A known name returns its existing connection, so callers using the same name share one
      // socket.
      TXSignOn txSignOn = (TXSignOn) transactionSignOnMap.get(name);
      
      if (txSignOn == null) {
         
         // The transaction port is requested afresh for each new name; null means no transaction
         // server.
         SignOnInfo info = accessSignOn.getTXSignOnInfo();
         if (info == null) {
            throw new SDPException("The TX server is not available.");
         }
         
         txSignOn = new TXSignOn(accessHost, info.port, accessSignOn.getUserID(), accessSignOn.getToken());
         transactionSignOnMap.put(name, txSignOn);
      }
      return txSignOn;
   }
   
   /**
    * Drops the mapping only, without signing out, so logoff will no longer reach that connection.
    */
   public void removeTXSignOn(String name)
   {
      this.transactionSignOnMap.remove(name);  
   }
   
   //////////////////////////////////////////////////////////
   // Convenience methods for AccessSignOn
   /////////////////////////////////////////////////////////
   
   public void logon(String orgID, String traderVic, String password) throws SDPException
   {
      if (host == null) {
         throw new SDPException("Undefined host.");
      }
      // An existing access connection is reused; one is created only when none exists yet.
      if (accessSignOn == null) {
         accessSignOn = new AccessSignOn(host, port);
         accessHost = host;
      }
      accessSignOn.logon(orgID, traderVic, password);
   }
   
   public boolean isLoggedOn()
   {
      if (accessSignOn != null) {
         return accessSignOn.isLoggedOn();
      } else {
         return false;
      }
   }
   
   public void logoff() throws SDPException
   {
      // Loop through TXSignOn queue and sign out.
      Set set = transactionSignOnMap.keySet();
      // Keys are copied to an array so entries can be removed while looping.
      Object[] objects = set.toArray();
      for (int i = 0; i < objects.length; i++) {
         // If a signOut throws, the remaining entries stay mapped and the access logoff is
         // skipped.
         TXSignOn txSignOn = (TXSignOn)transactionSignOnMap.remove(objects[i]);
         if (txSignOn != null) {
            txSignOn.signOut();
         }
      }
      
      // Log off from AccessSignOn
      if (accessSignOn != null) {
         // The access connection object is kept, so a later logon reuses it.
         accessSignOn.logoff();
      }     
   }
   
   static ACTTradeEntryDO formTEntry;
   
   private static ACTTradeEntryDO getSampleFormT(SignOn signOn)
   {
      // This local shadows the static field, which stays untouched; only the token comes from the
      // given sign-on and the timestamp from MessageUtil.
      ACTTradeEntryDO formTEntry = new ACTTradeEntryDO();
      formTEntry.request.token = signOn.getToken();
      formTEntry.request.transactionID = new byte[]{'t','r','a','n','s','a','c','t'};
      formTEntry.request.messageSubID = 'U';
      formTEntry.request.userDataArea = new byte[]{'t', 'e', 's', 't'};
      formTEntry.request.versionNumber = new byte[]{'0', '2'};
      formTEntry.request.datetime = MessageUtil.getDateTime();
      formTEntry.request.marketID = 'U';  
      formTEntry.request.tradeSide = 'B';
      formTEntry.request.tradeVolume = "1000";
      formTEntry.request.securitySymbol = "SUNW";
      formTEntry.request.priceContractIndicator = 'P';
      formTEntry.request.priceContractAmount ="100000";
      formTEntry.request.tradeModifier = "T";
      formTEntry.request.tradePriceOverrideFlag = 'O';
      formTEntry.request.tradeContraFirm = "    ";;
      formTEntry.request.tradeTime = "230000";
      formTEntry.request.tradeAsOfFlag = 'Y';
      formTEntry.request.tradeClearingFlag = 'N';
      formTEntry.request.tradeReportFlag = 'N';
      formTEntry.request.tradeSpecialFlag = 1;
      formTEntry.request.tradeMarketMakerGiveUpFirmID = "";
      formTEntry.request.tradeMarketMakerClearingNumber = "";
      formTEntry.request.tradeOrderEntryGiveUpFirmID = "";
      formTEntry.request.tradeOrderEntryClearingNumber = "";
      formTEntry.request.branchSequenceNumber = "";
      formTEntry.request.tradePrincipalAgencyFlag = 'P';
      formTEntry.request.tradeMemo = "";
      formTEntry.request.shortSaleInidcator = 1;
      formTEntry.request.formIndicator = 0;
       
      return formTEntry;
   }
}
