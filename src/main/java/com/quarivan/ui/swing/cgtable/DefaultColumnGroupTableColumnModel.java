package com.quarivan.ui.swing.cgtable;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This is an implementation of TableColumnGroupModel. It defines a table column
 * model for accessing and controlling table column groups. All table column
 * groups are stored in a collection that includes all of the column groups.
 */
public class DefaultColumnGroupTableColumnModel implements TableColumnGroupModel {
    /**
     * Group order is display order. The columns of group i are expected to follow all columns of
     * the earlier groups in the column model, and moveGroup relies on this.
     */
    private Vector groups = new Vector(5);
    private TableColumnModel columnModel;

    /**
     * Creates a new table column group model based on a new default table
     * column model.
     */
    public DefaultColumnGroupTableColumnModel() {
        this(new DefaultTableColumnModel());
    }

    /**
     * Creates a new table column group model based on the specified table
     * column model.
     * 
     * @param columnModelP
     *            The table column model.
     */
    public DefaultColumnGroupTableColumnModel(TableColumnModel columnModelP) {
        columnModel = columnModelP;
    }

    /**
     * Adds a group to this table column model.
     */
    public void addGroup(TableColumnGroup group) {
        // Null and an already added group are ignored, so a group appears at most once.
        if (group == null || groups.contains(group)) {
            return;
        }
        groups.addElement(group);
    }

    /**
     * Removes a group from this table column model.
     */
    public void removeGroup(TableColumnGroup group) {
        if (group == null) {
            return;
        }
        groups.removeElement(group);
    }

    /**
     * Gets an enumeration of all groups in this table column model.
     */
    public Enumeration getGroups() {
        return groups.elements();
    }

    /**
     * Gets table column model.
     */
    public TableColumnModel getColumnModel() {
        return columnModel;
    }

