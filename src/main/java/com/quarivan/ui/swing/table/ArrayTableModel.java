package com.quarivan.ui.swing.table;

import com.quarivan.util.QuickSort;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
  * ArrayTableModel is a table data model that stores table data
  * using java.util.vector. It provides methods to set/add/remove
  * rows or populate a 2-dimensional array containing all of the
  * table data. It extends the AbstractTableModel and supplies
  * the necessary implementations for the following methods :
  * <BR> 1. getColumnCount();
  * <BR> 2. getRowCount();
  * <BR> 3. getValueAt(int row,int column);
  */

public class ArrayTableModel extends AbstractTableModel {
	
	/**
	 * Column name array
	 */
  private String[] columnNames = new String[0];
  
  /**
   * Table rows. Consists of Object[] instances.
   */
  private Vector rows = new Vector();
  
  /**
   * If true the table cells are editable
   */
  private boolean editable = false;

  /**
   * Flipped on each repeated sort of the same column and set back to true when a different column
   * is sorted.
   */
  private boolean assending = true;

  /**
   * Column of the last sort, or -1 if unsorted. Sorting this column again reverses the rows
   * instead of sorting them.
   */
  private int sortedIndex = -1;
  
  /**
	 * column positioned to have unique identification. The value in this
	 * column is automatically assigned as 'n', where n is 1,2,3, ... for the
	 * rows. This should be unique for each row in the table. If -1 is assigned
	 * (default) no column is automatically assigned.
	 */
  private int indexColumn = -1;
  
  /**
   * User data
   */
  private Object userData;
  
  /**
    * Constructor
    **/
  public ArrayTableModel()
  {
    super();
  }

  /**
   * Sets the column names of the model.
   * @param columnNames The column names
   */
  public void setColumnNames(String[] columnNames)
  {
     // The column count comes from this array, but rows created earlier keep their old length. Set
     // the names before adding rows so the user-data slot lines up.
     this.columnNames = columnNames;
  }

  /**
    * getIndexColumn - return the column to be used as an unique
    * column to identify the rows. Usually the index column holds
    * a unique value for the row. If a row is removed the value for
    * the rest of the rows is refreshed so the sequence is maintained.
    *
    */
  public int getIndexColumn()
  {
    return indexColumn;
  }

  /**
    * setIndexColumn - assign a column to be used as an unique
    * column for adding/removing. If a column is assigned as the
    * index column, the value cannot be edited and it will be
    * updated whenever the table data changes by adding a new row
    * or removing an existing row.
    *
    */
  public void setIndexColumn(int col)
  {
    indexColumn=col;
  }

  /**
   * setEditable - Assigns editable to true so user can edit
   * the cells in the table
   * @param editable Cell editable if true
   */
  public void setEditable(boolean editable)
  {
    this.editable = editable;
  }

  /**
   * isEditable - returns the editable state.
   * @return editable state - true if cell editable
   */
  public boolean isEditable()
  {
    return editable;
  }

  /**
    * Returns the number of columns in the model.
    *
    * @return the number of columns in the model
    */

  public int getColumnCount()
  {
    return columnNames.length;
  }

  /**
   * getRow - returns the data for a row
   * @param row The row index starting at 0
   * @return the row data
   * @see #getValueAt
   */
  public Object[] getRow(int row)
  {
    return (Object[]) rows.get(row);
  }

  /**
    * Returns the number of rows in the model.
    * @see #getValueAt
    * @return the number of rows in the model
    */
  public int getRowCount()
  {
    return rows.size();
  }

  /**
    * Returns the column name.
    *
    * @param col the column being queried
    * @return a string containing the default name of <code>col</code>
    */
  public String getColumnName(int col)
  {
    if (col>=0 && col < columnNames.length)
      return columnNames[col];
    else
      return null;
  }

  /**
   * getValueAt - return the value for a cell in a table.
   * @param row The row count starting at 0,1,...
   * @param col The column count starting at 0,1,...
   * @return the value for the cell, can be Boolean,String, or Integer.
   * It returns null if row and/or col are out of range.
   */
  public Object getValueAt(int row,int col)
  {
    if (row<0 || row>=rows.size() || col<0 || col >= columnNames.length)
      return null;

    Object[] rowObjects = (Object[]) rows.elementAt(row);

    return rowObjects[col];
  }

