package com.quarivan.commandspace;

import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * CommandPost receives commands and notifies its command providers to execute
 * the commands. CommandPost receives two types of commands, public and private.
 * Public is externally visible while private is only known to internal
 * providers.
 * <p>
 * On construction, CommandPost looks up the command space and registers itself
 * with it. Use joinCommandBus() and disjoinCommandBus() to enlist or remove
 * this command post on a command bus.
 */
public class CommandPost
{
	/**
	 *  Command Post Intern Topic used for receiving internal messages.
	 *  The topic string is built from this instance's hash code.
	 *  It can be obtained via {@link #getInternTopic()}.
	 */
	private String internTopic;
	/**
	 * Set only by the constructor's naming lookup. It stays null when that lookup throws
	 * NamingException.
	 */
	private CommandSpace commandSpace;

	/**
	 * Providers for the intern topic are kept here, not in topicMap, so getTopics,
	 * getCommandProviders, getCommandDescriptors and removeCommandProvider never see them.
	 */
	private CommandMethods[] internCommandMethods = null;

	/**
	 * Maps topic to CommandMethods[].
	 */
	private HashMap topicMap = new HashMap(4, 0.8f);
	
	private ArrayList topicList = new ArrayList(4);

	/*
	 * Command provider and its command methods obtained via reflection.
	 */
	private class CommandMethods
	{
		public ICommandProvider commandProvider;
		// "command:dataObjectClassName" maps to Method. One command can have
		// multiple overloaded methods.
		public HashMap<String, Method> 
		commandMap;
		/**
		 * Cached on the first getCommandDescriptors call. If the provider returns null, nothing is
		 * cached and the provider is asked again on the next call.
		 */
		public CommandDescriptor [] commandDescriptors = null;

		public CommandMethods(ICommandProvider commandProvider, HashMap commandMap)
		{
			this.commandProvider = commandProvider;
			this.commandMap = commandMap;
		}
		
		/**
		 * Returns the method whose selector is command and dataObjectClassName,
		 * or null if there is none.
		 * @param command Command.
		 * @param dataObjectClassName Data object class name.
		 */
		public Method getMethod(String command, String dataObjectClassName)
		{
			// Matches on the exact class name. For example, command "open" with a String data
			// object looks up "open:java.lang.String", so a subclass of the declared parameter
			// type finds no method.
			return commandMap.get(command + ":" + dataObjectClassName);
		}
		
		/**
		 * Returns ICommandProvider.getCommandDescriptors().
		 */
		public CommandDescriptor[] getCommandDescriptors()
		{
			if (commandDescriptors == null)
			{
				commandDescriptors = commandProvider.getCommandDescriptors();
				if (commandDescriptors == null) {
					return commandDescriptors;
				}
				
				// Add data object class names by obtaining them from the
				// methods.
				Set commandKeySet = commandMap.keySet();
				String [] commandKeys = (String [])commandKeySet.toArray(new String[0]);
				for (int i = 0; i < commandKeys.length; i++)
				{
					Method method = commandMap.get(commandKeys[i]);
					String command = method.getName();
					for (int j = 0; j < commandDescriptors.length; j++)
					{
						if (command.equals(commandDescriptors[j].getCommand()))
						{
							// Index 2 always exists because createCommandMethods stores only
							// three-parameter methods. If a command has several overloads, the
							// last key iterated wins, and HashMap iteration order decides which
							// one that is.
							commandDescriptors[j].setDataObjectTypeName(method.getParameterTypes()[2].getName());
						}
					}
				}
			}
			return commandDescriptors;
		}
		
		@Override
		public String toString()
		{
			StringBuffer buffer = new StringBuffer(200);
			return commandMap.toString();
		}
	}
	
