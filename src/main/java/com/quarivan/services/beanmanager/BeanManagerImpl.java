/*
 * Keeps a registry of BeanAgent objects keyed by their BeanPanel and exposes one command on the
 * command space bus. The constructor looks up the command space, attaches its own CommandPost to
 * the "Bus/CommandSpace" bus and registers a provider whose addCommandPost hands an incoming post
 * to the virgin agent's panel.
 */
package com.quarivan.services.beanmanager;

import com.quarivan.commandspace.CommandDescriptor;
import com.quarivan.commandspace.CommandPost;
import com.quarivan.commandspace.CommandSpace;
import com.quarivan.commandspace.ICommandBus;
import com.quarivan.commandspace.ICommandProvider;
import com.quarivan.commandspace.ReturnDataObject;
import com.quarivan.services.IBeanManager;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;
import com.quarivan.ui.desktop.BeanPanel;

import java.util.HashMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Implements the IBeanManager interface.
 *
 */
public class BeanManagerImpl implements IBeanManager
{
	private HashMap beanAgentMap = new HashMap(50, 0.75f);
	/**
	 * Set through setVirginAgent without entering the map; getVirginAgent is what registers it
	 * under its panel.
	 */
	private BeanAgent virginAgent = null;
    private CommandSpace commandSpace;
    private CommandPost commandPost = new CommandPost();
    
    public BeanManagerImpl()
    {	
		try {
			 // Bind to the names service
			 InitialContext initial = NamingService.getInitialContext();

			 // Get the command space using the string representation
			 // (MRL)
			 commandSpace = (CommandSpace) initial.lookup(IServiceNames.SVC_COMMAND_SPACE);
             ICommandBus commandBus = commandSpace.getCommandBus("Bus/CommandSpace");
             commandBus.addCommandPost(commandPost);
		} catch (NamingException ex) {
			ex.printStackTrace();
		}
        
        // Registered after the try block, so the provider is attached to the post even when the
        // naming lookup fails.
        commandPost.addCommandProvider("CommandSpace",
        		new BeanManagerCommandProvider());
    }

	public BeanAgent getBeanAgent(Object beanAgentID)
	{
		return (BeanAgent)beanAgentMap.get(beanAgentID);
	}

	public void removeBeanAgent(Object beanAgentID)
	{
		beanAgentMap.remove(beanAgentID);
	}

	public BeanAgent getVirginAgent()
	{
		/*
		In case virginAgent is recycled, add it to agentMap before
		returning it.
		*/
		if (virginAgent != null && 
			beanAgentMap.get(virginAgent.getBeanPanel()) == null)
			beanAgentMap.put(virginAgent.getBeanPanel(), virginAgent);
		return virginAgent;
	}

	public void setVirginAgent(BeanAgent virginAgent)
	{
		this.virginAgent = virginAgent;
	}
	
	private static CommandDescriptor commandDescriptors[] =
	{
		new CommandDescriptor("addCommandPost",
		"Adds the specified CommandPost to the BeanPanel."),
	};

     public class BeanManagerCommandProvider implements ICommandProvider
     {
     	public ReturnDataObject addCommandPost(String topic, String sourceInternTopic, CommandPost commandPost)
		{
			// The topic arguments are ignored; with no virgin agent set the post is dropped, and
			// the result is null either way.
			if (virginAgent == null)
	            return null;
	        BeanPanel bp = virginAgent.getBeanPanel();
	        bp.addBeanCommandPost(commandPost);
	        return null;
		}
		public CommandDescriptor[] getCommandDescriptors()
		{
			return commandDescriptors;
		}
	}
}
