package com.quarivan.ui.desktop;

import com.quarivan.commandspace.CommandDescriptor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.Externalizable;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * BeanLayoutPanel displays the ID, name, class, persistence, topics and
 * commands of a bean panel.
 * 
 * @see LayoutPanel
 */
public class BeanLayoutPanel extends JPanel
{
	/**
	 * Currently selected panel user object.
	 */
	private LayoutPanel.BeanPanelUserObject beanPanelUserObject;

	private DefaultListModel topicListModel = new DefaultListModel();
	private BeanLayoutTableModel commandTableModel = new BeanLayoutTableModel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanel1 = new JPanel();
	private JLabel idLabel = new JLabel();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JLabel beanPanelIDLabel = new JLabel();
	private JLabel nameLabel = new JLabel();
	private JTextField nameTextField = new JTextField();
	private JPanel jPanel2 = new JPanel();
	private JLabel classTitleLabel = new JLabel();
	private JLabel classLabel = new JLabel();
	private JSplitPane topicListSplitPane = new JSplitPane();
	private BorderLayout borderLayout2 = new BorderLayout();
	private JPanel topicListPanel = new JPanel();
	private BorderLayout borderLayout3 = new BorderLayout();
	private JScrollPane topicListScrollPane = new JScrollPane();
	private JList topicList = new JList();
	private JPanel topicCommandPanel = new JPanel();
	private BorderLayout borderLayout4 = new BorderLayout();
	private JPanel topicPanel = new JPanel();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private JLabel topicLabel = new JLabel();
	private JTextField topicTextField = new JTextField();
	private JPanel commandPanel = new JPanel();
	private BorderLayout borderLayout5 = new BorderLayout();
	private JSplitPane commandSplitPane = new JSplitPane();
	private JScrollPane commandScrollPane = new JScrollPane();
	private JScrollPane descriptionScrollPane = new JScrollPane();
	private JTable commandTable = new JTable();
	private JEditorPane descriptionArea = new JEditorPane();
	private JLabel jLabel1 = new JLabel();
	private JLabel persistentLabel = new JLabel();

