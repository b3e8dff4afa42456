/*
 * Hosts a bean component inside a black panel, wires it into the worksheet's command bus and saves
 * it through Externalizable. A panel built with a worksheet registers its command post at once; a
 * panel restored through the no-argument constructor finds its Worksheet ancestor in addNotify.
 * There it registers the bean command posts and re-binds their providers from the saved class-name
 * and topic pairs. Mouse handling drives a focus lock and hover borders through static fields
 * shared by every panel. Commands go to this panel's bus, and shutdown tells each bean topic and
 * the command space directory to stop.
 */
package com.quarivan.ui.desktop;

import com.quarivan.commandspace.CommandDescriptor;
import com.quarivan.commandspace.CommandPost;
import com.quarivan.commandspace.CommandSpace;
import com.quarivan.commandspace.ICommandBus;
import com.quarivan.commandspace.ICommandProvider;
import com.quarivan.commandspace.ReturnDataObject;
import com.quarivan.persist.PersistenceMap;
import com.quarivan.services.IBeanManager;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;
import com.quarivan.services.beanmanager.BeanAgent;
import com.quarivan.ui.desktop.data.BeanBarDO;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class BeanPanel extends JPanel implements PropertyChangeListener, MouseListener, Externalizable,
		ICommandProvider {
	static final long serialVersionUID = 1001;

	/**
	 * Descriptors returned by getCommandDescriptors(); the two names match the public execCommand
	 * method and the four-argument shutdown method of this class.
	 */
	private static CommandDescriptor[] commandDescriptors = new CommandDescriptor[] {
			new CommandDescriptor("execCommand",
					"Executes the specified command. The data object is passed to the target command provider."),
			new CommandDescriptor("shutdown",
					"Shuts down the bean hosted by the BeanPanel. The data object is not used."), };

	// Instance variables
	int oid = ++objectCount;

	// Static variables
	private static int objectCount = 0;
	/**
	 * Pixel width shared by the green hover border and the gray idle border.
	 */
	private final static int BORDER_WIDTH = 5;

	protected Workspace workspace = null;
	protected Worksheet worksheet;

	/**
	 * Saved map kept from readExternal until addNotify can re-bind command providers; it is set to
	 * null after use.
	 */
	private PersistenceMap lateBindingMap = null;

	/**
	 * Both arrays grow by one element per add, by copying into a new array, so their order is the
	 * order the beans registered.
	 */
	private String[] beanInternTopics = new String[0];
	private CommandPost[] beanCommandPosts = new CommandPost[0];

	/**
	 * Set by add to "SplitPane" or "Bean" and cleared to null by remove and removeAll;
	 * readExternal may also load the string "null" written for an empty panel.
	 */
	private String beanType = null;

	// transient variables
	public transient static BeanPanel hasFocus = null;
	/**
	 * Static, so the lock is global: while one panel holds it, hover borders and mousePressed
	 * focus changes are frozen on every panel.
	 */
	private transient static boolean focusLocked = false;
	private ActionListener actionListener;

	private BorderLayout borderLayout = new BorderLayout();

	private boolean borderEnabled = false;
	private boolean borderTitleEnabled = false;

	private IBeanManager beanManager;
	private CommandSpace commandSpace;
	private ICommandBus commandBus;
	/**
	 * This panel's own post; it issues init, shutdown and bean bar commands and is added to the
	 * worksheet bus once the worksheet is known.
	 */
	private CommandPost commandPost = new CommandPost();

	/**
	 * The titled borders wrap these line borders, so getBorder() on a titled border yields the
	 * plain one again when titles are switched off.
	 */
	private Border onBorder = new LineBorder(Color.green, BORDER_WIDTH);
	private Border offBorder = new LineBorder(Color.gray, BORDER_WIDTH);
	private TitledBorder onTitledBorder = new TitledBorder(onBorder);
	private TitledBorder offTitledBorder = new TitledBorder(offBorder);

	/**
	 * Pairs a deserialized provider with the post it came from, so addNotify can add it back to
	 * the same post under a new topic.
	 */
	private class BeanCommandProviderHolder {
		public CommandPost commandPost;
		public ICommandProvider commandProvider;

		BeanCommandProviderHolder(CommandPost commandPost, ICommandProvider commandProvider) {
			this.commandPost = commandPost;
			this.commandProvider = commandProvider;
		}
	}

	/**
	 * No parameter constructor required by java.io.Externalizable
	 */
	public BeanPanel() {
		// this should be called by deserialization since workspace is
		// set when the panel is added to the container
		this(null, null);
	}

	/**
	 * Order matters: the worksheet must be set before preInit, which registers the command post
	 * only when a worksheet is present.
	 */
	public BeanPanel(Workspace workspace, Worksheet worksheet) {
		setWorkspace(workspace);
		setWorksheet(worksheet);
		preInit();
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		postInit();
	}

	/**
	 * Initiates components that must be explicitly initiated.
	 */
	private void preInit() {
		// Naming failures are only printed, which leaves beanManager, commandSpace and the bus as
		// null for the rest of the panel's life.
		try {
			InitialContext initial = NamingService.getInitialContext();
			beanManager = (IBeanManager) initial.lookup(IServiceNames.SVC_BEAN_MANAGER);
			commandSpace = (CommandSpace) initial.lookup(IServiceNames.SVC_COMMAND_SPACE);
			if (worksheet != null) {
				commandBus = commandSpace.getCommandBus(worksheet.getWorksheetID());
				commandBus.addCommandPost(commandPost);
			}
		} catch (NamingException ex) {
			ex.printStackTrace();
		}
		// The name uses oid, which comes from the static counter, so the first panel in a run is
		// called "Bean1".
		setName("Bean" + oid);

		onTitledBorder.setTitleColor(Color.white);
		offTitledBorder.setTitleColor(Color.white);
	}

	/**
	 * Initiates components that must be executed after 'init' has been invoked.
	 */
	private void postInit() {
		// The zero sizes let a split pane shrink this panel fully.
		addMouseListener(this);
		setMinimumSize(new Dimension(0, 0));
		setPreferredSize(new Dimension(0, 0));
	}

	private void jbInit() throws Exception {
		setBackground(Color.black);
		setLayout(borderLayout);
	}

	/**
	 * Overrode to handle late binding. Do not insert user code.
	 */
	public void addNotify() {
		super.addNotify();

		// A null worksheet here means the panel was built without one, as in deserialization; the
		// bus registration, late binding and bean initialization below then run only on this first
		// realization.
		if (worksheet == null) {
			worksheet = (Worksheet) SwingUtilities.getAncestorOfClass(Worksheet.class, this);
			// The bean command posts must wait for this call, because addBeanCommandPost registers
			// on the bus only when a worksheet is already known.
			commandBus = commandSpace.getCommandBus(worksheet.getWorksheetID());
			commandBus.addCommandPost(commandPost);

			// add bean command posts that were added before this panel was added
			// to the worksheet.
			for (int i = 0; i < beanCommandPosts.length; i++) {
				commandBus.addCommandPost(beanCommandPosts[i]);
			}

			// bound command providers to the tree bean
			if (lateBindingMap != null) {
				// Pairs are numbered from 1 and read until the first missing key. With two saved
				// pairs, keys 1 and 2 are bound and key 3 ends the loop.
				int index = 1;
				Object beanClassName = lateBindingMap.get("Command.ProviderClassName." + index);
				Object beanTopic = lateBindingMap.get("Command.Topic." + index);
				if (beanTopic != null && beanClassName != null) {
					// Keyed by class name, so two providers of the same class collapse into one
					// entry and the last one seen wins.
					HashMap commandProviderMap = new HashMap(10, 0.75f);

					// Collect the deserialized command providers by class name so that
					// they can be re-registered under their persisted topics.
					for (int i = 0; i < beanCommandPosts.length; i++) {
						String[] topics = beanCommandPosts[i].getTopics();
						for (int j = 0; j < topics.length; j++) {
							ICommandProvider[] commandProviders = beanCommandPosts[i].getCommandProviders(topics[j]);
							for (int k = 0; k < commandProviders.length; k++) {
								commandProviderMap.put(commandProviders[k].getClass().getName(),
										new BeanCommandProviderHolder(beanCommandPosts[i], commandProviders[k]));
							}
							// remove command providers so that we don't get duplicate
							// command providers when we re-add them
							beanCommandPosts[i].removeCommandProviders(topics[j]);
						}
					}

					// Each saved pair re-adds the matching provider under its saved topic. A class
					// with no live provider is skipped, and a provider named in several pairs is
					// added once per pair.
					do {
						// bind the command providers for the tree bean
						BeanCommandProviderHolder commandProviderHolder = (BeanCommandProviderHolder) commandProviderMap
								.get(beanClassName.toString());
						if (commandProviderHolder != null) {
							commandProviderHolder.commandPost.addCommandProvider(beanTopic.toString(),
									commandProviderHolder.commandProvider);
						}
						index++;
						beanClassName = lateBindingMap.get("Command.ProviderClassName." + index);
						beanTopic = lateBindingMap.get("Command.Topic." + index);
					} while (beanTopic != null && beanClassName != null);
				}

				// de-reference so that garbage collector can do its job
				lateBindingMap = null;
			}

			// Runs after binding so that the bean topics receive "init" with their providers
			// already in place.
			initComponent();
		}

		if (workspace == null) {
			workspace = (Workspace) SwingUtilities.getAncestorOfClass(Workspace.class, this);
		}
	}

	/**
	 * Sets the workspace of this node.
	 */
	public void setWorkspace(Workspace workspace) {
		// Identity check; firing is skipped when nothing changed, and the constructor calls this
		// before any listener is attached.
		if (this.workspace == workspace) {
			return; // no change
		}
		Workspace oldWorkspace = this.workspace;
		this.workspace = workspace;
		firePropertyChange("workspace", oldWorkspace, workspace);
	}

	public String getBeanPanelID() {
		// Based on hashCode, so it is unique only as far as the hash codes differ.
		return "BeanPanel." + hashCode();
	}

	/**
	 * Returns the workspace this bean node belongs to.
	 */
	public Workspace getWorkspace() {
		return workspace;
	}

	/**
	 * Sets the worksheet of this node.
	 */
	public void setWorksheet(Worksheet worksheet) {
		if (this.worksheet == worksheet) {
			return; // no change
		}
		Worksheet oldWorksheet = this.worksheet;
		this.worksheet = worksheet;
		firePropertyChange("worksheet", oldWorksheet, worksheet);
	}

	/**
	 * Returns the worksheet this bean node belongs to.
	 */
	public Worksheet getWorksheet() {
		return worksheet;
	}

	public Component add(Component comp) {
		add(comp, null);
		return comp;
	}

	public void add(Component comp, Object constraints) {
		// Every child goes into CENTER whatever constraints are passed, so the worksheet ID that
		// dropBean passes as constraints has no effect on layout.
		super.add(comp, BorderLayout.CENTER);

		// A null component is passed to super.add before this check and leaves beanType as it was.
		if (comp == null) {
			return;
		}
		registerFocusListeners(comp);

		if (comp instanceof SplitPane) {
			beanType = "SplitPane";
		} else {
			beanType = "Bean";
		}
	}

	public void prepare() {
		try {
			InitialContext initial = NamingService.getInitialContext();
			IBeanManager beanManager = (IBeanManager) initial.lookup(IServiceNames.SVC_BEAN_MANAGER);
			// prepare and closePrepare bracket bean creation: the bean manager holds a BeanAgent
			// for this panel only between the two calls.
			beanManager.setVirginAgent(new BeanAgent(this));
		} catch (NamingException ex) {
			ex.printStackTrace();
		}
	}

	public void closePrepare() {
		try {
			InitialContext initial = NamingService.getInitialContext();
			IBeanManager beanManager = (IBeanManager) initial.lookup(IServiceNames.SVC_BEAN_MANAGER);
			beanManager.setVirginAgent(null);
		} catch (NamingException ex) {
			ex.printStackTrace();
		}
		// After deserialization the worksheet is still null here, so initComponent does nothing
		// and the real initialization happens in addNotify.
		initComponent();
	}

	public void remove(Component comp) {
		super.remove(comp);
		beanType = null;
	}

	public void removeAll() {
		super.removeAll();
		beanType = null;
	}

	private void registerFocusListeners(Component comp) {
		if (comp instanceof Container) {
			Container container = (Container) comp;
			for (int i = 0; i < container.getComponentCount(); i++) {
				registerFocusListeners(container.getComponent(i));
			}
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		// Mirrors setBorderEnabled and setBorderTitleEnabled for an incoming event but does not
		// fire a change of its own. It casts the new value to Boolean, so other value types for
		// these names would throw.
		if (propertyName.equals("borderEnabled")) {
			borderEnabled = ((Boolean) evt.getNewValue()).booleanValue();
			if (borderEnabled) {
				offTitledBorder.setTitle(this.getName());
				this.setBorder(offBorder);
			} else {
				this.setBorder(null);
			}
		} else if (propertyName.equals("borderTitleEnabled")) {
			borderTitleEnabled = ((Boolean) evt.getNewValue()).booleanValue();
			if (borderTitleEnabled) {
				// Only the references swap; the current border is redrawn below only while borders
				// are enabled.
				onBorder = onTitledBorder;
				offBorder = offTitledBorder;
			} else {
				onBorder = onTitledBorder.getBorder();
				offBorder = offTitledBorder.getBorder();
			}

			if (borderEnabled) {
				this.setBorder(offBorder);
			}
		}
	}

	public void addActionListener(ActionListener listener) {
		// Holds only one listener; a later call replaces the earlier one.
		actionListener = listener;
	}

	public void removeActionListener(ActionListener listener) {
		if (actionListener == listener) {
			actionListener = null;
		}
	}

	public void mousePressed(MouseEvent event) {
		if (focusLocked == false) {
			// Focus follows a press only while no panel holds the lock.
			hasFocus = this;
		}
	}

	public void mouseClicked(MouseEvent event) {
	}

	public void mouseReleased(MouseEvent event) {
		int mod = event.getModifiers();
		// Modifiers are compared for exact equality, so a left click with Shift or Ctrl held
		// matches none of the branches.
		if (mod == MouseEvent.BUTTON1_MASK) {
			if (focusLocked == true) {
				clearFocus();
			}
			if (actionListener != null) {
				// The event's command string is the workspace's selected worksheet ID, not this
				// panel's own worksheet.
				actionListener.actionPerformed(new ActionEvent(this, 0, workspace.getSelectedWorksheetID()));
			}
		} else if (mod == MouseEvent.BUTTON3_MASK) {
			workspace.showPopupMenu(getWorksheet(), this, event.getX(), event.getY());
		} else if (mod == (MouseEvent.BUTTON1_MASK | MouseEvent.ALT_MASK)) {
			setFocusLocked(true);
		}
	}

	public void mouseEntered(MouseEvent e) {
		if (borderEnabled && focusLocked == false) {
			onTitledBorder.setTitle(this.getName());
			setBorder(onBorder);
			this.repaint();
		}
	}

	public void mouseExited(MouseEvent e) {
		if (borderEnabled && focusLocked == false) {
			offTitledBorder.setTitle(this.getName());
			setBorder(offBorder);
			this.repaint();
		}
	}

	public void setFocusLocked(boolean focusLocked) {
		// Locking turns on this panel's green border, unlocks the previous holder (which sets
		// hasFocus to null), then takes hasFocus. The static flag is written last, so the holder's
		// unlock call cannot leave it false.
		if (focusLocked == true) {
			if (borderEnabled) {
				onTitledBorder.setTitle(this.getName());
				setBorder(onBorder);
				this.repaint();
			}
			if ((hasFocus != null) && (hasFocus != this)) {
				hasFocus.setFocusLocked(false);
			}
			hasFocus = this;
		} else {
			if (borderEnabled) {
				offTitledBorder.setTitle(this.getName());
				setBorder(offBorder);
				this.repaint();
			}
			// Unlocking any panel clears hasFocus, even if a different panel held it.
			hasFocus = null;
		}
		BeanPanel.focusLocked = focusLocked;
	}

	/**
	 * Static; with no holder it does nothing and the lock flag stays as it was.
	 */
	public static void clearFocus() {
		if (hasFocus != null) {
			hasFocus.setFocusLocked(false);
		}
	}

	public boolean isFocusLocked() {
		return focusLocked;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		// The map holds BeanName, BeanType, and either Child or BeanClassName, plus numbered
		// provider and topic pairs for plain beans only.
		PersistenceMap map = new PersistenceMap(3);
		Component comp = getComponent();
		if (getName() != null) {
			map.put("BeanName", getName());
		}
		if (comp == null) {
			map.put("BeanType", "null");
		} else if (comp instanceof SplitPane) {
			map.put("BeanType", "SplitPane");
			// Split panes are always stored whole, because their nested panels carry their own
			// state.
			map.put("Child", comp);
		} else {
			map.put("BeanType", "Bean");
			if (comp instanceof Serializable) {
				map.put("Child", comp);
			} else {
				// Components that are not Serializable are saved by class name only and rebuilt
				// with the no-argument constructor on read.
				map.put("BeanClassName", comp.getClass().getName());
			}
			// Pairs are numbered from 1 with no gaps, which addNotify relies on to stop reading.
			// One provider under "A" and two under "B" give keys 1, 2 and 3.
			int index = 0;
			for (int i = 0; i < beanCommandPosts.length; i++) {
				String[] topics = beanCommandPosts[i].getTopics();
				for (int j = 0; j < topics.length; j++) {
					ICommandProvider[] commandProviders = beanCommandPosts[i].getCommandProviders(topics[j]);
					for (int k = 0; k < commandProviders.length; k++) {
						String commandProviderClassName = commandProviders[k].getClass().getName();

						// index is the identifier for the pair (command provider class name, topic)
						index++;

						// store command provider class name
						map.put("Command.ProviderClassName." + index, commandProviderClassName);

						// store topic
						map.put("Command.Topic." + index, topics[j]);
					}
				}
			}
		}
		out.writeObject(map);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The agent is set before readObject because reading the map also deserializes the child
		// bean.
		prepare();

		PersistenceMap map = (PersistenceMap) in.readObject();
		closePrepare();

		beanType = (String) map.get("BeanType");
		Component comp = null;
		Object object = map.get("Child");
		Object beanName = map.get("BeanName");
		if (beanName != null) {
			setName(beanName.toString());
			// a restored "Bean<n>" is taken: later panels count on from it
			if (getName().matches("Bean[0-9]{1,9}")) {
				objectCount = Math.max(objectCount, Integer.parseInt(getName().substring(4)));
			}
		}
		try {
			if (object != null) {
				comp = (Component) object;
				add(comp);
			} else {
				String beanClassName = (String) map.get("BeanClassName");
				if (beanClassName != null) {
					Class cls = Class.forName(beanClassName);
					// Needs a public no-argument constructor; any failure is printed and
					// lateBindingMap is then left unset.
					comp = (Component) cls.newInstance();
					add(comp);
				}
			}
			// Kept until addNotify, when the worksheet bus exists and the providers can be bound.
			lateBindingMap = map;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the bean type. "null", "SplitPane", or "Bean".
	 */
	public String getBeanType() {
		return beanType;
	}

	/**
	 * Enables or disables border.
	 * 
	 * @param newBorderEnabled
	 *            true to enable the border, false to disable.
	 */
	public void setBorderEnabled(boolean newBorderEnabled) {
		if (newBorderEnabled == borderEnabled) {
			return;
		}

		boolean oldBorderEnabled = borderEnabled;
		borderEnabled = newBorderEnabled;
		if (borderEnabled) {
			offTitledBorder.setTitle(this.getName());
			this.setBorder(offBorder);
		} else {
			this.setBorder(null);
		}
		// Fired only on a real change, because equal values return early above.
		firePropertyChange("borderEnabled", new Boolean(oldBorderEnabled), new Boolean(newBorderEnabled));
	}

	/**
	 * Returns true if border is enabled, false otherwise.
	 */
	public boolean isBorderEnabled() {
		return borderEnabled;
	}

	/**
	 * Enables or disables border title.
	 * 
	 * @param newBorderTitleEnabled
	 *            true to enable the border title, false to disable.
	 */
	public void setBorderTitleEnabled(boolean newBorderTitleEnabled) {
		if (borderTitleEnabled == newBorderTitleEnabled) {
			return;
		}

		boolean oldBorderTitleEnabled = borderTitleEnabled;
		borderTitleEnabled = newBorderTitleEnabled;
		// Only the references swap; the visible border changes on the next hover, lock or enable.
		if (borderTitleEnabled) {
			onBorder = onTitledBorder;
			offBorder = offTitledBorder;
		} else {
			onBorder = onTitledBorder.getBorder();
			offBorder = offTitledBorder.getBorder();
		}
		firePropertyChange("borderTitleEnabled", new Boolean(oldBorderTitleEnabled),
				new Boolean(newBorderTitleEnabled));
	}

	/**
	 * Returns true if border title is enabled, false otherwise.
	 */
	public boolean isBorderTitleEnabled() {
		return borderTitleEnabled;
	}

	/**
	 * Adds the specified bean command post to this bean panel.
	 * 
	 * @param beanCommandPost
	 *            Bean command post
	 */
	public void addBeanCommandPost(CommandPost beanCommandPost) {
		if (beanCommandPost == null) {
			return;
		}
		// A null post is ignored. Without a worksheet the post is only stored, and addNotify
		// registers it later.
		CommandPost[] newCommandPosts = new CommandPost[beanCommandPosts.length + 1];
		System.arraycopy(beanCommandPosts, 0, newCommandPosts, 0, beanCommandPosts.length);
		newCommandPosts[newCommandPosts.length - 1] = beanCommandPost;
		beanCommandPosts = newCommandPosts;

		if (worksheet != null) {
			ICommandBus commandBus = commandSpace.getCommandBus(worksheet.getWorksheetID());
			commandBus.addCommandPost(beanCommandPost);
		}

		// The post's intern topic is recorded so that initComponent and shutdownComponent can send
		// it "init" and "shutdown".
		addBeanInternTopic(beanCommandPost.getInternTopic());
	}

	public void addBeanInternTopic(String internTopic) {
		if (internTopic == null) {
			return;
		}
		String[] newTopics = new String[beanInternTopics.length + 1];
		System.arraycopy(beanInternTopics, 0, newTopics, 0, beanInternTopics.length);
		newTopics[newTopics.length - 1] = internTopic;
		beanInternTopics = newTopics;
	}

	/**
	 * With no worksheet this does nothing; otherwise each bean topic gets "init" on the worksheet
	 * bus before the bean bar is told the bean is present.
	 */
	public void initComponent() {
		if (worksheet != null) {
			// init beans
			String busName = worksheet.getWorksheetID();
			for (int i = 0; i < beanInternTopics.length; i++) {
				commandPost.execCommand(busName, beanInternTopics[i], "init");
			}

			// Notify BeanBar
			Component comp = getComponent();
			if (comp != null) {
				commandPost.execCommand("Bus/ACTIVE_DESKTOP", "Desktop", "updateBeanBar",
						new BeanBarDO(worksheet.getWorksheetID(), comp.getClass().getName(), true));
			}
		}
	}

	public void shutdownComponent() {

		// Each bean topic is sent "shutdown" on the worksheet bus first, and only then is the
		// command space directory asked to shut the topics; after that the list is emptied, so a
		// second call sends no topic commands.
		String busName = worksheet.getWorksheetID();
		for (int i = 0; i < beanInternTopics.length; i++) {
			commandPost.execCommand(busName, beanInternTopics[i], "shutdown");
		}

		for (int i = 0; i < beanInternTopics.length; i++) {
			commandPost.execCommand("Bus/CommandSpace", "CommandSpaceDirectory", "shutdown", beanInternTopics[i]);
		}
		beanInternTopics = new String[0];

		try {
			InitialContext initial = NamingService.getInitialContext();
			IBeanManager beanManager = (IBeanManager) initial.lookup(IServiceNames.SVC_BEAN_MANAGER);
			BeanAgent beanAgent = beanManager.getBeanAgent(this);
			if (beanAgent != null) {
				beanAgent.remove();
			}
		} catch (NamingException ex) {
			ex.printStackTrace();
		}

		// Notify BeanBar
		Component comp = getComponent();
		if (comp != null) {
			// The false flag tells the bean bar that the bean is gone, matching the true sent by
			// initComponent.
			commandPost.execCommand("Bus/ACTIVE_DESKTOP", "Desktop", "updateBeanBar",
					new BeanBarDO(worksheet.getWorksheetID(), comp.getClass().getName(), false));
		}
	}

	/**
	 * Shuts down the hosted bean and sends a shutdown command for this panel's intern topic to the command space
	 * directory.
	 */
	public void shutdown() {

		shutdownComponent();
		// The panel's own topic is shut after the beans, so its post can still send the commands
		// above.
		commandPost.execCommand("Bus/CommandSpace", "CommandSpaceDirectory", "shutdown", commandPost.getInternTopic());
	}

	/**
	 * Command provider entry point for the "shutdown" descriptor; topic, source and data are
	 * ignored and no result is returned.
	 */
	public ReturnDataObject shutdown(String topic, String sourceInternTopic, Object dataObject) {
		shutdown();
		return null;
	}

	public JSplitPane getParentSplitPane() {
		if (getParent() instanceof JSplitPane) {
			return (JSplitPane) getParent();
		} else {
			return null;
		}
	}

	public Component getComponent() {
		// The first child counts as the bean; an empty panel yields null.
		if (getComponentCount() == 0) {
			return null;
		} else {
			return getComponent(0);
		}
	}

	private Component createBean(String beanName) throws Exception {
		Class cls = this.getClass().getClassLoader().loadClass(beanName);
		return (Component) cls.newInstance();
	}

	/**
	 * The bean is loaded through this class's loader first; if that fails, Beans.instantiate is
	 * tried with the system loader. Null is returned if both fail or if the panel already holds a
	 * component.
	 */
	public Component dropBean(String beanName) {
		Component bean = null;
		Worksheet worksheet = getWorksheet();
		String worksheetID = worksheet.getWorksheetID();
		prepare();
		try {
			bean = createBean(beanName);
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (bean != null) {
			if (dropBean(bean, worksheetID)) {
				// A successful drop marks the worksheet dirty so the change counts as unsaved.
				worksheet.setDirty(true);
			} else {
				bean = null;
			}
		} else {
			try {
				bean = (Component) Beans.instantiate(null, beanName);
				if (dropBean(bean, worksheetID)) {
					worksheet.setDirty(true);
				} else {
					bean = null;
				}
			} catch (ClassNotFoundException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		closePrepare();
		return bean;
	}

	private boolean dropBean(Component bean, String worksheetID) {
		// A panel holds at most one bean through this path, so a second drop is refused.
		if (getComponentCount() > 0) {
			return false;
		}
		this.add(bean, worksheetID);
		validate();
		return true;
	}

	private void execCommand(String topic, String command, Object dataObject, BeanPanel beanPanel, ArrayList retList) {
		// The bus is called only when beanPanel is this panel; for nested panels the method only
		// walks down through split panes.
		ReturnDataObject[] nestedRetObjects = beanPanel == this ? commandBus.execCommand(topic, command, dataObject) : null;
		if (nestedRetObjects != null) {
			for (int j = 0; j < nestedRetObjects.length; j++) {
				retList.add(nestedRetObjects[j]);
			}
		}
		Component comp = beanPanel.getComponent();
		if (comp == null) {
			return;
		}

		if (comp instanceof SplitPane) {
			SplitPane sp = (SplitPane) comp;
			BeanPanel bp;
			// Both sides of a split pane are cast to BeanPanel, so each must be one.
			bp = (BeanPanel) sp.getLeftComponent();
			execCommand(topic, command, dataObject, bp, retList);
			bp = (BeanPanel) sp.getRightComponent();
			execCommand(topic, command, dataObject, bp, retList);
		}
	}

	/**
	 * Executes the specified command on the command bus for this bean panel and the bean panels nested in its split
	 * panes.
	 * 
	 * @param topic
	 *            Topic
	 * @param command
	 *            Command
	 * @param dataObject
	 *            Object that is passed to the target command.
	 * @return The collected return data objects.
	 */
	public ReturnDataObject[] execCommand(String topic, String command, Object dataObject) {
		ArrayList retList = new ArrayList(10);
		execCommand(topic, command, dataObject, this, retList);
		// Returns an empty array when nothing answers; results keep the order the bus returned
		// them.
		return (ReturnDataObject[]) retList.toArray(new ReturnDataObject[0]);
	}

	/**
	 * Returns all command descriptors that this command holder provides.
	 */
	public CommandDescriptor[] getCommandDescriptors() {
		return commandDescriptors;
	}

	/**
	 * Returns the command descriptors of all bean command posts for the specified topic.
	 * 
	 * @param topic
	 *            Topic
	 * 
	 * @return Returns the command descriptors of the commands hosted in the specified topic.
	 */
	public CommandDescriptor[] getCommandDescriptors(String topic) {
		ArrayList commandList = new ArrayList(10);
		// Descriptors from all posts are joined in registration order; duplicates are kept, and a
		// topic no post serves gives an empty array.
		for (int i = 0; i < beanCommandPosts.length; i++) {
			CommandDescriptor[] descriptors = beanCommandPosts[i].getCommandDescriptors(topic);
			for (int j = 0; j < descriptors.length; j++) {
				commandList.add(descriptors[j]);
			}
		}
		return (CommandDescriptor[]) commandList.toArray(new CommandDescriptor[0]);
	}

	/**
	 * Returns the command posts registered in this bean panel.
	 */
	public CommandPost[] getCommandPosts() {
		// The internal array itself is returned, not a copy.
		return beanCommandPosts;
	}
}
