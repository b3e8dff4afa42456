package com.quarivan.ui.swing.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Attaches a row-editing popup menu and matching keyboard shortcuts to a JTable given through
 * setTable. Every row operation works on the selected row indexes, and they assume an
 * ArrayTableModel sits behind the table.
 */
public class PopupPanel extends JPanel 
{
    static final long serialVersionUID = 1001L;
    /**
     * popupMenuEnabled decides whether a right-click opens the menu at all. popupEnabled is set by
     * setTable and, when false, turns off cut, copy, paste, clear and delete, both their shortcuts
     * and their menu items.
     */
    private boolean popupMenuEnabled = true;
    private boolean popupEnabled = true;
    
    protected JTable popupTable;
    protected ArrayTableModel popupTableModel;
    protected Object clipBoardTableData[][];
    protected JPopupMenu popupMenu = new JPopupMenu();
    private JMenuItem cutMenuItem = new JMenuItem();
    private JMenuItem copyMenuItem = new JMenuItem();
    private JMenuItem pasteMenuItem = new JMenuItem();
    private JMenuItem moveUpMenuItem = new JMenuItem();
    private JMenuItem moveDownMenuItem = new JMenuItem();
    private JMenuItem deleteMenuItem = new JMenuItem();
    private JMenuItem insertMenuItem = new JMenuItem();
    private JMenuItem addMenuItem = new JMenuItem();
    private JMenuItem clearMenuItem = new JMenuItem();

