package com.quarivan.ui.swing.cgtable;

import java.util.Enumeration;

import javax.swing.table.TableColumnModel;

/**
 * <code>TableColumnGroupModel</code> defines the interface for an object that
 * maintains and controls table column groups. Each group holds one or more
 * table columns.
 * 
 * @see TableColumn
 * @see TableColumnGroup
 */
public interface TableColumnGroupModel {
    /** Adds a group to this table column model. */
    void addGroup(TableColumnGroup group);

    /** Removes a group from this table column model. */
    void removeGroup(TableColumnGroup group);

    /** Gets all groups. */
    Enumeration getGroups();

    /** Get table column model. */
    TableColumnModel getColumnModel();

    /** Moves the column associated with <code>columnIndex</code>. */
    void moveColumn(int columnIndex, int newIndex);

    /** Gets group that contains the specified <code>columnIndex</code>. */
    TableColumnGroup getGroupWithColumn(int columnIndex);

    /**
     * Gets the index of the group that contains the specified x. The x is
     * absolute in table column units or inverse to the updated x offset, based
     * on the view port coordinates.
     */
    int getGroupIndexAtX(int x);

    /** Gets group at <code>groupIndex</code>. */
    TableColumnGroup getGroup(int groupIndex);

    /** Gets the total number of groups in this model. */
    int getGroupCount();

    /** Moves the group associated with <code>groupIndex</code>. */
    void moveGroup(int groupIndex, int newIndex);
}
