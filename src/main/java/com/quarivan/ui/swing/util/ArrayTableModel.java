package com.quarivan.ui.swing.util;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * <p>Description:
 * This class is a simple table model class providing simple:
 * <li> Add, Remove, Swap Rows </li>
 * <li> Edit/Non-Edit </li>
 * <li> Auto-index column </li>
 * </p>
 * The <code>ArrayTableModel</code> class holds table data as an array object vector.
 * Column names in <code>String</code> type must be supplied to define the columns.
 * The class of a column is taken from the value in its first row.<br><br>
 * <code>ArrayTableModel</code> does not perform any data conversion.<br><br>
 * <code>ArrayTableModel</code> provides a function to automatically index rows. You can specify
 * one of the columns to display index numbers starting from 1 when a row is added or deleted.
 * The index column cannot be edited by users.
 */
public class ArrayTableModel extends AbstractTableModel {
	
	private String [] columnNames;
	private Vector rows = new Vector();
	private boolean editable = false;
	private boolean assending = true;
	private int sortedIndex = -1;
	private int indexColumn = -1;
	
	/**
	 * Sets the column names.
	 * @param names
	 */
	public void setColumnNames(String [] names)
	{
		// Must be set before the model is used; the column count, bounds checks and row creation
		// all read this array's length.
		columnNames = names;
	}
	
	/**
	 * Return the auto indexing column. Auto indexing is turned off
	 * if the index column is set to -1.  
	 * @return -1 means auto indexing is turned off
	 */
	public int getIndexColumn()
	{
		return indexColumn;
	}
	
	/**
	 * Enables or disables auto indexing on the specified column.
	 * @param col column to auto index. -1 turns auto indexing
	 * off.
	 */
	public void setIndexColumn(int col)
	{
		indexColumn = col;
	}
	
	/**
	 * Set whether the table cells can be editable or not. By default, cells are not editable.
	 */
	public void setEditable(boolean enabled)
	{
		editable = enabled;
	}
	
	/**
	 * Returns whether this table should be editable or not.
	 */
	public boolean isEditable()
	{
		return editable;
	}
	
	/**
     * Returns the number of columns in the model. A
     * <code>JTable</code> uses this method to determine how many columns it
     * should create and display by default.
     * 
     * @return the number of columns in the model
     * @see #getRowCount
     *  
     */
	 public int getColumnCount()
	 {
	 	return columnNames.length;
	 }
	     
	 /**
	  * Returns an object[] representing the entire row.
	  * 
	  * @param row row index
	  * @return null if row number is invalid
	  */
	public Object [] getRow(int row)
	{
		if (row < 0 || row >= getRowCount())
			return null;
		
		return (Object []) rows.get(row);
	}
	
	/**
     * Returns the number of rows in the model. A
     * <code>JTable</code> uses this method to determine how many rows it
     * should display.  This method should be quick, as it
     * is called frequently during rendering.
     * 
     * @return the number of rows in the model
     * @see #getColumnCount
     *  
     */
	public int getRowCount()
	{
		return rows.size();
	}
	
	/**
     * Returns the name of the column specified by
     * <code>column</code>.
     * 
     * @param col the index of the column
     * @return the name of the column
     */
	public String getColumnName(int col)
    {
    	if (col < 0 || col >= columnNames.length)
    		return null;
    		
        return columnNames[col];
    }
	
   /**
     * Returns the value for the cell at <code>colIndex</code> and
     * <code>rowIndex</code>.
     * 
     * @param rowIndex the row whose value is to be queried
     * @param colIndex the column whose value is to be queried
     * @return the value Object at the specified cell
     */
	public Object getValueAt(int rowIndex, int colIndex) {
	  	
	  	if (rowIndex < 0 || rowIndex >= rows.size() ||
	  	    colIndex < 0 || colIndex >= columnNames.length)
	  		return null;
	  	Object [] data = (Object [])rows.elementAt(rowIndex);
		return data[colIndex];
	}
	
