package com.quarivan.ui.desktop;

import com.quarivan.commandspace.CommandPost;
import com.quarivan.commandspace.CommandSpace;
import com.quarivan.commandspace.DefaultCommandBus;
import com.quarivan.commandspace.ICommandBus;
import com.quarivan.commandspace.ReturnDataObject;
import com.quarivan.persist.PersistenceMap;
import com.quarivan.services.IBeanManager;
import com.quarivan.services.IPreferenceManager;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

/**
 * Workspace contains worksheets. Each worksheet hosts panels (BeanPanel) that
 * host beans (components).
 * 
 */
public class Workspace extends JPanel implements Externalizable
{
	static final long serialVersionUID = 1001L;
	private transient PersistenceMap lateBindingMap = null;

	/**
	 * Set by showPopupMenu. The popup actions act on whichever panel opened the menu last.
	 */
	private transient BeanPanel popupMenuHostingPanel;
	/**
	 * Externalizable saves only what writeExternal writes. This flag, both border flags and
	 * popupEnabled are not persisted and return to their defaults after reading.
	 */
	private boolean isTransient = false;
	private boolean beanPanelBorderEnabled = true;
	private boolean beanPanelBorderTitleEnabled = false;
	private boolean popupEnabled = true;

	// The owning desktop.
	protected Desktop desktop = null;
	private CommandSpace commandSpace;
	private ICommandBus commandBus;
	private CommandPost commandPost = new CommandPost();

	// *** BEGIN GUI Components ***
	private BorderLayout borderLayout1 = new BorderLayout();
	private JTabbedPane tabbedPane = new JTabbedPane();
	private static ImageIcon ICON_ABOVE, ICON_BELOW, ICON_LEFT, ICON_RIGHT,
			ICON_CUT, ICON_COPY, ICON_PASTE, ICON_DELETE, ICON_PROPERTIES;

	JPopupMenu popupMenu = new JPopupMenu();
	JMenuItem addLeftMenuItem = new JMenuItem();
	JMenuItem addRightMenuItem = new JMenuItem();
	JMenuItem addAboveMenuItem = new JMenuItem();
	JMenuItem addBelowMenuItem = new JMenuItem();
	JMenuItem copyMenuItem = new JMenuItem();
	JMenuItem cutMenuItem = new JMenuItem();
	JMenuItem pasteMenuItem = new JMenuItem();
	JMenuItem deleteMenuItem = new JMenuItem();
	JMenuItem importMenuItem = new JMenuItem();
	JMenuItem exportMenuItem = new JMenuItem();
	private JMenuItem propertiesMenuItem = new JMenuItem();

	// *** END GUI Components ***

