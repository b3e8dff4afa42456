/*
 * Wraps a Workspace in a JInternalFrame whose title-bar popup menu offers dock, detach and
 * properties. Each menu action is sent as a Desktop topic command on the Bus/ACTIVE_DESKTOP
 * command bus. The constructor runs preInit, which registers the command post on that bus, then
 * jbInit to build the menu and content pane, then postInit to wire the listeners and icon.
 * Restoring happens in two steps: readExternal only stores the map, and addNotify applies it once
 * the frame is added to a container.
 */
package com.quarivan.ui.desktop;

import com.quarivan.commandspace.CommandPost;
import com.quarivan.commandspace.CommandSpace;
import com.quarivan.commandspace.ICommandBus;
import com.quarivan.persist.PersistenceMap;
import com.quarivan.services.IPreferenceManager;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.URL;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * InternalFrame extends JInternalFrame to perform the following functions: <p>
 * 
 * <li>Maintain workspaces in a workspace pane. <li>Provide popup menu for
 * various services available within the workspace as well as those to perform
 * window operations.
 * 
 */
public class InternalFrame extends JInternalFrame implements Externalizable
{
	static final long serialVersionUID = 1001L;
	private static final boolean debug = false;

        /**
         * Used by jbInit, addNotify and the delegating methods. Restoring swaps in the saved
         * Workspace instance.
         */
        protected Workspace workspace = new Workspace();
	/**
	 * Holds the map read by readExternal until addNotify applies it; null when nothing is pending.
	 */
	private PersistenceMap lateBindingMap = null;

	private BorderLayout borderLayout1 = new BorderLayout();
	private JPopupMenu popupMenu = new JPopupMenu();
	private JMenuItem propertiesPopupMenuItem = new JMenuItem();
	private JMenuItem dockPopupMenuItem = new JMenuItem();
	private CommandPost commandPost = new CommandPost();
	private JMenuItem detachPopupMenuItem = new JMenuItem();

	public InternalFrame()
	{
		preInit();
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		postInit();
	}

	private void preInit()
	{
		try
		{
			InitialContext initial = NamingService.getInitialContext();
			CommandSpace commandSpace = (CommandSpace) initial
					.lookup(IServiceNames.SVC_COMMAND_SPACE);

			ICommandBus commandBus = commandSpace
					.getCommandBus("Bus/ACTIVE_DESKTOP");
			commandBus.addCommandPost(commandPost);
		}
		catch (NamingException ex)
		{
			ex.printStackTrace();
		}
	}

	private void postInit()
	{
		// The cast assumes a look and feel whose internal frame UI derives from
		// BasicInternalFrameUI. The listener goes on its north (title) pane, so right-clicks there
		// open the popup menu.
		BasicInternalFrameUI ui = (BasicInternalFrameUI) this.getUI();
		JComponent north = ui.getNorthPane();

		north.addMouseListener(new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{
				this_mouseReleased(e);
			}
		});
		
		// closing
		this.addInternalFrameListener(new InternalFrameAdapter()
		{
			public void internalFrameClosing(InternalFrameEvent e)
			{
				this_internalFrameClosing(e);
			}
		});
		