	/**
     * Returns the class of the value in the first row of the column. If
     * that value is <code>null</code>, it returns <code>String.class</code>.
     * 
     * @param c the index of the column
     * @return the <code>Class</code> of the column
     */
	public Class getColumnClass(int c)
	{
		// The class comes from row 0 only, so every row is assumed to hold that column's type. An
		// empty model or a null first cell reports String.
		Object obj = getValueAt(0, c);
		if (obj == null)
			return String.class;
		else
			return obj.getClass();
	}
	
	/**
     * Returns true if the cell at <code>row</code> and
     * <code>col</code> is editable. Otherwise, invoking
     * <code>setValueAt</code> on the cell will have no effect.
     * 
     * @param row the row whose value is to be queried
     * @param col the column whose value is to be queried
     * @return true if the cell is editable.
     * @see #setValueAt
     *  
     */
	public boolean isCellEditable(int row, int col)
	{
		// if the specified column is auto indexed, make it non-editable
		if (col == indexColumn) 
			return false;
		
		return editable;
	}
	
	 
	/**
     * Sets the value in the cell at <code>colIndex</code> and
     * <code>rowIndex</code> to <code>value</code>.
     * 
     * @param value the new value
     * @param rowIndex the row whose value is to be changed
     * @param colIndex the column whose value is to be changed
     * @see #getValueAt
     * @see #isCellEditable
     *  
     */
	public void setValueAt(Object value, int rowIndex, int colIndex)
	{
		// isCellEditable is not consulted here. A direct call writes any in-range cell, including
		// the auto-index column.
		if (rowIndex < 0 || rowIndex >= rows.size() ||
	  	   	colIndex < 0 || colIndex >= columnNames.length)
	  		return;
		Object [] data = (Object [])rows.elementAt(rowIndex);
		data[colIndex] = value;
		fireTableCellUpdated(rowIndex, colIndex);
		
	}
		
	/**
	* Returns the user object associated with the specified row.
	* Normally the internal row object containing user data is
	* the last row element. Override the method if the user data
	* is not the last row element.
	* @param rowIndex The row index.
	*/
	public Object getUserData( int rowIndex )
	{
		Object [] data = getRow(rowIndex);
		if (data == null)
			return null;
			
		return data[data.length-1];
	}

	/**
	 * Assigns the specified user object to the row user object at 
	 * the specified row index.
	 * @param rowIndex The row index.
	 * @param userData User object to assign.
	 */
	public void setUserData( int rowIndex, Object userData )
	{
		Object [] data = getRow(rowIndex);
		if (data == null)
			return;
		
		// For rows built by createRowData, getColumnCount() is the index of the trailing
		// user-object slot, the same slot that getUserData reads as data.length-1.
		data[getColumnCount()] = userData;
	}

	/**
	* Generates an empty row object. It creates an array of Object with the
	* number of columns and initialize the object array with null values.
	* The last index of the created row object holds the user object. 
	* Override the method if you store row user object in a different column.
	*/
	protected Object [] createRowData()
	{
		// Each row array has one slot more than there are columns; the extra last slot holds the
		// row's user object and is never shown as a cell. For example, 3 column names give a
		// 4-element array with the user object at index 3.
		Object [] data = new Object[columnNames.length + 1];
		for (int i = 0; i < data.length-1; i++)
		{
			data[i] = null;
		}
		
		// initialize the row user data column to null
		data[data.length-1] = null;
		
		return data;
	}


	/**
	  * Inserts a row at the specified index. All the cells have
	  * <code>null</code> values.
	  * 
	  * @param row Row position to insert
	  * @return the index to be used to reference the inserted row. If the index
	  * is specified out of bounds, it is inserted at the nearest valid index and
	  * returns the valid index. 
	  */
	public int insertRow(int row)	
	{
		return insertRow(row, createRowData());
	}
	
	/**
	 * Inserts a row without firing table change. The inserted row
	 * is intialized with <code>null</code> in all the cells.
	 * @param row Specified row to be inserted. If out of bounds,
	 * adds and returns the row to the nearest valid index. 
	 */
	public int insertRowWithoutFire(int row)
	{
		return insertRowWithoutFire(row, createRowData());
	}
	
