/*
 * Shows messages collected from integrated components and records whether the user chose to exit
 * the desktop or stay. A caller builds the dialog, puts in the text with addMessage and shows it.
 * After the dialog hides, the caller reads getCommandSelection, which is EXIT_PRESSED only when
 * the Exit button was pressed. The Exit button, the Cancel button and the window close box all set
 * the selection and hide the dialog, and none of them disposes it. After the layout is built,
 * postInit adds a stop icon fetched through the naming service's preference manager and leaves it
 * out on any failure.
 */
package com.quarivan.ui.desktop.dialog;

import com.quarivan.services.IPreferenceManager;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.naming.InitialContext;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * ExitDialog shows the messages reported by the integrated components and
 * asks whether the desktop should still be exited. The method
 * "getCommandSelection" is used to get the int value of the user chosen
 * action.
 */
public class ExitDialog extends JDialog
{
	public static final int EXIT_PRESSED = 0;
	public static final int CANCEL_PRESSED = 1;

	/**
	 * Defaults to cancel, so a dialog hidden in any way other than by the Exit button reports
	 * CANCEL_PRESSED.
	 */
	private int commandSelectionType = CANCEL_PRESSED;

	private JPanel mainPanel = new JPanel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanel3 = new JPanel();
	private JScrollPane jScrollPane1 = new JScrollPane();
	private BorderLayout borderLayout2 = new BorderLayout();
	private JTextPane messageArea = new JTextPane();
	private FlowLayout flowLayout1 = new FlowLayout();
	private JPanel commandPanel = new JPanel();
	private JButton cancelButton = new JButton();
	private JButton okButton = new JButton();
	private JPanel instructionPanel = new JPanel();
	private BorderLayout borderLayout3 = new BorderLayout();
	private JPanel jPanel2 = new JPanel();
	private JLabel jLabel2 = new JLabel();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JLabel jLabel1 = new JLabel();

	public ExitDialog(Frame frame, String title, boolean modal)
	{
		super(frame, title, modal);
		try
		{
			jbInit();
			// Must follow jbInit. It adds to instructionPanel with a BorderLayout constraint,
			// which only takes effect once jbInit has set borderLayout3 on that panel.
			postInit();
			pack();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void postInit()
	{
		// Add icon to the west of the instruction panel
		try
		{
			// Any failure in this block is swallowed by the empty catch, whether from the lookup,
			// the cast, a missing resource or building the label, so the dialog is simply shown
			// without an icon.
			InitialContext inital = NamingService.getInitialContext();
			IPreferenceManager pm = (IPreferenceManager) inital.lookup(IServiceNames.SVC_PREFERENCE_MANAGER);
			// The preference manager maps the key "image.stop24" to a URL, and that URL becomes
			// the icon shown west of the instructions.
			URL url = pm.getResource("image.stop24");
			ImageIcon icon = new ImageIcon(url);
			JLabel iconLabel = new JLabel(icon);
			instructionPanel.add(iconLabel, BorderLayout.WEST);
		} catch (Exception e)
		{
		}
	}

	public ExitDialog()
	{
		this(null, "", false);
	}

	void jbInit() throws Exception
	{
		mainPanel.setLayout(borderLayout1);
		jPanel3.setLayout(borderLayout2);
		borderLayout1.setVgap(6);
		// A zero preferred size keeps long messages from widening or lengthening the packed
		// dialog. The scroll pane then shows the text within the space that the labels and buttons
		// produce.
		messageArea.setPreferredSize(new Dimension(0, 0));
		messageArea.setEditable(false);
		flowLayout1.setHgap(10);
		commandPanel.setLayout(flowLayout1);
		cancelButton.setToolTipText("Select Cancel to return to the desktop.");
		cancelButton.setMnemonic('C');
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancelButton_actionPerformed(e);
			}
		});
		okButton.setToolTipText("Select OK to continue exiting the desktop.");
		okButton.setMnemonic('X');
		okButton.setText("Exit");
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				okButton_actionPerformed(e);
			}
		});
		mainPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		instructionPanel.setLayout(borderLayout3);
		jPanel2.setLayout(gridBagLayout1);
		// Font style 1 is Font.BOLD. The two labels form one sentence split over two grid rows.
		jLabel2.setFont(new Font("Dialog", 1, 12));
		jLabel2.setText("integrated components. Do you still want to exit the desktop?");
		jLabel1.setFont(new Font("Dialog", 1, 12));
		jLabel1.setText("The following messages have been reported by the");
		// Closing the window with the close box counts as Cancel, so callers get the same result
		// as from the Cancel button.
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				this_windowClosing(e);
			}
		});
		borderLayout3.setHgap(4);
		this.getContentPane().add(mainPanel);
		mainPanel.add(jPanel3, BorderLayout.CENTER);
		jPanel3.add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(messageArea, null);
		mainPanel.add(commandPanel, BorderLayout.SOUTH);
		commandPanel.add(okButton, null);
		commandPanel.add(cancelButton, null);
		mainPanel.add(instructionPanel, BorderLayout.NORTH);
		instructionPanel.add(jPanel2, BorderLayout.CENTER);
		// Row 0 holds the first half of the sentence and row 1 the second half, each centered and
		// not stretched.
		jPanel2.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		jPanel2.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Sets the message string shown in the dialog
	 */
	public void addMessage(String message)
	{
		// Replaces any earlier text rather than appending to it, so callers must join all messages
		// into one string first.
		messageArea.setText(message);
	}

	/**
	 * Retrieve what command was selected in the ExitDialog. Use one of the
	 * following constants to determine what action was chosen:
	 * ExitDialog.EXIT_PRESSED, ExitDialog.CANCEL_PRESSED
	 */
	public int getCommandSelection()
	{
		return this.commandSelectionType;
	}

	// Process ActionListener events of the command buttons
	void okButton_actionPerformed(ActionEvent e)
	{
		this.commandSelectionType = EXIT_PRESSED;
		// Hiding rather than disposing lets a modal caller resume and still read the selection
		// afterwards.
		setVisible(false);
	}

	void cancelButton_actionPerformed(ActionEvent e)
	{
		this.commandSelectionType = CANCEL_PRESSED;
		// Set explicitly because an earlier Exit press on the same dialog would otherwise still be
		// reported.
		setVisible(false);
	}

	void this_windowClosing(WindowEvent e)
	{
		this.commandSelectionType = CANCEL_PRESSED;
		setVisible(false);
	}
}
