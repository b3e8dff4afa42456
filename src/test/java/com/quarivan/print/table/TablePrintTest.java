package com.quarivan.print.table;

import static org.junit.Assert.*;

import com.infocom.print.PFPage;
import com.infocom.print.PFUnit;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class TablePrintTest
{
	/** Keeps the pages the rows were laid out on. */
	static class PageCollector extends JTablePrint
	{
		List pages = new ArrayList();

		PageCollector(JTable table)
		{
			super(table);
		}

		protected PFPage printRow(PFPage page, int row, PFUnit y, PFUnit rowHeight)
		{
			PFPage used = super.printRow(page, row, y, rowHeight);
			if (!pages.contains(used)) {
				pages.add(used);
			}
			return used;
		}
	}

	/** The page at 72 dots per inch, so one dot is one point. */
	private static BufferedImage render(PFPage page)
	{
		BufferedImage image = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 612, 792);
		page.print(g);
		return image;
	}

	private static boolean hasInk(BufferedImage image, double fromInch, double toInch)
	{
		for (int y = (int) (fromInch * 72); y < (int) (toInch * 72); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				if (image.getRGB(x, y) != Color.white.getRGB()) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void rowsBreakOntoNewPages()
	{
		// The first page holds 34 rows below the title and the table header, later pages 37.
		int[] rows = { 0, 34, 35, 71, 72 };
		int[] pages = { 1, 1, 2, 2, 3 };
		for (int i = 0; i < rows.length; i++) {
			TablePrint tablePrint = new TablePrint(new DefaultTableModel(rows[i], 3));
			tablePrint.getTitle().addTitle("Title");
			tablePrint.pack();
			assertEquals(rows[i] + " rows", pages[i], tablePrint.getPageCount());
		}
	}

	@Test
	public void wideFixedColumnsStillFitThePage()
	{
		TablePrint tablePrint = new TablePrint(new DefaultTableModel(1, 3));
		tablePrint.getTitle().addTitle("Title");
		tablePrint.setColumnWidth(0, TablePrint.createUnit(4));
		tablePrint.setColumnWidth(1, TablePrint.createUnit(4));
		tablePrint.pack();
		PFUnit[] widths = tablePrint.getComputedColumnWidths();
		assertEquals(7.5, widths[0].getUnits() + widths[1].getUnits() + widths[2].getUnits(), 1e-9);
	}

	@Test
	public void rowSeparatorBeforeAPageBreakStaysOnItsPage()
	{
		PageCollector tablePrint = new PageCollector(new JTable(new DefaultTableModel(40, 3)));
		tablePrint.getTitle().addTitle("Title");
		tablePrint.setPrintRowLineAt(5);
		tablePrint.getPageFooter().setCenterValue(PageBorder.VALUE_PAGE_N_OF_N, TablePrint.createUnit(2));
		tablePrint.pack();
		assertEquals(2, tablePrint.pages.size());

		BufferedImage second = render((PFPage) tablePrint.pages.get(1));
		// Six rows from 0.7 to 2.2 inches below the half-inch top margin, then nothing down to
		// the footer in the bottom margin.
		assertTrue(hasInk(second, 0.5, 2.8));
		assertFalse(hasInk(second, 2.8, 10.5));
		assertTrue(hasInk(second, 10.5, 11));
	}

	@Test
	public void rowSeparatorAboveTheLastRowsIsDrawn()
	{
		JTablePrint tablePrint = new JTablePrint(new JTable(new DefaultTableModel(7, 3)));
		tablePrint.getTitle().addTitle("Title");
		tablePrint.setPrintRowLineAt(5);
		tablePrint.pack();

		BufferedImage first = render(tablePrint.getFirstPage());
		// The separator below the fifth row, seen inside the first column past the half-inch margins.
		double y = 0.5 + tablePrint.getTableHeader().getNextPosition().getY().getUnits() + 5 * 0.25;
		boolean drawn = false;
		for (int dy = -1; dy <= 1; dy++) {
			drawn |= first.getRGB(126, (int) Math.round(y * 72) + dy) != Color.white.getRGB();
		}
		assertTrue(drawn);
	}
}
