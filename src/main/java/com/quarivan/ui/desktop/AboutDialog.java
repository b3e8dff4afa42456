package com.quarivan.ui.desktop;

import com.quarivan.services.IPreferenceManager;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;
import com.quarivan.ui.swing.util.CopyrightPanel;
import com.quarivan.ui.swing.util.PropertyTablePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.net.URL;

import javax.naming.InitialContext;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.table.DefaultTableModel;

/**
 * AboutDialog is a dialog containing copyright information. It can also
 * show product specific information by using the logo and copyright properties.
 * It also includes System information. The two tabs shown on the dialog are
 * About and Info.
 * <p>
 * Alternatively, you can use the following system property to change the
 * dialog title. The value, if defined, will override the title set by the
 * caller.
 * <p>
 * System.setProperty("com.quarivan.ui.desktop.AboutDialog.title", "about_title")
 *
 * @see CopyrightPanel
 */
public class AboutDialog extends JDialog {
	private static final String ID_NAME = "Name";
	private static final String ID_VALUE = "Value";
	private DefaultTableModel mInfoTableModel;
	JPanel mMainPanel = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JTabbedPane mTabbedPane = new JTabbedPane();
    JPanel mLogoPanel = new JPanel();
    JPanel mInfoPanel = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    BorderLayout borderLayout3 = new BorderLayout();
    private CopyrightPanel mCopyrightPanel = new CopyrightPanel();
	private JScrollPane scrollPane = new JScrollPane();

	private PropertyTablePanel propertyTablePanel = new PropertyTablePanel();

	/**
    * Creates AboutDialog on the owner component.
    */
    public AboutDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        // A set system property replaces the title passed in, including the empty title from the
        // no-argument constructor.
        title = System.getProperty("com.quarivan.ui.desktop.AboutDialog.title");
        if (title != null) {
        	setTitle(title);
        }
        // If jbInit throws, for example on a failed naming lookup, postInit and pack are skipped
        // and the dialog is left partly built.
        try {
            jbInit();
            postInit();
            pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
    * Creates AboutDialog on the owner component.
    */
    public AboutDialog() {
        this(null, "", false);
    }

    private void postInit()
    {
    	// The logo stays null whenever the naming lookup, the preference manager or the resource
    	// fails; such failures are ignored.
    	Icon logo = null;
    	try {
    		InitialContext initial = NamingService.getInitialContext();
    		IPreferenceManager pm = (IPreferenceManager) initial.lookup(IServiceNames.SVC_PREFERENCE_MANAGER);
    		URL url = pm.getResource("image.naf.splash");
    		if (url != null) {
    			logo = new ImageIcon(url);
    		}
    	} catch (Exception e) {
    		
    	}
		this.mCopyrightPanel.setLogo(logo);
		// The Info tab lists every JVM system property.
		propertyTablePanel.setProperties(System.getProperties());
    }
    //Component initialization
    private void jbInit() throws Exception {
        mMainPanel.setLayout(borderLayout1);
        mLogoPanel.setLayout(borderLayout2);
        mInfoPanel.setLayout(borderLayout3);
        mMainPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        this.scrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
        getContentPane().add(mMainPanel);

        mMainPanel.add(mTabbedPane, BorderLayout.CENTER);
        // Unlike postInit, a lookup failure here propagates out of jbInit.
        InitialContext initial = NamingService.getInitialContext();
		IPreferenceManager pm = (IPreferenceManager) initial.lookup(IServiceNames.SVC_PREFERENCE_MANAGER);
		mTabbedPane.addTab("About", new ImageIcon(pm.getResource("image.about16")), mLogoPanel, null);
        mTabbedPane.addTab("Info", new ImageIcon(pm.getResource("image.info16")), mInfoPanel, null);
        mLogoPanel.add(mCopyrightPanel,  BorderLayout.CENTER);

        mInfoPanel.add(this.scrollPane, BorderLayout.CENTER);
		scrollPane.getViewport().add(propertyTablePanel, null);
    }

    /** Centers the window on top of the parent window or screen. */
    private void centerWindow() {
        Point parentLocation;
        Dimension frameSize;
        Component parent = getParent();
        if (parent != null && parent.isShowing() && (parent instanceof Frame || parent instanceof Dialog)) {
            frameSize = parent.getSize();
            parentLocation = parent.getLocation();
        } else {
            parentLocation = new Point(0, 0);
            frameSize = Toolkit.getDefaultToolkit().getScreenSize();
        }
        Dimension windowSize = getSize();
        // A dialog larger than its parent gets a negative offset and extends above and to the left
        // of it.
        setLocation(parentLocation.x + (frameSize.width - windowSize.width) / 2,
                parentLocation.y + (frameSize.height - windowSize.height) / 2);
    }

    /**
     * Sets logo properties.
     * 
     * @param pLogoIcon
     *            Logo icon
     */
    public void setLogo(Icon pLogoIcon)
    {
    	this.mCopyrightPanel.setLogo(pLogoIcon);
    	// A new logo can change the dialog's size, so it is repacked and recentered.
    	// setLogoResource does not do this.
    	pack();
    }
    
    /**
     * Sets the logo using resourcre URL.
     * @param pResource Resource URL name of the logo
     */
    public void setLogoResource(String pResource)
    {
    	this.mCopyrightPanel.setLogoResource(pResource);
    }
    
    /**
     * Sets the copyright string.
     * @param pCopyright Copyright string
     */
    public void setCopyright(String pCopyright)
    {
    	this.mCopyrightPanel.setCopyright(pCopyright);    	
    }
    
    /**
     * Sets the visibility of the copyright string.
     * @param pVisible True to make visible; false to make invisible.
     */
    public void setCopyrightVisble(boolean pVisible)
    {
    	this.mCopyrightPanel.setCopyrightVisble(pVisible);    	
    }

	/** Packs and centers the window on top of the parent window or screen. **/
	public void pack()
	{
		super.pack();
		centerWindow();
	}
}
