/*
 * Renders JTable cells by formatting numbers and dates as text and coloring each cell from its
 * selection, focus and editability, plus an optional alert mode chosen at construction. Swing
 * calls getTableCellRendererComponent for each cell and reuses this one label, so every call first
 * resets the background and border before applying the formatted value and colors. In the
 * diff-alert mode the renderer keeps the last unselected value it colored in prevValue and
 * compares the next one against it, so the result depends on the order in which cells are painted.
 */
package com.quarivan.ui.swing.util;

import com.quarivan.ui.swing.IXConstants;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class CellRenderer extends DefaultTableCellRenderer {
	
	/**
	 * Codes for the cellType field; the switch in the renderer treats any other value like
	 * TYPE_NORMAL through its default label.
	 */
	public final static byte TYPE_NORMAL = 0;
	public final static byte TYPE_DELTA_ALERT = 1;
	public final static byte TYPE_DIFF_ALERT = 2;

   protected Color selectedEditableCellBackground = IXConstants.COLOR_INPUT_BACKGROUND;
   protected Color defaultForeground;
   protected Color darkGreen = new Color( 21, 131, 21 ); 
	
   /**
    * Shared by all instances; "#,###.00" always prints two decimals with grouping, so 1234.5 shows
    * as 1,234.50 and 0.5 as .50 because no integer digit is required.
    */
   private static DecimalFormat decimalFormat = new DecimalFormat("#,###.00");
   private static DecimalFormat numberFormat = new DecimalFormat("#,###");
   private static SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yyyy");
   private byte cellType = TYPE_NORMAL;
   private Object prevValue;
   
   public CellRenderer()
   {
   		this(SwingConstants.LEFT);
   }
   
   public CellRenderer(int alignment)
   {	
	  this(alignment, TYPE_NORMAL);
   }

   public CellRenderer(int alignment, byte cellType)
   {	
	  setHorizontalAlignment(alignment);
  	  // Captures the foreground the label has before any cell is painted, so later calls can
  	  // restore it after a selection or alert color.
  	  this.defaultForeground = super.getForeground();
  	  this.cellType = cellType;
   }

    /**
     * Sets only colors, without formatting; it maps the view column to a model column because it
     * also queries the TableModel directly, which works in model indices.
     */
    public Component getTableCellRendererComponent2(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column)
    {
    	super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    	int realColumn = table.convertColumnIndexToModel(column);

    	if (isSelected)
    	{
    		if (table.isCellEditable(row, realColumn))
    			super.setBackground(selectedEditableCellBackground);
    		else
				super.setBackground(table.getSelectionBackground());
			super.setForeground(table.getSelectionForeground());
    	}
    	else
    	{
    		TableModel tableModel = (TableModel)table.getModel();
    		if (tableModel.isCellEditable(row, realColumn))
    		{
    			super.setBackground(IXConstants.COLOR_INPUT_BACKGROUND);
    		}
			else
			{
				super.setBackground(Color.white);
			}
			super.setForeground(defaultForeground);
    	}
    	return this;
    }
	 public Component getTableCellRendererComponent( JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column )
	 {

		   int realColumn = column;
		   // Reset first because the same label paints every cell; otherwise a focus or alert
		   // background from the previous cell would carry over.
		   setBackground(Color.white);
		   if ( hasFocus )
		   {
			  setBorder( UIManager.getBorder( "Table.focusCellHighlightBorder" ) );
			  // JTable.isCellEditable takes view indices, so the unconverted column fits here.
			  if ( table.isCellEditable( row, realColumn ) )
			  {
				 super.setForeground( UIManager.getColor( "Table.focusCellForeground" ) );
				 super.setBackground( UIManager.getColor( "Table.focusCellBackground" ) );
			  }
		   }
		   else
		   {
			  setBorder( noFocusBorder );
		   }

		   if ( value instanceof Double )
			  setValue( decimalFormat.format( value ) );
		   else
			  if ( value instanceof Integer )
				 setValue( numberFormat.format( value ) );
			  else
				if ( value instanceof Date )
				   setValue( dateFormat.format( (Date) value ) );
			  else
				 setValue( value );

		   // Selection colors override the focus colors set above; unselected cells keep any focus
		   // background unless an alert branch resets it.
		   if ( isSelected )
		   {
			  if ( table.isCellEditable( row, realColumn ) )
				 super.setBackground( selectedEditableCellBackground );
			  else
				 super.setBackground( table.getSelectionBackground() );
		      super.setForeground( table.getSelectionForeground() );
		   }
		   else
		   {
			   switch (cellType)
			   {
			   default:
			   case TYPE_NORMAL:
			   {
			    	super.setForeground( defaultForeground );
			   	break;
			   }
			   case TYPE_DELTA_ALERT:
					  // The sign decides the color: 2.5 is green, -2.5 red and 0.0 the default;
					  // non-Double values get the default foreground.
					  if ( value instanceof Double )
					  {
						  double val = ( (Double) value ).doubleValue();
						  if ( val > 0.0 )
						  {
							 setForeground( darkGreen );
						  }
						  else
							if ( val < 0.0 )
						  {
							 setForeground( Color.RED );
						  }
						  else
						  {
							 setBackground( Color.WHITE );
							 setForeground( defaultForeground );
						  }
					  }
					  else
						  setForeground( defaultForeground );
				  break;
			   case TYPE_DIFF_ALERT:
			  		// prevValue is an instance field shared by every cell this renderer paints;
			  		// the first value only sets the baseline and is drawn in the default color.
			  		if (prevValue == null)
			  		{
						 setForeground( defaultForeground );
						 // remember the first value so later values can be compared
						 prevValue = value;
			  			break;
			  		}
			
					  // Example: after painting 5.0, a next value of 7.0 turns green and 3.0 red;
					  // if either value is not a Double, the default color is used.
					  if ( value instanceof Double && prevValue instanceof Double )
					  {
						  double prev = ( (Double) prevValue ).doubleValue();
						  double val = ( (Double) value ).doubleValue();
						  if ( val > prev )
						  {
							 setForeground( darkGreen );
						  }
						  else
						    if ( val < prev )
						  {
							 setForeground( Color.RED );
						  }
						  else
						  {
							 setBackground( Color.WHITE );
							 setForeground( defaultForeground );
						  }
					  }
					  else
						  setForeground( defaultForeground );
					  // Selected cells skip this branch, so they never move the baseline.
					  prevValue = value;
			   	break;
				}	  
		   }

		   return this;
	   }
   
}
