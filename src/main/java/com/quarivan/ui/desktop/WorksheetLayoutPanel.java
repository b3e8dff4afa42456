/*
 * Shows one worksheet's ID, an editable name and a read-only table of its leaf bean panels.
 * setWorksheet stores the user object, fills the ID and name, and passes the object to the table
 * model, which takes its rows from the worksheet's getAllLeafBeanPanels. Passing null clears the
 * fields, empties the table and disables the panel. A name typed into the field is written back
 * through setName when Enter is pressed or focus leaves the field, but only if the text differs
 * from the current name.
 */
package com.quarivan.ui.desktop;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

/**
 * WorksheetLayoutPanel is a panel that displays a summary of the worksheet fields
 * in the LayoutDialog's layout tree panel. This panel makes up the right
 * component of the split panel, which is normally located in the
 * LayoutDialog's layout tree tab page.
 * 
 * @see LayoutDialog, LayoutPanel
 */
public class WorksheetLayoutPanel extends JPanel 
{
	/**
	 * Worksheet being shown, or null when none is set; both name listeners check it before writing
	 * back.
	 */
	private LayoutPanel.WorksheetUserObject worksheetUserObject;
	/**
	 * One model lives for the panel's lifetime; setValue swaps its rows instead of a new model
	 * being created for each worksheet.
	 */
	private WorksheetLayoutTableModel beanTableModel = new WorksheetLayoutTableModel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanel1 = new JPanel();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JTextField nameTextField = new JTextField();
	private JLabel jLabel1 = new JLabel();
	private JLabel jLabel2 = new JLabel();
	private JLabel worksheetIDLabel = new JLabel();
	private JPanel beanPanel = new JPanel();
	private JScrollPane beanTableScrollPane = new JScrollPane();
	private BorderLayout borderLayout2 = new BorderLayout();
	private JTable beanTable = new JTable();