    /**
     * Gets the group by specifying the <code>columnIndex</code>.
     * 
     * @param columnIndex
     *            The column index associated with the group.
     */
    public TableColumnGroup getGroupWithColumn(int columnIndex) {

        if (columnIndex < 0 || columnIndex >= columnModel.getColumnCount()) {
            return null;
        }

        TableColumn column = columnModel.getColumn(columnIndex);

        Enumeration groupEnum = groups.elements();
        while (groupEnum.hasMoreElements()) {
            TableColumnGroup group = (TableColumnGroup) groupEnum.nextElement();
            // The first group holding the column wins. A column in no group gives null.
            if (group.columns.contains(column)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Moves the column starting with the <code>columnIndex</code> to
     * <code>newIndex</code>.
     * 
     * @param columnIndex
     *            Starting column index
     * @param newIndex
     *            Index to move to.
     */
    public void moveColumn(int columnIndex, int newIndex) {

        // Out-of-range indexes throw here, while moveGroup ignores them.
        if (columnIndex < 0 || columnIndex >= columnModel.getColumnCount() || newIndex < 0 || newIndex >= columnModel.getColumnCount()) {
            throw new IllegalArgumentException("moveColumn() - Index out of range");
        }
        if (columnIndex == newIndex) {
            return;
        }

        TableColumn column = columnModel.getColumn(columnIndex);
        if (column == null) {
            return;
        }

        TableColumn newColumn = columnModel.getColumn(newIndex);
        if (newColumn == null) {
            return;
        }

        // Loop through groups and move column
        boolean found = false;
        TableColumnGroup group = null;
        Enumeration groupEnum = groups.elements();
        while (groupEnum.hasMoreElements()) {
            group = (TableColumnGroup) groupEnum.nextElement();
            if (group.columns.contains(column)) {
                found = true;
                break;
            }
        }

        // A column in no group is not moved at all, not even in the column model.
        if (found == false) {
            return;
        }

        // Using the index in the group
        int groupColumnIndex = group.columns.indexOf(column);
        // Both positions are taken before the removal. For [A,B,C], moving A onto C gives [B,C,A],
        // and moving C onto A gives [C,A,B], as the column model's moveColumn does. The target
        // column is expected to be in the same group.
        int groupNewIndex = group.columns.indexOf(newColumn);
        group.columns.removeElementAt(groupColumnIndex);
        group.columns.insertElementAt(column, groupNewIndex);

        // Move the column in the table column model as well.
        columnModel.moveColumn(columnIndex, newIndex);

    }

    /**
     * Moves a group.
     * 
     * @param groupIndex
     *            Group index to move.
     * @param newIndex
     *            Index to move to.
     */
    public void moveGroup(int groupIndex, int newIndex) {

        if (groupIndex < 0 || groupIndex >= groups.size() || newIndex < 0 || newIndex >= groups.size()) {
            return;
        }

        if (groupIndex == newIndex) {
            return;
        }

        int firstColumnIndex = 0;
        int lastColumnIndex = 0;
        TableColumnGroup g;
        TableColumnGroup group = (TableColumnGroup) groups.elementAt(groupIndex);
        // For group sizes 2, 3, 1 and groupIndex 1, the group spans columns 2 to 4.
        for (int i = 0; i < groupIndex; i++) {
            g = (TableColumnGroup) groups.elementAt(i);
            firstColumnIndex += g.getColumnCount();
        }
        lastColumnIndex = firstColumnIndex + group.columns.size() - 1;

        // Move the logical order of the group
        groups.removeElementAt(groupIndex);
        groups.insertElementAt(group, newIndex);

        // Move the actual columns in the table column model
        int newColumnIndex = 0;
        // After the insert this is the moved group itself, so its indexOf is newIndex.
        TableColumnGroup groupAtNewIndex = (TableColumnGroup) groups.elementAt(newIndex);
        if (groupIndex < newIndex) {
            for (int i = 0; i <= groups.indexOf(groupAtNewIndex); i++) {
                g = (TableColumnGroup) groups.elementAt(i);
                newColumnIndex += g.getColumnCount();
            }
            // Each move shifts the remaining group columns left, so the next one is always at
            // firstColumnIndex. For sizes 2, 3, 1, moving group 0 to 2 moves column 0 to 5 twice,
            // and the two columns end at 4 and 5 in order.
            for (int i = firstColumnIndex; i <= lastColumnIndex; i++) {
                columnModel.moveColumn(firstColumnIndex, newColumnIndex - 1);
            }

        } else { // groupIndex > newIndex
            for (int i = 0; i < groups.indexOf(groupAtNewIndex); i++) {
                g = (TableColumnGroup) groups.elementAt(i);
                newColumnIndex += g.getColumnCount();
            }

            // The column index must be in reverse order
            for (int i = lastColumnIndex; i >= firstColumnIndex; i--) {
                // Each move pushes the columns in between to the right, so the group's next column
                // is again at lastColumnIndex. For [a,b,c] with groups {a} and {b,c}, moving group
                // 1 to 0 gives [c,a,b] and then [b,c,a].
                columnModel.moveColumn(lastColumnIndex, newColumnIndex);
            }
        }
    }

    /**
     * Gets the index of the group that contains the specified x coordinate. The
     * x is absolute in table column units or inverse to the updated x offset,
     * based on the view port coordinates.
     * <p>
     * The total of the widths of group0, ... group[i] is the range of valid x
     * that will make the method return i. If x is not within these ranges, the
     * method will return -1.
     * 
     * @param x
     *            The x coordinate.
     * @return the group index that contains the specified x coordinate, -1 if x
     *         is out of range.
     */
    public int getGroupIndexAtX(int x) {
        int groupIndex = 0;
        Point point = new Point(x, 1);
        // Height 3 with y 1 makes the containment test depend on x only.
        Rectangle groupRect = new Rectangle(0, 0, 0, 3);
        TableColumnGroup group = null;

        int columnMargin = columnModel.getColumnMargin();
        Enumeration enumeration = groups.elements();
        while (enumeration.hasMoreElements()) {
            group = (TableColumnGroup) enumeration.nextElement();
            // getWidth already adds a margin per column, matching the drawn header. Two
            // columns of 75 with margin 1 give the first group the range [0,152).
            groupRect.width = group.getWidth(columnMargin);
            if (groupRect.contains(point)) {
                return groupIndex;
            }

            groupRect.x += groupRect.width;
            groupIndex++;
        }
        return -1;
    }

    /**
     * Returns column group for the specified index, null if the index is out
     * of range.
     */
    public TableColumnGroup getGroup(int groupIndex) {

        if (groupIndex < 0 || groupIndex >= groups.size()) {
            return null;
        }

        return (TableColumnGroup) groups.elementAt(groupIndex);
    }

    /**
     * Returns the total number of groups.
     * 
     * @return the total number of groups.
     */
    public int getGroupCount() {
        return groups.size();
    }

}
