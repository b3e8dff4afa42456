/*
 * Drives PopupPanel's row commands on an ArrayTableModel seen through a JTable over a TableSorter,
 * and checks the model's Symbol column after each step; it then checks that every popup menu item
 * has an icon. The RowPanel subclass hands its table to the panel and lets the test select a row,
 * because the commands act on the current selection.
 */
package com.quarivan.ui.swing.util;

import static org.junit.Assert.*;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.Test;

public class PopupPanelTest
{
	static class RowPanel extends PopupPanel
	{
		JTable table;

		RowPanel(ArrayTableModel model)
		{
			table = new JTable(new TableSorter(model));
			setTable(table);
		}

		void select(int row)
		{
			table.setRowSelectionInterval(row, row);
		}
	}

	/**
	 * Joins column 1 of each model row with spaces, so blank rows read as "null".
	 */
	private static String rows(ArrayTableModel model)
	{
		String values = "";
		for (int row = 0; row < model.getRowCount(); row++) {
			values += model.getValueAt(row, 1) + " ";
		}
		return values.trim();
	}

	@Test
	public void rowOperationsEditTheArrayTableModel()
	{
		ArrayTableModel model = new ArrayTableModel();
		model.setColumnNames(new String[] { "#", "Symbol" });
		model.setIndexColumn(0);
		model.setEditable(true);
		for (String symbol : new String[] { "A", "B", "C" }) {
			model.addRow(new Object[] { null, symbol });
		}
		RowPanel panel = new RowPanel(model);

		panel.select(1);
		panel.insertAboveSelectedRow();
		// Inserting above row 1 pushes B and C down one row.
		assertEquals("A null B C", rows(model));
		panel.select(2);
		// Copies row 2, which holds B.
		panel.copySelectedRows();
		panel.select(3);
		panel.pasteBelowSelectedRow();
		assertEquals("A null B C B", rows(model));
		// The selection is still on row 3 (C) after pasting, so C swaps with the B above it.
		panel.moveUpSelectedRow();
		assertEquals("A null C B B", rows(model));
		panel.select(0);
		panel.cutSelectedRows();
		// Cutting row 0 removes A, but a blank row appears at the end, so the model keeps five
		// rows; deleting row 2 below does the same.
		assertEquals("null C B B null", rows(model));
		panel.select(2);
		panel.deleteSelectedRow();
		assertEquals("null C B null null", rows(model));
		// Column 0 is the index column; after the edits, row 4 carries index 5.
		assertEquals(Integer.valueOf(5), model.getValueAt(4, 0));

		for (Component item : panel.popupMenu.getComponents()) {
			if (item instanceof JMenuItem) {
				// Uses the item's text as the failure message, so a missing icon names its item.
				assertNotNull(((JMenuItem) item).getText(), ((JMenuItem) item).getIcon());
			}
		}
	}
}
