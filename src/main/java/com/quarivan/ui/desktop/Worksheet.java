package com.quarivan.ui.desktop;

import com.quarivan.commandspace.CommandSpace;
import com.quarivan.commandspace.DefaultCommandBus;
import com.quarivan.commandspace.ICommandBus;
import com.quarivan.commandspace.ReturnDataObject;
import com.quarivan.persist.PersistenceMap;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Holds exactly one root BeanPanel. Panels nest as SplitPanes whose top and bottom components are
 * BeanPanels. Content restored by readExternal is applied late, in addNotify.
 */
public class Worksheet extends JPanel implements Externalizable
{
   static final long serialVersionUID = 1001L;
   
   // Late binding fields
	private transient PersistenceMap lateBindingMap = null;
	private boolean dirty = false;
	
	private boolean borderEnabled = false;

	/**
	 * This stays null if the naming lookup in the constructor fails.
	 */
	private ICommandBus commandBus;
	
	/**
	 * The owner desktop.
	 */
	protected Desktop desktop = null;
	
	/**
	 * The workspace
	 */
	protected Workspace workspace;
	
	/**
	 * The Object ID. It is the ID of each created object. The first object has an id of 1.
	 */
	int oid = ++objectCount;
	
	/**
	 * The total number of created objects. It increases
	 * by 1 for each Worksheet object created.
	 */
	private static int objectCount = 0;
	

	/**
	 * Creates a Worksheet instance.
	 */
	public Worksheet()
	{
		// With no workspace, the late-binding step in addNotify is the only place that looks one
		// up from the ancestor chain.
		this("", null);
	}
	
	/**
	 * Creates a Worksheet instance.
	 * @param title
	 * @param workspace
	 */
	public Worksheet(String title, Workspace workspace) 
	{
		try {
			InitialContext initial = NamingService.getInitialContext();
			CommandSpace commandSpace = (CommandSpace)initial.lookup(IServiceNames.SVC_COMMAND_SPACE);
			// The bus is registered under getWorksheetID(), so the ID must stay the same for the
			// bus to stay matched.
			this.commandBus = commandSpace.addCommandBus(getWorksheetID());
		} catch (NamingException ex) {
			ex.printStackTrace();
		}
		
		// This runs before workspace is assigned, so the constructor's title is never forwarded to
		// workspace.setWorksheetTitle.
		setName(title);
		this.workspace = workspace;
		setLayout(new BorderLayout());
		
		// Add root bean panel
		BeanPanel beanPanel = new BeanPanel(workspace, this);
		// This goes through the overridden add, which accepts only the first component.
		add(beanPanel);
		
		// Forwards this worksheet's property changes to the root bean panel
		addPropertyChangeListener(beanPanel);
		
	}
	
	/**
	 * Sets the owner desktop.
	 * @param desktop The desktop to set
	 */
	void setDesktop(Desktop desktop)
	{
		this.desktop = desktop;
		// A null desktop is stored without removing a BeanBar listener that an earlier desktop
		// registered.
		if (desktop == null) {
			return;
		}
		
		// Registers the desktop's BeanBar as an action listener of the root bean panel
		BeanPanel beanPanel = getRootBeanPanel();
		beanPanel.addActionListener(desktop.getBeanBar());
	}

	/**
	 * On joining a hierarchy, the worksheet finds its desktop if it has none. It then applies the
	 * map read by readExternal, at most once.
	 */
	public void addNotify() 
	{
		super.addNotify();
		if (desktop == null) {
			desktop = Desktop.findDesktop(this);
			setDesktop(desktop);
		}

		// Late binding
		if (lateBindingMap == null) {
			return;
		}
		
		// The restored root panel replaces the default one created in the constructor.
		BeanPanel rootPanel = (BeanPanel)lateBindingMap.get("RootBeanPanel");
		if (workspace == null) {
			// A Workspace ancestor is required here when none was given. Otherwise
			// replaceRootPanel is called on null.
			workspace = (Workspace) SwingUtilities.getAncestorOfClass(Workspace.class, this);
		}
		workspace.replaceRootPanel(this, rootPanel);
		String title = (String)lateBindingMap.get("Title");
		// The workspace is known by now, so this title is forwarded to it. The title is null if
		// none was saved.
		setName(title);
		
		// The map is cleared so that a later addNotify, for example after re-parenting, does not
		// apply it again.
		lateBindingMap = null;
	}
	
