package com.quarivan.ui.desktop;

import com.quarivan.commandspace.CommandDescriptor;
import com.quarivan.commandspace.CommandPost;
import com.quarivan.commandspace.ICommandProvider;
import com.quarivan.commandspace.ReturnDataObject;
import com.quarivan.services.ICommandSpace;
import com.quarivan.services.IPreferenceManager;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;
import com.quarivan.ui.desktop.data.BeanBarDO;
import com.quarivan.ui.desktop.data.BeanDropDO;
import com.quarivan.ui.outlook.JOutlookBar;
import com.quarivan.ui.outlook.RolloverToggleButton;
import com.quarivan.ui.outlook.SelectAction;
import com.quarivan.ui.outlook.TabButton;
import com.quarivan.ui.swing.util.SwingUtil;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.BeanInfo;
import java.beans.Beans;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.swing.ImageIcon;

/**
 * <code>BeanBar</code> displays a list of views to be added.
 * It allows a new view to be added to any Worksheet instance in
 * the multiple-document interface (MDI).
 */
public class BeanBar extends JOutlookBar implements ActionListener
{
	/**
	 * Maps each worksheet ID to its own Dictionary of bean class name to Integer instance count.
	 * Buttons are enabled or disabled from these counts.
	 */
	private Dictionary worksheetDict = new Hashtable(6);
	private IPreferenceManager preferenceManager;
	private CommandPost commandPost = new CommandPost();

	/**
	 * Constructs a BeanBar object.
	 * 
	 */
	public BeanBar()
	{
		this((byte)1);
	}
	
	/**
	 * Constructs a BeanBar object with choice of icons.
	 * @param iconType		Type of displayed icons.
	 */
	public BeanBar(byte iconType)
	{
		super(iconType);

		// If the lookup fails, the error is only printed and the bar still works, but it is not
		// registered under "Bus/ACTIVE_DESKTOP", so the "Desktop" commands never reach it.
		try {
			InitialContext context = NamingService.getInitialContext();
			ICommandSpace commandSpace = (ICommandSpace) context.lookup(IServiceNames.SVC_COMMAND_SPACE);
			commandSpace.addCommandPost("Bus/ACTIVE_DESKTOP", commandPost);
			commandPost.addCommandProvider("Desktop", new BeanBarCommandProvider());
		} catch (NamingException ex) {
			ex.printStackTrace();
		}
	}

   /**
    * Adds a bean to a worksheet. It aborts if the worksheet already has a bean added.
    * @param panel BeanPanel object.
    * @param bean Bean to be added.
    * @param worksheetID ID of the worksheet.
    * @return <code>true</code> if the bean was added, 
    *         <code>false</code> if the bean was not added.
    */
	private boolean dropBean(BeanPanel panel, Component bean, String worksheetID)
	{
		// A panel holds at most one bean. A panel that already has a component is left unchanged
		// and reports false.
		if( panel != null && panel.getComponentCount() <= 0 )
		{
			panel.add(bean, worksheetID);
			panel.validate();
			return true;
		}
		else
		{
			return false;
		}		
	}
	
