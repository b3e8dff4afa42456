package com.quarivan.ui.swing.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Header mouse listener that sorts rows on the clicked column. The table model must be a
 * DefaultTableModel.
 */
public class SortableTableColumnListener extends MouseAdapter {

	protected JTable table;

	private boolean ascending;

	private int sortedCol = -1;

	public SortableTableColumnListener(JTable table) {
		this.table = table;
	}

	public void mouseClicked(MouseEvent e) {
		TableColumnModel colModel = table.getColumnModel();
		// Returns -1 when the click is past the last column.
		int columnModelIndex = colModel.getColumnIndexAtX(e.getX());
		if (columnModelIndex < 0) {
			return;
		}
		int modelIndex = colModel.getColumn(columnModelIndex).getModelIndex();

		if (modelIndex < 0) {
			return;
		}

		// Update table header graphics
		table.getTableHeader().repaint();

		// Sort the table
		sort(modelIndex, !ascending);

		table.repaint();
	}
	
	/**
	 * Sorts the table on the specified column index. If the same column index
	 * is specified and the ascending state is the same as the last sort then
	 * sort action is skipped.
	 * @param colIndex Column index, starting at 0, that must be in the range
	 * @param ascending true to sort in ascending order, false to sort in descending
	 * order.
	 */
	public void sort(int colIndex, boolean ascending) {
		// Repeating the same column and direction is a no-op.
		if (sortedCol == colIndex) {
			if (ascending == this.ascending) {
				return;
			}
		} else {
			sortedCol = colIndex;
		}
		this.ascending = ascending;
		// Any other model type throws ClassCastException here.
		DefaultTableModel tableModel = (DefaultTableModel) table.getModel();
		Vector data = tableModel.getDataVector();

		Collections.sort(data, new ColumnSorter(colIndex, ascending));
		tableModel.fireTableDataChanged();
	}
}
