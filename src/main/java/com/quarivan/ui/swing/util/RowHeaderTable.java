package com.quarivan.ui.swing.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractListModel;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * RowHeaderTable is JTable that contains the row headers.
 */
public class RowHeaderTable extends JTable
{

   private static final long serialVersionUID = 1L;
   
   /**
    * Shared by every instance and every editor. The pattern prints month and day without leading
    * zeros.
    */
   private static SimpleDateFormat dateFormatter = new SimpleDateFormat("M/d/yyyy");
   
   /**
    * One editor instance is reused for every Date column that getCellEditor falls back on, instead
    * of building a new one per call.
    */
   private FormattedTextFieldCellEditor dateRenderer;

   // JList instance to serve as the row header
   private JList rowHeader;

   private boolean rowHeaderEnabled;

   /**
    * Constructs an instance of RowHeaderTable with the row header enabled.
    */
   public RowHeaderTable()
   {
      this(true);
   }
   
   public RowHeaderTable(TableModel tableModel)
   {
      // Runs the full initialization against the default model first. A null model keeps that
      // default model.
      this(true);
      if (tableModel != null) {
         setModel(tableModel);
      }
   }
   
   /**
    * Constructs an instance of RowHeaderTable
    * 
    * @param rowHeaderEnabled
    *           true to create the row header
    */
   public RowHeaderTable(boolean rowHeaderEnabled)
   {

      // Must exist before postInit, because getCellEditor can hand it out as soon as the table is
      // usable.
      dateRenderer = new FormattedTextFieldCellEditor(new JFormattedTextField());
      
      this.rowHeaderEnabled = rowHeaderEnabled;
      initialize();

      // post-initialization
      postInit();
   }

   /**
    * Performs post-intialization.
    */
   private void postInit()
   {

      // Create the row header
      if (rowHeaderEnabled) {
         // The list is created only when enabled. Otherwise rowHeader stays null and
         // getRowHeaderView returns null.
         rowHeader = new JList();
         RowHeaderModel rowHeaderModel = new RowHeaderModel(this, rowHeader);

         rowHeader.setModel(rowHeaderModel);
         rowHeader.setBackground(getTableHeader().getBackground());

         // Keep the row header narrow until the table has rows
         rowHeader.setFixedCellWidth(1);

         // Set the cell renderer for the row header
         rowHeader.setCellRenderer(new RowHeaderRenderer(this));
      }

      // The row header list uses the table row height for its rows
      setRowHeight(18);
      
      // Runs against whatever model is set at this point, so the renderers reflect only the
      // columns known now.
      resetColumnCellRenderers();

   }

   public void resetColumnCellRenderers()
   {
      TableColumnModel columnModel = getColumnModel();
      TableModel tableModel = getModel();
      for (int i = 0; i < columnModel.getColumnCount(); i++) {
         TableColumn column = columnModel.getColumn(i);
         Class clazz = tableModel.getColumnClass(i);
         // An editable first row takes precedence over the column class. An empty model skips this
         // test and falls through to the class checks.
         if (tableModel.getRowCount() > 0 && tableModel.isCellEditable(0, i)) {
            column.setCellRenderer(new CellRenderer(4));
         } else if (clazz.isPrimitive() || clazz == Byte.class
               || clazz == Character.class || clazz == Short.class
               || clazz == Integer.class || clazz == Long.class
               || clazz == Float.class || clazz == Double.class
               || clazz == Date.class) {
            column.setCellRenderer(new CellRenderer(4));
         } else if (clazz == Boolean.class) {
            column.setCellRenderer(new CellRenderer(0));
         } else if (clazz == java.lang.String.class) {
            column.setCellRenderer(new CellRenderer(2));
         } else {
            column.setCellRenderer(new CellRenderer(2));
         }
         // Every pass resets all columns to this width, discarding any user resizing.
         column.setPreferredWidth(90);
      }
   }

