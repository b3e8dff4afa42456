/*
 * Shows the topics of a desktop layout and the commands each topic offers. refresh fills the left
 * list with LayoutPanel.IndexedTopic entries and selects the first one. Selecting a topic shows
 * its name in the text field, loads its CommandDescriptor array into a read-only two-column table
 * and selects the first row. Selecting a row shows that command's description in the pane below.
 * The selection listeners are attached in postInit, after jbInit has built the component tree and
 * set the models.
 */
package com.quarivan.ui.desktop;

import com.quarivan.commandspace.CommandDescriptor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class CommandLayoutPanel extends JPanel 
{
   /**
    * Holds LayoutPanel.IndexedTopic objects, as added by refresh; selectTopic casts the selected
    * element back to that type.
    */
   private DefaultListModel topicListModel = new DefaultListModel();
   private CommandLayoutTableModel commandTableModel = new CommandLayoutTableModel();
   private BorderLayout borderLayout1 = new BorderLayout();
   private JSplitPane jSplitPane1 = new JSplitPane();
   private JPanel topicListPanel = new JPanel();
   private JPanel topicCommandPanel = new JPanel();
   private JScrollPane topicListScrollPane = new JScrollPane();
   private BorderLayout borderLayout2 = new BorderLayout();
   private BorderLayout borderLayout3 = new BorderLayout();
   private JList topicList = new JList();
   private JPanel topicPanel = new JPanel();
   private JPanel commandPanel = new JPanel();
   private GridBagLayout gridBagLayout1 = new GridBagLayout();
   private JLabel topicLabel = new JLabel();
   private JTextField topicTextField = new JTextField();
   private BorderLayout borderLayout4 = new BorderLayout();
   private JTable commandTable = new JTable();
   private JEditorPane descriptionArea = new JEditorPane();
   private JScrollPane commandScrollPane = new JScrollPane();
   private JSplitPane commandSplitPane = new JSplitPane();
   private JScrollPane descriptionScrollPane = new JScrollPane();

   /**
    * postInit runs even if jbInit fails, so the selection listeners are always attached.
    */
   public CommandLayoutPanel()
   {
      try
      {
         jbInit();
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
      }
      postInit();
   }

   private void postInit()
   {
      // Listen to topic and command selections
      ListSelectionModel selectionModel = topicList.getSelectionModel();
      selectionModel.addListSelectionListener(
         new ListSelectionListener() {
             public void valueChanged(ListSelectionEvent e) {
                 topicSelectionModel_valueChanged(e);
             }
         }
      );
      selectionModel = commandTable.getSelectionModel();
      selectionModel.addListSelectionListener(
         new ListSelectionListener() {
             public void valueChanged(ListSelectionEvent e) {
                 commandTableSelectionModel_valueChanged(e);
             }
         }
      );
   }

   /**
    * Builds a horizontal split with the topic list on the left; the right side stacks the topic
    * field above a vertical split, with the command table on top and the description below.
    */
   void jbInit() throws Exception
   {
      this.setLayout(borderLayout1);
      topicListPanel.setLayout(borderLayout2);
      topicCommandPanel.setLayout(borderLayout3);
      // Dividers start 134 pixels from the left and 120 pixels from the top of the command split.
      jSplitPane1.setLastDividerLocation(134);
      topicPanel.setLayout(gridBagLayout1);
      topicLabel.setText("Topic:");
      borderLayout3.setVgap(6);
      commandPanel.setLayout(borderLayout4);
      descriptionArea.setEditable(false);
      descriptionArea.setFont(new Font("Dialog", 0, 12));
      commandSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
      commandSplitPane.setPreferredSize(new Dimension(0,0));
      topicCommandPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
      topicListPanel.setBorder
         (new TitledBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4),"Topics:"));
      // Single selection means getSelectedIndex identifies the one topic being shown.
      topicList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      this.add(jSplitPane1, BorderLayout.CENTER);
      jSplitPane1.add(topicListPanel, JSplitPane.LEFT);
      topicListPanel.add(topicListScrollPane, BorderLayout.CENTER);
      topicListScrollPane.getViewport().add(topicList, null);
      jSplitPane1.add(topicCommandPanel, JSplitPane.RIGHT);

      topicCommandPanel.add(topicPanel, BorderLayout.NORTH);
      // In column 1 with weightx 1.0 and horizontal fill, the field takes all extra width, while
      // the label in column 0 stays its natural size, anchored east.
      topicPanel.add(topicTextField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 6, 2, 0), 0, 0));
      topicPanel.add(topicLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));
      topicCommandPanel.add(commandPanel, BorderLayout.CENTER);

      commandPanel.add(commandSplitPane, BorderLayout.CENTER);
      commandSplitPane.add(commandScrollPane, JSplitPane.TOP);
      commandSplitPane.add(descriptionScrollPane, JSplitPane.BOTTOM);
      descriptionScrollPane.getViewport().add(descriptionArea, null);
      commandScrollPane.getViewport().add(commandTable, null);
      commandTable.setModel(commandTableModel);
      topicList.setModel(topicListModel);
      jSplitPane1.setDividerLocation(134);
      commandSplitPane.setDividerLocation(120);
   }

   /**
    * Passing null to setValue empties the table, and the description is cleared to match.
    */
   public void clear()
   {
      topicListModel.clear();
      topicTextField.setText("");
      commandTableModel.setValue(null);
      descriptionArea.setText("");
   }

   /**
    * Read-only model over a CommandDescriptor array: column 0 shows the command and column 1 the
    * data object type name.
    */
   class CommandLayoutTableModel extends AbstractTableModel
   {
      final String[] columnNames = {"Command", "Data Object"};

      /**
       * Starts empty, so the table has zero rows until setValue is called.
       */
      CommandDescriptor[] rows = new CommandDescriptor[0];

      public int getColumnCount()
      {
         return columnNames.length;
      }

      public int getRowCount()
      {
         return rows.length;
      }

      public String getColumnName(int col)
      {
         if (col < 0 || col >= columnNames.length)
            return null;

         return columnNames[col];
      }

      public Object getValueAt(int row, int col)
      {
         // A row at or beyond the end, or a column outside 0..1, yields null instead of an
         // exception.
         if (row >= rows.length || col < 0 || col >= columnNames.length)
            return null;

         CommandDescriptor descriptor = rows[row];
         String value = null;
         switch (col)
         {
            case 0:
               value = descriptor.getCommand();
               break;

            case 1:
               value = descriptor.getDataObjectTypeName();
               break;
         }
         // Missing descriptor fields appear as empty cells.
         if ( value == null )
            value = "";
         return value;
      }

      /**
       * Returns the whole descriptor, so selectCommandTable can read its description, which is not
       * a table column.
       */
      public Object getRowValue(int row)
      {
         if (row >= rows.length)
         {
            return null;
         }
         return rows[row];
      }

      /**
       * The class is taken from row 0's value; when at least one row exists that value is always a
       * String.
       */
      public Class getColumnClass(int col)
      {
         return getValueAt(0, col).getClass();
      }

      public boolean isCellEditable(int row, int col)
      {
         return false;
      }

      /**
       * The given array is stored as the rows (null becomes an empty array), and a full
       * data-changed event makes the table reload.
       */
      public void setValue(CommandDescriptor[] descriptors)
      {
         if (descriptors == null)
         {
            rows = new CommandDescriptor[0];
         }
         else
         {
            rows = descriptors;
         }
         fireTableDataChanged();
      }

      public void setValueAt(Object value, int row, int col)
      {
         if (row < 0 || row >= rows.length || col < 0 || col >= columnNames.length)
            return;
         fireTableCellUpdated(row, col);
      }
   }

   /**
    * With nothing selected the index is -1, which selectTopic ignores.
    */
   private void topicSelectionModel_valueChanged(ListSelectionEvent e) {
      selectTopic(topicList.getSelectedIndex());
   }

   private void commandTableSelectionModel_valueChanged(ListSelectionEvent e) {
      int row = commandTable.getSelectedRow();
      selectCommandTable(row);
   }

   /**
    * Shared by the list listener and refresh, so it also sets the list selection itself before
    * reading the selected value.
    */
   private void selectTopic(int index)
   {
      if (index < 0 || index >= topicListModel.getSize())
         return;

      // Set topic list
      topicList.setSelectedIndex(index);
      // The cast relies on every list element being an IndexedTopic, as refresh guarantees.
      LayoutPanel.IndexedTopic indexedTopic = (LayoutPanel.IndexedTopic)topicList.getSelectedValue();

      if (indexedTopic == null)
         return;

      topicTextField.setText(indexedTopic.getTopic());
      commandTableModel.setValue(indexedTopic.getCommandDescriptors());
      
      // Set command table
      selectCommandTable(0);
   }

   /**
    * The range check also absorbs -1 from getSelectedRow when the table selection is cleared.
    */
   private void selectCommandTable(int row)
   {
      // Set command description
      if ( row < 0 || row >= commandTableModel.getRowCount() )
         return;
      commandTable.setRowSelectionInterval(row, row);
      CommandDescriptor descriptor = (CommandDescriptor)commandTableModel.getRowValue(row);
      // A row without a description clears the pane, so text from an earlier command is not left
      // showing.
      if (descriptor == null || descriptor.getDescription() == null)
         descriptionArea.setText("");
      else
         descriptionArea.setText(descriptor.getDescription());
   }

   /**
    * Expects a non-null user object that returns a non-null topic array; with an empty array, all
    * views stay blank because selectTopic(0) fails its range check.
    */
   public void refresh(LayoutPanel.DesktopUserObject userObject)
   {
         // update the topic list
         topicListModel.clear();
         LayoutPanel.IndexedTopic[] indexedTopics = userObject.getIndexedTopics();
         for (int i = 0; i < indexedTopics.length; i++)
         {
            topicListModel.addElement(indexedTopics[i]);
         }
         topicTextField.setText("");
         commandTableModel.setValue(null);
         descriptionArea.setText("");
         selectTopic(0);
   }

}
