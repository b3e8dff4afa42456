/*
 * Runs a two-page modal wizard that collects a DTD file path and then a root element name for a
 * new XML document. The constructor builds the Swing layout in jbInit, and postInit then disables
 * Back and Finish and loads the button icons. Next turns the path into a file URL and parses a
 * small document that refers to that DTD. It fills the combo box with element names read by a
 * SchemaParser, then switches the CardLayout to the second page. Callers read getDocumentType and
 * getDTDURL once the dialog has hidden itself; after Cancel both return null.
 */
package com.quarivan.ui.beans.xmleditor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class NewDocumentWizardDialog extends JDialog
{
	/**
	 * Created by whichever of setDirURL or the browse button runs first, then reused, so its
	 * starting directory is fixed by that first creator.
	 */
	private FileDialog fileDialog;
	/**
	 * Used only as the browse dialog's starting directory when setDirURL was never called; in that
	 * case it must be set before the browse button is pressed, since its getFile() is read.
	 */
	private URL workingURL;
	/**
	 * Only the Cancel button sets this and only Next and Finish clear it, so the getters report the
	 * last button pressed.
	 */
	private boolean cancelSelected = false;
	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	private JPanel mainPanel = new JPanel();
	/**
	 * Pages are keyed by the names "dtdPanel" and "docTypePanel"; the first card added, dtdPanel,
	 * is the one shown initially.
	 */
	private CardLayout cardLayout = new CardLayout();
	private JPanel buttonPanel = new JPanel();
	private JButton cancelButton = new JButton();
	private JButton finishButton = new JButton();
	private JButton nextButton = new JButton();
	private JButton backButton = new JButton();
	private JPanel imagePanel = new JPanel();
	private JPanel dtdPanel = new JPanel();
	private JPanel docTypePanel = new JPanel();
	private BorderLayout borderLayout2 = new BorderLayout();
	private JTextArea textArea = new JTextArea();
	private JPanel dtdFilePathPanel = new JPanel();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JTextField dtdFilePathField = new JTextField();
	private JButton browserButton = new JButton();
	private BorderLayout borderLayout3 = new BorderLayout();
	private BorderLayout borderLayout4 = new BorderLayout();
	private JPanel jPanel1 = new JPanel();
	private JTextArea textArea2 = new JTextArea();
	private BorderLayout borderLayout5 = new BorderLayout();
	private JPanel jPanel2 = new JPanel();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private JLabel jLabel1 = new JLabel();
	private JComboBox docTypeComboBox = new JComboBox();
	private JLabel pathLabel = new JLabel();
	private JLabel imageLabel = new JLabel();

	public NewDocumentWizardDialog(Frame frame, String title, boolean modal)
	{
		// Errors from jbInit are printed, not thrown, and postInit still runs, so a failed layout
		// leaves a partly built dialog rather than no dialog.
		super(frame, title, modal);
		try
		{
			jbInit();
			pack();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		postInit();
	}

	public NewDocumentWizardDialog()
	{
		// With no owner and modal set to false, setVisible returns at once, so a caller has to
		// wait for the dialog to hide itself before reading the results.
		this(null, "", false);
	}
	
	private void postInit()
	{
		// The wizard starts on the DTD page: there is nothing to go back to, and no element list
		// exists yet to finish with.
		backButton.setEnabled(false);
		finishButton.setEnabled(false);
		
		initImages();
	}
	
	void jbInit() throws Exception
	{
		panel1.setLayout(borderLayout1);
		mainPanel.setLayout(cardLayout);
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancelButton_actionPerformed(e);
			}
		});
		finishButton.setText("Finish");
		finishButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				finishButton_actionPerformed(e);
			}
		});
		nextButton.setText("Next");
		nextButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				nextButton_actionPerformed(e);
			}
		});
		backButton.setText("Back");
		backButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				backButton_actionPerformed(e);
			}
		});
		mainPanel.setBorder(BorderFactory.createEmptyBorder(6,6,6,6));
		imagePanel.setPreferredSize(new Dimension(100, 10));
		imagePanel.setLayout(borderLayout3);
		dtdPanel.setLayout(borderLayout2);
		// The instruction areas borrow the label font so the message text matches the field
		// labels.
		textArea.setFont(pathLabel.getFont());
		textArea.setText("Document Type Definition must be associated\nwith the new XML document. Please enter\nthe DTD file path.");
		textArea.setBackground(SystemColor.control);
		// Disabled and not editable, so the text reads as a fixed message rather than an input.
		textArea.setEnabled(false);
		textArea.setEditable(false);
		dtdFilePathPanel.setLayout(gridBagLayout1);
		browserButton.setText("...");
		browserButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				browserButton_actionPerformed(e);
			}
		});
		docTypePanel.setLayout(borderLayout4);
		textArea2.setFont(pathLabel.getFont());
		textArea2.setEditable(false);
		textArea2.setBackground(SystemColor.control);
		textArea2.setText("Please enter the document type.");
		jPanel1.setLayout(borderLayout5);
		jPanel2.setLayout(gridBagLayout2);
		jLabel1.setText("Doc Type:");
		pathLabel.setText("DTD File Path:");
		getContentPane().add(panel1);
		panel1.add(mainPanel, BorderLayout.CENTER);
		// These card names must match the strings passed to cardLayout.show in the Back and Next
		// handlers.
		mainPanel.add(dtdPanel, "dtdPanel");
		dtdPanel.add(textArea, BorderLayout.NORTH);
		dtdPanel.add(dtdFilePathPanel, BorderLayout.CENTER);
		// The label sits on row 0 and the path field on row 1; the field takes all spare width
		// (weightx 1.0), and the browse button sits in column 1 beside it.
		dtdFilePathPanel.add(dtdFilePathField, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 4, 4), 0, 0));
		dtdFilePathPanel.add(browserButton, new GridBagConstraints(1, 1, 1, 2, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 0, 4, 0), 0, 0));
		dtdFilePathPanel.add(pathLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		mainPanel.add(docTypePanel, "docTypePanel");
		docTypePanel.add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(textArea2, BorderLayout.NORTH);
		jPanel1.add(jPanel2, BorderLayout.CENTER);
		jPanel2.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
		jPanel2.add(docTypeComboBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		panel1.add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.add(backButton, null);
		buttonPanel.add(nextButton, null);
		buttonPanel.add(finishButton, null);
		buttonPanel.add(cancelButton, null);
		panel1.add(imagePanel, BorderLayout.WEST);
		imagePanel.add(imageLabel, BorderLayout.CENTER);
	}
	
	public String getDocumentType()
	{
		// After Cancel the selection is ignored and there is no result.
		if (cancelSelected == true) return null;
		
		// Null when the combo box is empty, for example when Next never succeeded.
		String docType = (String) docTypeComboBox.getSelectedItem();
		return docType;
	}

	public URL getDTDURL()
	{
		if (cancelSelected == true) return null;
		
		// A blank or empty field gives null, which also keeps Next from leaving the first page.
		String path = dtdFilePathField.getText().trim();
		if (path.length() == 0) {
			return null;
		}

		URL url = null;
		try
		{
			// The path is prefixed with "file:" without escaping, e.g. "/tmp/a.dtd" becomes
			// file:/tmp/a.dtd; a MalformedURLException is printed and null is returned.
			url = new URL("file:" + path);
		}
		catch (MalformedURLException ex)
		{
			ex.printStackTrace();
		}
		return url;
	}
	
	public void setSchemaParser(SchemaParser schemaParser)
	{
		// Replaces rather than appends, so going Back and pressing Next with another DTD leaves
		// none of the old names.
		docTypeComboBox.removeAllItems();

		// Names are added in schema order, so the first one becomes the default selection.
		String[] elements = schemaParser.getElementNames();
		for (int i = 0; i < elements.length; i++)
		{
			docTypeComboBox.addItem(elements[i]);
		}
	}
	
	public void setDirURL(URL dirURL)
	{
		// Only the first call has any effect; a later call with another directory is ignored
		// because the dialog already exists.
		if (fileDialog == null)
		{
			// The owner is cast to Frame, so the dialog must have been built with a Frame owner or
			// the default one.
			fileDialog = new FileDialog((Frame) this.getParent(), "DTD File Open");
			fileDialog.setDirectory(dirURL.getFile());
			fileDialog.setFile("*.dtd");
		}
	}
	
	public void setWorkingURL(URL workingURL)
	{
		this.workingURL = workingURL;
	}
	
	public URL getWorkingURL()
	{
		return this.workingURL;
	}
	
	public void setLogoIcon(Icon logo)
	{
		this.imageLabel.setIcon(logo);
	}
	
	public Icon getLogoIcon()
	{
		return this.imageLabel.getIcon();
	}
	
	private void initImages()
	{
		ClassLoader cl = this.getClass().getClassLoader();
		try
		{
			// The image paths come from XMLEditor resource strings and are resolved through the
			// class loader; a missing resource is caught and printed, and the buttons keep only
			// their text.
			this.backButton.setIcon(new ImageIcon(cl.getResource(XMLEditor.getResourceString("backImage"))));
			this.nextButton.setIcon(new ImageIcon(cl.getResource(XMLEditor.getResourceString("forwardImage"))));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	void browserButton_actionPerformed(ActionEvent e)
	{
		if (fileDialog == null)
		{
			fileDialog = new FileDialog((Frame) this.getParent(), "DTD File Open");
			fileDialog.setDirectory(workingURL.getFile());
			fileDialog.setFile("*.dtd");
		}

		fileDialog.setMode(FileDialog.LOAD);
		// FileDialog is modal, so this call blocks until the user picks a file or cancels.
		fileDialog.setVisible(true);

		// A null directory or file means the user cancelled, and the field is left unchanged.
		if ((fileDialog.getDirectory() == null) || (fileDialog.getFile() == null))
		{
			return;
		}

		String fileName = fileDialog.getDirectory() + fileDialog.getFile();

		if ((fileName == null) || (fileName.length() == 0))
		{
			return;
		}
		dtdFilePathField.setText(fileName);
	}	
	
	void cancelButton_actionPerformed(ActionEvent e)
	{
		// The flag is set before hiding, so a caller waiting on a modal dialog sees null results.
		cancelSelected = true;
		this.setVisible(false);
	}
	
	void backButton_actionPerformed(ActionEvent e)
	{
		// With only two pages, Back always returns to the DTD page and restores the initial button
		// states.
		cardLayout.show(mainPanel, "dtdPanel");
		backButton.setEnabled(false);
		nextButton.setEnabled(true);
		finishButton.setEnabled(false);
	}
	
	void nextButton_actionPerformed(ActionEvent e)
	{
		// Cleared first, because getDTDURL returns null while the flag is set, which would block
		// Next after a Cancel followed by reopening the dialog.
		cancelSelected = false;
		URL dtdURL = getDTDURL();
		// With no usable path the wizard silently stays on the first page.
		if (dtdURL == null) return;
		SchemaParser schemaParser = getPreSchemaParser(dtdURL);
		setSchemaParser(schemaParser);
		cardLayout.show(mainPanel, "docTypePanel");
		nextButton.setEnabled(false);
		backButton.setEnabled(true);
		finishButton.setEnabled(true);
	}
	
	private SchemaParser getPreSchemaParser(URL dtdURL)
	{
		if (dtdURL == null)
		{
			return null;
		}

		// The root name is fixed; only the DTD reference matters for the element list read later.
		// For /tmp/a.dtd the text becomes <?xml ...?><!DOCTYPE Test SYSTEM
		// "/tmp/a.dtd"><Test></Test>.
		String docType = "Test";
		String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		header += "<!DOCTYPE " + docType + " SYSTEM \"" + dtdURL.getFile() + "\">";
		header += "<" + docType + "></" + docType + ">";
		
		StringReader reader = new StringReader(header);
		InputSource inputSource = new InputSource(reader);
		// SchemaParser then searches this result for a node named "schema"; if the search finds
		// none, the element list comes back empty.
		Document doc = XMLEditor.createIBMDocument(inputSource);
	
		SchemaParser schemaParser = new SchemaParser(doc);
		return schemaParser;
	}
	
	void finishButton_actionPerformed(ActionEvent e)
	{
		// Clearing the flag is what makes the results readable after the dialog hides.
		cancelSelected = false;
		this.setVisible(false);
	}
}
