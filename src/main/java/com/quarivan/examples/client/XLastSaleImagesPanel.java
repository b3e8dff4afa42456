/*
 * Shows last-sale data for user-chosen securities in a 20-row, 4-column table, with one Subscriber
 * serving every row. Entering an ID in column 0 updates a map from ID to the rows showing it,
 * subscribing or cancelling as IDs arrive or leave every row. Incoming LastSaleDO messages fill
 * the price, tick and net-change cells of each mapped row. Externalization keeps only the ID
 * column, keyed by row index, and restores it through the same column-0 path so subscriptions
 * follow.
 */
package com.quarivan.examples.client;

import com.quarivan.examples.client.data.LastSaleDO;
import com.quarivan.message.pubsub.ISubscriberListener;
import com.quarivan.message.pubsub.Subscriber;
import com.quarivan.persist.PersistenceMap;
import com.quarivan.ui.swing.XTable;

import java.awt.BorderLayout;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * XLastSaleImagesPanel is an example class demonstrating how to use pub/sub
 * to receive and display last sale data in XTable.
 * <p>
 * <b>[Beans Details] </b>
 * <ul>
 * <li>Generates a PersistenceMap externalizable object. The PersistenceMap
 * contains the following key-value pair:
 * <table border="1" width="100%">
 * <tr bgcolor="aquamarine">
 * <td nowrap>key</td>
 * <td nowrap>description</td>
 * <td nowrap>type</td>
 * </tr>
 * <tr>
 * <td nowrap>row index</td>
 * <td nowrap>Security ID to display in that row.</td>
 * <td nowrap>String</td>
 * </tr>
 * <tr>
 * </table>
 * </li>
 * <li>Bean properties: <font
 *      color="#baf000"><code>lastOnly (readOnly)</code></font> <blockquote>
 * <p>
 * Indicates if only the last message (latest) is received.
 * </blockquote> </li>
 * </ul>
 */
