/*
 * Shows a Swing color chooser with OK, Apply and Cancel buttons and sends the picked color to the
 * current target through a command post. The target ColorDO is stored by setTarget or by a command
 * provider registered on that post under "ColorChooser". apply then sends a new ColorDO with the
 * target's command and tag plus the chosen color to the target's topic on the active desktop bus.
 * OK applies and hides the dialog, Apply sends and keeps it open, and Cancel only hides it, so
 * nothing is sent.
 */
package com.quarivan.ui.desktop.dialog;

import com.quarivan.commandspace.CommandDescriptor;
import com.quarivan.commandspace.CommandPost;
import com.quarivan.commandspace.ICommandProvider;
import com.quarivan.commandspace.ReturnDataObject;
import com.quarivan.ui.desktop.dialog.data.ColorDO;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class ColorChooserDialog extends JDialog
{
	private JPanel panel1 = new JPanel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanel1 = new JPanel();
	private JButton okButton = new JButton();
	private JButton applyButton = new JButton();
	private JButton cancelButton = new JButton();
	private JColorChooser colorChooser = new JColorChooser();
	/**
	 * This post carries both the provider registration and the outgoing color commands.
	 */
	private CommandPost commandPost = new CommandPost();

	/**
	 * Null until open or setTarget runs; while it is null, OK and Apply send nothing.
	 */
	private ColorDO target = null;

	public ColorChooserDialog(Frame frame, String title, boolean modal)
	{
		super(frame, title, modal);
		preInit();
		try
		{
			jbInit();
			pack();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void preInit()
	{
		// Runs before the components are built, so the provider is registered even if jbInit
		// throws.
		commandPost.addCommandProvider("ColorChooser", new ColorChooserCommandProvider());
	}

	public ColorChooserDialog()
	{
		this(null, "", false);
	}

	void jbInit() throws Exception
	{
		panel1.setLayout(borderLayout1);
		okButton.setMnemonic('O');
		okButton.setText("OK");
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				okButton_actionPerformed(e);
			}
		});
		applyButton.setMnemonic('A');
		applyButton.setText("Apply");
		applyButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				applyButton_actionPerformed(e);
			}
		});
		cancelButton.setToolTipText("");
		cancelButton.setMnemonic('C');
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancelButton_actionPerformed(e);
			}
		});
		borderLayout1.setVgap(6);
		this.getContentPane().add(panel1);
		panel1.add(jPanel1, BorderLayout.SOUTH);
		jPanel1.add(okButton, null);
		jPanel1.add(applyButton, null);
		jPanel1.add(cancelButton, null);
		panel1.add(colorChooser, BorderLayout.CENTER);
	}

	/**
	 * One array shared by every provider instance; its single entry names the open command handled
	 * below.
	 */
	private static CommandDescriptor[] descriptors =
	{ new CommandDescriptor("open", "Opens the Color Chooser dialog to change the color of the target specified.") };

	public class ColorChooserCommandProvider implements ICommandProvider
	{
		public CommandDescriptor[] getCommandDescriptors()
		{
			return descriptors;
		}

		public ReturnDataObject open(String topic, String sourceInternTopic, ColorDO target)
		{
			// Only stores the target and returns no reply; it does not show the dialog.
			ColorChooserDialog.this.target = target;
			return null;
		}
	}

	public void setTarget(ColorDO target)
	{
		this.target = target;
	}

	private void apply()
	{
		if (target != null)
		{
			// The reply's topic is "ColorChooser", its command and tag are copied from the target,
			// and its color is whatever the chooser holds now, even if the user never changed it.
			commandPost.execCommand("Bus/ACTIVE_DESKTOP", target.topic, target.command, new ColorDO("ColorChooser", target.command, target.tag, colorChooser
					.getColor()));
		}
	}

	private void applyButton_actionPerformed(ActionEvent e)
	{
		apply();
	}

	private void cancelButton_actionPerformed(ActionEvent e)
	{
		setVisible(false);
	}

	private void okButton_actionPerformed(ActionEvent e)
	{
		apply();
		setVisible(false);
	}
}
