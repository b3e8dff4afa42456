package com.quarivan.ui.swing;

import com.quarivan.ui.swing.table.BooleanEditor;
import com.quarivan.ui.swing.table.GenericCellEditor;
import com.quarivan.ui.swing.table.HeaderPanel;
import com.quarivan.ui.swing.table.NumberEditor;
import com.quarivan.ui.swing.table.XTableCellEditor;
import com.quarivan.ui.swing.table.XTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.UIResource;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * XTable is a lightweight table component for selecting rows and editing cells.
 * A cell is selected when the mouse is released inside its boundary, and a
 * double click starts editing it. The arrow, tab, shift-tab and enter keys move
 * the selection. Typing a character while a cell is selected appends it to the
 * cell's value; backspace removes the last character.
 * <p>
 * For cell selection, retrieve the current editor component via
 * <code>getEditorComponent()</code> and use the methods available for that
 * component.
 * <p>
 * Editors are chosen by column class. To provide custom data types, override
 * <code>getColumnClass()</code> in the table model. You can also override the
 * default cell editors via <code>setDefaultEditor()</code>.
 * 
 * @see DefaultTableModel
 */
public class XTable extends JComponent implements TableModelListener,
		TableColumnModelListener, ListSelectionListener, CellEditorListener,
		Scrollable, Serializable {
	//***********************************************************************
	//	STATIC DECLARATIONS
	//***********************************************************************
	private static final Color DEFAULT_BACKGROUND_COLOR = Color.white;
	private static final Color DEFAULT_FOREGROUND_COLOR = Color.black;
	private static final Color DEFAULT_GRID_COLOR = new Color(0x99, 0x99, 0x99);

	private static Color cellFocusOutlineColor = DEFAULT_GRID_COLOR;
	public static Color DEFAULT_SELECTION_COLOR = new Color(0xCC, 0xCC, 0xFF);

	//***********************************************************************
	//	LOCAL VARIABLE DECLARATIONS
	//***********************************************************************
	private int visibleRowCount;
	private int rowHeight = 16;
	private Color backgroundColor = DEFAULT_BACKGROUND_COLOR;
	private Color selectionBackgroundColor = DEFAULT_SELECTION_COLOR, selectionForegroundColor = DEFAULT_FOREGROUND_COLOR;
	private int firstVisibleRow = 0;
	private int rowMargin = 0;
	private ListSelectionModel listSelectionModel;
	private ListSelectionModel columnSelectionModel;
	private TableModel model;
	private TableColumnModel columnModel;
	private JPanel centerPanel;
	private HeaderPanel headerPanel;
	private TableGrid tableGrid;
	private JTableHeader tableHeader;
	private Dimension preferredViewportSize;

	private static final int UPDATE_TABLE = 0;
	private static final int UPDATE_ROWS = 1;
	private static final int CELL_UPDATED = 2;
	private static final int ROW_INSERTED = 3;
	private static final int ROW_DELETED = 4;

	public static final int AUTO_RESIZE_OFF = 0;
	public static final int AUTO_RESIZE_NEXT_COLUMN = 1;
	public static final int AUTO_RESIZE_SUBSEQUENT_COLUMNS = 2;
	public static final int AUTO_RESIZE_LAST_COLUMN = 3;
	public static final int AUTO_RESIZE_ALL_COLUMNS = 4;

	private int[] columnWidths;
	private int currentTableSize = 0;
	private static Cursor moveCursor = new Cursor(Cursor.W_RESIZE_CURSOR);
	private static Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

	private Color gridColor = DEFAULT_GRID_COLOR;

	// Flags 
	private boolean showGrid = true;
	private boolean showHorizontalLines = true;
	private boolean showVerticalLines = true;
	private int autoResizeMode = AUTO_RESIZE_ALL_COLUMNS;
	private boolean rowSelectionAllowed = true;
	private boolean columnSelectionAllowed = true;

	private boolean editing = false;
	private int editingColumn = -1;
	private int editingRow = -1;
	private Component editorComp;
	private XTableCellEditor cellEditor;
	private Hashtable defaultEditorsByColumnClass;

	//***********************************************************************
	/**
	 * Creates a table with default data model,
	 * column model, and selection model.
	 */
	public XTable() {
		this(null, null, null);
	}

	//***********************************************************************
	/**
	 * Creates an XTable with data initialized from dm.
	 * @param dm Data Model of the table
	 */
	public XTable(TableModel dm) {
		this(dm, null, null);
	}

	//***********************************************************************
	/**
	 * Creates an XTable with data initialized from dm and
	 * column names initialized from cm.
	 * @param dm Data Model of the table
	 * @param cm Column names
	 */
	public XTable(TableModel dm, TableColumnModel cm) {
		this(dm, cm, null);
	}

	//***********************************************************************
	/**
	 * Creates an XTable with data initialized from dm,
	 * column names initialized from cm, and row data
	 * initialized from sm.
	 * @param  dm Data model for the table
	 * @param  cm Column model for the table
	 * @param  sm Row selection model
	 */
	public XTable(TableModel dm, TableColumnModel cm,
			ListSelectionModel sm) {

		// Initialize local variables
		initializeLocalVars();

		// Assign the data model to the table
		if (dm == null)
			setModel(new DefaultTableModel());
		else
			setModel(dm);

		// Assign the column model to the table
		if (cm == null)
			setColumnModel(new DefaultTableColumnModel());
		else
			setColumnModel(cm);

		// Assign the selection model to the table
		if (sm == null)
			setSelectionModel(new DefaultListSelectionModel());
		else
			setSelectionModel(sm);

	}
	//***********************************************************************
	/**
	 * Creates an XTable with parameters for number
	 * of rows and columns specified ONLY for compliance
	 * with JTable. These values are ignored. The table
	 * is initialized with default models.
	 * @param numRows Ignored
	 * @param numColumns Ignored
	 */		
	public XTable(int numRows, int numColumns) {
		this();
	}		
	//***********************************************************************
	/**
	 * Builds the header panel and the table grid, installs the default
	 * editors and registers the mouse, keyboard and resize handlers.
	 */
	private void initializeLocalVars() {

		// Make non-opaque to avoid extraneous repaints for tri-color rows.
		setOpaque(false);
		
		// Create a panel to hold the headerPanel and tableGrid
		headerPanel = new HeaderPanel(this);
		centerPanel = new JPanel();
		centerPanel.setLayout(new BorderLayout());
		centerPanel.add("North", headerPanel);
		// The grid must exist before the constructor calls setModel, which calls
		// tableGrid.tableChanged().
		tableGrid = new TableGrid();
		centerPanel.add("Center", tableGrid);

		// Add the panel to This JPanel
		setLayout(new BorderLayout());
		add("Center", centerPanel);
		setBackground(backgroundColor);
		tableGrid.setBackground(backgroundColor);

		// Allow autoscrolling when dragging the mouse
		setAutoscrolls(true);

		// Create default cell editors
		createDefaultEditors();

		// Add the MouseHandler 
		tableGrid.addMouseListener(new MouseHandler());

		// Must run after tableGrid is created, because the bindings are registered on it.
		installKeyboardActions();
		
		// Remove the editor when the size of the table changes
		this.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				this_componentResized(e);
			}
		});
						
	}

	//***********************************************************************
	/**
	 * Creates a table initialized with row data and column names as
	 * specified in arguments.
	 * @param rowData
	 * @param columnNames
	 */
	public XTable(Vector rowData, Vector columnNames) {
		this();
		setModel(new DefaultTableModel(rowData, columnNames));
	}

	//***********************************************************************
	/**
	 * Creates a table initialized with row data and column names as
	 * specified in arguments.
	 * @param rowData
	 * @param columnNames
	 */
	public XTable(Object[][] rowData, Object[] columnNames) {
		this();
		setModel(new DefaultTableModel(rowData, columnNames));
	}

	//***********************************************************************
	/**
	 * Configures the enclosing scroll pane when this table is added to
	 * a container.
	 */
	public void addNotify() {
		super.addNotify();
		configureEnclosingScrollPane();
	}
	//***********************************************************************
	/**
	 * Adds this header panel view the column header view of this scroll pane.
	 *
	 */
	protected void configureEnclosingScrollPane() {
		Container p = getParent();
		if (p instanceof JViewport) {
			Container gp = p.getParent();   // JScrollPane if exits
			if (gp instanceof JScrollPane) {
				JScrollPane scrollPane = (JScrollPane) gp;
				// Make certain we are the viewPort's view and not, for
				// example, the rowHeaderView of the scrollPane -
				// an implementor of fixed columns might do this.
				JViewport viewport = scrollPane.getViewport();
				// The header is moved only when this table is the viewport's main view, not a row
				// header or other view.
				if (viewport == null || viewport.getView() != this) {
					return;
				}
				// As the column header view, the header stays fixed at the top while rows scroll
				// vertically, and follows horizontal scrolling.
				centerPanel.remove(headerPanel);
				scrollPane.setColumnHeaderView(headerPanel);
				scrollPane.getViewport().setBackingStoreEnabled(false);

				Border border = scrollPane.getBorder();
				// Only a missing border or one installed by the look and feel is replaced, so a
				// border set by the application is kept.
				if (border == null || border instanceof UIResource) {
					scrollPane.setBorder(UIManager.getBorder(
							"Table.scrollPaneBorder"));  // Default border
				}
				tableGrid.setScrollPane(scrollPane);
			}
		}
	}

	//***********************************************************************
	/**
	 * Returns the current data model for this table.
	 * @return the current data model for this table.
	 */
	public TableModel getModel() {
		return model;
	}
	//***********************************************************************
	/**
	 * Sets the current data model for this table.
	 * @param newModel The new data source for this table.
	 */
	public void setModel(TableModel newModel) {
		// The table stops listening to the old model before switching.
		if (model != null) model.removeTableModelListener(this);
		TableModel oldModel = model;
		model = newModel;
		// newModel must not be null.
		model.addTableModelListener(this);
		firePropertyChange("model", oldModel, newModel);
		// Runs after the assignment because it reads the new column count.
		tableGrid.tableChanged();
		this.validate();
	}
	//***********************************************************************
	/**
	 * Sets the column model for this table.
	 */
	public void setColumnModel(TableColumnModel cm) {
		if (columnModel != null) columnModel.removeColumnModelListener(this);
		TableColumnModel oldModel = columnModel;
		columnModel = cm;
		firePropertyChange("columnModel", oldModel, columnModel);
		columnModel.addColumnModelListener(this);

	}
	//***********************************************************************
	public void columnAdded(TableColumnModelEvent e) {
		// Any open edit is committed before the column layout changes, because the editor was
		// positioned from the old widths.
		completeEditing();
		tableGrid.tableChanged();
		tableGrid.repaint();
	}
	//***********************************************************************
	public void columnRemoved(TableColumnModelEvent e) {
		completeEditing();
		tableGrid.tableChanged();
		tableGrid.repaint();
	}
	//***********************************************************************
	public void columnMoved(TableColumnModelEvent e) {
		completeEditing();
		tableGrid.tableChanged();
		tableGrid.repaint();
	}
	//***********************************************************************
	public void columnMarginChanged(ChangeEvent e) {
		completeEditing();
		tableGrid.tableChanged();
		tableGrid.repaint();
	}
	//***********************************************************************
	public void columnSelectionChanged(ListSelectionEvent e) {
		completeEditing();
		tableGrid.tableChanged();
		tableGrid.repaint();
	}
	//***********************************************************************
	/**
	 * Returns the current column model for this table.
	 * @return the current column model for this table.
	 */
	public TableColumnModel getColumnModel() {
		return columnModel;
	}
	//***********************************************************************
	/**
	 * Sets the current header for this table.
	 * @param newHeader The new header to use for the columns.
	 */
	public void setTableHeader(JTableHeader newHeader) {
		tableHeader = newHeader;
	}
	//***********************************************************************
	/**
	 * Returns the current header for the table.
	 */
	public JTableHeader getTableHeader() {
		return tableHeader;
	}
	//***********************************************************************
	/**
	 * Sets the amount of vertical space between rows. The default value is 0.
	 * @param rowMargin The amount of space in pixels between rows
	 */
	public void setRowMargin(int rowMargin) {
		this.rowMargin = rowMargin;
	}
	//***********************************************************************
	/**
	 * Returns the amount of vertical space, in pixels, between rows.
	 */
	public int getRowMargin() {
		return rowMargin;
	}
	//***********************************************************************
	/**
	  * Sets whether grid lines are to be drawn.
 	  * The default value is true.
	  * @param showGrid
	  */
	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}
	//***********************************************************************
	/**
	 * Returns the type for cell's in the column specified.
	 * @param column The column model's index used to define which column's data type to return.
	 */
	public Class getColumnClass(int column) {
		return getModel().getColumnClass(column);
	}

	//***********************************************************************
	/**
	 * Redisplays the table.  No change may have been made to the underlying
	 * data.
	 * @param event Event describing change to underlyling data.
	 */
	public void tableChanged(TableModelEvent event) {
		tableGrid.tableChanged();
		tableGrid.revalidate();
		tableGrid.repaint();
	}

	//***********************************************************************
	/**
	 * Returns the data object for the given cell.  If row or col is out of
	 * range a null value is returned.
	 */	
	public Object getValueAt(int row, int col) {		
		if (model == null || row >= model.getRowCount() ||
				col >= model.getColumnCount())
			return null;
		return model.getValueAt(row, col);
	}
	//***********************************************************************
	/**
	 * Changes the value of the cell located by the specified row and col to value.
	 * Checking that the new value is valid must be done in the data model.
	 * @param value New value for the cell.
	 * @param row Row for the cell to be changed.
	 * @param col Column for the cell to be changed.
	 */
	public void setValueAt(Object value, int row, int col) {
		if (model == null) return;
		model.setValueAt(value, row, col);
	}
	//***********************************************************************
	/**
	 * Return true if the cell located by indicated row and col can be edited.
	 */
	public boolean isCellEditable(int row, int col) {
		return model.isCellEditable(row,col);
	}

	//***********************************************************************
	/**
	 * Programmatically starts editing the cell at row and column, if those
	 * indices are in the valid range, and the cell at those indices is
	 * editable.
	 * @param row the row to be edited
	 * @param column the column to be edited
	 */
	public boolean editCellAt(int row, int column) {
		return editCellAt(row, column, null);
	}

	//***********************************************************************
	/**
	 * Programmatically starts editing the cell at row and column, if those
	 * indices are in the valid range, and the cell at those indices is
	 * editable.
	 * @param row the row to be edited
	 * @param column the column to be edited
	 * @param e event passed to the editor's isCellEditable
	 */
	public boolean editCellAt(int row, int column, EventObject e){
		// An open edit is committed first. If its editor refuses to stop, the new cell is not
		// edited.
		if (cellEditor != null && editing && !cellEditor.stopCellEditing()) {
			return false;
		}

		if (row < 0 || row >= getRowCount() ||
				column < 0 || column >= getColumnCount()) {
			return false;
		}

		if (!isCellEditable(row, column))
			return false;

		XTableCellEditor editor=getCellEditor(row, column);

		if (editor != null && editor.isCellEditable(e)) {
			editorComp = prepareEditor(editor, row, column);
			if (editorComp == null) {
				removeEditor();
				return false;
			}
			Rectangle bounds = getCellRect(row, column, false);
			if (bounds == null) return false;
			// The editor is inset by one pixel so that the cell's left and top grid lines stay
			// visible.
			editorComp.setLocation(bounds.x + 1, bounds.y + 1);
			editorComp.setSize(bounds.width - 1, bounds.height - 1);
			editorComp.setVisible(true);
			editorComp.setEnabled(true);
			if (editorComp instanceof JTextField) {
				JTextField textField = (JTextField) editorComp;
				textField.setEnabled(true);
				Object value = getValueAt(row, column);
				if (value == null)
					textField.setText("");
				else
					textField.setText(value.toString());
				// The caret goes to the end so that typing continues the existing value.
				textField.setCaretPosition(textField.getText().length());
			}

			editing = true;
			// The grid has a null layout, so the editor keeps the bounds set above.
			tableGrid.add(editorComp);
			editorComp.validate();
			setCellEditor(editor);
			setEditingRow(row);
			setEditingColumn(column);
			// With the table registered as listener, editingStopped and editingCanceled store or
			// discard the value. removeEditor detaches it through getCellEditor(), so the editor
			// set just above must be this one.
			editor.addCellEditorListener(this);
			editorComp.requestFocus();
			editorComp.validate();
			editorComp.repaint();
			return true;
		}
		return false;
	}
	//***********************************************************************
	/**
	 * Prepares the editor by querying the data model for the value and selection
	 * state of the cell at editRow, columnMode.  It returns the specified component 
	 * should be placed in the cell being edited
	 */
	public Component prepareEditor(XTableCellEditor editor, int row, int column) {
		Object value = getValueAt(row, column);
		boolean isSelected = isCellSelected(row, column);

		Component comp = editor.getTableCellEditorComponent(this, value, isSelected,row, column);
		// Focus moves from the editor back to the table when the user tabs out.
		if (comp instanceof JComponent) {
			((JComponent)comp).setNextFocusableComponent(this);
		}
		if (comp != null) comp.requestFocus();
		return comp;
	}
	//***********************************************************************
	/**
	 * Returns true if the cell at row and column is selected.
	 * @return true if the cell at Row and column are selected; false otherwise
	 */
	public boolean isCellSelected(int row, int column) {
		// With both kinds of selection disallowed no cell counts as selected. When only one is
		// allowed, only that dimension is checked.
		if (!getRowSelectionAllowed() && !getColumnSelectionAllowed())
			return false;
		return ((!getRowSelectionAllowed() || isRowSelected(row)) &&
				(!getColumnSelectionAllowed() || isColumnSelected(column)));
	}
	//***********************************************************************
	/**
	 * Discards the editor object and frees the real estate it used for cell rendering.
	 */
	private void removeEditor() {
		XTableCellEditor editor = getCellEditor();
		if (editor != null) {
			editor.removeCellEditorListener(this);
			if (editorComp != null) {
				editorComp.setVisible(false);
				editorComp.setEnabled(false);
				tableGrid.remove(editorComp);
			}
			setCellEditor(null);
			editorComp = null;
			tableGrid.validate();
			tableGrid.repaint();
		}
	}
	/**
	 * Returns an appropriate editor for the cell specified by the 'row' and 'column'
	 * parameters. The default implementation returns the default cell editor for
	 * the specified column's type.
	 * @param row the row of the cell to edit
	 * @param column the column of the cell to edit, 0-based
	 * @return the default editor for the column's type
	 */	
	public XTableCellEditor getCellEditor(int row, int column){
		return getDefaultEditor(getColumnClass(column));
	}	
	//***********************************************************************
	/*
	 *	Returns The editor for the cell that is currently being edited.
	 *	If no cell is being edited null is returned.
	 *  @return The XTableCellEditor of the current edited cell
	 */
	public XTableCellEditor getCellEditor(){
		return cellEditor;
	}
	//***********************************************************************
	/**
	 * Sets the editor for the cell that is currently editing.
	 */
	public void setCellEditor(XTableCellEditor anEditor){
		XTableCellEditor	oldEditor = cellEditor;
		cellEditor = anEditor;
		this.firePropertyChange("xTableCellEditor", oldEditor, anEditor);
	}
	//***********************************************************************
	/**Returns true if a cell is being edited*/
	public boolean isEditing(){
		return editing;
	}
	//***********************************************************************
	/**
	 * Sets column being edited.
	 *
	 */
	public void setEditingColumn(int aColumn){
		editingColumn=aColumn;
	}
	//***********************************************************************
	/**
	 * Sets the row current being edited.
	 *
	 */
	public void setEditingRow(int aRow){
		editingRow=aRow;
	}

	//***********************************************************************
	/**
	 * Returns the number of rows visible in this table's panel.
	 */
	public int getVisibleRowCount() {
		return visibleRowCount;
	}
	//***********************************************************************
	/**
	 * Returns the height of a table row, in pixels.
	 */
	public int getRowHeight() {
		return rowHeight;
	}
	//***********************************************************************
	/**
	 * Sets the height of a table row, in pixels.  The default row height is 16.
	 * @param height New row height
	 * @see #getRowHeight()
	 */
	public void setRowHeight(int height) {
		rowHeight = height;
		// Table may need to be resized when rowHeight changes.
		if (isShowing()) {
			Rectangle rect = getBounds();
			setBounds(rect.x, rect.y, rect.width, rect.height);
			tableGrid.revalidate();
			tableGrid.repaint();
		}
	}
	//***********************************************************************
	/**
	 * Sets the color used to draw grid lines.
	 * @param color The new color of the grid if table is divided into a grid.
	 * @exception IllegalArgumentException If color is null
	 * @see #getGridColor()
	 * @see #setShowGrid(boolean)
	 */
	public void setGridColor(Color color) {
		if (color == null) {
			throw new IllegalArgumentException("New color is null");
		}
		gridColor = color;
		tableGrid.repaint();
	}
	//***********************************************************************
	/**
	 * Returns the color used to draw grid lines.
	 * @return the color used to draw grid lines
	 * @see #setGridColor(Color)
	 */
	public Color getGridColor() {
		return gridColor;
	}
	//***********************************************************************
	/**
	 * Get the selectionBackground attribute of the XTable object.
	 * @return the select background color of cells.
	 */
	public Color getSelectionBackground() {
		return selectionBackgroundColor;
	}
	//***********************************************************************
	/**
	 * Set the selectionBackgroundColor color for the selected cells
	 * of the table.
	 * @param color Color for the selected cells.
	 */
	public void setSelectionBackground(Color color) {
		Color oldValue = selectionBackgroundColor;
		selectionBackgroundColor = color;
		this.firePropertyChange("selectionBackground", oldValue, selectionBackgroundColor);
		tableGrid.repaint();
	}
	//***********************************************************************
	/**
	 * Get the selectionForeground attribute of the XTable object. 
	 */
	public Color getSelectionForeground() {
		return selectionForegroundColor;
	}
	//***********************************************************************
	/**
	 * Set the selectionForeground color for the selected cells
	 * of the table.
	 * @param color Color for the selected cells.
	 */
	public void setSelectionForeground(Color color) {
		Color oldValue = selectionForegroundColor;
		selectionForegroundColor = color;
		this.firePropertyChange("selectionForeground", oldValue, selectionForegroundColor);
		tableGrid.repaint();
	}
	//***********************************************************************
	/**
	 * Sets whether the table draws horizontal lines between cells.
	 * If <code>showHorizontalLines</code> is true the table does draw horizontal lines.
	 * Otherwise, it does not. The default is true.
	 * @param showHorizontalLines The boolean value for whether to show or hide horizontal lines.
	 * @see #getShowHorizontalLines()
	 */
	public void setShowHorizontalLines(boolean showHorizontalLines) {
		this.showHorizontalLines = showHorizontalLines;
		tableGrid.repaint();
	}
	//***********************************************************************
	/**
	 * Returns true if the table draws horizontal lines between cells, false if it doesn't.
	 * @return true if the table draws horizontal lines between cells, false if it doesn't.
	 * @see #setShowHorizontalLines(boolean)
	 */
	public boolean getShowHorizontalLines() {
		return showHorizontalLines;
	}
	//***********************************************************************
	/**
	 * Sets whether the table draws vertical lines between cells.
	 * If <code>showVerticalLines</code>  is true the table draws vertical lines.
	 * Otherwise, it does not. The default is true.
	 * @param showVerticalLines The boolean value for whether to show or hide vertical lines.
	 * @see #getShowVerticalLines()
	 */
	public void setShowVerticalLines(boolean showVerticalLines) {
		this.showVerticalLines = showVerticalLines;
		tableGrid.repaint();
	}
	//***********************************************************************
	/**
	 * Returns true if the table draws vertical lines between cells. False if it doesn't.
	 * @return true of vertical lines are visible
	 * @see #setShowVerticalLines(boolean)
	 */
	public boolean getShowVerticalLines() {
		return showVerticalLines;
	}
	//***********************************************************************
	/**
	 * Returns one of the <CODE>AUTO_RESIZE</CODE> constants indicating how
	 * reasizing effects columns.
	 */
	public int getAutoResizeMode() {
		return autoResizeMode;
	}

	//***********************************************************************
	/**
	 * Sets whether the table automatically resizes columns to fill width.
	 */
	public void setAutoResizeMode(int autoResizeMode) {
		this.autoResizeMode = autoResizeMode;
		revalidateAndRepaint();
	}
	//***********************************************************************
	/**
	 *  Sets whether the table selects entire rows when a cell is selected.
	 *  The default is true.
	 * @see #getRowSelectionAllowed()
	 */
	public void setRowSelectionAllowed(boolean rowSelectionAllowed) {
		this.rowSelectionAllowed = rowSelectionAllowed;
	}
	//***********************************************************************
	/**
	 *  Returns true if whole rows are selected when a cell is selected.
	 */
	public boolean getRowSelectionAllowed() {
		return rowSelectionAllowed;
	}
	//***********************************************************************
	/**
	 * Sets whether the columns in this table can be selected.
	 * The default is true.
	 * @see #getColumnSelectionAllowed()
	 */
	public void setColumnSelectionAllowed(boolean columnSelectionAllowed) {
		this.columnSelectionAllowed = columnSelectionAllowed;
	}
	//***********************************************************************
	/**
	 * Returns true if columns can be selected.
	 */
	public boolean getColumnSelectionAllowed() {
		return columnSelectionAllowed;
	}
	//***********************************************************************
	/**
	 * Deselects all selected rows.
	 */
	public void clearSelection() {
		listSelectionModel.clearSelection();
	}
	//***********************************************************************
	/**
	 * Selects the rows from index0 to index 1, inclusive.
	 */
	public void setRowSelectionInterval(int index0, int index1) {
		listSelectionModel.setSelectionInterval (index0, index1);
	}
	//***********************************************************************
	/**
	 * Selects the columns from index0 to index 1, inclusive.
	 */
	public void setColumnSelectionInterval(int index0, int index1) {
		columnModel.getSelectionModel().setSelectionInterval(index0, index1);
	}
	//***********************************************************************
	/**
	 * Return the index of the lead column in the range.
	 */
	public int getSelectedColumn(){
		return columnModel.getSelectionModel().getLeadSelectionIndex();
	}
	//***********************************************************************
	/**
	 * Returns the indices of all selected rows.
	 */
	public int[] getSelectedRows() {
		int numSelectedRows = getSelectedRowCount();
		int []selectedRows = new int[numSelectedRows];
		
		int	anchor = listSelectionModel.getMinSelectionIndex();
		int lead = listSelectionModel.getMaxSelectionIndex();
		int j=0;
		for (int i=anchor; i<=lead; i++) {
			if (listSelectionModel.isSelectedIndex(i)) {
				selectedRows[j++] =  i;
			}			
		}
		return selectedRows;
	}
	//***********************************************************************
	/**
	 * Returns the indices of all selected columns.
	 */
	public int[] getSelectedColumns() {
		return columnModel.getSelectedColumns();
	}
	//***********************************************************************
	/**
	 * Returns the number of selected rows.
	 */
	public int getSelectedRowCount() {
		int anchor = -1;
		int lead = -1;
		anchor = listSelectionModel.getMinSelectionIndex();
		lead = listSelectionModel.getMaxSelectionIndex();
		if (anchor == -1 || lead == -1) {
			return 0;
		} else {
			int numSelectedRows = 0;
			// Rows between the lowest and the highest selected index are counted. With rows 2, 3
			// and 5 selected, the count is 3.
			for (int i=anchor; i<=lead; i++) {
				if (listSelectionModel.isSelectedIndex(i)) {	
					numSelectedRows++;
				}			
			}
			return numSelectedRows;
		}
	}
	//***********************************************************************
	/**
	 * Returns the number of selected columns.
	 */
	public int getSelectedColumnCount() {
		return columnModel.getSelectedColumnCount();
	}
	//***********************************************************************
	public boolean isRowSelected(int row) {
		return listSelectionModel.isSelectedIndex(row);
	}
	//***********************************************************************
	public boolean isColumnSelected(int column) {
		return columnModel.getSelectionModel().isSelectedIndex(column);
	}
	//***********************************************************************
	/**
	 * Run through all columns in the TableColumnModel looking for the
	 * column with the given identifier.
	 */
	public TableColumn getColumn(Object identifier) {
		for (int i=0; i<columnModel.getColumnCount(); i++) {
			TableColumn col = columnModel.getColumn(i);
			// Identifiers are compared by reference, so an equal but distinct object, such as
			// another String instance, does not match.
			if (col.getIdentifier() == identifier) {
				return col;
			}
		}
		return null;
	}

	//***********************************************************************
	/*
	 * Get the number of rows in the table.
	 */
	public int getRowCount() {
		return model.getRowCount();
	}

	//***********************************************************************
	/*
	 * Get the number of columns in the table.
	 */
	public int getColumnCount() {
		return model.getColumnCount();
	}

	//***********************************************************************
	/**
	 * Returns the ListSelectionModel that is used to maintain row selection state.
	 */
	public ListSelectionModel getSelectionModel() {
		return listSelectionModel;
	}
	//***********************************************************************
	/**
	 * Sets the ListSelectionModel used to maintain the row selection state to
	 * the new value.
	 */
	public void setSelectionModel (ListSelectionModel selectionModel) {
		// Remove the table's existing listeners from the selection model
		if (listSelectionModel != null) listSelectionModel.removeListSelectionListener(this);
		// Save the new selection model
		ListSelectionModel oldModel = listSelectionModel;
		listSelectionModel = selectionModel;
		this.firePropertyChange("selectionModel", oldModel, listSelectionModel);
		// Add the Table's listeners to the new selection model
		listSelectionModel.addListSelectionListener(this);
	}
	//***********************************************************************
	/**
	 *  Repaints the grid when the row selection changes.
	 */
	public void valueChanged(ListSelectionEvent e) {
		tableGrid.repaint();
	}
	//***********************************************************************
	/**
	 * Returns the smalles rectangle enclosing the cell at row and column.
	 * @param row Row location of the cell.
	 * @param column Column location of the cell.
	 */
	public Rectangle getCellRect(int row, int column, boolean includeSpacing) {

		int columnCount = getColumnCount();
		if (row<0 || row>=getRowCount() || column<0 || column>=columnCount) {
			// Out-of-range indices give an empty rectangle at the origin rather than null.
			return new Rectangle(0,0,0,0);
		}

		Rectangle cellFrame = new Rectangle();
		int columnMargin = getColumnModel().getColumnMargin();
		int y;
		int i;

		// Compute the height of the cell
		cellFrame.height = getRowHeight() - rowMargin;

		// Compute the y coordinate of the cell
		y = rowMargin/2;
		// Worked example: rowHeight 16 and rowMargin 4 put row 3 at y = 48 + 2 = 50 with height
		// 12. With margin 2 and widths 50 and 60, column 1 starts at x = 1 + 50 + 2 = 53.
		cellFrame.y = row * getRowHeight() + y;

		// Determine the x coordinate of the cell
		int x = columnMargin/2;
		for (i=0; i<column; i++) {
			x += columnWidths[i] + columnMargin;
		}
		cellFrame.x = x;

		// Determine the width of the cell
		cellFrame.width = columnWidths[column];

		return cellFrame;
	}
	//***********************************************************************
	/**
	 * Resets edit information to selected cell. This method provides the cell
	 * seleciton information to the key event handler.
	 */
	private void handleCellSelection(int row, int col, boolean shift, boolean control) {
		// Ignore an invalid row or column.
		if (row<0 || row>=model.getRowCount() ||
				col<0 || col>=model.getColumnCount()) {
			// Out-of-range targets, such as moving up from row 0, leave the selection and the
			// focused cell unchanged.
			return;
		}

		Rectangle cellRect = getCellRect(row, col, false);
		if (cellRect != null) {
			scrollRectToVisible(cellRect);
		}

		// Shift replaces the anchor-to-lead range with anchor-to-target while keeping the anchor.
		// With anchor 2, lead 5 and target 3, rows 2 and 3 stay selected. Without an existing
		// anchor and lead the rows are left unchanged.
		if (shift) {
			int anchor = listSelectionModel.getAnchorSelectionIndex();
			int lead = listSelectionModel.getLeadSelectionIndex();
			if (anchor >= 0 && lead >= 0) {
				listSelectionModel.removeSelectionInterval(anchor, lead);
				listSelectionModel.addSelectionInterval(anchor, row);
			}
		} else if (control) {
			// Control toggles the single target row and keeps the other rows.
			if (listSelectionModel.isSelectedIndex(row)) {
				listSelectionModel.removeSelectionInterval(row, row);							
			} else {
				listSelectionModel.addSelectionInterval(row, row);
			}							
		} else {
			listSelectionModel.clearSelection();
			listSelectionModel.addSelectionInterval(row, row);
		}
		// The column selection is always replaced by the single target column.
		columnModel.getSelectionModel().clearSelection();
		columnModel.getSelectionModel().setSelectionInterval(col, col);
		// editingRow and editingColumn track the focused cell even when no editor is open.
		// Navigation, typing and painting all read them.
		editingRow = row;
		editingColumn = col;
	}
	//***********************************************************************
	/**
	 * Returns the row of the selected cell.
	 */
	public int getSelectedRow() {
		// Returns the focused cell's row, which can differ from the selection model's lead.
		return editingRow;
	}

	//******************************************************************************
	/**
	 *  This panel is used to display table cells.
	 */
	private class TableGrid extends JComponent {
		int firstRow = 0;
		int lastRow = 0;
		int updateType = UPDATE_TABLE;

		int descent = 0;

		XTableCellRenderer cellRenderer = null;

		int[] locX;

		JScrollPane scrollPane = null;

		Color cellForeground;
		Color cellBackground;
		Font cellFont;
		int  textHeight = 0;
		FontMetrics cellFontMetrics;
		
		//***********************************************************************
		/**
		 * Creates a TableGrid.
		 */
		public TableGrid() {
			// With no layout manager, editor components keep the bounds set in editCellAt.
			setLayout(null);
		}
		//***********************************************************************
		/**
		 * Reallocates the column positions for the current column count.
		 */
		public void tableChanged()
		{
			// locX has one slot per column plus one for the right edge after the last column, and
			// paint() fills it from columnWidths. This must run after the model or the column
			// count changes, because paint() indexes it up to getColumnCount().
			locX = new int[getColumnCount() + 1];
		}		
		
		//***********************************************************************
		/**
		 * Specifies cell renderer class. If this method is not invoked, the
		 * cell renderer defaults to object type text display.
		 */		
		public void setCellRenderer(XTableCellRenderer renderer) {
			cellRenderer = renderer;
		}
		//***********************************************************************
		public XTableCellRenderer getCellRenderer() {
			return cellRenderer;
		}
		//***********************************************************************
		/**
		 * 	Returns true so that the grid can receive key focus.
		 **/
		public boolean isFocusTraversable() {
			return true;
		}
		//***********************************************************************
		/**
		 * Fixes the size of the table. This method basically resets the size
		 * of the table after it has been changed. This behavior is required for tabbed
		 * window switching because when the tabbed window is switched, the panel
		 * is assumed to be empty and, thereby zeroing out the number of rows.
		 */
		public void setBounds(int x, int y, int w, int h) {
			// The requested height is ignored: the grid is always rowHeight * rowCount + 1 pixels
			// tall. For example, 10 rows of 16 pixels give 161, and the extra pixel holds the
			// bottom grid line drawn at y = 160. Keep this in step with getGridHeight().
			h = rowHeight * model.getRowCount() + 1;
			super.setBounds(x, y, w, h);
		}            

		//***********************************************************************
		/**
		 * Stores the row range and the update type.
		 * @param firstRow First row which needs to be update
		 * @param lastRow Last row which needs to be update
		 * @param type Type of refresh needed
		 */
		public void setUpdateValues(int firstRow, int lastRow, int type) {
			this.firstRow = firstRow;
			this.lastRow = lastRow;
			updateType = type;
		}
		//***********************************************************************
		/**
		 * Paint the object. The paint method call the update method. The is a
		 * version that does not clear the background.
		 */ 
		public void update(Graphics g) {
			// The background is not cleared before painting; paint draws the visible area itself.
			paint(g);
		}
		
		//***********************************************************************
		/**
		 * Returns the pixel width of the component, based on the widths of
		 * the cells.
		 */
		public int getGridWidth() {
			// Before the first layout there are no widths and the grid is 0 pixels wide.
			if (columnWidths == null) return 0;
			int columnMargin = getColumnModel().getColumnMargin();
			int width = 0;
			for (int i=0; i<columnWidths.length; i++) {
				width += columnWidths[i] + columnMargin;
			}
			return width;
		}

		//***********************************************************************
		/**
		 * Returns the pixel height of the component, based on the height of
		 * cells.
		 */
		public int getGridHeight() {
			int rowCount = model.getRowCount();
			// Matches the height forced in setBounds.
			return rowCount * rowHeight + 1;
		}

		//***********************************************************************
		/**
		 * Displays the cell text of a row by using the object's toString method.
		 */
		private void drawCells(Graphics g, int colCount, int row, int y) {

			for (int col=0; col<colCount; col++) {

				Object obj = model.getValueAt(row, col);
				if (obj != null) {
					String str = obj.toString();

					char[] chars = str.toCharArray();
					// Text is not clipped here, so a long value can run into the next column.
					g.drawChars(chars, 0, chars.length, locX[col] + 1, y);
				}
			}
		}
		//***********************************************************************
		/**
		 * Desired visible width 
		 */
		public Dimension getPreferredSize() {
			return new Dimension(getGridWidth(), getGridHeight());
		}
		//***********************************************************************
		/**
		 * Stores the enclosing scroll pane.
		 */
		public void setScrollPane(JScrollPane scrollPane) {
			this.scrollPane = scrollPane;
		}

		//***********************************************************************
		/**
		 * Handles navigation and in-place typing for the selected cell.
		 */	
		
		protected void processKeyEvent(KeyEvent e) {
			// The inherited handling runs first, so key listeners still see every event.
			super.processKeyEvent(e);
			// Nothing happens until a cell has been selected; both indices start at -1.
			if (editingRow == -1 || editingColumn == -1)
				return;
			char keyval = e.getKeyChar();
			int keycode = e.getKeyCode();
			int mod = e.getModifiers();
			// Arrow keys are handled by the NavigationalActions registered on the grid, not here.
			switch(keycode) {
				case KeyEvent.VK_LEFT:
				case KeyEvent.VK_UP:
				case KeyEvent.VK_RIGHT:
				case KeyEvent.VK_DOWN:
					return;
			}
			
			// A tab while editing commits the text field value and returns focus to the grid.
			// Ctrl-Tab with no editor open moves focus out of the table.
			if (keyval == '\t') {
				if (editing) {
					stopEditing();
					requestFocus();
					return;
				} else {
					if ((mod & InputEvent.CTRL_MASK) != 0) {
						transferFocus();	
						return;
					}
				}
			}
			
			// Key presses and releases only take the focus; typed characters edit the cell
			if (keycode != KeyEvent.VK_UNDEFINED) {
				requestFocus();
				return;
			}
			
			// Extend the characters of the selected cell
			Object obj = getValueAt(editingRow, editingColumn);

			String value = null;
			if (obj != null) {
				value = obj.toString();
			}

			switch (keyval) {
				// Backspace key - similar to Undo key
				case KeyEvent.VK_BACK_SPACE:
					// Backspace on a null cell or a read-only cell does nothing. On an empty
					// string it stores the empty string again.
					if (value == null) return;
					if (!isCellEditable(editingRow, editingColumn)) return;
					if (value.length() > 0) {
						value = value.substring(0, value.length() - 1);
					}
					setValueAt(value, editingRow, editingColumn);
					break;

				// Tab key - Move to the next editable cell
				case KeyEvent.VK_TAB:
					// If tab key pressed by itself, go forward: right/down
					// If Shift-Tab pressed, go backward: left/up
					if ((mod & InputEvent.SHIFT_MASK) == 0) { 
						// if colModel == 1, tab will go to down cell only
						if (editingColumn >= getColumnCount() - 1) {
							// Tab moves across and then down, wrapping to the first cell. In a
							// 5-row, 3-column table, (4,2) goes to (0,0); Shift-Tab from (0,0)
							// goes to (4,2).
							editingColumn = 0;
							if (editingRow >= getRowCount() - 1) {
								editingRow = 0;   
							} else {
								editingRow += 1; // Move one row down
							}
						} else {
							editingColumn += 1;  // Move one column right						
						}
					} else { 
						// if colModel == 1, shift tab will go to up cell only
						if (editingColumn == 0) {
							editingColumn = getColumnCount() - 1;
							if (editingRow == 0) {
								editingRow = getRowCount() - 1 ;
							} else {
								editingRow -= 1;
							}
						} else {							
							editingColumn -= 1;  // Move one column left
						}				
					}					
					handleCellSelection(editingRow, editingColumn, false, false);
					break;

				// Return/Enter key - Move to the next editable cell
				case KeyEvent.VK_ENTER:
					if ((mod & InputEvent.SHIFT_MASK) == 0) { 
						// if colModel == 1, return will go to down cell
						if (editingRow >= getRowCount() - 1) {
							editingRow = 0;
							if (editingColumn >= getColumnCount() - 1) {
								editingColumn = 0 ;
							} else {
								editingColumn += 1;
							}
						} else {
							editingRow += 1;  // move one row down						
						}
					} else { 
						// if colModel == 1, return will go to up cell
						if (editingRow == 0) {
							editingRow = getRowCount() - 1;
							if (editingColumn == 0) {
								editingColumn = getColumnCount() - 1;
							} else {							
								editingColumn -= 1;
							}
						} else {
							editingRow -= 1;  // move one row up
						}				
					}		
					handleCellSelection(editingRow, editingColumn, false, false);			
					break;

				default:
					if (keyval == '\t') break;
					if (!isCellEditable(editingRow, editingColumn))
						return;

					// The typed character is appended to the cell's text: "12" plus '3' stores
					// "123". The model receives a String whatever the column class.
					if (value == null) value = "";
					value += keyval;   // Append the new character
					setValueAt(value, editingRow, editingColumn);
			} 
		}
		/**
		 * Draws the visible rows, the selection highlight and the grid lines.
		 */
		public void paint(Graphics g) {

			Rectangle rec = g.getClipBounds();
            // Background is filled only for an opaque table, and initializeLocalVars makes the
            // table non-opaque.
            if (XTable.this.isOpaque()) {
              g.setColor(XTable.this.getBackground());
              g.fillRect(rec.x,rec.y,rec.width, rec.height);
            }		
			
			// Only rows meeting the clip are drawn. For a clip at y = 40 with height 50 and
			// rowHeight 16, the first row is 2 and the count is 50 / 16 + 1 = 4, so rows 2 to 5
			// are drawn. The +1 covers a partly visible row at the bottom.
			firstVisibleRow = rec.y/ rowHeight;
			visibleRowCount = rec.height / rowHeight + 1;

			// Without a model no rows are drawn; the single column only sizes the vertical-line
			// loop.
			int	rowCount = model==null? 0: model.getRowCount(); 
			int	colCount = model==null? 1: model.getColumnCount();

			int width = getSize().width;
			int height = getGridHeight();
			int gridWidth = width-2;

			// Get column information 
			int columnMargin = getColumnModel().getColumnMargin();

			FontMetrics fm=g.getFontMetrics();
			descent = fm.getDescent();
			int fontHeight = fm.getHeight();
			int delta = 0;

			//
			//	Paint the gridlines and the cells of the 2-D Table.
			//
			int locY;
			int x = 0;
			int y = 0;
			
			locX[0] = columnMargin/2;
			// The first column's x starts at half the column margin, and one pixel further when
			// the margin is even, so text clears the vertical line at x = 0. Margin 0 gives 1,
			// margin 1 gives 0, margin 2 gives 2.
			if (columnMargin%2 == 0) locX[0]++;
			for (int i=0; i<locX.length-1; i++) {
				// Needs columnWidths to hold at least getColumnCount() entries, so doLayout() must
				// have run before the first paint.
				locX[i+1] = locX[i] + columnWidths[i]
							+ columnMargin;
			}			

			// Compute the row margin in pixels
			int rowCellMargin = rowMargin/2;
			// This is the inset of the selection fill from the row's top edge. rowMargin 0, 1 or 2
			// gives 1; rowMargin 3 or 4 gives 2.
			if (rowMargin == 0 || rowMargin%2 != 0) rowCellMargin++;

			// Get cell renderer, if it exists
			XTableCellRenderer renderer = cellRenderer;

			// Clamped to the model's last row. With an empty model lastRow becomes -1 and the row
			// loop does not run.
			int lastRow = firstVisibleRow + visibleRowCount - 1;
			if (lastRow >= rowCount) {
				lastRow = rowCount - 1;
			}
			
			// This offset centres the text vertically. rowHeight 16 with a font height of 13 gives
			// 8 - 6 = 2 pixels, and a font taller than the row gives 0.
			delta = rowHeight/2 - fontHeight/2; 
			if (delta < 0) {
				delta = 0;
			} 
			// y is the bottom edge of the row being drawn. The text baseline is measured up from
			// it, and the row's horizontal grid line is drawn at it.
			y = rowHeight * (firstVisibleRow + 1);
			
			if (showGrid && showHorizontalLines) {
				g.setColor(gridColor);
				// The top border is drawn once; every row then draws only its own bottom line.
				g.drawLine(0, 0, width-2, 0);
			}									

			int cellY, cellHeight;
			
			for (int row=firstVisibleRow; row<=lastRow; row++) {			
				locY = y - descent - delta;

				if (rowSelectionAllowed && 
					listSelectionModel.isSelectedIndex(row)) {
					g.setColor(selectionBackgroundColor);

					// With at most one pixel of margin, the fill starts just below the row's top
					// grid line and covers rowHeight - 1 pixels. Otherwise it is inset by
					// rowCellMargin and shortened by the full rowMargin.
					if (rowCellMargin <= 1) { // We must always draw at least one pixel
						cellY = (y - rowHeight + 1);
						cellHeight = rowHeight - 1;
					} else {
						cellY = (y - rowHeight + rowCellMargin);
						cellHeight = rowHeight - rowMargin;
					}
					// Fill in the row in the table grid cell
					g.fillRect(1, cellY, gridWidth, cellHeight);	

					// Hightlight the editing cell
					if (editingRow == row && !editing) {
						// Drawn only while no editor is open, because an open editor component
						// covers the cell. An editable focused cell is cleared to the background
						// inside the selected row; a read-only one gets an outline.
						Rectangle cellRect = getCellRect(editingRow, editingColumn, true);
						
						if (model.isCellEditable(editingRow, editingColumn)) {
							g.setColor(backgroundColor);
							g.fillRect(cellRect.x + 2, cellRect.y + 2, cellRect.width - 3, cellRect.height - 3);
						} else {
							g.setColor(cellFocusOutlineColor);
							g.drawRect(cellRect.x+1, cellRect.y+1, cellRect.width-1, cellRect.height-2);
						}
					}	
																
					// Draw the row data
					cellForeground = selectionForegroundColor;
					g.setColor(cellForeground);	
					// Selected rows ignore the renderer's foreground. drawRowSelection goes
					// through drawText, which keeps the selection foreground set above.
					if (renderer==null) {
						// No cell renderer installed, draw the row in the selection foreground
						drawCells(g, colCount, row, locY);
					} else {
						// Let the renderer place the text and images
						drawRowSelection(g, renderer, row, colCount);
					}
				} else {    // not selected
					if (renderer != null) {
						// Set the background color to each cell
						g.setColor(XTable.this.getBackground());
						cellBackground = XTable.this.getBackground();
						
						for (int col=0; col<colCount; col++) { 
							Color color = renderer.getBackground(row, col);
							if (color == null) color = XTable.this.getBackground();
							if (color != cellBackground || color != XTable.this.getBackground()) {
								g.setColor(color);
								Rectangle cellRect = getCellRect(row, col, true);
								g.fillRect(cellRect.x + 2, cellRect.y + 2, cellRect.width - 3, cellRect.height - 3);
								cellBackground = color;
							}
						}
	
						g.setColor(XTable.this.getForeground());
						// Reset so that the first drawCellText call in this row always sets its
						// color. drawCellText compares colors by reference and calls setColor only
						// on a change.
						cellForeground = null;
						g.setFont(XTable.this.getFont());
						// Draw the row data
						for (int col=0; col<colCount; col++) {
							Image image = renderer.getImage(row, col);
							Rectangle cellRect = getCellRect(row, col, true);
							if (image != null) {
								drawCellImage(g, renderer, cellRect, image, row, col);
							} else {		
								drawCellText(g, renderer, cellRect, row, col);
							}	
						}
					} else {

						g.setColor(XTable.this.getForeground());
						delta =	rowHeight/2 - fontHeight/2; 
						if (delta < 0) {
							locY = y - descent;
						} else {
							locY = y - descent - delta;
						}
						
						drawCells(g, colCount, row, locY);
					}
				}
												
				// Paint horizontal gridline for the row
				if (showGrid && showHorizontalLines) {
					g.setColor(gridColor);
					g.drawLine(0, y, width-2, y);
				}					
							
				y += rowHeight;
			}										   

			if (showGrid && showVerticalLines) {
				g.setColor(gridColor);

				// Paint vertical lines
				y = height;							 
				int lineMargin = columnMargin/2;
				x = 0;
				// Vertical lines fall at the running sum of width plus margin. Widths 50 and 60
				// with margin 2 give lines at 0, 52 and 114.
				for (int col=0; col<colCount; col++) {
					g.drawLine(x, 0, x, y);
					x += columnWidths[col] + columnMargin;
				}
				g.drawLine(x, 0, x, y);
			}

			// Called last so that child components, such as an open cell editor, paint over the
			// cell text.
			super.paint(g);
		}

		private void drawCellImage(Graphics g, XTableCellRenderer renderer,
		                           Rectangle cellRect, Image image, int row, int col)
		{
			// Horizontal codes are 0 left, 1 center and 2 right. Vertical codes are 1 middle, 3
			// top and 4 bottom. Any other code, or placement type 0 (fill), leaves the image at
			// the cell's top-left corner.
			int imageX = cellRect.x;
			int imageY = cellRect.y;
			int imageWidth = cellRect.width;
			int imageHeight = cellRect.height;
			// Determine the locX,locY coordinates of the image cell's content unless it fills the cell
			if (renderer.getContentPlacementType(row, col) != XTableCellRenderer.CONTENT_FIT_TO_CELL) {
				// Determine x coord
				switch (renderer.getHorizontalAlignment(row, col)) {
					case XTableCellRenderer.LEFT: imageX = cellRect.x; break; // left
					case XTableCellRenderer.CENTER: // center
						// For example, a cell at x = 100 with width 80 and an image 20 pixels wide
						// places the image at 100 + 40 - 10 = 130.
						imageX = cellRect.x + cellRect.width / 2;
						imageX -= image.getWidth(null) / 2; // offset it by 1/2 the image width
						break;
					case XTableCellRenderer.RIGHT: // right
						imageX = cellRect.x + cellRect.width;
						imageX -= image.getWidth(null); // offset it by the image width
						break;
				}
				
				// Determine y coord
				switch (renderer.getVerticalAlignment(row, col)) {
					case XTableCellRenderer.CENTER: // middle
						imageY = cellRect.y + cellRect.height / 2;
						imageY -= image.getHeight(null) / 2; // offset it by 1/2 the image height
						break;
					case XTableCellRenderer.TOP: imageY = cellRect.y; break; // top
					case XTableCellRenderer.BOTTOM: // bottom
						imageY = cellRect.y + cellRect.height; 
						imageY -= image.getHeight(null); // offset it by the image height
						break;
				}
			}

			// Draw the image
			switch (renderer.getContentPlacementType(row, col)) {
				case XTableCellRenderer.CONTENT_FIT_TO_CELL: // fill the cell
					imageWidth = cellRect.width;
					imageHeight = cellRect.height;
					g.drawImage(image, imageX, imageY, imageWidth, imageHeight, null);
					break;
				case XTableCellRenderer.CONTENT_CROP: // clip to the cell
					imageHeight = image.getHeight(null);
					imageWidth = image.getWidth(null);
					// The clip is restored after drawing so that later cells in the row are not
					// limited to this cell's rectangle.
					Shape prevClip = g.getClip();    // Save the rectangle
					g.setClip(cellRect.x, cellRect.y, cellRect.width, cellRect.height);
					g.drawImage(image, imageX, imageY, imageWidth, imageHeight, null);
					g.setClip(prevClip);   // revert back to last saved rectangle
					break;
				case XTableCellRenderer.CONTENT_OVERLAY: // actual size
					imageHeight = image.getHeight(null);
					imageWidth = image.getWidth(null);
					g.drawImage(image, imageX, imageY, imageWidth, imageHeight, null);
					break;
			}
		}

		private void drawRowSelection(Graphics g,
		                              XTableCellRenderer renderer, int row, int colCount)
		{
			Image image = null;
			for (int col=0; col<colCount; col++) {
				image = renderer.getImage(row, col);
				if (image == null) {

					Object obj = model.getValueAt(row, col);
					if (obj != null) {
						String str = obj.toString();
						Rectangle cellRect = getCellRect(row, col, true);
						char[] chars = str.toCharArray();
						drawText(g, renderer, cellRect, chars, row, col);
					}	
				} else {	
					Rectangle cellRect = getCellRect(row, col, true);
					drawCellImage(g, renderer, cellRect, image, row, col);
				}
			}
		}
		private void drawCellText(Graphics g, XTableCellRenderer renderer,
		                          Rectangle cellRect, int row, int col)
		{
			Object obj = model.getValueAt(row, col);

			if (obj == null) return;

			String str = obj.toString();
			
			Color color = renderer.getForeground(row, col);
			if (color == null) color = XTable.this.getForeground();	
			if (color != cellForeground) {
				g.setColor(color);
				cellForeground = color; 	
			}
			char[] chars = str.toCharArray();
			drawText(g, renderer, cellRect, chars, row, col);
		}
		private void drawText(Graphics g, XTableCellRenderer renderer,
		                      Rectangle cellRect, char[] chars, int row, int col)
		{		
			// we only take in these variables once, to save time.
			Font font = renderer.getFont(row, col);
			if (font == null) font = XTable.this.getFont();
			// The font is compared by reference. Metrics, descent and text height are recomputed
			// only when the font object differs from the last one seen or from the graphics' font.
			if (font != cellFont || font != g.getFont()) {
				g.setFont(font);
				cellFontMetrics = g.getFontMetrics();
				descent = cellFontMetrics.getDescent();
				textHeight = cellFontMetrics.getHeight();
				int rendererDelta = rowHeight/2 - textHeight/2; 
				if (rendererDelta < 0) {
					rendererDelta = 0;
				} 
				cellFont = font;
			}		
			
			int textWidth = cellFontMetrics.charsWidth(chars, 0, chars.length);
			int textX = 1; // Use a pixel's offset for left justify
			// Starting at minus the descent puts the baseline far enough above the computed bottom
			// for descenders to fit inside the cell.
			int textY = -descent; // Raise the baseline by the font descent
			
			// Determine x coord
			switch (renderer.getHorizontalAlignment(row, col)) {
				case 1: // center
					textX += cellRect.x + cellRect.width / 2;
					textX -= textWidth / 2; // offset it by 1/2 the string width
				break;
				case 2: // right
					textX += cellRect.x + cellRect.width;					
					textX -= textWidth; // offset it by the string width
				break;
				default: // left
					textX += cellRect.x;
				break;
			}
			
			// Determine y coord
			switch (renderer.getVerticalAlignment(row, col)) {
				case 3: // top
					textY += cellRect.y + textHeight;
				break;
				case 4: // bottom
					textY += cellRect.y + cellRect.height;
				break;
				default: // middle
					// Middle alignment: a cell at y = 32 and height 16, with text height 14 and
					// descent 3, gives a baseline at -3 + 32 + 8 + 7 = 44.
					textY += cellRect.y + cellRect.height / 2;
					textY += textHeight / 2; 
				break;
			}
			// Draw the text
			switch (renderer.getContentPlacementType(row, col)) {
				case 0: // fill
				case 1: // clip
					// Save clip
					Shape tableClip = g.getClip();
					// setClip replaces the clip rather than intersecting it. Raising the top to
					// the repaint region's top keeps drawing out of the area above that region.
					// textY was already computed from the unshifted rectangle, so alignment is
					// unchanged.
					if (tableClip.getBounds().y > cellRect.y) {
						cellRect.y = tableClip.getBounds().y;
					}
					g.setClip(cellRect.x, cellRect.y, cellRect.width, cellRect.height);
					// Draw string
					g.drawChars(chars, 0, chars.length, textX, textY);
					// Reset the clip
					g.setClip(tableClip);
					break;
				case 2: // actual size
					g.drawChars(chars, 0, chars.length, textX, textY); 
					break;
			}
		}		
	}
	//
	// Registers the arrow keys for cell navigation.
	//
	protected void installKeyboardActions(){
		registerKey(
			KeyEvent.VK_DOWN, 1, 0  // Move one row down
		);
		registerKey(
			KeyEvent.VK_UP, -1, 0  // Move one row up
		);
		registerKey(
			KeyEvent.VK_LEFT, 0, -1  // Move one column to the left
		);
		registerKey( 
			KeyEvent.VK_RIGHT, 0, 1  // Move one column to the right
		);
	}	
	
	private void registerKey(int	keyEvent, int dy, int dx){
		tableGrid.registerKeyboardAction(
			new NavigationalAction(dy, dx, false),
			KeyStroke.getKeyStroke(keyEvent, 0, false),
			JComponent.WHEN_FOCUSED);
		// The shifted binding extends the row selection from its anchor instead of moving it.
		tableGrid.registerKeyboardAction(
			new NavigationalAction(dy, dx, true),
			KeyStroke.getKeyStroke(keyEvent, InputEvent.SHIFT_MASK, false),
			JComponent.WHEN_FOCUSED);
	}

	private class NavigationalAction extends AbstractAction {
		
		int dy, dx;
		boolean shift;
		
		private NavigationalAction(int dy, int dx, boolean shift)
		{
			this.dy = dy;
			this.dx = dx;
			this.shift = shift;
		}
		
		public void actionPerformed(ActionEvent event){		
			// Before any cell is selected both indices are -1. A vertical move then keeps column
			// -1 and a horizontal move keeps row -1, so the key is ignored.
			handleCellSelection(editingRow + dy, editingColumn + dx, shift, false);
		}		
	}		

	//******************************************************************************
	/**
	 *  Selects the cell under the mouse when the button is released and
	 *  starts editing it on a double click.
	 */
	class MouseHandler extends MouseAdapter {

		// Not used
		public void mousePressed2(MouseEvent evt) {
			int x = evt.getX();
			int y = evt.getY();
			int row = y / (rowHeight + rowMargin);
			int col = getColumnAtPosition(x, y);
			handleCellSelection(row, col, evt.isShiftDown(), evt.isControlDown());
			tableGrid.requestFocus();
		}	

		public void mouseReleased(MouseEvent e) {
			int x = e.getX();
			int y = e.getY();
			int row = y / rowHeight;
			int col = getColumnAtPosition(x, y);
			// The open edit is stored before the selection moves, because completeEditing writes
			// to editingRow and editingColumn, which handleCellSelection then changes.
			if (editing) {
				completeEditing();
			}
			handleCellSelection(row, col, e.isShiftDown(), e.isControlDown());
			tableGrid.requestFocus();
			
			// The second release of a double click has already selected the cell, so startEditing
			// opens the editor on it.
			if (e.getClickCount() == 2) {
				startEditing();
			}
		}	
	} 

	private void revalidateAndRepaint()
	{
		revalidate();
		repaint();
	}

	/** Causes this table to lay out its rows and columns.  Overridden so
	 *  that columnWidths can be computed after columns have been layed out.
	 *  Normally, viewport's layout manager calls this,  but it can be
	 *  useful to call this method directly yourself.
	 */
	public void doLayout() {		
		super.doLayout();
		// getCellRect, paint and getColumnAtPosition all read columnWidths, which exists only
		// after this has run once.
		columnWidths = headerPanel.getColumnWidths();
	}

	/** Sets the renderer used to draw the cells. */
	public void setCellRenderer(XTableCellRenderer renderer) {
		tableGrid.setCellRenderer(renderer);
		tableGrid.repaint();
	}

	/** Returns the renderer used to draw the cells. */
	public XTableCellRenderer getCellRenderer() {
		return tableGrid.getCellRenderer();
	}

	/* Track preferredViewportSize. */
	public void setPreferredScrollableViewportSize(Dimension size) {
		this.preferredViewportSize = size;
	}

	/** Returns the preferred viewport size. */
	public Dimension getPreferredScrollableViewportSize() {
		return this.preferredViewportSize;
	}

	/** Return 100 pixels horizontally and the rowHeight property vertically. */
	public int getScrollableUnitIncrement(Rectangle visibleRect,
											int orientation,
											int direction) {
		if (orientation == SwingConstants.HORIZONTAL) {
			// Horizontal unit scrolling is a fixed 100 pixels regardless of column widths.
			return 100;
		}
		return rowHeight;
	}

	/** Return the height or width of the visible region. */
	public int getScrollableBlockIncrement(Rectangle visibleRect,
											int orientation,
											int direction) {
		if (orientation == SwingConstants.VERTICAL) {
			int rh = getRowHeight();
			// A page scroll moves by whole rows and at least one row. A 100-pixel view with
			// 16-pixel rows scrolls 96. A zero row height falls back to the view height, avoiding
			// division by zero.
			return (rh > 0) ? Math.max(rh, (visibleRect.height / rh) * rh)
							: visibleRect.height;
		} else {
			return visibleRect.width;
		}
	}

	/**
	 * Return true if the auto resize is on. Don't bother trying
	 * to track the height of the Table's parent.
	 */
	public boolean getScrollableTracksViewportWidth() {
		// Any mode other than AUTO_RESIZE_OFF stretches the table to the viewport width.
		return autoResizeMode != AUTO_RESIZE_OFF;
	}

	/** Return false for now. */
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	/** 
	 * Returns the editor's component which is the graphical user interface being 
	 * used to input data
	 */
	public Component getEditorComponent() {
		return editorComp;
	}

	/** Returns the column of the selected or edited cell. */
	public int getEditingColumn() {
		return editingColumn;
	}

	/** Returns the row of the selected or edited cell. */
	public int getEditingRow() {
		return editingRow;
	}

	/** 
	 * Starts editing the selected cell when a key other than a modifier is
	 * pressed, and discards the editor when Escape is pressed while editing.
	 */
	protected boolean 	processKeyBinding(KeyEvent e, int condition, boolean pressed){
		// When a cell is focused and no editor is open, any key other than Shift, Control or Alt
		// opens the editor.
		if (condition == JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT && 
			editingRow != -1 	&& editingColumn != -1 && !isEditing()){
			Component editorComponent = getEditorComponent();
			if ( editorComponent == null ){				
				if ( e == null ){
					return false;
				}
				else {
					int code = e.getKeyCode();
					if (code != KeyEvent.VK_SHIFT 	&&
						code != KeyEvent.VK_CONTROL 	&&
						code != KeyEvent.VK_ALT	){
						return startEditing();
					}	
					return false;
				}
			}
		} 
		else if(e.getKeyCode() == KeyEvent.VK_ESCAPE &&	isEditing()){
			// Escape discards the editor without storing its value in the model.
			XTableCellEditor editor = getCellEditor();
			if (editor != null) {
				editor.getCellEditorValue();
				removeEditor();
			}
			editing = false;
		}
		return true;
	}
	/** 
	 * Starts editing the anchor cell. Returns true if an editor component is shown.
	 */
	private boolean startEditing(){
		// Editing starts at the selection anchors, which a plain click or navigation sets to the
		// focused cell.
		int anchorRow=getSelectionModel().getAnchorSelectionIndex();
		int anchorColumn=getColumnModel().getSelectionModel().getAnchorSelectionIndex();
		
		if (anchorRow != -1 && anchorColumn != -1 && !isEditing()){
			if (!editCellAt(anchorRow, anchorColumn)){
				return false;
			}
		}            
		// Returns true as well when an editor was already open.
		Component editorComponent = getEditorComponent();
		if ( editorComponent == null ){
			return false;
		}
		return true;
	}
	/**
	 * Passes a pressed Escape to the table's key handling while an editor is open, so that it
	 * discards the editor. Other keys keep their bindings; typed characters edit the selected
	 * cell in the grid.
	 */
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		if (pressed && e.getKeyCode() == KeyEvent.VK_ESCAPE && isEditing()) {
			return processKeyBinding(e, condition, pressed);
		}
		return super.processKeyBinding(ks, e, condition, pressed);
	}
	public XTableCellEditor getDefaultEditor(Class columnClass)
	{
		if (columnClass == null) return null;
		Object editor = defaultEditorsByColumnClass.get(columnClass);
		if (editor != null) {
			return (XTableCellEditor) editor;
		} else {
			// The lookup walks up the superclass chain, so Integer resolves to the Number editor
			// and String to the Object editor. Interfaces and primitive types have no superclass
			// and end with null, which means no editing.
			return getDefaultEditor(columnClass.getSuperclass());
		}
	}
	public void setDefaultEditor(Class columnClass, XTableCellEditor editor)
	{
		if (editor != null) {
			defaultEditorsByColumnClass.put(columnClass, editor);
		} else {
			defaultEditorsByColumnClass.remove(columnClass);
		}
	}

	protected void createDefaultEditors()
	{
		defaultEditorsByColumnClass = new UIDefaults();

		// The Object entry is the fallback for every class type without a closer match.
		defaultEditorsByColumnClass.put(Object.class, new GenericCellEditor());
		defaultEditorsByColumnClass.put(Number.class, new NumberEditor());
		defaultEditorsByColumnClass.put(Boolean.class, new BooleanEditor());
	}
	//***********************************************************************	
	/**
	 * If the editor canceled, free the real estate.
	 */
	public void editingCanceled(ChangeEvent e) {
		removeEditor();
		editing = false;
	} 	
	//***********************************************************************	
	/**	
	 *  If the editor component receives a stop editing, reset the edited cell with its
	 *	new value.
	 */
	public void editingStopped(ChangeEvent e) {	
		XTableCellEditor editor = getCellEditor();
		if (editor != null) {
			Object value = editor.getCellEditorValue();
			// editingRow and editingColumn must still name the edited cell here.
			setValueAt(value, editingRow, editingColumn);
			removeEditor();
		}
		editing = false;
	}
	/**
	 * Stores the text field's value in the editing cell and hides the
	 * editor component without detaching the editor.
	 */
	private void stopEditing(){
			// This stores the text and hides the component, but keeps the cell editor and its
			// listener attached, unlike completeEditing.
			if (editing) {
				XTableCellEditor editor = getCellEditor();
				if (editor != null && editorComp != null) {
					Object value = editor.getCellEditorValue();
					if (editorComp instanceof JTextField) {
						JTextField field = (JTextField) editorComp;
						value = field.getText();
						field.setText("");
					}
					// Store the value and hide the editor
					setValueAt(value, editingRow, editingColumn);
					editorComp.setVisible(false);
					editorComp.setEnabled(false);
					tableGrid.remove(editorComp);
				}
				editing = false;
			}
	}
	/**
	 * Grab the editor's editing value, then call setValueAt.
	 * <p>
	 * Reset the state of editing flag.At this point, the editing 
	 * task is done.
	 */
	private void completeEditing(){
			// This stores the text and detaches the editor entirely.
			if (editing) {
				XTableCellEditor editor = getCellEditor();
				if (editor != null && editorComp != null) {
					Object value = editor.getCellEditorValue();
					if (editorComp instanceof JTextField) {
						value = ((JTextField) editorComp).getText();
					}
					// Store the value and discard the editor
					setValueAt(value, editingRow, editingColumn);
					removeEditor();
				}				
			}
			// The flag is cleared even when no editor component was present.
			editing = false;
	}
	private int getColumnAtPosition(int x, int y)
	{
		if (columnWidths == null) return -1;
		int columnMargin = getColumnModel().getColumnMargin();
		int width = 0;
		// Margins count toward the column on their left. Widths 50 and 60 with margin 2 map x 0 to
		// 51 to column 0, x 52 to 113 to column 1, and anything further to -1, which
		// handleCellSelection ignores.
		for (int i=0; i<columnWidths.length; i++) {
			width += columnWidths[i] + columnMargin;
			if (x < width) return i;
		}
		return -1;
	}

	private void this_componentResized(ComponentEvent e) 
	{
		e.getComponent();

	    // Remove the editor if it is currently displayed
	    if (editing){
	        // The editor's bounds came from the old column widths, so it is discarded without
	        // storing its value.
	        removeEditor();
	        editing = false;
	    }	    
	}
}