public class XLastSaleImagesPanel extends JPanel implements ISubscriberListener,
		Externalizable {
	static final long serialVersionUID = 1001L;
	
	protected Subscriber subscriber;

	final static String COL_SECID = "Sec ID";
	final static String COL_PRICE = "Price";
	final static String COL_TICK = "Tick";
	final static String COL_NET_CHANGE = "Net Change";
	
	PersistenceMap lateBindingMap = null;	
	// GUI components
	JPanel mainPanel = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	JScrollPane jScrollPane1 = new JScrollPane();
	BorderLayout borderLayout2 = new BorderLayout();
	LastSaleTable lastSaleTable = new LastSaleTable();

	//=============================
	// Constructors
	//=============================

	/**
	 * Creates an XLastSaleImagesPanel object. Note that the default constructor is
	 * <b>required </b> by externalizable beans.
	 */
	public XLastSaleImagesPanel()
	{
		// A layout failure is only printed, so postInit still sets up the subscriber and the seed
		// IDs.
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		postInit();
	}

	//=============================
	// Methods called from the constructors.
	//=============================

	/**
	 * Layout GUI components.
	 */
	private void jbInit() throws Exception
	{
		this.setLayout(borderLayout1);
		mainPanel.setLayout(borderLayout2);
		this.setBorder(new TitledBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4), "Last Sale (XTable)"));
		this.add(mainPanel, BorderLayout.CENTER);
		mainPanel.add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(lastSaleTable, null);
	}

	/**
	 * Initializes any remaining components.
	 */
	private void postInit()
	{
		// Must exist before the seed loop below, since each column-0 assignment calls
		// subscriber.subscribe.
		subscriber = new Subscriber();
		subscriber.setPerformanceWeight((float)0.15);
		subscriber.addSubscriberListener(this);
		
		// Set up the initial 10 stocks to display
		String[] secIDs = { "SUNW", "XCIT", "ELNK", "GCTY", "SCH", "ONSL", "EBAY", "MSFT", "INTC",  "QCOM" };
		TableModel tableModel = lastSaleTable.getModel();
		for (int i = 0; i < secIDs.length; i++) {
			// Goes through LastSaleTableModel.setValueAt, so rows 0 to 9 each get an uppercased
			// ID, a rowMap entry and a subscription; rows 10 to 19 stay empty.
			tableModel.setValueAt(secIDs[i], i, 0);
		}
		// Built after the table holds its 20 rows and 4 columns, giving a Cell[4][20] grid.
		lastSaleTable.setCellRenderer(new SampleCellRenderer(lastSaleTable));
	}

	//=============================
	// ISubscriberListener methods
	//=============================

	/**
	 * Called from the pub/sub client to update the GUI.
	 */
	public void dataReceived(String messageGroupID, Object messageID,
			Object[] messages)
	{
		
		// Each element is cast to LastSaleDO; any other type throws ClassCastException and leaves
		// the rest of the array unprocessed.
		for (int i = 0; i < messages.length; i++) {
			LastSaleDO lastSale = (LastSaleDO) messages[i];
			lastSaleTable.setValue(lastSale);
		}
	}
	
	/**
	 * @beaninfo bound: false expert: false
	 */
	public boolean getLastOnly()
	{
		return true;
	}
	
	class LastSaleTable extends XTable
	{
		/**
		 * Maps each uppercased security ID to an Integer[] of the rows showing it, in assignment
		 * order; setValueAt changes it while holding its monitor.
		 */
		private HashMap rowMap = new HashMap(20, 1f);
		private HashMap subjectMap = new HashMap(20, 1f);
		private LastSaleTableModel tableModel = new LastSaleTableModel();

		public LastSaleTable()
		{
			super();
			setModel(tableModel);
			// Fixed at 20 rows of four empty strings, matching the 20 logos the renderer puts in
			// column 0.
			for (int i = 0; i < 20; i++) {
				tableModel.addRow();
			}
		}

		public void setValue(LastSaleDO lastSale) 
		{
			tableModel.setValue(lastSale);
		}
		
		class LastSaleTableModel extends AbstractTableModel
		{
			final String[] columnNames = { COL_SECID, COL_PRICE, COL_TICK, COL_NET_CHANGE };
			Vector rows = new Vector();

			public int getColumnCount()
			{
				return columnNames.length;
			}

			public int getRowCount()
			{
				return rows.size();
			}

			public String getColumnName(int col)
			{
				if (col < 0 || col >= columnNames.length) {
					return null;
				}
				return columnNames[col];
			}

			public Object getValueAt(int row, int col)
			{
				if (row >= rows.size() || col < 0 || col >= columnNames.length) {
					return null;
				}
				Object[] data = (Object[]) rows.elementAt(row);
				return data[col];
			}

			public Class getColumnClass(int c)
			{
				// Uses the class of row 0's value, a String for every column because rows start as
				// empty strings and the shown paths store only strings.
				return getValueAt(0, c).getClass();
			}

			public boolean isCellEditable(int row, int col)
			{
				// Note that the data/cell address is constant,
				// no matter where the cell appears onscreen.
				if (col == 0) {
					return true;
				} else {
					return false;
				}
			}
			
			public void setValue(LastSaleDO lastSale) 
			{
				
				// Finds every row showing this security, so one message updates all of them. An ID
				// with no entry leaves rows null; the exception is caught and printed, and
				// listeners are still notified afterwards.
				Integer rows[] =(Integer[]) LastSaleTable.this.rowMap.get(lastSale.getSecurityID());
				// getModel returns this same model, so each write takes the non-ID branch of
				// setValueAt and fires a cell update.
				TableModel model = getModel();
				getColumnModel();
				lastSale.getSecurityID();
				try {
					int priceCol = 1;
					int tickCol = 2;
					int netChangeCol = 3;
					for (int i = 0; i < rows.length; i++) {
						
						// Example: a SUNW message with rowMap SUNW→[0, 3] writes price, tick and
						// net change as strings into rows 0 and 3.
						model.setValueAt(lastSale.getPrice().toString(),rows[i],priceCol );
						model.setValueAt(lastSale.getTick().toString(),rows[i],tickCol );
						model.setValueAt(lastSale.getNetChange().toString(),rows[i],netChangeCol );
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				fireTableDataChanged();
			}
			
			/*
			 * Don't need to implement this method unless your table's
			 * editable.
			 */
			public void setValueAt(Object value, int row, int col)
			{
				// Out-of-range rows or columns are ignored and fire no event.
				if (row >= 0 && row < rows.size() && col >= 0 && col < columnNames.length) {
					Object[] data = (Object[]) rows.elementAt(row);
					if (col == 0) { // security ID column
						String oldSecID = (String) data[col];
						// Trimming and uppercasing make " sunw " and "SUNW" the same security;
						// re-entering the current ID does nothing.
						String newSecID = ((String) value).trim().toUpperCase();
						if (oldSecID.equals(newSecID)) {
							return;
						}
						synchronized (rowMap) {
							if (!oldSecID.equals("") ) {
								Integer[] rows = (Integer[]) rowMap.get(oldSecID);
								if (rows != null) {
									clearRowButSecID(row);
									if (rows.length == 1) {
										rowMap.remove(oldSecID);
									} else {
										// Copies every index except this row; example: SUNW→[0, 3]
										// edited at row 3 becomes SUNW→[0].
										Integer[] newRows = new Integer[rows.length - 1];
										int newRowsIndex = 0;
										for (int k = 0; k < rows.length; k++) {
											if (((Integer) rows[k]).intValue() != row) {
												newRows[newRowsIndex++] = rows[k];
											}
										}
										rowMap.put(oldSecID, newRows);
									}
								}
								// Cancels only once no row shows the old ID, including when it had
								// no entry at all.
								if (!rowMap.containsKey(oldSecID)) {
									subscriber.cancel(oldSecID, "LAST_SALE", "SecurityID=" + oldSecID);
								}
							}
							// Clearing the cell stores an empty string and returns before the
							// closing event, so no cell update fires.
							if (newSecID.length() == 0) {
								data[col] = "";
								return; // empty, don't subscribe
							}
							int index = 0;
							// Appends this row to the new ID's list; example: MSFT→[7] assigned at
							// row 3 becomes MSFT→[7, 3].
							Integer[] rows = (Integer[]) rowMap.get(newSecID);
							if (rows == null) {
								rows = new Integer[1];
							} else {
								Integer[] newRows = new Integer[rows.length + 1];
								for (int k = 0; k < rows.length; k++) {
									newRows[k] = rows[k];
								}
								index = rows.length;
								rows = newRows;
							}
							rows[index] = new Integer(row);
							rowMap.put(newSecID, rows);
							data[col] = newSecID;
						}
						// Runs outside the lock on every assignment, even for IDs already shown in
						// other rows.
						subscriber.subscribe(newSecID, "LAST_SALE",
								"SecurityID=" + newSecID);
					} else {
						// The String cast means a value of any other type throws
						// ClassCastException before it is stored.
						String oldValue = (String) data[col];
						String newValue = (String) value;
						if (newValue != null && !newValue.equals(oldValue)) {
						}
						data[col] = value;
					}
					fireTableCellUpdated(row, col);
				}
			}

			private Object[] createRowData()
			{
				Object[] data = new Object[columnNames.length];
				for (int i = 0; i < data.length; i++) {
					data[i] = "";
				}
				return data;
			}

			public void addRow()
			{
				rows.addElement(createRowData());
				fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
			}

			public void removeRow(int row)
			{
				if (row >= 0 && row < rows.size()) {
					rows.removeElementAt(row);
					fireTableRowsDeleted(row, row);
				}
			}

			/**
			 * Keeps column 0, so the row's ID and its rowMap entry stay in place.
			 */
			public void clearRowButSecID(int row)
			{
				if (row >= 0 && row < rows.size()) {
					Object[] data = (Object[]) rows.elementAt(row);
					for (int i = 1; i < data.length; i++) {
						data[i] = "";
					}
					fireTableRowsUpdated(row, row);
				}
			}

			public void clearRow(int row)
			{
				if (row >= 0 && row < rows.size()) {
					rows.setElementAt(createRowData(), row);
					fireTableRowsUpdated(row, row);
				}
			}

			public void clearAll()
			{
				for (int row = 0; row < rows.size(); row++) {
					rows.setElementAt(createRowData(), row);
				}
				fireTableDataChanged();
			}

			public void deleteAll()
			{
				rows.removeAllElements();
				fireTableDataChanged();
			}
		}
	}

    public void writeExternal(ObjectOutput out) throws IOException 
    {
    	
    	// Put the persistence object into a PersistenceMap
    	PersistenceMap map = new PersistenceMap();
    	TableModel model = lastSaleTable.getModel();
    	// Writes one entry per row, keyed "0" to "19", with empty strings for unused rows.
    	for (int i = 0; i < model.getRowCount(); i++) {
    		String secID = (String) model.getValueAt(i, 0);
    		map.put(String.valueOf(i), secID);
    	}
    	out.writeObject(map);
    }
    
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
    {
    	
    	// Get the persistence object from the PersistenceMap
    	lateBindingMap = (PersistenceMap) in.readObject();
    	TableModel model = lastSaleTable.getModel();
    	// Restores keys from "0" upward for as many entries as the map holds. Each goes through
    	// setValueAt, cancelling a seeded ID no other row shows and subscribing the restored one;
    	// rows past the map's size keep their seeded IDs.
    	for (int i = 0; i < lateBindingMap.size(); i++) {
    		Object secID = lateBindingMap.get(String.valueOf(i));
    		model.setValueAt(secID, i, 0);
    	}
    }

}