	/**
	 * Updates the column auto index. Auto indexing is turned off
	 * if the index column is set to -1.
	 * @param offsetIndex Row index to begin updating
	 */
	protected void updateIndexColumn(int offsetIndex)
	{
		// A column outside the model, including the -1 "off" value, turns renumbering into a
		// no-op.
		if (indexColumn < 0 || indexColumn >= getColumnCount())
			return;
		
		if (offsetIndex < 0)
			offsetIndex = 0;
		// update indices starting from offsetIndex
		int rowCount = getRowCount();
		// Numbering is 1-based and runs from offsetIndex to the last row. Inserting at index 2
		// into 5 rows renumbers rows 2..5 as 3..6. Rows above offsetIndex keep their numbers.
		for (int i = offsetIndex; i < rowCount; i++)
		{
			Object [] data = getRow(i);
			data[indexColumn] = new Integer(i+1);
		}
	}
	
	/**
	  * Inserts a row at the specified index without firing table change.
	  * 
	  * @param row Row position to insert
	  * @param data new row values
	  * @return the index to be used to reference the inserted row. If the index
	  * is specified out of bounds, it is inserted at the nearest valid index and
	  * returns the valid index. 
	  */
	public int insertRowWithoutFire(int row, Object [] data)	
	{
		// Out-of-range positions are clamped rather than rejected. A negative row inserts at the
		// top, and row >= size appends. The clamped index is returned, so callers must use the
		// return value.
		if (row < 0)
		{
			rows.insertElementAt(data, 0);
			row = 0;
		}
		else
		if (row >= rows.size())
		{
			rows.addElement(data);
			row = rows.size() - 1;
		}
		else
			rows.insertElementAt(data, row);
		// Renumbering starts at the inserted row because every row below it shifted down by one.
		updateIndexColumn(row);
		return row;
	}
	
	  /**
		  * Inserts a row at the specified index.
		  * 
		  * @param row Row position to insert
		  * @param data new row values
		  * @return the index to be used to reference the inserted row. If the index
		  * is specified out of bounds, it is inserted at the nearest valid index and
		  * returns the valid index. 
		  */
		public int insertRow(int row, Object [] data)	
		{
			// The row is stored and renumbered before the event fires, so listeners see the final
			// index and number. The event uses the clamped index, not the requested one.
			row = insertRowWithoutFire(row, data);
			fireTableRowsInserted(row, row);
			return row;
		}
			
	/**
	  * Appends a row to the end of the model. 
	  * 
	  * @param data new row values
	  * @return the index to be used to reference the appended row.
	  */
	public int addRow( Object [] data )
	{
		int row;
		if (data == null)
		{
			row = addRow();
		}
		else
		{
			rows.addElement( data );
			// Only the appended row is renumbered; rows already in the model keep their numbers.
			updateIndexColumn(rows.size()-1);
			fireTableRowsInserted(rows.size()-1, rows.size()-1);
			row = rows.size()-1;
		}
		return row;
	}
	
	/**
	  * Appends a row to the end of the model. The appended row
	  * is intialized with <code>null</code> in all the cells.
	  * 
	  * @return the index to be used to reference the appended row.
	 
	 */
	public int addRow()
	{
		int row = addRowWithoutFire();
		fireTableRowsInserted(rows.size()-1, rows.size()-1);
		return row;
	}
	
	/**
	 * Appends without firing a new row and returns its index. The appended row
	  * is intialized with <code>null</code> in all the cells.
	  */
	public int addRowWithoutFire()
	{
		Object[] data = createRowData();
		rows.addElement( data );
		updateIndexColumn(rows.size()-1);
		return rows.size()-1;
	}
	
