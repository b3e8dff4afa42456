/*
 * Checks that column groups lay out as a row of group headers above the column headers, side by
 * side in the order added, and that a hit test at a group's left edge returns that group. Each
 * test builds an XColumnGroupTable over a DefaultTableModel, wraps its columns in TableColumnGroup
 * objects, registers them with the table's group model, and then reads the layout back from the
 * ColumnGroupTableHeader.
 */
package com.quarivan.ui.swing;

import static org.junit.Assert.*;

import com.quarivan.ui.swing.cgtable.ColumnGroupTableHeader;
import com.quarivan.ui.swing.cgtable.TableColumnGroup;
import com.quarivan.ui.swing.plaf.basic.BasicColumnGroupTableHeaderUI;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import org.junit.Test;

public class XColumnGroupTableTest
{
	@Test
	public void groupsSpanTheirColumnsAboveTheColumnHeaders()
	{
		XColumnGroupTable table = new XColumnGroupTable(new DefaultTableModel(
				new Object[] { "Symbol", "Size", "Price", "Size", "Price" }, 2));
		TableColumnModel columns = table.getColumnModel();
		// Model column indexes per group: group 0 holds column 0, group 1 holds columns 1 and 2,
		// group 2 holds columns 3 and 4.
		int[][] members = { { 0 }, { 1, 2 }, { 3, 4 } };
		for (int g = 0; g < members.length; g++) {
			TableColumnGroup group = new TableColumnGroup("Group " + g);
			for (int c : members[g]) {
				group.addColumn(columns.getColumn(c));
			}
			table.getGroupModel().addGroup(group);
		}
		// As JTable does once it is shown in a scroll pane.
		new JScrollPane(table).setColumnHeaderView(table.getTableHeader());

		ColumnGroupTableHeader header = (ColumnGroupTableHeader) table.getTableHeader();
		assertTrue(header.getUI() instanceof BasicColumnGroupTableHeaderUI);
		Rectangle bid = header.getGroupHeaderRect(1);
		// Group 0 starts at x = 0, so its width equals the x where group 1 starts; the next assert
		// checks that group 2 starts exactly at group 1's right edge, with no gap or overlap.
		assertEquals(header.getGroupHeaderRect(0).width, bid.x);
		assertEquals(bid.x + bid.width, header.getGroupHeaderRect(2).x);
		// Group 1 spans two columns and group 0 spans one, so group 1 must be wider.
		assertTrue(bid.width > header.getGroupHeaderRect(0).width);
		// Two rows: the groups over the columns.
		assertTrue(header.getPreferredSize().height >= 2 * bid.height);

		// The header has no size outside a visible window, so it takes its preferred size before
		// painting; the paint call makes no assertion and only fails the test if it throws.
		header.setSize(header.getPreferredSize());
		BufferedImage image = new BufferedImage(500, header.getHeight(), BufferedImage.TYPE_INT_RGB);
		header.paint(image.createGraphics());
	}

	@Test
	public void aPressAtAGroupsLeftEdgeHitsThatGroup()
	{
		XColumnGroupTable table = new XColumnGroupTable(new DefaultTableModel(new Object[] { "A", "B", "C" }, 1));
		for (int c = 0; c < 3; c++) {
			TableColumnGroup group = new TableColumnGroup("Group " + c);
			group.addColumn(table.getColumnModel().getColumn(c));
			table.getGroupModel().addGroup(group);
		}
		ColumnGroupTableHeader header = (ColumnGroupTableHeader) table.getTableHeader();
		// Three one-column groups; the pixel at each group's left edge must map to that group and
		// not to the one on its left.
		assertEquals(1, table.getGroupModel().getGroupIndexAtX(header.getGroupHeaderRect(1).x));
		assertEquals(2, table.getGroupModel().getGroupIndexAtX(header.getGroupHeaderRect(2).x));
	}
}
