package com.quarivan.ui.swing.cgtable;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.Enumeration;

import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * This is the implementation of the JTableHeader for Column Group. It keeps a
 * column group model and the currently dragged column group, and reports its
 * own UI class ID.
 * 
 * @see TableColumnGroupModel
 */
public class ColumnGroupTableHeader extends JTableHeader {
    private TableColumnGroupModel groupModel;
    private TableColumnGroup draggedGroup;

    /**
     * Registers the UI delegate for getUIClassID() when the class loads, before any instance asks
     * UIManager for it.
     */
    static {
        UIManager.getDefaults().put("ColumnGroupTableHeaderUI",
                "com.quarivan.ui.swing.plaf.basic.BasicColumnGroupTableHeaderUI");
    }

    public ColumnGroupTableHeader() {
        // Starts with an empty column model and no groups, because the default group model wraps a
        // new DefaultTableColumnModel.
        this(new DefaultColumnGroupTableColumnModel());
    }

    public ColumnGroupTableHeader(TableColumnGroupModel gm) {
        // The header and the group model share one TableColumnModel. gm must not be null.
        super(gm.getColumnModel());
        groupModel = gm;
    }

    public String getUIClassID() {
        return "ColumnGroupTableHeaderUI";
    }

    /**
     * The column group model.
     * 
     * @return The column group model.
     */
    public TableColumnGroupModel getGroupModel() {
        return groupModel;
    }

    /**
     * Sets the column group model.
     * 
     * @param groupModelP
     *            The column group model.
     */
    public void setGroupModel(TableColumnGroupModel groupModelP) {
        // Only the group model is replaced. The header keeps the column model passed at
        // construction.
        groupModel = groupModelP;
    }

    /**
     * Gets the location and size (width and height) of the table column
     * group header renderer when groupIndex is given.
     * 
     * @param groupIndex
     *            The group index.
     * @return The group header rectangle, null if the group index is out of
     *         range.
     */
    public Rectangle getGroupHeaderRect(int groupIndex) {
        TableColumnGroup group = groupModel.getGroup(groupIndex);
        if (group == null) {
            return null;
        }

        Rectangle rect = new Rectangle(0, 0, 0, 0);
        // Group widths include the column margin of each column.
        int columnMargin = groupModel.getColumnModel().getColumnMargin();
        // x is the sum of the widths of all earlier groups. For earlier widths 152 and 101, group
        // 2 starts at x = 253.
        for (int i = 0; i <= groupIndex - 1; i++) {
            rect.x += groupModel.getGroup(i).getWidth(columnMargin);
        }
        rect.width = group.getWidth(columnMargin);
        // Every group header gets the height of the tallest renderer, so the group row is uniform.
        // With no groups the height is 0.
        rect.height = getMaxGroupHeight();
        return rect;
    }

    /**
     * Sets the dragged column group.
     * 
     * @param draggedGroupP
     *            The dragged column group.
     */
    public void setDraggedGroup(TableColumnGroup draggedGroupP) {
        draggedGroup = draggedGroupP;
    }

    /**
     * Gets the dragged column group.
     */
    public TableColumnGroup getDraggedGroup() {
        return draggedGroup;
    }

    /**
     * @return The maximum group height, that is, the tallest group renderer.
     */
    private int getMaxGroupHeight() {
        Enumeration enumeration = groupModel.getGroups();
        int groupHeight = 0;
        int groupCol = 0;
        while (enumeration.hasMoreElements()) {
            TableColumnGroup group = (TableColumnGroup) enumeration.nextElement();
            TableCellRenderer groupRenderer = group.getHeaderRenderer();
            // Row -1 marks a header cell, and the column argument is the group's position.
            // getTable() may be null before the header is attached to a table.
            Component groupComp = groupRenderer.getTableCellRendererComponent(getTable(), group.getHeaderValue(), false, false, -1, groupCol++);
            groupHeight = Math.max(groupHeight, groupComp.getPreferredSize().height);
        }
        return groupHeight;
    }
}
