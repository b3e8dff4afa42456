/*
 * Builds a tabbed window that exercises the library's table, message and input beans, with each
 * tab made by its own static factory and Print and Preview buttons under the tabs. createFrame
 * wires everything together. The trades table of the Sorting tab is the only object the two
 * buttons share, and each click builds a fresh TablePrint from it through createTablePrint. Sample
 * rows come from the SYMBOLS array and small arithmetic on the row index, so every run shows the
 * same data. main only schedules createFrame on the Swing event thread.
 */
package com.quarivan.examples.client;

import com.quarivan.message.XMapMessage;
import com.quarivan.print.table.JTablePrint;
import com.quarivan.print.table.NumberCellFormat;
import com.quarivan.print.table.PageBorder;
import com.quarivan.print.table.TablePrint;
import com.quarivan.ui.awt.GridFlowLayout;
import com.quarivan.ui.beans.table.NAFTableModel;
import com.quarivan.ui.beans.table.XMapMessageTablePanel;
import com.quarivan.ui.composite.ListEditorPanel;
import com.quarivan.ui.swing.XCheckBox;
import com.quarivan.ui.swing.XColumnGroupTable;
import com.quarivan.ui.swing.XComboBox;
import com.quarivan.ui.swing.XLabel;
import com.quarivan.ui.swing.XRadioButton;
import com.quarivan.ui.swing.XTable;
import com.quarivan.ui.swing.XTextField;
import com.quarivan.ui.swing.cgtable.TableColumnGroup;
import com.quarivan.ui.swing.util.ArrayTableModel;
import com.quarivan.ui.swing.util.ErrorMessageDialog;
import com.quarivan.ui.swing.util.PopupPanel;
import com.quarivan.ui.swing.util.PropertyTablePanel;
import com.quarivan.ui.swing.util.RowHeaderTable;
import com.quarivan.ui.swing.util.SortableTableColumnListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Shows the table beans, one tab each, and prints the trades table of the "Sorting" tab in its
 * sorted order. Print goes to the default printer, or to the PostScript file named by the system
 * property com.infocom.print.file; Preview shows the pages.
 */
public class TableExample
{
	/**
	 * Sample symbols shared by every tab. The factories cycle through them with i %
	 * SYMBOLS.length, so tables longer than ten rows repeat them, while createColumnGroupTable
	 * makes exactly one row per entry.
	 */
	static final String[] SYMBOLS = { "IBM", "MSFT", "INTC", "SUNW", "ORCL", "CSCO", "DELL", "EBAY", "QCOM", "YHOO" };

