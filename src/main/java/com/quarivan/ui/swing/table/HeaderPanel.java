/*
 * Draws a strip of column headings above an XTable, one raised box per model column with the
 * centered name, and lets the user resize columns by dragging a box edge. getColumnWidths fills
 * columnWidths, which paint and the mouse handlers read, so it must run before either. Moving near
 * a right edge selects dragColumn and the resize cursor, pressing copies the widths into
 * originalDragWidths, and dragging records dragDifference and sets dragging. The next
 * getColumnWidths call consumes that flag and returns redistributed widths.
 */
package com.quarivan.ui.swing.table;

import com.quarivan.ui.swing.XTable;

import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableModel;

public class HeaderPanel extends JPanel
{
	private final static Cursor DEFAULT_CURSOR = new Cursor (Cursor.DEFAULT_CURSOR);
	private final static Cursor COLUMN_RESIZE_CURSOR = new Cursor (Cursor.W_RESIZE_CURSOR);
	private final static int MINIMUM_COLUMN_WIDTH = 10;

	private XTable             table;
	private int[]              columnWidths;
	private int                tableWidth;
	private boolean            dragging = false;
	private int                dragColumn = -1;
	private int                dragDifference;
	private int[]              originalDragWidths;
	private int                headerMargin;
	
	public HeaderPanel (XTable masterTable)
	{
		table = masterTable;
		TableModel theModel = table.getModel ();
		setMargin (2);
		
		try
		{
			jbInit ();
		}
		catch (Exception e)
		{
		}
	}

	public void addNotify()
	{
		super.addNotify ();
		
		FontMetrics fm = getFontMetrics (getFont ());
		
		int height = fm.getHeight ();
		int width = table.getWidth ();
		// Width follows the table; height is one line of text plus headerMargin.
		setSize (width, height + headerMargin);
		setPreferredSize (getSize ());
	}

	void jbInit() throws Exception
	{
		addMouseListener (new MouseAdapter()
		{
			public void mousePressed (MouseEvent e)
			{
				this_mousePressed (e);
			}
			
			public void mouseReleased (MouseEvent e)
			{
				this_mouseReleased (e);
			}
		});
		
		addMouseMotionListener (new MouseMotionAdapter()
		{
			public void mouseMoved (MouseEvent e)
			{
				this_mouseMoved (e);
			}
			
			public void mouseDragged (MouseEvent e)
			{
				this_mouseDragged (e);
			}
		});
		
		setLayout (null);
	}

	public int[] getColumnWidths ()
	{
		// A pending drag is applied once: the flag is cleared and drag-based widths are returned
		// instead of the table-width adjustment.
		if (dragging)
		{
			dragging = false;
			return getDragColumnWidths (dragColumn, dragDifference);
		}
		
		TableModel dataModel = table.getModel ();

		FontMetrics fm         = getFontMetrics (getFont ());
		int         margin     = table.getColumnModel().getColumnMargin();
		int         columns    = dataModel.getColumnCount();
		int         totalMargin = columns * margin;

		// If the column width cache is dirty
		// we must compute it from scratch.
		
		if (columnWidths == null || columns == 0 || columnWidths.length !=
		          dataModel.getColumnCount())
		{
			tableWidth = table.getWidth();
			columnWidths = new int[columns];
			// A rebuilt cache splits the width evenly after margins, so a 400-pixel table with 4
			// columns and margin 1 gives (400-4)/4 = 99 each; originalDragWidths is allocated here
			// to match.
			int width = columns == 0 ? 0 : (tableWidth - totalMargin) / columns;
			for (int col = 0;col < columns;col++)
			{
				columnWidths[col] = width;
			}
			originalDragWidths = new int[columns];
			return columnWidths;
		}
			
		// Modify the existing widths based on the WIDTH of the table (changing).

		int oldTableWidth = tableWidth;
		tableWidth = table.getWidth();
		int tableWidthDelta = tableWidth - oldTableWidth;
		// columns is nonzero here, since zero columns take the rebuild path; with the following
		// check the share is floored, so a -10 change over 3 columns gives -4, not -3.
		int cellDelta = tableWidthDelta / columnWidths.length;
		//if the delta doesn't divide evenly then steal from the end of table.
		if (cellDelta * columnWidths.length > tableWidthDelta)
			cellDelta--;

		// Assign an equal amount of the delta to all columns.
		// add to last column what we loose to integer math.
		int width = 0;
		int col = 0;
		for (col = 0;col < columnWidths.length;col++)
		{
			columnWidths[col] += cellDelta;
			width += columnWidths[col];
		}
		// The last column absorbs the remainder, leaving the total one pixel short of the table: 4
		// columns of 99 growing from 400 to 410 become 101 each, and the last gains 410-4-404-1 =
		// 1 to reach 102.
		columnWidths[col-1] += tableWidth - totalMargin - width - 1;

		return columnWidths;
	}
	
