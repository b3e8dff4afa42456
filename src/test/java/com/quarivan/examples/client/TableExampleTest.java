/*
 * Checks the table example: the number of tabs in its frame, the wrapping grid of its component
 * panel, and printing of generated trades. The print test sends its output to a temp PostScript
 * file named through a system property.
 */
package com.quarivan.examples.client;

import static org.junit.Assert.*;

import com.infocom.print.PFDocument;
import com.quarivan.print.table.TablePrint;
import com.quarivan.ui.composite.ListEditorPanel;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.Test;

public class TableExampleTest
{
	@Test
	public void showsATabForEveryKindOfTable()
	{
		JFrame frame = TableExample.createFrame();
		try {
			// The tabbed pane is the content pane's first child. The frame is disposed even when
			// the assertion fails.
			assertEquals(7, ((JTabbedPane) frame.getContentPane().getComponent(0)).getTabCount());
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void componentsShareGridCellsThatWrap()
	{
		JComponent panel = TableExample.createComponents();
		JPanel fields = (JPanel) panel.getComponent(0);
		// Sizes the panel to 300×200 and lays it out explicitly, since it is never shown. Equal
		// sizes for the first and last child, with the last one lower, mean the cells are shared
		// and wrap.
		fields.setSize(300, 200);
		fields.doLayout();
		Component first = fields.getComponent(0);
		Component last = fields.getComponent(fields.getComponentCount() - 1);
		assertEquals(first.getSize(), last.getSize());
		assertTrue(last.getY() > first.getY());
		assertEquals(10, ((ListEditorPanel) panel.getComponent(1)).getList().length);
	}

	@Test
	public void printsTheTradesToAPostScriptFile() throws Exception
	{
		File file = File.createTempFile("trades", ".ps");
		file.deleteOnExit();
		// The property is cleared in finally, so later prints in this JVM are not sent to this
		// file.
		System.setProperty(PFDocument.FILE_PROPERTY, file.getPath());
		try {
			TablePrint tablePrint = TableExample.createTablePrint(new JTable(TableExample.createTrades(60)));
			// 60 trades fit on exactly 2 pages. The PostScript must have a "%%Page: 2 2" marker
			// and no page 3; ISO-8859-1 maps every byte to a char, so the search works on binary
			// content too.
			assertEquals(2, tablePrint.getPageCount());
			tablePrint.print();
		} finally {
			System.clearProperty(PFDocument.FILE_PROPERTY);
		}
		String postScript = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(postScript.contains("%%Page: 2 2"));
		assertFalse(postScript.contains("%%Page: 3"));
	}
}
