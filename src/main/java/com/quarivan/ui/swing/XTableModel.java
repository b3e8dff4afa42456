package com.quarivan.ui.swing;

import com.quarivan.ui.swing.table.Flexible2DArray;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * XTableModel extends TableModel to provide blank rows when no user data has
 * been entered. In addition, XTableModel is backed by
 * Flexible2DArray, which provides virtual data screening.
 * <p>
 * Data Screening is accomplished by setting the display column count, which may
 * or may nor be the same as the total column count. For example, the total
 * column count is 20 but only 5 of them may be displayed. If the column count
 * is not positive then XTableModel uses 10 columns. If the display column count
 * is not specified then it follows the total column count. If the display column
 * count is set to a value less than 1 or greater than the (total) column count
 * then likewise, it follows the column count.
 * 
 *
 */
public class XTableModel implements TableModel
{
	/**
	 * The default row count specifying the minimum number of rows to reveal when
	 * the data has not been entered yet. It is set to 20.
	 */
	public final static int DEFAULT_ROW_COUNT = 20;

	/**
	 * The initial row capacity of the backing data.
	 */
	public final static int INITIAL_ROW_COUNT = 100;

	/**
	 * The value by which data rows will be incremented on-demand basis.
	 */
	public final static int INITIAL_ROW_INCREMENT = 500;

	/**
	 * Flexible 2D array backing the table data.
	 */
	protected Flexible2DArray data;

	/**
	 * Minimum number of rows reported to the views.
	 */
	protected int defaultRowCount = DEFAULT_ROW_COUNT;

	/**
	 * Row count.
	 */
	protected int rowCount;

	/**
	 * Column count.
	 */
	protected int columnCount;

	/**
	 * Display column count. Use this variable to screen off undesirable columns.
	 * Default: Follows <i>columnCount</i>.
	 */
	protected int displayColumnCount;

	/**
	 * Column names.
	 */
	protected String[] columnNames;

	/**
	 * Column classes used to allow sorting, etc.
	 */
	protected Class[] columnClasses;
	
	/**
	 * Enables or disables TableModelEvent notification. Default is true.
	 */
	protected boolean notification = true;

	/**
	 * List of TableModelListeners
	 */
	protected EventListenerList listenerList = new EventListenerList();

	/**
	 * Constructs an empty table model with the specified minimum column count and
	 * display column count. This object is equivalent to calling
	 * <code>XTableModel(columnCount, columnCount)</code>.
	 * 
	 * @param columnCount
	 *            Column count.
	 */
	public XTableModel(int columnCount)
	{
		// The display column count equals the total column count.
		this(columnCount, columnCount);
	}

	/**
	 * Constructs an empty table model with the specified minimum column count and
	 * display column count. This object is equivalent to calling 
	 * <code>XTableModel(INITIAL_ROW_COUNT, columnCount, displayColumnCount)</code>.
	 * 
	 * @param columnCount
	 *            Column count. If not positive, 10 is used.
	 * @param displayColumnCount
	 *            Display column count. Default: Follows <i>columnCount</i>.
	 */
	public XTableModel(int columnCount, int displayColumnCount)
	{
		// Starts with INITIAL_ROW_COUNT rows of backing capacity.
		this(INITIAL_ROW_COUNT, columnCount, displayColumnCount);
	}

	/**
	 * Constructs an empty table model with the specified minimum row count,
	 * minimum column count, and display column count. This object is equivalent to
	 * calling <code>XTableModel(DEFAULT_ROW_COUNT, initialRowCount, columnCount, displayColumnCount)</code>.
	 *
	 * @param initialRowCount
	 *            Minimum row count.
	 * @param columnCount
	 *            The total number of columns. If not positive, 10 is used.
	 * @param displayColumnCount
	 *            Display column count. Default: Follows <i>columnCount</i>.
	 */
	public XTableModel(int initialRowCount, int columnCount, int displayColumnCount)
	{
		// Views are padded to at least DEFAULT_ROW_COUNT rows.
		this(DEFAULT_ROW_COUNT, initialRowCount, columnCount, displayColumnCount);
	}

