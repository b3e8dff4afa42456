/*
 * Shows the attributes a schema allows for an element in a four-column table beside a list of
 * allowed values. The columns are a blank marker, the name, the default value and a min..max
 * occurrence range. Rows are AttributeInfo objects held by the inner AttributeTableModel, filled
 * either from a node plus a SchemaParser or from a ready array. The inner cell editor swaps in a
 * combo box for the default column when a row has an enumeration, and the chosen value is written
 * back to the row and to any linked DOM attribute. Releasing a mouse button or key on the table
 * reloads the side list from the selected row's enumeration.
 */
package com.quarivan.ui.beans.xmleditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.w3c.dom.Node;

public class DOMAttributeDTDTablePanel extends JPanel
{
	BorderLayout borderLayout1 = new BorderLayout();
	private JScrollPane tableScrollPane = new JScrollPane();
	private JTable attributeTable = new JTable();
	private AttributeTableModel tableModel = new AttributeTableModel();
	/**
	 * Single combo box shared by every enumerated edit; its items are replaced each time an edit
	 * starts.
	 */
	private JComboBox tableComboBoxEditor = new JComboBox();
	private JTextField cellTextEditor = new JTextField();
	private JSplitPane splitPane = new JSplitPane();
	private JScrollPane listScrollPane = new JScrollPane();
	private JList attributeList = new JList();
	private JPanel attributeListPanel = new JPanel();
	private JLabel allowedValuesLabel = new JLabel();
	private BorderLayout borderLayout2 = new BorderLayout();

