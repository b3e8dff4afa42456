package com.quarivan.ui.desktop;

import com.quarivan.commandspace.CommandPost;
import com.quarivan.commandspace.DefaultCommandBus;
import com.quarivan.commandspace.ICommandBus;
import com.quarivan.commandspace.ReturnDataObject;
import com.quarivan.services.ICommandSpace;
import com.quarivan.services.IDesktop;
import com.quarivan.services.IPersistenceManager;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;
import com.quarivan.services.beanmanager.BeanManagerImpl;
import com.quarivan.ui.desktop.data.BeanDropDO;
import com.quarivan.ui.desktop.data.DesktopDO;
import com.quarivan.ui.desktop.data.DesktopExitDO;
import com.quarivan.ui.desktop.dialog.ExitDialog;
import com.quarivan.ui.swing.util.SwingUtil;
import com.quarivan.ui.transitory.TransientDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.jnlp.ServiceManager;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.swing.AbstractButton;
import javax.swing.JApplet;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Desktop is the main window of the desktop program: a command bar, a bean bar,
 * a desktop pane of workspaces (InternalFrames) and a status bar. It runs as an
 * applet, standalone in a frame (main), or under Java Web Start.
 */
public class Desktop extends JApplet
{
	/** 1 applet, 2 JNLP, 0 standalone (see PreferenceManager). */
	private short appType = IDesktop.APPLET;

	/** The View menu item that reflects the docked state; kept in step by setDockedInternalFrame. */
	JCheckBoxMenuItem dockWorkspaceViewMenuItem = new JCheckBoxMenuItem("Dock Workspace");

	/** The View menu items of the bars and borders; their setters keep them in step. */
	private JCheckBoxMenuItem commandBarViewMenuItem = new JCheckBoxMenuItem("Command Bar", true);
	private JCheckBoxMenuItem beanBarViewMenuItem = new JCheckBoxMenuItem("Bean Bar", true);
	private JCheckBoxMenuItem bordersViewMenuItem = new JCheckBoxMenuItem("Borders", true);
	private JCheckBoxMenuItem borderTitlesViewMenuItem = new JCheckBoxMenuItem("Border Titles", true);

	/** The transient workspace frame, created on the first openTransientWorkspace. */
	InternalFrame transientWorkspaceFrame;

	private PreferenceManager preferenceManager;
	private CommandPost commandPost;
	private CommandBar commandBar;
	private BeanBar beanBar;
	private JDesktopPane desktopPane = new JDesktopPane();
	private StatusBar statusBar = new StatusBar();
	private InternalFrame dockedFrame;
	private ArrayList<DetachedFrame> detachedFrames = new ArrayList<DetachedFrame>();
	private TransientDialog layoutDialog;
	private LayoutPanel layoutPanel;
	private boolean beanPanelBordersVisible = true;
	private boolean beanPanelBorderTitlesVisible = true;
	private File desktopFile;
	private int workspaceCount = 0;

	public short getAppType()
	{
		return appType;
	}

	/**
	 * Applet entry point; main calls it too.
	 */
	public void init()
	{
		preferenceManager = new PreferenceManager(this, null);
		SplashScreen splash = new SplashScreen(preferenceManager.getIcon("image.naf.splash"));
		splash.setVisible(true);
		splash.setMessage("Binding services...");
		bindServices();
		splash.appendMessage("\nBuilding the desktop...");
		splash.setProgressStatusValue(50);
		commandPost = new CommandPost();
		commandPost.joinCommandBus("Bus/ACTIVE_DESKTOP");
		commandPost.addCommandProvider(IDesktopNames.CS_DESKTOP.TOPIC, new DesktopCommandProvider(this));
		commandBar = new CommandBar();
		commandBar.addButtons(preferenceManager);
		beanBar = new BeanBar();
		beanBar.loadIcons();
		getContentPane().add(commandBar, BorderLayout.NORTH);
		getContentPane().add(beanBar, BorderLayout.WEST);
		getContentPane().add(desktopPane, BorderLayout.CENTER);
		getContentPane().add(statusBar, BorderLayout.SOUTH);
		setJMenuBar(createMenuBar());
		openNewWorkspace();
		splash.close();
	}