  /**
    * Return the class of the value at (0,c).
    * This method is called when the renderer
    * or editor is associated with a class. If the cell is inside a
    * row that has no contents an assumption is made that it is a String.
    * @return the Class of data in a cell
	  */
  public Class getColumnClass(int c)
  {
	  // The class is decided by row 0 only. An empty model, or a null cell in row 0, reports
	  // String.
	  Object obj = getValueAt(0, c);
	  if (obj == null) {
		  return String.class;
	  }
	  return getValueAt(0, c).getClass();
  }

  
  public boolean isCellEditable(int row,int col)
  {
    // The index column is never editable because its numbers are rewritten on every insert and
    // remove.
    if (col==indexColumn) return false;
    return editable;
  }

  /**
   * Set the value of the cell (c,r)
   * @param value The data stored
   * @param row The row index, 0 to row count - 1
   * @param col The column index, 0 to column count - 1
   */
  public void setValueAt(Object value,int row,int col)
  {
    if (row<0 || row>=rows.size() || col<0 || col >= columnNames.length)
      return;
    Object[] rowObjects = (Object[]) rows.elementAt(row);
    rowObjects[col]=value;
    this.fireTableCellUpdated(row,col);
  }

  /**
   * Use this to convenience method to retrieve user data stored
   * in a row. This does not fire a changed event.
   * @param row The row index
   */
  public Object getUserData(int row)
  {
    Object []data=getRow(row);
    if (data==null) return null;//invalid row
    // User data sits in the extra slot after the last column, at index getColumnCount().
    return data[getColumnCount()];
  }

  /**
   * Use this to convenience method to store user data in
   * a row. This does not fire a changed event.
   * @param row The row index
   * @param userData The user data stored
   */
  public void setUserData(int row,Object userData)
  {
    Object []data=getRow(row);
    if (data==null) return ;//invalid row
    data[getColumnCount()]=userData;
  }

  /**
   * Create new default data for a row. This is a protected method
   * that the subclass can override to customize the contents.
   */
  protected Object[] createRowData()
  {
     // One slot beyond the columns holds per-row user data. For example, 3 columns give a
     // 4-element array with data[3] null.
     Object []data=new Object[columnNames.length+1];
     for (int i=0;i<data.length-1;i++)
         data[i]="";
     //last slot is for the user to keep data
     data[data.length-1]=null;
     return data;
  }

  /**
   * insertRow inserts an empty row data (empty string) at
   * the specified row number.
   * @param row Row number starting from 0 to number of rows,exclusive.
   * If row is negative then a new row is inserted at 0.
   * If row is number of rows or more, then a new row is added at the END.
   * @return Returns the row number where the data was inserted.
   * This method fires a rows inserted event.
   * @see #getValueAt
   * @see #setValueAt
   */
  public int insertRow(int row)
  {
    return insertRow(row,createRowData());
  }

  /**
   * insertRowWithoutFire - inserts a empty row at a row number
   * (just like insertRow does), but does not fire a event. This
   * is used when fast insertion is needed. After the rows are
   * added use "fireTableDataChanged" method to update the table.
   */
  public int insertRowWithoutFire(int row)
  {
        return insertRowWithoutFire(row,createRowData());
  }

  /**
   * Writes 1-based row numbers into the index column from offsetIndex to the end, so row 0 gets 1.
   * Rows before offsetIndex keep their numbers, so pass the first row that moved. Does nothing
   * when no index column is set or it is out of range.
   */
  protected void updateIndexColumn(int offsetIndex)
  {
     if (indexColumn<0 || indexColumn>=getColumnCount()) return ;//auto column not used
     if (offsetIndex<0) offsetIndex=0;
     int rowCount=getRowCount();
     for (int i=offsetIndex;i<rowCount;i++)
     {
         Object[] data=getRow(i);
         data[indexColumn]=new Integer(i+1);
     }
  }

