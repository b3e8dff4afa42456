/*
 * Modal-capable prompt that asks for a document type and a DTD file path before a new XML file is
 * made. OK or Cancel hides the dialog and sets okSelected, which gates both getters: after Cancel
 * they return null. The "..." button opens an AWT FileDialog created once, on first use, in the
 * directory of either setDirURL's argument or workingURL. getDTDURL turns the typed path into a
 * file: URL.
 */
package com.quarivan.ui.beans.xmleditor;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class DTDFileDialog extends JDialog
{

	/**
	 * False until OK is pressed; closing the window another way leaves the last value in place.
	 */
	private boolean okSelected;

	/**
	 * Read only when the "..." button creates the file dialog, so it must be set by then unless
	 * setDirURL ran first.
	 */
	private URL workingURL;
	
	JPanel panel1 = new JPanel();

	BorderLayout borderLayout1 = new BorderLayout();

	private JPanel jPanel1 = new JPanel();

	private JEditorPane editorPane = new JEditorPane();

	private BorderLayout borderLayout2 = new BorderLayout();

	private JPanel fieldPanel = new JPanel();

	private JPanel buttonPanel = new JPanel();

	private GridBagLayout gridBagLayout1 = new GridBagLayout();

	private JLabel jLabel1 = new JLabel();

	private JTextField documentTypeField = new JTextField();

	private JLabel jLabel2 = new JLabel();

	private JTextField dtdFilePathField = new JTextField();

	private JButton fileDialogButton = new JButton();

	private JButton okButton = new JButton();

	private JButton cancelButton = new JButton();

	private TitledBorder titledBorder1;

	/**
	 * Created lazily; the directory is applied only on creation, so later directory changes do not
	 * reach it.
	 */
	private FileDialog fileDialog;

	/**
	 * Constructs the dialog
	 */
	public DTDFileDialog(Frame frame, String title, boolean modal)
	{
		super(frame, title, modal);
		// A failure while building the components is printed, and the dialog is still constructed.
		try {
			jbInit();
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Constructs the dialog
	 */
	public DTDFileDialog()
	{
		// With a null owner, JDialog uses Swing's shared hidden owner frame, so the Frame cast on
		// getParent() still works.
		this(null, "", false);
	}

	public void setDirURL(URL dirURL)
	{
		if (fileDialog == null) {
			fileDialog = new FileDialog((Frame) this.getParent(),
					"DTD File Open");
			// Only the first call has an effect, because the dialog is built once.
			fileDialog.setDirectory(dirURL.getFile());
		}
	}

	/**
	 * Component initialization
	 * 
	 * @throws Exception
	 */
	void jbInit() throws Exception
	{
		titledBorder1 = new TitledBorder("");
		panel1.setLayout(borderLayout1);
		editorPane.setText("A DTD file is required to create a new XML file. Please enter the DTD file name below. The Document Type is optional.");
		editorPane.setBackground(SystemColor.text);
		editorPane.setBorder(BorderFactory.createEtchedBorder());
		editorPane.setForeground(SystemColor.infoText);
		editorPane.setEditable(false);
		// Style 1 is Font.BOLD.
		editorPane.setFont(new java.awt.Font("Dialog", 1, 12));
		jPanel1.setLayout(borderLayout2);
		fieldPanel.setLayout(gridBagLayout1);
		jLabel1.setText("Document Type:");
		jLabel2.setText("DTD File Path:");
		fileDialogButton.setText("...");
		fileDialogButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				fileDialogButton_actionPerformed(e);
			}
		});
		okButton.setMnemonic('O');
		okButton.setText("OK");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				okButton_actionPerformed(e);
			}
		});
		cancelButton.setMnemonic('C');
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				cancelButton_actionPerformed(e);
			}
		});
		panel1.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		documentTypeField.setBackground(SystemColor.info);
		dtdFilePathField.setBackground(SystemColor.info);
		this.getContentPane().add(panel1);
		panel1.add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(editorPane, BorderLayout.NORTH);
		jPanel1.add(fieldPanel, BorderLayout.CENTER);
		// Column 0 holds the labels, column 1 the text fields, which take all extra width (weightx
		// 1.0), and column 2 the browse button on the path row.
		fieldPanel.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		fieldPanel.add(documentTypeField, new GridBagConstraints(1, 0, 1, 1,
				1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
		fieldPanel.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		fieldPanel.add(dtdFilePathField, new GridBagConstraints(1, 1, 1, 1,
				1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
		fieldPanel.add(fileDialogButton, new GridBagConstraints(2, 1, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(4, 4, 4, 4), 0, 0));
		jPanel1.add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.add(okButton, null);
		buttonPanel.add(cancelButton, null);
	}

	void cancelButton_actionPerformed(ActionEvent e)
	{
		this.setVisible(false);
		okSelected = false;
	}

	void okButton_actionPerformed(ActionEvent e)
	{
		this.setVisible(false);
		okSelected = true;
	}

	void fileDialogButton_actionPerformed(ActionEvent e)
	{
		if (fileDialog == null) {
			fileDialog = new FileDialog((Frame) this.getParent(),
					"DTD File Open");
			// Without a prior setDirURL, workingURL must be non-null here or getFile() throws.
			fileDialog.setDirectory(workingURL.getFile());
		}
		fileDialog.setMode(FileDialog.LOAD);
		fileDialog.setVisible(true);
		// FileDialog returns a null file when the user cancels, which leaves the field unchanged.
		if ((fileDialog.getDirectory() == null)
				|| (fileDialog.getFile() == null)) {
			return;
		}
		// The directory from FileDialog normally ends with a separator, so plain concatenation
		// gives the full path.
		String fileName = fileDialog.getDirectory() + fileDialog.getFile();
		if ((fileName == null) || (fileName.length() == 0)) {
			return;
		}
		dtdFilePathField.setText(fileName);
	}

	public String getDocumentType()
	{
		// Null means the user cancelled or has not yet pressed OK; an empty field after OK gives
		// an empty string.
		if (okSelected == false) {
			return null;
		}
		return documentTypeField.getText();
	}

	public URL getDTDURL()
	{
		if (okSelected == false) {
			return null;
		}
		String path = dtdFilePathField.getText();
		URL url = null;
		try {
			// The text is prefixed as typed, so "/home/x/book.dtd" becomes file:/home/x/book.dtd,
			// and an empty field gives a bare "file:" URL rather than null.
			url = new URL("file:" + path);
		} catch (java.net.MalformedURLException ex) {
			// If the URL constructor rejects the string, the error is printed and null is
			// returned.
			ex.printStackTrace();
		}
		return url;
	}

	/**
	 * @param workingURL
	 *            the workingURL to set
	 */
	public void setWorkingURL(URL workingURL)
	{
		this.workingURL = workingURL;
	}

	/**
	 * @return the workingURL
	 */
	public URL getWorkingURL()
	{
		return workingURL;
	}
}
