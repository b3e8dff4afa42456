/*
 * Builds messages of repeated ORDER entries and checks how NAFTableModel and XMapMessageTablePanel
 * turn them into rows and columns. The tests cover the optional row-number column and how it
 * shifts cell indexes, sorting, setting a cell in a short row, and painting a boolean column that
 * has a missing value.
 */
package com.quarivan.ui.beans.table;

import static org.junit.Assert.*;

import com.quarivan.message.XMapMessage;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.Test;

public class NAFTableModelTest
{
	/**
	 * Three orders, each with ID, SYMBOL and a nested FILL holding QTY.
	 */
	private static XMapMessage createOrders()
	{
		XMapMessage orders = new XMapMessage();
		String[] symbols = { "IBM", "MSFT", "AAPL" };
		for (int i = 0; i < symbols.length; i++) {
			XMapMessage order = new XMapMessage();
			order.addValue("ID", "ORD-" + (i + 1));
			order.addValue("SYMBOL", symbols[i]);
			XMapMessage fill = new XMapMessage();
			// QTY is 300, 200 and 100 for i = 0, 1 and 2.
			fill.addValue("QTY", 300 - 100 * i);
			order.addValue("FILL", fill);
			// Each order is added under the same key ORDER; every one becomes a row.
			orders.addValue("ORDER", order);
		}
		return orders;
	}

	@Test
	public void nestedMessagesBecomeRows()
	{
		NAFTableModel model = new NAFTableModel();
		model.setNumberRows(true);
		// Rows come from ORDER, and FILL is expanded, so with numbering on, the first columns are
		// Num, ID and QTY.
		model.setMessage(createOrders(), "ORDER", "ID", "FILL");
		assertEquals(3, model.getRowCount());
		assertEquals("Num ID QTY", model.getColumnName(0) + " " + model.getColumnName(1) + " " + model.getColumnName(2));
		// Row numbers are one-based strings: row index 1 shows "2", and the third column shows its
		// fill QTY of 200.
		assertEquals("2", model.getValueAt(1, 0));
		assertEquals("ORD-2", model.getValueAt(1, 1));
		assertEquals(Integer.valueOf(200), model.getValueAt(1, 2));

		XMapMessageTablePanel panel = new XMapMessageTablePanel();
		panel.setMessage(createOrders());
		XMapMessage order = new XMapMessage();
		order.addValue("ID", "ORD-4");
		order.addValue("ACCOUNT", "A-17");
		panel.addMessage(order);
		TableModel shown = ((JTable) ((JScrollPane) panel.getComponent(0)).getViewport().getView()).getModel();
		// The fourth order brings in an ACCOUNT column, giving 3 columns over 4 rows.
		assertEquals(4, shown.getRowCount());
		assertEquals(3, shown.getColumnCount());
		assertEquals("MSFT", shown.getValueAt(1, 1));
		// A row without ACCOUNT shows an empty string.
		assertEquals("", shown.getValueAt(0, 2));
		assertEquals("A-17", shown.getValueAt(3, 2));
	}

	@Test
	public void cellsShiftByTheRowNumberColumnOnlyWhenRowsAreNumbered()
	{
		NAFTableModel model = new NAFTableModel();
		model.setMessage(createOrders(), "ORDER", "ID", "FILL");
		// Without numbering, column 1 is QTY; sorting on it ascending puts 100 first, and sorting
		// on ID brings back ORD-1.
		model.sort(1);
		assertEquals(Integer.valueOf(100), model.getValueAt(0, 1));
		model.sort(0);
		assertEquals("ORD-1", model.getValueAt(0, 0));

		model.setNumberRows(true);
		// With numbering on, every data column shifts right by one: column 1 is now ID, column 0
		// still shows the row number, and QTY moves to column 2.
		model.setValueAt("X", 0, 1);
		assertEquals("X", model.getValueAt(0, 1));
		assertEquals("1", model.getValueAt(0, 0));
		model.sort(2);
		assertEquals(Integer.valueOf(100), model.getValueAt(0, 2));
	}

	@Test
	public void aCellBeyondAShortRowCanBeSet()
	{
		XMapMessage orders = createOrders();
		XMapMessage order = new XMapMessage();
		order.addValue("ID", "ORD-4");
		orders.addValue("ORDER", order);
		NAFTableModel model = new NAFTableModel();
		model.setMessage(orders, "ORDER", "ID", "FILL");
		// ORD-4 has no FILL, so its row is shorter than the others; setting its QTY cell must
		// still work.
		model.setValueAt("X", 3, 1);
		assertEquals("X", model.getValueAt(3, 1));
	}

	@Test
	public void aBooleanColumnWithAMissingValueStillPaints()
	{
		XMapMessage orders = new XMapMessage();
		XMapMessage order = new XMapMessage();
		order.addValue("ID", "ORD-1");
		order.addValue("FILLED", true);
		orders.addValue("ORDER", order);
		order = new XMapMessage();
		order.addValue("ID", "ORD-2");
		orders.addValue("ORDER", order);
		XMapMessageTablePanel panel = new XMapMessageTablePanel();
		panel.setMessage(orders);
		JTable table = (JTable) ((JScrollPane) panel.getComponent(0)).getViewport().getView();
		// ORD-2 has no FILLED value, yet preparing the renderer for that cell must still give a
		// component.
		Component cell = table.prepareRenderer(table.getCellRenderer(1, 1), 1, 1);
		assertNotNull(cell);
	}
}