	private int[] getDragColumnWidths (int col, int diff)
	{
		return autoResizeAllColumns (col, diff);
	}
	
	private int[] autoResizeAllColumns (int dragColumn, int dragDifference)
	{
		TableModel dataModel = table.getModel();
		int        columns = dataModel.getColumnCount();
			
		if (dragColumn >= 0 && dragColumn < columns)
		{
		    FontMetrics fm = getFontMetrics (getFont ());
		    int margin = table.getColumnModel ().getColumnMargin ();
		    int oldTableWidth = tableWidth;
		    // This local width shadows the field, so the cached tableWidth is not updated by a
		    // drag.
		    int tableWidth = table.getWidth ();
		    int totalMargin = columns*margin;
		    int tableWidthDelta = tableWidth - oldTableWidth;
		    // A single column has no other column to share the drag with.
		    int otherColumns = Math.max(1, originalDragWidths.length - 1);
		    // Each other column gives up an equal share of the drag, and the drag column takes
		    // what is left.
		    int cellDelta = dragDifference / otherColumns;
		    int dragColumnWidth = originalDragWidths [dragColumn]
		                            + dragDifference;

		    int width = 0;
		    if (dragColumnWidth <= MINIMUM_COLUMN_WIDTH)
		    {
		    	// A drag column pushed to the minimum stays at MINIMUM_COLUMN_WIDTH and the others
		    	// grow instead: with 4 columns of 99 in a 400 table and column 0 dragged by -95,
		    	// (10-4-95)/3 = -29, so the others become 128 and the last gets 1 more.
		    	cellDelta = ((MINIMUM_COLUMN_WIDTH - dragColumnWidth) +
		    	   dragDifference) / otherColumns;
		    	columnWidths [dragColumn] = MINIMUM_COLUMN_WIDTH;
		    	width = MINIMUM_COLUMN_WIDTH;
		    }
		    	    
		    for (int col = 0;col < originalDragWidths.length;col++)
		    {
		    	if (col == dragColumn)
			        continue;
			        
			    int delta = originalDragWidths [col] - cellDelta;    
			    if (delta <= MINIMUM_COLUMN_WIDTH)
			    {
			    	columnWidths [col] = MINIMUM_COLUMN_WIDTH;
			    }
			    else
			    {
			        columnWidths[col] = (originalDragWidths [col] -
			        	cellDelta);
			    }
			    width += columnWidths[col];
			}

			if (dragColumnWidth <= MINIMUM_COLUMN_WIDTH)
			{
				// If the drag column is being minimized, then
				// take all extra space and add to the last column.
			    columnWidths [columns - 1] +=
					tableWidth - totalMargin - width - 1;
			}
			else
			{
				// For example, 4 columns of 99 with column 0 dragged by +30 shrink the others by
				// 10 to 89, and column 0 becomes 400-4-267-1 = 128.
				columnWidths [dragColumn] = tableWidth - totalMargin -
				       width - 1;
			}
			
			return columnWidths;
		}

		return new int[0];
	}
	
