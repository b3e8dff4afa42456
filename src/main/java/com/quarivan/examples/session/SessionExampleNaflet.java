package com.quarivan.examples.session;

import com.quarivan.naflet.session.SessionNaflet;
import com.quarivan.util.StringManipulator;

import java.util.Properties;

/**
 * The example session service: a SessionNaflet with an ExampleCommandInvoker in place. It runs under
 * NafletLauncher (etc/SessionNaflet.properties names etc/SessionNaflet.xml), and its naflet
 * properties go to the invoker too (naflet.session.commandInvokerName, naflet.session.sessionIDEnabled).
 */
public class SessionExampleNaflet extends SessionNaflet
{
	private ExampleCommandInvoker commandInvoker;

	public boolean initNaflet(Properties props)
	{
		commandInvoker = new ExampleCommandInvoker(props);
		setCommandInvoker(commandInvoker);
		return super.initNaflet(props);
	}

	public void startNaflet()
	{
		super.startNaflet();
		System.out.println(StringManipulator.getShortClassName(this) + " started with the command invoker "
				+ commandInvoker.getName() + ".");
	}
}
