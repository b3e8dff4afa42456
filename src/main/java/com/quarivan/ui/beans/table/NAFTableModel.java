/*
 * Builds a read-only Swing table model whose rows are lists of cell values, filled either by
 * reflection over getter methods of plain objects or from nested XMapMessage trees. Column keys in
 * columnList decide where each value lands, and columnNameList, when filled, supplies display
 * headers in the same positions. In numbered mode a "Num" column is inserted at index 0; it has no
 * cell of its own, so view column c reads cell c-1 of a row. Each loader appends rows and fires a
 * structure change, and sort reorders the same row lists in place or reverses them.
 */
package com.quarivan.ui.beans.table;

import com.quarivan.message.Datum;
import com.quarivan.message.XMapMessage;
import com.quarivan.util.QuickSort;

import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class NAFTableModel extends AbstractTableModel
{

	/**
	 * Column keys in view order: getter suffixes, attribute names or message field names, plus
	 * "Num" at index 0 in numbered mode.
	 */
	private ArrayList columnList = new ArrayList(8);
	/**
	 * Display headers matched by position to columnList; a column past its end shows its key
	 * instead.
	 */
	private ArrayList columnNameList = new ArrayList(8);
	/**
	 * Each entry is an ArrayList of cells for one row, padded with "" up to the highest cell index
	 * written.
	 */
	private ArrayList rowList = new ArrayList(25);
	private Object[] dataObjects;
	private boolean numberRows = false;
	/**
	 * Cell index, not view column, of the last sorted column; -1 after each load so the next sort
	 * starts ascending.
	 */
	private int sortedColumn = -1;
	private boolean ascending = true;

	public int getColumnCount()
	{
		return columnList.size();
	}

	public int getRowCount()
	{
		return rowList.size();
	}

	public String getColumnName(int col)
	{
		if (col >= 0 && col < columnList.size()) {
			Object name;
			if (col < columnNameList.size()) {
				name = columnNameList.get(col);
			} else {
				name = columnList.get(col);
			}
            if (name == null) {
                return null;
            }
            return name.toString();
        } else {
            return null;
		}
	}
	
	/**
	 * Toggling inserts or removes "Num" at index 0 of both lists; existing row cells are not
	 * moved, because the number is computed in getValueAt.
	 */
	public void setNumberRows(boolean toNumberRows)
	{
		if (this.numberRows == toNumberRows) {
			return;
		}
		
		this.numberRows = toNumberRows;
		if (toNumberRows) {
			columnList.add(0, "Num");
			columnNameList.add(0, "Num");
		} else {
			columnList.remove(0);
			columnNameList.remove(0);
		}
		fireTableStructureChanged();
	}

	public Object getValueAt(int row, int col)
	{
		if (row < 0 || row >= rowList.size() || col < 0) {
			return null;
		}
		
		// In numbered mode the row's cells are read one position left of the view column.
		if (numberRows) {
			if (col > columnList.size()) {
				return null;
			}
		} else {
			if (col >= columnList.size()) {
				return null;
			}
		}

		ArrayList cellList = (ArrayList) rowList.get(row);
		Object value;
		if (numberRows) {
			if (col > cellList.size()) {
				value = "";
			} else {
				if (col == 0) {
					// Row numbers are 1-based and follow the current row order, so they are
					// renumbered after a sort.
					value = "" + (row+1);
				} else {
					value = cellList.get(col-1);
					if (value == null)
						value = "";
				}
			}
		} else {
			if (col >= cellList.size()) {
				value = "";
			} else {
				value = cellList.get(col);
				if (value == null)
					value = "";
			}
		}
		return value;
	}

	public Class getColumnClass(int c)
	{
		if (rowList.size() == 0) {
			return Object.class;
		} else {
			// The class of the first row's value, or Object when another row holds another type.
			Class cls = getValueAt(0, c).getClass();
			for (int i = 1; i < rowList.size(); i++) {
				if (!cls.isInstance(getValueAt(i, c))) {
					return Object.class;
				}
			}
			return cls;
		}
	}

	public boolean isCellEditable(int row, int col)
	{
		return false;
	}

	public void setValueAt(Object value, int row, int col)
	{
		// In numbered mode column 0 is the row number and cell data shifts by one.
		if (row >= rowList.size() || col < (numberRows ? 1 : 0) || col >= columnList.size()) {
			return;
		}

		ArrayList cellList = (ArrayList) rowList.get(row);
		int cell = numberRows ? col - 1 : col;
		while (cellList.size() <= cell) {
			cellList.add("");
		}
		cellList.set(cell, value);
		fireTableCellUpdated(row, col);
	}
	
	public void sort(int column)
	{
		// Return, if column is zero (row #)
		if (numberRows && column == 0) {
			return;
		}
		
		if (numberRows) {
			column--; // column 0 is the row number, so cell data starts at index 1.
		}
		// Sorting the same column again only reverses the current order and flips the direction,
		// so QuickSort runs only when the column changes.
		if (sortedColumn == column) {
			int rowNum = 0;
			ArrayList tmpList = new ArrayList(rowList.size());
			for (int i = rowList.size() - 1; i >= 0; i--) {
				tmpList.add(rowList.get(i));
			}
			rowList = tmpList;
			ascending = !ascending;
		} else {
			ascending = true;
			// Sorts by the cell at this index in each row's list.
			QuickSort.quickSortNestedArrayList(rowList, column);
		}
		sortedColumn = column;
		fireTableDataChanged();
	}

	public void setDataObjects(Object[] dataObjects)
	{
		setDataObjects(dataObjects, null);
	}

	public void setDataObjects(Object[] dataObjects, String[] attributeNames)
	{
		setDataObjects(dataObjects, attributeNames, null);
	}

	/**
	 * Rows are appended to any already loaded, and columns are added only when their key is new,
	 * so repeated loads of the same class reuse columns.
	 */
	public void setDataObjects(Object[] dataObjects, String[] attributeNames,
			String[] attributeColumnNames)
	{
		if (dataObjects == null || dataObjects.length == 0) {
			return;
		}
		this.dataObjects = dataObjects;
		// All getters are looked up on the first element's class, so later elements must share its
		// methods or their invoke calls fail and leave null cells.
		Method[] methods = dataObjects[0].getClass().getMethods();
		Method[] getMethods = new Method[methods.length];
		int[] getColumns = new int[methods.length];
		int methodCount = 0;
		// With no names given, every public no-argument method starting with "get" becomes a
		// column named by its suffix, including the inherited getClass as "Class"; their order
		// follows getMethods, which Java does not fix.
		if (attributeNames == null) {
			for (int i = 0; i < methods.length; i++) {
				String name = methods[i].getName();
				if (methods[i].getName().startsWith("get")) {
					if (methods[i].getParameterTypes().length == 0) {
						name = name.substring(3);
						if (columnList.contains(name) == false) {
							columnList.add(name);
						}
						// Cell index of the column: numbered mode subtracts one, so with [Num,
						// Name] the Name getter writes cell 0.
						getColumns[methodCount] = columnList.indexOf(name) - (numberRows ? 1 : 0);
						getMethods[methodCount++] = methods[i];
					}
				}
			}
		} else {
			Class cls = dataObjects[0].getClass();
			for (int i = 0; i < attributeNames.length; i++) {
				try {
					String name = attributeNames[i];
					// A name with no matching public getter throws and is skipped by the empty
					// catch, so that attribute gets no column.
					Method method = cls.getMethod("get" + name, null);
					if (method != null) {
						if (columnList.contains(name) == false) {
							columnList.add(name);
							if (attributeColumnNames != null) {
								columnNameList.add(attributeColumnNames[i]);
							}
						}
						getColumns[methodCount] = columnList.indexOf(name) - (numberRows ? 1 : 0);
						getMethods[methodCount++] = method;
					}
				} catch (Exception ex) {
				}
			}
		}

		// Each object becomes one row; a getter that throws leaves null in its cell, which
		// getValueAt shows as "".
		for (int i = 0; i < dataObjects.length; i++) {
			Object dataObject = dataObjects[i];
			ArrayList cellList = new ArrayList();
			rowList.add(cellList);
			for (int j = 0; j < methodCount; j++) {
				// A getNum getter in numbered mode maps to the row number column, which has no cell.
				if (getColumns[j] < 0) {
					continue;
				}
				Object value = null;
				try {
					value = getMethods[j].invoke(dataObject, null);
				} catch (Exception ex) {
				}
				while (cellList.size() <= getColumns[j]) {
					cellList.add("");
				}
				cellList.set(getColumns[j], value);
			}
		}
		sortedColumn = -1;
		fireTableStructureChanged();
	}

	public void setMessage(XMapMessage message, String firstLevelMessageName,
			String firstLevelAttributeName, String secondLevelMessageName)
	{
		setMessage(message, firstLevelMessageName, firstLevelAttributeName,
				secondLevelMessageName, null);
	}

	/**
	 * Every nested message named firstLevelMessageName becomes a row whose first cell holds its
	 * firstLevelAttributeName value, and nested messages named secondLevelMessageName fill further
	 * cells either from all their plain fields or from the listed attribute names.
	 */
	public void setMessage(XMapMessage message, String firstLevelMessageName,
			String firstLevelAttributeName, String secondLevelMessageName,
			String[] secondLevelAttributeNames)
	{
		if (message == null || firstLevelMessageName == null) {
			return;
		}
		Datum[] firstLevelData = message.getAllXMapMessages();
		for (int i = 0; i < firstLevelData.length; i++) {
			if (firstLevelData[i].getName().equals(firstLevelMessageName)) {
				XMapMessage firstLevelMessage = (XMapMessage) firstLevelData[i]
						.getValue();
				Object firstColumnValue = firstLevelMessage
						.getValue(firstLevelAttributeName);
				// A first-level message without the key attribute adds no row.
				if (firstColumnValue == null) {
					continue;
				}
				ArrayList cellList = new ArrayList();
				rowList.add(cellList);
				int index = columnList.indexOf(firstLevelAttributeName);
				if (index == -1) {
					columnList.add(firstLevelAttributeName);
				}
				cellList.add(firstColumnValue);
				if (secondLevelAttributeNames == null) { // use all attributes
					Datum[] secondLevelData = firstLevelMessage
							.getAllXMapMessages();
					for (int j = 0; j < secondLevelData.length; j++) {
						if (secondLevelData[j].getName().equals(
								secondLevelMessageName)) {
							XMapMessage secondLevelMessage = (XMapMessage) secondLevelData[j]
									.getValue();
							Datum[] thirdLevelData = secondLevelMessage
									.getAllNonXMapMessages();
							for (int k = 0; k < thirdLevelData.length; k++) {
								String columnName = thirdLevelData[k].getName();
								if (columnList.contains(columnName) == false) {
									columnList.add(columnName);
								}
								int column = columnList.indexOf(columnName);
								// Same view-to-cell shift as elsewhere in numbered mode.
								if (numberRows) {
									column--;
								}
								if (cellList.size() <= column) {
									index = cellList.size();
									for (int l = index; l <= column; l++) {
										cellList.add("");
									}
								}
								cellList.set(column, thirdLevelData[k]
										.getValue());
							}
						}
					}
				} else { // use user specified attributes
					Datum[] secondLevelData = firstLevelMessage
							.getAllXMapMessages();
					for (int j = 0; j < secondLevelData.length; j++) {
						if (secondLevelData[j].getName().equals(
								secondLevelMessageName)) {
							XMapMessage secondLevelMessage = (XMapMessage) secondLevelData[j]
									.getValue();
							for (int k = 0; k < secondLevelAttributeNames.length; k++) {
								String columnName = secondLevelAttributeNames[k];
								if (columnList.contains(columnName) == false) {
									columnList.add(columnName);
								}
								int column = columnList.indexOf(columnName);
								if (numberRows) {
									column--;
								}
								if (cellList.size() <= column) {
									index = cellList.size();
									for (int l = index; l <= column; l++) {
										cellList.add("");
									}
								}
								cellList.set(column, secondLevelMessage
										.getValue(columnName));
							}
						}
					}
				}
			}
		}
		sortedColumn = -1;
		fireTableStructureChanged();
	}

	/**
	 * Only rejects a null name; no column or row data is changed.
	 */
	public void removeColumn(String columnName)
	{
		if (columnName == null) {
			return;
		}
	}

	public void removeColumnAt(int col)
	{
		if (col < 0 || col >= columnList.size()) {
			return;
		}

		fireTableDataChanged();
	}

	/**
	 * Only rows are cleared; columns and headers stay for the next load.
	 */
	public void removeAll()
	{
		rowList.clear();
		fireTableDataChanged();
	}

	public Object[] getDataObjects()
	{
		return dataObjects;
	}
}