	/**
	 * Appends a new row and returns its index. The appended row
	 * is intialized with <code>null</code> in all the cells.
	 * @param row the row index after which this row is to be added.
	 * @return new row index; otherwise -1 if row is out of bounds.
	 */
	public int addRowWithoutFire(int row)
	{
		// The new row goes after the given one. With 4 rows, row 3 appends at 4 and row 1 inserts
		// at 2. Row 4 (== size) also appends, because insertRowWithoutFire clamps 5 to the end.
		// Row -1 inserts at the top.
		if (row > rows.size())
			return -1;
			
		if (row == rows.size()-1)
			return addRowWithoutFire();
		else
			return insertRowWithoutFire(row+1);
	}
	
	/**
	 * Appends without firing a row to the end of the model.
	 * @param data new row values. If null, an empty row is appended.
	 * @return the index to be used to reference the appended row.
	 */
	public int addRowWithoutFire( Object [] data )
	{
		int row;
		if (data == null)
		{
			row = addRowWithoutFire();
		}
		else
		{
			rows.addElement( data );
			updateIndexColumn(rows.size()-1);
			row = rows.size()-1;
		}
		return row;
	}
	
	/**
	 * Appends without firing at the specified row index.
	 * @param row Specified row
	 * @param data New row data
	 */
	public void addRowWithoutFire(int row, Object [] data)
	{
		if (row < 0)
		{
			insertRowWithoutFire(0, data);
		}
		else
		if (row > rows.size())
		{
			addRowWithoutFire(data);
		}
		else
		{
			// row == size reaches this branch and asks for size+1, which insertRowWithoutFire
			// clamps to an append.
			insertRowWithoutFire(row+1, data);
		}
	}

	/**
	 * Appends a new row and returns its index. The appended row
	 * is intialized with <code>null</code> in all the cells.
	 * @param row the row index after which this row is to be added.
	 * @return new row index; otherwise -1 if row is out of bounds.
	 */
	public int addRow(int row)
	{
		if (row > rows.size())
			return -1;
			
		if (row == rows.size()-1)
			return addRow();
		else
			return insertRow(row+1);
	}
	
	/**
	 * Appends at the specified row index.
	 * @param row Specified row
	 * @param data New row data
	 */
	public void addRow(int row, Object [] data)
	{
		if (row < 0)
		{
			insertRow(0, data);
		}
		else
		if (row > rows.size())
		{
			addRow(data);
		}
		else
		{
			insertRow(row+1, data);
		}
	}
	
	/**
	 * Sets the model row data.
	 * @param row Row index.
	 * @param data new row values.
	 */
	public void setRow( int row, Object [] data )
	{
		// The array replaces the old one by reference, and its length is not checked against the
		// column count. A null array leaves the row unchanged.
		if (row < 0 || row >= rows.size() || data == null)
			return;
		
		rows.setElementAt(data, row);
		
		fireTableRowsUpdated( row, row );
	}

		/**
		 * Removes all rows.
		 */
		 public void removeAll()
		 {
		 	// Rows are removed from the end so the remaining indices never shift during the loop.
		 	int size = rows.size();
		 	
		 	// remove row elements from the end of the list
		 	for (int row = size-1; row >= 0; row--)
		 	{
			 	rows.removeElementAt(row);
				updateIndexColumn(row);
		 	}
		 	fireTableDataChanged();
		 }
		 
		/**
		 * Removes a specified table row.
		 * @param row Row index.
		 */
		public void removeRow(int row)
		{
			if (row < 0 || row >= rows.size())
				return;
				
			rows.removeElementAt(row);
			// Rows after the removed one moved up by one, so they are renumbered from the removed
			// position.
			updateIndexColumn(row);
			fireTableRowsDeleted( row, row);
		}
		
