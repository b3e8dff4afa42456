package com.quarivan.ui.swing.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model in sorted order. Once tied to a table header,
 * a click on a column sorts by it (a second click reverses the order). Cells are read and written
 * through to the wrapped model.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener
{
	private TableModel tableModel;

	// View row i shows model row viewToModel[i]; null while unsorted.
	private Integer[] viewToModel;

	// The sort column (-1 for none), and 1 ascending or -1 descending
	private int sortColumn = -1;
	private int direction = 1;

	private JTableHeader tableHeader;

	private MouseAdapter headerListener = new MouseAdapter()
	{
		public void mouseClicked(MouseEvent e)
		{
			int column = tableHeader.columnAtPoint(e.getPoint());
			if (column >= 0) {
				sortByColumn(tableHeader.getColumnModel().getColumn(column).getModelIndex());
			}
		}
	};

	public TableSorter(TableModel tableModel)
	{
		this.tableModel = tableModel;
		tableModel.addTableModelListener(this);
	}

	public TableModel getTableModel()
	{
		return tableModel;
	}

	public void setTableHeader(JTableHeader tableHeader)
	{
		if (this.tableHeader != null) {
			this.tableHeader.removeMouseListener(headerListener);
		}
		this.tableHeader = tableHeader;
		if (tableHeader != null) {
			tableHeader.addMouseListener(headerListener);
		}
	}

	void sortByColumn(int column)
	{
		direction = column == sortColumn ? -direction : 1;
		sortColumn = column;
		sort();
		fireTableDataChanged();
	}

	private void sort()
	{
		viewToModel = null;
		if (sortColumn < 0) {
			return;
		}
		Integer[] rows = new Integer[tableModel.getRowCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = Integer.valueOf(i);
		}
		Arrays.sort(rows, new Comparator()
		{
			public int compare(Object r1, Object r2)
			{
				int row1 = ((Integer) r1).intValue();
				int row2 = ((Integer) r2).intValue();
				int result = ColumnSorter.compareValues(tableModel.getValueAt(row1, sortColumn),
						tableModel.getValueAt(row2, sortColumn), tableModel.getColumnClass(sortColumn) == String.class);
				return result != 0 ? result * direction : row1 - row2;
			}
		});
		viewToModel = rows;
	}

	private int modelRow(int viewRow)
	{
		return viewToModel == null ? viewRow : viewToModel[viewRow].intValue();
	}

	public void tableChanged(TableModelEvent e)
	{
		// A new structure drops the sort column; any other change sorts the rows again.
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			sortColumn = -1;
		}
		sort();
		if (viewToModel == null) {
			fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
		} else {
			fireTableDataChanged();
		}
	}

	public int getRowCount()
	{
		return tableModel.getRowCount();
	}

	public int getColumnCount()
	{
		return tableModel.getColumnCount();
	}

	public String getColumnName(int column)
	{
		return tableModel.getColumnName(column);
	}

	public Class getColumnClass(int column)
	{
		return tableModel.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column)
	{
		return tableModel.isCellEditable(modelRow(row), column);
	}

	public Object getValueAt(int row, int column)
	{
		return tableModel.getValueAt(modelRow(row), column);
	}

	public void setValueAt(Object value, int row, int column)
	{
		tableModel.setValueAt(value, modelRow(row), column);
	}
}
