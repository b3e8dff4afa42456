/*
 * Exercises XTable and its helpers: editors writing to the model, renderer colours read back from
 * painted pixels, header layout with no columns, a mouse drag on the only column border,
 * XTableModel.moveRow, XLabel text and border, and the XTableBeanInfo property count. The helpers
 * build a four-column table of fixed size, lay out the whole component tree by hand because no
 * window does it, paint into a 400 by 400 image, and find the HeaderPanel child by depth-first
 * search. Pixel checks add the header's height to a cell's y because the painted image holds the
 * header above the rows.
 */
package com.quarivan.ui.swing;

import static org.junit.Assert.*;

import com.quarivan.examples.client.SampleCellRenderer;
import com.quarivan.ui.swing.table.HeaderPanel;
import com.quarivan.ui.swing.table.XTableCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class XTableTest
{
	private static XTable createTable(int rows)
	{
		// getColumnClass indexes this array by model column, so its order (Object, String,
		// Integer, Boolean) chooses the editor and renderer for Logo, Symbol, Quantity and Active.
		final Class[] classes = { Object.class, String.class, Integer.class, Boolean.class };
		DefaultTableModel model = new DefaultTableModel(new Object[] { "Logo", "Symbol", "Quantity", "Active" }, 0)
		{
			public Class getColumnClass(int column)
			{
				return classes[column];
			}
		};
		for (int i = 0; i < rows; i++) {
			// Row i holds no logo, the text "S" + i, the Integer i and FALSE.
			model.addRow(new Object[] { null, "S" + i, Integer.valueOf(i), Boolean.FALSE });
		}
		XTable table = new XTable(model);
		// A table outside a window has no font to inherit.
		table.setFont(new Font("Dialog", Font.PLAIN, 12));
		table.setSize(400, 400);
		layout(table);
		return table;
	}

	/**
	 * Lays out each container before its children, so the sizes it gives them are in place when
	 * they lay themselves out in turn.
	 */
	private static void layout(Component component)
	{
		if (component instanceof Container) {
			((Container) component).doLayout();
			for (Component child : ((Container) component).getComponents()) {
				layout(child);
			}
		}
	}

	private static BufferedImage paint(XTable table)
	{
		BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// The clip covers the whole image, which matches the 400 by 400 size set in createTable.
		g.setClip(0, 0, 400, 400);
		table.paint(g);
		return image;
	}

	/**
	 * Pre-order search that checks a child before descending into it and returns the first match,
	 * or null when there is none.
	 */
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
	public void textNumberAndBooleanEditorsWriteToTheModel()
	{
		XTable table = createTable(3);

		assertTrue(table.editCellAt(0, 1));
		JTextField text = (JTextField) table.getEditorComponent();
		text.setText("IBM");
		// postActionEvent fires the field's action listeners as Enter would; the asserts below
		// show that this commits the value and removes the editor.
		text.postActionEvent();
		assertEquals("IBM", table.getModel().getValueAt(0, 1));
		assertNull(table.getEditorComponent());

		assertTrue(table.editCellAt(1, 2));
		JTextField number = (JTextField) table.getEditorComponent();
		assertEquals(JTextField.RIGHT, number.getHorizontalAlignment());
		number.setText("42");
		number.postActionEvent();
		// The number editor right-aligns its text, yet the value reaches the model as the String
		// "42".
		assertEquals("42", table.getModel().getValueAt(1, 2));

		assertTrue(table.editCellAt(2, 3));
		((JCheckBox) table.getEditorComponent()).doClick();
		assertEquals(Boolean.TRUE, table.getModel().getValueAt(2, 3));
	}

	@Test
	public void checkBoxValueIsKeptWhenEditingIsCompletedByTheTable()
	{
		XTable table = createTable(2);
		// Unlike doClick, setSelected fires no action event, so the value can only reach the model
		// when the table itself stops the edit and reads the box.
		assertTrue(table.editCellAt(1, 3));
		((JCheckBox) table.getEditorComponent()).setSelected(true);
		// A change of the column layout completes the open edit.
		table.getColumnModel().setColumnMargin(2);
		assertEquals(Boolean.TRUE, table.getModel().getValueAt(1, 3));
	}

	@Test
	public void rendererColoursCells()
	{
		XTable table = createTable(20);
		table.setCellRenderer(new SampleCellRenderer(table));
		BufferedImage image = paint(table);
		HeaderPanel header = (HeaderPanel) find(table, HeaderPanel.class);
		// SampleCellRenderer gives row 5, column 2 a blue background.
		Rectangle cell = table.getCellRect(5, 2, true);
		// The vertical middle of the cell in image coordinates; x is taken a few pixels inside the
		// cell's left edge.
		int y = header.getHeight() + cell.y + cell.height / 2;
		assertEquals(Color.blue.getRGB(), image.getRGB(cell.x + 4, y));
	}

	@Test
	public void adjacentCellsOfTheSameColourAreAllFilled()
	{
		XTable table = createTable(3);
		// Every cell gets a blue background, with no foreground, font or image of its own.
		table.setCellRenderer(new XTableCellRenderer()
		{
			public Color getForeground(int row, int column) { return null; }
			public Color getBackground(int row, int column) { return Color.blue; }
			public Font getFont(int row, int column) { return null; }
			public Image getImage(int row, int column) { return null; }
			public int getHorizontalAlignment(int row, int column) { return LEFT; }
			public int getVerticalAlignment(int row, int column) { return TOP; }
			public int getContentPlacementType(int row, int column) { return CONTENT_FIT_TO_CELL; }
		});
		BufferedImage image = paint(table);
		HeaderPanel header = (HeaderPanel) find(table, HeaderPanel.class);
		// Row 1, column 2 is a Quantity cell; its text sits at the left, so the pixel 4 in from
		// the right edge shows only background.
		Rectangle cell = table.getCellRect(1, 2, true);
		// The right end of the cell, clear of its text.
		assertEquals(Color.blue.getRGB(), image.getRGB(cell.x + cell.width - 4, header.getHeight() + cell.y + cell.height / 2));
	}

	@Test
	public void aModelWithoutColumnsIsLaidOut()
	{
		// A no-argument DefaultTableModel has zero columns and zero rows.
		XTable table = new XTable(new DefaultTableModel());
		table.setSize(200, 100);
		layout(table);
		assertEquals(0, ((HeaderPanel) find(table, HeaderPanel.class)).getColumnWidths().length);
	}

	@Test
	public void draggingTheOnlyColumnBorderDoesNotFail()
	{
		DefaultTableModel model = new DefaultTableModel(new Object[] { "Only" }, 1);
		XTable table = new XTable(model);
		table.setSize(200, 100);
		layout(table);
		HeaderPanel header = (HeaderPanel) find(table, HeaderPanel.class);
		// Width of column 0 including its margin, which is the x of its right border; the events
		// follow a real drag: move onto the border, press, then drag 50 pixels left.
		int edge = table.getCellRect(0, 0, true).width;
		header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_MOVED, 0, 0, edge, 5, 0, false));
		header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, 0, 0, edge, 5, 1, false));
		header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_DRAGGED, 0, 0, edge - 50, 5, 1, false));
		// Lays the table out again after the drag so the header's widths are recomputed.
		table.doLayout();
		assertEquals(1, header.getColumnWidths().length);
	}

	@Test
	public void moveRowShiftsTheRowsInBetween()
	{
		XTableModel model = new XTableModel(1);
		model.setRowCount(25);
		for (int i = 0; i < 25; i++) {
			model.setValueAt("R" + i, i, 0);
		}
		// R0 leaves index 0, R1 and R2 shift up by one, and R0 lands at index 2, while the row
		// count stays at 25.
		model.moveRow(0, 2);
		assertEquals("R1", model.getValueAt(0, 0));
		assertEquals("R2", model.getValueAt(1, 0));
		assertEquals("R0", model.getValueAt(2, 0));
		assertEquals(25, model.getRowCount());
	}

	@Test
	public void labelTextCanBeCleared()
	{
		XLabel label = new XLabel("Symbol");
		label.setText(null);
		assertNull(label.getText());
	}

	@Test
	public void labelPaintsItsBorder()
	{
		XLabel label = new XLabel("Symbol");
		label.setBorder(new LineBorder(Color.red));
		label.setSize(80, 20);
		BufferedImage image = new BufferedImage(80, 20, BufferedImage.TYPE_INT_RGB);
		label.paint(image.createGraphics());
		// A LineBorder is drawn on the label's outer pixels, so the left edge at mid-height is
		// red.
		assertEquals(Color.red.getRGB(), image.getRGB(0, 10));
	}

	@Test
	public void beanInfoDescribesPropertiesXTableHas()
	{
		// The descriptor count must stay at six as long as the bean info describes the same
		// properties.
		assertEquals(6, new XTableBeanInfo().getPropertyDescriptors().length);
	}
}