	// Sets the worksheet name without sending the notification to the workspace.
	void setNameNoWorkspace(String name)
	{
		// This bypasses the workspace.setWorksheetTitle call that setName makes.
		super.setName(name);
	}
	
	/**
	 * Overrides setName() to send the notification to the workspace
	 * @param name the name to set
	 * @see #setNameNoWorkspace(String)
	 */
	@Override
	public void setName(String name)
	{
		super.setName(name);
		if (workspace != null) {
		    // The workspace is told by worksheet ID, so the ID must match the one it already
		    // holds.
		    workspace.setWorksheetTitle(getWorksheetID(), name);
		}
	}
	
	/**
	 * Replaces the current root BeanPanel with the specified root BeanPanel.
	 * @param newRootPanel the root panel to replace the existing root panel
	 */
	public void setRootPanel(BeanPanel newRootPanel)
	{
		if (newRootPanel == null) return; 
		// The old root must be removed first, because add refuses any component while one is
		// present.
		BeanPanel oldRootPanel = (BeanPanel)getComponent();
		if (oldRootPanel != null) remove(oldRootPanel);
		add(newRootPanel);
		// The workspace must be non-null here.
		workspace.addListeners(this, newRootPanel);
		removePropertyChangeListener(oldRootPanel);
		repaint();
	}
	
	/**
	 * Returns the associated workspace.
	 * @return the workspace
	 */
	public Workspace getWorkspace()
	{
		return workspace;
	}

	/**
	 * Sets dirty flag to true or false.
	 * @param dirty Dirty flag to set
	 */
	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	/**
	 * Returns true if the content has been modified since last load/save.
	 * @return true if the content has been modified since last load/save
	 */
	public boolean isDirty()
	{
		return dirty;
	}
	
	/**
	 * Returns the worksheet ID. The ID has the following format:
     * <code>"Worksheet." &lt;hashcode&gt;</code>
     * where the hashcode is the hash code of this object.
     * @return the worksheet ID
     */
	public String getWorksheetID()
	{
		// The ID is built from the identity hash, so it differs between runs and is not part of
		// the saved state.
		return "Worksheet." + hashCode();
	}
	
	/**
	 * Notifies its children that borderEnabled has changed. This notification
	 * allows the children to handle such state change accordingly.
	 * @param newBorderEnabled new borderEnabled state
	 */
	public void notifyChildrenBorderEnabled(boolean newBorderEnabled)
	{
		// Delivered to the root bean panel, which listens for property
		// changes on this worksheet.
		firePropertyChange("borderEnabled", !newBorderEnabled, newBorderEnabled);
	}
	
	/**
	 * Notifies its children that borderTitleEnabled has changed. This notification
	 * allows the children to handle such state change accordingly.
	 * @param newBorderTitleEnabled new borderTitleEnabled state
	 */
	public void notifyChildrenBorderTitleEnabled(boolean newBorderTitleEnabled)
	{
		// Delivered to the root bean panel, which listens for property
		// changes on this worksheet.
		firePropertyChange("borderTitleEnabled", !newBorderTitleEnabled, newBorderTitleEnabled);
	}
	
	/**
     * Appends the specified component to the end of this <code>Worksheet</code> object.
     * @param comp The component to be added
     * @return The added component.
     */
	public Component add(Component comp)
    {
		// return null if this panel already has the root panel
		if (getComponentCount() == 1) {
			// A second component is dropped and null is returned. Every add overload routes here,
			// ignoring constraints, index and name.
			return null;
		}
		
    	super.add(comp, BorderLayout.CENTER);
    	return comp;
    }
    
	/**
     * @param comp The component to be added
     * @param constraints The constraints
     */
    public void add(Component comp, Object constraints)
    {
    	add(comp);
    } // add(Component, Object)
    
    /**
     * @param comp The component to be added
     * @param constraints The constraints
     * @param index The index position at which the component is added
     */
    public void add(Component comp, Object constraints, int index)
    {
    	add(comp);
    } // add(Component, Object, int)
    