	/**
	 * Constructs an empty table model with the specified minimum row count,
	 * minimum column count, and display column count.
	 *
	 * @param defaultRowCount
	 *            Default row count.
	 * @param initialRowCount
	 *            Minimum row count.
	 * @param columnCount
	 *            The total number of columns. If not positive, 10 is used.
	 * @param displayColumnCount
	 *            Display column count. If not positive or greater than
	 *            <i>columnCount</i> then it is set to <i>columnCount</i>. Default:
	 *            Set to <i>columnCount</i>.
	 */
	public XTableModel(int defaultRowCount, int initialRowCount, int columnCount,
			int displayColumnCount)
	{
		this.defaultRowCount = defaultRowCount;
		// A column count of zero or less falls back to 10.
		if (columnCount > 0)
		{
			this.columnCount = columnCount;
		}
		else
		{
			this.columnCount = 10;
		}
		// The display count must lie in 1..columnCount, otherwise it follows columnCount. With 20
		// columns, 5 stays 5, while 0 or 25 become 20.
		if (displayColumnCount > 0 && displayColumnCount <= this.columnCount)
		{
			this.displayColumnCount = displayColumnCount;
		}
		else
		{
			this.displayColumnCount = this.columnCount;
		}
		// Capacity is initialRowCount rows by columnCount columns, growing by
		// INITIAL_ROW_INCREMENT rows as needed.
		data = new Flexible2DArray(initialRowCount, this.columnCount,
				INITIAL_ROW_INCREMENT);
		// Cells never set read back as an empty string.
		data.setEmptyValue("");
		columnNames = new String[this.columnCount];
		columnClasses = new Class[this.columnCount];
		// Every column starts with an empty name and class Object.
		for (int i = 0; i < this.columnCount; i++)
		{
			columnNames[i] = "";
			columnClasses[i] = Object.class;
		}
	}

	/**
	 * Returns the row count.
	 */
	public int getRowCount()
	{
		// Reports at least defaultRowCount rows so views show blank rows. A rowCount of 3 with
		// default 20 reports 20, and 35 reports 35.
		return rowCount < defaultRowCount ? defaultRowCount : rowCount;
	}

	/**
	 * Sets the row count. This method does not perform bound checking.
	 * @param rowCount
	 *            Row count.
	 */
	public void setRowCount(int rowCount)
	{
		// Only this method, removeRow and clear change rowCount. setValueAt and moveRow do not.
		this.rowCount = rowCount;
	}

	/**
	 * @return Returns the display column count.
	 */
	public int getColumnCount()
	{
		// Views see only the first displayColumnCount columns. The name and class accessors accept
		// any index below columnCount.
		return displayColumnCount;
	}

	/**
	 * Returns the column name.
	 *
	 * @param columnIndex
	 *            The specified column index.
	 */
	public String getColumnName(int columnIndex)
	{
		// An out-of-range index yields an empty name instead of throwing.
		if (columnIndex < 0 || columnIndex >= columnCount)
		{
			return "";
		}
		return columnNames[columnIndex];
	}

	/**
	 * Sets the column name of the specified colum.
	 * @param columnIndex
	 *            This index column name will be set.
	 * @param name
	 *            The new column name.
	 */
	public void setColumnName(int columnIndex, String name)
	{
		if (columnIndex < 0 || columnIndex >= columnCount)
		{
			return;
		}
		columnNames[columnIndex] = name;
	}

	/**
	 * Sets all column names. The names index is based on non-viewport indices.
	 * @param names
	 *            Column names. <b>This parameter must have the size equal to
	 *            <i>columnCount</i> set in the constructor.</b>
	 */
	public void setColumnNames(String[] names)
	{
		// A wrong length is ignored without notice. A matching array is kept by reference, not
		// copied.
		if (names.length != columnCount)
		{
			return;
		}
		columnNames = names;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	public Class getColumnClass(int columnIndex)
	{
		if (columnIndex < 0 || columnIndex >= columnCount)
		{
			return Object.class;
		}
		return columnClasses[columnIndex];
	}

	/**
	 * Sets the column class of the specified source column.
	 * @param columnIndex
	 *            This index column <i>JTable</i> class will be set.
	 * @param cls
	 *            The new column class.
	 */
	public void setColumnClass(int columnIndex, Class cls)
	{
		if (columnIndex < 0 || columnIndex >= columnCount)
		{
			return;
		}
		columnClasses[columnIndex] = cls;
	}

	/**
	 * Sets all column classes. The class index is based on non-viewport indices.
	 * @param clses
	 *            Column classes. <b>This parameter must have the size equal to
	 *            <i>columnCount</i> set in the constructor.</b>
	 */
	public void setColumnClasses(Class[] clses)
	{
		// A wrong length is ignored without notice. A matching array is kept by reference, not
		// copied.
		if (clses.length != columnCount)
		{
			return;
		}
		columnClasses = clses;
	}

	/**
	 * Returns the value of the field specified by the columnIndex and the
	 * <i>rowIndex</i> parameters. The row and column indices are viewport indices,
	 * i.e., non-offset values.
	 * 
	 * @param rowIndex
	 *            The row index in the viewport.
	 * @param columnIndex
	 *            The column index in the viewport.
	 * @return the value.
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Indices are passed to the backing array unchanged.
		return data.getValue(rowIndex, columnIndex);
	}

	/**
	 * Set a new value to the table cell. You must specify the row and index in the
	 * viewport using <i>rowIndex</i> and <i>colulmnIndex</i>, respectively.
	 * 
	 * @param value
	 *            The new value of the cell.
	 * @param rowIndex
	 *            The row index in the viewport.
	 * @param columnIndex
	 *            The column index in the viewport.
	 */
	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
		// Storing a value does not change rowCount.
		data.setValue(rowIndex, columnIndex, value);
		
		// Notify views
		if (notification) {
			fireTableCellUpdated(rowIndex, columnIndex);
		}
	}

