package com.quarivan.ui.swing.table;

import com.quarivan.ui.swing.XTable;

import java.awt.Component;

import javax.swing.CellEditor;

/**
 * The XTableCellEditor interface is implemented by classes whose
 * instances are used as cell editors within a
 * com.quarivan.ui.swing.XTable.
 * @see com.quarivan.ui.swing.XTable
 */
public interface XTableCellEditor extends CellEditor {

    /**
     * Returns the component used to edit a cell.
     *
     * @param   table     The XTable that is asking the editor to edit.
     *
     * @param   value     the value of the cell to be edited.
     *
     * @param   isSelected true if the cell is selected.
     *
     * @param   row       the row of the cell being edited.
     *
     * @param   column    the column of the cell being edited.
     *
     * @return the editor component
     */
    
    Component getTableCellEditorComponent(XTable table, Object value,
                                          boolean isSelected,
                                          int row, int column);
}