	/**
	 * Creates the bean of the given class and drops it in the panel,
	 * falling back to Beans.instantiate() if direct creation fails.
	 * @param panel
	 * @param className
	 */
	private void dropBean(BeanPanel panel, String className)
	{
		Component bean = null;
		
		Worksheet worksheet = (Worksheet) panel.getWorksheet();
		String worksheetID = worksheet.getWorksheetID();
		// prepare() and closePrepare() bracket the whole drop. closePrepare() runs even when both
		// ways of creating the bean fail.
		panel.prepare();
		try {
			bean = createBean(className);
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		if (bean != null)
		{
			if( dropBean(panel, bean, worksheetID) )
			{
				worksheet.setDirty(true);
			}
		}
		else
		{
			try {
				// Fallback when loading through this class's class loader fails. The null class
				// loader argument makes Beans.instantiate use the system class loader.
				bean = (Component)Beans.instantiate(null, className);
				if( dropBean(panel, bean, worksheetID) )
				{
					worksheet.setDirty(true);
				}
			}
			catch (ClassNotFoundException ex) {
				ex.printStackTrace();
			}
			catch (IOException ex) {
				ex.printStackTrace();
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			
		}
		// closePrepare() counts the bean on the BeanBar (updateBeanBar from the panel).
		panel.closePrepare();
		
		(BeanPanel.hasFocus) = null; // Reset focus
	}
	
	/**
	 * Processes all action events including BeanPanel drops.
	 */
	public void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
		if (source == null)
			return;
		
		// preferenceManager is set by loadIcons(); there is nothing to do before that.
		if ( preferenceManager == null )
		{
			return;
		}
		
		if (source instanceof BeanPanel) {
			BeanPanel panel = (BeanPanel) source;
			// The selected button's tool tip holds the bean class name, because loadIcons() passes
			// the class name as the tool tip text.
			RolloverToggleButton button = (RolloverToggleButton) getSelectedButton();
			if( button == null )
			{
				return;
			}
			// Returns early for an occupied panel, so that no bean is created that would be
			// refused.
			if( panel.getComponentCount() > 0 )
			{
				return;
			}
			String className = (String)button.getToolTipText();
			dropBean(panel, className);
			super.actionPerformed(event);
		} else if (source instanceof TabButton) {
			super.actionPerformed(event);
		}
	}
	
	/**
	 * Returns the maximum number of beans the application or user is allowed to add.
	 * @param className Qualified bean class name.
	 * 
	 * @return Returns &lt;0 for unlimited.
	 */
	private int getAllowedNumBeanInstances(String className)
	{
		// The limit is read from the property "desktop.bean.instance.<className>". A missing or
		// unparsable value gives -1. Callers test for a limit > 0, so 0 also means unlimited.
		String allowedNum = preferenceManager.getProperty("desktop.bean.instance." + className);
		int allowedNumInstances = -1;
		if ( allowedNum != null )
		{
			try {
				allowedNumInstances = Integer.parseInt(allowedNum);
			} catch (NumberFormatException ex) {
				allowedNumInstances = -1;
			}
		}
		return allowedNumInstances;
	}
	
	/**
	 * Updates the icon according to the number of times the beans are added the specified
	 * worksheet.
	 * @param subject	Subject
	 * @param sourceTag	Source tag
	 * @param worksheetID Active worksheet ID.
	 */
	public void setActiveWorksheetID(String subject, String sourceTag, String worksheetID)
	{
		if ( worksheetID == null )
		{
			return;
		}
		
		// Every button is enabled first, so that limits reached on the previously active worksheet
		// do not carry over. A worksheet with no counts leaves every button enabled.
		enableAllButtons();
		Dictionary beanInstanceDict = (Dictionary) worksheetDict.get(worksheetID);
		if ( beanInstanceDict == null )
		{
			return;
		}
		
		Enumeration enum1 = beanInstanceDict.keys();
		while (enum1.hasMoreElements())
		{
			String className = (String) enum1.nextElement();
			Integer numInstances = (Integer)beanInstanceDict.get(className);
			int allowedNumInstances = getAllowedNumBeanInstances(className);
			// With a limit of 2, a count of 2 disables the button and a count of 1 enables it.
			if ( allowedNumInstances > 0 && numInstances.intValue() >= allowedNumInstances )
			{
				if( isButtonEnabled(className) )
				{
					setButtonEnabled(className, false);
				}				
			}
			else
			{
				if( isButtonEnabled(className) == false )
				{
					setButtonEnabled(className, true);
				}
			}
		}
	}
	
	/**
	 * Updates the BeanBar status by removing the bean.
	 * @param worksheetID
	 * @param className
	 */
	void beanInstanceRemoved(String worksheetID, String className)
	{
		// Null IDs, unknown worksheets, unknown classes and a zero count are all ignored, so the
		// count never drops below zero here.
		if ( className == null || worksheetID == null )
		{
			return;
		}
		Dictionary beanInstanceDict = (Dictionary) worksheetDict.get(worksheetID);
		if ( beanInstanceDict == null )
		{
			return;
		}
		Integer numBeanInstances = (Integer)beanInstanceDict.get(className);
		if ( numBeanInstances == null )
		{
			return;
		}
		int numBeanInstancesIntVal = numBeanInstances.intValue();
		if ( numBeanInstancesIntVal == 0 )
		{
			return;
		}

		numBeanInstances = new Integer(--numBeanInstancesIntVal);
		beanInstanceDict.put(className, numBeanInstances);
		int allowedNumInstances = getAllowedNumBeanInstances(className);
		// The button is re-evaluated after the decrement. For example, with a limit of 2 and a
		// count going from 2 to 1, the button is enabled again.
		if ( allowedNumInstances > 0 && numBeanInstances.intValue() >= allowedNumInstances )
		{
			setButtonEnabled(className, false);
		}
		else
		{
			setButtonEnabled(className, true);
		}
	}
	
	/**
	 * Updates the BeanBar status by adding the bean.
	 * @param worksheetID
	 * @param className
	 */
	void beanInstanceAdded(String worksheetID, String className)
	{
		Dictionary beanInstanceDict = (Dictionary) worksheetDict.get(worksheetID);
		// The per-worksheet table is created the first time that worksheet gets a bean.
		if ( beanInstanceDict == null )
		{
			beanInstanceDict = new Hashtable(6);
			worksheetDict.put(worksheetID, beanInstanceDict);
		}

		Integer numBeanInstances = (Integer)beanInstanceDict.get(className);
		if ( numBeanInstances == null )
		{
			numBeanInstances = new Integer(1);
		}
		else
		{
			numBeanInstances = new Integer(numBeanInstances.intValue() + 1);
		}
		beanInstanceDict.put(className, numBeanInstances);
		
		int allowedNumInstances = getAllowedNumBeanInstances(className);
		if ( allowedNumInstances > 0 && numBeanInstances.intValue() >= allowedNumInstances )
		{
			setButtonEnabled(className, false);
		}
		else
		{
			setButtonEnabled(className, true);
		}
	}
	
	/**
	 * Applies a +1 or -1 change sent through the updateBeanBar command. A class with no count yet
	 * is stored as 1, whatever the value of addition. Otherwise addition is added to the stored
	 * count.
	 */
	void updateBeanInstanceStatus(String worksheetID, String className, int addition)
	{
		Dictionary beanInstanceDict = (Dictionary) worksheetDict.get(worksheetID);
		if ( beanInstanceDict == null )
		{
			beanInstanceDict = new Hashtable(6);
			worksheetDict.put(worksheetID, beanInstanceDict);
		}

		Integer numBeanInstances = (Integer)beanInstanceDict.get(className);
		if ( numBeanInstances == null )
		{
			numBeanInstances = new Integer(1);
		}
		else
		{
			numBeanInstances = new Integer(numBeanInstances.intValue() + addition);
		}
		beanInstanceDict.put(className, numBeanInstances);
		
		int allowedNumInstances = getAllowedNumBeanInstances(className);
		if ( allowedNumInstances > 0 && numBeanInstances.intValue() >= allowedNumInstances )
		{
			setButtonEnabled(className, false);
		}
		else
		{
			setButtonEnabled(className, true);
		}
	}
	
	private Component createBean(String className) throws Exception
	{
		// Uses the loader that loaded BeanBar. newInstance() needs an accessible no-argument
		// constructor, and any failure is thrown to the caller.
		Class bean = (Class)this.getClass().getClassLoader().loadClass(className);
		
		return (Component) bean.newInstance();
	}
	
    /**
     * Loads the icons of the beans listed for each user selectable tab
     * in the preferences.
     */
	void loadIcons()
	{
		// The preference manager is looked up lazily on the first call. actionPerformed() ignores
		// every event until this has happened.
		if ( preferenceManager == null )
		{
			try {
				InitialContext context = NamingService.getInitialContext();
				preferenceManager = (IPreferenceManager) 
					context.lookup(IServiceNames.SVC_PREFERENCE_MANAGER);
			} catch (NamingException ex) {
				ex.printStackTrace();
			}
		}
		
		String tabs = preferenceManager.getProperty("beanbar.tabs");
		boolean useBeanLoader = true;
		if ( tabs != null )
		{
			// "beanbar.tabs" is a comma-separated list of tab names. Each tab's bean class names
			// come from "beanbar.tab.<tab>", also separated by commas.
			StringTokenizer st = new StringTokenizer(tabs, ",");
			while (st.hasMoreTokens()) {
				String tab = st.nextToken().trim();
				String beans = preferenceManager.getProperty("beanbar.tab." + tab);
				if ( beans != null )
				{					
					StringTokenizer stBean = new StringTokenizer(beans, ",");
					if ( useBeanLoader == false )
					{
						String imagesURL = preferenceManager.
										getProperty("beanbar.tab." + tab + ".images");
						String shortNames = preferenceManager.
										getProperty("beanbar.tab." + tab + ".short");
						
						StringTokenizer stURL = new StringTokenizer(imagesURL, ",");
						StringTokenizer stShort = null;
						if ( shortNames != null )
						{
							stShort = new StringTokenizer(shortNames, ",");					
						}
						String imageURL = null;
						ImageIcon image = null;
						while (stBean.hasMoreTokens())
						{
							
							if ( stURL.hasMoreElements() )
							{
								imageURL = stURL.nextToken();
							}
							else
							{
								imageURL = null;
							}
							String className = stBean.nextToken();
							String shortName;
							if ( stShort == null )
							{
								shortName = getShortName(className);
								if ( shortName == null )
								{
									shortName = className;
								}
							}
							else
							{
								shortName = stShort.nextToken();
							}							
							try {
								image = new ImageIcon(new URL(imageURL));
							} catch (MalformedURLException ex) {
								image = null;
							}
						}
					}
					else
					{
						while (stBean.hasMoreTokens())
						{
							String beanClassName = stBean.nextToken();
							beanClassName = beanClassName.trim();
							try {
								BeanInfo beanInfo = getBeanInfo(beanClassName);
								// Icons are tried in this order: the 32x32 color icon, then the
								// 16x16 color icon, then the bundled /images/Bean24.gif resource.
								Image image = beanInfo.getIcon(BeanInfo.ICON_COLOR_32x32);
								if (image == null)
									image = beanInfo.getIcon(BeanInfo.ICON_COLOR_16x16);
								ImageIcon icon = null;
								if( image == null )
								{
									URL url = BeanBar.class.getResource("/images/Bean24.gif");
									icon = new ImageIcon(url);
								}
								else
								{		
									icon = new ImageIcon(image);
								}
								String shortName = beanInfo.getBeanDescriptor().getShortDescription();
								// The class name is both the routing client and the tool tip. The
								// bean descriptor's short description becomes the action name.
								addIcon(beanClassName, tab, shortName, icon, beanClassName);
							} catch (Exception ex) {
								// A failure with one bean, including a null BeanInfo from
								// getBeanInfo(), is shown in a dialog and loading continues with
								// the next bean.
								SwingUtil.showErrorMessageDialog(this, ex);
							}
						}						
					}
				}
			}
		}
	}
	
	/**
	 *
	 * @param client		Command routing identifier.
	 * @param rolloverTabName	Rollover tab name.
	 * @param actionName	Unique action name.
	 * @param imageIcon		Image icon.
	 * @param toolTipText	Tool tip text.
	 * @see com.quarivan.ui.outlook.SelectAction
	 */
	public void addIcon(String client, String rolloverTabName, String actionName, ImageIcon imageIcon, String toolTipText)
	{
		// Icons with no client or no tab are silently skipped.
		if ( client == null || rolloverTabName == null )
		{
			return;
		}
		
		addIcon(rolloverTabName, new SelectAction(actionName, null, imageIcon, toolTipText, client));
	}
	
	private BeanInfo getBeanInfo(String beanClassName) throws ClassNotFoundException
	{
		BeanInfo info = null;
		try {
			// Returns null when introspection fails. A class that cannot be found is thrown as
			// ClassNotFoundException.
			Class bean = (Class)this.getClass().getClassLoader().loadClass(beanClassName);
			info = Introspector.getBeanInfo(bean);
		} catch (IntrospectionException ex) {
			System.out.println("Error occurred while loading bean: " + beanClassName);
			ex.printStackTrace();
		}
		return info;		
	}
	
	private String getShortName(String className)
	{
		String shortName = null;
		// "a.b.Cls" gives "Cls". A name with no dot or with a trailing dot is returned whole.
		int index = className.lastIndexOf('.');
		if ( index != -1 && index < className.length() - 1 )
		{
			shortName = className.substring(index+1);
		}
		else
		{
			shortName = className;
		}
		return shortName;
	}
	
	public class BeanBarCommandProvider implements ICommandProvider
	{
		private CommandDescriptor[] commandDescriptors;
		
		public BeanBarCommandProvider()
		{
			// The command names match the method names of this provider.
			commandDescriptors = new CommandDescriptor[] {
					new CommandDescriptor(
							"updateBeanBar", 
							"Updates the BeanBar with the bean instance status provided by the data object."),
					new CommandDescriptor(
							"dropBean", 
							"Drops the bean to the specified BeanPanel."),
					};
		}

		public CommandDescriptor[] getCommandDescriptors()
		{
			return commandDescriptors;
		}

		/**
		 * Updates the BeanBar by deleting/adding the specified bean.
		 * @param targetTopic Target topic, i.e., this method's command name.
		 * @param sourceInternTopic Source intern topic.
		 * @param beanBarDO Data object containing the deleted/added bean.
		 * @return Always null, i.e., no return object provided.
		 */
		public ReturnDataObject updateBeanBar(String targetTopic, String sourceInternTopic, BeanBarDO beanBarDO)
		{
			int addition;
			// exists true counts as an added bean (+1). false counts as a removed bean (-1).
			if ( beanBarDO.exists )
			{
				addition = 1;
			}
			else
			{
				addition = -1;
			}
			BeanBar.this.updateBeanInstanceStatus(beanBarDO.worksheetID, beanBarDO.className, addition);
			return null;
		}
		
		/**
		 * Drops the specified bean class in the specified BeanPanel.
		 * @param targetTopic Target topic, i.e., this method's command name.
		 * @param sourceInternTopic Source intern topic.
		 * @param beanDropDO Data object containing the BeanPanel to drop the bean
		 *                   and the bean class name.
		 * @return Always null, i.e., no return object provided.
		 */
		public ReturnDataObject dropBean(String targetTopic, String sourceInternTopic, BeanDropDO beanDropDO)
		{
			BeanBar.this.dropBean(beanDropDO.beanPanel, beanDropDO.className);
			return null;
		}

	}

}
