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
 * a click on a column sorts by it (a second click reverses the order), and a Control-click on another
 * column sorts the rows of equal value by that column (a second one reverses it). Cells are read and
 * written through to the wrapped model.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener
{
	private TableModel tableModel;

	// View row i shows model row viewToModel[i]; null while unsorted.
	private Integer[] viewToModel;

	// The sort and secondary sort columns (-1 for none), each 1 ascending or -1 descending
	private int sortColumn = -1;
	private int direction = 1;
	private int secondaryColumn = -1;
	private int secondaryDirection = 1;

	private JTableHeader tableHeader;

	private MouseAdapter headerListener = new MouseAdapter()
	{
		public void mouseClicked(MouseEvent e)
		{
			int column = tableHeader.columnAtPoint(e.getPoint());
			if (column >= 0) {
				sortByColumn(tableHeader.getColumnModel().getColumn(column).getModelIndex(), e.isControlDown());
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

	void sortByColumn(int column, boolean secondary)
	{
		if (secondary && sortColumn >= 0 && column != sortColumn) {
			secondaryDirection = column == secondaryColumn ? -secondaryDirection : 1;
			secondaryColumn = column;
		} else {
			// Another sort column drops the secondary one.
			if (column != sortColumn) {
				secondaryColumn = -1;
			}
			direction = column == sortColumn ? -direction : 1;
			sortColumn = column;
		}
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
				int result = compareRows(row1, row2, sortColumn) * direction;
				if (result == 0 && secondaryColumn >= 0) {
					result = compareRows(row1, row2, secondaryColumn) * secondaryDirection;
				}
				return result != 0 ? result : row1 - row2;
			}
		});
		viewToModel = rows;
	}

	private int compareRows(int row1, int row2, int column)
	{
		return ColumnSorter.compareValues(tableModel.getValueAt(row1, column), tableModel.getValueAt(row2, column),
				tableModel.getColumnClass(column) == String.class);
	}

	private int modelRow(int viewRow)
	{
		return viewToModel == null ? viewRow : viewToModel[viewRow].intValue();
	}

	public void tableChanged(TableModelEvent e)
	{
		// A new structure drops the sort columns; any other change sorts the rows again.
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			sortColumn = -1;
			secondaryColumn = -1;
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
