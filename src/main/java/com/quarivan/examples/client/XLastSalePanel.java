/*
 * Shows a Swing table of last-sale quotes with twenty rows. Typing a security ID into a row's
 * first column subscribes to that security's LAST_SALE feed. Incoming LastSaleDO messages then
 * fill the price, tick and net change cells of every row holding that ID. The nested table model
 * keeps a map from each ID to the rows that show it; it uses the map both to route updates and to
 * cancel a subscription only when no row holds the ID any more. The subscriber is created in
 * postInit before the default IDs are written, because writing an ID calls the subscriber.
 * Persistence saves only the ID column and replays it through the same path, so restoring a panel
 * also resubscribes.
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
 * The Panel class creating the JPanel object that shows last sale data.
 */

public class
XLastSalePanel extends JPanel implements ISubscriberListener, Externalizable
{
	static final long serialVersionUID = 1001L;
	protected Subscriber subscriber;
    static final String COL_SECID = "Sec ID";
    static final String COL_PRICE = "Price";
    static final String COL_TICK = "Tick";
    static final String COL_NET_CHANGE = "Net Change";
    PersistenceMap lateBindingMap = null;
    
    JPanel mainPanel = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    JScrollPane jScrollPane1 = new JScrollPane();
    BorderLayout borderLayout2 = new BorderLayout();
    /**
     * Built during field initialisation, so its twenty empty rows exist before the constructor
     * body runs postInit.
     */
    LastSaleTable lastSaleTable = new LastSaleTable();

    public XLastSalePanel()
    {
        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Runs even if the layout setup threw, so the subscriber and the default rows are still
        // set up.
        postInit();
    }

    private void jbInit()
        throws Exception
    {
        this.setLayout(borderLayout1);
        mainPanel.setLayout(borderLayout2);
        this.setBorder(new TitledBorder(BorderFactory.createEmptyBorder(4,
            4,
            4,
            4),
            "Last Sale (XTable)"));
        this.add(mainPanel, BorderLayout.CENTER);
        mainPanel.add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(lastSaleTable, null);
    }

    private void postInit()
    {
        subscriber = new Subscriber();
        subscriber.setPerformanceWeight(.5f);
        subscriber.addSubscriberListener(this);
        // Ten default IDs go into rows 0 to 9; the remaining ten rows stay blank and unsubscribed.
        String secIDs[] = {
            "SUNW", "XCIT", "ELNK", "GCTY", "SCH",
            "ONSL", "EBAY", "MSFT", "INTC", "QCOM"
        };
        TableModel tableModel = lastSaleTable.getModel();
        for(int i = 0; i < secIDs.length; i++) {
            // Goes through the model's setValueAt, so each default ID is normalised, recorded in
            // the row map and subscribed.
            tableModel.setValueAt(secIDs[i], i, 0);
        }
        
        lastSaleTable.setOpaque(true);
    }

    /**
     * Each message is cast to LastSaleDO, so only that type may be delivered here; the secID and
     * subject arguments are not used, since rows are found by the security ID inside each message.
     */
    public void dataReceived(String secID, Object subject, Object messages[]) {
        
        for(int i = 0; i < messages.length; i++) {
            LastSaleDO lastSale = (LastSaleDO)messages[i];

            lastSaleTable.setValue(lastSale);
        }
    }
    
    /**
     * Reported by XLastSalePanelBeanInfo as the bean's read-only lastOnly property.
     */
    public boolean getLastOnly()
    {
        return true;
    }
    
    class LastSaleTable extends XTable
    {
        /**
         * Maps each normalised security ID to an Integer array of the row indexes showing it; one
         * ID may appear in several rows, and an ID stays a key only while at least one row holds
         * it.
         */
        private HashMap rowMap = new HashMap(20, 1f);
        private HashMap subjectMap = new HashMap(20, 1f);
        private LastSaleTableModel tableModel = new LastSaleTableModel();
        
        public LastSaleTable()
        {
            super();
            this.setModel(tableModel);
            
            // Create 20 rows.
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
            final String[] columnNames = {
                COL_SECID, COL_PRICE, COL_TICK, COL_NET_CHANGE
            };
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
                if (col >= 0 && col < columnNames.length) {
                    return columnNames[col];
                } else {
                    return null;
                }
            }

            public Object getValueAt(int row, int col)
            {
                if (row < rows.size() && col >= 0 && col < columnNames.length) {
                    Object[] data = (Object[]) rows.elementAt(row);
                    return data[col];
                } else {
                    return null;
                }
            }

            /**
             * Uses row 0 to decide a column's class; cells start as empty strings and later hold
             * strings, so this gives String for every column while the table has rows.
             */
            public Class getColumnClass(int c) {
                return getValueAt(0, c).getClass();
            }
            
            /**
             * Only the ID column can be edited; the other columns are filled from the feed.
             */
            public boolean isCellEditable(int row, int col)
            {
                if (col == 0) {
                    return true;
                } else {
                    return false;
                }
            }
            
            /**
             * Looks up the rows for the message's security ID and writes the toString of price,
             * tick and net change into each through setValueAt, which fires one cell update per
             * cell; with SUNW in rows 0 and 5, six cells change. An exception while writing is
             * printed and the remaining cells are skipped, then the whole table is repainted.
             */
            public void setValue(LastSaleDO lastSale)
            {
                Integer[] rows = (Integer[])rowMap.get(lastSale.getSecurityID());
                TableModel model = getModel();
                getColumnModel();
                lastSale.getSecurityID();
                try {
                    int priceCol = 1;
                    int tickCol = 2;
                    int netChangeCol = 3;
                    for (int i = 0; i < rows.length; i++) {
                        model.setValueAt(lastSale.getPrice().toString(),
                                         rows[i], priceCol);
                        model.setValueAt(lastSale.getTick().toString(),
                                         rows[i], tickCol);
                        model.setValueAt(lastSale.getNetChange().toString(),
                                         rows[i], netChangeCol);
                    }
                }catch(Exception ex) {
                    ex.printStackTrace();
                }
                fireTableDataChanged();
            }
            
            /**
             * Out-of-range cells are ignored. For column 0 the value must be a non-null String; it
             * is trimmed and upper-cased, and the row moves from its old ID's entry in the row map
             * to the new one. Example: with SUNW in rows 0 and 5, entering " msft" in row 0 clears
             * row 0's data cells, leaves SUNW mapped to [5] without cancelling, appends 0 to
             * MSFT's rows and subscribes to MSFT.
             */
            public void setValueAt(Object value,
                                   int row,
                                   int col)
            {
                if (row < 0 || row >= rows.size() || col < 0 ||
                    col >= columnNames.length) {
                    return;
                }
                Object[] data = (Object[]) rows.elementAt(row);
                if (col == 0) {
                    String oldSecID = (String) data[col];
                    String newSecID = ((String) value).trim().toUpperCase();
                    // An edit that normalises to the current ID does nothing, so retyping the same
                    // ID does not resubscribe.
                    if (oldSecID.equals(newSecID)) {
                        return;
                    }
                    // Row-map changes for one edit are made under the map's lock, so they do not
                    // interleave with another thread's edit holding the same lock.
                    synchronized(rowMap) {

                        // Remove the old pending subscription info if exists
                        if (!oldSecID.equals("")) {
                            Integer[] rows = 
                                (Integer[])rowMap.get(oldSecID);
                            if (rows != null) {
                                // Blanks the old security's price data so the row shows nothing
                                // until the new ID's first message.
                                clearRowButSecID(row);
                                // When the row was the last one for the ID, the key is dropped
                                // entirely, which is what triggers the cancel below.
                                if (rows.length == 1) {
                                    rowMap.remove(oldSecID);
                                } else {
                                    Integer[] newRows = new Integer[rows.length - 1];
                                    // Keeps every entry except this row, in order, in an array one
                                    // shorter.
                                    for (int k = 0, newRowsIndex = 0; k < rows.length; k++) {
                                        if (rows[k].intValue() != row) {
                                            newRows[newRowsIndex++] = rows[k];
                                        }
                                    }
                                    rowMap.put(oldSecID, newRows);
                                }
                            }
                            // Cancels only when no other row still shows the old ID, so a security
                            // shared by several rows keeps its feed.
                            if (!rowMap.containsKey(oldSecID)) {
                                subscriber.
                                    cancel(oldSecID, "LAST_SALE",
                                           "SecurityID=" + oldSecID);
                            }
                        }
                        // A blank entry leaves the row empty with no subscription.
                        if (newSecID.length() == 0) {
                            data[col] = "";
                            return;
                        }
                        
                        // Create the new subscription info.
                        int index = 0;
                        Integer[] rows = (Integer[])rowMap.get(newSecID);
                        // The first row for an ID gets a one-element array; otherwise the array is
                        // copied one longer and this row is appended at the end.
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
                    // Called outside the lock and for every row that takes the ID, including when
                    // another row already subscribed to it.
                    subscriber.
                        subscribeLast(newSecID, "LAST_SALE", "SecurityID=" + newSecID);
                } else {
                    // Data columns store the value as given; the cast means a non-String value
                    // fails here.
                    String oldValue = (String) data[col];
                    String newValue = (String) value;
                    if (newValue != null && !newValue.equals(oldValue)) {
                    }
                    data[col] = value;
                }
                fireTableCellUpdated(row, col);
            }

            /**
             * Every cell starts as an empty string rather than null, so getColumnClass and the ID
             * comparison in setValueAt work on a fresh row.
             */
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
                if (row < 0 || row >= rows.size()) {
                    return;
                }
                rows.removeElementAt(row);
                fireTableRowsDeleted(row, row);
            }
            
            /**
             * Keeps the ID in column 0 and blanks the rest, leaving the row map and subscriptions
             * as they are.
             */
            public void clearRowButSecID(int row)
            {
                if (row < 0 || row >= rows.size()) {
                    return;
                }
                Object[] data = (Object[])rows.elementAt(row);
                for (int i = 1; i < data.length; i++) {
                    data[i] = "";
                }
                fireTableRowsUpdated(row, row);
            }
            
            /**
             * Replaces the whole row, ID included, working on the cells only; the row map and
             * subscriptions are left as they are.
             */
            public void clearRow(int row)
            {
                if (row < 0 || row >= rows.size()) {
                    return;
                }
                rows.setElementAt(createRowData(), row);
                fireTableRowsUpdated(row, row);
            }
            
            public void clearAll()
            {
                for (int row = 0; row < rows.size(); row++) {
                    rows.setElementAt(createRowData(), row);
                }
                fireTableDataChanged();
            }
            
            /**
             * Removes every row without touching the row map or subscriptions.
             */
            public void deleteAll()
            {
                rows.removeAllElements();
                fireTableDataChanged();
            }
            
        }
    }

	/**
	 * Saves only the ID column, one entry per row keyed by the row index as a string, "0" to "19"
	 * for the twenty rows; blank rows are saved as empty strings.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		PersistenceMap map = new PersistenceMap();
		TableModel model = lastSaleTable.getModel();
		for (int i = 0; i < model.getRowCount(); i++) {
			String secID = (String) model.getValueAt(i, 0);
			map.put(String.valueOf(i), secID);
		}
		out.writeObject(map);
	}

	/**
	 * Runs on a panel made by the public no-arg constructor, so the ten default IDs are already
	 * subscribed. Each saved ID is written back through setValueAt, which cancels a replaced
	 * default and subscribes the saved one. Keys are read from "0" up to the map size minus one,
	 * and indexes past the table's rows are ignored by setValueAt.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException
	{
		lateBindingMap = (PersistenceMap) in.readObject();
		TableModel model = lastSaleTable.getModel();
		for (int i = 0; i < lateBindingMap.size(); i++) {
			Object secID = lateBindingMap.get(String.valueOf(i));
			model.setValueAt(secID, i, 0);
		}
	}
}
