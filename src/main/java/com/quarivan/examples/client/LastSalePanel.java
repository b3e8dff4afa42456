/*
 * Shows a live table of last-sale quotes for securities the user types into the first column, and
 * keeps market-data subscriptions in step with those ids. Editing a Sec ID cell goes through the
 * model's setValueAt, which updates a map from security id to row indices and subscribes or
 * cancels through the Subscriber. Incoming updates arrive at dataReceived, are looked up in that
 * map, and are written into every matching row. Row insert and delete shift the indices stored in
 * the map. The id column's colors and font and the id list are saved and restored through
 * Externalizable, and a restored panel skips the default ids that addNotify otherwise fills in.
 */
package com.quarivan.examples.client;

import com.quarivan.commandspace.CommandDescriptor;
import com.quarivan.commandspace.CommandPost;
import com.quarivan.commandspace.ICommandProvider;
import com.quarivan.commandspace.ReturnDataObject;
import com.quarivan.examples.client.data.LastSaleDO;
import com.quarivan.message.pubsub.ISubscriberListener;
import com.quarivan.message.pubsub.Subscriber;
import com.quarivan.persist.PersistenceMap;
import com.quarivan.services.IMessageCache;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;
import com.quarivan.ui.desktop.IDesktopNames;
import com.quarivan.ui.desktop.transitory.data.ColorDO;
import com.quarivan.ui.swing.util.SwingUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * LastSalePanel displays last sale data of the subscribed securities in a
 * table.
 * 
 */
