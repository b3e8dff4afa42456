/*
 * Shows XMapMessages as rows of a JTable in a scroll pane, using an inner model that keeps one
 * Object array per row and a growing list of column names. setMessage clears the model and then
 * adds each message nested in the given one, and addMessage appends one more. Each added row
 * contributes its plain field names as columns, so the columns are the union of every name seen so
 * far in arrival order. Rows stored before a column appeared are shorter than the column list, and
 * getValueAt pads them with "".
 */
package com.quarivan.ui.beans.table;

import com.quarivan.message.Datum;
import com.quarivan.message.XMapMessage;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class XMapMessageTablePanel extends JPanel
{
	/**
	 * Keeps the last message given to setMessage; nothing else here reads it.
	 */
	private XMapMessage mapMessage;

	BorderLayout borderLayout1 = new BorderLayout();
	private JScrollPane tableScrollPane = new JScrollPane();
	private JTable table = new JTable();
	private XMapMessageTableModel statsTableModel = new XMapMessageTableModel();

	public XMapMessageTablePanel()
	{
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception
	{
		this.setLayout(borderLayout1);
		this.add(tableScrollPane, BorderLayout.CENTER);
		tableScrollPane.getViewport().add(table, null);
		table.setModel(statsTableModel);
	}

	/**
	 * Shows each message nested in the given one as a row.
	 */
	public void setMessage(XMapMessage message)
	{
		this.mapMessage = message;
		statsTableModel.removeAll();
		if (message != null) {
			Datum[] rows = message.getAllXMapMessages();
			for (int i = 0; i < rows.length; i++) {
				statsTableModel.addRow((XMapMessage) rows[i].getValue());
			}
		}
	}

	/**
	 * Appends the given message as a row.
	 */
	public void addMessage(XMapMessage message)
	{
		statsTableModel.addRow(message);
	}

	/**
	 * Inner class so removeAll can clear the enclosing panel's table selection before rows vanish.
	 */
	class XMapMessageTableModel extends AbstractTableModel
	{

		ArrayList columnNameList = new ArrayList(10);
		ArrayList rowList = new ArrayList(40);

		public int getColumnCount()
		{
			return columnNameList.size();
		}

		public int getRowCount()
		{
			return rowList.size();
		}

		public String getColumnName(int col)
		{
			if (col >= 0 && col < columnNameList.size())
				return (String) columnNameList.get(col);
			else
				return null;
		}

		public Object getValueAt(int row, int col)
		{
			if (row >= rowList.size() || col < 0
					|| col >= columnNameList.size())
				return null;

			Object[] rowVal = (Object[]) rowList.get(row);
			// A row added before its column existed shows "" there.
			return col < rowVal.length ? rowVal[col] : "";
		}

		public Class getColumnClass(int c)
		{
			if (rowList.size() == 0)
				return Object.class;
			// The first row's cell fixes the class; a later row holding another type makes the
			// column Object.
			Class cls = getValueAt(0, c).getClass();
			for (int i = 1; i < rowList.size(); i++) {
				if (!cls.isInstance(getValueAt(i, c)))
					return Object.class;
			}
			return cls;
		}

		public boolean isCellEditable(int row, int col)
		{
			return false;
		}

		public void setValueAt(Object value, int row, int col)
		{
			if (row >= rowList.size() || col < 0
					|| col >= columnNameList.size())
				return;

			Object[] rowVal = (Object[]) rowList.get(row);
			// Writes into the stored array, so a column added after this row was stored is outside
			// its length.
			rowVal[col] = value;
			fireTableCellUpdated(row, col);
		}

		/**
		 * A row holds the message's plain values under their names; a name not seen before adds a
		 * column.
		 */
		public void addRow(XMapMessage message)
		{
			ArrayList list = new ArrayList();
			// Column count before this message, compared below to choose between a structure
			// change and a single row insertion.
			int columnCount = columnNameList.size();
			Datum[] data = message.getAllNonXMapMessages();
			for (int i = 0; i < data.length; i++) {
				if (columnNameList.contains(data[i].getName()) == false) {
					columnNameList.add(data[i].getName());
				}
			}
			// Example: columns [a, b] and a message with fields b and c give columns [a, b, c] and
			// row ["", b, c]; the count rose from 2 to 3, so the structure change is fired.
			for (int i = 0; i < columnNameList.size(); i++) {
				Object value = message.getValue((String) columnNameList.get(i));
				list.add(value == null ? "" : value);
			}

			rowList.add(list.toArray());
			int index = rowList.size() - 1;
			if (columnNameList.size() > columnCount) {
				fireTableStructureChanged();
			} else {
				fireTableRowsInserted(index, index);
			}
		}

		public void removeRowAt(int index)
		{
			if (index >= 0 && index < rowList.size())
				rowList.remove(index);
			fireTableRowsDeleted(index, index);
		}

		public void removeAll()
		{
			// Clearing the selection first keeps the table from holding selected rows that no
			// longer exist.
			table.clearSelection();
			rowList.removeAll(rowList);
			// Columns are dropped too, so the next message rebuilds them from its own field names.
			columnNameList.clear();
			fireTableStructureChanged();
		}
	}
}