	public static void main(String[] args)
	{
		// Swing components must be built and shown on the event dispatch thread, so frame creation
		// is queued there instead of running on the main thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				createFrame().setVisible(true);
			}
		});
	}

	static JFrame createFrame()
	{
		// Final because both button listeners capture it; its sorter holds 60 generated trades.
		final RowHeaderTable trades = new RowHeaderTable();
		trades.setTableSorter(createTrades(60));
		trades.resetColumnCellRenderers();
		JScrollPane tradesPane = new JScrollPane(trades);
		// Putting the row header view in the scroll pane's row header keeps it fixed when the
		// table scrolls sideways and in step when it scrolls vertically.
		tradesPane.setRowHeaderView(trades.getRowHeaderView());
		// A plain JTable with the same columns but only 10 rows; sorting it comes only from the
		// listener added to its header.
		JTable quotes = new JTable(createTrades(10));
		quotes.getTableHeader().addMouseListener(new SortableTableColumnListener(quotes));

		JTabbedPane tabs = new JTabbedPane();
		tabs.add("XTable", createXTable());
		tabs.add("Column groups", new JScrollPane(createColumnGroupTable()));
		// Two rows of equal height: the 60-row trades table above the 10-row quotes table.
		JPanel sorting = new JPanel(new GridLayout(2, 1));
		sorting.add(tradesPane);
		sorting.add(new JScrollPane(quotes));
		tabs.add("Sorting", sorting);
		tabs.add("Row editing", new RowEditorPanel());
		PropertyTablePanel properties = new PropertyTablePanel();
		// Shows the JVM's system properties as they are when the frame is created.
		properties.setProperties(System.getProperties());
		tabs.add("Properties", properties);
		tabs.add("Messages", createMessageTables());
		tabs.add("Components", createComponents());

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton print = new JButton("Print");
		print.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// A new TablePrint is built on every click, so each print reads the trades table
				// as it stands at that moment, not as it was at startup.
				createTablePrint(trades).print();
			}
		});
		JButton preview = new JButton("Preview");
		preview.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				createTablePrint(trades).printPreview();
			}
		});
		buttons.add(print);
		buttons.add(preview);

		JFrame frame = new JFrame("Table example");
		// Closing the window exits the JVM instead of only hiding the frame.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(tabs, BorderLayout.CENTER);
		frame.getContentPane().add(buttons, BorderLayout.SOUTH);
		frame.setSize(760, 560);
		return frame;
	}

	/** Trades: symbol, side, quantity, price and amount. */
	static DefaultTableModel createTrades(int rows)
	{
		// Column classes in model order. The override below returns them so JTable picks
		// class-specific renderers and editors, for example right-aligned numbers.
		final Class[] classes = { String.class, String.class, Integer.class, Double.class, Double.class };
		DefaultTableModel model = new DefaultTableModel(new Object[] { "Symbol", "Side", "Quantity", "Price", "Amount" }, 0)
		{
			public Class getColumnClass(int column)
			{
				return classes[column];
			}
		};
		for (int i = 0; i < rows; i++) {
			// Worked example for i = 3: quantity = (21 % 10 + 1) * 100 = 200, price = 10 + (111 %
			// 50) * 1.25 = 23.75, amount = 4750.0, and because 3 % 3 == 0 the side is SELL.
			// Quantity can range over 100..1000 and price over 10.0..71.25.
			int quantity = (i * 7 % 10 + 1) * 100;
			double price = 10 + (i * 37 % 50) * 1.25;
			// Amount is computed as quantity times price, so the fifth column always agrees with
			// the third and fourth.
			model.addRow(new Object[] { SYMBOLS[i % SYMBOLS.length], i % 3 == 0 ? "SELL" : "BUY",
					Integer.valueOf(quantity), Double.valueOf(price), Double.valueOf(quantity * price) });
		}
		return model;
	}

	/** An XTable with text, number and boolean editors and the sample cell renderer. */
	static JComponent createXTable()
	{
		// The Logo column is typed Object, and every row below puts null in it.
		final Class[] classes = { Object.class, String.class, Double.class, Integer.class, Boolean.class };
		DefaultTableModel model = new DefaultTableModel(new Object[] { "Logo", "Symbol", "Price", "Quantity", "Active" }, 0)
		{
			public Class getColumnClass(int column)
			{
				return classes[column];
			}
		};
		for (int i = 0; i < 20; i++) {
			// Row i holds price 20 + 0.5i, quantity 100(i + 1), and Active true on even rows; row
			// 4, for instance, is 22.0, 500, true.
			model.addRow(new Object[] { null, SYMBOLS[i % SYMBOLS.length], Double.valueOf(20 + i * 0.5),
					Integer.valueOf(100 * (i + 1)), Boolean.valueOf(i % 2 == 0) });
		}
		XTable table = new XTable(model);
		table.setCellRenderer(new SampleCellRenderer(table));
		// Gives the viewport a preferred size of 600 x 300, so the scroll pane does not ask for
		// the full height of the table.
		table.setPreferredScrollableViewportSize(new Dimension(600, 300));
		return new JScrollPane(table);
	}

	/** Quotes under two-level headers: Bid and Ask groups over size and price columns. */
	static XColumnGroupTable createColumnGroupTable()
	{
		// The Bid and Ask columns share the names Size and Price; only the group headers built
		// below tell them apart.
		DefaultTableModel model = new DefaultTableModel(new Object[] { "Symbol", "Size", "Price", "Size", "Price" }, 0);
		for (int i = 0; i < SYMBOLS.length; i++) {
			// Bid size is 100(i + 1) and ask size is 200(i + 1), and the ask price sits 0.25 above
			// the bid; row 0, for example, has bid 100 at 30.0 and ask 200 at 30.25.
			model.addRow(new Object[] { SYMBOLS[i], Integer.valueOf(100 * (i + 1)), Double.valueOf(30 + i),
					Integer.valueOf(200 * (i + 1)), Double.valueOf(30.25 + i) });
		}
		XColumnGroupTable table = new XColumnGroupTable(model);
		TableColumnModel columns = table.getColumnModel();
		String[] names = { "Security", "Bid", "Ask" };
		// Group boundaries: group g covers columns from firstColumns[g] up to, but not including,
		// firstColumns[g + 1]. So Security gets column 0, Bid gets columns 1-2 and Ask gets
		// columns 3-4. The array needs exactly one more entry than names.
		int[] firstColumns = { 0, 1, 3, 5 };
		for (int g = 0; g < names.length; g++) {
			TableColumnGroup group = new TableColumnGroup(names[g]);
			for (int c = firstColumns[g]; c < firstColumns[g + 1]; c++) {
				group.addColumn(columns.getColumn(c));
			}
			table.getGroupModel().addGroup(group);
		}
		return table;
	}

	/** Rows of an ArrayTableModel edited through the popup menu (right click) or its keys. */
	static class RowEditorPanel extends PopupPanel
	{
		RowEditorPanel()
		{
			ArrayTableModel model = new ArrayTableModel();
			model.setColumnNames(new String[] { "#", "Symbol", "Quantity" });
			// Column 0 is made the index column, and every row added below leaves that position
			// null.
			model.setIndexColumn(0);
			model.setEditable(true);
			for (int i = 0; i < 5; i++) {
				model.addRow(new Object[] { null, SYMBOLS[i], Integer.valueOf(100 * (i + 1)) });
			}
			JTable table = new JTable(model);
			setLayout(new BorderLayout());
			add(new JScrollPane(table), BorderLayout.CENTER);
			setTable(table);
		}
	}

	/** Orders with nested fills, shown by NAFTableModel and by XMapMessageTablePanel. */
	static JComponent createMessageTables()
	{
		// The outer message holds four datums, all named ORDER. XMapMessage allows repeated names,
		// but getValue would only return the first.
		XMapMessage orders = new XMapMessage();
		for (int i = 0; i < 4; i++) {
			XMapMessage order = new XMapMessage();
			order.addValue("ID", "ORD-" + (i + 1));
			order.addValue("SYMBOL", SYMBOLS[i]);
			order.addValue("SIDE", i % 2 == 0 ? "BUY" : "SELL");
			XMapMessage fill = new XMapMessage();
			fill.addValue("QTY", 100 * (i + 1));
			fill.addValue("PRICE", 25.5 + i);
			// The fill is stored as a nested message datum, so each order carries one FILL child;
			// order i = 0 gets QTY 100 and PRICE 25.5.
			order.addValue("FILL", fill);
			orders.addValue("ORDER", order);
		}
		NAFTableModel model = new NAFTableModel();
		model.setNumberRows(true);
		model.setMessage(orders, "ORDER", "ID", "FILL");
		XMapMessageTablePanel panel = new XMapMessageTablePanel();
		panel.setMessage(orders);
		// A fifth order, with ACCOUNT in place of SIDE and no FILL, is given to the panel after
		// setMessage.
		XMapMessage order = new XMapMessage();
		order.addValue("ID", "ORD-5");
		order.addValue("SYMBOL", "ORCL");
		order.addValue("ACCOUNT", "A-17");
		panel.addMessage(order);
		// Two equal rows: the NAFTableModel table above and the XMapMessageTablePanel below.
		JPanel tables = new JPanel(new GridLayout(2, 1));
		tables.add(new JScrollPane(new JTable(model)));
		tables.add(panel);
		return tables;
	}

	/** The input components in a GridFlowLayout, a ListEditorPanel and an ErrorMessageDialog. */
	static JComponent createComponents()
	{
		JPanel fields = new JPanel(new GridFlowLayout());
		fields.add(new XLabel("Symbol"));
		XTextField symbol = new XTextField();
		symbol.setText("IBM");
		fields.add(symbol);
		XCheckBox active = new XCheckBox();
		active.setText("Active");
		fields.add(active);
		XComboBox side = new XComboBox();
		side.addItem("BUY");
		side.addItem("SELL");
		fields.add(side);
		XRadioButton limit = new XRadioButton();
		limit.setText("Limit");
		fields.add(limit);
		JButton error = new JButton("Error...");
		error.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// A new dialog is built on each click, with a message and an exception as its
				// details; the exception is only created and shown, never thrown.
				ErrorMessageDialog dialog = new ErrorMessageDialog();
				dialog.setMessage("The order could not be sent.");
				dialog.setDetails(new IllegalStateException("Not connected"));
				dialog.setVisible(true);
			}
		});
		fields.add(error);
		ListEditorPanel list = new ListEditorPanel();
		list.setList(SYMBOLS);
		JPanel panel = new JPanel(new GridLayout(2, 1));
		panel.add(fields);
		panel.add(list);
		return panel;
	}

	/** Pages of the table's rows under a title, with "Page N of N" at the foot of each page. */
	static TablePrint createTablePrint(JTable table)
	{
		// Wraps the given table; the title, formats and footers set below all configure this one
		// print job.
		TablePrint tablePrint = new JTablePrint(table);
		tablePrint.getTitle().addTitle("Trades");
		tablePrint.setPrintRowLineAt(5);
		// Columns 2, 3 and 4 are Quantity, Price and Amount in the trades model, and they are
		// printed with a number format.
		tablePrint.setCellFormat(2, new NumberCellFormat());
		tablePrint.setCellFormat(3, new NumberCellFormat());
		tablePrint.setCellFormat(4, new NumberCellFormat());
		// The first page has its own footer, so the page-N-of-N value is set on both footers so
		// that it appears on every page.
		tablePrint.getFirstPageFooter().setCenterValue(PageBorder.VALUE_PAGE_N_OF_N, TablePrint.createUnit(2));
		tablePrint.getPageFooter().setCenterValue(PageBorder.VALUE_PAGE_N_OF_N, TablePrint.createUnit(2));
		tablePrint.showPrintDialog(true);
		tablePrint.pack();
		return tablePrint;
	}
}