	public Workspace()
	{
		super();
		// preInit must come first. jbInit reads the static icons, and the tab change listener it
		// adds calls commandBus.
		preInit();

		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * PreInit method: This method contains code that needs to execute before
	 * jbInit() executes.
	 */
	private void preInit()
	{
		// toString returns getName and writeExternal saves it as the title, so the name starts as
		// an empty string.
		this.setName("");

		InitialContext c;
		try
		{
			c = NamingService.getInitialContext();
			commandSpace = (CommandSpace) c.lookup(IServiceNames.SVC_COMMAND_SPACE);
			commandBus = new WorkspaceCommandBus();
			// Registered under getWorkspaceID, which is derived from hashCode.
			commandSpace.addCommandBus(getWorkspaceID(), commandBus);
			// ICON_CUT serves as the loaded flag for all nine shared icons, so once it is set
			// later instances skip the lookup. If loading throws before ICON_CUT is assigned, the
			// next instance tries again.
			if (ICON_CUT == null) {
				try {
					IPreferenceManager pm = (IPreferenceManager) c.lookup(IServiceNames.SVC_PREFERENCE_MANAGER);
					ICON_ABOVE = new ImageIcon(pm.getResource("image.up16"));
					ICON_BELOW = new ImageIcon(pm.getResource("image.down16"));
					ICON_LEFT = new ImageIcon(pm.getResource("image.back16"));
					ICON_RIGHT = new ImageIcon(pm.getResource("image.forward16"));
					ICON_CUT = new ImageIcon(pm.getResource("image.cut16"));
					ICON_COPY = new ImageIcon(pm.getResource("image.copy16"));
					ICON_PASTE = new ImageIcon(pm.getResource("image.paste16"));
					ICON_DELETE = new ImageIcon(pm.getResource("image.delete16"));
					ICON_PROPERTIES = new ImageIcon(pm.getResource("image.preferences16"));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		catch (NamingException ex)
		{
			ex.printStackTrace();
		}
	}

	private void postInit()
	{
	}

	/**
	 * jbInit method: This method contains code that defines GUI components and
	 * adds them to your bean.
	 */
	private void jbInit() throws Exception
	{
		this.setLayout(borderLayout1);
		tabbedPane.setTabPlacement(JTabbedPane.BOTTOM);
		tabbedPane.addChangeListener(new javax.swing.event.ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				tabbedPane_stateChanged(e);
			}
		});
		popupMenu.setLabel("Workspace Popup Menu");
		addLeftMenuItem.setText("Add Left");
		addLeftMenuItem.setMnemonic('L');
		addLeftMenuItem.setIcon(ICON_LEFT);
		addLeftMenuItem.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addLeftMenuItem_actionPerformed(e);
			}
		});
		addRightMenuItem.setText("Add Right");
		addRightMenuItem.setMnemonic('R');
		addRightMenuItem.setIcon(ICON_RIGHT);
		addRightMenuItem.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addRightMenuItem_actionPerformed(e);
			}
		});
		addAboveMenuItem.setText("Add Above");
		addAboveMenuItem.setMnemonic('A');
		addAboveMenuItem.setIcon(ICON_ABOVE);
		addAboveMenuItem.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addAboveMenuItem_actionPerformed(e);
			}
		});
		addBelowMenuItem.setText("Add Below");
		addBelowMenuItem.setMnemonic('B');
		addBelowMenuItem.setIcon(ICON_BELOW);
		addBelowMenuItem.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addBelowMenuItem_actionPerformed(e);
			}
		});
		// Cut, copy, paste, import and export start disabled and get no action listeners here.
		cutMenuItem.setEnabled(false);
		cutMenuItem.setIcon(ICON_CUT);
		cutMenuItem.setMnemonic('t');
		cutMenuItem.setText("Cut");
		copyMenuItem.setEnabled(false);
		copyMenuItem.setIcon(ICON_COPY);
		copyMenuItem.setText("Copy");
		copyMenuItem.setMnemonic('C');
		pasteMenuItem.setEnabled(false);
		pasteMenuItem.setIcon(ICON_PASTE);
		pasteMenuItem.setText("Paste");
		pasteMenuItem.setMnemonic('P');
		deleteMenuItem.setText("Delete");
		deleteMenuItem.setIcon(ICON_DELETE);
		deleteMenuItem.setMnemonic('D');
		deleteMenuItem
				.addActionListener(new java.awt.event.ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						deleteMenuItem_actionPerformed(e);
					}
				});
		importMenuItem.setEnabled(false);
		importMenuItem.setText("Import...");
		importMenuItem.setMnemonic('I');
		exportMenuItem.setEnabled(false);
		exportMenuItem.setText("Export...");
		exportMenuItem.setMnemonic('x');
		this.propertiesMenuItem.setMnemonic('P');
		this.propertiesMenuItem.setText("Properties...");
		this.propertiesMenuItem.setIcon(ICON_PROPERTIES);
		this.propertiesMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				propertiesMenuItem_actionPerformed(e);
			}
		});
		this.add(tabbedPane, BorderLayout.CENTER);
		popupMenu.add(addLeftMenuItem);
		popupMenu.add(addRightMenuItem);
		popupMenu.add(addAboveMenuItem);
		popupMenu.add(addBelowMenuItem);
		popupMenu.addSeparator();
		popupMenu.add(cutMenuItem);
		popupMenu.add(copyMenuItem);
		popupMenu.add(pasteMenuItem);
		popupMenu.add(deleteMenuItem);
		popupMenu.addSeparator();
		popupMenu.add(importMenuItem);
		popupMenu.add(exportMenuItem);
		popupMenu.add(propertiesMenuItem);
	}

	/**
	 * Overrides the super class version of this method. If there are any late
	 * binding objects, e.g., worksheets, these objects are created and added to
	 * this workspace.
	 */
	public void addNotify()
	{
		super.addNotify();
		if (this.desktop == null)
		{
			this.desktop = Desktop.findDesktop(this);
		}

		// Only readExternal sets the map, so a workspace built in code skips the restore.
		if (lateBindingMap == null)
		{
			return;
		}

		String title = (String) lateBindingMap.get("Title");
		if (title != null)
		{
			this.setName(title);
		}
		Integer wsCount = (Integer) lateBindingMap.get("WorksheetCount");
		// Without a count the map is not cleared, so the next addNotify examines it again.
		if (wsCount == null)
		{
			return;
		}
		int worksheetCount = wsCount.intValue();
		Worksheet worksheet;
		for (int i = 0; i < worksheetCount; i++)
		{
			title = (String) lateBindingMap.get("Worksheet." + i + ".Title");
			worksheet = (Worksheet) lateBindingMap.get("Worksheet." + i);
			// Worksheets are re-added in saved index order, so the tab order matches what
			// writeExternal wrote.
			addWorksheet(worksheet);
		}
		// Cleared so that removing this workspace from a container and adding it back does not add
		// the saved worksheets a second time.
		lateBindingMap = null; // only need once;
	}

	/**
	 * Sets the desktop pane attached to this workspace.
	 * 
	 * @param desktop
	 *            The desktop pane
	 * @see com.quarivan.ui.desktop.Desktop
	 */
	void setDesktop(Desktop desktop)
	{
		this.desktop = desktop;
	}

	/**
	 * Enables or disables popup menu. By default, popup menu is enabled.
	 * 
	 * @param enable
	 *            true to enable, false to disable.
	 */
	public void setPopupMenuEnabled(boolean enable)
	{
		this.popupEnabled = enable;
	}

	/**
	 * Returns true if popup menu is enabled. By default, popup menu is enabled.
	 */
	public boolean isPopupEnabled()
	{
		return this.popupEnabled;
	}

	/**
	 * Adds a new worksheet with the specified title to this workspace.
	 * 
	 * @param title
	 *            The worksheet title.
	 * @return The ID of the new worksheet
	 */
	public String addWorksheet(String title)
	{
		Worksheet worksheet = new Worksheet(title, this);
		return addWorksheet(worksheet);
	}

	/**
	 * Adds the specified worksheet to this workspace.
	 * 
	 * @param worksheet
	 *            The worksheet to add
	 */
	public String addWorksheet(Worksheet worksheet)
	{
		tabbedPane.addTab(worksheet.getName(), worksheet);
		setPanelBordersVisible(worksheet, beanPanelBorderEnabled);
		return worksheet.getWorksheetID();
	}

	/**
	 * Removes the specified worksheet from this workspace.
	 * 
	 * @param worksheet
	 *            The worksheet to remove
	 */
	public void removeWorksheet(Worksheet worksheet)
	{
		if (worksheet == null)
		{
			return;
		}
		// Panels are shut down and detached before the tab goes away.
		emptyRootPanel(worksheet);
		tabbedPane.remove(worksheet);
	}

	/**
	 * Sets the specified worksheet title.
	 * 
	 * @param index
	 *            Worksheet index
	 * @param title
	 *            Worksheet title. If null, then an empty string is set.
	 */
	public void setWorksheetTitle(int index, String title)
	{
		if (index < 0 || index >= tabbedPane.getComponentCount())
		{
			return;
		}
		if (title == null)
		{
			title = "";
		}
		Worksheet worksheet = this.getWorksheet(index);
		worksheet.setNameNoWorkspace(title);
		tabbedPane.setTitleAt(index, title);
	}

	/**
	 * Sets the specified worksheet title.
	 * 
	 * @param worksheetID
	 *            Worksheet ID
	 * @param title
	 *            Worksheet title. If null, then an empty string is set.
	 */
	public void setWorksheetTitle(String worksheetID, String title)
	{
		Worksheet worksheet = this.getWorksheet(worksheetID);
		if (worksheet == null)
		{
			return; // not found
		}
		if (title == null)
		{
			title = "";
		}
		// As in the index overload, both the worksheet's own name and the tab title change.
		worksheet.setNameNoWorkspace(title);
		int index = getWorksheetIndex(worksheetID);
		tabbedPane.setTitleAt(index, title);
	}

	/**
	 * Returns the specified worksheet title.
	 * 
	 * @param index
	 *            Worksheet index
	 * @return null if the index is out of bounds or the worksheet title cannot
	 *         be found.
	 */
	public String getWorksheetTitle(int index)
	{
		Worksheet worksheet = getWorksheet(index);
		if (worksheet == null)
		{
			return null;
		}
		return getWorksheetTitle(worksheet.getWorksheetID());
	}

	/**
	 * Returns the specified worksheet title.
	 * 
	 * @param worksheetID
	 *            Worksheet ID. If null then this method returns null.
	 * @return null if the worksheet title cannot be found.
	 */
	public String getWorksheetTitle(String worksheetID)
	{
		if (worksheetID == null)
		{
			return null;
		}
		for (int i = 0; i < tabbedPane.getComponentCount(); i++)
		{
			Worksheet worksheet = (Worksheet) tabbedPane.getComponent(i);
			if (worksheetID.equals(worksheet.getWorksheetID()))
			{
				return tabbedPane.getTitleAt(i);
			}
		}
		return null;
	}

	/**
	 * Returns the worksheet ID at the specified index.
	 * 
	 * @param index
	 *            Worksheet index
	 * @return null if the index is out of bounds.
	 */
	public String getWorksheetID(int index)
	{
		Worksheet worksheet = this.getWorksheet(index);
		if (worksheet == null)
		{
			return null;
		}
		return worksheet.getWorksheetID();
	}

	/**
	 * Returns the specified worksheet at the specified index.
	 * 
	 * @param index
	 *            The worksheet index
	 */
	public Worksheet getWorksheet(int index)
	{
		if (index < 0 || index >= tabbedPane.getComponentCount())
		{
			return null;
		}
		// The cast fails for a tab component that is not a Worksheet, and null is returned
		// instead.
		try {
			return (Worksheet) tabbedPane.getComponentAt(index);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Returns the worksheet with the specified ID.
	 * 
	 * @param worksheetID
	 *            The worksheet ID. If null then this method returns null.
	 * @return null if not found.
	 */
	public Worksheet getWorksheet(String worksheetID)
	{
		if (worksheetID == null)
		{
			return null;
		}
		for (int i = 0; i < tabbedPane.getComponentCount(); i++)
		{
			Worksheet worksheet = (Worksheet) tabbedPane.getComponent(i);
			if (worksheetID.equals(worksheet.getWorksheetID()))
			{
				return worksheet;
			}
		}
		return null;
	}

	/**
	 * Returns the worksheet index of the specified worksheet ID. Note that the
	 * worksheet index may change anytime by the JTabbedPane.
	 * 
	 * @param worksheetID
	 *            Worksheet ID. If null then this method returns -1.
	 * @return -1 if the worksheetID is not found or null.
	 */
	public int getWorksheetIndex(String worksheetID)
	{
		if (worksheetID == null)
		{
			return -1;
		}
		for (int i = 0; i < tabbedPane.getComponentCount(); i++)
		{
			Worksheet worksheet = (Worksheet) tabbedPane.getComponent(i);
			if (worksheetID.equals(worksheet.getWorksheetID()))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the selected worksheet ID.
	 * 
	 * @return null if the selected worksheet cannot be found.
	 */
	public String getSelectedWorksheetID()
	{
		Worksheet worksheet = (Worksheet) tabbedPane.getSelectedComponent();
		if (worksheet == null)
		{
			return null;
		}
		return worksheet.getWorksheetID();
	}

	/**
	 * Selects the worksheet at the specified index. The indices begin with
	 * zero.
	 * 
	 * @param index
	 *            The worksheet index
	 */
	public void setSelectedWorksheetIndex(int index)
	{
		if (index < 0 || index >= tabbedPane.getComponentCount())
		{
			return;
		}
		tabbedPane.setSelectedIndex(index);
	}

	/**
	 * Returns the selected worksheet index. The index range of worksheet
	 * indices are [0, {@link #getWorksheetCount()}-1]. If no worksheets are
	 * added then -1 is returned.
	 */
	public int getSelectedWorksheetIndex()
	{
		return tabbedPane.getSelectedIndex();
	}

	/**
	 * Sets the selected worksheet component.
	 * 
	 * @param worksheet
	 *            The worksheet to select. If null, nothing occurs.
	 */
	public void setSelectedWorksheet(Worksheet worksheet)
	{
		if (worksheet == null)
		{
			return;
		}
		tabbedPane.setSelectedComponent(worksheet);
	}

	/**
	 * Sets the selected worksheet component.
	 * 
	 * @param worksheetID
	 *            The worksheet ID. If not found, nothing occurs.
	 */
	public void setSelectedWorksheet(String worksheetID)
	{
		Worksheet worksheet = getWorksheet(worksheetID);
		setSelectedWorksheet(worksheet);
	}

	/**
	 * Returns the selected worksheet component. If there are no tabs, then
	 * this method returns null.
	 */
	public Worksheet getSelectedWorksheet()
	{
		return (Worksheet) tabbedPane.getSelectedComponent();
	}

	/**
	 * Returns the worksheet count.
	 * 
	 * @return 0 if no worksheets have been added.
	 */
	public int getWorksheetCount()
	{
		return tabbedPane.getComponentCount();
	}

	/**
	 * Returns all worksheets.
	 */
	public Worksheet[] getAllWorksheets()
	{
		Component[] components = this.tabbedPane.getComponents();
		Worksheet[] worksheets = new Worksheet[components.length];
		// arraycopy throws ArrayStoreException if any tab component is not a Worksheet.
		System.arraycopy(components, 0, worksheets, 0, components.length);
		return worksheets;
	}

	/**
	 * Enable or disable the bean panel borders in the active worksheet.
	 * 
	 * @param enable
	 *            true to show bean panel borders (default). Otherwise hide
	 *            them.
	 */
	public void setBeanPanelBorderEnabled(boolean enable)
	{
		// The flag also applies to worksheets added later. Other existing worksheets pick it up
		// when they are selected, through resetWorksheet.
		this.beanPanelBorderEnabled = enable;
		this.setPanelBordersVisible(this.getSelectedWorksheet(), enable);
	}

	/**
	 * Returns true if bean panel borders are enabled.
	 */
	public boolean isBeanPanelBorderEnabled()
	{
		return this.beanPanelBorderEnabled;
	}

	/**
	 * Enable or disable the titles for the bean panels in the active worksheet.
	 * 
	 * @param enable
	 *            true to enable panel border titles
	 */
	public void setBeanPanelBorderTitleEnabled(boolean enable)
	{
		this.beanPanelBorderTitleEnabled = enable;
		this.setPanelBorderTitlesVisible(this.getSelectedWorksheet(), enable);
	}

	/**
	 * Returns true if bean panel border titles are enabled (visible) for the
	 * active worksheet.
	 */
	public boolean isBeanPanelBorderTitleEnabled()
	{
		return this.beanPanelBorderTitleEnabled;
	}

	/**
	 * Returns the workspace ID.
	 * 
	 * @return "Workspace." + this.hashCode()
	 */
	public String getWorkspaceID()
	{
		// preInit registers the command bus under this ID, so it relies on hashCode staying the
		// same for the life of the workspace.
		return "Workspace." + this.hashCode();
	}

	/**
	 * Finds the specified worksheet that contains the specified component.
	 */
	public Worksheet findWorksheet(Component comp)
	{
		Worksheet worksheet;
		for (int i = 0; i < this.getWorksheetCount(); i++)
		{
			worksheet = this.getWorksheet(i);
			if (worksheet.hasComponent(comp))
			{
				return worksheet;
			}
		}
		return null;
	}

	/**
	 * Returns true if the specified component is alive in this workspace.
	 * 
	 * @param comp
	 *            Component
	 */
	public boolean hasComponent(Component comp)
	{
		Worksheet worksheet;
		for (int i = 0; i < this.getWorksheetCount(); i++)
		{
			worksheet = this.getWorksheet(i);
			if (worksheet.hasComponent(comp))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if the specified component is alive in this workspace.
	 * 
	 * @param compClass
	 *            The component class of which a descendent is tested.
	 */
	public boolean hasComponent(Class compClass)
	{
		Worksheet worksheet;
		for (int i = 0; i < this.getWorksheetCount(); i++)
		{
			worksheet = this.getWorksheet(i);
			if (worksheet.hasComponent(compClass))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the component of the specified type that is alive in this
	 * workspace.
	 * 
	 * @param compClass
	 *            The component class of which a descendent is returned.
	 */
	public Component getComponent(Class compClass)
	{
		for (int i = 0; i < this.getWorksheetCount(); i++)
		{
			Worksheet worksheet = this.getWorksheet(i);
			Component comp = worksheet.getComponent(compClass);
			if (comp != null)
			{
				return comp;
			}
		}
		return null;
	}

	/**
	 * Inserts two panels, top and bottom panels, to the left of the specified
	 * panel. Note that the specified panel becomes a parent panel and all of
	 * its previous contents are moved into the bottom panel. The top panel is
	 * empty.
	 * 
	 * @param worksheet
	 *            Worksheet that hosts the specified panel
	 * @param focusedPanel
	 *            The panel that receives focus.
	 * @param orientation
	 *            Split orientation: 0 for vertical, 1 for horizontal
	 * @return Returns the newly created panel
	 */
	public BeanPanel insertLeftPanel(Worksheet worksheet,
			BeanPanel focusedPanel, int orientation)
	{
		if (worksheet == null)
		{
			return null;
		}
		if (focusedPanel == null)
		{
			return null;
		}
		BeanPanel topPanel = new BeanPanel(this, worksheet);
		// desktop must already be set, by setDesktop or addNotify. It supplies the bean bar that
		// every new panel reports actions to.
		topPanel.addActionListener(this.desktop.getBeanBar());
		// insert top panel into the focusedPanel
		BeanPanel bottomPanel = new BeanPanel(this, worksheet);
		bottomPanel.addActionListener(this.desktop.getBeanBar());
		// insert bottom panel into the focusedPanel
		if (focusedPanel.getComponentCount() > 0)
		{
			// A BeanPanel holds at most one component, at index 0. It moves into the bottom panel,
			// leaving the new empty top panel before it.
			Component comp = focusedPanel.getComponent(0);
			bottomPanel.setBackground(focusedPanel.getBackground());
			bottomPanel.add(comp);
			focusedPanel.remove(comp);
		}
		// The SplitPane becomes the focused panel's only child, so the focused panel turns into
		// the container of the two new panels.
		SplitPane sp = new SplitPane(orientation, topPanel, bottomPanel);
		focusedPanel.add(sp);
		focusedPanel.invalidate();
		worksheet.validate();

		// Remove focus
		BeanPanel.hasFocus = null;
		worksheet.addPropertyChangeListener(topPanel);
		worksheet.addPropertyChangeListener(bottomPanel);
		topPanel.setBorderTitleEnabled(this.isBeanPanelBorderTitleEnabled());
		bottomPanel.setBorderTitleEnabled(this.isBeanPanelBorderTitleEnabled());
		topPanel.setBorderEnabled(this.isBeanPanelBorderEnabled());
		bottomPanel.setBorderEnabled(this.isBeanPanelBorderEnabled());

		// Set after the worksheet is validated, so the halfway position is taken from a laid-out
		// split.
		sp.setDividerLocation(.5f);
		// Returns the new empty panel, the one the contents were not moved into.
		return topPanel;
	}

	/**
	 * Inserts two panels, top and bottom panels, to the right of the specified
	 * panel. Note that the specified panel becomes a parent panel and all of
	 * its previous contents are moved into the top panel. The bottom panel is
	 * empty.
	 * 
	 * @param worksheet
	 *            The worksheet that hosts the panel
	 * @param focusedPanel
	 *            The BeanPanel to which the above panels are inserted.
	 * @param orientation
	 *            Split orientation: 0 for vertical, 1 for horizontal
	 * @return Returns the newly created panel
	 */
	public BeanPanel insertRightPanel(Worksheet worksheet,
			BeanPanel focusedPanel, int orientation)
	{
		if (worksheet == null)
		{
			return null;
		}
		if (focusedPanel == null)
		{
			return null;
		}
		BeanPanel topPanel = new BeanPanel(this, worksheet);
		topPanel.addActionListener(this.desktop.getBeanBar());
		BeanPanel bottomPanel = new BeanPanel(this, worksheet);
		bottomPanel.addActionListener(this.desktop.getBeanBar());

		if (focusedPanel.getComponentCount() > 0)
		{
			Component comp = focusedPanel.getComponent(0);
			topPanel.setBackground(focusedPanel.getBackground());
			// Here the contents move into the top panel, leaving the new empty bottom panel after
			// them.
			topPanel.add(comp);
			focusedPanel.remove(comp);
		}

		SplitPane sp = new SplitPane(orientation, topPanel, bottomPanel);

		focusedPanel.add(sp);
		focusedPanel.invalidate();
		worksheet.validate();

		// Remove focus
		BeanPanel.hasFocus = null;

		worksheet.addPropertyChangeListener(topPanel);
		worksheet.addPropertyChangeListener(bottomPanel);
		topPanel.setBorderTitleEnabled(this.isBeanPanelBorderTitleEnabled());
		bottomPanel.setBorderTitleEnabled(this.isBeanPanelBorderTitleEnabled());
		topPanel.setBorderEnabled(this.isBeanPanelBorderEnabled());
		bottomPanel.setBorderEnabled(this.isBeanPanelBorderEnabled());

		sp.setDividerLocation(.5f);

		// Returns the new empty bottom panel.
		return bottomPanel;
	}

	/**
	 * Removes a panel from other panel in a hierarchy of panels.
	 * 
	 * @param worksheet
	 *            Worksheet that hosts the specified panel
	 * @param childPanel
	 *            The panel to be removed
	 */
	void removePanel(Worksheet worksheet, BeanPanel childPanel)
	{
		// clean out the child panel
		emptyPanel(worksheet, childPanel);

		// Trim the hierarchy
		Object obj = childPanel.getParent();
		// A panel whose parent is not a SplitPane, such as the root panel, is only emptied and the
		// tree is not trimmed.
		if (!(obj instanceof SplitPane))
		{
			return;
		}
		SplitPane sp = (SplitPane) obj;
		BeanPanel otherPanel;

		if (sp.getTopComponent() == childPanel)
		{
			otherPanel = (BeanPanel) sp.getBottomComponent();
		}
		else
		{
			otherPanel = (BeanPanel) sp.getTopComponent();
		}

		obj = sp.getParent();
		BeanPanel grandParentPanel = null;
		if (!(obj instanceof BeanPanel))
		{
			return;
		}
		grandParentPanel = (BeanPanel) obj;

		// Remove the panel
		grandParentPanel.removeAll();
		if (otherPanel.getComponentCount() > 0)
		{
			grandParentPanel.add(otherPanel.getComponent(0));
		}

		// remove listeners
		this.removePanelListeners(worksheet, otherPanel, false);
		this.removePanelListeners(worksheet, childPanel, true);

		grandParentPanel.validate();
		grandParentPanel.repaint();
	}

	/**
	 * Removes any contents from the specified panel.
	 * 
	 * @param worksheet
	 *            Worksheet that hosts the specified panel
	 * @param childPanel
	 *            The panel to be emptied
	 */
	public void emptyPanel(Worksheet worksheet, BeanPanel childPanel)
	{
		if (worksheet == null)
		{
			return;
		}
		if (childPanel == null)
		{
			return;
		}
		// An empty panel is left untouched, listeners included.
		if (childPanel.getComponentCount() == 0)
		{
			return;
		}

		// This shuts down this panel and every panel nested in its SplitPanes, depth first. It
		// then re-attaches this panel's own listeners, because the emptied panel stays in the tree
		// as a slot.
		this.removeListeners(worksheet, childPanel);

		// Remove from childPanel (bean Panel)
		// add dummy listener before removing
		worksheet.addPropertyChangeListener(childPanel);
		childPanel.addActionListener(this.desktop.getBeanBar());
		childPanel.removeAll();

		// Redraw the worksheet
		worksheet.repaint();

		// Force the garbage collector to run now.
		System.gc();
		System.runFinalization();
	}

	private void removeListeners(Worksheet worksheet, BeanPanel panel)
	{
		// Remove listeners
		this.removePanelListeners(worksheet, panel, true);

		// Remove from component within beanPanel
		if (panel.getComponentCount() == 0)
		{
			return;
		}
		Component component = panel.getComponent(0);

		// Nested panels exist only under a SplitPane at index 0. Any other bean ends the
		// recursion.
		if (component instanceof SplitPane)
		{
			SplitPane sp = (SplitPane) component;
			BeanPanel topPanel = (BeanPanel) sp.getTopComponent();
			this.removeListeners(worksheet, topPanel);
			BeanPanel bottomPanel = (BeanPanel) sp.getBottomComponent();
			this.removeListeners(worksheet, bottomPanel);
		}
	}

	private void removePanelListeners(Worksheet worksheet, BeanPanel panel,
			boolean shutdown)
	{
		worksheet.removePropertyChangeListener(panel);
		panel.removeActionListener(this.desktop.getBeanBar());
		// With shutdown false the panel only loses its listeners. This is used when the panel's
		// content moves elsewhere.
		if (shutdown)
		{
			panel.shutdown();
			Component comp = panel.getComponent();
			if (comp != null)
			{
				String componentClassName = comp.getClass().getName();
			}
		}
	}

	private Point getPopupMenuOrigin(JPopupMenu pm, BeanPanel panel, int x,
			int y)
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension cpSize = this.getSize();
		Dimension pmSize = pm.getSize();
		Point absoluteLoc = panel.getLocationOnScreen();
		// Determine the popupmenu size. If visible, pmSize has the size
		// (width, height). Otherwise, 0.
		if (pmSize.width == 0)
		{
			pmSize = pm.getPreferredSize();
		}
		// This is the room left between the click and the screen edge. Example: screen width 1280,
		// panel at screen x 1000 and click at x 200 leave 80. A 150-wide menu then opens at x 50,
		// to the left of the click. x and y stay relative to the panel, as show expects.
		int clippedWidth = screenSize.width - (x + absoluteLoc.x);
		int clippedHeight = screenSize.height - (y + absoluteLoc.y);
		if (clippedWidth < pmSize.width)
		{
			x -= pmSize.width;
		}
		if (clippedHeight < pmSize.height)
		{
			y -= pmSize.height;
		}

		return new Point(x, y);
	}

	/**
	 * Show a popup menu for the specified panel.
	 * 
	 * @param worksheet
	 *            Worksheet for which you want to show a popup menu
	 * @param panel
	 *            this panel determines who provides popup menu
	 * @param x
	 *            x coordinate of the mouse click
	 * @param y
	 *            y coordinate of the mouse click
	 */
	void showPopupMenu(Worksheet worksheet, BeanPanel panel, int x, int y)
	{
		if (!this.popupEnabled)
		{
			return;
		}
		// Every menu action works on this panel, so it must be recorded before the menu shows.
		this.popupMenuHostingPanel = panel;
		Point popupMenuOrigin = this.getPopupMenuOrigin(this.popupMenu,
				this.popupMenuHostingPanel, x, y);

		// Disable the delete menu item only for the empty root
		// panel.
		Component comp = worksheet.getComponent();
		// Only the empty root panel cannot be deleted. A root with content can still be emptied.
		if (panel == comp && panel.getComponentCount() == 0)
		{
			this.deleteMenuItem.setEnabled(false);
		}
		else
		{
			this.deleteMenuItem.setEnabled(true);
		}

		// Disable the properties menu item if the bean is a SplitPane
		Component bean = panel.getComponent();
		// An empty panel has no bean, so Properties stays enabled for it.
		this.propertiesMenuItem.setEnabled(bean == null
				|| !(bean instanceof SplitPane));
		this.popupMenu.show(panel, popupMenuOrigin.x,
				popupMenuOrigin.y);
	}

	/**
	 * Marks the worksheet dirty or clean.
	 * 
	 * @param worksheet
	 *            Worksheet that is dirty
	 * @param dirty
	 *            true to mark the worksheet dirty, false to reset
	 */
	void setWorksheetDirty(Worksheet worksheet, boolean dirty)
	{
		if (worksheet != null)
		{
			worksheet.setDirty(dirty);
		}
	}

	/**
	 * Sets the bean panel borders visible.
	 * 
	 * @param worksheet
	 *            The worksheet to set the borders
	 * @param visible
	 *            Bean panels containing the components are visible.
	 */
	private void setPanelBordersVisible(Worksheet worksheet, boolean visible)
	{
		if (worksheet == null)
		{
			return;
		}
		worksheet.notifyChildrenBorderEnabled(visible);
		worksheet.validate();
		worksheet.repaint();
	}

	/**
	 * Sets the bean panel border titles visible.
	 * 
	 * @param worksheet
	 *            The worksheet to set the border titles
	 * @param visible
	 *            Bean panel titles containing the components are visible.
	 */
	private void setPanelBorderTitlesVisible(Worksheet worksheet,
			boolean visible)
	{
		if (worksheet == null)
		{
			return;
		}
		worksheet.notifyChildrenBorderTitleEnabled(visible);
		worksheet.validate();
		worksheet.repaint();
	}

	void addLeftMenuItem_actionPerformed(ActionEvent e)
	{
		// The selected worksheet is assumed to host the panel that opened the menu.
		this.insertLeftPanel(this.getSelectedWorksheet(),
				this.popupMenuHostingPanel, JSplitPane.HORIZONTAL_SPLIT);
		this.setWorksheetDirty(this.getSelectedWorksheet(), true);
	}

	void addRightMenuItem_actionPerformed(ActionEvent e)
	{
		this.insertRightPanel(this.getSelectedWorksheet(),
				this.popupMenuHostingPanel, JSplitPane.HORIZONTAL_SPLIT);
		this.setWorksheetDirty(this.getSelectedWorksheet(), true);
	}

	void addAboveMenuItem_actionPerformed(ActionEvent e)
	{
		this.insertLeftPanel(this.getSelectedWorksheet(),
				this.popupMenuHostingPanel, JSplitPane.VERTICAL_SPLIT);
		this.setWorksheetDirty(this.getSelectedWorksheet(), true);
	}

	void addBelowMenuItem_actionPerformed(ActionEvent e)
	{
		this.insertRightPanel(this.getSelectedWorksheet(),
				this.popupMenuHostingPanel, JSplitPane.VERTICAL_SPLIT);
		this.setWorksheetDirty(this.getSelectedWorksheet(), true);
	}

	void deleteMenuItem_actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		Worksheet worksheet = this.getSelectedWorksheet();

		// If childless, then remove the node.
		if (this.popupMenuHostingPanel.getComponentCount() == 0)
		{
			// An empty slot is removed and its split collapses.
			this.removePanel(worksheet, this.popupMenuHostingPanel);
		}
		else
		{
			// A filled panel is only emptied and keeps its place in the tree.
			this.emptyPanel(worksheet, this.popupMenuHostingPanel);
		}
		this.setWorksheetDirty(worksheet, true);
	}

	/**
	 * Removes all panels contained in the root panel of the specified worksheet
	 * from the worksheet.
	 * 
	 * @param worksheet
	 *            The worksheet whose root panel is emptied.
	 */
	public void emptyRootPanel(Worksheet worksheet)
	{
		if (worksheet == null)
		{
			return;
		}
		BeanPanel rootPanel = worksheet.getRootBeanPanel();
		if (rootPanel == null)
		{
			return;
		}
		// Only a root that has content is emptied, and only then is the worksheet marked dirty.
		if (rootPanel.getComponentCount() > 0)
		{
			this.removePanel(worksheet, rootPanel);
			this.setWorksheetDirty(worksheet, true);
		}
	}

	/**
	 * Replaces existing worksheets with the specified ones. This method removes
	 * all panels from the <b>existing</b> worksheets contained in this
	 * workspace and adds all new worksheets to this workspace while invoking
	 * {@link #addWorksheet(Worksheet)} for each worksheet.
	 * <p>
	 * Specifying a worksheet that already exists in this {@link #tabbedPane}
	 * generates an unknown result (without notice).
	 * 
	 * @param newWorksheets
	 *            New worksheets that replace the existing ones
	 */
	public void replaceWorksheets(Worksheet[] newWorksheets)
	{
		final Worksheet selectedWorksheet = this.getSelectedWorksheet();
		final Worksheet[] existingWorksheets = this.getAllWorksheets();
		final Worksheet[] worksheets = newWorksheets;
		// Removing tabs can change the selection and so run tabbedPane_stateChanged.
		// resetWorksheet then finds no selected worksheet and returns.
		this.tabbedPane.removeAll();
		// The tabs are cleared at once, but the new worksheets are added only on a later
		// event-dispatch turn. Until then getWorksheetCount returns 0 and getAllWorksheets is
		// empty.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				for (int i = 0; i < worksheets.length; i++)
				{
					addWorksheet(worksheets[i]);
				}
				boolean found = false;
				for (int i = 0; i < existingWorksheets.length; i++)
				{
					found = false;
					for (int j = 0; j < worksheets.length; j++)
					{
						// The comparison is by identity. An old worksheet that is passed back in
						// is kept intact. Only worksheets left out have their panels emptied, and
						// only after the new ones are added.
						if (existingWorksheets[i] == worksheets[j])
						{
							found = true;
							break;
						}
					}
					if (found == false)
					{
						emptyRootPanel(existingWorksheets[i]);
					}
				}

				// The previous selection is kept if that worksheet is still present. Otherwise the
				// first tab is selected, and with no tabs nothing is.
				if (tabbedPane.indexOfComponent(selectedWorksheet) == -1)
				{
					if (getWorksheetCount() > 0)
					{
						setSelectedWorksheetIndex(0);
					}
				}
				else
				{
					setSelectedWorksheet(selectedWorksheet);
				}
			}
		});
	}

	/**
	 * Removes all panels from all worksheets. Note that the worksheet tabs are
	 * untouched.
	 */
	public void removeAllPanels()
	{
		Worksheet worksheet;
		for (int i = 0; i < this.getWorksheetCount(); i++)
		{
			worksheet = this.getWorksheet(i);
			this.emptyRootPanel(worksheet);
		}
	}

	/**
	 * Removes all panels and worksheets from the workspace.
	 */
	public void shutdown()
	{
		this.removeAllWorksheets();
	}

	/**
	 * Removes all worksheets.
	 */
	public void removeAllWorksheets()
	{
		// Works on a snapshot, because each removal shifts the indexes of the remaining tabs.
		Worksheet[] worksheets = this.getAllWorksheets();
		for (int i = 0; i < worksheets.length; i++)
		{
			this.removeWorksheet(worksheets[i]);
		}
	}

	private void addPanelListeners(Worksheet worksheet, BeanPanel panel)
	{
		worksheet.addPropertyChangeListener(panel);
		panel.addActionListener(this.desktop.getBeanBar());
	}

	void addListeners(Worksheet worksheet, BeanPanel panel)
	{
		// Applies the current border flag and the listeners to this panel and, through any
		// SplitPane, to every nested panel.
		panel.setBorderEnabled(this.beanPanelBorderEnabled);
		this.addPanelListeners(worksheet, panel);
		// Add to component within beanPanel
		if (panel.getComponentCount() == 0)
		{
			return;
		}
		Component comp = panel.getComponent();
		Component component = panel.getComponent(0);

		if (component instanceof SplitPane)
		{
			SplitPane sp = (SplitPane) component;
			BeanPanel topPanel = (BeanPanel) sp.getTopComponent();
			this.addListeners(worksheet, topPanel);
			BeanPanel bottomPanel = (BeanPanel) sp.getBottomComponent();
			this.addListeners(worksheet, bottomPanel);
		}
	}

	void addPanel(Worksheet worksheet, BeanPanel parentPanel,
			BeanPanel childPanel)
	{
		if (parentPanel == null)
		{
			return;
		}
		if (childPanel == null)
		{
			return;
		}

		// For now, we will not allow parentPanel with contents.
		if (parentPanel.getComponentCount() > 0)
		{
			return;
		}

		// Get the childPanel's content and use it for replacing the
		// parentPanel.
		if (childPanel.getComponentCount() == 0)
		{
			return;
		}

		// Adding the component to parentPanel takes it out of childPanel, since a component has
		// only one parent.
		Component component = childPanel.getComponent(0);
		parentPanel.add(component);

		// Add listeners
		this.addListeners(worksheet, parentPanel);
		parentPanel.removePropertyChangeListener(parentPanel);
		parentPanel.setBackground(Color.lightGray);
		worksheet.repaint();
	}

	/**
	 * Replaces the current root panel with the specified one.
	 * 
	 * @param worksheet
	 *            Worksheet that hosts the panel
	 * @param newRootPanel
	 *            The new root panel to set
	 */
	public void replaceRootPanel(Worksheet worksheet, BeanPanel newRootPanel)
	{
		if (worksheet == null)
		{
			return;
		}
		if (newRootPanel == null)
		{
			return;
		}

		BeanPanel fromRootPanel = (BeanPanel) worksheet.getComponent();
		if (fromRootPanel == null)
		{
			return;
		}
		// worksheet.getComponent must return the current root as a BeanPanel. The new root then
		// receives listeners for its whole tree.
		worksheet.remove(fromRootPanel);
		worksheet.add(newRootPanel);

		// Add listeners
		addListeners(worksheet, newRootPanel);
		newRootPanel.removePropertyChangeListener(newRootPanel);
		worksheet.validate();

		// Redraw the screen
		this.validate();
		this.repaint();
	}

	/**
	 * Resets the selected worksheet in this workspace by reapplying the bean
	 * panel border and border title settings. If index is -1, then the
	 * currently selected worksheet is reset.
	 * 
	 * @param index
	 *            The worksheet index to reset.
	 */
	public void resetWorksheet(int index)
	{
		// The valid range is -1 to tab count - 1, so -1 to 2 for three tabs. -1 keeps the current
		// selection.
		if (index < -1 || index >= tabbedPane.getTabCount())
		{
			return;
		}
		if (index != -1)
		{
			tabbedPane.setSelectedIndex(index);
		}
		Worksheet worksheet = this.getSelectedWorksheet();
		if (worksheet == null)
		{
			return;
		}
		String activeTopic = getSelectedWorksheetID();
		// the bean bar shows the bean limits of the selected worksheet
		if (desktop != null)
		{
			desktop.getBeanBar().setActiveWorksheetID(null, null, activeTopic);
		}
		// The setters are called with the current values only to reapply borders and titles to the
		// selected worksheet.
		this.setBeanPanelBorderEnabled(this.isBeanPanelBorderEnabled());
		this.setBeanPanelBorderTitleEnabled(this.isBeanPanelBorderTitleEnabled());
	}

	void tabbedPane_stateChanged(ChangeEvent e)
	{
		// This runs on every selection change, including the first tab being added, so each
		// worksheet gets the current border settings when it is shown.
		this.resetWorksheet(-1);
		// This goes through WorkspaceCommandBus, so every worksheet also receives worksheetTabbed.
		this.commandBus.execCommand("Workspace", "worksheetTabbed", this);
	}

	/**
	 * Saves the workspace title and all of its worksheets to the specified
	 * object output. {@link #readExternal(java.io.ObjectInput)} reads them back;
	 * the worksheets are added when this workspace is added to a container.
	 */
	public void writeExternal(ObjectOutput out) throws IOException
	{
		// These are the keys addNotify reads back: "Title", "Worksheet.<i>.Title", "Worksheet.<i>"
		// and "WorksheetCount". With two worksheets the map holds 6 entries: the title, two title
		// keys, two worksheet keys and the count 2.
		PersistenceMap map = new PersistenceMap(10);
		map.put("Title", this.getName());
		for (int i = 0; i < this.getWorksheetCount(); i++)
		{
			Worksheet worksheet = this.getWorksheet(i);
			map.put("Worksheet." + i + ".Title", worksheet.getName());
			map.put("Worksheet." + i, worksheet);
		}
		// Autoboxed to Integer, the type addNotify casts it back to.
		map.put("WorksheetCount", getWorksheetCount());
		out.writeObject(map);
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException
	{
		// Only the map is kept here. The worksheets are added later in addNotify, once this
		// workspace is in a container and can find its desktop. Externalizable runs the public
		// no-arg constructor first, so preInit and jbInit have already run.
		lateBindingMap = (PersistenceMap) in.readObject();
	}

	/**
	 * Returns all worksheet titles.
	 */
	public String[] getWorksheetTitles()
	{
		String[] worksheetNames = new String[this.getWorksheetCount()];
		for (int i = 0; i < worksheetNames.length; i++)
		{
			worksheetNames[i] = getWorksheet(i).getName();
		}
		return worksheetNames;
	}

	/**
	 * Returns this workspace name.
	 */
	public String toString()
	{
		return getName();
	}

	public ReturnDataObject[] execCommand(String topic, String command, Object dataObject)
	{
		// This is the same bus instance that preInit registered in the command space.
		return commandBus.execCommand(topic, command, dataObject);
	}
	
	public class WorkspaceCommandBus extends DefaultCommandBus
	{
		public ReturnDataObject[] execCommand(String topic, String command, Object dataObject)
		{
			// Results from this bus's own handlers come first, then each worksheet's results in
			// tab order.
			ReturnDataObject[] workspaceRetObjects = super.execCommand(topic, command, dataObject);
			ArrayList retList = new ArrayList(10);
			if (workspaceRetObjects != null) {
				for (int j = 0; j < workspaceRetObjects.length; j++) {
					retList.add(workspaceRetObjects[j]);
				}				
			}
			// Forward to all worksheets
			for (int i = 0; i < getWorksheetCount(); i++) {
				Worksheet worksheet = getWorksheet(i);
				if (worksheet != null) {
					// The result is iterated without a null check, so worksheet.execCommand must
					// return an array, even an empty one.
					ReturnDataObject[] nestedRetObjects = worksheet.execCommand(topic, command, dataObject);
					for (int j = 0; j < nestedRetObjects.length; j++) {
						retList.add(nestedRetObjects[j]);
					}
				}
			}
			return (ReturnDataObject[]) retList.toArray(new ReturnDataObject[0]);
		}
	}

	// Opens the desktop layout setup for the panel that hosts the popup menu.
	private void propertiesMenuItem_actionPerformed(ActionEvent e)
	{
		this.commandPost.execCommand("Bus/ACTIVE_DESKTOP", "Desktop",
				"openDesktopLayoutSetup", popupMenuHostingPanel);
	}

	// Prints the command posts of the panel that hosts the popup menu.
	void propertiesMenuItem_actionPerformed2(ActionEvent e)
	{
		try
		{
			InitialContext c = NamingService.getInitialContext();
			IBeanManager manager = (IBeanManager) c.lookup(IServiceNames.SVC_BEAN_MANAGER);

			manager.getBeanAgent(popupMenuHostingPanel);
			CommandPost[] commandPosts = popupMenuHostingPanel.getCommandPosts();
			System.out.println("BeanPanel CommandSpace Properties");
			System.out.println("=================================");
			for (int i = 0; i < commandPosts.length; i++)
			{
				String internTopic = commandPosts[i].getInternTopic();
				System.out.println("InternTopic = " + internTopic);
				String[] topics = commandPosts[i].getTopics();
				for (int j = 0; j < topics.length; j++)
				{
					System.out.println("topic = " + topics[j]);
				}
				System.out.println("CommandPost Dump");
				System.out.println("----------------");
				commandPosts[i].dump();
			}
			System.out.println();
		}
		catch (NamingException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Sets the flag indicating this workspace has been transiently created.
	 * 
	 * @param isTransient
	 *            true if this workspace is transient
	 */
	public void setTransient(boolean isTransient)
	{
		this.isTransient = isTransient;
	}

	/**
	 * Returns true if this workspace has been transiently created.
	 */
	public boolean isTransient()
	{
		return isTransient;
	}
}
