/*
 * Builds an error dialog whose vertical split pane holds an unwrapped-to-fit message area on top
 * and a styled, read-only details pane below, which can show plain text or a throwable's stack
 * trace. The constructors build the whole component tree through lazy getters and then register
 * the text styles and close handling, so the details pane exists before any setter runs. A toggle
 * button removes or re-adds the bottom panel and shrinks or restores the dialog height to match.
 * Showing the dialog with empty details hides that button and collapses the panel. Closing,
 * whether by button or window frame, hides the dialog and disposes it only when marked disposable.
 */
package com.quarivan.ui.swing.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class ErrorMessageDialog extends JDialog
{
	/**
	 * When true, close() disposes the dialog after hiding it instead of only hiding it, so it must
	 * be rebuilt before reuse.
	 */
	private boolean disposable = false;
	/**
	 * Pairs a dialog size with a split pane divider position.
	 */
	class DialogSizeState {
	    Dimension dim;
	    int dividerLocation;
	    DialogSizeState (Dimension dim, int dividerLocation)
	    {
	        this.dim = dim;
	        this.dividerLocation = dividerLocation;
	    }
	}
    
	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;

	private JPanel mainPanel = null;

	private JSplitPane splitPane = null;

	private JScrollPane messageScrollPane = null;

	private JTextArea messageTextArea = null;

	private JScrollPane detailsScrollPane = null;

	private JTextPane detailsTextPane = null;

	private JPanel topPanel = null;

	private JPanel bottomPanel = null;

	private JPanel controlPanel = null;

	private JButton okButton = null;

	private JToggleButton detailsButton = null;
	/**
	 * Cached by getDetailsTextPane(); every setDetails variant writes through it, so it must be
	 * set before any of them runs.
	 */
	private Document detailsDocument;
	/**
	 * Full dialog size saved just before the details panel is collapsed, so expanding restores the
	 * exact earlier size. It stays non-null once set.
	 */
	private Dimension previousDialogSize = null;

	public ErrorMessageDialog(Frame owner)
	{
		super(owner);
		initialize();
	}

	public ErrorMessageDialog(Frame frame, String title, boolean modal)
	{
		super(frame, title, modal);
		initialize();
	}

	public ErrorMessageDialog(Dialog dialog, String title, boolean modal)
	{
		super(dialog, title, modal);
		initialize();
	}

	public ErrorMessageDialog()
	{
		// The cast selects the Frame constructor; a bare null would match both the Frame and
		// Dialog overloads and not compile.
		this((Frame) null, "", false);
	}

	/*
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		this.setSize(497, 294);
		// Requesting the content pane builds the whole tree, including detailsTextPane, which
		// postInit() needs to exist.
		this.setContentPane(getJContentPane());
		postInit();
	}

	private void postInit()
	{
		// The "regular" style is a child of the shared default style, and "error" and "blue" are
		// children of "regular". Each inherits the SansSerif family set on the default and adds
		// only its own colour or underline.
		Style def = StyleContext.getDefaultStyleContext().getStyle(
				StyleContext.DEFAULT_STYLE);
		Style regular = detailsTextPane.addStyle("regular", def);
		StyleConstants.setFontFamily(def, "SansSerif");

		Style s = detailsTextPane.addStyle("error", regular);
		StyleConstants.setForeground(s, Color.red);

		s = detailsTextPane.addStyle("blue", regular);
		StyleConstants.setForeground(s, Color.blue);
		StyleConstants.setUnderline(s, true);

		this.setResizable(true);
		// Routes the window frame's close through close(), so it follows the same hide-or-dispose
		// rule as the OK button.
		addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                close();
            }		    
		});
	}

	/*
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane()
	{
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
			jContentPane.add(getMainPanel(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/*
	 * This method initializes mainPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getMainPanel()
	{
		if (mainPanel == null) {
			mainPanel = new JPanel();
			mainPanel.setLayout(new BorderLayout());
			mainPanel.add(getSplitPane(), BorderLayout.CENTER);
		}
		return mainPanel;
	}

	/*
	 * This method initializes splitPane
	 * 
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getSplitPane()
	{
		if (splitPane == null) {
			splitPane = new JSplitPane();
			splitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
			splitPane.setTopComponent(getTopPanel());
			splitPane.setBottomComponent(getBottomPanel());
			// Places the divider 100 pixels from the top, giving the message area that height at
			// first.
			splitPane.setDividerLocation(100);
		}
		return splitPane;
	}

	/*
	 * This method initializes messageScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getMessageScrollPane()
	{
		if (messageScrollPane == null) {
			messageScrollPane = new JScrollPane();
			messageScrollPane.setViewportView(getMessageTextArea());
		}
		return messageScrollPane;
	}

	/*
	 * This method initializes messageTextArea
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getMessageTextArea()
	{
		if (messageTextArea == null) {
			messageTextArea = new JTextArea();
			messageTextArea.setWrapStyleWord(true);
			messageTextArea.setEditable(false);
			messageTextArea.setLineWrap(true);
		}
		return messageTextArea;
	}

	/*
	 * This method initializes detailsScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getDetailsScrollPane()
	{
		if (detailsScrollPane == null) {
			detailsScrollPane = new JScrollPane();
			detailsScrollPane.setViewportView(getDetailsTextPane());
		}
		return detailsScrollPane;
	}

	/*
	 * This method initializes detailsTextPane
	 * 
	 * @return javax.swing.JTextPane
	 */
	private JTextPane getDetailsTextPane()
	{
		if (detailsTextPane == null) {
			detailsTextPane = new JTextPane();
			detailsTextPane.setEditable(false);
			detailsDocument = detailsTextPane.getDocument();
		}
		return detailsTextPane;
	}

	/*
	 * This method initializes topPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getTopPanel()
	{
		if (topPanel == null) {
			topPanel = new JPanel();
			topPanel.setLayout(new BorderLayout());
			topPanel.add(getMessageScrollPane(), BorderLayout.CENTER);
			topPanel.add(getControlPanel(), BorderLayout.SOUTH);
		}
		return topPanel;
	}

	/*
	 * This method initializes bottomPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getBottomPanel()
	{
		if (bottomPanel == null) {
			bottomPanel = new JPanel();
			bottomPanel.setLayout(new BorderLayout());
			bottomPanel.add(getDetailsScrollPane(), BorderLayout.CENTER);
		}
		return bottomPanel;
	}

	/*
	 * This method initializes controlPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getControlPanel()
	{
		if (controlPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setHgap(10);
			controlPanel = new JPanel();
			controlPanel.setLayout(flowLayout);
			controlPanel.add(getOkButton(), null);
			controlPanel.add(getDetailsButton(), null);
		}
		return controlPanel;
	}

	/*
	 * This method initializes okButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getOkButton()
	{
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText("OK");
			okButton.setMnemonic(java.awt.event.KeyEvent.VK_O);
			okButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					close();
				}
			});
		}
		return okButton;
	}

	/*
	 * This method initializes detailsButton
	 * 
	 * @return javax.swing.JToggleButton
	 */
	private JToggleButton getDetailsButton()
	{
		if (detailsButton == null) {
			detailsButton = new JToggleButton();
			detailsButton.setText("Details");
			detailsButton.setMnemonic(java.awt.event.KeyEvent.VK_D);
			detailsButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
				    JDialog dialog = ErrorMessageDialog.this;
					// The state has already flipped when this runs: a newly selected button means
					// the user asked to collapse, and a deselected one means expand.
					if (detailsButton.isSelected()) {
						hideDetails();
					} else {
						showDetails();
					}
					// Re-lays out the dialog after the bottom panel was removed or re-added.
					validate();
				}
			});
		}
		return detailsButton;
	}

	/**
	 * Measures the bottom panel before removing it and shrinks the dialog by that height. For
	 * example, a 497x294 dialog with a 150 pixel panel becomes 497x144, with 497x294 kept for
	 * restoring.
	 */
	private void hideDetails()
	{
		detailsButton.setText("Show Details");
		JPanel panel = getBottomPanel();
		Dimension dimension = panel.getSize();
		splitPane.remove(getBottomPanel());
		int height = dimension.height;
		Dimension idim = this.getSize();
		Dimension newDim = new Dimension(idim.width, idim.height - height);
		previousDialogSize = this.getSize();
		this.setSize(newDim);
	}

	private void showDetails()
	{
		detailsButton.setText("Hide Details");
		// Split pane height and divider are read before the bottom panel is re-added, while they
		// still reflect the collapsed layout.
		Dimension dimension = splitPane.getSize();
		int height = dimension.height;
		int dividerLocation = splitPane.getDividerLocation();
		JPanel panel = getBottomPanel();
		splitPane.setBottomComponent(panel);
		Dimension idim = this.getSize();
		Dimension newDim = previousDialogSize;
		// With no saved size, the dialog grows by the split pane's height instead.
		if (newDim == null) {
			newDim = new Dimension(idim.width, idim.height + height);
		}
		this.setSize(newDim);
		// A divider within 10 pixels of the bottom would leave the details nearly invisible, so it
		// moves to a third of the height. For example, with height 300 and divider 295, 295 >=
		// 290, so it becomes 100.
		if (dividerLocation >= splitPane.getHeight()-10) {
			dividerLocation = splitPane.getHeight() / 3;
		}
		splitPane.setDividerLocation(dividerLocation);
	}

	/**
	 * Replaces all details text with pDetails in the named style. A BadLocationException is
	 * ignored, and the caret goes to 0 so the view scrolls to the top.
	 */
	protected void setDetails(String pDetails, String pStyleName)
	{
		try {
			detailsDocument.remove(0, detailsDocument.getLength());
			detailsDocument.insertString(detailsDocument.getLength(), pDetails,
					detailsTextPane.getStyle(pStyleName));
		} catch (BadLocationException e) {
		}
		detailsTextPane.setCaretPosition(0);
	}

	/**
	 * Sets the text in the upper message panel.
	 * 
	 * @param pMessage
	 *            the text to set
	 */
	public void setMessage(String pMessage)
	{
		messageTextArea.setText(pMessage);
	}

	/**
	 * Sets the text in the details panel.
	 * 
	 * @param pDetails
	 *            the details text
	 */
	public void setDetails(String pDetails)
	{
		// Plain-text details are shown in the red "error" style.
		setDetails(pDetails, "error");
	} 
	/**
	 * Sets the throwable in the details panel. This method formats the throwable 
	 * before setting it in the text pane.
	 * 
	 * @param pThrowable the throwable to set
	 */
	public void setDetails_old(Throwable pThrowable)
	{
		try {
			detailsDocument.remove(0, detailsDocument.getLength());
		} catch (BadLocationException e) {
		}
		if (pThrowable == null) {
			return;
		}
		StackTraceElement[] elements = pThrowable.getStackTrace();
		
		Throwable cause = pThrowable;
		try {
			// A null message prints only the class name, avoiding a literal "null". The "Caused
			// by" lines below always concatenate the message, even when it is null.
			if (cause.getMessage() == null) {
				detailsDocument.insertString(detailsDocument.getLength(), 
						cause.getClass().getName() + "\n", 
						detailsTextPane.getStyle("error"));
			} else {
				detailsDocument.insertString(detailsDocument.getLength(), 
						cause.getClass().getName() + ": " + cause.getMessage() + "\n", 
						detailsTextPane.getStyle("error"));		
			}

			do {
				for (int i = 0; i < elements.length; i++) {
					StackTraceElement element = elements[i];
					detailsDocument.insertString(detailsDocument.getLength(),
							"       at " + element.getClassName() + "."
									+ element.getMethodName() + "(",
							detailsTextPane.getStyle("error"));
					detailsDocument.insertString(detailsDocument.getLength(),
							element.getFileName() + ":"
									+ element.getLineNumber(), detailsTextPane
									.getStyle("blue"));
					detailsDocument.insertString(detailsDocument.getLength(),
							")\n", detailsTextPane.getStyle("error"));
				}
				cause = cause.getCause();
				if (cause != null) {
					elements = cause.getStackTrace();
					detailsDocument.insertString(detailsDocument.getLength(),
							"Caused by: " + cause.getClass().getName() + ": "
									+ cause.getMessage() + "\n", detailsTextPane
									.getStyle("error"));
				}
			} while (cause != null) ;
		} catch (Exception ex) {
			// Any insertion failure stops the formatting and is printed to standard error, so the
			// pane may hold a partial trace.
			ex.printStackTrace();
		}
		detailsTextPane.setCaretPosition(0);
	}
	
	/**
	 * Sets the throwable in the details panel. The text will include the stack trace.
	 * 
	 * @param pThrowable the throwable to set
	 */
	public void setDetails(Throwable pThrowable)
	{
		try {
			detailsDocument.remove(0, detailsDocument.getLength());
		} catch (BadLocationException e) {
		}
		if (pThrowable == null) {
			return;
		}
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		pThrowable.printStackTrace(printWriter);
		String stackTrace = writer.toString();
		
		try {
			detailsDocument
					.insertString(0, stackTrace, detailsTextPane.getStyle("regular"));
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setVisible(boolean pVisible)
	{
		// On showing, empty details hide the toggle button and collapse the panel. doClick()
		// selects the button, and its listener then calls hideDetails(). An already selected
		// button is left alone, so the dialog is not shrunk twice.
		if (pVisible) {
			boolean show = detailsTextPane.getText().length() > 0;
			detailsButton.setVisible(show);
			if (show == false && !detailsButton.isSelected()) {
				detailsButton.doClick();
			}
		}
		super.setVisible(pVisible);
	}
	
	public void setDisposable(boolean disposable)
	{
		this.disposable = disposable;
	}
	
	
	public boolean isDisposable()
	{
		return disposable;
	}

	/**
	 * Hides first so a modal setVisible(true) call returns, then disposes only when
	 * setDisposable(true) was set.
	 */
	protected void close() {
		setVisible(false);
		if (isDisposable()) {
			dispose();
		}
	}

}