	/**
	 * Constructs a WorksheetLayoutPanel instance.
	 */
	public WorksheetLayoutPanel() 
	{
		// A failure in jbInit is only printed, so the constructor still returns a panel that may
		// be partly built.
		try {
			jbInit();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception 
	{
		this.setLayout(borderLayout1);
		jPanel1.setLayout(gridBagLayout1);
		jLabel1.setText("Name:");
		jLabel2.setText("ID:");
		worksheetIDLabel.setToolTipText("");
		worksheetIDLabel.setText("ID goes here");
		beanPanel.setLayout(borderLayout2);
		// Puts a 6-pixel vertical gap between the ID and name header in the north and the bean
		// table in the center.
		borderLayout1.setVgap(6);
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
		this.add(jPanel1, BorderLayout.NORTH);
		// Grid rows are ID in row 0 and name in row 1; column 1 has weightx 1.0, so only the value
		// column takes extra width.
		jPanel1.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
						0, 0, 0, 0), 0, 0));
		jPanel1.add(nameTextField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(2, 6, 2, 0), 0, 0));
		jPanel1.add(jLabel2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
						2, 0, 2, 0), 0, 0));
		jPanel1.add(worksheetIDLabel, new GridBagConstraints(1, 0, 1, 1, 1.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(2, 6, 2, 0), 0, 0));
		this.add(beanPanel, BorderLayout.CENTER);
		beanPanel.add(beanTableScrollPane, BorderLayout.CENTER);
		beanTableScrollPane.getViewport().add(beanTable, null);
		beanTable.setModel(beanTableModel);
	}
	
	/**
	 * Clears all fields.
	 */
	public void clear()
	{
		// Leaves the table alone; setWorksheet(null) empties the table separately.
		nameTextField.setText("");
		worksheetIDLabel.setText("");
	}
	
	/**
	 * Sets the specified worksheet to display.
	 */
	public void setWorksheet(LayoutPanel.WorksheetUserObject worksheetUserObject)
	{
		this.worksheetUserObject = worksheetUserObject;
		if (worksheetUserObject == null) {
			clear();
			// Zero rows, so the table shows only its headers.
			beanTableModel.setValue(null);
			setEnabled(false);
			return;
		}
		setEnabled(true);

		// Update all fields
		nameTextField.setText(worksheetUserObject.getName());
		// Reads the ID from the wrapped worksheet, so a non-null user object also needs a non-null
		// worksheet.
		worksheetIDLabel.setText(worksheetUserObject.worksheet.getWorksheetID());
		beanTableModel.setValue(worksheetUserObject);
	}
	
	/**
	 * Updates the name with the current worksheet name.
	 */
	public void refreshName()
	{
		nameTextField.setText(worksheetUserObject.getName());
	}

	//-------------------------------------------------------------------------	
	// Nested Classes
	//-------------------------------------------------------------------------

	class WorksheetLayoutTableModel extends AbstractTableModel
	{
		/**
		 * Column order matches the indexes 0 to 2 in the getValueAt switch.
		 */
		final String columnNames[] = { 
				"Bean", "Class", "Command"
		};

		/**
		 * Starts empty, so getRowCount is 0 until setValue supplies rows.
		 */
		BeanPanel rows[] = new BeanPanel[0];

		public int getColumnCount() 
		{
			return columnNames.length;
		}

		public int getRowCount() 
		{
			return rows.length;
		}
		
		public String getColumnName(int col) 
		{
			// A column outside 0 to 2 gets no header text.
			if (col < 0 || col >= columnNames.length) {
				return null;
			} else {
				return columnNames[col];
			}
		}
		
		public Object getValueAt(int row, int col) {
			// A row past the end or a bad column yields a null cell instead of an exception.
			if (row >= rows.length || col < 0 || col >= columnNames.length) {
				return null;
			}
			BeanPanel beanPanel = rows[row];
			switch (col) {
			case 0: // Bean name
				return beanPanel.getName();
			case 1: // Bean class name
				Component bean = beanPanel.getComponent();
				if (bean == null) {
					// A bean panel with no component shows this placeholder instead of a class
					// name.
					return "<Undefined>";
				}
				return beanPanel.getComponent().getClass().getName();
			case 2: // command
				// True when the bean panel has at least one command post, e.g. 2 posts gives true
				// and 0 gives false.
				return new Boolean(beanPanel.getCommandPosts().length > 0);
				
			}
			return null;
		}
		
		public Class getColumnClass(int col) 
		{
			// Takes the column type from row 0's value; column 2 yields Boolean, which JTable
			// draws as a check box.
			return getValueAt(0, col).getClass();
		}

		public boolean isCellEditable(int row, int col) 
		{
			// Every cell is read-only, so the table never calls setValueAt for an edit.
			return false;
		}
		
		public void setValue(LayoutPanel.WorksheetUserObject worksheetUserObject)
		{
			if (worksheetUserObject == null) {
				rows = new BeanPanel[0];
			} else {
				// Rows are the array that the worksheet returns; the table shows it in that order.
				rows = worksheetUserObject.worksheet.getAllLeafBeanPanels();
			}
			// Tells the JTable that every row may have changed, so it redraws and re-reads the row
			// count.
			fireTableDataChanged();
		}

		public void setValueAt(Object value, int row, int col) 
		{
			if (row < 0 || row >= rows.length || col < 0 || col >= columnNames.length) {
				return;
			}
			// Stores nothing; for an in-range cell it only signals that the cell should be
			// redrawn.
			fireTableCellUpdated(row, col);
		}
	}
	
	void nameTextField_actionPerformed(ActionEvent e) 
	{
		// Enter commits the text; comparing first skips setName when the name is unchanged.
		if (worksheetUserObject != null && worksheetUserObject.getName().equals(nameTextField.getText()) == false) {
			worksheetUserObject.setName(nameTextField.getText());
		}
	}

	void nameTextField_focusLost(FocusEvent e) 
	{
		// Losing focus commits the same way, so an edit is kept even when Enter was never pressed.
		if (worksheetUserObject != null && worksheetUserObject.getName().equals(nameTextField.getText()) == false) {
			worksheetUserObject.setName(nameTextField.getText());
		}
	}
}
