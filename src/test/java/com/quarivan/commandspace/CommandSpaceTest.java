/*
 * Checks that a command sent on a command bus reaches the provider registered there under a name.
 * It also checks that a name with no provider gets an empty reply, and that the provider's
 * overloaded methods are chosen by the data object's type.
 */
package com.quarivan.commandspace;

import static org.junit.Assert.*;

import com.quarivan.services.NamingService;

import org.junit.Test;

public class CommandSpaceTest
{
	public static class EchoProvider implements ICommandProvider
	{
		public CommandDescriptor[] getCommandDescriptors()
		{
			return new CommandDescriptor[] { new CommandDescriptor("echo", "Returns the data object.") };
		}

		public ReturnDataObject echo(String targetTopic, String sourceInternTopic, String text)
		{
			// The target topic seen here is the provider name, so sending "hello" to Echo yields
			// "hello from Echo".
			return new ReturnDataObject(this, text + " from " + targetTopic);
		}

		public ReturnDataObject echo(String targetTopic, String sourceInternTopic, Integer number)
		{
			// An Integer 1 comes back as 2, which shows that the Integer overload ran rather than
			// the String one.
			return new ReturnDataObject(this, Integer.valueOf(number.intValue() + 1));
		}
	}

	@Test
	public void commandOnABusReachesTheProvider() throws Exception
	{
		NamingService.bindCommandSpace();
		CommandPost provider = new CommandPost();
		provider.joinCommandBus("Bus/TEST");
		provider.addCommandProvider("Echo", new EchoProvider());
		CommandPost sender = new CommandPost();

		ReturnDataObject[] replies = sender.execCommand("Bus/TEST", "Echo", "echo", "hello");
		assertEquals(1, replies.length);
		assertEquals("hello from Echo", replies[0].getDataObject());
		// "Other" has no provider on the bus, so the reply array has length 0 and no exception is
		// thrown.
		assertEquals(0, sender.execCommand("Bus/TEST", "Other", "echo", "hello").length);
		// the method is chosen by the data object's type
		assertEquals(Integer.valueOf(2), sender.execCommand("Bus/TEST", "Echo", "echo", Integer.valueOf(1))[0].getDataObject());

		CommandDescriptor[] descriptors = provider.getCommandDescriptors("Echo");
		assertEquals("echo", descriptors[0].getCommand());
		assertNotNull(descriptors[0].getDataObjectTypeName());
	}
}
