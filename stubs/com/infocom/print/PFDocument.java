/*
 * Stand-in for the print library com.infocom.print, which no repository serves. Only the members
 * the table printing classes (com.quarivan.print.table) call.
 */
package com.infocom.print;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.StreamPrintServiceFactory;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The pages of a print-out. print() sends them through java.awt.print to the default printer, or,
 * when the system property com.infocom.print.file names a file, writes them there as PostScript.
 * printPreview() shows them in a window.
 */
public class PFDocument
{
	/** System property naming a PostScript file to print into instead of a printer. */
	public static final String FILE_PROPERTY = "com.infocom.print.file";

	private static final double PREVIEW_SCALE = 0.75;

	private List pages = new ArrayList();
	private boolean showPrintDialog;

	public void addPage(PFPage page)
	{
		page.document = this;
		pages.add(page);
	}

	public int getPageCount()
	{
		return pages.size();
	}

	int indexOf(PFPage page)
	{
		return pages.indexOf(page);
	}

	public void showPrintDialog(boolean show)
	{
		showPrintDialog = show;
	}

	private Book createBook()
	{
		Book book = new Book();
		for (int i = 0; i < pages.size(); i++) {
			final PFPage page = (PFPage) pages.get(i);
			PFPageFormat format = page.getPageFormat();
			// Java 2D turns the sheet for landscape; the page draws on the sheet as read.
			Paper paper = new Paper();
			paper.setSize(8.5 * 72, 11 * 72);
			paper.setImageableArea(0, 0, 8.5 * 72, 11 * 72);
			PageFormat pageFormat = new PageFormat();
			pageFormat.setPaper(paper);
			pageFormat.setOrientation(format.getPageOrientation() == 1 ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
			book.append(new Printable()
			{
				public int print(Graphics g, PageFormat pf, int pageIndex)
				{
					page.print((Graphics2D) g);
					return PAGE_EXISTS;
				}
			}, pageFormat);
		}
		return book;
	}

	public void print()
	{
		String file = System.getProperty(FILE_PROPERTY);
		OutputStream out = null;
		try {
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPageable(createBook());
			if (file != null) {
				out = new FileOutputStream(file);
				StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
						DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript");
				job.setPrintService(factories[0].getPrintService(out));
			} else if (showPrintDialog && !job.printDialog()) {
				return;
			}
			job.print();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception ex) {
			}
		}
	}

	/** Shows the pages one below the other in a window. */
	public void printPreview()
	{
		JPanel sheets = new JPanel(new GridLayout(0, 1, 0, 10));
		for (int i = 0; i < pages.size(); i++) {
			final PFPage page = (PFPage) pages.get(i);
			JComponent sheet = new JComponent()
			{
				public void paintComponent(Graphics g)
				{
					Graphics2D g2 = (Graphics2D) g.create();
					g2.setColor(Color.white);
					g2.fillRect(0, 0, getWidth(), getHeight());
					g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					g2.scale(PREVIEW_SCALE, PREVIEW_SCALE);
					page.print(g2);
					g2.dispose();
				}
			};
			Dimension size = new Dimension((int) (page.getPageFormat().getPaperWidth() * PREVIEW_SCALE),
					(int) (page.getPageFormat().getPaperHeight() * PREVIEW_SCALE));
			sheet.setPreferredSize(size);
			sheet.setBorder(BorderFactory.createLineBorder(Color.gray));
			sheets.add(sheet);
		}
		JFrame frame = new JFrame("Print Preview");
		JScrollPane scrollPane = new JScrollPane(sheets);
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		frame.getContentPane().add(scrollPane);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		Dimension size = sheets.getPreferredSize();
		frame.setSize(size.width + 40, Math.min(size.height + 40, 800));
		frame.setVisible(true);
	}
}