	/**
	 * Removes the row specified by <i>rowIndex</i> from the table and fires the
	 * notification, notifying the views.
	 *
	 * @param rowIndex
	 *		row index.
	 */
	public void removeRow(int rowIndex)
	{
		// Fires even when notification is off.
		data.removeRow(rowIndex);
		rowCount--;
		// Reports rows rowIndex through the new rowCount as updated, covering the rows that
		// shifted up. Removing row 3 of 10 reports rows 3..9.
		fireTableChanged(new TableModelEvent(this, rowIndex, rowCount));
	}

	/**
	 * Clears all rows and the viewer.
	 */
	public void clear()
	{
		// After clearing, getRowCount still reports defaultRowCount blank rows.
		data.clear();
		rowCount = 0;
		notifyView();
	}

	/**
	 * Moves a row in the table model and notifies the views of the rows from one index to the other.
	 *
	 * @param from The from row index
	 * @param to The to row index
	 */
	public void moveRow(int from, int to)
	{
		data.moveRow(from, to);
		// Column -1 is TableModelEvent.ALL_COLUMNS. The rows between the two ends shift too, so all
		// of them are reported, even when notification is off.
		fireTableChanged(new TableModelEvent(this, Math.min(from, to), Math.max(from, to), -1, TableModelEvent.UPDATE));
	}	
 
	/**
	 * Returns the <i>editable</i> state flag to allow cell editing. This 
	 * implementation returns <i>true</i> by default.
	 *
	 * @param rowIndex
	 *            The row index.
	 * @param columnIndex
	 *            The column index.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// Every cell is editable, including the blank padding rows.
		return true;
	}

	/**
	 * Adds a TableModelListener object to the viewing components. This call is
	 * usually invoked from the viewer component, i.e. JTable.
	 * 
	 * @param l
	 *            TableModelListener object to be added.
	 */
	public void addTableModelListener(TableModelListener l)
	{
		listenerList.add(TableModelListener.class, l);
	}

	/**
	 * Removes the table model listener from this object.
	 * 
	 * @param l
	 *            TableModelListener to be removed.
	 */
	public void removeTableModelListener(TableModelListener l)
	{
		listenerList.remove(TableModelListener.class, l);
	}

	/**
	 * Returns true if the model notifies on modification.
	 */
	public boolean getNofitication()
	{
		return notification;
	}

	/**
	 * Sets true to enable notification on modification. Set it to false to disable
	 * it temporarily.
	 */
	public void setNotification(boolean notification)
	{
		// This flag only gates setValueAt. removeRow, moveRow and clear always notify.
		this.notification = notification;
	}

	/**
	 * Notifies the registered table model listeners for the specified cell.  
	 * <i>rowIndex and columnIndex must be in viewport indices.</i>
	 * 
	 * @param rowIndex The row index in the viewport.
	 * @param columnIndex The column index in the viewport.
	 */
	public void fireTableCellUpdated(int rowIndex, int columnIndex)
	{
		fireTableChanged(new TableModelEvent(this, rowIndex, rowIndex,
				columnIndex));
	}

	/**
	 * Notify viewing component.
	 */
	public void notifyView()
	{
		// Notify all the entire model has been changed.
		fireTableChanged(new TableModelEvent(this));
	}

	/**
	 * Notifies all registered table model listeners of the specified event.
	 *
	 * @see TableModelEvent
	 * @see EventListenerList
	 */
	public void fireTableChanged(TableModelEvent e)
	{
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			// The list holds class and listener pairs. Stepping back by two visits the most
			// recently added listener first.
			if (listeners[i] == TableModelListener.class)
			{
				((TableModelListener) listeners[i + 1]).tableChanged(e);
			}
		}
	}
}
