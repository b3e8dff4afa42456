/*
 * Shows one workspace's ID, an editable name and a pair of Internal and Detached radio buttons.
 * The constructor builds the components in jbInit, then postInit puts the two buttons in one group
 * so that at most one is selected. setWorkspace stores the user object before it sets the fields,
 * so selecting a radio button there fires the internal button's change listener, which writes the
 * same value back through setInternal. Name edits are written back on Enter or focus loss, and
 * only when the text differs from the current name.
 */
package com.quarivan.ui.desktop;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

/**
 * WorkspaceLayoutPanel is a panel that displays a summary of the workspace fields
 * in the LayoutDialog's layout tree panel. This panel makes up the right
 * component of the split panel, which is normally located in the
 * LayoutDialog's layout tree tab page.
 * 
 * @see LayoutDialog, LayoutPanel
 */
public class WorkspaceLayoutPanel extends JPanel 
{
	/**
	 * Workspace being shown, or null when none is set; every listener checks it before writing.
	 */
	private LayoutPanel.WorkspaceUserObject workspaceUserObject;
	/**
	 * Makes the two radio buttons exclusive, so selecting one deselects the other.
	 */
	private ButtonGroup buttonGroup = new ButtonGroup();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanel1 = new JPanel();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JLabel jLabel1 = new JLabel();
	private JTextField nameTextField = new JTextField();
	private JLabel jLabel2 = new JLabel();
	private JPanel jPanel2 = new JPanel();
	private JRadioButton internalRadioButton = new JRadioButton();
	private JRadioButton detachedRadioButton = new JRadioButton();
	private JLabel jLabel3 = new JLabel();
	private JLabel workspaceIDLabel = new JLabel();

	/**
	 * Constructs a WorkspaceLayoutPanel instance.
	 */
	public WorkspaceLayoutPanel() 
	{
		try {
			jbInit();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		// Runs even when jbInit fails, so the buttons are grouped in either case.
		postInit();
	}

	private void postInit() {
		buttonGroup.add(internalRadioButton);
		buttonGroup.add(detachedRadioButton);
	}

	void jbInit() throws Exception 
	{
		this.setLayout(borderLayout1);
		jPanel1.setLayout(gridBagLayout1);
		jLabel1.setText("Name:");
		jLabel2.setText("Type:");
		internalRadioButton.setText("Internal");
		// Only the internal button is listened to; selecting Detached deselects Internal through
		// the group, which fires this listener.
		internalRadioButton.addChangeListener(new javax.swing.event.ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				internalRadioButton_stateChanged(e);
			}
		});
		detachedRadioButton.setText("Detached");
		jLabel3.setText("ID:");
		workspaceIDLabel.setText("ID goes here");
		nameTextField.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				nameTextField_actionPerformed(e);
			}
		});
		nameTextField.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusLost(FocusEvent e) {
				nameTextField_focusLost(e);
			}
		});
		// Leaves a 6-pixel vertical gap below the north header panel.
		borderLayout1.setVgap(6);
		this.add(jPanel1, BorderLayout.NORTH);
		// Grid rows are ID in row 0, name in row 1 and type in row 2; only the ID and name values
		// stretch horizontally.
		jPanel1.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
						0, 0, 0, 0), 0, 0));
		jPanel1.add(nameTextField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(2, 6, 2, 0), 0, 0));
		jPanel1.add(jLabel2, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
						0, 0, 0, 0), 0, 0));
		// jPanel2 keeps JPanel's default FlowLayout and holds the two radio buttons side by side.
		jPanel1.add(jPanel2, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						2, 0, 2, 0), 0, 0));
		jPanel2.add(internalRadioButton, null);
		jPanel2.add(detachedRadioButton, null);
		jPanel1.add(jLabel3, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
						2, 0, 2, 0), 0, 0));
		jPanel1.add(workspaceIDLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(2, 6, 2, 0), 0, 0));
	}
	
	/**
	 * Clears all fields.
	 */
	public void clear()
	{
		nameTextField.setText("");
		internalRadioButton.setSelected(false);
		detachedRadioButton.setSelected(false);
		// Clears the group's own record of the selected button as well, so neither button stays
		// marked as chosen.
		buttonGroup.clearSelection();
		workspaceIDLabel.setText("");
	}
	
	/**
	 * Sets the specified workspace to display.
	 */
	public void setWorkspace(LayoutPanel.WorkspaceUserObject workspaceUserObject)
	{
		this.workspaceUserObject = workspaceUserObject;
		if (workspaceUserObject == null) {
			// Clears the fields first and then disables the panel, so the panel shows no stale
			// workspace data.
			clear();
			setEnabled(false);
			return;
		}
		setEnabled(true);

		// Update all fields
		nameTextField.setText(workspaceUserObject.getName());
		// Exactly one button is selected for a set workspace; selecting Internal makes isInternal
		// true, and selecting Detached makes it false.
		if (workspaceUserObject.isInternal()) {
			internalRadioButton.setSelected(true);
		} else {
			detachedRadioButton.setSelected(true);
		}
		workspaceIDLabel.setText(workspaceUserObject.workspace.getWorkspaceID());
	}
	
	/**
	 * Updates the name with the current workspace name.
	 */
	public void refreshName()
	{
		// Reads the stored user object, so it needs an earlier setWorkspace call with a non-null
		// workspace.
		nameTextField.setText(workspaceUserObject.getName());
	}

	void internalRadioButton_stateChanged(ChangeEvent e) 
	{
		// Also fired on rollover and press, possibly while no workspace is set
		if (workspaceUserObject != null) {
			// Writes the current selection, so both selecting and deselecting Internal update the
			// workspace.
			workspaceUserObject.setInternal(internalRadioButton.isSelected());
		}
	}

	void nameTextField_actionPerformed(ActionEvent e) 
	{
		// Enter commits the text; the comparison skips setName when nothing changed.
		if (workspaceUserObject != null && workspaceUserObject.getName().equals(nameTextField.getText()) == false) {
			workspaceUserObject.setName(nameTextField.getText());
		}
	}

	void nameTextField_focusLost(FocusEvent e) 
	{
		// Losing focus commits the same way, so an edit is kept without pressing Enter.
		if (workspaceUserObject != null && workspaceUserObject.getName().equals(nameTextField.getText()) == false) {
			workspaceUserObject.setName(nameTextField.getText());
		}
	}
}
