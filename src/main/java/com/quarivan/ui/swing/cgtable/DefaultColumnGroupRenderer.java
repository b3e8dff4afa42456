/*
 * Abstract column-group header renderer: a panel wrapping one label that subclasses configure and
 * return.
 */
package com.quarivan.ui.swing.cgtable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.Serializable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Table column group renderer.
 * 
 * @see TableCellRenderer
 */
public abstract class DefaultColumnGroupRenderer extends JPanel implements TableCellRenderer, Serializable {

    public DefaultColumnGroupRenderer() {
        setLayout(new BorderLayout());
        // Stays child 0, which TableColumnGroup's default renderer casts back to JLabel; adding
        // components first would break that cast.
        add(new JLabel());
    }

    abstract public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column);
}