public class LastSalePanel extends JPanel implements ISubscriberListener,
		Externalizable
{
	final static long serialVersionUID = 1001L;
	/**
	 * Created in postInit; every subscribe and cancel in the table model goes through it, so
	 * column-0 edits must not happen before the constructor finishes.
	 */
	protected Subscriber subscriber;
	static final String COL_SECID = "Sec ID";
	static final String COL_PRICE = "Last";
	static final String COL_TICK = "Tick";
	static final String COL_NET_CHANGE = "Net Change";
	static final String COL_BID = "Bid";
	static final String COL_ASK = "Ask";
	static final String COL_OPEN = "Open";
	static final String COL_LOW = "Low";
	static final String COL_HIGH = "High";

	/**
	 * Holds the map read by readExternal until the next addNotify; a non-null value there means
	 * preferences were restored, so the default ids are skipped.
	 */
	PersistenceMap lateBindingMap = null;

	/**
	 * True only for a freshly built panel that has neither been restored nor filled with defaults
	 * yet; once false, addNotify never fills defaults again.
	 */
	private boolean isInstance = true;

	JPanel mainPanel = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JScrollPane jScrollPane1 = new JScrollPane();
	BorderLayout borderLayout2 = new BorderLayout();
	LastSaleTable lastSaleTable = new LastSaleTable();
	private JPopupMenu popupMenu = new JPopupMenu();
	private JMenuItem colorMenuItem = new JMenuItem();
	private JMenuItem fontMenuItem = new JMenuItem();
	private JMenuItem propertiesMenuItem = new JMenuItem();
	/**
	 * Gets PreferenceCommandProvider in postInit, so commands sent to its intern topic, such as
	 * setColor, reach this panel.
	 */
	private CommandPost commandPost = new CommandPost();
	private JMenuItem addRowMenuItem = new JMenuItem();
	private JMenuItem deleteRowMenuItem = new JMenuItem();
	private JMenuItem insertRowMenuItem = new JMenuItem();
	/**
	 * Looked up in preInit; stays null if the lookup fails, which the Properties action checks
	 * before use.
	 */
	private IMessageCache messageCache;

	/**
	 * Creates a new LastSalePanel
	 */
	public LastSalePanel()
	{
		// Order matters: the message cache is looked up first, jbInit builds the components, and
		// postInit then creates the subscriber and installs the id column renderer that the
		// persistence and color code cast to DefaultTableCellRenderer.
		preInit();

		try
		{
			jbInit();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		postInit();
	}

	private void jbInit() throws Exception
	{
		this.setLayout(borderLayout1);
		mainPanel.setLayout(borderLayout2);
		this.setBorder(new TitledBorder(BorderFactory.createEmptyBorder(4, 4, 4,
				4), "Last Sale"));
		colorMenuItem.setActionCommand("Color");
		colorMenuItem.setMnemonic('C');
		colorMenuItem.setText("Color...");
		colorMenuItem.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				colorMenuItem_actionPerformed(e);
			}
		});
		fontMenuItem.setMnemonic('F');
		fontMenuItem.setText("Font...");
		propertiesMenuItem.setActionCommand("Properties");
		propertiesMenuItem.setMnemonic('P');
		propertiesMenuItem.setText("Properties...");
		propertiesMenuItem.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				propertiesMenuItem_actionPerformed(e);
			}
		});
		addRowMenuItem.setMnemonic('A');
		addRowMenuItem.setText("Add Row");
		addRowMenuItem.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				addRowMenuItem_actionPerformed(e);
			}
		});
		deleteRowMenuItem.setMnemonic('D');
		deleteRowMenuItem.setText("Delete Row");
		deleteRowMenuItem.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				deleteRowMenuItem_actionPerformed(e);
			}
		});
		insertRowMenuItem.setMnemonic('I');
		insertRowMenuItem.setText("Insert (Above) Row");
		insertRowMenuItem.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				insertRowMenuItem_actionPerformed(e);
			}
		});
		this.add(mainPanel, BorderLayout.CENTER);
		mainPanel.add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(lastSaleTable, null);
		popupMenu.add(addRowMenuItem);
		popupMenu.add(insertRowMenuItem);
		popupMenu.add(deleteRowMenuItem);
		popupMenu.addSeparator();
		popupMenu.add(colorMenuItem);
		popupMenu.add(fontMenuItem);
		popupMenu.addSeparator();
		popupMenu.add(propertiesMenuItem);
	}

	/**
	 * Fills in the default security ids unless preferences have been
	 * restored.
	 */
	public void addNotify()
	{
		super.addNotify();

		// Defaults are written through the model's setValueAt, so each id here is also subscribed
		// and entered into the row map; with seven ids only rows 0 to 6 of the twenty initial rows
		// get filled.
		if (lateBindingMap == null && isInstance)
		{
			String[] secIDs = new String[] { "SUNW.O", "GE", "SCH", "MSFT.O",
					"INTC.O", "QCOM.O", "EBAY.O" };
			TableModel tableModel = lastSaleTable.getModel();
			for (int i = 0; i < secIDs.length; i++)
			{
				tableModel.setValueAt(secIDs[i], i, 0);
			}
			isInstance = false;
		}
		// Cleared on every attach so a restored map suppresses the defaults only once.
		lateBindingMap = null;
	}

	private void preInit()
	{
		try
		{
			// A failure is only printed; the panel still runs, and only the Properties action
			// needs the cache.
			InitialContext initial = NamingService.getInitialContext();
			messageCache = (IMessageCache) initial
					.lookup(IServiceNames.SVC_MESSAGE_CACHE);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void postInit()
	{
		// Built here, after jbInit, before any security id is set in column 0.
		subscriber = new Subscriber();
		subscriber.setPerformanceWeight(.5f);
		subscriber.addSubscriberListener(this);
		subscriber.setAutoPerformancePilotEnabled(true);

		// Single selection so the insert, delete and properties actions each act on one row.
		lastSaleTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		lastSaleTable.addMouseListener(new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{
				lastSaleTable_mouseReleased(e);
			}
		});

		// Create commands
		commandPost.setInternTopicEnabled(true);
		// Makes setColor reachable through this command post, as the target of the color chooser
		// request built in colorMenuItem_actionPerformed.
		commandPost.addCommandProvider(new PreferenceCommandProvider());

		// Set the renderer of the security id column
		lastSaleTable.getColumn(COL_SECID).setCellRenderer(
				new DefaultTableCellRenderer());
	}

	/**
	 * Called back by Subscriber whenever it has updates from the server.
	 */
	public void dataReceived(String secID, Object topic, Object[] dataObjects)
	{
		// The check only logs; each element is still cast to LastSaleDO and handed to the table,
		// which ignores ids not present in its row map.
		if (!(dataObjects instanceof LastSaleDO[]))
		{
			System.out.println("*************dataObject[] + " + dataObjects);
		}

		for (int i = 0; i < dataObjects.length; i++)
		{
			lastSaleTable.setValue((LastSaleDO) dataObjects[i]);
		}
	}

	// Read-only bean property exposed through LastSalePanelBeanInfo.
	public boolean getLastOnly()
	{
		return true;
	}

	/**
	 * LastSaleTable presents the current data received in a table form. Users
	 * can edit the security id (in the first column) to change which security
	 * to subscribe to.
	 */
	class LastSaleTable extends JTable
	{
		/**
		 * Kept so setValue can reach the model's update method without casting getModel().
		 */
		private LastSaleTableModel tableModel;

		/**
		 * Creates a new LastSaleTable.
		 */
		public LastSaleTable()
		{
			tableModel = new LastSaleTableModel();
			setModel(tableModel);
			// Starts with twenty blank rows; addRow does not touch the subscriber, which does not
			// exist yet while the panel's field initializers run.
			for (int i = 0; i < 20; i++)
			{
				tableModel.addRow();
			}
		}

		public void setValue(LastSaleDO lastSale)
		{
			tableModel.setValue(lastSale);
		}
	}

	/**
	 * LastSaleTableModel is the table model for LastSaleTable. It defines the
	 * table columns.
	 */
	class LastSaleTableModel extends AbstractTableModel
	{
		/**
		 * Maps each security id to an Integer[] of the row indices showing it; arrays are replaced
		 * when an index is added or dropped, but shifted in place by insertRow and removeRow.
		 * Initial capacity 20 with load factor 1.
		 */
		private HashMap rowMap = new HashMap(20, 1f);
		final String[] columnNames = { COL_SECID, COL_PRICE, COL_TICK,
				COL_NET_CHANGE, COL_BID, COL_ASK, COL_OPEN, COL_LOW, COL_HIGH };
		/**
		 * Each element is an Object[] of columnNames.length cells, each starting as the empty
		 * string.
		 */
		Vector rows = new Vector();

		/**
		 * Returns the table column count
		 */
		public int getColumnCount()
		{
			return columnNames.length;
		}

		/**
		 * Returns the total number of rows
		 */
		public int getRowCount()
		{
			return rows.size();
		}

		/**
		 * Returns assigned table column name based on the column index.
		 */
		public String getColumnName(int col)
		{
			// An out-of-range column gets a null name.
			if (col >= 0 && col < columnNames.length)
			{
				return columnNames[col];
			}
			return null;
		}

		/**
		 * Returns value at row and col
		 */
		public Object getValueAt(int row, int col)
		{
			if (row >= 0 && row < rows.size() && col >= 0 && col < columnNames.length)
			{
				Object[] data = (Object[]) rows.elementAt(row);
				return data[col];
			}
			else
			{
				return null;
			}
		}

		/**
		 * Returns the column class
		 */
		public Class getColumnClass(int c)
		{
			// Row 0's cell decides the class; cells start as "" and updates store Strings, so the
			// columns report String.
			return getValueAt(0, c).getClass();
		}

		/**
		 * Returns true only if col == 0, i.e., the security id.
		 */
		public boolean isCellEditable(int row, int col)
		{
			// Only the id column is editable; a typed id goes to setValueAt and changes the
			// subscription.
			if (col == 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		/**
		 * Sets the new table element values. Only non-null properties of
		 * lastSale are updated.
		 * 
		 * @param lastSale
		 *            Last sale element
		 */
		public void setValue(LastSaleDO lastSale)
		{
			// rowMap maps a security id to all rows showing it, since the
			// user may have assigned the same security id to multiple rows.
			Integer[] rows = (Integer[]) rowMap.get(lastSale.getSecurityID());
			if (rows == null)
			{
				return;
			}

			// Columns are found by header name; getColumnIndex throws for an unknown name, which
			// the catch below logs while the table is still refreshed afterwards.
			TableColumnModel columnModel = lastSaleTable.getColumnModel();
			String secID = lastSale.getSecurityID();

			try
			{
				// Here rows is the local Integer[] of matching row indices, shadowing the row
				// Vector. Example: with GE -> [2, 5], one GE update carrying only price and bid
				// writes those two cells in rows 2 and 5 and leaves other columns as they were.
				for (int i = 0; i < rows.length; i++)
				{
					// Update all table locations associated with the updated
					// security id
					int row = rows[i];

					if (lastSale.getPrice() != null)
					{
						setValueAt(lastSale.getPrice().toString(), row,
								columnModel.getColumnIndex(COL_PRICE));
					}
					if (lastSale.getTick() != null)
					{
						setValueAt(lastSale.getTick().toString(), row,
								columnModel.getColumnIndex(COL_TICK));
					}
					if (lastSale.getNetChange() != null)
					{
						setValueAt(lastSale.getNetChange().toString(), row,
								columnModel.getColumnIndex(COL_NET_CHANGE));
					}
					if (lastSale.getAsk() != null)
					{
						setValueAt(lastSale.getAsk().toString(), row,
								columnModel.getColumnIndex(COL_ASK));
					}
					if (lastSale.getBid() != null)
					{
						setValueAt(lastSale.getBid().toString(), row,
								columnModel.getColumnIndex(COL_BID));
					}
					if (lastSale.getOpen() != null)
					{
						setValueAt(lastSale.getOpen().toString(), row,
								columnModel.getColumnIndex(COL_OPEN));
					}
					if (lastSale.getLow() != null)
					{
						setValueAt(lastSale.getLow().toString(), row,
								columnModel.getColumnIndex(COL_LOW));
					}
					if (lastSale.getHigh() != null)
					{
						setValueAt(lastSale.getHigh().toString(), row,
								columnModel.getColumnIndex(COL_HIGH));
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			// A whole-table refresh follows the per-cell events that setValueAt already fired.
			fireTableDataChanged();
		}

		/**
		 * Sets the value at row and col and updates the row map. If col == 0
		 * then it subscribes to the server for the new security price data.
		 */
		public void setValueAt(Object value, int row, int col)
		{
			if (row < 0 || row >= rows.size() || col < 0
					|| col >= columnNames.length)
			{
				return;
			}
			Object[] data = (Object[]) rows.elementAt(row);
			// Column 0 holds the security id; input is trimmed and upper-cased, so " ge " and "GE"
			// are the same id, and an unchanged id returns without touching the map or
			// subscriptions.
			if (col == 0)
			{
				String oldSecID = (String) data[col];
				String newSecID = value.toString().trim().toUpperCase();
				if (oldSecID.equals(newSecID))
				{
					return; // do nothing
				}

				// Map edits are serialized on rowMap; the subscribe call below runs after the lock
				// is released.
				synchronized (rowMap)
				{
					// An empty old id means the row had no mapping to remove.
					if (!oldSecID.equals(""))
					{
						// delete oldSecID from the row map
						Integer[] rows = (Integer[]) rowMap.get(oldSecID);

						// clear row
						clearRowExceptSecID(row);

						// re-map row
						if (rows != null)
						{
							if (rows.length == 1)
							{
								rowMap.remove(oldSecID);
							}
							else
							{
								// Rebuilds the array without this row. Example: GE -> [2, 5] and
								// row 5 changes to IBM gives GE -> [2]; GE is still a key, so its
								// subscription stays.
								Integer[] newRows = new Integer[rows.length - 1];
								int newRowsIndex = 0;
								for (int k = 0; k < rows.length; k++)
								{
									if (rows[k].intValue() != row)
									{
										newRows[newRowsIndex++] = rows[k];
									}
								}
								rowMap.put(oldSecID, newRows);
							}
						}

						// Cancel subscription for the old security id.
						if (!rowMap.containsKey(oldSecID))
						{
							// The old id is cancelled only when no other row still shows it.
							subscriber.cancel(oldSecID, "LAST_SALE", "SecurityID="
									+ oldSecID.toUpperCase());
						}
					}

					// A cleared cell unmaps and unsubscribes the old id but subscribes nothing
					// new.
					if (newSecID.length() == 0)
					{
						// Security id has been cleared
						data[col] = "";
						return;
					}

					// newSecID != oldSecID, update the rowMap
					int index = 0;
					// Appends this row to the id's index array, creating a one-element array the
					// first time. Continuing the example, IBM with no entry gets [5]; if rows 1
					// and 3 already showed IBM, row 5 makes it [1, 3, 5].
					Integer[] rows = (Integer[]) rowMap.get(newSecID);
					if (rows == null)
					{
						rows = new Integer[1];
					}
					else
					{
						Integer[] newRows = new Integer[rows.length + 1];
						for (int k = 0; k < rows.length; k++)
						{
							newRows[k] = rows[k];
						}
						index = rows.length;
						rows = newRows;
					}
					rows[index] = new Integer(row);
					rowMap.put(newSecID, rows);
					data[col] = newSecID;
				}
				// Called for every new non-empty id, even one another row already subscribes to.
				subscriber.subscribeLast(newSecID, "LAST_SALE", "SecurityID="
						+ newSecID);
			}
			else
			{
				// Other columns just store the value after the bounds check; the cast needs a
				// String or null.
				String oldValue = (String) data[col];
				String newValue = (String) value;
				if (newValue == null || newValue.equals(oldValue))
				{
					// do nothing
				}
				else
				{
					// do nothing in this example simply
					// change the value
				}
				data[col] = value;
			}
			// Reached for every column except when column 0 returned early above for an unchanged
			// or cleared id.
			fireTableCellUpdated(row, col);
		}

		/**
		 * Returns a new row data object
		 */
		private Object[] createRowData()
		{
			// Every cell starts as "", which getColumnClass and the id comparisons in setValueAt
			// rely on.
			Object[] data = new Object[columnNames.length];
			for (int i = 0; i < data.length; i++)
			{
				data[i] = "";
			}
			return data;
		}

		/**
		 * Inserts above an existing row only: row must be in 0..size-1, so the end of the table is
		 * reached with addRow instead.
		 */
		public void insertRow(int row)
		{
			if (row < 0 || row >= rows.size())
			{
				return;
			}

			rows.insertElementAt(createRowData(), row);

			// Reorganize rowMap since all rows >= row have been shifted to
			// the next row (+1).
			Object[] keys = rowMap.keySet().toArray();
			// for each security id key
			for (int i = 0; i < keys.length; i++)
			{
				// get the security id's associated rows
				Integer[] rows = (Integer[]) rowMap.get(keys[i]);

				// check for row >= the newly inserted row and up the count
				for (int j = 0; j < rows.length; j++)
				{
					// Indices at or after the insert point move down one. Example: GE -> [2, 5]
					// with a row inserted at 3 becomes [2, 6]; the arrays are changed in place, so
					// no put is needed.
					if (rows[j].intValue() >= row)
					{
						rows[j] = new Integer(rows[j].intValue() + 1);
					}
				}
			}

			fireTableRowsInserted(row, row);
		}

		/**
		 * Appending moves no existing index, so rowMap is left as it is.
		 */
		public void addRow()
		{
			rows.addElement(createRowData());
			fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
		}

		public void removeRow(int row)
		{
			if (row < 0 || row >= rows.size())
			{
				return;
			}
			Object[] data = (Object[]) rows.elementAt(row);
			// A blank id needs no cancel; otherwise the upper-cased id is cancelled.
			String secID = (String) data[0];
			if (secID == null || secID.trim().length() <= 0)
			{
			}
			else
			{
				subscriber.cancel(secID, "LAST_SALE", "SecurityID="
						+ secID.toUpperCase());
			}
			rows.removeElementAt(row);

			// Reorganize rowMap since all rows >= row have been shifted to
			// the previous row (-1).
			Object[] keys = rowMap.keySet().toArray();

			// for each security id key
			for (int i = 0; i < keys.length; i++)
			{
				// get the security id's associated rows
				Integer[] rows = (Integer[]) rowMap.get(keys[i]);

				// check for row > the deleted row and decrement the count
				for (int j = 0; j < rows.length; j++)
				{
					// Indices after the deleted row move up one; the deleted index itself is
					// dropped from its array.
					if (rows[j].intValue() > row)
					{
						rows[j] = new Integer(rows[j].intValue() - 1);
					}
					// check for rows == row and adjust the map accordingly
					else if (rows[j].intValue() == row)
					{
						// delete the row from rowMap
						if (rows.length == 1)
						{
							rowMap.remove(keys[i]);
						}
						else
						{
							// retain all rows except row
							Integer[] newRows = new Integer[rows.length - 1];
							int newRowsIndex = 0;
							for (int k = 0; k < rows.length; k++)
							{
								if (k != j)
								{
									newRows[newRowsIndex++] = rows[k];
								}
							}
							rowMap.put(keys[i], newRows);
							// continue with the retained rows
							rows = newRows;
							// Stepping j back re-examines the same position, which now holds the
							// next retained index. Example: GE -> [2, 5, 7] with row 5 deleted: 2
							// stays, 5 is dropped giving [2, 7], then 7 at the same position
							// becomes 6, ending with [2, 6].
							j--;
						}
					}
				}
			}

			fireTableRowsDeleted(row, row);
		}

		/**
		 * Blanks the data columns but keeps column 0, its subscription and its map entry;
		 * setValueAt uses it when a row changes id.
		 */
		public void clearRowExceptSecID(int row)
		{
			if (row < 0 || row >= rows.size())
			{
				return;
			}
			Object[] data = (Object[]) rows.elementAt(row);
			for (int i = 1; i < data.length; i++)
			{
				data[i] = "";
			}
			fireTableRowsUpdated(row, row);
		}

		/**
		 * Cancels the row's id and blanks every cell, the id included.
		 */
		public void clearRow(int row)
		{
			if (row < 0 || row >= rows.size())
			{
				return;
			}
			Object[] data = (Object[]) rows.elementAt(row);
			String secID = (String) data[0];
			subscriber.cancel(secID, "LAST_SALE", "SecurityID=" + secID);

			for (int i = 0; i < data.length; i++)
			{
				data[i] = "";
			}
			fireTableRowsUpdated(row, row);
		}

		/**
		 * Cancels each row's id and blanks all cells, keeping the row count.
		 */
		public void clearAll()
		{
			for (int row = 0; row < rows.size(); row++)
			{
				Object[] data = (Object[]) rows.elementAt(row);
				String secID = (String) data[0];
				subscriber.cancel(secID, "LAST_SALE", "SecurityID="
						+ secID.toUpperCase());

				for (int i = 0; i < data.length; i++)
				{
					data[i] = "";
				}
			}
			fireTableDataChanged();
		}

		/**
		 * Cancels each row's id, then drops every row.
		 */
		public void deleteAll()
		{
			for (int row = 0; row < rows.size(); row++)
			{
				Object[] data = (Object[]) rows.elementAt(row);
				String secID = (String) data[0];
				subscriber.cancel(secID, "LAST_SALE", "SecurityID=" + secID);
			}
			rows.removeAllElements();
			fireTableDataChanged();
		}
	}

	/**
	 * Saves the security id column colors and font and the security ids.
	 */
	public void writeExternal(ObjectOutput out) throws IOException
	{
		PersistenceMap map = new PersistenceMap();
		TableModel model = lastSaleTable.getModel();
		DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) (lastSaleTable
				.getColumn(COL_SECID).getCellRenderer());

		// Style keys are security.foreground, security.background and security.font; each row's id
		// is stored under its index as a string, "0" to "n-1".
		map.put("security.foreground", renderer.getForeground());
		map.put("security.background", renderer.getBackground());
		map.put("security.font", renderer.getFont());

		for (int i = 0; i < model.getRowCount(); i++)
		{
			String secID = (String) model.getValueAt(i, 0);
			map.put(String.valueOf(i), secID);
		}

		out.writeObject(map);
	}

	/**
	 * Restores the security id column colors and font and the security ids.
	 */
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException
	{
		// Runs on an instance already built by the public no-arg constructor, as Externalizable
		// requires, so the table and its id renderer exist here.
		lateBindingMap = (PersistenceMap) in.readObject();
		isInstance = false;
		DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) (lastSaleTable
				.getColumn(COL_SECID).getCellRenderer());
		Color foreground = (Color) lateBindingMap.get("security.foreground");
		if (foreground != null)
		{
			renderer.setForeground(foreground);
		}
		Color background = (Color) lateBindingMap.get("security.background");
		if (background != null)
		{
			renderer.setBackground(background);
		}
		Font font = (Font) lateBindingMap.get("security.font");
		if (font != null)
		{
			renderer.setFont(font);
		}

		TableModel model = lastSaleTable.getModel();

		// Loops over map.size(), which counts the three style keys as well as the ids; an index
		// with no id becomes "", and indices past the row count are dropped by setValueAt's bounds
		// check. Ids go through setValueAt, so each is mapped and subscribed.
		for (int i = 0; i < lateBindingMap.size(); i++)
		{
			String secID = (String) lateBindingMap.get(String.valueOf(i));
			if (secID == null)
			{
				secID = "";
			}
			model.setValueAt(secID, i, 0);
		}
	}

	private void lastSaleTable_mouseReleased(MouseEvent e)
	{
		// The menu opens only when the modifiers equal exactly the right-button mask, so a right
		// click with a modifier key held does nothing.
		int mod = e.getModifiers();
		if (mod == MouseEvent.BUTTON3_MASK)
		{
			Component comp = (Component) e.getSource();
			Point point = SwingUtil.getPopupMenuOrigin(popupMenu, comp, e
					.getX(), e.getY());
			popupMenu.show(comp, point.x, point.y);
		}
	}

	void colorMenuItem_actionPerformed(ActionEvent e)
	{

		// Set color event
		ColorDO colorDO = new ColorDO(commandPost.getInternTopic(), "setColor",
				"test");

		// Cell (0, 0) uses the id column's renderer while columns keep their order; its current
		// colors seed the chooser as two items, read back in that order by setColor.
		DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) (lastSaleTable
				.getCellRenderer(0, 0));
		colorDO.addColor("SecurityForeground", "Security Column Foreground",
				renderer.getForeground());
		colorDO.addColor("SecurityForeground", "Security Column Background",
				renderer.getBackground());

		// Ask the active desktop to open the color chooser dialog.
		IDesktopNames.DesktopCommands commands = IExampleNames.CS_DESKTOP;
		// The request carries this panel's intern topic and the command name setColor, matching
		// PreferenceCommandProvider.setColor on this command post.
		commandPost.execCommand("Bus/ACTIVE_DESKTOP", "Desktop",
				"openColorChooserDialog", colorDO);
	}

	/**
	 * Its public setColor method handles the color command; no descriptors are advertised.
	 */
	public class PreferenceCommandProvider implements ICommandProvider
	{

		public CommandDescriptor[] getCommandDescriptors()
		{
			return new CommandDescriptor[0];
		}

		public ReturnDataObject setColor(String topic, String command,
				ColorDO colorDataObject)
		{
			ColorDO.ColorItem[] items = colorDataObject.getColorItems();

			// Item 0 is taken as foreground and item 1 as background, the order colorMenuItem adds
			// them; fewer than two items change nothing.
			if (items.length < 2)
			{
				return null;
			}

			Color foreground = items[0].color;
			Color background = items[1].color;

			DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) (lastSaleTable
					.getColumn(COL_SECID).getCellRenderer());
			if (foreground != null)
			{
				renderer.setForeground(foreground);
			}
			if (background != null)
			{
				renderer.setBackground(background);
			}
			// The repaint applies the new colors to cells already drawn.
			lastSaleTable.validate();
			lastSaleTable.repaint();

			return null;
		}
	}

	void addRowMenuItem_actionPerformed(ActionEvent e)
	{
		LastSaleTableModel tableModel = (LastSaleTableModel) (lastSaleTable
				.getModel());
		tableModel.addRow();
	}

	void deleteRowMenuItem_actionPerformed(ActionEvent e)
	{
		LastSaleTableModel tableModel = (LastSaleTableModel) (lastSaleTable
				.getModel());
		// With no selected row the selection anchor is used; if that is also -1, removeRow's
		// bounds check ignores it.
		int selectedRow = lastSaleTable.getSelectedRow();
		if (selectedRow == -1)
		{
			selectedRow = lastSaleTable.getSelectionModel()
					.getAnchorSelectionIndex();
		}
		tableModel.removeRow(selectedRow);
	}

	void insertRowMenuItem_actionPerformed(ActionEvent e)
	{
		LastSaleTableModel tableModel = (LastSaleTableModel) (lastSaleTable
				.getModel());
		// Same fallback; insertRow ignores an index outside the existing rows.
		int selectedRow = lastSaleTable.getSelectedRow();
		if (selectedRow == -1)
		{
			selectedRow = lastSaleTable.getSelectionModel()
					.getAnchorSelectionIndex();
		}
		tableModel.insertRow(selectedRow);
	}

	void propertiesMenuItem_actionPerformed(ActionEvent e)
	{
		if (messageCache == null)
		{
			System.out.println("IMessageCache undefined!");
			return;
		}

		// Same fallback; an out-of-range row yields a null id from getValueAt, and the action
		// stops.
		int selectedRow = lastSaleTable.getSelectedRow();
		if (selectedRow == -1)
		{
			selectedRow = lastSaleTable.getSelectionModel()
					.getAnchorSelectionIndex();
		}

		LastSaleTableModel tableModel = (LastSaleTableModel) (lastSaleTable
				.getModel());
		String secID = (String) tableModel.getValueAt(selectedRow, 0);
		if (secID == null)
		{
			return;
		}
		// The cache key is the upper-cased id with the LAST_SALE topic; the result is only
		// printed.
		Object message = messageCache.getLastMessage(secID.toUpperCase(), "LAST_SALE");
		System.out.println("******** Cache: secID = " + secID
				+ ", message = " + message);
	}
}