		/**
		 * Swaps the contents of specified rows
		 * @param row1 Row index
		 * @param row2 Row index
		 */
		public void swapRows(int row1, int row2)
		{
			if (row1 < 0 || row1 >= rows.size())
				return;
				
			if (row2 < 0 || row2 >= rows.size())
				return;
				
			Object [] data1 = (Object [])rows.elementAt(row1);
			Object [] data2 = (Object [])rows.elementAt(row2);
			rows.setElementAt(data2, row1);
			rows.setElementAt(data1, row2);
			// Renumbering from the smaller index covers both moved rows, so each row keeps the
			// number of its position and the index column does not travel with the data.
			if (row1 < row2)
				updateIndexColumn(row1);
			else
				updateIndexColumn(row2);
			fireTableRowsUpdated(row1, row1);
			fireTableRowsUpdated(row2, row2);
		}
		
		
	
		/**
		 * Clears data in the specified row. 
		 * @param row Row index
  		 */
		public void clearRow( int row )
		{
			if (row < 0 || row >= rows.size())
				return;

			Object [] data = (Object [])rows.elementAt(row);
			for (int i = 0; i < data.length-1; i++)
			{
				// Columns whose row-0 class is String are set to "" rather than null, so they
				// still render as text. Other columns become null, except the auto-index column,
				// which keeps its number.
				Class cls = getColumnClass(i);
				if (cls.getName().equals("java.lang.String"))
					data[i] = "";
				else
				if (i != indexColumn)
					data[i] = null;
			}
			// The trailing user-object slot is cleared as well.
			data[data.length-1] = null;
			fireTableRowsUpdated(row, row);
		}
		
	/**
		 * Clears data in all rows. 	
		 */
		public void clearAll()
		{
			// Each clearRow fires its own row update. A single data-changed event follows once all
			// rows are cleared.
			for (int row = rows.size()-1; row >= 0; row--)
			{
				clearRow(row);
			}
			fireTableDataChanged();
		}
	/**
	 * Removes all rows.
	 */
	public void deleteAll()
	{
		rows.removeAllElements();
		// Clearing every row also drops the remembered sort column.
		sortedIndex = -1;
		fireTableDataChanged();
	}

	/**
	 * Finds the first occurence of the given value
	 * @param value Value to find
	 * @param column Column index
	 * @returns the row index. -1 if not found.
	 */
	public int findRow( Object value, int column )
	{
		int size;

		if ( column >= getColumnCount() )
			return -1;

		size = getRowCount();
		for ( int i = 0; i < size; i++ )
		{
			Object cellValue = getValueAt( i, column );
			// A reference match is tested first so that a null value finds a null cell; equals is
			// used only when both sides are non-null.
			if ( cellValue == value )
				return i;
			if ( cellValue != null && value != null && cellValue.equals( value ) )
			{
				return i;
			}
		}
		return -1;

	}
	
	/**
	 * Replaces the table content with the specified rows. 
	 * @param dataRows the new rows in <code>Object[]</code>
	 */
	public void setRows(Object [] dataRows)
	{
		deleteAll();
		// Elements are stored as given. The getters cast them to Object[], so each element must be
		// a row array.
		for (int i = 0; i < dataRows.length; i++)
			rows.add(dataRows[i]);
		fireTableDataChanged();
	}
	
	/**
	  * Returns the first occurrence of empty row, or the
	  * next row number if there are no empty rows.
	  * @param column Column index
	  */
	public int getEmptyRow(int column)
	{
		int count = getRowCount();

		int row = -1;
		for (int i = 0; i < count; i++)
		{
			Object value = getValueAt(i, column);
			// A cell counts as empty when it is null or its text form is empty.
			if (value == null || value.toString().length() == 0)
			{
				row = i;
				break;
			}
		}
		// If no empty row exists, a blank row is appended and an insert event fires, so this
		// lookup can grow the model.
		if (row == -1)
		{
			addRow();
			row = getRowCount()-1;
		}
		return row;
	}
	
	/**
	 * Returns a shallow copy of the specified row data.
	 * Internal use only.
	 */
	protected Object [] cloneRowData(Object [] rowData)
	{
		// Only the array is copied, including the user-object slot; the cell objects are shared
		// with the source row.
		Object [] cloneData = new Object [rowData.length];
	   	for (int i = 0; i < rowData.length; i++)
	   		cloneData[i] = rowData[i];
		return cloneData;
	}

}
