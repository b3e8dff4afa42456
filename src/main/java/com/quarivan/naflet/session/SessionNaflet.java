package com.quarivan.naflet.session;

import com.quarivan.message.XMapMessage;
import com.quarivan.message.pubsub.XPublisher;
import com.quarivan.message.pubsub.XSubscriber;
import com.quarivan.message.query.QueryException;
import com.quarivan.message.query.XQuery;
import com.quarivan.naflet.INaflet;
import com.quarivan.naflet.session.client.ISessionConstants;
import com.quarivan.services.IPreferenceManager;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;
import com.quarivan.util.StringManipulator;

import java.net.URL;
import java.util.Properties;

import javax.naming.InitialContext;

import org.apache.log4j.Category;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;

/**
 * SessionNaflet extends services, including external ones, to Session Jet
 * clients. The services are invoked via custom AbstractCommandInvoker class.
 * This class receives commands from Session Jet clients and translates them to
 * the interested services via an AbstractCommandInvoker instance.
 * 
 * @see AbstractCommandInvoker
 */
public class SessionNaflet implements INaflet, ISessionConstants
{
	// The command invoker in which the business logic is to be implemented
	private AbstractCommandInvoker commandInvoker;

	/**
	 * Enabled only when session.transactionEnabled is "true" in any letter case; a missing or
	 * other value leaves it off.
	 */
	private boolean transactionEnabled = false;
	private XQuery pingQuery = new XQuery();
	private XPublisher publisher = new XPublisher();
	private XSubscriber subscriber = new XSubscriber(0);

	private TXCommandDriverThread sessionDriverThread;
	private SessionPingServer pingServerThread;

	/**
	 * Null means queries carry no queueName attribute.
	 */
	private String contextAttributeName = null;

	protected Category logger = Category.getInstance(SessionNaflet.class);

	/**
	 * Creates an SessionNaflet instance.
	 */
	public SessionNaflet()
	{
		super();
	}

	/**
	 * Sets an AbstractCommandInvoker instance to process client commands.
	 * @param commandInvoker AbstractCommandInvoker subclass instance
	 */
	public void setCommandInvoker(AbstractCommandInvoker commandInvoker)
	{
		this.commandInvoker = commandInvoker;
	}

	/**
	 * Call-back method invoked by Jet container and initializes the Naflet.
	 * Reads the logger and session settings from the specified properties
	 * and registers the Log4j file appender.
	 * 
	 * @param props Properties needed by the Naflet to initialize.
	 * @see com.quarivan.naflet.INaflet#initNaflet(java.util.Properties)
	 */
	public boolean initNaflet(Properties props)
	{
		String loggerConfigFilePath = null, logFilePath = null;
		FileAppender fileAppender = null;

		if (props != null) {
			loggerConfigFilePath = props.getProperty("logger.file.configuration");
			logFilePath = props.getProperty("logger.file.log");
			String value = props.getProperty("session.transactionEnabled");
			transactionEnabled = (value != null && value.equalsIgnoreCase("true"));
			contextAttributeName = props.getProperty("session.contextAttributeName");
		}
		
		if (loggerConfigFilePath == null) {
			loggerConfigFilePath = "etc/SessionNafletLog.lcf";
		}
		if (logFilePath == null) {
			logFilePath = "log/SessionNaflet.log";
		}	
		
		// Register Log4j file appender
		try {
			// Any failure here, including lookup, a malformed URL or configuration, exits the JVM
			// with status 1, so initNaflet only ever returns true.
			InitialContext ic = NamingService.getInitialContext();
			IPreferenceManager pm = (IPreferenceManager) ic.lookup(IServiceNames.SVC_PREFERENCE_MANAGER);
			// Use preference manager to configure Log4j to match server
			// directory structure.
			PropertyConfigurator.configure(new URL(pm.getCodeBaseURL(), loggerConfigFilePath));
			// Timestamps use a 12-hour clock with an AM/PM marker.
			Layout layout = new PatternLayout("%d{MM/dd/yyyy hh:mm:ss a} %p [%t] %c - %m%n");
			// The log path is resolved against the code base URL, and getFile() passes only its
			// path part to the appender.
			URL url = new URL(pm.getCodeBaseURL(), logFilePath);
			logger.addAppender(fileAppender = new FileAppender(layout, url.getFile()));
		} catch (Exception ex) {
			ex.printStackTrace();
			System.exit(1);
		}

		return true;
	}

	/**
	 * Callback method invoked by Jet container and performs the tasks to start
	 * operation. For the SessionNaflet, it creates and starts a
	 * TXCommandDriverThread and returns.
	 * 
	 * @see com.quarivan.naflet.INaflet#startNaflet()
	 */
	public void startNaflet()
	{
		// setCommandInvoker must run before this, or the next line throws NullPointerException.
		// Constructing the driver also purges the command queue.
		sessionDriverThread = new TXCommandDriverThread("Session Driver", commandInvoker, "COMMAND_MESSAGE", contextAttributeName, transactionEnabled);
		// The invoker receives its driver before the thread starts, so the driver is in place for
		// the first command.
		commandInvoker.setCommandDriver(sessionDriverThread);
		sessionDriverThread.start();

		// Set here rather than at field creation because contextAttributeName is only known after
		// initNaflet.
		pingQuery.setContext("PING_COMMAND");
		if (contextAttributeName != null) {
			pingQuery.setAttributes("queueName=" + contextAttributeName);
		}
		pingServerThread = new SessionPingServer();
		pingServerThread.start();

		logger.info(StringManipulator.getShortClassName(this) + " started.");
	}

	/**
	 * Callback method invoked by Jet container and performs the tasks prior to
	 * being uninstalled. For the SessionNaflet, it terminates the command
	 * driver thread.
	 * 
	 * @see com.quarivan.naflet.INaflet#stopNaflet()
	 */
	public void stopNaflet()
	{
		// Blocks until the driver loop has exited. startNaflet must have run first.
		pingServerThread.terminate();
		sessionDriverThread.terminate();
	}

	/**
	 * SessionPingServer checks the server availability by 1) receiving PING
	 * commands and 2) replying to them.
	 */
	private class SessionPingServer extends Thread
	{
		private volatile boolean shouldRun = true;

		public SessionPingServer()
		{
			super("SessionPingServer");
		}

		public void run()
		{
			XMapMessage message = null, replyMessage= null;

			while (shouldRun) {
				try {
					// Blocks with no timeout until a PING message arrives.
					message = (XMapMessage) pingQuery.receive();
					// Ping replies come from the same invoker as regular commands.
					replyMessage = commandInvoker.invoke(message);
					pingQuery.reply(replyMessage);
				} catch (QueryException ex) {
					String errmsg = ex.getMessage();
					// A missing destination is retried at once, without logging or a pause.
					if (errmsg != null && errmsg.startsWith("Destination not found")) {
						continue;
					}
					logger.error(StringManipulator.getShortClassName(ex), ex);
					try {
						// Other query errors are logged, and a 3 second pause keeps a failing
						// queue from spinning the loop.
						Thread.sleep(3000);
					} catch (InterruptedException ex2) {
					}
				}
			}
		}

		public void terminate()
		{
			// The flag is checked only between receives, so a thread blocked in receive() stays
			// there until a message or an error arrives.
			shouldRun = false;
		}
	}
}
