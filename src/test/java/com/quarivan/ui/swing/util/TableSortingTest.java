/*
 * Tests sorting and editing in the table classes: header clicks in RowHeaderTable, with
 * Ctrl-clicks adding a tie-breaker, text sorting in PropertyTablePanel,
 * SortableTableColumnListener reordering the model rows themselves, and RowHeaderTable's fallback
 * editors. The helpers build a two-column model with fixed column classes, send a click just
 * inside a header cell, and read a view column as a space-separated string.
 */
package com.quarivan.ui.swing.util;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.Test;

public class TableSortingTest
{
	private static DefaultTableModel createModel(final Class[] classes, Object[][] rows)
	{
		return new DefaultTableModel(rows, new Object[] { "A", "B" })
		{
			public Class getColumnClass(int column)
			{
				return classes[column];
			}
		};
	}

	private static void click(JTable table, int column, int modifiers)
	{
		JTableHeader header = table.getTableHeader();
		// Two pixels inside the column's left edge, so the click lands in that header cell and not
		// on the border before it.
		int x = header.getHeaderRect(column).x + 2;
		header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, modifiers, x, 2, 1, false));
	}

	private static String column(JTable table, int column)
	{
		String values = "";
		for (int row = 0; row < table.getRowCount(); row++) {
			values += table.getValueAt(row, column) + " ";
		}
		return values.trim();
	}

	@Test
	public void headerClicksSortRowHeaderTableAndEditsReachTheModel()
	{
		DefaultTableModel model = createModel(new Class[] { String.class, Integer.class }, new Object[][] {
				{ "b", 10 }, { "a", 9 }, { "b", 100 }, { "a", 10 } });
		RowHeaderTable table = new RowHeaderTable();
		table.setTableSorter(model);
		assertSame(model, table.getTableModel());

		click(table, 1, 0);
		// Integer values sort by number (9 before 100); the second click on the same column
		// reverses the order.
		assertEquals("9 10 10 100", column(table, 1));
		click(table, 1, 0);
		assertEquals("100 10 10 9", column(table, 1));
		click(table, 0, 0);
		assertEquals("a a b b", column(table, 0));

		table.setValueAt("c", 0, 0);
		// After the sort by column 0, view row 0 is model row 1 ({"a", 9}), so the edit lands
		// there and the view re-sorts to put "c" last.
		assertEquals("c", model.getValueAt(1, 0));
		assertEquals("a b b c", column(table, 0));
		click(table, 1, InputEvent.CTRL_DOWN_MASK);
		click(table, 1, InputEvent.CTRL_DOWN_MASK);
		assertEquals("a b b c", column(table, 0));
		// The column 0 order holds, and the two b rows now read 100 before 10, so column 1 acts as
		// a descending tie-breaker after the two Ctrl-clicks.
		assertEquals("10 100 10 9", column(table, 1));

		// Emptying the model and then clicking must not fail and must leave no rows.
		model.setRowCount(0);
		click(table, 1, 0);
		assertEquals(0, table.getRowCount());
	}

	@Test
	public void propertyTableSortsItsTextColumnsAsText()
	{
		PropertyTablePanel panel = new PropertyTablePanel();
		Hashtable properties = new Hashtable();
		properties.put("b", Integer.valueOf(9));
		properties.put("a", Integer.valueOf(10));
		properties.put("c", Integer.valueOf(100));
		panel.setProperties(properties);
		JTable table = (JTable) find(panel, JTable.class);

		click(table, 1, 0);
		// Column 1 is compared as text, "10" < "100" < "9", which puts the keys in the order a, c,
		// b.
		assertEquals("a c b", column(table, 0));
	}

	private static Component find(Container container, Class type)
	{
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				return child;
			}
			Component found = child instanceof Container ? find((Container) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void columnListenerSortsTheDataVector()
	{
		DefaultTableModel model = createModel(new Class[] { String.class, Integer.class }, new Object[][] {
				{ "x", 10 }, { "y", null }, { "z", 9 } });
		JTable table = new JTable(model);
		SortableTableColumnListener listener = new SortableTableColumnListener(table);

		listener.sort(1, true);
		// The null in row y sorts before 9 and 10 in ascending order, and the descending sort puts
		// it last.
		assertEquals("y z x", column(table, 0));
		listener.sort(1, false);
		assertEquals("x z y", column(table, 0));
	}

	@Test
	public void sortingKeepsTheColumnOrder()
	{
		DefaultTableModel model = createModel(new Class[] { String.class, Integer.class }, new Object[][] {
				{ "x", 10 }, { "z", 9 } });
		JTable table = new JTable(model);
		// View column 0 now shows model column 1.
		table.moveColumn(1, 0);

		new SortableTableColumnListener(table).sort(1, true);
		assertEquals(1, table.getColumnModel().getColumn(0).getModelIndex());
		// sort takes a model index; after sorting, the moved column stays first in the view and
		// shows 9 before 10.
		assertEquals("9 10", column(table, 0));
	}

	@Test
	public void fallbackEditorFollowsTheModelColumnOfAMovedColumn()
	{
		DefaultTableModel model = createModel(new Class[] { String.class, Boolean.class }, new Object[][] { { "a", true } });
		RowHeaderTable table = new RowHeaderTable(model);
		// With no default editors for Object and Boolean, the table falls back to its own editors;
		// a check box for view column 0 shows that the fallback follows model column 1's Boolean
		// class.
		table.setDefaultEditor(Object.class, null);
		table.setDefaultEditor(Boolean.class, null);
		table.moveColumn(1, 0);

		assertTrue(((DefaultCellEditor) table.getCellEditor(0, 0)).getComponent() instanceof JCheckBox);
	}

	@Test
	public void cancellingAFallbackEditorEndsTheEdit()
	{
		DefaultTableModel model = createModel(new Class[] { String.class, Integer.class }, new Object[][] { { "a", 9 } });
		RowHeaderTable table = new RowHeaderTable(model);
		table.setDefaultEditor(Object.class, null);
		assertTrue(table.editCellAt(0, 0));
		((JTextField) table.getEditorComponent()).setText("b");
		table.getCellEditor().cancelCellEditing();
		assertFalse(table.isEditing());
		// Cancelling ends the edit and discards the typed "b", so the model keeps "a".
		assertEquals("a", model.getValueAt(0, 0));
	}
}
