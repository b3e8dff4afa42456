/*
 * Shows the name of a LayoutPanel.DesktopUserObject in a read-only header field, with a
 * CommandLayoutPanel filling the rest of the panel. setDesktop drives both parts. A non-null
 * object enables the panel, fills in the name and hands the object to the command panel to
 * refresh. Null clears both parts and disables the panel.
 */
package com.quarivan.ui.desktop;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DesktopLayoutPanel extends JPanel
{
	/**
	 * Holds the last object passed to setDesktop, including null.
	 */
	private LayoutPanel.DesktopUserObject desktopUserObject;

	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel headerPanel = new JPanel();
	private JLabel jLabel1 = new JLabel();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JTextField nameTextField = new JTextField();
        private CommandLayoutPanel commandLayoutPanel = new CommandLayoutPanel();

	//Construct the panel
	public DesktopLayoutPanel()
	{
		try
		{
			jbInit();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	//Component initialization
	void jbInit() throws Exception
	{
		this.setLayout(borderLayout1);
		jLabel1.setText("Name:");
		headerPanel.setLayout(gridBagLayout1);
		borderLayout1.setVgap(6);
		// The non-editable field with the control background reads as a displayed value rather
		// than an input box.
		nameTextField.setBackground(SystemColor.control);
		nameTextField.setEditable(false);
                // Zero minimum and preferred sizes stop the command panel from enlarging this
                // panel's preferred size. BorderLayout still stretches the center to fill the free
                // space.
                commandLayoutPanel.setMinimumSize(new Dimension(0, 0));
                commandLayoutPanel.setPreferredSize(new Dimension(0, 0));
		this.add(headerPanel, BorderLayout.NORTH);
                this.add(commandLayoutPanel, BorderLayout.CENTER);
		headerPanel.add(jLabel1,
					new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                               ,GridBagConstraints.EAST, GridBagConstraints.NONE,
                                                               new Insets(2, 0, 2, 0), 0, 0));
		// With weightx 1.0 and HORIZONTAL fill, the field takes all spare header width. The left
		// inset of 6 separates it from the label in column 0.
		headerPanel.add(nameTextField,
					new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                                               ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                               new Insets(2, 6, 2, 0), 0, 0));
	}

	public void refreshName()
	{

	}

	public void clear()
	{
		nameTextField.setText("");
                commandLayoutPanel.clear();
	}

	public void setDesktop(LayoutPanel.DesktopUserObject desktopUserObject)
	{
        	this.desktopUserObject = desktopUserObject;
                if (desktopUserObject == null) {
                    clear();
                    setEnabled(false);
                    return;
                }
                setEnabled(true);
		nameTextField.setText(desktopUserObject.getName());
                commandLayoutPanel.refresh(desktopUserObject);
	}
}