   /**
    * Keeps the row header's list rows the same height as the table rows so the numbers line up.
    */
   public void setRowHeight(int rowHeight)
   {
      super.setRowHeight(rowHeight);
      // rowHeader is null until postInit creates it, and stays null when the row header is
      // disabled.
      if (rowHeader != null) {
         // The prototype gives the list a size hint. The fixed height below is what actually sets
         // each row's height.
         rowHeader.setPrototypeCellValue(new Integer(rowHeight));
         rowHeader.setFixedCellHeight(rowHeight);
      }
   }

   /**
    * Returns the row header view.
    */
   public Component getRowHeaderView()
   {
      return rowHeader;
   }

   /**
    * Wraps the specified table model in a TableSorter.
    * @param tableModel Table model to wrap. If null and a TableSorter is
    *   in use, the sorter's underlying model is restored.
    */
   public void setTableSorter(TableModel tableModel) {
      if (tableModel != null) {
         // The table's model becomes the sorter, so getModel returns the wrapper. Use
         // getTableModel to reach the wrapped model.
         TableSorter sorterModel = new TableSorter(tableModel);
         setModel(sorterModel);
         sorterModel.setTableHeader(getTableHeader());
         getTableHeader().setToolTipText("Click to specify sorting; Control-Click to specify secondary sorting");
      } else {
         // A null argument with no sorter in place leaves the model unchanged.
         if (getModel() instanceof TableSorter) {
            TableSorter sorter = (TableSorter)getModel();
            setModel(sorter.getTableModel());
         }
      }
   }
   
   /**
    * Returns TableModel used by this instance. If TableSorter is used
    * then it returns the table model set by the setTableSorter() method
    * otherwise it returns the specified model as in setModel().
    */
   public TableModel getTableModel() {
      TableModel model = getModel();
      if (getModel() instanceof TableSorter) {
         return ((TableSorter)model).getTableModel();
      }
      return model;
   }
   
   @Override
   public TableCellEditor getCellEditor(int row, int column)
   {
      // An editor from the column or the class defaults wins. The fallbacks below apply only when
      // super returns null.
      TableCellEditor editor = super.getCellEditor(row, column);
      if (editor != null) {
         return editor;
      }
      row = convertRowIndexToModel(row);
      column = convertColumnIndexToModel(column);
      Class c = getModel().getColumnClass(column);
      if (c == Integer.class || c == Short.class || c == Long.class
            || c == Float.class || c == Double.class) {
         // A new editor is built on every call for these types. The value handed back is still the
         // raw text, not a Number.
         return new FormattedTextFieldCellEditor(new JFormattedTextField(NumberFormat.getInstance()));
      } else if (c == Byte.class || c == Character.class) {
         return new FormattedTextFieldCellEditor(new JFormattedTextField());
      } else if (c == Boolean.class) {
         return new DefaultCellEditor(new JCheckBox());
      } else if (c == Date.class) {
         return dateRenderer;
      } else if (c.isEnum()) {
         // The combo box lists the constants in declaration order.
         Object[] enumVals = c.getEnumConstants();
         JComboBox comboBox = new JComboBox(enumVals);
         return new DefaultCellEditor(comboBox);
      }
      return new FormattedTextFieldCellEditor(new JFormattedTextField());
   }

   /**
    * Sets the initial size.
    */
   private void initialize()
   {
      this.setSize(300, 200);
   }

   // Class for the list that serves as the row header
   // This list implements only the methods of the
   // ListModel interface required for this application
   private class RowHeaderModel extends AbstractListModel
   {
      JTable table;
      JList list;

      public RowHeaderModel(JTable table, JList list)
      {
         this.table = table;
         this.list = list;
      }

      /**
       * Besides reporting the size, this keeps the list 1 pixel wide while the table is empty. A
       * width of -1 lets the list size itself from its values once rows exist.
       */
      public int getSize()
      {
         int size = table.getRowCount();
         if (size == 0) {
            list.setFixedCellWidth(1);
         } else {
            list.setFixedCellWidth(-1);
         }
         return size;
      }

