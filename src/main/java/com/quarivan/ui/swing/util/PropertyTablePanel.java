/*
 * Shows name/value pairs in a two-column table whose cells cannot be edited. The constructor runs
 * preInit, which builds the model, sorter and table, before jbInit puts that table in a scroll
 * pane, so the order matters: jbInit would otherwise add a null table. setProperties refills the
 * model through clearTable.
 */
package com.quarivan.ui.swing.util;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

/**
 * Panel that shows name/value pairs in a sortable, read-only table.
 */
public class PropertyTablePanel extends JPanel
{
    // Name column
    private static final String ID_NAME = "Name";
    
    // Value column
    private static final String ID_VALUE = "Value";

    // The table model
    private DefaultTableModel mInfoTableModel;

    private BorderLayout borderLayout1 = new BorderLayout();
    private JScrollPane scrollPane = new JScrollPane();
    private JTable mInfoTable;
    private SortableTableColumnListener tableSorter;
    
    /** The main constructor. */
    public PropertyTablePanel()
    {
        // An exception from any init step is only printed, so the panel may be left partly built.
        try
        {
            preInit();
            jbInit();
            postInit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    void jbInit() throws Exception
    {
        setLayout(borderLayout1);
        add(scrollPane, BorderLayout.CENTER);
        scrollPane.getViewport().add(mInfoTable, null);
    }

    private void preInit()
    {
        mInfoTableModel = new DefaultTableModel()
        {
            Class[] classes = new Class[]
            	{
            		String.class,
            		String.class,
            	};
            
            public Class getColumnClass(int column)
            {
                // Both columns report String, so the index picks the same class either way.
                return classes[column];
            }
            
            public boolean isCellEditable(int rowIndex, int columnIndex)
            {
                return false;
            }
        };

        // Add the table columns. Note, the order they are added dictates 
        // the column order in the table.
        mInfoTableModel.addColumn(ID_NAME);
        mInfoTableModel.addColumn(ID_VALUE);
        
        // The JTable reads through the sorter, which wraps mInfoTableModel, so rows are added to
        // the model rather than to the table.
        TableSorter sorter = new TableSorter(mInfoTableModel);
        mInfoTable = new JTable(sorter);
        JTableHeader header = mInfoTable.getTableHeader();
        // The header only exists once the JTable does, so the sorter gets it here.
        sorter.setTableHeader(header);
        
        mInfoTable.setDragEnabled(true);
    }

    private void postInit()
    {
    }

    /**
     * Replaces the table contents with the entries of the specified map.
     */
    public void setProperties(Hashtable pMap)
    {
        clearTable();
        if(pMap == null)
        {
            return;
        }
        // Rows follow the Hashtable's own key order, which the caller does not control.
        Enumeration en = pMap.keys();
        String key;
        Object value;
        
        try
        {
	        while(en.hasMoreElements())
	        {   
	            // A key that is not a String throws here; the catch below ends the loop and keeps
	            // the rows added so far.
	            key = (String)en.nextElement();
	            value = pMap.get(key);
    	        mInfoTableModel.addRow(new Object[]{key,value});
	        }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
            
    }

    /**
     * Removes all rows from the table.
     */
    public void clearTable()
    {
        int count = mInfoTableModel.getRowCount();
        // Removing from the last index down keeps each remaining index valid; with 3 rows it
        // removes 2, then 1, then 0.
        for (int i = count - 1; i >= 0; i--)
        {
            mInfoTableModel.removeRow(i);
        }        
    }
}