	/**
	 * Binds this desktop's preference manager, the bean manager and the desktop
	 * itself, then the other services through NamingService.initialize.
	 */
	private void bindServices()
	{
		try {
			InitialContext initial = NamingService.getInitialContext();
			initial.bind(IServiceNames.SVC_PREFERENCE_MANAGER, preferenceManager);
			initial.bind(IServiceNames.SVC_DESKTOP, this);
			NamingService.initialize(null);
			initial.bind(IServiceNames.SVC_BEAN_MANAGER, new BeanManagerImpl());
			// InternalFrames join this bus when they are created.
			ICommandSpace commandSpace = (ICommandSpace) initial.lookup(IServiceNames.SVC_COMMAND_SPACE);
			commandSpace.addCommandBus("Bus/ACTIVE_DESKTOP");
			commandSpace.addCommandBus("Bus/ALL_WORKSPACES", new AllWorkspacesCommandBus(commandSpace));
		} catch (NamingException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Bus/ALL_WORKSPACES: a command goes to the bus of every workspace, docked,
	 * floating or detached.
	 */
	private class AllWorkspacesCommandBus extends DefaultCommandBus
	{
		private ICommandSpace commandSpace;

		AllWorkspacesCommandBus(ICommandSpace commandSpace)
		{
			this.commandSpace = commandSpace;
			setCommandBusName("Bus/ALL_WORKSPACES");
		}

		public ReturnDataObject[] execCommand(String topic, String command, Object dataObject)
		{
			ArrayList<ReturnDataObject> replies = new ArrayList<ReturnDataObject>();
			for (InternalFrame frame : getAllWorkspaceFrames()) {
				ICommandBus bus = commandSpace.getCommandBus(frame.getWorkspace().getWorkspaceID());
				replies.addAll(Arrays.asList(bus.execCommand(topic, command, dataObject)));
			}
			return replies.toArray(new ReturnDataObject[replies.size()]);
		}
	}

	private JMenuBar createMenuBar()
	{
		JMenuBar menuBar = new JMenuBar();
		JMenu file = new JMenu("File");
		file.add(menuItem(new JMenuItem("New Workspace"), "openNewWorkspace", null));
		file.add(menuItem(new JMenuItem("Open..."), "openDesktop", null));
		file.add(menuItem(new JMenuItem("Open Template..."), "openTemplateDesktop", null));
		file.add(menuItem(new JMenuItem("Save"), "saveDesktop", null));
		file.add(menuItem(new JMenuItem("Save As..."), "saveAsDesktop", null));
		file.addSeparator();
		file.add(menuItem(new JMenuItem("Exit"), "exitDesktop", null));
		menuBar.add(file);
		JMenu view = new JMenu("View");
		view.add(menuItem(commandBarViewMenuItem, "showCommandBar", Boolean.TRUE));
		view.add(menuItem(beanBarViewMenuItem, "showBeanBar", Boolean.TRUE));
		view.add(menuItem(bordersViewMenuItem, "showBorders", Boolean.TRUE));
		view.add(menuItem(borderTitlesViewMenuItem, "showBorderTitles", Boolean.TRUE));
		view.add(menuItem(dockWorkspaceViewMenuItem, "dockWorkspace", Boolean.TRUE));
		view.addSeparator();
		view.add(menuItem(new JMenuItem("Layout..."), "showLayoutDialog", null));
		menuBar.add(view);
		JMenu help = new JMenu("Help");
		help.add(menuItem(new JMenuItem("About..."), "showNAFAboutDialog", null));
		menuBar.add(help);
		return menuBar;
	}

	/**
	 * Makes the item issue the desktop command; a check box item passes its
	 * selected state when the command takes a Boolean.
	 */
	private JMenuItem menuItem(final JMenuItem item, final String command, final Boolean toggle)
	{
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				Object data = toggle == null ? null : Boolean.valueOf(((AbstractButton) item).isSelected());
				commandPost.execCommand("Bus/ACTIVE_DESKTOP", IDesktopNames.CS_DESKTOP.TOPIC, command, data);
			}
		});
		return item;
	}

	public BeanBar getBeanBar()
	{
		return beanBar;
	}

	public JDesktopPane getDesktopPane()
	{
		return desktopPane;
	}

	/**
	 * Returns the desktop that holds the component, or the bound desktop for a
	 * component outside it (a detached workspace).
	 */
	public static Desktop findDesktop(Component comp)
	{
		Desktop desktop = (Desktop) SwingUtilities.getAncestorOfClass(Desktop.class, comp);
		if (desktop == null) {
			try {
				desktop = (Desktop) NamingService.getInitialContext().lookup(IServiceNames.SVC_DESKTOP);
			} catch (NamingException ex) {
				desktop = null;
			}
		}
		return desktop;
	}

	public static Frame findAncestorFrame(Component comp)
	{
		return SwingUtil.findAncestorFrame(comp);
	}

	// ------------------------- Workspaces -------------------------

	/**
	 * Adds the frame; when it is activated, the bean bar shows the bean limits
	 * of its selected worksheet.
	 */
	public void addInternalFrame(final InternalFrame frame)
	{
		desktopPane.add(frame);
		frame.addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameActivated(InternalFrameEvent e)
			{
				beanBar.setActiveWorksheetID(null, null, frame.getWorkspace().getSelectedWorksheetID());
			}
		});
	}

	public void setActiveInternalFrame(InternalFrame frame)
	{
		try {
			frame.setSelected(true);
		} catch (PropertyVetoException ex) {
		}
		frame.toFront();
	}

	public InternalFrame[] getAllInternalFrames()
	{
		ArrayList<InternalFrame> list = new ArrayList<InternalFrame>();
		JInternalFrame[] frames = desktopPane.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] instanceof InternalFrame) {
				list.add((InternalFrame) frames[i]);
			}
		}
		return list.toArray(new InternalFrame[list.size()]);
	}

	/**
	 * Returns the frames of every workspace: on the desktop pane and detached.
	 */
	private ArrayList<InternalFrame> getAllWorkspaceFrames()
	{
		ArrayList<InternalFrame> frames = new ArrayList<InternalFrame>(Arrays.asList(getAllInternalFrames()));
		for (DetachedFrame detachedFrame : detachedFrames) {
			frames.add(detachedFrame.getInternalFrame());
		}
		return frames;
	}

	private InternalFrame createInternalFrame(String title)
	{
		InternalFrame frame = new InternalFrame();
		frame.setTitle(title);
		frame.addWorksheet("Worksheet 1");
		frame.getWorkspace().setBeanPanelBorderEnabled(beanPanelBordersVisible);
		frame.getWorkspace().setBeanPanelBorderTitleEnabled(beanPanelBorderTitlesVisible);
		frame.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
		int offset = 20 * (workspaceCount % 10);
		frame.setBounds(offset, offset, 600, 400);
		addInternalFrame(frame);
		frame.setVisible(true);
		setActiveInternalFrame(frame);
		return frame;
	}

	public void openNewWorkspace()
	{
		createInternalFrame("Workspace " + ++workspaceCount);
	}

	/**
	 * Opens the workspace of the ID; if there is none, opens a new workspace
	 * with the bean of the class name in it.
	 */
	public void openWorkspace(String workspaceID, String beanName)
	{
		InternalFrame[] frames = getAllInternalFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i].getWorkspace().getWorkspaceID().equals(workspaceID)) {
				setActiveInternalFrame(frames[i]);
				return;
			}
		}
		for (DetachedFrame detachedFrame : detachedFrames) {
			if (detachedFrame.getInternalFrame().getWorkspace().getWorkspaceID().equals(workspaceID)) {
				detachedFrame.toFront();
				return;
			}
		}
		InternalFrame frame = createInternalFrame("Workspace " + ++workspaceCount);
		dropBean(frame, beanName);
	}

	/**
	 * Opens the transient workspace with the bean of the class name and
	 * returns the bean. The transient workspace is not saved with the desktop.
	 */
	public Component openTransientWorkspace(String beanName)
	{
		if (transientWorkspaceFrame == null || transientWorkspaceFrame.isClosed()) {
			transientWorkspaceFrame = createInternalFrame(beanName);
			transientWorkspaceFrame.setTransient(true);
		}
		transientWorkspaceFrame.setTitle(beanName);
		setActiveInternalFrame(transientWorkspaceFrame);
		return dropBean(transientWorkspaceFrame, beanName);
	}

	private Component dropBean(InternalFrame frame, String beanName)
	{
		Worksheet worksheet = frame.getWorkspace().getSelectedWorksheet();
		BeanPanel panel = worksheet.getRootBeanPanel();
		// a panel that holds another bean gives it up for the one asked for
		if (beanName != null && panel.getComponentCount() > 0 && !beanName.equals(panel.getComponent(0).getClass().getName())) {
			frame.getWorkspace().emptyPanel(worksheet, panel);
		}
		if (beanName != null && panel.getComponentCount() == 0) {
			commandPost.execCommand("Bus/ACTIVE_DESKTOP", IDesktopNames.CS_DESKTOP.TOPIC,
					IDesktopNames.CS_DESKTOP.COMMAND_dropBean, new BeanDropDO(panel, beanName));
		}
		return panel.getComponentCount() == 0 ? null : panel.getComponent(0);
	}

	public InternalFrame getTransientInternalFrame()
	{
		return transientWorkspaceFrame;
	}

	// ------------------------- Docking and detaching -------------------------

	/**
	 * Docks the frame: it fills the desktop pane. Docking the docked frame again
	 * undocks it.
	 */
	public void setDockedInternalFrame(InternalFrame frame)
	{
		InternalFrame previous = dockedFrame;
		dockedFrame = (frame == previous) ? null : frame;
		try {
			if (previous != null) {
				previous.setMaximum(false);
			}
			if (dockedFrame != null) {
				dockedFrame.setMaximum(true);
			}
		} catch (PropertyVetoException ex) {
		}
		dockWorkspaceViewMenuItem.setSelected(dockedFrame != null);
	}

	public InternalFrame getDockedInternalFrame()
	{
		return dockedFrame;
	}

	public boolean isInternalFrameDocked()
	{
		return dockedFrame != null;
	}

	/**
	 * Docks or undocks the selected workspace.
	 */
	public void setWorkspaceDock(boolean dock)
	{
		JInternalFrame selected = desktopPane.getSelectedFrame();
		if (dock && selected instanceof InternalFrame && selected != dockedFrame) {
			setDockedInternalFrame((InternalFrame) selected);
		} else if (!dock && dockedFrame != null) {
			setDockedInternalFrame(dockedFrame);
		}
		dockWorkspaceViewMenuItem.setSelected(isInternalFrameDocked());
	}

	/**
	 * Moves the frame's workspace into a window of its own. Closing the
	 * window puts the workspace back on the desktop.
	 */
	public void detachInternalFrame(final InternalFrame frame)
	{
		if (frame == dockedFrame) {
			setDockedInternalFrame(frame);
		}
		final DetachedFrame detachedFrame = new DetachedFrame();
		detachedFrame.setInternalFrame(frame);
		detachedFrame.setTitle(frame.getTitle());
		detachedFrame.setBounds(frame.getBounds());
		desktopPane.remove(frame);
		// else the pane keeps it selected, and View > Dock Workspace docks the detached workspace
		if (desktopPane.getSelectedFrame() == frame) {
			desktopPane.setSelectedFrame(null);
		}
		desktopPane.repaint();
		detachedFrames.add(detachedFrame);
		detachedFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e)
			{
				detachedFrames.remove(detachedFrame);
				frame.getContentPane().add(frame.getWorkspace(), BorderLayout.CENTER);
				desktopPane.add(frame);
				detachedFrame.dispose();
			}
		});
		detachedFrame.setVisible(true);
	}

	public DetachedFrame[] getAllDetachedFrames()
	{
		return detachedFrames.toArray(new DetachedFrame[detachedFrames.size()]);
	}

	/**
	 * Returns the window of the detached frame, detaching the frame first if it
	 * is still on the desktop.
	 */
	public DetachedFrame getDetachedFrame(InternalFrame frame)
	{
		for (DetachedFrame detachedFrame : detachedFrames) {
			if (detachedFrame.getInternalFrame() == frame) {
				return detachedFrame;
			}
		}
		detachInternalFrame(frame);
		return getDetachedFrame(frame);
	}

	// ------------------------- Setup dialogs -------------------------

	private void showLayoutDialog()
	{
		if (layoutDialog == null) {
			layoutPanel = new LayoutPanel(this);
			layoutDialog = new TransientDialog(findAncestorFrame(this), "Desktop Layout", false);
			layoutDialog.addTab("Layout", layoutPanel);
			layoutDialog.setSize(600, 450);
		}
		layoutDialog.refresh();
	}

	public void setWorkspaceSetupDialogVisible(InternalFrame frame, boolean visible)
	{
		showLayoutDialog();
		layoutPanel.setSelectedWorkspace(frame == null ? null : frame.getWorkspace());
		layoutDialog.setVisible(visible);
	}

	public void setLayoutSetupDialogVisible(BeanPanel beanPanel, boolean visible)
	{
		showLayoutDialog();
		layoutPanel.setSelectedBeanPanel(beanPanel);
		layoutDialog.setVisible(visible);
	}

	public void setActiveWorkspaceFrameSetupDialogVisible(boolean visible)
	{
		JInternalFrame selected = desktopPane.getSelectedFrame();
		setWorkspaceSetupDialogVisible(selected instanceof InternalFrame ? (InternalFrame) selected : null, visible);
	}

	// ------------------------- Decorations -------------------------

	public void setToolBarVisible(boolean visible)
	{
		commandBar.setVisible(visible);
		commandBarViewMenuItem.setSelected(visible);
	}

	public boolean isToolBarVisible()
	{
		return commandBar.isVisible();
	}

	public Object getToolBarLayoutConstraint()
	{
		return ((BorderLayout) getContentPane().getLayout()).getConstraints(commandBar);
	}

	public void setBeanBarVisible(boolean visible)
	{
		beanBar.setVisible(visible);
		beanBarViewMenuItem.setSelected(visible);
	}

	public boolean isBeanBarVisible()
	{
		return beanBar.isVisible();
	}

	public void setBeanPanelBordersVisible(boolean visible)
	{
		beanPanelBordersVisible = visible;
		bordersViewMenuItem.setSelected(visible);
		for (InternalFrame frame : getAllWorkspaceFrames()) {
			frame.getWorkspace().setBeanPanelBorderEnabled(visible);
		}
	}

	public boolean isBeanPanelBordersVisible()
	{
		return beanPanelBordersVisible;
	}

	public void setBeanPanelBorderTitlesVisible(boolean visible)
	{
		beanPanelBorderTitlesVisible = visible;
		borderTitlesViewMenuItem.setSelected(visible);
		for (InternalFrame frame : getAllWorkspaceFrames()) {
			frame.getWorkspace().setBeanPanelBorderTitleEnabled(visible);
		}
	}

	public boolean isBeanPanelBorderTitlesVisible()
	{
		return beanPanelBorderTitlesVisible;
	}

	// ------------------------- Desktop files -------------------------

	private IPersistenceManager getPersistenceManager() throws NamingException
	{
		return (IPersistenceManager) NamingService.getInitialContext().lookup(IServiceNames.SVC_PERSISTENCE_MANAGER);
	}

	private File chooseFile(boolean save)
	{
		JFileChooser chooser = new JFileChooser(desktopFile);
		int option = save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
		return option == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	public void openDesktop()
	{
		File file = chooseFile(false);
		if (file != null && openDesktop(file)) {
			desktopFile = file;
		}
	}

	/**
	 * Opens a desktop file as a template: Save asks for a new name.
	 */
	public void openTemplateDesktop()
	{
		File file = chooseFile(false);
		if (file != null && openDesktop(file)) {
			desktopFile = null;
		}
	}

	/**
	 * Replaces the workspaces with those of the desktop file; false, after
	 * showing the error, if it can't be read.
	 */
	public boolean openDesktop(File file)
	{
		try {
			DesktopDO desktopDO = (DesktopDO) getPersistenceManager().open(file.toURI().toURL());
			closeAllWorkspaces();
			desktopDO.setReinstateDesktopDecorations(true);
			desktopDO.setDesktop(this);
			return true;
		} catch (Exception ex) {
			SwingUtil.showErrorMessageDialog(this, ex);
			return false;
		}
	}

	private void closeAllWorkspaces()
	{
		for (DetachedFrame detachedFrame : getAllDetachedFrames()) {
			detachedFrame.getInternalFrame().shutdown();
			detachedFrame.dispose();
		}
		detachedFrames.clear();
		InternalFrame[] frames = getAllInternalFrames();
		for (int i = 0; i < frames.length; i++) {
			frames[i].shutdown();
			frames[i].dispose();
		}
		dockedFrame = null;
		dockWorkspaceViewMenuItem.setSelected(false);
		transientWorkspaceFrame = null;
	}

	public void saveDesktop()
	{
		if (desktopFile == null) {
			saveAsDesktop();
		} else {
			saveDesktop(desktopFile);
		}
	}

	public void saveAsDesktop()
	{
		File file = chooseFile(true);
		if (file != null) {
			desktopFile = file;
			saveDesktop(file);
		}
	}

	/**
	 * Writes the desktop's workspaces to the file.
	 */
	public void saveDesktop(File file)
	{
		try {
			DesktopDO desktopDO = new DesktopDO();
			desktopDO.setDesktop(this);
			getPersistenceManager().save(file.getPath(), desktopDO);
		} catch (Exception ex) {
			SwingUtil.showErrorMessageDialog(this, ex);
		}
	}

	// ------------------------- Exit -------------------------

	/**
	 * Asks the components whether the desktop may exit (prepareToExitDesktop);
	 * a revoke stops it, warnings ask the user. Then terminateDesktop goes out.
	 */
	public void exitDesktop()
	{
		ReturnDataObject[] replies = commandPost.execCommand("Bus/ACTIVE_DESKTOP", IDesktopNames.CS_DESKTOP.TOPIC,
				IDesktopNames.CS_DESKTOP.COMMAND_prepareToExitDesktop, null);
		StringBuffer warnings = new StringBuffer();
		for (int i = 0; replies != null && i < replies.length; i++) {
			if (replies[i] != null && replies[i].getDataObject() instanceof DesktopExitDO) {
				DesktopExitDO exitDO = (DesktopExitDO) replies[i].getDataObject();
				if (exitDO.exitSeverity >= DesktopExitDO.REVOKE) {
					JOptionPane.showMessageDialog(this, exitDO.message, "Exit", JOptionPane.WARNING_MESSAGE);
					return;
				}
				if (exitDO.exitSeverity > DesktopExitDO.EXIT) {
					warnings.append(exitDO.message).append('\n');
				}
			}
		}
		if (warnings.length() > 0) {
			ExitDialog dialog = new ExitDialog(findAncestorFrame(this), "Exit", true);
			dialog.addMessage(warnings.toString());
			dialog.setSize(dialog.getWidth(), 300);
			SwingUtil.centerDialogOnOwner(dialog);
			dialog.setVisible(true);
			if (dialog.getCommandSelection() != ExitDialog.EXIT_PRESSED) {
				return;
			}
		}
		commandPost.execCommand("Bus/ACTIVE_DESKTOP", IDesktopNames.CS_DESKTOP.TOPIC,
				IDesktopNames.CS_DESKTOP.COMMAND_terminateDesktop, null);
	}

	/**
	 * Closes the workspaces and, outside a browser, ends the program.
	 */
	public void exitApplication()
	{
		closeAllWorkspaces();
		if (appType != IDesktop.APPLET) {
			System.exit(0);
		}
	}

	/**
	 * Runs the desktop in a frame, under Java Web Start when its services answer.
	 */
	public static void main(String[] args)
	{
		final Desktop desktop = new Desktop();
		try {
			ServiceManager.lookup("javax.jnlp.BasicService");
			desktop.appType = IDesktop.WEBSTART;
		} catch (Throwable ex) {
			desktop.appType = IDesktop.STANDALONE;
		}
		// off the event thread, as a browser calls an applet's init, so the splash paints while it runs
		desktop.init();
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				JFrame frame = new JFrame("NAF Desktop");
				frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				frame.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e)
					{
						desktop.exitDesktop();
					}
				});
				frame.getContentPane().add(desktop, BorderLayout.CENTER);
				frame.setSize(1000, 700);
				frame.setVisible(true);
			}
		});
	}
}