      public Object getElementAt(int index)
      {
         // Row labels are 1-based and space-padded, e.g. index 0 gives " 1 ".
         return " "+(index+1)+" ";
      }
   }

   /**
    * Renderer for the row header.
    */
   private class RowHeaderRenderer extends JLabel implements ListCellRenderer
   {
      private JTable table;

      /**
       * Constructs RowHeaderRenderer
       * 
       * @param table
       *           user table
       */
      public RowHeaderRenderer(JTable table)
      {
         this.table = table;

         // The header's colors and font are copied once here, so later changes to the header are
         // not picked up.
         JTableHeader header = table.getTableHeader();
         setOpaque(true);
         setBorder(UIManager.getBorder("TableHeader.cellBorder"));
         setHorizontalAlignment(CENTER);
         setForeground(header.getForeground());
         setBackground(header.getBackground());
         setFont(header.getFont());
      }

      public Component getListCellRendererComponent(JList list, Object value,
         int index, boolean isSelected, boolean cellHasFocus)
      {
         // Selecting a row-header entry selects the same table row. This happens during rendering.
         if (isSelected) {
            final ListSelectionModel selectionModel = table.getSelectionModel();
            selectionModel.setSelectionInterval(index, index);
         }
         setText((value == null) ? "" : value.toString());
         return this;
      }
   } // end of class RowHeaderRenderer

   /**
    * Cell editor backed by a JFormattedTextField. Editing starts on a
    * double click.
    */
   public static class FormattedTextFieldCellEditor extends DefaultCellEditor
   {
      private Color COLOR_INPUT_BACKGROUND = new Color(255, 201, 121);

      JFormattedTextField textField;

      public FormattedTextFieldCellEditor(final JFormattedTextField textField)
      {
         super(textField);
         // These are protected fields of DefaultCellEditor, overwritten after the superclass
         // constructor has run.
         this.editorComponent = textField;
         this.clickCountToStart = 2; // Start editing on two or more clicks

         // Dates are displayed through the shared dateFormatter. getCellEditorValue always returns
         // the plain text, so the model receives a String.
         delegate = new EditorDelegate()
         {
            public void setValue(Object value)
            {
               if (value instanceof Date) {
                  textField.setText((value != null) ? dateFormatter
                     .format((Date) value) : "");
               } else {
                  textField.setText((value != null) ? value.toString() : "");
               }
            }

            public Object getCellEditorValue()
            {
               return textField.getText();
            }
         };

         // Pressing Enter in the field notifies the delegate, which stops editing.
         textField.addActionListener(delegate);

         // Keep a reference to the editor component.
         this.textField = (JFormattedTextField) super.getComponent();
         textField.setHorizontalAlignment(JTextField.RIGHT);
         textField
            .setBackground(COLOR_INPUT_BACKGROUND);
         
         textField.addFocusListener(new FocusListener() {
            
            public void focusLost(FocusEvent e) {
            }
            
            public void focusGained(FocusEvent e) {
               // Selecting everything on focus lets typed input replace the existing value.
               textField.selectAll();
            }
         });
      }

      /**
       * Commits non-blank text before stopping. If the text cannot be
       * parsed, a red border is set and editing continues.
       */
      public boolean stopCellEditing()
      {
         try {
            String text = textField.getText();
            // Blank text skips commitEdit, so clearing a cell never fails with a parse error.
            if (text != null && text.trim().length() > 0) {
               textField.commitEdit();
            }
            // Clears the red border left by an earlier failed attempt.
            textField.setBorder(null);
         } catch (ParseException ex) {
            textField.setBorder(new LineBorder(Color.RED));
            // Returning false keeps the editor open so the user can correct the text.
            return false;
         }
         return super.stopCellEditing();
      }

      /**
       * Commits the text to the field when it parses, then cancels editing,
       * so the model keeps its value.
       */
      public void cancelCellEditing()
      {
         try {
            textField.commitEdit();
         } catch (ParseException ex) {
            // Text that cannot be parsed is dropped with the edit.
         }
         super.cancelCellEditing();
      }
   }

}