  /**
   * insertRowWithoutFire - inserts a row at a row number
   * (just like insertRow does), but does not fire a event. This
   * is used when fast insertion is needed. After the rows are
   * added use "fireTableDataChanged" method to update the table.
   * AUTO COLUMN is supported.
   */
  public int insertRowWithoutFire(int row,Object []data)
  {
	  // The row is clamped: a negative row inserts at 0, and a row at or past the end appends. The
	  // returned index is where the row actually landed.
	  if (row < 0) {
		  rows.insertElementAt(data, 0);
		  row = 0;
	  } else if (row >= rows.size()) {
		  rows.addElement(data);
		  row = rows.size() - 1;
	  } else {
		  rows.insertElementAt(data, row);
	  }

     // Rows from the insertion point on have shifted down one, so they are renumbered.
     updateIndexColumn(row);
    return row;
  }

  public int insertRow(int row,Object []data)
  {
	  row = insertRowWithoutFire(row, data);
	  fireTableRowsInserted(row, row);
	  return row;
  }

  public int addRow(Object []data)
  {
     int row;
     if (data==null)
     {
        // A null array gets a default row from createRowData.
        row=this.addRow();
     }
     else
     {
        rows.addElement(data);
        updateIndexColumn(rows.size()-1);
        fireTableRowsInserted(rows.size()-1,rows.size()-1);
        row=rows.size()-1;
     }
     return row;
  }


  public int addRow()
  {
    int row = addRowWithoutFire();
    fireTableRowsInserted(rows.size()-1,rows.size()-1);
    return row;
  }

  public int addRowWithoutFire()
  {
    Object []data=createRowData();
    rows.addElement(data);
    updateIndexColumn(rows.size()-1);
    return rows.size()-1;
  }

  public int addRowWithoutFire(int row)
  {
    // Adds after the given row. The last row appends, and a row past the size returns -1. When row
    // equals the size, insertRow clamps row+1 to an append.
    if (row>rows.size()) return -1;
    if (row==rows.size()-1) return addRowWithoutFire();
    return insertRowWithoutFire(row+1);
  }


  public int addRow(int row)
  {
    // Same placement rules as addRowWithoutFire(int), but fires an insert event.
    if (row>rows.size()) return -1;
    if (row==rows.size()-1) return addRow();
    return insertRow(row+1);
  }

  public void addRow(int row,Object []data)
  {
    // A negative row inserts at the top. Otherwise the row goes after the given row, and insertRow
    // clamps row+1 to the end.
    if (row<0) insertRow(0,data); else
    if (row>rows.size()) addRow(data); else
    insertRow(row+1,data);
  }

  public void setRow(int row,Object []data)
  {
    // The array is stored as given. It needs columnCount+1 elements for the user-data accessors,
    // and the index column is not renumbered.
    if (row<0 || row>=rows.size() || data==null) return ;//nothing
     rows.setElementAt(data,row);
     this.fireTableRowsUpdated(row,row);
  }

  public void removeRow(int row)
  {
	    if (row < 0 || row >= rows.size()) {
	      return;
	    }

	    Object[] data = (Object[]) rows.elementAt(row);

	    rows.removeElementAt(row);

	    // Later rows moved up one, so they are renumbered starting from the removed position.
	    updateIndexColumn(row);

	    fireTableRowsDeleted(row, row);
  }


  public void removeAll()
  {
    int size = rows.size();
    // Removes from the end so the remaining indices stay valid. One data-changed event is fired
    // after all removals.
    for (int row = size - 1; row >= 0; row--)
    {
      rows.removeElementAt(row);
      updateIndexColumn(row);
    }
    fireTableDataChanged();
  }

  public void swapRows(int row1,int row2)
  {
    if (row1<0 || row1>=rows.size()) return ;
    if (row2<0 || row2>=rows.size()) return ;

    Object []data1,data2;
    data1=(Object[]) rows.elementAt(row1);
    data2=(Object[]) rows.elementAt(row2);
    rows.setElementAt(data2,row1);
    rows.setElementAt(data1,row2);

    // Renumbers from the lower of the two rows so both swapped rows get their new numbers.
    if (row1 < row2)
      updateIndexColumn(row1);
    else
      updateIndexColumn(row2);

    fireTableRowsUpdated(row1,row1);
    fireTableRowsUpdated(row2,row2);
  }