		// Set icons
		try
		{
			InitialContext initial = NamingService.getInitialContext();
			IPreferenceManager pm = (IPreferenceManager) initial
					.lookup(IServiceNames.SVC_PREFERENCE_MANAGER);

			// The properties item gets an icon only when the preference manager resolves this
			// resource; otherwise it stays text-only.
			URL resource = pm.getResource("image.preferences16");
			if (resource != null) {
				propertiesPopupMenuItem.setIcon(new ImageIcon(resource));
			}
		}
		catch (NamingException ex)
		{
			ex.printStackTrace();
		}
	}

	public void addNotify()
	{
		super.addNotify();

		if (lateBindingMap == null) {
			return;
		}

		PersistenceMap pm = lateBindingMap;		
		
		Workspace workspaceRead = (Workspace)pm.get("Workspace");
		// The saved workspace replaces the current one in the content pane only when both exist. A
		// map without a workspace keeps the one jbInit built.
		if (workspace != null && workspaceRead != null)
		{
			getContentPane().remove(workspace);
			workspace = workspaceRead;
			getContentPane().add(workspace, BorderLayout.CENTER);
		}

		// Each bound falls back separately when its entry cannot be read, giving location (50, 50)
		// and a 200 by 200 size.
		int x, y, width, height;
		try {
			x = pm.getInt("X");
		} catch (Exception ex) {
			x = 50;
		}
		try {
			y = pm.getInt("Y");
		} catch (Exception ex) {
			y = 50;
		}
		try {
			width = pm.getInt("Width");
		} catch (Exception ex) {
			width = 200;
		}
		try {
			height = pm.getInt("Height");
		} catch (Exception ex) {
			height = 200;
		}

		String title = (String) pm.get("Title");
		if (title != null) {
			setTitle(title);
		}
		
		int dco = pm.getInt("DefaultCloseOperation");
		this.setDefaultCloseOperation(dco);

		setLocation(x, y);
		setSize(width, height);

		// Visibility is applied after the bounds so the frame appears at its restored position and
		// size.
		boolean visible = pm.getBoolean("IsVisible");
		setVisible(visible);
		
		// Iconifying can be vetoed, or the entry can be missing; either failure leaves the frame's
		// icon state unchanged.
		try
		{
			boolean iconified = pm.getBoolean("IsIcon");
			setIcon(iconified);
		}
		catch (Exception ex)
		{
		}

		// Cleared so a later addNotify, for example after the frame is moved to another container,
		// does not reapply the saved state.
		lateBindingMap = null;
	}

	//Component initialization
	private void jbInit() throws Exception
	{
		setClosable(true);
		setIconifiable(true);
		setMaximizable(true);
		setResizable(true);
		this.getContentPane().setLayout(borderLayout1);
		propertiesPopupMenuItem.setMnemonic('P');
		propertiesPopupMenuItem.setText("Properties...");
		propertiesPopupMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				propertiesPopupMenuItem_actionPerformed(e);
			}
		});
		dockPopupMenuItem.setMnemonic('D');
		dockPopupMenuItem.setText("Dock Workspace");
		dockPopupMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dockPopupMenuItem_actionPerformed(e);
			}
		});
		detachPopupMenuItem.setText("Detach Workspace");
		detachPopupMenuItem.setMnemonic('t');
		detachPopupMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				detachPopupMenuItem_actionPerformed(e);
			}
		});
		
		this.getContentPane().add(workspace, BorderLayout.CENTER);
		popupMenu.add(dockPopupMenuItem);
		popupMenu.add(detachPopupMenuItem);
		popupMenu.addSeparator();
		popupMenu.add(propertiesPopupMenuItem);
	}

	public void addWorksheet(String title)
	{
		workspace.addWorksheet(title);
	}

	public Workspace getWorkspace()
	{
		return workspace;
	}

	public void setTitle(String title)
	{
		super.setTitle(title);
		// Also renames the workspace, then validates and repaints so the new title shows at once.
		workspace.setName(title);
		this.validate();
		this.repaint();
	}
	
	public boolean hasComponent(Component comp)
	{
		return workspace.hasComponent(comp);
	}
	
	public boolean hasComponent(Class compClass)
	{
		return workspace.hasComponent(compClass);
	}

	public Component getComponent(Class compClass)
	{
		return workspace.getComponent(compClass);
	}

	/**
	 * Compute the window coordinates for popping up the specified popup menu.
	 * 
	 * @param pm
	 *            popup menu to calculate the origin for
	 * @param x
	 *            x-coordinate
	 * @param y
	 *            y-coordinate
	 */
	private Point getPopupMenuOrigin(JPopupMenu pm, int x, int y)
	{
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		Dimension componentSize = this.getSize();
		Dimension pmSize = pm.getSize();
		Point absoluteLoc = this.getLocationOnScreen();
		// A menu that has never been shown has zero size, so its preferred size is used instead.
		if (pmSize.width == 0)
			pmSize = pm.getPreferredSize();
		// The menu flips to the left of or above the pointer when it would run past the screen
		// edge. Example: screen width 1280, frame at screen x 1000 and click x 200 leave 1280 -
		// 1200 = 80 pixels. A 150-wide menu does not fit, so x becomes 50 and the menu opens to
		// the left.
		int clippedWidth = screenSize.width - (x + absoluteLoc.x);
		int clippedHeight = screenSize.height - (y + absoluteLoc.y);
		
		if (clippedWidth < pmSize.width) {
			x -= pmSize.width;
		} 

		if (clippedHeight < pmSize.height) {
			y -= pmSize.height;
		} 

		return new Point(x, y);
	}

	void showPopupMenu(int x, int y) {
	    Point popupMenuOrigin = getPopupMenuOrigin(popupMenu, x, y);
	    popupMenu.show(this, popupMenuOrigin.x, popupMenuOrigin.y);
	}

	void this_mouseReleased(MouseEvent e)
	{
		int mod = e.getModifiers();

		// The modifiers must match exactly, so a right-click with Shift or Ctrl held does not open
		// the menu.
		if (mod == MouseEvent.BUTTON3_MASK)
		{
			showPopupMenu(e.getX(), e.getY());
		}
	}

	void dockPopupMenuItem_actionPerformed(ActionEvent e)
	{
		// Passes this frame as the command argument so the command knows which frame to act on;
		// detach and properties do the same.
		commandPost.execCommand("Bus/ACTIVE_DESKTOP",
				IDesktopNames.CS_DESKTOP.TOPIC, 
				IDesktopNames.CS_DESKTOP.COMMAND_dockInternalFrame,
				this);
	}

	void propertiesPopupMenuItem_actionPerformed(ActionEvent e)
	{
		commandPost.execCommand("Bus/ACTIVE_DESKTOP",
				IDesktopNames.CS_DESKTOP.TOPIC, 
				IDesktopNames.CS_DESKTOP.COMMAND_showInternalFrameProperties,
				this);
	}
	
	void detachPopupMenuItem_actionPerformed(ActionEvent e)
	{
		commandPost.execCommand("Bus/ACTIVE_DESKTOP",
				IDesktopNames.CS_DESKTOP.TOPIC, 
				IDesktopNames.CS_DESKTOP.COMMAND_detachInternalFrame,
				this);
	}
	
	public void shutdown() 
	{
		workspace.removeAllWorksheets();
	}
	
	/**
	 * These keys are the ones that addNotify and readExternal2 read back. The workspace itself is
	 * stored as an object in the map.
	 */
	public void writeExternal(ObjectOutput out) throws IOException
	{		
		PersistenceMap map = new PersistenceMap(5);
		map.put("Workspace", workspace);
		map.put("Title", getTitle());
		// a docked (maximized) frame keeps the bounds it undocks to
		Rectangle bounds = getNormalBounds();
		map.put("X", bounds.x);
		map.put("Y", bounds.y);
		map.put("Width", bounds.width);
		map.put("Height", bounds.height);
		map.put("IsIcon", isIcon());
		map.put("IsVisible", isVisible());
		int dco = this.getDefaultCloseOperation();
		map.put("DefaultCloseOperation", dco);
		
		out.writeObject(map);
	}

	/**
	 * Reads the map and applies it at once, with the same fallbacks as addNotify but without the
	 * close operation or visibility entries.
	 */
	public void readExternal2(ObjectInput in) throws java.io.IOException,
			java.lang.ClassNotFoundException
	{
		PersistenceMap pm = (PersistenceMap) in.readObject();

		Workspace workspaceRead = (Workspace)pm.get("Workspace");
		if (workspace != null && workspaceRead != null)
		{
			getContentPane().remove(workspace);
			workspace = workspaceRead;
			getContentPane().add(workspace, BorderLayout.CENTER);
		}

		int x, y, width, height;
		try {
			x = pm.getInt("X");
		} catch (Exception ex) {
			x = 50;
		}
		try {
			y = pm.getInt("Y");
		} catch (Exception ex) {
			y = 50;
		}
		try {
			width = pm.getInt("Width");
		} catch (Exception ex) {
			width = 200;
		}
		try {
			height = pm.getInt("Height");
		} catch (Exception ex) {
			height = 200;
		}

		String title = (String) pm.get("Title");
		if (title != null) {
			setTitle(title);
		}

		setLocation(x, y);
		setSize(width, height);

		try
		{
			boolean iconified = pm.getBoolean("IsIcon");
			setIcon(iconified);
		}
		catch (Exception ex)
		{
		}
	}

	public void readExternal(ObjectInput in) throws java.io.IOException,
	java.lang.ClassNotFoundException
	{
		// Only stores the map; nothing is applied until addNotify, when the frame has a parent.
		lateBindingMap = (PersistenceMap) in.readObject();
	}
	
	private void this_internalFrameClosing(InternalFrameEvent e)
	{
		// Only a disposing close removes all worksheets. With hide or do-nothing, the workspace
		// keeps its worksheets for when the frame is shown again.
		if (this.getDefaultCloseOperation() == JInternalFrame.DISPOSE_ON_CLOSE) {
			shutdown();
		}
	}
	
	public void setTransient(boolean isTransient) 
	{
		workspace.setTransient(isTransient);
	}
	
	public boolean isTransient() 
	{
		return workspace.isTransient();
	}
}