    /**
	 * Creates the panel and its popup menu.
	 */
	public PopupPanel() 
	{
		super();
		// An exception in any step is printed and swallowed, and the steps after it do not run. A
		// failure in preInit therefore leaves the menu items without text or listeners.
		try
		{
			preInit();
			jbInit();
			postInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * This method is called before jbInit() in the constructor.
	 */
	private void preInit()
	{
	    initImages();
	}
	
	/**
	 * This method is called after jbInit() in the constructor.
	 */
	private void postInit()
	{
	    
	}
	
	/**
	 * Component initialization.
	 */
	private void jbInit() throws Exception
	{
        cutMenuItem.setMnemonic('T');
        cutMenuItem.setText("Cut");
        cutMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cutMenuItem_actionPerformed(e);
            }
        });
        copyMenuItem.setMnemonic('C');
        copyMenuItem.setText("Copy");
        copyMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                copyMenuItem_actionPerformed(e);
            }
        });
        pasteMenuItem.setMnemonic('P');
        pasteMenuItem.setText("Paste");
        pasteMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                pasteMenuItem_actionPerformed(e);
            }
        });
        moveUpMenuItem.setMnemonic('U');
        moveUpMenuItem.setText("Move Up");
        moveUpMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                moveUpMenuItem_actionPerformed(e);
            }
        });
        moveDownMenuItem.setMnemonic('N');
        moveDownMenuItem.setText("Move Down");
        moveDownMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                moveDownMenuItem_actionPerformed(e);
            }
        });
        deleteMenuItem.setMnemonic('D');
        deleteMenuItem.setText("Delete");
        deleteMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                deleteMenuItem_actionPerformed(e);
            }
        });
        
        insertMenuItem.setToolTipText("");
        insertMenuItem.setMnemonic('I');
        insertMenuItem.setText("Insert Above");
        insertMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                insertMenuItem_actionPerformed(e);
            }
        });
        addMenuItem.setMnemonic('B');
        addMenuItem.setText("Insert Below");
        addMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                addMenuItem_actionPerformed(e);
            }
        });
        clearMenuItem.setMnemonic('L');
        clearMenuItem.setText("Clear Contents");
        clearMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                clearMenuItem_actionPerformed(e);
            }
        });
        popupMenu.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                popupMenu_keyReleased(e);
            }
        });
        popupMenu.add(insertMenuItem);
        popupMenu.add(addMenuItem);
        popupMenu.addSeparator();
        popupMenu.add(cutMenuItem);
        popupMenu.add(copyMenuItem);
        popupMenu.add(pasteMenuItem);
        popupMenu.addSeparator();
        popupMenu.add(moveUpMenuItem);
        popupMenu.add(moveDownMenuItem);
        popupMenu.addSeparator();
        popupMenu.add(clearMenuItem);
        popupMenu.addSeparator();
        popupMenu.add(deleteMenuItem);
	}
	
	private void initImages()
	{
		insertMenuItem.setIcon(
			new ImageIcon(getClass().getResource("/images/ToolbarButtonGraphics/table/RowInsertBefore16.gif")));
		
		addMenuItem.setIcon(
			new ImageIcon(getClass().getResource("/images/ToolbarButtonGraphics/table/RowInsertAfter16.gif")));
		

		cutMenuItem.setIcon(
			new ImageIcon(getClass().getResource("/images/ToolbarButtonGraphics/general/Cut16.gif")));

		copyMenuItem.setIcon(
			new ImageIcon(getClass().getResource("/images/ToolbarButtonGraphics/general/Copy16.gif")));

		pasteMenuItem.setIcon(
			new ImageIcon(getClass().getResource("/images/ToolbarButtonGraphics/general/Paste16.gif")));

		moveUpMenuItem.setIcon(
			new ImageIcon(getClass().getResource("/images/ToolbarButtonGraphics/navigation/Up16.gif")));

		moveDownMenuItem.setIcon(
			new ImageIcon(getClass().getResource("/images/ToolbarButtonGraphics/navigation/Down16.gif")));

		clearMenuItem.setIcon(
			new ImageIcon(getClass().getResource("/images/ToolbarButtonGraphics/general/New16.gif")));

		deleteMenuItem.setIcon(
			new ImageIcon(getClass().getResource("/images/ToolbarButtonGraphics/table/RowDelete16.gif")));
	}

	/**
	 * Each shortcut is set on its menu item, where it is displayed, and also registered on the
	 * table. WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes it fire while focus is in the table or in a
	 * child such as a cell editor. The final true argument binds the key release, not the press.
	 * The parameter shadows the field of the same name.
	 */
	private void initAccelerators(boolean popupEnabled)
    {
        KeyStroke keyStroke;
        
        // 'Insert Above' and 'Insert Below' use 'Ctrl+S' and 'Ctrl+H', respectively.
        
        // Insert
        keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK, true);
        insertMenuItem.setAccelerator(keyStroke);
        popupTable.registerKeyboardAction(new EditAction("Insert"), keyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        
        // Add
        keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_H, ActionEvent.CTRL_MASK, true);
        addMenuItem.setAccelerator(keyStroke);
        popupTable.registerKeyboardAction(new EditAction("Add"), keyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        
        if (popupEnabled) {
            // Cut
            keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK, true);
            cutMenuItem.setAccelerator(keyStroke);
            popupTable.registerKeyboardAction(new EditAction("Cut"), keyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            
            // Copy
            keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, true);
            copyMenuItem.setAccelerator(keyStroke);
            popupTable.registerKeyboardAction(new EditAction("Copy"), keyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            
            // Paste
            keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK, true);
            pasteMenuItem.setAccelerator(keyStroke);
            popupTable.registerKeyboardAction(new EditAction("Paste"), keyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        }
        
        // Move Up
        keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.CTRL_MASK, true);
        moveUpMenuItem.setAccelerator(keyStroke);
        popupTable.registerKeyboardAction(new EditAction("MoveUp"), keyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        
        // Move Down
        keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.CTRL_MASK, true);
        moveDownMenuItem.setAccelerator(keyStroke); 
        popupTable.registerKeyboardAction(new EditAction("MoveDown"), keyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        
        if (popupEnabled) {
            // Clear
            keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK, true);
            clearMenuItem.setAccelerator(keyStroke); 
            popupTable.registerKeyboardAction(new EditAction("Clear"), keyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            
            // Delete
            keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_MASK, true);
            deleteMenuItem.setAccelerator(keyStroke); 
            popupTable.registerKeyboardAction(new EditAction("Delete"), keyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        }
    }
	
	protected void setTable(JTable table)
	{
	    setTable(table, true);
	}
	
	/**
	 * The model must be an ArrayTableModel, or a TableSorter wrapping one; anything else fails
	 * with a ClassCastException. A null table sets popupTable to null but leaves popupTableModel
	 * at its previous value. Call this once per table, because each call adds another pair of
	 * mouse listeners.
	 */
	protected void setTable(JTable table, boolean popupEnabled)
	{
        popupTable = table;
		this.popupEnabled = popupEnabled;
		if (table != null) {
			TableModel  model = table.getModel();
			if (model instanceof TableSorter) {
				popupTableModel = (ArrayTableModel)((TableSorter)model).getTableModel();
			} else {
				popupTableModel = (ArrayTableModel)table.getModel();
			}
			
	        popupTable.addMouseListener(new MouseAdapter()
	        {
	            public void mouseReleased(MouseEvent e)
	            {
	                table_mouseReleased(e);
	            }
	        });
	    
		    initAccelerators(popupEnabled);
		    
		    // The header is routed to the same handler, so a right-click on a column header also
		    // opens the menu.
		    JTableHeader header = popupTable.getTableHeader();
		    header.addMouseListener(new MouseAdapter()
		    {
		        public void mouseReleased(MouseEvent e)
		        {
		            table_mouseReleased(e);
		        }
		    });
		    
		}
	}
	
    /**
     * Sets the specified table to be able to show the popup menu. 
     * By default the popup menu is enabled.
     * @param enabled True to turn on the popup menu, false to turn it off.
     */
    public void setPopupMenuEnabled(boolean enabled)
    {
        popupMenuEnabled  = enabled;
    }
    
    /**
     * Returns true if this panel is popup enabled. By default it is true.
     */
    public boolean isPopupMenuEnabled()
    {
        return popupMenuEnabled;
    }    
    
	/**
	 * Returns the popup menu origin for (x, y). If the popup menu cannot fit
	 * at that origin within the visible screen then the origin is shifted left
	 * and/or up by the popup menu size. The popup menu is not actually shown.
	 */
	protected Point getPopupMenuOrigin(JPopupMenu pm, Component comp, int x, int y)
	{
	    int clippedWidth, clippedHeight;
	    
	    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    getSize();
	    Dimension pmSize = pm.getSize();
	    Point absoluteLoc = comp.getLocationOnScreen();
	
	    // Position the menu relative to the mouse position.
	    if (pmSize.width == 0) {
	        pmSize = pm.getPreferredSize();
	    }
	    clippedWidth = screenSize.width - (x + absoluteLoc.x);
	    clippedHeight = screenSize.height - (y + absoluteLoc.y);
	    if (clippedWidth < pmSize.width) {
	        x -=  pmSize.width;
	    }
	    if (clippedHeight < pmSize.height) {
	        y -= pmSize.height;
	    }
	
	    return new Point(x, y);
	}

	/**
	 * You may override this method to control the state of the pop up menu.
	 * By default the following menu items are applicable.
	 * 
	 * cutMenuItem
	 * copyMenuItem
	 * moveUpMenuItem
	 * moveDownMenuItem
	 * deleteMenuItem
	 * insertMenuItem
	 * clearMenuItem
	 */
    protected void showingPopupMenu()
    {
        int row = popupTable.getSelectedRow();
        boolean enabled = row >= 0 && row < popupTableModel.getRowCount();
        cutMenuItem.setEnabled(enabled);
        copyMenuItem.setEnabled(enabled);
        moveUpMenuItem.setEnabled(enabled);
        moveDownMenuItem.setEnabled(enabled);
        deleteMenuItem.setEnabled(enabled);
        insertMenuItem.setEnabled(enabled);
        clearMenuItem.setEnabled(enabled);
        if (popupEnabled == false) {
            setCutMenuItemEnabled(false);
            setCopyMenuItemEnabled(false);
            setPasteMenuItemEnabled(false);
            setDeleteMenuItemEnabled(false);
            setClearMenuItemEnabled(false);
        }
    }
    
	/**
	 * Shows the popup menu for the specified component. The origin of the popup menu is
	 * located at (x, y). If the popup menu cannot fit at the specified origin 
	 * within the visible screen then an adjusted origin is computed instead. You may extend
	 * this method to implement a different origin.</br>
	 * Before the popup menu is shown, the <code>showingPopupMenu</code> method is 
	 * invoked in order to adjust the popup menu state.
	 */
	protected void showPopupMenu(JPopupMenu pm, Component comp, int x, int y)
	{
	    // The origin is computed first and the item states are updated second, so both are settled
	    // before the menu appears.
	    Point popupPoint = getPopupMenuOrigin(pm, comp, x, y);
	    showingPopupMenu();
	    pm.show(comp, popupPoint.x, popupPoint.y);
	}

	/**
	 * Insert a row above the selected table row. This row inserts a new row above
	 * the selected row and then selects the new row. If no row is selected
	 * then this method returns without doing anything.
	 */
	protected void insertAboveSelectedRow()
	{
		int row = popupTable.getSelectedRow();
		if (row == -1)
			return;

		popupTableModel.insertRow(row);
		ListSelectionModel selectionModel = popupTable.getSelectionModel();
		selectionModel.setSelectionInterval(row, row);
	}

	/**
	 * Insert a row below the selected table row. This method inserts a
	 * new row and then selects it. Note that if no row is selected then this
	 * method adds a new row at the end of the table. 
	 */
	protected void insertBelowSelectedRow()
	{
		int row = popupTable.getSelectedRow();
		if (row >= 0 && row < popupTableModel.getRowCount()) {
			popupTableModel.addRow(row);
		} else {
			popupTableModel.addRow();
			if (row < 0) {
				row = popupTableModel.getRowCount() - 2;
			} else {
				// The selection lies past the model's rows, so the appended row is targeted. For
				// example, with 5 model rows and selection 7, there are 6 rows after the append,
				// row becomes 4, and the increment below selects 5, the new row.
				row = popupTableModel.getRowCount() - 2;
			}
		}
		ListSelectionModel selectionModel = popupTable.getSelectionModel();
		row++;
		selectionModel.setSelectionInterval(row, row);
	}

    /**
     * Cut the selected table rows. This method copies and removes
     * the selected rows, then appends the same number of new rows.
     */
    protected void cutSelectedRows()
    {
        // The copy must happen before removal, while the rows still exist.
        copySelectedRows();
        int rows[] = popupTable.getSelectedRows();
        if (rows == null) {
            return;
        }
        // Rows are removed from last to first so earlier indexes stay valid. With {1, 3} selected,
        // 3 goes first; removing 1 first would shift the old row 3 to index 2.
        for (int i = rows.length - 1; i >= 0; i--) {
            popupTableModel.removeRow(rows[i]);
        }
        // As many blank rows are appended as were removed, so the row count stays the same. With
        // no selection nothing is removed, but the clipboard is still replaced by the copy above.
        for (int i = rows.length - 1; i >= 0; i--) {
            popupTableModel.addRow();
        }
    }

	/**
	 * Copy the selected table rows. This method copies the selected row
	 * values to a long term memory buffer. If no row is selected then 
	 * the buffer is cleared.
	 */
	protected void copySelectedRows()
	{
		// With no selection JTable returns an empty array. The clipboard then becomes an empty
		// array, not null, and a later paste inserts nothing.
		int[] rows = popupTable.getSelectedRows();
		if (rows == null) {
			return;
		}
		ArrayList selectedList = new ArrayList(10);
		for (int i = 0; i < rows.length; i++) {
			selectedList.add(popupTableModel.getRow(rows[i]));
		}
		clipBoardTableData = (Object[][])selectedList.toArray(new Object[0][0]);
	}

	/**
	 * Paste the copied table rows below the selected table row. This method 
	 * pastes the rows that were previously copied.
	 */
	protected void pasteBelowSelectedRow()
	{
		if (clipBoardTableData == null)
			return;

		int row = popupTable.getSelectedRow();
		if (row < 0 || row >= popupTableModel.getRowCount()) {
			if (row < 0) {
			    row = -1; 
			} else {
			    row = popupTableModel.getRowCount() - 1;
			}
		} 

		// The index is increased after each insert, so the pasted rows keep the clipboard order.
		// For example, with row 2 selected and 3 rows on the clipboard, addRow is called with 2, 3
		// and 4.
		for (int i = 0; i < clipBoardTableData.length; i++) {
			Object data[] = popupTableModel.cloneRowData(clipBoardTableData[i]);
			popupTableModel.addRow(row++, data);
		}
	}

	/**
	 * Move up the selected row. 
	 */
	protected void moveUpSelectedRow()
	{
		int row = popupTable.getSelectedRow();
		// The top row and an empty selection cannot move up. Afterwards the selection follows the
		// moved row.
		if (row == -1 || row == 0) {
			return;
		}
		
		popupTableModel.swapRows(row, row - 1);
		ListSelectionModel selectionModel = popupTable.getSelectionModel();
		selectionModel.setSelectionInterval(row - 1, row - 1);
	}

	/**
	 * Move down the selected row.
	 */	
	protected void moveDownSelectedRow()
	{
		int row = popupTable.getSelectedRow();
		// The last row cannot move down.
		if (row == -1 || row == popupTableModel.getRowCount() - 1) {
			return;
		}
		
		popupTableModel.swapRows(row, row + 1);
		ListSelectionModel selectionModel = popupTable.getSelectionModel();
		selectionModel.setSelectionInterval(row + 1, row + 1);
	}

	/**
	 * Delete the selected table row. The row is removed, a new row is
	 * appended and the row above the deleted one is selected.
	 */
	protected void deleteSelectedRow() 
	{
		// Do not delete rows while editing.
		if (popupTable.isEditing()) {
			return;
		}
		int row = popupTable.getSelectedRow();
		if (row < 0 || row >= popupTableModel.getRowCount()) {
			return;
		} 

		popupTableModel.removeRow(row);
		ListSelectionModel selectionModel = popupTable.getSelectionModel();
		// The selection moves to the row above the deleted one, or stays at 0. Deleting row 3
		// selects row 2; deleting row 0 selects the row that slid into index 0.
		if (row > 0) {
			row--;
		}
		// A blank row is appended so the row count is unchanged after a delete.
		popupTableModel.addRow();
		selectionModel.setSelectionInterval(row, row);
	}
	
	/**
	 * Clears the selected rows making them empty.
	 */
    protected void clearSelectedRows()
    {
	    int rows[] = popupTable.getSelectedRows();
	    if (rows == null) {
	        return;
	    }
		for (int i = 0; i < rows.length; i++) {
	       // Rows stay in place and only their contents are cleared by the model.
	       popupTableModel.clearRow(rows[i]);
		}
    }

	void table_mouseReleased(MouseEvent e)
	{
        if (popupMenuEnabled == false) {
            return;
        }
        
		int mod = e.getModifiers();
		// The button is tested on release with BUTTON3_MASK rather than isPopupTrigger. The source
		// is the table or its header, and the point is relative to that source.
		if ((mod & InputEvent.BUTTON3_MASK) != 0) {
			Object source = e.getSource();
			showPopupMenu(popupMenu, (Component) source, e.getPoint().x, e.getPoint().y);
		}
	}

	void table2_mouseReleased(MouseEvent e)
	{
		int row = popupTable.getSelectedRow();
		if (row == -1) {
			return;
		}

		int mod = e.getModifiers();
		if ((mod & InputEvent.BUTTON3_MASK) != 0) {
			Object source = e.getSource();
			if (source instanceof Component == false) {
				return;
			} else if (row < 0 || row >= popupTable.getRowCount()) {
				showPopupMenu(popupMenu, (Component)source, e.getPoint().x, e.getPoint().y);
				return;
			} else {
				showPopupMenu(popupMenu, (Component)source, e.getPoint().x, e.getPoint().y);
			}
		}
	}

	void insertMenuItem_actionPerformed(ActionEvent e)
	{
		insertAboveSelectedRow();
	}

	void addMenuItem_actionPerformed(ActionEvent e)
	{
		insertBelowSelectedRow();
	}

	void cutMenuItem_actionPerformed(ActionEvent e)
	{
		cutSelectedRows();
	}

	void copyMenuItem_actionPerformed(ActionEvent e)
	{
		copySelectedRows();
	}

	void pasteMenuItem_actionPerformed(ActionEvent e)
	{
		pasteBelowSelectedRow();
	}

	void moveUpMenuItem_actionPerformed(ActionEvent e)
	{
		moveUpSelectedRow();
	}

	void moveDownMenuItem_actionPerformed(ActionEvent e)
	{
		moveDownSelectedRow();
	}

	void clearMenuItem_actionPerformed(ActionEvent e)
	{
		clearSelectedRows();
	}

	void deleteMenuItem_actionPerformed(ActionEvent e)
	{
		deleteSelectedRow();
	}

    private class EditAction extends AbstractAction
    {
		public EditAction(String command)
		{
			super(command);
		}

		/**
		 * The command is the action's NAME. It must match the strings registered in
		 * initAccelerators, or the key does nothing. Undo and Redo are accepted but do nothing.
		 */
		public void actionPerformed(ActionEvent e)
	    {
			Object source = e.getSource();
			String command = (String)getValue(AbstractAction.NAME);
	
			if (command.equals("Insert")) {
				// removeEditor discards any cell edit in progress without saving it, so the row
				// operation sees no active editor.
				popupTable.removeEditor();
				insertAboveSelectedRow();
			} else if (command.equals("Add")) {
				popupTable.removeEditor();
				insertBelowSelectedRow();
			} else if (command.equals("Undo")) {
			} else if (command.equals("Redo")) {
			} else if (command.equals("MoveUp")) {
				popupTable.removeEditor();
				moveUpSelectedRow();
			} else if (command.equals("MoveDown")) {
				popupTable.removeEditor();
				moveDownSelectedRow();
			} else if (command.equals("Cut")) {
				popupTable.removeEditor();
				cutSelectedRows();
			} else if (command.equals("Copy")) {
				popupTable.removeEditor();
				copySelectedRows();
			} else if (command.equals("Paste")) {
				popupTable.removeEditor();
				pasteBelowSelectedRow();
			} else if (command.equals("Clear")) {
				popupTable.removeEditor();
				clearSelectedRows();
			} else if (command.equals("Delete")) {
				popupTable.removeEditor();
				deleteSelectedRow();
			}
		}
	}

    protected void showStatusDialog(String status, boolean showCancelButton)
    {
        JOptionPane.showOptionDialog(this, status, "Status", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
            null, showCancelButton ? new Object[] {"OK", "Cancel"} : new Object[] {"OK"}, "OK");
    }
    
    /**
     * For the items showingPopupMenu manages, a state set here lasts only until the menu is next
     * opened.
     */
    public void setCutMenuItemEnabled(boolean enabled)
    {
        cutMenuItem.setEnabled(enabled);
    }
    
    public boolean isCutMenuItemEnabled()
    {
        return cutMenuItem.isEnabled();
    }
    
    public void setCopyMenuItemEnabled(boolean enabled)
    {
        copyMenuItem.setEnabled(enabled);
    }
    
    public boolean isCopyMenuItemEnabled()
    {
        return copyMenuItem.isEnabled();
    }
    
    public void setPasteMenuItemEnabled(boolean enabled)
    {
        pasteMenuItem.setEnabled(enabled);
    }

    public boolean isPasteMenuItemEnabled()
    {
        return pasteMenuItem.isEnabled();
    }
    
    public void setMoveUpMenuItemEnabled(boolean enabled)
    {
        moveUpMenuItem.setEnabled(enabled);
    }

    public boolean isMoveUpMenuItemEnabled()
    {
        return moveUpMenuItem.isEnabled();
    }
    
    public void setMoveDownMenuItemEnabled(boolean enabled)
    {
        moveDownMenuItem.setEnabled(enabled);
    }

    public boolean isMoveDownMenuItemEnabled()
    {
        return moveDownMenuItem.isEnabled();
    }
    
    public void setDeleteMenuItemEnabled(boolean enabled)
    {
        deleteMenuItem.setEnabled(enabled);
    }

    public boolean isDeleteMenuItemEnabled()
    {
        return deleteMenuItem.isEnabled();
    }
    
    public void setInsertMenuItemEnabled(boolean enabled)
    {
        insertMenuItem.setEnabled(enabled);
    }

    public boolean isInsertMenuItemEnabled()
    {
        return insertMenuItem.isEnabled();
    }
 
    public void setAddMenuItemEnabled(boolean enabled)
    {
        addMenuItem.setEnabled(enabled);
    }

    public boolean isAddMenuItemEnabled()
    {
        return addMenuItem.isEnabled();
    }
    
    public void setClearMenuItemEnabled(boolean enabled)
    {
        clearMenuItem.setEnabled(enabled);
    }

    public boolean isClearMenuItemEnabled()
    {
        return clearMenuItem.isEnabled();
    }
    
    void popupMenu_keyReleased(KeyEvent e)
    {
        int key = e.getKeyCode();
        // Escape closes the menu when the menu itself has key focus.
        if (key == KeyEvent.VK_ESCAPE) {
            popupMenu.setVisible(false);
        }
    }
}