  public void clearRow(int row)
  {
    if (row<0 || row>=rows.size()) return ;//nothing
    Object[] data = (Object[]) rows.elementAt(row);
    for (int i=0;i<data.length-1;i++)//last one is user data
    {
       Class cls=this.getColumnClass(i);
       // The column class is taken from row 0. String columns reset to "", and other columns
       // become null, except the index column, which keeps its number.
       if (cls.getName().equals("java.lang.String")) data[i]=""; else
       if (i!=indexColumn) data[i]=null; // keep the index column
    }
    data[data.length-1]=null;// delete user data

    fireTableRowsUpdated(row,row);

  }

  public void clearAll()
  {
    for (int row=0;row<rows.size();row++)
         clearRow(row);
    fireTableDataChanged();
  }

  public void deleteAll()
  {
    this.rows.removeAllElements();//remove all the items.
    // Reset so that the next sort on any column sorts ascending instead of reversing.
    sortedIndex = -1;
    fireTableDataChanged();
  }

  public int findRow(Object value,int column)
  {
    if (column>=getColumnCount()) return -1;
    int rows=getRowCount();
    for (int i=0;i<rows;i++)
    {
      Object data=getValueAt(i,column);
      // The identity check matches two nulls. Otherwise equals decides, and a null on only one
      // side never matches.
      if (data==value) return i;
      if (data==null || value==null) continue;
      if (data.equals(value)) return i;
    }
    return -1;
  }

  public void setRows(Object []dataRows)
  {
      // Each element becomes a row as is. It should be an Object[] with the user-data slot, and
      // the index column is not renumbered.
      deleteAll();
      for (int i=0;i<dataRows.length;i++)
              this.rows.add(dataRows[i]);
      fireTableDataChanged();
  }

  /**
  * getEmptyRow - returns the row number where the
  * value is empty (null or blank). Otherwise a new
  * row is created. Blank is determined by using
  * a value in the key field.
  * @param keyColumn Column to check
  * @return Row number with empty value in keyColumn
  */

  public int getEmptyRow(int keyColumn)
  {
    int max=getRowCount();
    int emptyRow=-1;
    for (int i=0;i<max;i++)
    {
      Object obj=getValueAt(i,keyColumn);
      // A cell counts as empty if it is null or its toString is "". The first such row wins. If
      // there is none, a default row is appended and its index returned.
      if (obj==null) {emptyRow=i;break;}
      else
      if (obj.toString().length()==0) {emptyRow=i;break;}
    }
    if (emptyRow==-1)
    {
      this.addRow();
      emptyRow=this.getRowCount()-1;
    }
  return emptyRow;
}

  protected Object []cloneRowData(Object []rowData)
  {
    // Shallow copy: the new array refers to the same cell objects.
    Object []clonedData=new Object[rowData.length];
    for (int i=0;i<rowData.length;i++)
             clonedData[i]=rowData[i];
    return clonedData;
  }

  /**
   * sort - sorts the rows by the given column in ascending order.
   * Sorting the same column again reverses the row order.
   * The first column of each row is renumbered 1,2,3,...
   */
  public void sort(int index)
  {
    // Repeating the last sorted column only reverses the current order. In both branches column 0
    // is overwritten with 1,2,3,... in the new order, whatever it held.
    Object []objs = rows.toArray();

    Vector tmp=new Vector();
    if (sortedIndex == index) {
      int row=0;
      for (int i=objs.length-1;i>=0;i--)
      {
        ((Object[])objs[i])[0]=new Integer(++row);
        tmp.addElement(objs[i]);
      }
      assending=!assending;
    } else {
      assending = true;
      QuickSort.quickSortNested2D(objs,index);
      for (int i=0;i<objs.length;i++)
      {
        ((Object[])objs[i])[0]=new Integer(i+1);
        tmp.addElement(objs[i]);
      }
    }
    // The rows field now refers to a new Vector, so any reference to the old one no longer follows
    // the model.
    rows=tmp;
    sortedIndex = index;
    fireTableDataChanged();
  }
  
  /**
   * Sets the user data. The user data will be associated with
   * this table model.
   * @param userData The user data to set.
   */
  public void setUserData(Object userData)
  {
    this.userData = userData;
  }
  
  /**
   * Get the user data.
   * @return Returns the user data associated with this table model.
   * @see #setUserData(Object)
   */
  public Object getUserData()
  {
    return userData;
  }

}