	public void setMargin (int newMargin)
	{
		headerMargin = newMargin;
	}
	
	public void paint (Graphics g)
	{
		super.paint (g);
		
		TableModel dataModel = table.getModel ();

		FontMetrics fm         = g.getFontMetrics ();
		int         textHeight = fm.getHeight ();
		int         y          = textHeight;
		int         cellHeight = getHeight ();
		int         heightDiff = cellHeight / 2 - textHeight / 2;
		int         margin     = table.getColumnModel().getColumnMargin();
		int         columns    = dataModel.getColumnCount();
		int         textY      = y - heightDiff - headerMargin;
		int         x          = 0;
		int         lineMargin = margin / 2;
		
		for (int col = 0;col < columns;col++)
		{
			String      text         = dataModel.getColumnName(col);
			int         cellWidth    = columnWidths [col];
			int         textWidth    = fm.stringWidth(text);
			int         widthDiff    = cellWidth / 2 - textWidth / 2;
			int         textX        = x + widthDiff + headerMargin;
			
			// Text is clipped to the cell inset by headerMargin, so a long name is cut off; the
			// clip is then widened to take in the margin for the border.
			g.setClip (x + headerMargin, y - textHeight, cellWidth -
			   headerMargin, textHeight);
			g.drawString(text, textX, textY);
			
			g.setClip (x, y - textHeight, cellWidth + headerMargin +
			   margin, textHeight);
			
			g.draw3DRect(x, y-textHeight,
			   cellWidth + margin, textHeight - 1, true);
		
			x += cellWidth + margin;
		}
	}
	
	private void this_mouseMoved (MouseEvent e)
	{
		int x = e.getX ();
		int cellX = 0;
		int margin = table.getColumnModel ().getColumnMargin ();
		
		dragColumn = -1;
		for (int col = 0;col < columnWidths.length;col++)
		{
			cellX += columnWidths [col] + margin;
			// The hit zone reaches headerMargin+2 pixels either side of each right edge, and the
			// first matching column wins.
			if (cellX - headerMargin - 2 <= x && x <= cellX + headerMargin + 2)
			{
				dragColumn = col;
				break;
			}
		}
		
		if (dragColumn != -1)
			setCursor (COLUMN_RESIZE_CURSOR);
		else
			setCursor (DEFAULT_CURSOR);
	}
	
	private void this_mouseDragged (MouseEvent e)
	{
		// Compares against the exact Cursor instance set by this_mouseMoved, so only a drag begun
		// on an edge resizes.
		if (getCursor() != COLUMN_RESIZE_CURSOR)
			return;
			
		if (dragColumn >= 0 &&
			dragColumn <= table.getColumnCount() - 1)
		{
			// An active cell edit is cancelled before widths change.
			if (table.isEditing() == true)
			   table.editingCanceled(new ChangeEvent(this));
			   
			dragging = true;

			int width = 0;
			for (int col = 0;col <= dragColumn;col++)
			{
				width += originalDragWidths [col];
			}
			
			// Distance from the pointer to the dragged column's right edge at press time, summed
			// from the copied widths without margins.
			dragDifference = e.getX () - width;
			
			revalidate ();
			repaint();

			table.revalidate();
			table.repaint();
		}
	}
	
	private void this_mousePressed (MouseEvent e)
	{
		if (getCursor () != COLUMN_RESIZE_CURSOR)
			return;

		// The snapshot makes every drag step measure from the widths at press time rather than
		// accumulating.
		System.arraycopy (columnWidths, 0,
				originalDragWidths, 0,
				columnWidths.length);
	}
	void this_mouseReleased (MouseEvent e)
	{
		if (table.isEditing() == true)
			table.editingCanceled(new ChangeEvent(this));
	}
}
