package com.quarivan.ui.swing.cgtable;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A group of table columns that share a common header renderer and header
 * value.
 */
public class TableColumnGroup {
    public static final String HEADER_RENDERER_PROPERTY = "headerRenderer";

    /**
     * Package-private so the group model can reorder it directly. The order is the group's display
     * order.
     */
    Vector columns = new Vector(4);

    private Object headerValue;
    private TableCellRenderer headerRenderer;
    private PropertyChangeSupport changeSupport;
    private boolean lockEnabled = false;

    /**
     * Creates a table column group without a header value, using the default
     * header renderer.
     * 
     * @see #createDefaultHeaderRenderer()
     */
    public TableColumnGroup() {
        // The cast picks the Object constructor, since a bare null would be ambiguous with the
        // renderer constructor.
        this((Object) null);
    }

    /**
     * Constructs a table column group with the specified header value.
     * 
     * @param headerValue
     *            Object to be used as the column header.
     */
    public TableColumnGroup(Object headerValue) {
        this.headerValue = headerValue;
        // Called from the constructor, so an override of createDefaultHeaderRenderer runs before
        // subclass fields are set. No listener exists yet, so no event fires.
        setHeaderRenderer(createDefaultHeaderRenderer());
    }

    /**
     * Constructs a table column group with the specified header renderer.
     * 
     * @param renderer
     *            TableCellRenderer to be used as the header renderer.
     */
    public TableColumnGroup(TableCellRenderer renderer) {
        // Stored directly, so there is no default renderer and no event, and the header value
        // stays null.
        headerRenderer = renderer;
    }

    /**
     * Adds a column to this group.
     */
    public void addColumn(TableColumn column) {
        // Only this group is checked, so one column can still be added to several groups.
        if (column == null || columns.contains(column)) {
            return;
        }
        columns.addElement(column);
    }

    /**
     * Removes a column from this group.
     */
    public void removeColumn(TableColumn column) {
        if (column == null) {
            return;
        }
        columns.removeElement(column);
    }

    /**
     * Sets the header object for this group.
     */
    public void setHeaderValue(Object headerValue) {
        this.headerValue = headerValue;
    }

    /**
     * Gets the header object for this group.
     */
    public Object getHeaderValue() {
        return headerValue;
    }

    /**
     * Returns an enumeration object of the columns in the group.
     */
    public Enumeration getColumns() {
        return columns.elements();
    }

    /**
     * Sets the group lock.
     * 
     * @param lockEnabled
     *            true to lock the group, false to unlock the group.
     */
    public void setLockEnabled(boolean lockEnabled) {
        this.lockEnabled = lockEnabled;
    }

    /**
     * Gets the locked state of this group.
     * 
     * @return true if this group is locked, false otherwise.
     */
    public boolean isLockEnabled() {
        return lockEnabled;
    }

    /**
     * Sets the header renderers for display in the column headers.
     */
    public void setHeaderRenderer(TableCellRenderer renderer) {
        TableCellRenderer oldRenderer = headerRenderer;
        // A null renderer throws and leaves the current one in place.
        if (renderer == null) {
            throw new IllegalArgumentException("Object is null");
        }

        headerRenderer = renderer;
        // Events fire only after a listener has been added, because changeSupport is created
        // lazily.
        if (changeSupport != null) {
            changeSupport.firePropertyChange(HEADER_RENDERER_PROPERTY, oldRenderer, headerRenderer);
        }
    }

    /**
     * Gets the header renderers used to render the column headers.
     */
    public TableCellRenderer getHeaderRenderer() {
        return headerRenderer;
    }

    /**
     * Creates default column group header via getTableCellRendererComponent.
     * Override this method to provide a new set of renderings.
     * 
     * @see javax.swing.table.TableColumn#createDefaultHeaderRenderer()
     */
    protected TableCellRenderer createDefaultHeaderRenderer() {
        // One panel is reused and returned for every call, so each call must set all the state it
        // shows. headerValue is read from the enclosing group at render time.
        DefaultColumnGroupRenderer groupRenderer = new DefaultColumnGroupRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JLabel label = (JLabel) getComponent(0);
                if (table != null) {
                    // The table's header must be a ColumnGroupTableHeader, otherwise the cast
                    // throws.
                    ColumnGroupTableHeader header = (ColumnGroupTableHeader) table.getTableHeader();
                    if (header != null) {
                        setFont(header.getFont());
                        label.setFont(header.getFont());
                    }
                }

                // Fall back to the group's own header value.
                if (value == null) {
                    value = headerValue;
                }
                label.setText( (value == null) ? "" : value.toString());
                label.setHorizontalAlignment(SwingConstants.CENTER);
                // Looked up on each call so that a look-and-feel change applies.
                setBorder(UIManager.getBorder("TableHeader.cellBorder"));
                return this;
            }
        };
        return groupRenderer;
    }

    /**
     * Gets the column for the specified index.
     * 
     * @return The <code>TableColumn</code> object associated with the given
     *         group column index, null if columnIndex is out of range.
     */
    public TableColumn getColumn(int groupColumnIndex) {
        if (groupColumnIndex < 0 || groupColumnIndex >= columns.size()) {
            return null;
        }

        return (TableColumn) columns.elementAt(groupColumnIndex);
    }

    /**
     * Returns the total number of columns in this group.
     */
    public int getColumnCount() {
        return columns.size();
    }

    /**
     * Gets the width of this group. This is the total width of all columns
     * contained in this group, including the required margins.
     */
    public int getWidth(int columnMargin) {
        int width = 0;
        for (int i = 0; i < columns.size(); i++) {
            TableColumn column = (TableColumn) columns.elementAt(i);
            // Each column adds its margin. Widths 50, 60 and 70 with margin 1 give 183, and an
            // empty group gives 0.
            width += column.getWidth() + columnMargin;
        }

        return (width);
    }

    /**
     * Adds a PropertyChangeListener to the listener list. The listener is
     * registered for all properties.
     * 
     * @param listener
     *            The PropertyChangeListener to be added.
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        if (changeSupport == null) {
            // Created on the first registration. The method is synchronized so concurrent first
            // calls share one instance.
            changeSupport = new PropertyChangeSupport(this);
        }
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Removes a PropertyChangeListener from the listener list. This removes a
     * PropertyChangeListener that was registered for all properties.
     * 
     * @param listener
     *            The PropertyChangeListener to be removed.
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        if (changeSupport != null) {
            changeSupport.removePropertyChangeListener(listener);
        }
    }
}