	/**
	 * The default constructor.
	 */
	public BeanLayoutPanel()
	{
		try
		{
			jbInit();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// Runs even if jbInit threw, so the selection listeners are always attached. They go on
		// after jbInit so that building the UI fires no handlers.
		postInit();
	}
	
	private void postInit()
	{
		ListSelectionModel selectionModel = topicList.getSelectionModel();
		selectionModel.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e)
			{
				topicSelectionModel_valueChanged(e);
			}
			
		});
		
		selectionModel = commandTable.getSelectionModel();
		selectionModel.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e)
			{
				commandTableSelectionModel_valueChanged(e);
			}
			
		});
	}

	// Builds and lays out the user interface components.
	void jbInit() throws Exception
	{
		setLayout(borderLayout1);
		idLabel.setText("ID:");
		jPanel1.setLayout(gridBagLayout1);
		beanPanelIDLabel.setText("ID goes here");
		nameLabel.setText("Name:");
		nameTextField.setToolTipText("");
		nameTextField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e)
			{
				nameTextField_focusLost(e);
			}
		});
		nameTextField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				nameTextField_actionPerformed(e);
			}
		});
		borderLayout1.setVgap(6);
		classTitleLabel.setText("Class:");
		classLabel.setText("class goes here");
		jPanel2.setLayout(borderLayout2);
		topicListPanel.setLayout(borderLayout3);
		topicCommandPanel.setLayout(borderLayout4);
		topicPanel.setLayout(gridBagLayout2);
		topicLabel.setText("Topic:");
		commandPanel.setLayout(borderLayout5);
		commandSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		borderLayout4.setVgap(6);
		topicList.setModel(topicListModel);
		topicList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		topicListPanel.setBorder(new TitledBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4), "Topics:"));
		topicCommandPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		descriptionArea.setPreferredSize(new Dimension(60, 23));
		descriptionArea.setMinimumSize(new Dimension(60, 23));
		descriptionArea.setEditable(false);
		descriptionArea.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		// Fixed at 60 px wide but unbounded in height, so the editor grows only vertically inside
		// its scroll pane.
		descriptionArea.setMaximumSize(new Dimension(60, Integer.MAX_VALUE));
		descriptionScrollPane.setPreferredSize(new Dimension(60, 27));
		jLabel1.setText("Persistent:");
		persistentLabel.setText("Yes, Externalizable");
		topicTextField.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				topicTextField_actionPerformed(e);
			}
		});
		topicTextField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusLost(FocusEvent e)
			{
				topicTextField_focusLost(e);
			}
		});
		add(jPanel1, BorderLayout.NORTH);
		// Grid rows: 0 holds the ID, 1 the class, 2–3 the persistence label (it spans two rows and
		// overlaps the class label's two-row span), and 4 the name, which puts the name field
		// last.
		jPanel1.add(idLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, 
				GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));
		jPanel1.add(beanPanelIDLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
				GridBagConstraints.HORIZONTAL, new Insets(2, 6, 2, 0), 0, 0));
		jPanel1.add(nameLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, 
				GridBagConstraints.NONE, new Insets(0, 0, 2, 0), 0, 0));
		jPanel1.add(nameTextField, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
				GridBagConstraints.HORIZONTAL, new Insets(0, 6, 2, 0), 0, 0));
		jPanel1.add(classTitleLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, 
				GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
		jPanel1.add(jLabel1, new GridBagConstraints(0, 2, 1, 2, 0.0, 0.0, GridBagConstraints.EAST, 
				GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));
		jPanel1.add(classLabel, new GridBagConstraints(1, 1, 1, 2, 1.0, 0.0, GridBagConstraints.NORTH, 
				GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 1), 0, 0));
		jPanel1.add(persistentLabel, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
				GridBagConstraints.HORIZONTAL, new Insets(2, 6, 2, 0), 0, 0));
		add(jPanel2, BorderLayout.CENTER);
		jPanel2.add(topicListSplitPane, BorderLayout.CENTER);
		topicListSplitPane.add(topicListPanel, JSplitPane.LEFT);
		topicListPanel.add(topicListScrollPane, BorderLayout.CENTER);
		topicListSplitPane.add(topicCommandPanel, JSplitPane.RIGHT);
		topicCommandPanel.add(topicPanel, BorderLayout.NORTH);
		topicPanel.add(topicTextField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
				GridBagConstraints.HORIZONTAL, new Insets(2, 6, 2, 0), 0, 0));
		topicPanel.add(topicLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, 
				GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));
		topicCommandPanel.add(commandPanel, BorderLayout.CENTER);
		commandPanel.add(commandSplitPane, BorderLayout.CENTER);
		commandSplitPane.add(commandScrollPane, JSplitPane.TOP);
		commandScrollPane.getViewport().add(commandTable, null);
		commandSplitPane.add(descriptionScrollPane, JSplitPane.BOTTOM);
		descriptionScrollPane.getViewport().add(descriptionArea, null);
		topicListScrollPane.getViewport().add(topicList, null);
		// Divider positions are in pixels from the left or top edge: 134 px gives the topic list
		// its width, and 120 px gives the command table its height above the description.
		topicListSplitPane.setDividerLocation(134);
		commandSplitPane.setDividerLocation(120);
		commandTable.setModel(commandTableModel);
	}

	/**
	 * Clears the components by setting "" to text.
	 */
	public void clear()
	{
		beanPanelIDLabel.setText("");
		classLabel.setText("");
		persistentLabel.setText("");
		nameTextField.setText("");
		topicListModel.clear();
		topicTextField.setText("");
		commandTableModel.setValue(null);
		descriptionArea.setText("");
	}

	/**
	 * Populates the panel with the bean panel specified by the bean panel user object.
	 * 
	 * @param beanPanelUserObject
	 *            Bean panel user object
	 * @see LayoutPanel.BeanPanelUserObject
	 */
	public void setBeanPanel(LayoutPanel.BeanPanelUserObject beanPanelUserObject)
	{
		// Stored before the null check so that the name and topic handlers see null and do nothing
		// after the panel is cleared.
		this.beanPanelUserObject = beanPanelUserObject;

		if (beanPanelUserObject == null) {
			clear();
			// JComponent.setEnabled does not pass down to child components, so the text fields
			// stay usable and their handlers have to check for null themselves.
			setEnabled(false);
			return;
		}

		setEnabled(true);
		Component bean = beanPanelUserObject.beanPanel.getComponent();
		
		beanPanelIDLabel.setText(beanPanelUserObject.beanPanel.getBeanPanelID());
		nameTextField.setText(beanPanelUserObject.getName());
		// The bean panel may have no component yet; the labels then show placeholders instead of a
		// class.
		if (bean == null) {
			classLabel.setText("<Undefined>");
			persistentLabel.setText("<N/A>");
		} else {
			classLabel.setText(bean.getClass().getName());
			// Externalizable extends Serializable, so it has to be tested first or it would never
			// be reported.
			if (bean instanceof Externalizable) {
				persistentLabel.setText("Yes, Externalizable");
			} else if (bean instanceof Serializable) {
				persistentLabel.setText("Yes, Serializable");
			} else {
				persistentLabel.setText("No. It is recommended the bean should be persistent.");
			}
		}

		// Clearing the list model fires a selection change with index -1, which selectTopic
		// ignores.
		topicListModel.clear();
		LayoutPanel.IndexedTopic[] indexedTopics = beanPanelUserObject.getIndexedTopics();
		for (int i = 0; i < indexedTopics.length; i++) {
			topicListModel.addElement(indexedTopics[i]);
		}
		
		// Blanked before selecting topic 0. If the bean has no topics, selectTopic returns at once
		// and these fields must not keep the previous bean's values.
		topicTextField.setText("");
		commandTableModel.setValue(null);
		descriptionArea.setText("");

		selectTopic(0);
	}

	public void refreshName()
	{
		// Requires a non-null bean panel user object, unlike the handlers, which check for null.
		nameTextField.setText(beanPanelUserObject.getName());
	}
	
	/**
	 * Reached both from setBeanPanel and from the list's selection listener. Selecting the same
	 * index a second time fires no new event, so the nested call made by setSelectedIndex below
	 * ends there. An index of -1 (no selection, or the list just cleared) returns here and leaves
	 * the fields as they are.
	 */
	private void selectTopic(int index)
	{
		if (index < 0 || index >= topicListModel.size()) {
			return;
		}
		
		topicList.setSelectedIndex(index);
		LayoutPanel.IndexedTopic indexedTopic = (LayoutPanel.IndexedTopic) topicList.getSelectedValue();
		if (indexedTopic == null) {
			return;
		}

		topicTextField.setText(indexedTopic.getTopic());

		commandTableModel.setValue(indexedTopic.getCommandDescriptors());
		selectCommandTable(0);
	}

	/**
	 * The default table model that provides data for the command and its
	 * description table.
	 * 
	 */
	class BeanLayoutTableModel extends AbstractTableModel
	{
		/**
		 * Column order matches the switch in getValueAt: 0 is the command, 1 is the data object
		 * type name.
		 */
		final String [] columnNames = { "Command", "Data Object" };

		/**
		 * The actual column values. Calling setValue(CommandDescriptor[]) to
		 * initialize this array.
		 */
		CommandDescriptor [] rows = new CommandDescriptor[0];

		/**
		 * Returns the number of columns in the model. A JTable uses this method
		 * to determine how many columns it should create and display by
		 * default.
		 * 
		 * @return the number of columns in the model
		 * @see #getRowCount
		 * 
		 */
		public int getColumnCount()
		{
			return columnNames.length;
		}

		/**
		 * Returns the number of rows in the model. A JTable uses this method to
		 * determine how many rows it should display. This method should be
		 * quick, as it is called frequently during rendering.
		 * 
		 * @return the number of rows in the model
		 * @see #getColumnCount
		 * 
		 */
		public int getRowCount()
		{
			return rows.length;
		}

		/**
		 * Returns the name of the column at <I>columnIndex</I>. This is used to
		 * initialize the table's column header name. Returns null if
		 * <code>columnIndex</code> is out of range.
		 * 
		 * @param columnIndex
		 *            the index of the column
		 * @return the name of the column
		 * 
		 */
		public String getColumnName(int columnIndex)
		{
			if (columnIndex < 0 || columnIndex >= columnNames.length) {
				return null;
			}

			return columnNames[columnIndex];
		}

		/**
		 * Returns the value of the (<code>columnIndex</code>,
		 * <code>rowIndex</code>) cell.
		 * 
		 * @param row
		 *            the row to index
		 * @param col
		 *            columnIndex the cell's column
		 * @return the Object value of the (rowIndex, columnIndex) cell
		 * @see #setValueAt
		 * 
		 */
		public Object getValueAt(int row, int col)
		{
			if (row >= rows.length || col < 0 || col >= columnNames.length) {
				return null;
			}
			
			CommandDescriptor descriptor = rows[row];
			String value = null;
			switch (col) {
			case 0:
				value = descriptor.getCommand();
				break;
				
			case 1:
				value = descriptor.getDataObjectTypeName();
				break;
			}
			// Missing command or type names show as empty cells instead of null.
			if (value == null) {
				value = "";
			}
			return value;
		}
		
		/**
		 * Returns the command descriptor value at <I>row</I>.
		 * 
		 * @param row The row index to retrieve
		 * @return The command for the row index specified. Null if row index is
		 * out of range.
		 */
		public Object getRowValue(int row)
		{
			if (row >= rows.length) {
				return null;
			}
			return rows[row];
		}

		/**
		 * Returns the class of the value in the first row of the column. This
		 * is used by the JTable to set up a renderer and editor and sort.
		 * 
		 * @param columnIndex
		 *            the index of the column
		 * @return the class of the first row's value in the column.
		 */
		public Class getColumnClass(int columnIndex)
		{
			// Uses row 0 as the sample. For any existing row getValueAt turns a null text into "",
			// so the column class is String whenever the table holds data.
			return getValueAt(0, columnIndex).getClass();
		}

		/**
		 * Always returns false; no cell is editable.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return false;
		}

		/**
		 * Sets a new set of command descriptors. Must be called in order to
		 * display any data.
		 * 
		 * @param descriptors
		 *            An array of CommandDescriptor objects to display
		 */
		public void setValue(CommandDescriptor [] descriptors)
		{
			// A null argument becomes an empty array, so getRowCount and getValueAt never
			// dereference null.
			if (descriptors == null) {
				rows = new CommandDescriptor[0];
			} else {
				// Keeps the caller's array itself. Later changes to its elements show up on the
				// next repaint without any table event.
				rows = descriptors;
			}
			fireTableDataChanged();
		}

		/**
		 * Sets the object value for the cell at <code>columnIndex</code> and
		 * <code>rowIndex</code>. Note: value is not placed into this model,
		 * it is rejected.
		 * 
		 * @param value
		 *            the new value; this can be null
		 * @param rowIndex
		 *            the row whose value is to be changed
		 * @param columnIndex
		 *            the column whose value is to be changed
		 * @see #getValueAt
		 * @see #isCellEditable
		 */
		public void setValueAt(Object value, int rowIndex, int columnIndex)
		{
			if (rowIndex < 0 || rowIndex >= rows.length || columnIndex < 0 || columnIndex >= columnNames.length) {
				return;
			}

			// The value is discarded. The event only makes the table redraw the unchanged cell,
			// and isCellEditable keeps the table from calling this anyway.
			fireTableCellUpdated(rowIndex, columnIndex);
		}

	}

	/**
	 * Works like selectTopic: setRowSelectionInterval re-enters here once through the table
	 * listener with the same row, then stops. When setValue fires a data change, the selection is
	 * cleared and the -1 row that follows returns at the bounds check.
	 */
	private void selectCommandTable(int row)
	{
		if (row < 0 || row >= commandTableModel.getRowCount()) {
			return;
		}

		commandTable.setRowSelectionInterval(row, row);
		CommandDescriptor descriptor = (CommandDescriptor) commandTableModel.getRowValue(row);
		if (descriptor != null && descriptor.getDescription() != null) {
			descriptionArea.setText(descriptor.getDescription());
		} else {
			descriptionArea.setText("");
		}
	}

	private void topicSelectionModel_valueChanged(ListSelectionEvent e)
	{
		selectTopic(topicList.getSelectedIndex());
	}

	private void commandTableSelectionModel_valueChanged(ListSelectionEvent e)
	{
		int row = commandTable.getSelectedRow();
		selectCommandTable(row);
	}


	/**
	 * Enter and focus loss both commit the name. Because of the comparison, setName runs only on a
	 * real change, so pressing Enter and then leaving the field does not set it twice. getName()
	 * must not return null.
	 */
	void nameTextField_actionPerformed(ActionEvent e)
	{
		if (beanPanelUserObject == null) {
			return;
		}
		if (beanPanelUserObject.getName().equals(nameTextField.getText()) == false) {
			beanPanelUserObject.setName(nameTextField.getText());
		}
	}

	void nameTextField_focusLost(FocusEvent e)
	{
		if (beanPanelUserObject == null) {
			return;
		}
		if (beanPanelUserObject.getName().equals(nameTextField.getText()) == false) {
			beanPanelUserObject.setName(nameTextField.getText());
		}
	}
	
	private void updateTopicList()
	{
		LayoutPanel.IndexedTopic indexedTopic = (LayoutPanel.IndexedTopic) topicList.getSelectedValue();
		if (indexedTopic == null) {
			return;
		}
		// The topic object is changed in place and the list model sends no event for it, so the
		// list is revalidated and repainted by hand to show the new text.
		if (indexedTopic.getTopic().equals(topicTextField.getText()) == false) {
			indexedTopic.setTopic(topicTextField.getText());
			topicList.revalidate();
			topicList.repaint();
		}
	}

	void topicTextField_actionPerformed(ActionEvent e)
	{
		updateTopicList();
	}

	void topicTextField_focusLost(FocusEvent e)
	{
		updateTopicList();		
	}

}