	public CommandPost()
	{
		// The topic must be set before registering, so providers reached through addCommandPost
		// already see it. For example, hash code 305419896 gives "CommandPost.305419896".
		internTopic = "CommandPost." + hashCode();
		// register the instance
		try {
			InitialContext ic = NamingService.getInitialContext();
			// Registration is itself a command on Bus/CommandSpace, with this post as the data
			// object. A NamingException is only printed, and the post is left without a command
			// space.
			commandSpace = (CommandSpace) ic.lookup(IServiceNames.SVC_COMMAND_SPACE);
			commandSpace.addCommandPost(this);
		} catch (NamingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Executes the specified command with optional data object that
	 * are provided to the command processor. 
	 * 
	 * @param busName Command bus name.
	 * @param topic Topic string
	 * @param command Command to execute
	 * @param dataObject Optional data object that the command may require for
	 *        execution. May be null.
	 * @return an array of ReturnDataObject from the command, or null if the
	 *         bus does not exist.
	 * @see com.quarivan.commandspace.ICommandBus#execCommand(String, String,
	 *      Object)
	 */
	public ReturnDataObject [] execCommand(String busName, String topic, String command, Object dataObject) {
		if (commandSpace == null) {
			return null;
		}
		return commandSpace.execCommand(busName, topic, command, dataObject);
	}
	
	/**
	 * Executes the specified command without a data object.
	 * 
	 * @param busName Command bus name.
	 * @param topic Topic string
	 * @param command Command to execute
	 * @return an array of ReturnDataObject from the command, or null if the
	 *         bus does not exist.
	 * @see com.quarivan.commandspace.ICommandBus#execCommand(String, String,
	 *      Object)
	 */
	public ReturnDataObject [] execCommand(String busName, String topic, String command) {
		return execCommand(busName, topic, command, null);
	}	
	
	/**
	 * Executes the specified command with optional data object that
	 * are provided to the command processor. If the topic is the intern
	 * topic, the command is executed by the intern providers only if the
	 * intern topic is enabled.
	 * 
	 * @param topic Topic string
	 * @param command Command to execute
	 * @param dataObject Optional data object that the command may require for
	 *        execution. May be null.
	 * @return an array of ReturnDataObject from the command. The array is
	 *         non-null but may contain zero elements.
	 * @see com.quarivan.commandspace.ICommandBus#execCommand(String, String,
	 *      Object)
	 */
	public ReturnDataObject [] execute(String topic, String command, Object dataObject)
	{
		CommandMethods[] commandMethods = null;
		// If internal topic
		if (topic.equals(internTopic) == true) {
			if (internTopicEnabled) {
				commandMethods = internCommandMethods;				
			} else {
				return new ReturnDataObject[0];
			}
		} else {
			// An unknown topic gives null here, and execute(...) turns that into an empty array.
			commandMethods = (CommandMethods[])topicMap.get(topic);
		}
		return execute(topic, command, dataObject, commandMethods);
	}
		
	/**
	 * Executes the specified command with optional data object that
	 * are provided to the command processor.
	 * 
	 * @param topic Topic string
	 * @param command Command to execute
	 * @param dataObject Optional data object that the command may require for
	 *        execution. May be null.
	 * @return an array of ReturnDataObject from the command. The array is
	 *         non-null but may contain zero elements.
	 * @see com.quarivan.commandspace.ICommandBus#execCommand(String, String,
	 *      Object)
	 */
	private ReturnDataObject [] execute2(String topic, String command, Object dataObject)
	{
		// If internal topic
		if (topic.equals(internTopic) == true) {
			if (internTopicEnabled) {
				CommandMethods[] commandMethods = (CommandMethods[])topicMap.get(internTopic);
				ReturnDataObject[][] allRetObjects = new ReturnDataObject[commandMethods.length][];
				ReturnDataObject[] nestedRetObjects = execute(topic, command, dataObject, commandMethods);
				int count = nestedRetObjects.length;
				allRetObjects[0] = nestedRetObjects;
				
				ReturnDataObject[] retObjects = new ReturnDataObject[count];
				int startIndex = 0;
				for (int i = 0; i < allRetObjects.length; i++) {
					nestedRetObjects = allRetObjects[i];
					System.arraycopy(nestedRetObjects, 0, retObjects, startIndex, nestedRetObjects.length);
					startIndex += nestedRetObjects.length;
				}
				return retObjects;
			} else {
				return new ReturnDataObject[0];
			}
		}
		
		CommandMethods[] commandMethods = (CommandMethods[])topicMap.get(topic);
		return execute(topic, command, dataObject, commandMethods);
	}
	
	/**
	 * Executes the specified command with optional data object that are
	 * provided to the command processor.
	 * 
	 * @param topic Topic string
	 * @param command Command to execute
	 * @param dataObject Optional data object that the command may require for
	 *        execution. May be null.
	 * @param commandMethods CommandMethods
	 * @return an array of ReturnDataObject from the command. The array is
	 *         non-null but may contain zero elements.
	 * @see com.quarivan.commandspace.ICommandBus#execCommand(String, String,
	 *      Object)
	 */
	private ReturnDataObject [] execute(String topic, String command, Object dataObject, CommandMethods[] commandMethods)
	{
	   // Null means no provider is registered for the topic.
	   if (commandMethods == null) {
			return new ReturnDataObject[0];
		}

		// retObjects is indexed by provider position. validIndice records which providers were
		// actually invoked, so providers with no matching method, or whose call threw, are left
		// out. A method that returns null still counts, so the result may hold null elements.
		ReturnDataObject [] retObjects = new ReturnDataObject[commandMethods.length];
		int [] validIndice = new int[commandMethods.length];
		int validCount = 0;
		
		/*
		 * process command parameters:
		 * the method is selected by command name and the data object's
		 * class name (java.lang.Object if the data object is null).
		 */
		for (int i = 0; i < commandMethods.length; i++)
		{
			CommandMethods cm = commandMethods[i];
			if (cm.commandMap == null || cm.commandProvider == null)
			{
				continue;
			}
			Method method;
			// A null data object selects the overload declared with an Object parameter. For
			// example, command "close" looks up "close:java.lang.Object".
			if (dataObject == null)
			{
				method = cm.getMethod(command, Object.class.getName());
			}
			else
			{
				method = cm.getMethod(command, dataObject.getClass().getName());
			}
			if (method != null)
			{
				// The order must match the (topic, internTopic, dataObject) signature checked in
				// createCommandMethods. The second argument is this post's own intern topic.
				Object[] args = new Object[] {topic, internTopic, dataObject};
				try
				{
					// invoke method, method is declared in the
					// command provider class
					retObjects[i] = (ReturnDataObject)method.invoke(cm.commandProvider, args);
					if (retObjects[i] != null)
					{
						// Stamped so the caller can tell which post answered. The field is
						// package-private, so only this package can set it.
						retObjects[i].sourceInternTopic = internTopic;
					}
					validIndice[validCount++] = i;
				}
				catch (InvocationTargetException ex)
				{
					// An exception from a provider is printed and that provider is dropped from
					// the result. The remaining providers still run.
					ex.printStackTrace();
				}
				catch (IllegalAccessException ex)
				{
					ex.printStackTrace();
				}
			}
		}		
		// Compacts the results. For example, with 3 providers where only 0 and 2 were invoked,
		// validIndice starts {0,2}, validCount is 2, and the result has length 2.
		ReturnDataObject[] validObjects = new ReturnDataObject[validCount];
		for (int i = 0; i < validCount; i++) {
			validObjects[i] = retObjects[validIndice[i]]; 
		}
		
		return validObjects;
	}
	
	/**
	 * Returns all registered topics.
	 */
	public String[] getTopics() {
		// The intern topic is not included because its providers are not kept in topicMap.
		Set topicSet = topicMap.keySet();
		return (String[]) topicSet.toArray(new String[0]);
	}
	
	/**
	 * Returns the number of registered topics.
	 */
	public int getTopicCount() {
		return topicMap.size();
	}
	
	/**
	 * Returns the intern topic string.
	 */
	public String getInternTopic()
	{
		return internTopic;
	}
	
	private boolean internTopicEnabled = false; 
	
	/**
	 * Enables or disables the intern topic that is used for receiving
	 * private events. 
	 */
	public void setInternTopicEnabled(boolean enabled) {
		internTopicEnabled = enabled;
	}
	
	/**
	 * Returns true if the intern topic is enabled. Disabled by default.
	 */
	public boolean isInternTopicEnabled() {
		return internTopicEnabled;
	}	
	
	/**
	 * Returns the command providers matching the specified topic
	 * @param topic topic name
	 */
	public ICommandProvider [] getCommandProviders(String topic) {
		CommandMethods[] commandMethods = (CommandMethods[])topicMap.get(topic);
		if (commandMethods == null) {
			return new ICommandProvider[0];
		}
		ICommandProvider[] filteredCommandProviders = new ICommandProvider[commandMethods.length];
		int index = 0;
		for (int i = 0; i < commandMethods.length; i++) {
			// add the provider only if it has not been added yet
			boolean found = false;
			for (int j = 0; j < index; j++) {
				// Providers are compared by reference, not by equals().
				if (filteredCommandProviders[j] == commandMethods[i].commandProvider) {
					found = true;
					break;
				}
			}
			if (!found) {
				filteredCommandProviders[index++] = commandMethods[i].commandProvider;
			}
		}
		// Trims the array to the number of distinct providers.
		ICommandProvider[] commandProviders = new ICommandProvider[index];
		System.arraycopy(filteredCommandProviders, 0, commandProviders, 0, index);
		return commandProviders;
	}
	
	/**
	 * Enlists this command post with the specified command bus.
	 * 
	 * @param busName Command bus name
	 */
	public void joinCommandBus(String busName)
	{
		if (commandSpace == null) {
			return;
		}
		commandSpace.addCommandPost(busName, this);
	}	
	
	/**
	 * Disjoins this command post from the specified command bus.
	 * 
	 * @param busName Command bus name
	 */
	public void disjoinCommandBus(String busName)
	{
		if (commandSpace == null) {
			return;
		}
		commandSpace.removeCommandPost(busName, this);
	}	
	
	/**
	 * Adds a command provider for the specified topic.
	 */
	public void addCommandProvider(String topic, ICommandProvider commandProvider)
	{
		// The provider's methods are introspected once, here. Adding the same instance again to
		// the same topic is ignored.
		instrospectCommandProvider(topic, commandProvider);
	}
	
	/**
	 * Adds a command provider for the intern topic.
	 */
	public void addCommandProvider(ICommandProvider commandProvider)
	{
		instrospectCommandProvider(internTopic, commandProvider);
	}
	
	/**
	 * Removes all command providers for the specified topic.
	 * 
	 * @param topic Topic of the command providers
	 */
	public void removeCommandProviders(String topic)
	{
		// Only topicMap is touched, so intern-topic providers are unaffected.
		topicMap.remove(topic);
	}	
	
	/**
	 * Removes the specified command provider from the specified topic.
	 * 
	 * @param topic Topic of the command provider.
	 * @param commandProvider command provider, ICommandProvider.
	 */
	public void removeCommandProvider(String topic, ICommandProvider commandProvider)
	{
		CommandMethods [] existingCommandMethods = (CommandMethods[])topicMap.get(topic);
		if ((existingCommandMethods == null) || (existingCommandMethods.length == 0)) {
			return;
		}

		// Collect the indexes of the providers to keep.
		int [] indexes = new int[existingCommandMethods.length];
		int count = 0;
		for (int i = 0; i < existingCommandMethods.length; i++) {
			if (commandProvider != existingCommandMethods[i].commandProvider) {
				indexes[count++] = i;
			}
		}
		// The provider is not registered for this topic, so the map is left unchanged.
		if (count == existingCommandMethods.length) {
			return;
		}

		// Removing the last provider drops the topic, so getTopics no longer lists it.
		if (count == 0) {
			topicMap.remove(topic);
		} else {
			CommandMethods [] newCommandMethods = new CommandMethods[count];
			for (int i = 0; i < count; i++) {
				newCommandMethods[i] = existingCommandMethods[indexes[i]];
			}
			// A new array replaces the old one instead of editing it in place, so an execute
			// already holding the old array finishes on it.
			topicMap.put(topic, newCommandMethods);
		}
	}	
	
	/**
	 * Instrospects command provider using java reflect.
	 * Command methods must be public and in the following form:
	 * <pre>
	 * public ReturnDataObject CommandName(String sourceTopicString, String targetInternalTopicString, <dataObjType> dataObj);
	 * </pre>
	 * <pre>
	 * sourceTopicString - topic the command was sent to. (must be String)
	 * targetInternalTopicString - intern topic of this command post. (must be String)
	 * dataObj - data object. (must not be primitive)
	 * </pre>
	 * A provider already registered for the topic is not added again.
	 */
	private void instrospectCommandProvider(String topic, ICommandProvider commandProvider)
	{
		// A null topic or a null provider is silently ignored.
		if (topic == null || commandProvider == null) return;

		CommandMethods[] existingCommandMethods;
		if (topic.equals(internTopic)) {
			existingCommandMethods = internCommandMethods;
		} else {
			existingCommandMethods = (CommandMethods[])topicMap.get(topic);
		}
		int existingCommandMethodsCount = 0;
		if (existingCommandMethods != null) {
			existingCommandMethodsCount = existingCommandMethods.length;
			for (int i = 0; i < existingCommandMethodsCount; i++) {
				// Identity check: the same instance is never added twice, but a second instance of
				// the same class is added.
				if (commandProvider == existingCommandMethods[i].commandProvider) {
					return;
				}
			}
		}
		CommandMethods commandMethods = createCommandMethods(commandProvider);
		// Copy-on-write. The new array is one element longer and keeps registration order, which
		// is also the order of execution.
		CommandMethods[] newCommandMethods = new CommandMethods[existingCommandMethodsCount + 1];
		if (existingCommandMethodsCount > 0) {
			System.arraycopy(existingCommandMethods, 0, newCommandMethods, 0, existingCommandMethodsCount);
		}
		newCommandMethods[existingCommandMethodsCount] = commandMethods;
		if (topic.equals(internTopic)) {
			internCommandMethods = newCommandMethods;
		} else {
			topicMap.put(topic, newCommandMethods);
		}
	}
	
	private CommandMethods createCommandMethods(ICommandProvider commandProvider) {
		HashMap commandMap = new HashMap(5, 0.75f);
		Class commandProviderClass = commandProvider.getClass();
		Method[] methods = commandProviderClass.getMethods();
		Method method = null;
		String command = null;
		
		for (int i = 0; i < methods.length; i++)
		{
			method = methods[i];
			Class retType = method.getReturnType();
			// Matched by exact class name, so methods declared to return a subclass of
			// ReturnDataObject are skipped.
			if (retType.getName().equals("com.quarivan.commandspace.ReturnDataObject") == false)
			{
				continue;
			}
			
			Class argTypes[] = method.getParameterTypes();
			// (topic, internTopic, dataObject), exactly three args
			if (argTypes.length != 3)
			{
				continue;
			}
			
			// first two args must be strings: topic and intern topic.
			if (argTypes[0].getName().equals("java.lang.String") == false ||
				argTypes[1].getName().equals("java.lang.String") == false)
			{
				continue;
			}
			
			// verify data object, must NOT be primitive
			if (argTypes[2].isPrimitive() == true)
			{
				continue;
			}
			
			// getMethods() includes inherited public methods. Overloads such as
			// open(String,String,String) and open(String,String,File) become two separate keys.
			command = method.getName();
			// "command:dataObjectClassName" is the hashmap key name
			commandMap.put(command + ":" + argTypes[2].getName(), method);
		}
		CommandMethods commandMethods = new CommandMethods(commandProvider, commandMap);
		return commandMethods;
	}
	
	/**
	 * Returns the command descriptors for the specified topic. It returns
	 * an empty descriptor array if there are no descriptors for the topic.
	 * 
	 * @param topic
	 */
	public CommandDescriptor [] getCommandDescriptors(String topic) 
	{
		// Only topicMap is consulted, so the intern topic yields an empty array.
		CommandMethods[] commandMethods = (CommandMethods[])topicMap.get(topic);
		if (commandMethods == null)
		{
			return new CommandDescriptor[0];
		}
		ArrayList commandList = new ArrayList(10);
		for (int i = 0; i < commandMethods.length; i++)
		{
			CommandDescriptor [] descriptors = commandMethods[i].getCommandDescriptors();
			// A provider that returns null descriptors contributes nothing.
			if (descriptors == null)
			{
				continue;
			}
			for (int j = 0; j < descriptors.length; j++)
			{
				commandList.add(descriptors[j]);
			}
		}
		CommandDescriptor[] commandDescriptors = (CommandDescriptor []) commandList.toArray(new CommandDescriptor[0]);
		return commandDescriptors;
	}		
	
	/**
	 * Debug method: prints commands & method names .
	 */
	public void dump()
	{
		Set topicKeySet = topicMap.keySet();
		String[] topics = getTopics();
		for (int i = 0; i < topics.length; i++)
		{
			CommandMethods[] commandMethods = (CommandMethods[])topicMap.get(topics[i]);
			for (int j = 0; j < commandMethods.length; j++)
			{
				// list command and corresponding methods
				Set commandKeySet = commandMethods[j].commandMap.keySet();
				String [] commandKeys = (String [])commandKeySet.toArray(new String[0]);
				CommandDescriptor [] commandDescriptors = commandMethods[j].getCommandDescriptors();
				for (int k = 0; k < commandKeys.length; k++)
				{
					Method method = commandMethods[j].commandMap.get(commandKeys[k]);
					String command = method.getName();
					System.out.println("  Command = " + command);
					System.out.println("   Method = " + method.getDeclaringClass().getName() + "." + method.getName());
					System.out.println("  DataObject = " + method.getParameterTypes()[2].getName());
					if (commandDescriptors != null)
					{
						for (int l = 0; l < commandDescriptors.length; l++)
						{
							if (command.equals(commandDescriptors[l].getCommand()))
							{
								System.out.println("   Description = " + commandDescriptors[l].getDescription());
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public String toString()
	{
		// Shows the intern providers' command maps when there are any, otherwise just the topic
		// string.
		if (internCommandMethods != null) {
			StringBuffer buffer = new StringBuffer(100);
			for (CommandMethods commandMethods : internCommandMethods) {
				buffer.append(commandMethods.toString());
			}
			return buffer.toString();
		}
		return internTopic;
	}
}
