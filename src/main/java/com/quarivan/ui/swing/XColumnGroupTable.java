/*
 * A JTable with a ColumnGroupTableHeader driven by a TableColumnGroupModel: the constructors hand
 * the table that model's column model and give the model to the header.
 */
package com.quarivan.ui.swing;

import com.quarivan.ui.swing.cgtable.ColumnGroupTableHeader;
import com.quarivan.ui.swing.cgtable.DefaultColumnGroupTableColumnModel;
import com.quarivan.ui.swing.cgtable.TableColumnGroupModel;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * XColumnGroupTable (custom table) supports two levels of column headers grouping the columns
 * into subheaders under a top-level header. 
 *
 */
public class XColumnGroupTable extends JTable
{
    /**
     * Set first by createDefaultTableHeader during JTable's construction, then replaced by any
     * model the caller supplies.
     */
    private TableColumnGroupModel groupModel;
    
    /**
     * Returns the internal group model.
     */
    public TableColumnGroupModel getGroupModel() {
    	return groupModel;
    }

	public XColumnGroupTable()
	{
		super();
	}

	public XColumnGroupTable(TableModel dm)
	{
	    this (dm, null);
	}

	public XColumnGroupTable(TableModel dm, TableColumnGroupModel gm)
	{
	    // A null gm passes a null column model, so JTable builds its own default one.
	    super(dm, gm == null? null:gm.getColumnModel());
	    if (gm != null) {
			((ColumnGroupTableHeader)tableHeader).setGroupModel(gm);            
	        groupModel = gm;
	    }
	}

	public XColumnGroupTable(TableModel dm, TableColumnGroupModel gm, ListSelectionModel sm)
	{
	    super(dm, gm == null? null:gm.getColumnModel(), sm);
	    if (gm != null) {
			((ColumnGroupTableHeader)tableHeader).setGroupModel(gm);            
	        groupModel = gm;
	    }
	}

	protected JTableHeader createDefaultTableHeader() {
		if (groupModel == null) {
			// JTable's constructor calls this before the subclass constructor body runs, so
			// groupModel is still null here and a default model wraps the current column model.
			groupModel = new DefaultColumnGroupTableColumnModel(getColumnModel());
		}
		return new ColumnGroupTableHeader(groupModel);
	}
}
