/*
 * Shows the attributes a schema defines for one DOM element, together with the values that element
 * currently has, in a read-only table beside an allowed-values list. buildTable asks SchemaParser
 * for the element's type and attribute list. It then looks up each attribute on the element by
 * name and stores the matching Attr and its value on the AttributeInfo row. Mouse and key releases
 * on the table call rowSelected, which checks the selected row against the row count.
 */
package com.quarivan.ui.beans.xmleditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DOMAttributeTablePanel extends JPanel
{
	private BorderLayout borderLayout1 = new BorderLayout();
	private JScrollPane tableScrollPane = new JScrollPane();
	private JTable attributeTable = new JTable();
	private AttributeTableModel tableModel = new AttributeTableModel();
	private JSplitPane splitPane = new JSplitPane();
	private JScrollPane listScrollPane = new JScrollPane();
	private JList attributeList = new JList();
	private JPanel attributeListPanel = new JPanel();
	private BorderLayout borderLayout2 = new BorderLayout();
	private JLabel jLabel1 = new JLabel();

	
	public DOMAttributeTablePanel()
	{
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		// Keeps the list side at least 130 by 100 pixels.
		listScrollPane.setPreferredSize(new Dimension(130, 100));
		listScrollPane.setMinimumSize(new Dimension(130, 100));
		
		// Set after jbInit, so 170 replaces the 200 set there.
		splitPane.setDividerLocation(170);
	}

	private void jbInit() throws Exception
	{
		this.setLayout(borderLayout1);
		splitPane.setDividerLocation(200);
		splitPane.setLastDividerLocation(200);
		// One-touch arrows let the user collapse either side of the split with a single click.
		splitPane.setOneTouchExpandable(true);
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
		attributeListPanel.setLayout(borderLayout2);
		jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel1.setText("Allowed Values");
		borderLayout2.setVgap(6);
		this.add(splitPane, BorderLayout.CENTER);
		splitPane.add(tableScrollPane, JSplitPane.LEFT);
		splitPane.add(attributeListPanel, JSplitPane.RIGHT);
		attributeListPanel.add(jLabel1, BorderLayout.NORTH);
		attributeListPanel.add(listScrollPane, BorderLayout.CENTER);
		listScrollPane.getViewport().add(attributeList, null);
		tableScrollPane.getViewport().add(attributeTable, null);
		
		attributeTable.setModel(tableModel);
	}
	
	public void buildTable(Node parentNode, SchemaParser schemaParser)
	{
		tableModel.buildTable(parentNode, schemaParser);
	}
	
	/**
	 * Same columns as the model in DOMAttributeDTDTablePanel, but column 2 shows the element's
	 * actual value rather than the schema default.
	 */
	class AttributeTableModel extends AbstractTableModel 
	{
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
	    	if (row < rows.size() && col >=0 && col < columnNames.length) {
	    		SchemaParser.AttributeInfo attrInfo = 
	    			(SchemaParser.AttributeInfo)rows.elementAt(row);
	    		if (col == 0) {
	    			return "";
	    		} else if (col == 1) {
	    			return attrInfo.name;
	    		} else if (col == 2) {
	    			// An attribute the element does not carry shows as empty unless the parser
	    			// already gave it a value.
	    			if (attrInfo.value == null) {
	    				return "";
	    			} else {
	    				return attrInfo.value;
	    			}
	    		} else {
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
	    	if (rows.size() == 0) {
	    		return Object.class;
	    	}
	        return getValueAt(0, c).getClass();
	    }

	    /*
	     * The table is read-only.
	     */
	    public boolean isCellEditable(int row, int col) {
	        // JTable therefore never starts an edit, and setValueAt is reached only by direct
	        // calls.
	        return false;
	    }

	    public void setValueAt(Object value, int row, int col) {
	    	if (row >= rows.size() || !(col >=0 && col < columnNames.length)) {
	    		return;
	    	}
	    	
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
    			// Also sets the linked DOM attribute when the row has one.
    			attrInfo.value = value.toString();
    			if (attrInfo.attr != null) {
    				attrInfo.attr.setValue(attrInfo.value);
    			}
    		}
    		// Update cell
    		fireTableCellUpdated(row, col);
	    }
	    
	    public void buildTable(Node parentNode, SchemaParser schemaParser)
	    {
	    	// This is the model's own removeAll, which clears the selection and the old rows
	    	// before the rebuild.
	    	removeAll();
	    	
	    	this.schemaParser = schemaParser;
	    	this.parentNode = parentNode;
	    	Node typeNode = schemaParser.getTypeNode(parentNode);
	    	SchemaParser.AttributeInfo[] attrInfoArray = schemaParser.getAttrInfo(parentNode, typeNode);
	    	NamedNodeMap map = parentNode.getAttributes();
	    	
			for (int i = 0; i < attrInfoArray.length; i++) {
				SchemaParser.AttributeInfo attrInfo = attrInfoArray[i];
				// The lookup uses the schema's attribute name; getNamedItem gives null when the
				// element lacks it, and the row is then left with no Attr link.
				Attr attr = (Attr) map.getNamedItem(attrInfo.name);
				attrInfo.attr = attr;
				if (attr != null) {
					attrInfo.value = attr.getValue();
				}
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
	    	// Out-of-range indices are clamped to the start or the end.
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
	    	// indices must be ascending, because each removal shifts the later indices down by
	    	// one. For example, {0, 2} removes row 0 and then the original row 2. The caller's
	    	// array is changed.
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

	void attributeTable_mouseReleased(MouseEvent e)
	{
		rowSelected();
	}

	void attributeTable_keyReleased(KeyEvent e)
	{
		rowSelected();
	}
	
	/**
	 * Only checks the selected row against the row count; the allowed-values list is not changed
	 * here.
	 */
	private void rowSelected()
	{
		int row = attributeTable.getSelectedRow();
		if (row < 0 || row >= tableModel.getRowCount()) {
			return;
		}
	}

}