	public DOMAttributeDTDTablePanel()
	{
		// Component setup runs first; an exception there is only printed, and postInit still runs,
		// so the column sizing and the custom editor are applied either way.
		try
		{
			jbInit();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		postInit();
	}
	
	private void postInit()
	{
		// Runs after jbInit, so a localized title, when one is found, replaces the fixed label
		// text set there.
		initResources();

		TableColumnModel columnModel = attributeTable.getColumnModel();
		TableColumn column;
		// Column 0 is the blank marker column; equal min and max with resizing off hold it at
		// exactly 24 pixels.
		column = columnModel.getColumn(0);
		column.setResizable(false);
		column.setMaxWidth(24);
		column.setMinWidth(24);
		
		AttributeTableCellEditor cellEditor = new AttributeTableCellEditor(cellTextEditor);
		// JTable looks up default editors by column class and its superclasses, so String-valued
		// columns reach this editor as well as Object ones.
		attributeTable.setDefaultEditor(Object.class, cellEditor);

		// Gives the table side 230 pixels; the allowed-values list gets the rest.
		splitPane.setDividerLocation(230);
	}
	
	private void initResources()
	{
		String title = null;
		title = XMLEditor.getResourceString("attributeDTD.allowedListTitle");
		if (title != null) {
			allowedValuesLabel.setText(title);
		}

	}

	void jbInit() throws Exception
	{
		this.setLayout(borderLayout1);

		attributeTable.addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
			}
		});
		// Mouse and key releases both go to rowSelected, so the allowed-values list follows the
		// selection whether it moves by click or by arrow keys.
		attributeTable.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				attributeTable_mouseReleased(e);
			}
		});
		attributeTable.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				attributeTable_keyReleased(e);
			}
		});

		splitPane.setLastDividerLocation(200);
		allowedValuesLabel.setHorizontalAlignment(SwingConstants.CENTER);
		allowedValuesLabel.setText("Allowed Values");
		attributeListPanel.setLayout(borderLayout2);
		borderLayout2.setHgap(6);
		this.add(splitPane, BorderLayout.CENTER);
		splitPane.add(tableScrollPane, JSplitPane.LEFT);
		splitPane.add(attributeListPanel, JSplitPane.RIGHT);
		attributeListPanel.add(allowedValuesLabel, BorderLayout.NORTH);
		attributeListPanel.add(listScrollPane, BorderLayout.CENTER);
		listScrollPane.getViewport().add(attributeList, null);
		tableScrollPane.getViewport().add(attributeTable, null);
		attributeTable.setModel(tableModel);
		
		// Set single selection
		attributeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// Set auto resize option
		attributeTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		
		// Set row height
		attributeTable.setRowHeight(attributeTable.getRowHeight() + 2);
		
	}
	
	/**
	 * Returns the panel to an empty state and pins the marker column to the same 24 pixels as
	 * postInit.
	 */
	public void clear()
	{
		 tableModel.removeAll();
		 TableColumnModel columnModel = attributeTable.getColumnModel();
		 TableColumn column;
 
		 column = columnModel.getColumn(0);
		 column.setResizable(false);
		 column.setMaxWidth(24);
		 column.setMinWidth(24);
		 
		 // setListData with an empty array is what empties the shown list; JList.removeAll is the
		 // Container method and removes child components, not list items.
		 attributeList.setListData(new String[] {});
		 attributeList.removeAll();
	}
	
	/**
	 * Rebuilds from the schema for parentNode; unlike the array overload, it does not save and
	 * restore the column widths.
	 */
	public void buildTable(Node parentNode, SchemaParser schemaParser)
	{
		attributeList.setListData(new String[] {});
		attributeList.removeAll();
		tableModel.buildTable(parentNode, schemaParser);
	}
	
	public void buildTable(SchemaParser.AttributeInfo[] attrInfo)
	{
		attributeList.setListData(new String[] {});
		attributeList.removeAll();
		TableColumnModel columnModel = attributeTable.getColumnModel();
		TableColumn column;
		// Only indices 1 and up are filled; widths[0] stays 0 because column 0 gets its fixed 24
		// below.
		int[] widths = new int[columnModel.getColumnCount()];
		
		// Get the current column widths
		for (int i = 1; i < columnModel.getColumnCount(); i++) {
			column = columnModel.getColumn(i);
			widths[i] = column.getWidth();
		}
		tableModel.buildTable(attrInfo);
		
		// Reset the first column, then restore the previous
		// widths of the other columns.
		column = columnModel.getColumn(0);
		column.setResizable(false);
		column.setMaxWidth(24);
		column.setMinWidth(24);
		
		for (int i = 1; i < widths.length; i++) {
			column = columnModel.getColumn(i);
			column.setWidth(widths[i]);
		}
	}

	/**
	 * Rows hold the AttributeInfo objects passed in, not copies, so an edit made through
	 * setValueAt changes the caller's entries too.
	 */
	class AttributeTableModel extends AbstractTableModel 
	{
	    /**
	     * Index 0 is a blank header for the marker column; the other titles come from resource
	     * keys.
	     */
	    final String[] columnNames = 
	    { 
	    	" ", 
	        XMLEditor.getResourceString("attributeDTD.nameColumnTitle"),
	        XMLEditor.getResourceString("attributeDTD.defaultColumnTitle"),
	        XMLEditor.getResourceString("attributeDTD.minMaxColumnTitle")
	    };
	    	
	    Vector rows = new Vector();
	    Node parentNode;
	    SchemaParser schemaParser;

	    public int getColumnCount() {
	    	return columnNames.length;
	    }

	    public int getRowCount() {
	        return rows.size();
	    }

	    public String getColumnName(int col) {
	    	if (col >= 0 && col < columnNames.length) {
	            return columnNames[col];
	    	} else {
	    		return null;
	    	}
	    }

	    public Object getValueAt(int row, int col) 
	    {
	    	// Cells past the last row or outside the columns give null.
	    	if (row < rows.size() && col >=0 && col < columnNames.length) {
	    		SchemaParser.AttributeInfo attrInfo = 
	    			(SchemaParser.AttributeInfo)rows.elementAt(row);
	    		if (col == 0) {
	    			return "";
	    		} else if (col == 1) {
	    			return attrInfo.name;
	    		} else if (col == 2) {
	    			if (attrInfo.defaultValue == null) {
	    				return "";
	    			} else {
	    				return attrInfo.defaultValue;
	    			}
	    		} else {
	    			// For example, minOccurs 0 and maxOccurs 1 show as "0..1".
	    			return attrInfo.minOccurs + ".." + attrInfo.maxOccurs;
	    		}
	    	} else {
	    		return null;
	    	}
	    }

	    /*
	     * JTable uses this method to determine the default renderer/ editor for
	     * each cell.
	     */
	    public Class getColumnClass(int c) {
	    	// With no rows, getValueAt(0, c) would give null, so Object.class is returned instead
	    	// of calling getClass on it.
	    	if (rows.size() == 0) {
	    		return Object.class;
	    	}
	        return getValueAt(0, c).getClass();
	    }

	    /*
	     * Only the default column of attributes with an enumeration is editable.
	     */
	    public boolean isCellEditable(int row, int col) {
	        // Only column 2 of a row with an enumeration can start an edit, so normal editing
	        // always goes through the combo box branch of AttributeTableCellEditor.
	        if (col == 2) {
	    		SchemaParser.AttributeInfo attrInfo = 
	    			(SchemaParser.AttributeInfo)rows.elementAt(row);
	        	if (attrInfo.enumeration != null) {
	        		return true;
	        	} else {
	        		return false;
	        	}
	        } else {
	        	return false;
	        }
	    }

	    public void setValueAt(Object value, int row, int col) {
	    	if (row >= rows.size() || !(col >=0 && col < columnNames.length)) {
	    		return;
	    	}
	    	
	    	// A null value changes nothing and fires no event.
	    	if (value == null) {
	    		return;
	    	}
	    	
    		SchemaParser.AttributeInfo attrInfo = 
    			(SchemaParser.AttributeInfo)rows.elementAt(row);
    		
    		if (col == 0) {
    			return;
    		} else if (col == 1) {
    			return;
    		} else if (col == 2) {
    			// The value is stored as text; when the row is linked to a DOM attribute, that
    			// attribute is set as well, so the document follows the table.
    			attrInfo.defaultValue = value.toString();
    			if (attrInfo.attr != null) {
    				attrInfo.attr.setValue(attrInfo.defaultValue);
    			}
    		}
    		// Update cell
    		fireTableCellUpdated(row, col);
	    }
	    
	    public void buildTable(Node parentNode, SchemaParser schemaParser)
	    {
	    	this.schemaParser = schemaParser;
	    	this.parentNode = parentNode;
	    	// Asks the parser for the node's type and then its attribute list, and hands that list
	    	// to the array overload; the node and parser are kept in fields.
	    	Node typeNode = schemaParser.getTypeNode(parentNode);
	    	SchemaParser.AttributeInfo[] attrInfoArray = schemaParser.getAttrInfo(parentNode, typeNode);
	    	buildTable(attrInfoArray);
	    }
	    
	    /**
	     * Builds the table by the specified attribute information.
	     * @param attrInfoArray
	     */
	    public void buildTable(SchemaParser.AttributeInfo[] attrInfoArray)
	    {
    		// The selection is cleared before the rows are replaced, so no selected index refers
    		// to a row that is about to go.
    		attributeTable.clearSelection();
			rows.removeAllElements();
			
			for (int i = 0; i < attrInfoArray.length; i++) {
				SchemaParser.AttributeInfo attrInfo = attrInfoArray[i];
				rows.addElement(attrInfo);
			}
			fireTableDataChanged();
	    }
	    
	    public SchemaParser.AttributeInfo getAttributeInfo(int row)
	    {
	    	if (row >= 0 && row < rows.size()) {
	    		return (SchemaParser.AttributeInfo) rows.elementAt(row);
	    	} else {
	    		return null;
	    	}
	    }
	    
	    /**
	     * Gives the row's linked DOM attribute, which is null when the row has none.
	     */
	    public Node getNodeAt(int index)
	    {
	    	if (index >= 0 && index < rows.size()) {
	    		return ((SchemaParser.AttributeInfo)rows.elementAt(index)).attr;
	    	} else {
	    		return null;
	    	}
	    }
	    
	    public void insertRowAt(int index, Node node) 
	    {
	    	// Out-of-range indices are clamped: -3 inserts at 0, and any index past the end
	    	// appends.
	    	if (index < 0) {
	    		index = 0;
	    	} else if (index >= rows.size()) {
	    		index = rows.size();
	    	}
	    	rows.insertElementAt(node, index);
	    	fireTableRowsInserted(index, index);
	    }
	    
	    public void addRow(Node node)
	    {
	    	rows.addElement(node);
	    	int index = rows.size() - 1;
	    	fireTableRowsInserted(index, index);
	    }
	    
	    public void removeRowAt(int index)
	    {
	    	rows.removeElementAt(index);
	    	fireTableRowsDeleted(index, index);
	    }
	    
	    public void removeRows(int[] indices)
	    {
	    	// indices must be ascending: after each removal the later indices are shifted down by
	    	// one to match the shorter Vector. For example, {1, 4} removes row 1, turns 4 into 3,
	    	// then removes what was row 4. The caller's array is changed in place.
	    	for (int i = 0; i < indices.length; i++) {
		    	rows.removeElementAt(indices[i]);
		    	if (i < indices.length - 1) {
		    		for (int j = i + 1; j < indices.length; j++) {
		    			indices[j]--;
		    		}
		    	}
	    	}
	    	fireTableDataChanged();
	    }
	    
	    public void removeAll()
	    {
	    	attributeTable.clearSelection();
	    	rows.removeAllElements();
	    	fireTableDataChanged();
	    }
	}

	/**
	 * A text-field editor that switches to the shared combo box for the default column when the
	 * row has an enumeration; usingComboBox records which component the current edit uses, so
	 * getCellEditorValue reads from that one.
	 */
	public class AttributeTableCellEditor extends DefaultCellEditor
	{
		private boolean usingComboBox = false;

		public AttributeTableCellEditor(JComboBox editor)
		{
			super(editor);
		}
		
		public AttributeTableCellEditor(JTextField editor)
		{
			super(editor);
		}

		public Object getCellEditorValue()
		{
			if (usingComboBox) {
				return tableComboBoxEditor.getSelectedItem();
			}
			return super.getCellEditorValue();
		}
	
		public Component getTableCellEditorComponent(JTable table, 
			Object value, boolean isSelected, int row, int col)
		{
			// Reset at the start of every edit, so an earlier combo box edit cannot make a later
			// text edit report the combo box selection.
			usingComboBox = false;
	        TableColumnModel columnModel = table.getColumnModel();
	        TableColumn column = columnModel.getColumn(col);
	        // The view index is converted because the user may drag columns into another order;
	        // model column 2 is the default value.
	        int modelIndex = table.convertColumnIndexToModel(col);
	        
	        // Return the default table cell editor if not default column
	        if (modelIndex != 2) {
	        	return super.getTableCellEditorComponent(table, value, isSelected, row, col);
	        }
	        
	        // Return the combo box editor if an enumerator list exists
    		SchemaParser.AttributeInfo attrInfo = 
    			tableModel.getAttributeInfo(row);
		    if (attrInfo != null && attrInfo.enumeration != null) {
		    	// An enumerator list exists. Use the combo box editor.
		    	tableComboBoxEditor.removeAllItems();
		    	for (int i = 0; i < attrInfo.enumeration.length; i++) {
		    		tableComboBoxEditor.addItem(attrInfo.enumeration[i]);
		    	}
		    	tableComboBoxEditor.setSelectedItem(value);
		    	usingComboBox = true;
		    	return tableComboBoxEditor;
		    } else {
		    	// No enumeration list. Use the default editor.
		        return super.getTableCellEditorComponent(table, value, isSelected, row, col);
		    }
		}

	}

	
	/**
	 * Pins column 0 again and gives column 2 whatever the header has beyond the sum of all column
	 * widths. For example, a 520-pixel header with columns summing to 500 and column 2 at 180
	 * makes column 2 200 pixels; a negative gap shrinks it.
	 */
	void attributeTable_componentResized(ComponentEvent e) {
		System.out.println("Resized!");
		
		Component component = e.getComponent();
		Object source = e.getSource();
		String paramString = e.paramString();
		
		TableColumnModel columnModel = attributeTable.getColumnModel();
		TableColumn column;
		int[] widths = new int[columnModel.getColumnCount()];
		int totalWidth = 0;
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			column = columnModel.getColumn(i);
			widths[i] = column.getWidth();
			totalWidth += column.getWidth();
		}
		column = columnModel.getColumn(0);
		column.setResizable(false);
		column.setMaxWidth(24);
		column.setMinWidth(24);
		
		Dimension tableDim = attributeTable.getSize();
		JTableHeader tableHeader = attributeTable.getTableHeader();
		int headerWidth = tableHeader.getWidth();
		int tableWidth = tableDim.width;
		
		// Adjust the value column to account for the space left
		// in the header.
		column = columnModel.getColumn(2);
		int valueColumnWidth = column.getWidth() + (headerWidth - totalWidth);
		column.setWidth(valueColumnWidth);
	}
	
	private void rowSelected()
	{
		// With no valid selection the method returns early and the list keeps its contents.
		int row = attributeTable.getSelectedRow();
		if (row < 0 || row >= tableModel.getRowCount()) {
			return;
		}
		attributeList.setListData(new String[] {});
		attributeList.removeAll();

		SchemaParser.AttributeInfo attrInfo = 
			tableModel.getAttributeInfo(row);
		// A row without an enumeration leaves the list empty after the clearing above.
		if (attrInfo != null && attrInfo.enumeration != null) {
			attributeList.setListData(attrInfo.enumeration);
		}

	}
	
	void attributeTable_mouseReleased(MouseEvent e)
	{
		rowSelected();
	}

	void attributeTable_keyReleased(KeyEvent e)
	{
		rowSelected();
	}
	
	
}