    /**
     * @param comp The component to be added
     * @param index The index position at which the component is added
     */   
    public Component add(Component comp, int index)
    {
    	return add(comp);
    } // add(Component, int)
    
    /**
     * @param name The component name
     * @param comp The component to be added
     */   
    public Component add(String name, Component comp)
    {
    	return add(comp);
    } // add(String, Component)
    
    /**
     * Returns the root component.
     * @return the root component or null if none
     */
    public Component getComponent()
    {
    	// The root panel is always the only child.
    	if (getComponentCount() == 0) {
    		return null;
    	}
    	return getComponent(0);
    }
    
    /**
     * Returns the root BeanPanel.
     * @return the root BeanPanel or null if none
     */
    public BeanPanel getRootBeanPanel()
    {
    	// This throws ClassCastException if the only child is not a BeanPanel.
    	return (BeanPanel)getComponent();
    }
    
    /**
     * Forces all the split panes to load their divider positions.
     * The root bean panel is recursively traversed to load all
     * the split pane divider positions. This method should be called
     * when the worksheet loads from a file before the GUI appears.
     */
    public void packSplitPane()
    {
    	// Walk throught the split panes.
    	// Depth first recursion
    	packSplitPane(getRootBeanPanel());
    }
    
    /**
     * Traversal is depth first and each split pane is packed before the panes nested in its
     * halves. The panel must be non-null, so the root must exist. Any child that is neither a
     * SplitPane nor a BeanPanel ends the descent.
     */
    private void packSplitPane(BeanPanel panel)
    {
    	if (panel.getComponentCount() == 0) {
    		return;
    	}
    	Component comp = panel.getComponent(0);
    	if (comp instanceof SplitPane) {
    		SplitPane sp = (SplitPane)comp;
    		sp.pack();
    		// Both halves must be non-null BeanPanels, because the recursion does not check for
    		// null.
    		BeanPanel topPanel = (BeanPanel)sp.getTopComponent();
    		packSplitPane(topPanel);
    		BeanPanel bottomPanel = (BeanPanel)sp.getBottomComponent();
    		packSplitPane(bottomPanel);
    	} else if (comp instanceof BeanPanel) {
    		packSplitPane((BeanPanel)comp);
    	}
    }
    
    /**
     * Writes the owner component fields
     * @param out the output stream to write this object
     * @exception IOException if an I/O error occurs
     * @see ObjectOutput#writeObject(Object)
     */
    public void writeExternal(ObjectOutput out) throws IOException
    {
       // A null title is left out of the map, and addNotify then sets a null name.
       PersistenceMap map = new PersistenceMap(2);
       map.put("RootBeanPanel", getRootBeanPanel());
       String title = getName();
		if (title != null) {
			map.put("Title", title);
		}
       out.writeObject(map);
    }

    /**
     * Reads the owner component content from the file.
     * @param in the input stream from which this object is read
     * @exception IOException if an I/O error occurs
     * @see ObjectInput#readObject()
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
    	// Save a copy for late binding.
    	lateBindingMap = (PersistenceMap)in.readObject();
    }
    
    /**
     * Returns the name of this workseet.
     * @return name of the worksheet
     */
    public String toString()
    {
    	return getName();
    }
    
    /**
     * Returns all bean panels in this worksheet. This method
     * traverses the BeanPanels recursively to obtain all nested bean panels.
     * @return All the bean panels in this worksheet
     */
	public BeanPanel[] getAllBeanPanels()
	{
	    BeanPanel beanPanel = getRootBeanPanel();
	    // Pre-order: each panel comes before its nested panels, and the top half before the bottom
	    // half.
	    ArrayList panelList = getBeanPanels(beanPanel, new ArrayList(10));
	    
	    return (BeanPanel [])panelList.toArray(new BeanPanel[0]);
	}

	// Adds the given panel and all its nested bean panels to panelList
	private ArrayList getBeanPanels(BeanPanel panel, ArrayList panelList)
	{
	    if (panel == null) return panelList;
	    
	    panelList.add(panel);
	    
	    if (panel.getComponentCount() == 0) {
	    	return panelList;
	    }
	    
	    Component component = panel.getComponent(0);
	    
		if (component instanceof SplitPane) {
			SplitPane sp = (SplitPane)component;
			BeanPanel topPanel = (BeanPanel)sp.getTopComponent();
			getBeanPanels(topPanel, panelList);
			BeanPanel bottomPanel = (BeanPanel)sp.getBottomComponent();
			getBeanPanels(bottomPanel, panelList);
		}

		return panelList;
	}
	
