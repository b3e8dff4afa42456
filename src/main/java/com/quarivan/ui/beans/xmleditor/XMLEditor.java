/*
 * Provides a Swing panel for loading, editing and saving an XML document shown as a tree, with a
 * toolbar above a location combo box and a DOMSplitTreePanel that holds the DOM tree. Documents
 * arrive from a URL typed or chosen in a file dialog, from a Java Web Start file service stream,
 * or as a skeleton built from a wizard's document type and DTD. Each load parses with a validating
 * Xerces parser, passes the Document to setDocument, records the location in a most-recently-used
 * combo list, and calls resetUI to clear the dirty flag and recompute button states. Save writes
 * the tree's current Document back to currentLocationURL or a chosen target, while edit buttons
 * delegate to the split panel. Externalization stores divider positions and the location list, and
 * addNotify applies them once after deserialization.
 */
package com.quarivan.ui.beans.xmleditor;

import com.quarivan.persist.PersistenceMap;
import com.sun.xml.parser.Resolver;
import com.sun.xml.tree.XmlDocument;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Externalizable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.io.StringBufferInputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.jnlp.FileContents;
import javax.jnlp.FileOpenService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.tree.MutableTreeNode;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLEditor extends JPanel implements Externalizable
{

	static final long serialVersionUID = 1001;
	/**
	 * Cap on the location list enforced by addURLToLocationComboBox: with 10 entries, adding a new
	 * URL first removes index 9 and then inserts at index 0, so the count stays at 10. Entries
	 * restored in addNotify are appended with addItem and do not pass through this check.
	 */
	private static final int MAX_NUM_LOCATIONS = 10;
	/**
	 * Shared by every instance and loaded once by the static block; it stays null when the bundle
	 * is missing, and then getResourceString returns null for every key.
	 */
	private static ResourceBundle resources;
	/**
	 * Filled by readExternal and consumed by the Runnable that addNotify posts, which sets it back
	 * to null; null means there is nothing to restore.
	 */
	private PersistenceMap lateBindingMap = null;

	/**
	 * Starts true, is cleared by resetUI, by a successful save and by the New button, and can be
	 * set from outside through setDirty.
	 */
	private boolean dirty = true;

	/**
	 * Starts as file:/ from preInit; it seeds the AWT file dialog's directory and is handed to
	 * each new document wizard.
	 */
	private URL workingURL;
	/**
	 * Built on first use by getFileDialog and then reused, so its starting directory is fixed when
	 * it is first created.
	 */
	private FileDialog fileDialog;
	/**
	 * Target of the Save and Refresh buttons; null means both do nothing.
	 */
	private URL currentLocationURL;
	/**
	 * Reset to null after every use, so each press of New builds a fresh wizard dialog.
	 */
	private NewDocumentWizardDialog newDocumentWizardDialog;
	private BorderLayout borderLayout1 = new BorderLayout();
	/**
	 * Holds the DOMTree and the undo, clipboard and delete state that enableButtons reads; it
	 * receives this editor in its constructor.
	 */
	private DOMSplitTreePanel domSplitTreePanel = new DOMSplitTreePanel(this);
	private JPanel mainPanel = new JPanel();
	private JToolBar toolbar = new JToolBar();
	private BorderLayout borderLayout2 = new BorderLayout();
	private JButton saveButton = new JButton();
	private JButton cutButton = new JButton();
	private JButton pasteButton = new JButton();
	private JButton copyButton = new JButton();
	private JButton undoButton = new JButton();
	private JButton deleteButton = new JButton();
	private JButton propertiesButton = new JButton();
	private JButton redoButton = new JButton();
	private JButton saveAsButton = new JButton();
	private JLabel locationLabel = new JLabel();
	private JPanel locationPanel = new JPanel();
	private BorderLayout borderLayout3 = new BorderLayout();
	private JComboBox locationComboBox = new JComboBox();
	private JButton openButton = new JButton();
	private JButton newButton = new JButton();
	/**
	 * Horizontal struts, created in jbInit, that separate the toolbar's button groups.
	 */
	private Component component1;
	private Component component2;
	private Component component3;
	private JButton locationButton = new JButton();
	private JButton refreshButton = new JButton();

	static {
		// The bundle base name etc.XMLEditor is looked up through the class path for the default
		// locale; a miss prints a message and leaves resources null instead of failing class
		// loading.
		try {
			resources = ResourceBundle.getBundle("etc.XMLEditor", Locale
					.getDefault());
		} catch (MissingResourceException ex) {
			System.err.println("etc/XMLEditor.properties not found");
		}

	}

	/**
	 * preInit must run first so workingURL exists before any dialog can use it; an exception from
	 * jbInit is printed and construction continues, and postInit then applies icons and bundle
	 * tooltips over the plain text jbInit set.
	 */
	public XMLEditor()
	{
		preInit();
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		postInit();
	}
	
	/**
	 * A parse failure of the fixed file:/ URL would be printed and leave workingURL null.
	 */
	private void preInit()
	{
		try {
			workingURL = new URL("file:/");
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		}
	}

	private void postInit()
	{
		initResources();
	}
	
	/**
	 * Restores state saved by writeExternal once the panel joins a displayable hierarchy. The work
	 * is posted with invokeLater so it runs later on the event dispatch thread. Each value is read
	 * in its own try block, so a failure for one divider leaves that divider at its current
	 * position without stopping the others.
	 */
	public void addNotify()
	{
		super.addNotify();
		if (lateBindingMap == null) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				try {
					// Any exception from reading or applying this value is ignored and the divider
					// is left where it was.
					int loc = lateBindingMap.getInt("DOMSplitTreePanel.Main.DividerLocation");
					domSplitTreePanel.setMainSplitPaneDividerLocation(loc);
				} catch (Exception ex) {
				}
				try {
					int loc = lateBindingMap.getInt("DOMSplitTreePanel.Top.DividerLocation");
					domSplitTreePanel.setTopSplitPaneDividerLocation(loc);
				} catch (Exception ex) {
				}			
				try {
					int loc = lateBindingMap.getInt("DOMSplitTreePanel.Bottom.DividerLocation");
					domSplitTreePanel.setBottomSplitPaneDividerLocation(loc);
				} catch (Exception ex) {
					
				}

				int count;
				try {
					// Keys LocationURL.0 up to LocationURL.(count-1) match those writeExternal
					// produced; with count 2, LocationURL.0 and LocationURL.1 are appended in that
					// order, keeping the saved top-to-bottom order. If a read fails partway
					// through, the entries already added stay.
					count = lateBindingMap.getInt("NumLocationURLs");
					for (int i = 0; i < count; i++ ) {
						String path = (String)lateBindingMap.get("LocationURL." + i);
						locationComboBox.addItem(path);
					}
				} catch (Exception ex) {
				}
				// Clearing the map makes the restore happen only once, even if addNotify runs
				// again later.
				lateBindingMap = null;
			}
		});		
	}

	/**
	 * Builds the component tree and wires every button to its handler method. New, Open, Save and
	 * Properties start enabled while the others start disabled until enableButtons recomputes
	 * them. The tooltips and the label text set here are replaced by bundle strings in
	 * initResources, and a key missing from the bundle leaves a null tooltip or label text.
	 */
	void jbInit() throws Exception
	{
		component1 = Box.createHorizontalStrut(16);
		component2 = Box.createHorizontalStrut(16);
		component3 = Box.createHorizontalStrut(16);
		this.setLayout(borderLayout1);
		mainPanel.setLayout(borderLayout2);
		saveButton.setEnabled(true);
		saveButton.setToolTipText("Save to file");
		saveButton.setMnemonic('S');
		saveButton.setRolloverEnabled(true);
		saveButton.setMargin(new Insets(0, 0, 0, 0));
		saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		saveButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				saveButton_actionPerformed(e);
			}
		});
		cutButton.setEnabled(false);
		cutButton.setToolTipText("Cut selected tree nodes");
		cutButton.setMnemonic('T');
		cutButton.setRolloverEnabled(true);
		cutButton.setMargin(new Insets(0, 0, 0, 0));
		cutButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		cutButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cutButton_actionPerformed(e);
			}
		});
		pasteButton.setEnabled(false);

		pasteButton
				.setToolTipText("Paste cut/copied tree nodes into the selected tree node");
		pasteButton.setMnemonic('P');
		pasteButton.setRolloverEnabled(true);
		pasteButton.setMargin(new Insets(0, 0, 0, 0));
		pasteButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		pasteButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				pasteButton_actionPerformed(e);
			}
		});
		copyButton.setEnabled(false);
		copyButton.setToolTipText("Copy selected tree nodes");
		copyButton.setMnemonic('C');
		copyButton.setRolloverEnabled(true);
		copyButton.setMargin(new Insets(0, 0, 0, 0));
		copyButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		copyButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				copyButton_actionPerformed(e);
			}
		});
		undoButton.setEnabled(false);
		undoButton.setToolTipText("Undo the last change");
		undoButton.setMnemonic('U');
		undoButton.setRolloverEnabled(true);
		undoButton.setMargin(new Insets(0, 0, 0, 0));
		undoButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		undoButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				undoButton_actionPerformed(e);
			}
		});
		deleteButton.setEnabled(false);
		deleteButton.setToolTipText("Delete the selected tree nodes");
		deleteButton.setMnemonic('D');
		deleteButton.setRolloverEnabled(true);
		deleteButton.setMargin(new Insets(0, 0, 0, 0));
		deleteButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		deleteButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				deleteButton_actionPerformed(e);
			}
		});
		propertiesButton.setToolTipText("Edit properties");
		propertiesButton.setMnemonic('R');
		propertiesButton.setRolloverEnabled(true);
		propertiesButton.setMargin(new Insets(0, 0, 0, 0));
		propertiesButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		locationLabel.setText("Location");
		locationPanel.setLayout(borderLayout3);
		borderLayout3.setHgap(4);
		borderLayout1.setVgap(4);
		borderLayout2.setVgap(4);
		// Because the box is editable, typing a location and confirming it, or choosing an entry,
		// fires the action listener, which loads that URL through setXMLURL.
		locationComboBox.setEditable(true);
		locationComboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				locationComboBox_actionPerformed(e);
			}
		});
		openButton.setToolTipText("Open new file");
		openButton.setMnemonic('O');
		openButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				openButton_actionPerformed(e);
			}
		});
		openButton.setMargin(new Insets(0, 0, 0, 0));
		newButton.setToolTipText("Clear and create new file");
		newButton.setMnemonic('N');
		newButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				newButton_actionPerformed(e);
			}
		});
		newButton.setMargin(new Insets(0, 0, 0, 0));
		this.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		locationButton.setToolTipText("Open location window");
		locationButton.setMargin(new Insets(0, 6, 0, 6));
		locationButton.setText("...");
		locationButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				locationButton_actionPerformed(e);
			}
		});
		redoButton.setEnabled(false);
		redoButton.setToolTipText("Redo the last undo");
		redoButton.setMargin(new Insets(0, 0, 0, 0));
		redoButton.setMnemonic('R');
		redoButton.setRolloverEnabled(true);
		redoButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				redoButton_actionPerformed(e);
			}
		});
		saveAsButton.setMnemonic('A');
		saveAsButton.setRolloverEnabled(true);
		saveAsButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				saveAsButton_actionPerformed(e);
			}
		});
		saveAsButton.setEnabled(false);
		saveAsButton.setToolTipText("Save as...");
		saveAsButton.setMargin(new Insets(0, 0, 0, 0));
		refreshButton.setMnemonic('F');
		refreshButton.setEnabled(false);
		refreshButton.setToolTipText("Reload the XML file");
		refreshButton.setMargin(new Insets(0, 0, 0, 0));
		refreshButton.setRolloverEnabled(true);
		refreshButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				refreshButton_actionPerformed(e);
			}
		});
		// Order in the toolbar: file buttons, a strut, clipboard buttons, a strut, undo, redo and
		// delete, a strut, refresh and properties, and finally glue that takes up the remaining
		// width.
		toolbar.add(newButton, null);
		toolbar.add(openButton, null);
		toolbar.add(saveButton, null);
		toolbar.add(saveAsButton, null);
		toolbar.add(component1, null);
		toolbar.add(cutButton, null);
		toolbar.add(copyButton, null);
		toolbar.add(pasteButton, null);
		toolbar.add(component2, null);
		toolbar.add(undoButton, null);
		toolbar.add(redoButton, null);
		toolbar.add(deleteButton, null);
		toolbar.add(component3, null);
		toolbar.add(refreshButton, null);
		toolbar.add(propertiesButton, null);
		toolbar.add(Box.createGlue(), null);
		// The location row sits above the tree panel inside mainPanel, and the toolbar sits above
		// mainPanel in this panel.
		mainPanel.add(locationPanel, BorderLayout.NORTH);
		mainPanel.add(domSplitTreePanel, BorderLayout.CENTER);
		locationPanel.add(locationLabel, BorderLayout.WEST);
		locationPanel.add(locationComboBox, BorderLayout.CENTER);
		locationPanel.add(locationButton, BorderLayout.EAST);
		this.add(toolbar, BorderLayout.NORTH);
		this.add(mainPanel, BorderLayout.CENTER);
	}

	/**
	 * Runs five passes, and each pass reads the row count again because expanding a row inserts
	 * its children as new rows below it. Rows added during a pass shift later indices, so a single
	 * pass can open more than one level, but expansion still stops after the fifth pass rather
	 * than walking the whole tree.
	 */
	private void expandTree(DOMTree tree)
	{

		int rows = 0;
		for (int levels = 0; levels <= 4; ++levels) {
			rows = tree.getRowCount();
			for (int i = 0; i < rows; ++i) {
				tree.expandRow(i);
			}
		}
	}

	/*******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************
	 * <b>Function:</b> createIBMDocument2 <br> <b>Description:</b> This method parses the
	 * given input source into a DOM document. <br>
	 * <b>Parameters:</b> InputSource inputSource - Input document <br> <b>Returns:</b> Document -
	 * Document object
	 ******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************/
	private static Document createIBMDocument2(InputSource inputSource)
	{
		// Parses with validation on and with neither external general nor external parameter
		// entities loaded, without the error handler and normalization that
		// createIBMDocument(InputSource) adds. IOException and SAXException are printed and give
		// null, while other runtime exceptions propagate to the caller.
		if (inputSource == null) {
			return null;
		}

		// InternalParser is passed to the Errors constructor elsewhere, which takes a DOMParser,
		// so it is a Xerces DOMParser type and keeps the parsed tree for getDocument.
		InternalParser parser = new InternalParser();
		Document doc = null;

		try {
			// These are standard SAX feature URIs: validation is turned on, and both kinds of
			// external entity are left unresolved.
			parser.setFeature("http://xml.org/sax/features/validation", true);

			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			// Time to fetch the doc
			parser.parse(inputSource);

			parser.getDocument();
			doc = parser.getDocument();

		} catch (java.io.IOException e) {
			e.printStackTrace();
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
		}

		return doc;
	}

	/**
	 * Same parser setup as createIBMDocument2, but the path is given to the parser as a system ID
	 * string, so it can be a file path or a URI. It is used by setXMLFile; a parse failure is
	 * printed and gives null.
	 */
	private static Document createIBMDocument(String filePath)
	{
		if (filePath == null) {
			return null;
		}

		InternalParser parser = new InternalParser();
		Document doc = null;

		try {
			parser.setFeature("http://xml.org/sax/features/validation", true);

			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			// Time to fetch the doc
			parser.parse(filePath);

			parser.getDocument();
			doc = parser.getDocument();

		} catch (java.io.IOException e) {
			e.printStackTrace();
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
		}

		return doc;
	}

	/*******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************
	 * <b>Function:</b> createDocument <br> <b>Description:</b> This method parses the
	 * given file into an XmlDocument. <br>
	 * <b>Parameters:</b> String filePath - Input document <br> <b>Returns:</b> XmlDocument -
	 * Document object
	 ******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************/
	private static XmlDocument createDocument(String filePath)
	{
		if (filePath == null) {
			return null;
		}
		XmlDocument doc = null;
		InputSource input = null;

		try {
			input = Resolver.createInputSource(new File(filePath));
			doc = XmlDocument.createXmlDocument(input, false);
			doc.write(System.out);
		} catch (SAXParseException err) {
			System.out.println("** Parsing error" + ", line "
					+ err.getLineNumber() + ", uri " + err.getSystemId());
			System.out.println("   " + err.getMessage());
		} catch (SAXException e) {
			Exception x = e.getException();
			((x == null) ? e : x).printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return doc;
	}
	
	/**
	 * Returns null both when the bundle failed to load and when the key is missing, so every
	 * caller must accept a null result.
	 */
	public static String getResourceString(String key) {
		
		if (resources == null) {
			return null;
		}
		String str;
		try {
			str = (String)resources.getString(key);
		} catch (MissingResourceException ex) {
			str = null;
		}
		return str;
	}
	
	/**
	 * Resolves the bundle's string through Class.getResource of the loaded bundle object's own
	 * class, so a relative name resolves against that class's package rather than this one's;
	 * initResources instead uses this class's loader. Returns null when the key is missing.
	 */
	public static URL getResource(String key)
	{
		String name = getResourceString(key);
		if (name != null) {
			URL url = resources.getClass().getResource(name);
			return url;
		}
		return null;
	}
	

	/**
	 * Makes the toolbar buttons flat by hiding their borders and content area until the pointer
	 * rolls over them. Each icon is loaded through this class's loader from a name taken from the
	 * bundle, and the bundle tooltips and label text replace those set in jbInit. The location
	 * button keeps its painted border and gets no rollover adapter.
	 */
	public void initResources()
	{
		newButton.setBorderPainted(false);
		openButton.setBorderPainted(false);
		saveButton.setBorderPainted(false);
		saveAsButton.setBorderPainted(false);
		cutButton.setBorderPainted(false);
		copyButton.setBorderPainted(false);
		pasteButton.setBorderPainted(false);
		undoButton.setBorderPainted(false);
		redoButton.setBorderPainted(false);
		deleteButton.setBorderPainted(false);
		refreshButton.setBorderPainted(false);
		propertiesButton.setBorderPainted(false);

		newButton.setContentAreaFilled(false);
		openButton.setContentAreaFilled(false);
		saveButton.setContentAreaFilled(false);
		saveAsButton.setContentAreaFilled(false);
		cutButton.setContentAreaFilled(false);
		copyButton.setContentAreaFilled(false);
		pasteButton.setContentAreaFilled(false);
		undoButton.setContentAreaFilled(false);
		redoButton.setContentAreaFilled(false);
		deleteButton.setContentAreaFilled(false);
		refreshButton.setContentAreaFilled(false);
		propertiesButton.setContentAreaFilled(false);
		
		ClassLoader cl = this.getClass().getClassLoader();
		newButton.setIcon(new ImageIcon(cl.getResource(getResourceString("newImage"))));
		openButton.setIcon(new ImageIcon(cl.getResource(getResourceString("openImage"))));
		saveButton.setIcon(new ImageIcon(cl.getResource(getResourceString("saveImage"))));
		saveAsButton.setIcon(new ImageIcon(cl.getResource(getResourceString("saveAsImage"))));
		cutButton.setIcon(new ImageIcon(cl.getResource(getResourceString("cutImage"))));
		copyButton.setIcon(new ImageIcon(cl.getResource(getResourceString("copyImage"))));
		pasteButton.setIcon(new ImageIcon(cl.getResource(getResourceString("pasteImage"))));
		undoButton.setIcon(new ImageIcon(cl.getResource(getResourceString("undoImage"))));
		redoButton.setIcon(new ImageIcon(cl.getResource(getResourceString("redoImage"))));
		deleteButton.setIcon(new ImageIcon(cl.getResource(getResourceString("deleteImage"))));
		refreshButton.setIcon(new ImageIcon(cl.getResource(getResourceString("refreshImage"))));
		propertiesButton.setIcon(new ImageIcon(cl.getResource(getResourceString("propertiesImage"))));
		newButton.setToolTipText(getResourceString("newToolTip"));
		openButton.setToolTipText(getResourceString("openToolTip"));
		saveButton.setToolTipText(getResourceString("saveToolTip"));
		saveAsButton.setToolTipText(getResourceString("saveAsToolTip"));
		cutButton.setToolTipText(getResourceString("cutToolTip"));
		copyButton.setToolTipText(getResourceString("copyToolTip"));
		pasteButton.setToolTipText(getResourceString("pasteToolTip"));
		undoButton.setToolTipText(getResourceString("undoToolTip"));
		redoButton.setToolTipText(getResourceString("redoToolTip"));
		deleteButton.setToolTipText(getResourceString("deleteToolTip"));
		refreshButton.setToolTipText(getResourceString("refreshToolTip"));
		propertiesButton.setToolTipText(getResourceString("propertiesToolTip"));
		locationButton.setToolTipText(getResourceString("locationOpenToolTip"));
		locationLabel.setText(getResourceString("locationLabel"));
	
		// One shared adapter serves all twelve buttons; it finds the button from the event's
		// source.
		ButtonRolloverMouseAdapter adapter = new ButtonRolloverMouseAdapter();
		newButton.addMouseListener(adapter);
		openButton.addMouseListener(adapter);
		saveButton.addMouseListener(adapter);
		saveAsButton.addMouseListener(adapter);
		cutButton.addMouseListener(adapter);
		copyButton.addMouseListener(adapter);
		pasteButton.addMouseListener(adapter);
		undoButton.addMouseListener(adapter);
		redoButton.addMouseListener(adapter);
		deleteButton.addMouseListener(adapter);
		refreshButton.addMouseListener(adapter);
		propertiesButton.addMouseListener(adapter);
		
	}
	
	/**
	 * Shows a button's border while the pointer is over it and hides it again when the pointer
	 * leaves. The cast to JButton relies on the adapter being attached only to JButtons.
	 */
	private class ButtonRolloverMouseAdapter extends MouseAdapter
	{
		public void mouseEntered(MouseEvent e)
		{
			JButton button = (JButton)e.getSource();
			button.setBorderPainted(true);
		}

		public void mouseExited(MouseEvent e)
		{
			JButton button = (JButton)e.getSource();
			button.setBorderPainted(false);
		}		
	}

	/**
	 * Loads a document from a path or URI string straight into the tree and refreshes the buttons.
	 * Unlike setXMLURL, it does not change currentLocationURL, the location list or the dirty
	 * flag, and it does not pack the panel. A null path or a failed parse leaves the current tree
	 * untouched.
	 */
	public void setXMLFile(String filePath)
	{
		if (filePath == null) {
			return;
		}

		Document newRoot = createIBMDocument(filePath);
		if (newRoot == null) {
			return;
		}

		DOMTree domTree = domSplitTreePanel.getDOMTree();
		domTree.setDocument(newRoot);
		expandTree(domTree);
		enableButtons();
	}

	/**
	 * New, Open and Save are always enabled and Properties always disabled, while the clipboard,
	 * undo, redo, delete and Save As states come from the split panel. Refresh depends on the
	 * location list being non-empty, not on currentLocationURL, so after openNewXML with a
	 * non-empty list Refresh is enabled but does nothing.
	 */
	void enableButtons()
	{
		newButton.setEnabled(true);
		openButton.setEnabled(true);
		saveButton.setEnabled(true);
		saveAsButton.setEnabled(domSplitTreePanel.hasDocument());
		cutButton.setEnabled(domSplitTreePanel.isCutEnabled());
		copyButton.setEnabled(domSplitTreePanel.isCopyEnabled());
		pasteButton.setEnabled(domSplitTreePanel.isPasteEnabled());
		undoButton.setEnabled(domSplitTreePanel.isUndoEnabled());
		redoButton.setEnabled(domSplitTreePanel.isRedoEnabled());
		deleteButton.setEnabled(domSplitTreePanel.isDeleteEnabled());
		refreshButton.setEnabled(locationComboBox.getItemCount() > 0);
		propertiesButton.setEnabled(false);
	}
	
	/*******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************
	 * <b>Function:</b> createIBMDocument <br> <b>Description:</b> This method parses the
	 * XML document at the given URL into a DOM document. <br>
	 * <b>Parameters:</b> URL url - Input document <br> <b>Returns:</b> Document -
	 * Document object
	 ******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************/
	private static Document createIBMDocument(URL url)
	{
		if (url == null) {
			return null;
		}

		InternalParser parser = new InternalParser();
		Document doc = null;


		try {
			parser.setFeature("http://xml.org/sax/features/validation", true);
			
			parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", true);
			parser.setFeature("http://apache.org/xml/features/continue-after-fatal-error", true);
			parser.setFeature("http://apache.org/xml/features/domx/grammar-access", true);

			parser.setErrorHandler(new Errors(parser));
			parser.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace", false);

			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			// Time to fetch the doc
			URLConnection conn = url.openConnection();

			// Opening and then closing the connection's input stream makes an unreachable URL fail
			// here with an IOException, which is printed and gives null before the parser starts.
			// The parser then fetches the URL again itself from its string form.
			conn.getInputStream().close();
			parser.parse(url.toString());
			doc = parser.getDocument();
			// Merges adjacent text nodes so the tree does not show a split run of text as several
			// nodes.
			doc.normalize();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Package-private twin of the URL variant with the same features and error handler, parsing an
	 * already-open input source. openNewXML and the stream form of setXMLURL both use it.
	 */
	static Document createIBMDocument(InputSource inputSource)
	{
		if (inputSource == null) {
			return null;
		}

		InternalParser parser = new InternalParser();
		Document doc = null;
		
		try {
			parser.setFeature("http://xml.org/sax/features/validation", true);
			
			parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", true);
			parser.setFeature("http://apache.org/xml/features/continue-after-fatal-error", true);
			parser.setFeature("http://apache.org/xml/features/domx/grammar-access", true);

			parser.setErrorHandler(new Errors(parser));
			parser.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace", false);

			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			// Time to fetch the doc
			parser.parse(inputSource);
			doc = parser.getDocument();
			doc.normalize();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
		}

		return doc;
	}
	
	/*******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************
	 * <b>Function:</b> createDocument <br> <b>Description:</b> This method parses the
	 * XML document at the given URL into an XmlDocument. <br>
	 * <b>Parameters:</b> URL url - Input document <br> <b>Returns:</b> XmlDocument -
	 * Document object
	 ******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************/
	private static XmlDocument createDocument(URL url)
	{
		if (url == null) {
			return null;
		}
		XmlDocument doc = null;
		InputSource input = null;

		try {
			input = Resolver.createInputSource(url, false);
			doc = XmlDocument.createXmlDocument(input, false);
			java.io.FileWriter writer = new java.io.FileWriter("c:/sft/data/xxx.xml");
			doc.write(writer, "UTF-8");
			writer.close();
		} catch (SAXParseException err) {
			System.out.println("** Parsing error" + ", line "
					+ err.getLineNumber() + ", uri " + err.getSystemId());
			System.out.println("   " + err.getMessage());
		} catch (SAXException e) {
			Exception x = e.getException();
			((x == null) ? e : x).printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return doc;
	}


	/*******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************
	 * <b>Function:</b> openNewXML <br>
	 * <b>Description:</b> This method opens a new XML file given the document
	 * type and DTD URL <br> <b>Parameters:</b> String docType, URL dtdURL - document type and associated dtd <br>
	 * <b>Returns:</b> void 
	 ******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************/
	public void openNewXML(String docType, URL dtdURL) {
		
	
		// Without a DTD URL there is nothing to build, and the current document is kept.
		if (dtdURL == null) {
			return;
		}
		
		
		if (docType == null) {
			// A null document type falls back to the root element name Test.
			docType = "Test";
		}
		String header;
		
		// Craft a document header using dtd URL
		header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		// getFile keeps only the path and query of the DTD URL, dropping protocol and host. For
		// docType order and DTD file:/c:/dtd/order.dtd, the text is the XML declaration, then
		// <!DOCTYPE order SYSTEM "/c:/dtd/order.dtd">, then <order></order>.
		header = header + "<!DOCTYPE " + docType + " SYSTEM \"" + dtdURL.getFile() + "\">";
		header = header + "<" + docType + "></" + docType + ">";
		
		new StringBufferInputStream(header);
		// The input source built from the reader has no system ID, only the character text.
		StringReader reader = new StringReader(header);
		InputSource inputSource = new InputSource(reader);

		Document doc = createIBMDocument(inputSource);
		if (doc == null) {
			return;
		}

		// SchemaParser is built from the freshly parsed skeleton, and getTypeNode then supplies
		// the node for the document type that populateTree fills in below.
		SchemaParser schemaParser = new SchemaParser(doc);
		
		// The new document has no location yet, so Save and Refresh do nothing for it.
		currentLocationURL = null;
		setDocument(doc);
		
		// Two getChildAt(0) steps pick the node under which populateTree adds children; this
		// assumes the model's root has a first child that itself has a first child.
		Node typeNode = schemaParser.getTypeNode(docType);
		DOMTree domTree = domSplitTreePanel.getDOMTree();
		DOMTreeModel model = (DOMTreeModel)domTree.getModel();
		MutableTreeNode rootTreeNode = (MutableTreeNode)model.getRoot();
		MutableTreeNode parentTreeNode = (MutableTreeNode)rootTreeNode.getChildAt(0);
		parentTreeNode = (MutableTreeNode)parentTreeNode.getChildAt(0);
		domSplitTreePanel.populateTree(typeNode, schemaParser, doc, parentTreeNode);
		// resetUI comes after populateTree, so the generated content does not count as an unsaved
		// change and the buttons reflect the populated tree.
		resetUI();
	}
	
	/**
	 * The order matters: dirty is cleared, the split panel is reset, and only then does
	 * enableButtons read the panel's undo and clipboard state, so the buttons match the reset
	 * panel.
	 */
	private void resetUI()
	{
		dirty = false;
		domSplitTreePanel.resetUI();
		enableButtons();	
	}

	/*******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************
	 * <b>Function:</b> setXMLURL <br>
	 * <b>Description:</b> This method sets the root node by means of XML
	 * stream <br> <b>Parameters:</b> String urlPath, InputStream inputStream <br>
	 * <b>Returns:</b> void 
	 ******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************/
	public void setXMLURL(String urlPath, InputStream inputStream) throws java.net.MalformedURLException {

		// A null stream returns at once and changes nothing, not even the dirty flag.
		if (inputStream == null) {
			return;
		}
			
		InputSource inputSource = new InputSource(inputStream);
		Document doc = createIBMDocument(inputSource);  		
		// The stream has no location, so Save and Refresh do nothing for its document.
		currentLocationURL = null;
		setDocument(doc);
		// A null urlPath, as passed by the Web Start open path, leaves the location list
		// unchanged.
		addURLToLocationComboBox(urlPath);
		resetUI();
		// validate and repaint follow the tree swap so the new layout and contents are shown right
		// away.
		validate();
		repaint();
	}
	
	/*******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************
	 * <b>Function:</b> setXMLURL <br>
	 * <b>Description:</b> This method sets the root node by means of XML file or URL <br>
	 * <b>Parameters:</b> URL url - XML file or URL <br>
	 * <b>Returns:</b> void 
	 ******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************/
	public void setXMLURL(URL url) throws java.net.MalformedURLException {

		// A null URL returns at once without touching currentLocationURL.
		if (url == null) {
			return;
		}
		
		// For the file protocol, fail if the file does not exist.
		String protocol = url.getProtocol();
		if (protocol.equals("file")) {
			// For file:/c:/x.xml, getFile gives /c:/x.xml, and a missing file is reported through
			// MalformedURLException, which every caller in this class prints.
			File file = new File(url.getFile());
			if (!file.exists()) {
				throw new java.net.MalformedURLException("File not found.");
			}			
		}
		// This is the only place currentLocationURL is set (openNewXML and the stream variant
		// clear it). Save and Refresh do nothing until a document has been loaded through this
		// method. The field is set before parsing, so a parse failure still leaves it pointing at
		// the new URL.
		currentLocationURL = url;
	
		// A failed parse gives null, which setDocument ignores, so the previous tree stays visible
		// while the combo box and the buttons are still updated.
		Document doc = createIBMDocument(url);
	
		setDocument(doc);
		addURLToLocationComboBox(url);
		resetUI();
		validate();
		repaint();
	}
	
	/**
	 * Null is ignored; otherwise the URL's string form is what the combo box stores and what
	 * writeExternal saves.
	 */
	private void addURLToLocationComboBox(URL url)
	{
		if (url == null) {
			return;
		}
		addURLToLocationComboBox(url.toString());
	}
	
	/**
	 * Keeps a most-recently-used list. An entry already present is selected where it is and not
	 * moved; a new entry is inserted at the top, after the last entry is evicted when the cap is
	 * reached. Example: with [a, b, c], adding b selects index 1 and leaves the order as it was,
	 * while adding d gives [d, a, b, c] with index 0 selected.
	 */
	private void addURLToLocationComboBox(String urlPath)
	{
		if (urlPath == null) {
			return;
		}
		
		// Check to see if urlPath exists
		ComboBoxModel model = locationComboBox.getModel();
		int index = -1;
		for (int i = 0; i < model.getSize(); i++) {
			// The cast assumes every item is a String, which holds for entries added by this class
			// and by addNotify.
			String path = (String)model.getElementAt(i);
			if (path.equals(urlPath)) {
				index = i;
				break;
			}
		}
		if (index == -1) {
			if (locationComboBox.getItemCount() >= MAX_NUM_LOCATIONS) {
				// the last item in the MRU list
				locationComboBox.removeItemAt(locationComboBox.getItemCount() - 1);	
			}
			locationComboBox.insertItemAt(urlPath, 0);
			index = 0;
		}
		locationComboBox.setSelectedIndex(index);
	}

	/*******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************
	 * <b>Function:</b> saveXML <br>
	 * <b>Description:</b> saves the XML tree to a file or URL <br>
	 * <b>Parameters:</b> URL url <br>
	 * <b>Returns:</b> void 
	 ******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************/
	public void saveXML(URL url) throws IOException {

		if (url == null) {
			return;
		}
		
		if (url.getProtocol().equals("file")) {
			
			File file = new File(url.getFile());
			if (!file.exists()) {
				// The file is created before the tree is checked, so saving an empty tree can
				// still leave an empty file behind.
				file.createNewFile();
			}
			
			// If the tree is blank then we can't save it.
			Document doc = (Document)domSplitTreePanel.getDOMTree().getDocument();
			if (doc == null) {
				return;
			}
	
			try{

				FileOutputStream outputStream = new FileOutputStream(file);
				try {
				// The format is derived from the document itself, with indenting turned on so each
				// element starts on its own indented line.
				OutputFormat format = new OutputFormat(doc);
				format.setIndenting(true);
				XMLSerializer serializer = new XMLSerializer( outputStream, format );
				serializer.serialize( doc );
				outputStream.flush();
				} finally {
					// The finally block closes the stream even when serializing throws, and dirty
					// is cleared only if no exception got past it.
					outputStream.close();
				}
				dirty = false;
				
			} catch (java.io.UnsupportedEncodingException ex) {
				ex.printStackTrace();
			} catch (java.io.IOException ex) {
				ex.printStackTrace();				
			}
		} else {
			URLConnection conn = url.openConnection();
			// Output must be enabled before getOutputStream is called, or the connection refuses
			// to give an output stream.
			conn.setDoOutput(true);
			saveXML(conn.getOutputStream());
			// An HTTP request goes out when its reply is read.
			conn.getInputStream().close();
			dirty = false;
		}	
	}
	
	/*******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************
	 * <b>Function:</b> saveXML <br>
	 * <b>Description:</b> saves the XML tree to an output stream <br>
	 * <b>Parameters:</b> OutputStream outputStream - output stream <br>
	 * <b>Returns:</b> void 
	 ******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************/
	public void saveXML(OutputStream outputStream) throws IOException {

		if (outputStream == null) {
			return;
		}
			
		// If the tree is blank then we can't save it.
		Document doc = (Document)domSplitTreePanel.getDOMTree().getDocument();
		if (doc == null) {
			return;
		}

		try {
			DOMWriter domWriter = new DOMWriter("UTF-8", false, outputStream);
			DocumentType docType = doc.getDoctype();
			if (docType != null) {
				String docTypeName = docType.getName();
				String systemID = docType.getSystemId();
				domWriter.setDTDFileName(docTypeName, "SYSTEM", systemID);
			}			
			domWriter.print(doc);
			outputStream.flush();
			outputStream.close();			
		} catch (java.io.UnsupportedEncodingException ex) {
			ex.printStackTrace();
			throw ex;
		} catch (java.io.IOException ex) {
			ex.printStackTrace();				
			throw ex;
		}
	}

	/*******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************
	 * <b>Function:</b> setDocument <br>
	 * <b>Description:</b> This method sets a new DOM document <br>
	 * <b>Parameters:</b> Document doc - A DOM document object <br>
	 * <b>Returns:</b> void 
	 ******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************/
	private void setDocument(Document doc) {

		if (doc == null) {
			return;
		}
		DOMTree domTree = domSplitTreePanel.getDOMTree();		
		domTree.setDocument(doc);
		expandTree(domTree);
		// The split panel is packed only while wasPacked reports false, so the layout is set up
		// when the first document arrives and is not repeated on every load.
		if (!domSplitTreePanel.wasPacked()) {
			domSplitTreePanel.pack();
		}
	}

	/**
	 * Loads whatever the combo box holds, whether it was typed or picked from the list.
	 * Surrounding blanks are trimmed and blank text is ignored. The text must be a full URL:
	 * c:/x.xml parses with the unknown protocol c and fails with MalformedURLException, which is
	 * printed, as is the missing-file case from setXMLURL.
	 */
	void locationComboBox_actionPerformed(ActionEvent e)
	{
		String location = (String)locationComboBox.getSelectedItem();
		if (location == null) {
			return;
		}
		location = location.trim();
		if (location.length() == 0) {
			return;
		}
		try {
			setXMLURL(new URL(location));
		} catch (java.net.MalformedURLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Collects parser warnings and errors per DOM node while also printing each one. Messages
	 * reported for the same node are concatenated in arrival order. fatalError returns without
	 * throwing, and together with the continue-after-fatal-error feature this lets parsing go on.
	 */
	static class Errors implements ErrorHandler
	{
		/**
		 * Maps each Node to the accumulated message text for that node.
		 */
		Hashtable errorNodes = new Hashtable();
		DOMParser parser;

		public Errors(DOMParser parser)
		{
			this.parser = parser;
		}

		public void warning(SAXParseException ex)
		{
			store(ex, "[Warning]");
		}

		public void error(SAXParseException ex)
		{
			store(ex, "[Error]");
		}

		public void fatalError(SAXParseException ex)
				throws SAXException
		{
			store(ex, "[Fatal Error]");
		}

		/***************************************************************************************************************************************************************************************
		 * Returns hashtable object holding the error nodes.
		 ***************************************************************************************************************************************************************************************/
		public Hashtable getErrorNodes()
		{
			return errorNodes;
		}

		/***************************************************************************************************************************************************************************************
		 * Return the error string of this node object.
		 * 
		 * @param node
		 *            Node object.
		 ***************************************************************************************************************************************************************************************/
		public Object getError(Node node)
		{
			return errorNodes.get(node);
		}

		/***************************************************************************************************************************************************************************************
		 * Clears error nodes hashtable.
		 ***************************************************************************************************************************************************************************************/
		public void clearErrors()
		{
			errorNodes.clear();
		}

		/**
		 * Every message is printed, as the editor reports its other failures. The node comes from
		 * the Xerces current-element-node property. If the parser cannot report it (as with
		 * deferred node expansion), or reports null, the message is not stored without a node.
		 */
		void store(SAXParseException ex, String type)
		{
			// create error message.
			String errorString = type + " at line number, "
					+ ex.getLineNumber() + ": " + ex.getMessage() + "\n";
			System.err.print((ex.getSystemId() != null ? ex.getSystemId() + " " : "") + errorString);
			// get current node.
			Node currentNode = null;
			try {
				currentNode = (Node) parser
						.getProperty("http://apache.org/xml/properties/dom/current-element-node");
			} catch (SAXException se) {
				return;
			}
			if (currentNode == null) {
				return;
			}
			// append to any previous error message.
			String previous = (String) errorNodes.get(currentNode);
			if (previous != null) {
				errorNodes.put(currentNode, previous + errorString);
			} else {
				errorNodes.put(currentNode, errorString);
			}

		}

	}

	// Action buttons
	protected void saveButton_actionPerformed(ActionEvent e)
	{
		try {
			// Save does nothing for a document that has no location yet; the button state is
			// refreshed only after a save attempt that did not throw.
			if (currentLocationURL != null) {
				saveXML(currentLocationURL);
				enableButtons();
			}			
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Clears the dirty flag, shows the wizard, then reads its document type and DTD URL once
	 * setVisible returns. A missing type or URL cancels, and the current tree is kept. The dialog
	 * is placed 100 pixels right of and below the enclosing frame and sized 390 by 220, and its
	 * logo icon comes from the wizardImage bundle key.
	 */
	protected void newButton_actionPerformed(ActionEvent e)
	{
		if (dirty) {
			dirty = false;
		}
		Frame frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, this);
		if (newDocumentWizardDialog == null) {
			newDocumentWizardDialog = new NewDocumentWizardDialog(frame,
					"New Document Wizard", true);
			newDocumentWizardDialog.setWorkingURL(workingURL);
			newDocumentWizardDialog.setSize(390, 220);
			ClassLoader cl = this.getClass().getClassLoader();
			newDocumentWizardDialog.setLogoIcon(new ImageIcon(cl.getResource(getResourceString("wizardImage"))));		
			Point location = frame.getLocationOnScreen();
			newDocumentWizardDialog.setLocation(location.x + 100, location.y + 100);
		}
		newDocumentWizardDialog.setVisible(true);
		String docType = newDocumentWizardDialog.getDocumentType();
		URL dtdURL = newDocumentWizardDialog.getDTDURL();
		// Dropping the reference means the next New press builds and configures a fresh dialog
		// from the current workingURL.
		newDocumentWizardDialog = null;
		if (docType == null || dtdURL == null) {
			return;
		}
		openNewXML(docType, dtdURL);
	}
	
	/**
	 * ServiceManager provides the JNLP file service only when running under Java Web Start;
	 * elsewhere lookup throws UnavailableServiceException and this method returns null.
	 */
	private FileOpenService getFileOpenService()
	{
		// Check to see if we have FileOpenService available
		// This is mainly to check if we're running Java Webstart.
		FileOpenService fos;
		try {
			fos = (FileOpenService)ServiceManager.lookup("javax.jnlp.FileOpenService");
		} catch (UnavailableServiceException e) {
			fos = null;
		}
		if (fos != null) {
			try { 
				fos.openFileDialog(null, null);
				fos.openMultiFileDialog(null, null);
			} catch(Exception e) { 
				e.printStackTrace();
			}
		}
		return fos;
	}

	/**
	 * The dialog is parented to the enclosing Frame found at first use; a later setWorkingURL does
	 * not move it because the directory is set only on creation.
	 */
	private FileDialog getFileDialog()
	{
		if (fileDialog == null) {
			Frame frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, this);
			fileDialog = new FileDialog(frame, "XML File Open");
			// A leading slash before a drive letter is dropped to give a platform directory.
			// Example: file:/c:/work/ gives "/c:/work/", then "c:/work/". Other paths, such as the
			// default file:/, are kept as they are.
			String dir = workingURL.getFile();
			if (dir.length() > 2 && dir.charAt(2) == ':') {
				dir = dir.substring(1);
			}
			fileDialog.setDirectory(dir);
		}
		return fileDialog;
	}
	
	/**
	 * Returns a file URL for the user's choice, or null when there is none. Under Web Start the
	 * JNLP dialog is used instead, and the chosen file is read or written right here. Otherwise
	 * the AWT dialog is put in the requested mode, titled for open or save, and started with *.xml
	 * as its file name. Example: directory /home/u/ and file a.xml give file:/home/u/a.xml. In
	 * save mode a missing file is created empty before the URL is returned.
	 */
	private URL showFileDialog(int type) throws java.io.IOException
	{

		FileOpenService fos;
		try {
			fos = (FileOpenService)ServiceManager.lookup("javax.jnlp.FileOpenService");
		} catch (UnavailableServiceException ex) {
			fos = null;
		}		
		if (fos != null) {
			// Launch FileOpenService object. This will pop up the file open
			// file dialog window.
    		try {
    		    // The first argument is the path hint, here none, and the array limits the choice
    		    // to the xml extension.
    		    FileContents fc = fos.openFileDialog(null, new String [] {"xml"});
                if (fc == null) {
                    return null;
                }
                if (!fc.canRead()) {
                	return null;
                }
                // The chosen file has no URL, so it is read or written here through its streams,
                // kept out of the location list, and null is returned.
                if (type == FileDialog.SAVE) {
                	// true asks for overwrite, so the existing content is replaced by the saved
                	// tree.
                	saveXML(fc.getOutputStream(true));
                } else {
                	setXMLURL(null, fc.getInputStream());
                }
    		} catch(Exception e) { 
    			e.printStackTrace();
    		}    		
    		return null;
		}

		fileDialog = getFileDialog();
		fileDialog.setMode(type);
		switch (type) {
		case FileDialog.LOAD:
			fileDialog.setTitle("XML File Open");
			break;
		case FileDialog.SAVE:
			fileDialog.setTitle("XML File Save");
			break;
		}
		fileDialog.setFile("*.xml");
		fileDialog.setVisible(true);
		// A cancelled AWT dialog reports a null directory or file, which ends here with null.
		if (fileDialog.getDirectory() == null || fileDialog.getFile() == null) {
			return null;
		}
		String fileName = fileDialog.getDirectory() + fileDialog.getFile();
		if (fileName == null || fileName.length() == 0) {
			return null;
		}		
		File file = new File(fileName); 
		URL url = null;
		if (file.exists() == false && type == FileDialog.SAVE) {
			file.createNewFile();
		}
		url = new URL("file:" + fileName);
		return url;
	}
	
	private void open()
	{
		try {
			URL url = showFileDialog(FileDialog.LOAD);
			if (url == null) {
				return;
			}
			// A null URL means the dialog was cancelled or gave no file, or the Web Start service
			// has opened it already.
			setXMLURL(url);
		} catch (java.net.MalformedURLException ex) {
			ex.printStackTrace();
		} catch (java.io.IOException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Open and the location row's button both call open, so the ... button ignores any text typed
	 * in the combo box.
	 */
	protected void openButton_actionPerformed(ActionEvent e)
	{
		open();
	}
	
	/**
	 * Returns the live toolbar, which is already inside this panel; adding it to another container
	 * takes it out of this one.
	 */
	public JToolBar getToolBar()
	{
		return toolbar;
	}

	/**
	 * Takes effect for the file dialog only if set before the dialog is first created; the wizard
	 * receives the current value on each New.
	 */
	public void setWorkingURL(URL workingURL)
	{
		this.workingURL = workingURL;
	}
	
	public URL getWorkingURL()
	{
		return workingURL;
	}

	public boolean isDirty()
	{
		return dirty;
	}
	
	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	/**
	 * The edit handlers only delegate to the split panel and do not call enableButtons themselves.
	 */
	void cutButton_actionPerformed(ActionEvent e)
	{
		domSplitTreePanel.cutSelectedTreeNodes();
	}

	void copyButton_actionPerformed(ActionEvent e)
	{
		domSplitTreePanel.copySelectedTreeNodes();
	}

	void pasteButton_actionPerformed(ActionEvent e)
	{
		domSplitTreePanel.pasteTreeNodesToSelectedTreeNode();
	}

	void undoButton_actionPerformed(ActionEvent e)
	{
		domSplitTreePanel.undoEdit();
	}

	void redoButton_actionPerformed(ActionEvent e)
	{
		domSplitTreePanel.redoEdit();
	}

	void deleteButton_actionPerformed(ActionEvent e)
	{
		domSplitTreePanel.deleteSelectedTreeNodes();
	}

	/**
	 * Reloads from currentLocationURL through setXMLURL, so unsaved edits are discarded and dirty
	 * is cleared. A missing file is printed, and with no location nothing happens.
	 */
	void refreshButton_actionPerformed(ActionEvent e)
	{
		if (currentLocationURL != null) {
			try {
				setXMLURL(currentLocationURL);
			} catch (MalformedURLException ex) {
				ex.printStackTrace();
			}
		}
	}

	void newButton_mouseEntered(MouseEvent e)
	{
		newButton.setBorderPainted(true);
	}

	void newButton_mouseExited(MouseEvent e)
	{
		newButton.setBorderPainted(false);
	}

	protected void locationButton_actionPerformed(ActionEvent e)
	{
		open();
	}

	/**
	 * Under Web Start, showFileDialog returns null after saving through the file's stream, so the
	 * location list and buttons are not updated.
	 */
	void saveAsButton_actionPerformed(ActionEvent e)
	{
		try {
			URL url = showFileDialog(FileDialog.SAVE);
			if (url != null) {
				// A failed file write is printed, and the URL is still added to the list. A failed
				// write to another kind of URL throws, so the URL is not added.
				saveXML(url);
				addURLToLocationComboBox(url);
				enableButtons();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput out) throws IOException
	{
		PersistenceMap map = new PersistenceMap(1, 1.0f);
		map.put("DOMSplitTreePanel.Main.DividerLocation", domSplitTreePanel.getMainSplitPaneDividerLocation());
		map.put("DOMSplitTreePanel.Top.DividerLocation", domSplitTreePanel.getTopSplitPaneDividerLocation());
		map.put("DOMSplitTreePanel.Bottom.DividerLocation", domSplitTreePanel.getBottomSplitPaneDividerLocation());
		map.put("NumLocationURLs", locationComboBox.getItemCount());
		for (int i = 0; i < locationComboBox.getItemCount(); i++) {
			Object item = locationComboBox.getItemAt(i);
			map.put("LocationURL." + i, item.toString());
		}
		out.writeObject(map);
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		lateBindingMap = (PersistenceMap)in.readObject();
	}

	
}