    /**
     * Returns the BeanPanel of the specified Swing component.
     * 
     * @param comp
     *            the component to search for the bean panel
     * @return the bean panel containing the specified component or null
     *         if the component is not found.
     */
    public BeanPanel getBeanPanel(Component comp)
    {
	// A panel matches only when its component is the identical object. The first match in
	// traversal order wins.
	BeanPanel[] panels = getAllOccupiedLeafBeanPanels();
	Component[] comps = new Component[panels.length];
	for (int i = 0; i < comps.length; i++) {
	    if (comp == panels[i].getComponent()) {
		return panels[i];
	    }
	}
	return null;
    }
	
	/**
	 * Returns true if the specified component is installed in this worksheet.
	 * @param comp the Java component to search for
	 * @return true if the component is installed in this worksheet
	 */
	public boolean hasComponent(Component comp)
	{
		Component[] comps = getAllBeans();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] == comp) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true if a component of exactly the specified class
	 * exists in this worksheet.
	 * @param compClass the Java component class to search for
	 * @return true if the component class exists in this worksheet
	 */
	public boolean hasComponent(Class compClass)
	{
		return getComponent(compClass) != null;
	}
	
	/**
	 * Returns a Swing/AWT component instance whose class is exactly the
	 * specified class.
	 * @param compClass the Java component class to search for
	 * @return the component that has the specified class; null if the
	 *         component not found
	 */
	public Component getComponent(Class compClass)
	{
		Component[] comps = getAllBeans();
		for (int i = 0; i < comps.length; i++) {
			// The class must match exactly, so subclasses do not count. The first match in
			// traversal order is returned.
			if (comps[i].getClass() == compClass) {
				return comps[i];
			}
		}
		return null;
	}
	
	/**
	 * Returns ALL leaf bean panels, occupied and unoccupied, installed in
	 * this worksheet. Leaf bean panels are contained in regular bean panels  
	 * @return All the leaf bean panel installed in this worksheet
	 */
	public BeanPanel[] getAllLeafBeanPanels()
	{
	    BeanPanel beanPanel = getRootBeanPanel();
	    ArrayList panelList = getLeafBeanPanels(beanPanel, new ArrayList(10));
	    
	    return (BeanPanel [])panelList.toArray(new BeanPanel[0]);
	}
	
	private ArrayList getLeafBeanPanels(BeanPanel panel, ArrayList panelList)
	{
	    if (panel == null) return panelList;
	    
	    // An empty panel is a leaf. So is a panel whose child is not a SplitPane, even a nested
	    // BeanPanel, which is not descended into.
	    if (panel.getComponentCount() == 0) {
	    	panelList.add(panel);
	    } else {
	    	Component component = panel.getComponent(0);
			if (component instanceof SplitPane) {
				SplitPane sp = (SplitPane)component;
				BeanPanel topPanel = (BeanPanel)sp.getTopComponent();
				getLeafBeanPanels(topPanel, panelList);
				BeanPanel bottomPanel = (BeanPanel)sp.getBottomComponent();
				getLeafBeanPanels(bottomPanel, panelList);
			} else {
				panelList.add(panel);
			}
	    }

	    return panelList;
	}

	/**
	 * Returns the occupied leaf bean panels 
	 * @return the occupied leaf bean panels
	 */
	public BeanPanel[] getAllOccupiedLeafBeanPanels()
	{
	    BeanPanel beanPanel = getRootBeanPanel();
	    ArrayList panelList = getOccupiedLeafBeanPanels(beanPanel, new ArrayList(10));
	    
	    return (BeanPanel [])panelList.toArray(new BeanPanel[0]);
	}

	
	private ArrayList getOccupiedLeafBeanPanels(BeanPanel panel, ArrayList panelList)
	{
	    if (panel == null) return panelList;
	    
	    // Empty panels are skipped, so only panels holding a bean or a split are considered.
	    if (panel.getComponentCount() == 0) {
	    	return panelList;
	    }
	    
	    Component component = panel.getComponent(0);
	    
		if (component instanceof SplitPane) {
			SplitPane sp = (SplitPane)component;
			BeanPanel topPanel = (BeanPanel)sp.getTopComponent();
			getOccupiedLeafBeanPanels(topPanel, panelList);
			BeanPanel bottomPanel = (BeanPanel)sp.getBottomComponent();
			getOccupiedLeafBeanPanels(bottomPanel, panelList);
		} else {
			panelList.add(panel);
		}

		return panelList;
	}
	
    /**
     * Returns all beans installed in this worksheet. This method
     * traverses the BeanPanels recursively to obtain all nested beans.
     * @return All the beans installed in this worksheet
     */
	public Component[] getAllBeans()
	{
	    BeanPanel[] panels = getAllOccupiedLeafBeanPanels();
	    Component[] comps = new Component[panels.length];
	    for (int i = 0; i < comps.length; i++) {
	    	// Each occupied leaf's single child is its bean. The order is top half before bottom
	    	// half.
	    	comps[i] = (Component)panels[i].getComponent();
	    }
	    
	    return comps;
	}

	// Collects the beans beneath the given panel into panelList
	private ArrayList getBeans(BeanPanel panel, ArrayList panelList)
	{
	    if (panel.getComponentCount() == 0) {
	    	return panelList;
	    }
	    
	    Component component = panel.getComponent(0);
	    
		if (component instanceof SplitPane) {
			SplitPane sp = (SplitPane)component;
			BeanPanel topPanel = (BeanPanel)sp.getTopComponent();
			getBeanPanels(topPanel, panelList);
			BeanPanel bottomPanel = (BeanPanel)sp.getBottomComponent();
			getBeanPanels(bottomPanel, panelList);
		} else {
			panelList.add(component);
		}

		return panelList;
	}
	
	/**
	 * Executes the specified command on all Swing/AWT components
	 * installed in this worksheet.
	 * @param topic associated topic name
	 * @param command command name specific the subscribers
	 * @param dataObject data object to be transferred; specified by
	 *                   the command. This may be null.
	 */
	public ReturnDataObject[] execCommand(String topic, String command, Object dataObject)
	{
		// This requires the naming lookup in the constructor to have succeeded, because commandBus
		// is null otherwise.
		return commandBus.execCommand(topic, command, dataObject);
	}
	
	/**
	 * WorksheetCommandBus contains the BeanPanel command bus as
	 * a nested command bus.
	 */
	public class WorksheetCommandBus extends DefaultCommandBus 
	{
	
		/**
		 * Executes the specified command on all Swing/AWT components
		 * installed in this worksheet and beneath it. It first executes
		 * the command on the subscribers installed in this Worksheet object.
		 * Then it executes the command on the nested BeanPanel object.
		 * 
		 * @param topic associated topic name
		 * @param command command name specific the subscribers
		 * @param dataObject data object to be transferred; specified by
		 *                   the command. This may be null.
		 */
		public ReturnDataObject[] execCommand(String topic, String command, Object dataObject)
		{
			// This bus's own subscribers run first, then the root bean panel's. Results are
			// concatenated in that order, null arrays are skipped, and the result is never null.
			ReturnDataObject[] nestedRetObjects = super.execCommand(topic, command, dataObject);
			ArrayList retList = new ArrayList(10);
			// Build a temporary list.
			if (nestedRetObjects != null) {
				for (int j = 0; j < nestedRetObjects.length; j++) {
					retList.add(nestedRetObjects[j]);
				}
			}
			// getRootBeanPanel refers to the enclosing Worksheet's root panel.
			BeanPanel beanPanel = getRootBeanPanel();
			nestedRetObjects = beanPanel.execCommand(topic, command, dataObject);
			if (nestedRetObjects != null) {
				for (int j = 0; j < nestedRetObjects.length; j++) {
					retList.add(nestedRetObjects[j]);
				}
			}
			return (ReturnDataObject[])retList.toArray(new ReturnDataObject[0]);
		}
		
	} // WorksheetCommandBus

}
