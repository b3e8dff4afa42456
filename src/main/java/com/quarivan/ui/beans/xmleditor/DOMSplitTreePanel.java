/*
 * Shows an XML DOM document as a tree, a table of the selected element's attributes and added leaf
 * nodes, and two schema-detail panels below them, and keeps the DOM, the tree model and the table
 * in step. A mouse or key selection in the tree runs nodeSelected. That rebuilds the table from
 * the schema's attribute declarations and points the element DTD panel at the node, after both
 * look up the document's schema element for the shared SchemaParser. Tree commands (cut, copy,
 * paste, delete, move, add) change structure through DOMTreeModel. Inserts, cuts and deletes post
 * undoable edits that record each node's parent and next sibling; the UndoManager collects them
 * and the optional XMLEditor is marked dirty. Table edits write through AttributeTableModel into
 * the DOM, and attributes whose schema lists allowed values are edited with a combo box.
 */
package com.quarivan.ui.beans.xmleditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOMSplitTreePanel is a four-part tree panel for navigating DOM XML structures.
 * It contains the DOMTree, ElementDTDPanel and AttributeDTDPanel visual components.  
 * Only the DOMTree is made up of selectable JTree nodes. The remaining contains 
 * display nodes/elements only.
 */ 
public class DOMSplitTreePanel extends JPanel
{
   /**
    * Owning editor, or null when the panel is built with the no-argument constructor; every call
    * into it below is guarded by a null check, so the panel also works on its own.
    */
   private XMLEditor xmlEditor;

   /**
    * Node currently shown in the table and element DTD panel; nodeSelected compares against it by
    * identity to skip repeat work, and EditAction refuses clipboard and delete commands while it
    * is null or the document node.
    */
   private Node selectedNode;

   /**
    * Shared parser whose schema node is reset from the current document each time a node is
    * displayed, so it always reads the schema of the document the model holds at that moment.
    */
   private SchemaParser schemaParser = new SchemaParser(null);

   /**
    * Read only by AttributeTableModel.isCellEditable: when false, no table cell can be edited,
    * while tree commands still work.
    */
   private boolean editable = true;
   /**
    * Becomes true on the first pack call and is never reset; wasPacked reports it.
    */
   private boolean packedBefore = false;

   private ImageIcon elementIcon;

   private ImageIcon attributeIcon;

   private ImageIcon cdataIcon;

   // Paste buffer
   private TreePath[] pasteTreePaths;

   /**
    * Parallel to pasteTreePaths, so entry i is the DOM node at the end of path i; both are null
    * when nothing is buffered. They hold references, not copies: paste clones them at paste time,
    * so changes made to the originals after copying show up in what gets pasted.
    */
   private Node[] pasteNodes;

   // Undo
   private UndoManager undoManager = new UndoManager();

   /**
    * Edits handed to postEdit are relayed by this object to the UndoAdapter registered in
    * postInit, which stores them in undoManager.
    */
   private UndoableEditSupport undoSupport = new UndoableEditSupport();

   /**
    * Editor component used instead of the text field for value cells of schema attributes that
    * list allowed values; it is emptied and refilled for each such edit.
    */
   private JComboBox tableComboBoxEditor = new JComboBox();

   /**
    * True while the combo box is being refilled, so the action events fired by removeAllItems,
    * addItem and setSelectedItem are not written into the model.
    */
   private boolean fillingComboBox = false;

   /**
    * Text field behind the table's default cell editor; it also carries the combo box choice,
    * because the editor reads its committed value from this field.
    */
   private JTextField cellTextEditor = new JTextField();

   private BorderLayout borderLayout1 = new BorderLayout();

   /**
    * Vertical split: tree and table on top, the two DTD panels below.
    */
   private JSplitPane mainSplitPane = new JSplitPane();

   /**
    * Left holds the scrolling DOM tree, right the attribute table.
    */
   private JSplitPane topSplitPane = new JSplitPane();

   /**
    * Left holds the element DTD panel, right the attribute DTD panel.
    */
   private JSplitPane bottomSplitPane = new JSplitPane();

   DOMTree domTree = new DOMTree();

   /**
    * The tree's own model, fetched in postInit once the tree exists; adding, removing, replacing
    * and moving tree nodes in this class all go through it.
    */
   DOMTreeModel domTreeModel;

   private JPanel mainTreePanel = new JPanel();

   JTable attributeTable = new JTable();

   /**
    * Holds the rows of attributeTable: the selected element's schema-declared attributes, followed
    * by any nodes added from the table popup.
    */
   AttributeTableModel tableModel = new AttributeTableModel();

   JScrollPane treeScrollPane = new JScrollPane();

   JScrollPane tableScrollPane = new JScrollPane();

   TableRenderer tableRenderer = new TableRenderer();

   private JMenuItem removeAttributeMenuItem = new JMenuItem();

   private JPopupMenu treePopupMenu = new JPopupMenu();

   private JMenuItem deleteTreeMenuItem = new JMenuItem();

   private JMenuItem copyTreeMenuItem = new JMenuItem();

   private JMenuItem cutTreeMenuItem = new JMenuItem();

   private JPopupMenu attributePopupMenu = new JPopupMenu();

   private JMenuItem deleteTableMenuItem = new JMenuItem();

   private JMenu insertTableMenuItem = new JMenu();
   private JMenuItem insertAttributeMenuItem = new JMenuItem();

   private JMenuItem insertCDataMenuItem = new JMenuItem();

   private JMenuItem insertTextMenuItem = new JMenuItem();

   private JMenuItem insertCommentMenuItem = new JMenuItem();

   private JMenuItem insertProcessingInstructionMenuItem = new JMenuItem();

   private JMenu appendTableMenuItem = new JMenu();
   private JMenuItem appendAttributeMenuItem = new JMenuItem();

   private JMenuItem appendTextMenuItem = new JMenuItem();

   private JMenuItem appendCDataMenuItem = new JMenuItem();

   private JMenuItem appendCommentMenuItem = new JMenuItem();

   private JMenuItem appendProcessingInstructionMenuItem = new JMenuItem();

   private JMenuItem copyTableMenuItem = new JMenuItem();

   private JMenuItem cutTableMenuItem = new JMenuItem();

   private JMenuItem pasteTableMenuItem = new JMenuItem();

   private JMenuItem pasteTreeMenuItem = new JMenuItem();

   /**
    * Attribute DTD panel; it is also handed to the element DTD panel's constructor.
    */
   private DOMAttributeDTDTablePanel leafPanel = new DOMAttributeDTDTablePanel();

   /**
    * Built with this panel and leafPanel; the move handlers call its enableDisableMoveButtons
    * after each move so its buttons follow the node's new position.
    */
   private DOMElementDTDTreePanel elementDTDPanel = new DOMElementDTDTreePanel(this, leafPanel);

   private BorderLayout borderLayout2 = new BorderLayout();

   private BorderLayout borderLayout3 = new BorderLayout();

   /**
    * Bean constructor (DOMSplitTreePanelBeanInfo): the panel alone, with no XMLEditor to update.
    */
   public DOMSplitTreePanel()
   {
      // Delegates with a null editor, so dirty marking and button refreshes are skipped.
      this(null);
   }

   public DOMSplitTreePanel(XMLEditor xmlEditor)
   {
      this.xmlEditor = xmlEditor;

      try
      {
         // Builds and wires the components; a failure here is only printed and construction goes
         // on, so postInit and pack still run on whatever was built.
         jbInit();
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
      // Must follow jbInit: it reads the tree's model and the table's column 0, and that column
      // only exists once jbInit has set the table model.
      postInit();
      // Queues the initial divider proportions for after the current event.
      pack();
   }

   private void postInit()
   {
      // Runs after jbInit, so resource titles found here replace the default border titles set
      // there.
      initResources();

      domTreeModel = (DOMTreeModel) domTree.getModel();
      // The tree model is told not to show attributes; this class lists them in the table instead.
      domTreeModel.setShowAttributes(false);

      // Initialize table
      attributeTable.setAutoCreateColumnsFromModel(true);
      // One editor for every cell: JTable looks up default editors by walking up the value's class
      // hierarchy, so registering it for Object also covers String cells.
      AttributeTableCellEditor cellEditor = new AttributeTableCellEditor(cellTextEditor);
      attributeTable.setDefaultEditor(Object.class, cellEditor);
      TableColumnModel columnModel = this.attributeTable.getColumnModel();
      TableColumn column;
      // Column 0 is the blank icon column; it is pinned to 24 pixels and cannot be resized, and
      // resetUI applies the same settings again.
      column = columnModel.getColumn(0);
      column.setResizable(false);
      column.setMaxWidth(24);
      column.setMinWidth(24);

      // Menu icons come from classpath resources whose paths are stored in the editor's resource
      // strings.
      initImages();

      // Set accelerators
      KeyStroke ks4 = KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK, true);
      // The true flag makes each accelerator fire on key release. The same KeyStroke objects are
      // reused below for the tree's keyboard bindings, so the popup labels and the working keys
      // match.
      this.cutTreeMenuItem.setAccelerator(ks4);
      KeyStroke ks5 = KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK, true);
      this.copyTreeMenuItem.setAccelerator(ks5);
      KeyStroke ks6 = KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK, true);
      this.pasteTreeMenuItem.setAccelerator(ks6);
      KeyStroke ks7 = KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK, true);
      this.undoTreeMenuItem.setAccelerator(ks7);
      KeyStroke ks8 = KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_MASK, true);
      this.redoTreeMenuItem.setAccelerator(ks8);
      // Delete is bound without a modifier.
      KeyStroke ks9 = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, true);
      this.deleteTreeMenuItem.setAccelerator(ks9);
      KeyStroke ks10 = KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_MASK, true);
      this.moveUpTreeMenuItem.setAccelerator(ks10);
      KeyStroke ks11 = KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK, true);
      this.moveDownTreeMenuItem.setAccelerator(ks11);

      // Undo redo tree editor
      undoSupport.addUndoableEditListener(new UndoAdapter());

      // Register key actions
      domTree.registerKeyboardAction(new EditAction("Cut"), ks4, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      // Each binding gets an EditAction named after its command; the bindings fire while the tree
      // or a component inside it has focus.
      domTree.registerKeyboardAction(new EditAction("Copy"), ks5, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      domTree.registerKeyboardAction(new EditAction("Paste"), ks6, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      domTree.registerKeyboardAction(new EditAction("Undo"), ks7, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      domTree.registerKeyboardAction(new EditAction("Redo"), ks8, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      domTree.registerKeyboardAction(new EditAction("Delete"), ks9, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      domTree.registerKeyboardAction(new EditAction("MoveUp"), ks10, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      domTree.registerKeyboardAction(new EditAction("MoveDown"), ks11, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

      // Starts with an empty paste buffer, an empty undo history, an empty table and a cleared
      // element DTD view.
      resetUI();
   }
   
	/**
	 * A null resource string leaves the default title that jbInit gave that border.
	 */
	private void initResources()
	{
		// Element DTD Panel
		String title = XMLEditor.getResourceString("elementDTD.title");
		if (title != null) {
			this.elementDTDPanel.setBorder(BorderFactory.createCompoundBorder(
					new TitledBorder(BorderFactory.createLineBorder(Color.white, 1), title),
					BorderFactory.createEmptyBorder(0, 4, 0, 4)));
		}

		// Attribute DTD Panel
		title = XMLEditor.getResourceString("attributeDTD.title");
		if (title != null) {
			this.leafPanel.setBorder(BorderFactory.createCompoundBorder(
					new TitledBorder(BorderFactory.createLineBorder(SystemColor.controlText, 1), title),
					BorderFactory.createEmptyBorder(6, 6, 6, 6)));
		}
	}

   // Handles *ALL* key stroke actions in the tree.
   private class EditAction extends AbstractAction
   {
      /**
       * The command string becomes the action's NAME value, which actionPerformed reads back to
       * choose what to run.
       */
      public EditAction(String command)
      {
         super(command);
      }

      public void actionPerformed(ActionEvent e)
      {
         Object source = e.getSource();
         // "Name" is the key behind Action.NAME, so this is the string passed to the constructor.
         String command = (String) getValue("Name");

         if (command.equals("Undo"))
         {
            undoEdit();
            return;
         }
         if (command.equals("Redo"))
         {
            redoEdit();
            return;
         }
         // Moves also refresh the DTD panel's move buttons, because the node's place among its
         // siblings has changed.
         if (command.equals("MoveUp"))
         {
            moveSelectedNodeUp();
            elementDTDPanel.enableDisableMoveButtons();
            return;
         }
         if (command.equals("MoveDown"))
         {
            moveSelectedNodeDown();
            elementDTDPanel.enableDisableMoveButtons();
            return;
         }
         // Cut, copy, paste and delete need a selected node other than the document; undo, redo
         // and moves are handled above without this check.
         if (selectedNode == null || selectedNode.getNodeType() == Node.DOCUMENT_NODE)
         {
            return;
         }
         if (command.equals("Cut"))
         {
            cutSelectedTreeNodes();
         }
         else if (command.equals("Copy"))
         {
            copySelectedTreeNodes();
         }
         else if (command.equals("Paste"))
         {
            pasteTreeNodesToSelectedTreeNode();
         }
         else if (command.equals("Delete"))
         {
            deleteSelectedTreeNodes();
         }
      }
   }

   //Component initialization
   private void jbInit() throws Exception
   {
      this.setLayout(borderLayout1);
      mainSplitPane.setOneTouchExpandable(true);
      // A mouse release delivered to the split pane itself, with any button, opens the attribute
      // popup with no row context.
      mainSplitPane.addMouseListener(new java.awt.event.MouseAdapter()
      {
         public void mouseReleased(MouseEvent e)
         {
            mainSplitPane_mouseReleased(e);
         }
      });
      // Right-click opens the tree popup; left-click on a row refreshes the table and DTD panels.
      domTree.addMouseListener(new java.awt.event.MouseAdapter()
      {
         public void mouseReleased(MouseEvent e)
         {
            domTree_mouseReleased(e);
         }
      });
      // Keyboard navigation changes the selection without a mouse event, so key releases also
      // bring the panels in line with the tree.
      domTree.addKeyListener(new java.awt.event.KeyAdapter()
      {
         public void keyReleased(KeyEvent e)
         {
            domTree_keyReleased(e);
         }
      });
      this.attributeTable.setAutoResizeMode(3);
      this.setOpaque(false);

      // Zero minimum and preferred sizes let the split panes shrink this pane fully and leave its
      // size to the divider positions.
      tableScrollPane.setMinimumSize(new Dimension(0, 0));
      tableScrollPane.setOpaque(true);
      tableScrollPane.setPreferredSize(new Dimension(0, 0));
      removeAttributeMenuItem.setMnemonic('R');
      removeAttributeMenuItem.setText("Remove Attribute");
      removeAttributeMenuItem.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            removeAttributeMenuItem_actionPerformed(e);
         }
      });
      deleteTreeMenuItem.setActionCommand("DeleteElement");
      deleteTreeMenuItem.setMnemonic('D');
      deleteTreeMenuItem.setText("Delete");
      deleteTreeMenuItem.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            deleteTreeMenuItem_actionPerformed(e);
         }
      });
      copyTreeMenuItem.setActionCommand("CopyElement");
      copyTreeMenuItem.setMnemonic('C');
      copyTreeMenuItem.setText("Copy");
      copyTreeMenuItem.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            copyTreeMenuItem_actionPerformed(e);
         }
      });
      cutTreeMenuItem.setActionCommand("CutElement");
      cutTreeMenuItem.setMnemonic('T');
      cutTreeMenuItem.setText("Cut");
      cutTreeMenuItem.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            cutTreeMenuItem_actionPerformed(e);
         }
      });
      domTree.addMouseListener(new java.awt.event.MouseAdapter()
      {
         public void mouseReleased(MouseEvent e)
         {
            domTree_mouseReleased(e);
         }
      });
      // Tree cells are not edited in place; node names and values are changed through the table
      // instead.
      domTree.setEditable(false);
      deleteTableMenuItem.setMnemonic('D');
      deleteTableMenuItem.setText("Delete");
      deleteTableMenuItem.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            deleteTableMenuItem_actionPerformed(e);
         }
      });
      // The Insert submenu places a new node before the selected table row; the Append submenu
      // adds it after the last row.
      insertTableMenuItem.setMnemonic('I');
      insertTableMenuItem.setText("Insert");
      insertAttributeMenuItem.setMnemonic('A');
      insertAttributeMenuItem.setText("Attribute");
      insertAttributeMenuItem.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            insertAttributeMenuItem_actionPerformed(e);
         }
      });
      insertCDataMenuItem.setMnemonic('C');
      insertCDataMenuItem.setText("CData");
      insertCDataMenuItem.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            insertCDataMenuItem_actionPerformed(e);
         }
      });
      insertTextMenuItem.setMnemonic('T');
      insertTextMenuItem.setText("Text");
      insertTextMenuItem.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            insertTextMenuItem_actionPerformed(e);
         }
      });
      insertCommentMenuItem.setMnemonic('O');
      insertCommentMenuItem.setText("Comment");
      insertCommentMenuItem.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            insertCommentMenuItem_actionPerformed(e);
         }
      });
      insertProcessingInstructionMenuItem.setMnemonic('P');
      insertProcessingInstructionMenuItem.setText("Processing Instruction");
      insertProcessingInstructionMenuItem.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            insertProcessingInstructionMenuItem_actionPerformed(e);
         }
      });
      appendTableMenuItem.setMnemonic('A');
      appendTableMenuItem.setText("Append");
      appendAttributeMenuItem.setMnemonic('A');
      appendAttributeMenuItem.setText("Attribute");
      appendAttributeMenuItem.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            appendAttributeMenuItem_actionPerformed(e);
         }
      });
      appendTextMenuItem.setMnemonic('T');
      appendTextMenuItem.setText("Text");
      appendTextMenuItem.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            appendTextMenuItem_actionPerformed(e);
         }
      });
      appendCDataMenuItem.setMnemonic('C');
      appendCDataMenuItem.setText("CData");
      appendCDataMenuItem.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            appendCDataMenuItem_actionPerformed(e);
         }
      });
      appendCommentMenuItem.setMnemonic('O');
      appendCommentMenuItem.setText("Comment");
      appendCommentMenuItem.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            appendCommentMenuItem_actionPerformed(e);
         }
      });
      appendProcessingInstructionMenuItem.setMnemonic('P');
      appendProcessingInstructionMenuItem.setText("Processing Instruction");
      appendProcessingInstructionMenuItem.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            appendProcessingInstructionMenuItem_actionPerformed(e);
         }
      });
      cutTableMenuItem.setMnemonic('T');
      cutTableMenuItem.setText("Cut");
      copyTableMenuItem.setMnemonic('C');
      copyTableMenuItem.setText("Copy");
      pasteTableMenuItem.setMnemonic('P');
      pasteTableMenuItem.setText("Paste");
      pasteTreeMenuItem.setMnemonic('P');
      pasteTreeMenuItem.setText("Paste");
      pasteTreeMenuItem.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            pasteTreeMenuItem_actionPerformed(e);
         }
      });
      mainSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
      topSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
      topSplitPane.setOneTouchExpandable(true);
      bottomSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
      bottomSplitPane.setOneTouchExpandable(true);
      elementDTDPanel.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(
            BorderFactory.createLineBorder(Color.white, 1), "Element DTD"), BorderFactory
            .createEmptyBorder(0, 4, 0, 4)));
      elementDTDPanel.setMinimumSize(new Dimension(0, 0));
      elementDTDPanel.setPreferredSize(new Dimension(0, 0));
      leafPanel.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(
            BorderFactory.createLineBorder(SystemColor.controlText, 1), "Attribute DTD"), BorderFactory
            .createEmptyBorder(6, 6, 6, 6)));
      leafPanel.setMinimumSize(new Dimension(0, 0));
      leafPanel.setPreferredSize(new Dimension(0, 0));
      // Fires when the user picks an allowed value and also during refills, which the handler
      // ignores via fillingComboBox.
      tableComboBoxEditor.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            tableComboBoxEditor_actionPerformed(e);
         }
      });
      // Fires when Enter is pressed in the text editor.
      cellTextEditor.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            cellTextEditor_actionPerformed(e);
         }
      });
      treeScrollPane.setMinimumSize(new Dimension(0, 0));
      treeScrollPane.setPreferredSize(new Dimension(0, 0));
      // borderLayout4 is declared near the end of the class, but all field initializers run before
      // the constructor body, so it is already set here; the same holds for the undo, redo and
      // move menu items.
      mainTreePanel.setLayout(borderLayout4);
      undoTreeMenuItem.setMnemonic('U');
      undoTreeMenuItem.setText("Undo");
      undoTreeMenuItem.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            undoTreeMenuItem_actionPerformed(e);
         }
      });
      redoTreeMenuItem.setMnemonic('R');
      redoTreeMenuItem.setText("Redo");
      redoTreeMenuItem.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            redoTreeMenuItem_actionPerformed(e);
         }
      });
      moveUpTreeMenuItem.setMnemonic('U');
      moveUpTreeMenuItem.setText("Move Up");
      moveUpTreeMenuItem.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            moveUpTreeMenuItem_actionPerformed(e);
         }
      });
      moveDownTreeMenuItem.setMnemonic('D');
      moveDownTreeMenuItem.setText("Move Down");
      moveDownTreeMenuItem.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            moveDownTreeMenuItem_actionPerformed(e);
         }
      });
      mainTreePanel.setPreferredSize(new Dimension(240, 240));
      mainTreePanel.add(treeScrollPane, BorderLayout.CENTER);
      this.add(mainSplitPane, BorderLayout.CENTER);
      // Final layout: tree and table across the top, element DTD and attribute DTD panels across
      // the bottom.
      mainSplitPane.add(topSplitPane, JSplitPane.TOP);
      mainSplitPane.add(bottomSplitPane, JSplitPane.BOTTOM);
      topSplitPane.add(mainTreePanel, JSplitPane.LEFT);
      topSplitPane.add(tableScrollPane, JSplitPane.RIGHT);
      bottomSplitPane.add(elementDTDPanel, JSplitPane.LEFT);
      bottomSplitPane.add(leafPanel, JSplitPane.RIGHT);
      tableScrollPane.getViewport().add(attributeTable, null);
      treeScrollPane.getViewport().add(domTree, null);
      // Tree popup groups: clipboard, undo and redo, moves, then delete.
      treePopupMenu.add(cutTreeMenuItem);
      treePopupMenu.add(copyTreeMenuItem);
      treePopupMenu.add(pasteTreeMenuItem);
      treePopupMenu.addSeparator();
      treePopupMenu.add(undoTreeMenuItem);
      treePopupMenu.add(redoTreeMenuItem);
      treePopupMenu.addSeparator();
      treePopupMenu.add(moveUpTreeMenuItem);
      treePopupMenu.add(moveDownTreeMenuItem);
      treePopupMenu.addSeparator();
      treePopupMenu.add(deleteTreeMenuItem);
      attributePopupMenu.add(insertTableMenuItem);
      attributePopupMenu.add(appendTableMenuItem);
      attributePopupMenu.addSeparator();
      attributePopupMenu.add(cutTableMenuItem);
      attributePopupMenu.add(copyTableMenuItem);
      attributePopupMenu.add(pasteTableMenuItem);
      attributePopupMenu.addSeparator();
      attributePopupMenu.add(deleteTableMenuItem);
      insertTableMenuItem.add(insertAttributeMenuItem);
      insertTableMenuItem.addSeparator();
      insertTableMenuItem.add(insertTextMenuItem);
      insertTableMenuItem.add(insertCDataMenuItem);
      insertTableMenuItem.add(insertCommentMenuItem);
      insertTableMenuItem.addSeparator();
      insertTableMenuItem.add(insertProcessingInstructionMenuItem);
      appendTableMenuItem.add(appendAttributeMenuItem);
      appendTableMenuItem.addSeparator();
      appendTableMenuItem.add(appendTextMenuItem);
      appendTableMenuItem.add(appendCDataMenuItem);
      appendTableMenuItem.add(appendCommentMenuItem);
      appendTableMenuItem.addSeparator();
      appendTableMenuItem.add(appendProcessingInstructionMenuItem);
      // Fixed 200-pixel dividers until the queued pack task replaces them with proportions.
      this.mainSplitPane.setDividerLocation(200);
      this.attributeTable.setDefaultRenderer(Object.class, tableRenderer);
      this.attributeTable.setModel(tableModel);
      this.attributeTable.setShowGrid(false);
      // Adds two pixels to every row.
      this.attributeTable.setRowHeight(this.attributeTable.getRowHeight() + 2);
      this.attributeTable.addMouseListener(new java.awt.event.MouseAdapter()
      {
         public void mouseReleased(MouseEvent e)
         {
            attributeTable_mouseReleased(e);
         }
      });
      this.topSplitPane.setDividerLocation(200);
      this.bottomSplitPane.setDividerLocation(200);
   }

   private void initImages()
   {
      // Resources are resolved through this class's loader, so the image paths in the resource
      // strings are relative to the classpath root.
      ClassLoader cl = getClass().getClassLoader();
      this.cutTreeMenuItem
            .setIcon(new ImageIcon(cl.getResource(XMLEditor.getResourceString("domSplitTree.cutImage"))));
      this.copyTreeMenuItem.setIcon(new ImageIcon(cl.getResource(XMLEditor
            .getResourceString("domSplitTree.copyImage"))));
      this.pasteTreeMenuItem.setIcon(new ImageIcon(cl.getResource(XMLEditor
            .getResourceString("domSplitTree.pasteImage"))));
      this.undoTreeMenuItem.setIcon(new ImageIcon(cl.getResource(XMLEditor
            .getResourceString("domSplitTree.undoImage"))));
      this.redoTreeMenuItem.setIcon(new ImageIcon(cl.getResource(XMLEditor
            .getResourceString("domSplitTree.redoImage"))));
      this.moveUpTreeMenuItem.setIcon(new ImageIcon(cl.getResource(XMLEditor
            .getResourceString("domSplitTree.upImage"))));
      this.moveDownTreeMenuItem.setIcon(new ImageIcon(cl.getResource(XMLEditor
            .getResourceString("domSplitTree.downImage"))));
      this.deleteTreeMenuItem.setIcon(new ImageIcon(cl.getResource(XMLEditor
            .getResourceString("domSplitTree.deleteImage"))));
   }

   public boolean wasPacked()
   {
      return this.packedBefore;
   }

   public void pack()
   {
      // Deferred to the event queue so the proportions apply once the panes have been laid out;
      // JSplitPane turns a proportion into pixels using its current size, which is zero before
      // layout.
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            mainSplitPane.setDividerLocation(.7);
            topSplitPane.setDividerLocation(.60);
            bottomSplitPane.setDividerLocation(.35);
            // The top divider is then moved to the bottom divider's pixel position, replacing the
            // 60% value, so the tree column lines up with the element DTD column. Example: with
            // both panes about 1000 pixels wide, the bottom divider lands near pixel 350 and the
            // top one follows it there.
            topSplitPane.setDividerLocation(bottomSplitPane.getDividerLocation());
         }
      });
      // Set at once, before the queued task has run.
      this.packedBefore = true;
   }

   public DOMTree getDOMTree()
   {
      return domTree;
   }

   /**
    * Clears everything tied to nodes shown earlier: the paste buffer, the undo history, the table
    * rows and the element DTD view.
    */
   public void resetUI()
   {
      pasteTreePaths = null;
      pasteNodes = null;
      this.undoManager.discardAllEdits();
      tableModel.removeAll();
      // Re-pins the 24-pixel icon column.
      TableColumnModel columnModel = this.attributeTable.getColumnModel();
      TableColumn column;
      column = columnModel.getColumn(0);
      column.setResizable(false);
      column.setMaxWidth(24);
      column.setMinWidth(24);

      this.elementDTDPanel.clear();
   }

   /**
    * Rows are of two kinds: SchemaParser.AttributeInfo entries built from the schema, and DOM
    * nodes added through the table popup. Each accessor checks the row type and hands Node rows to
    * its ...2 counterpart. The four columns are a blank icon cell, the name, the value and the
    * min..max occurrence range.
    */
   class AttributeTableModel extends AbstractTableModel
   {
      /**
       * Header titles come from the editor's resources; column 0's header is a single space.
       */
      final String[] columnNames =
      { " ",
      // Column 0 - icons
            XMLEditor.getResourceString("attributeEditor.nameColumnTitle"),
            // Column 1 - names
            XMLEditor.getResourceString("attributeEditor.valueColumnTitle"),
            // Column 2 - values
            XMLEditor.getResourceString("attributeEditor.minMaxColumnTitle") }; // Column 3 - min/max

      // rows has two types, AttributeInfo and node
      Vector rows = new Vector();

      /**
       * Element whose attributes buildTable loaded last.
       */
      Node parentNode;

      SchemaParser schemaParser;

      public int getColumnCount()
      {
         return columnNames.length;
      }

      public int getRowCount()
      {
         return this.rows.size();
      }

      public String getColumnName(int col)
      {
         if (col >= 0 && col < columnNames.length)
         {
            return columnNames[col];
         }
         return null;
      }

      /**
       * Row indexes past the end and columns outside 0 to 3 give null rather than an exception.
       */
      public Object getValueAt(int row, int col)
      {
         if (row >= this.rows.size() || col < 0 || col >= columnNames.length)
         {
            return null;
         }
         if (this.rows.elementAt(row) instanceof Node)
         {
            return getValueAt2(row, col);
         }
         SchemaParser.AttributeInfo attrInfo = (SchemaParser.AttributeInfo) this.rows.elementAt(row);
         if (col == 0)
         {
            return "";
         }
         else if (col == 1)
         {
            return attrInfo.name;
         }
         else
         {
            if (col == 2)
            {
               if (attrInfo.value == null)
               {
                  return "";
               }
               return attrInfo.value;
            }
            // Column 3 joins the occurrence bounds, so minOccurs 0 and maxOccurs 1 show as "0..1".
            return "" + attrInfo.minOccurs + ".." + attrInfo.maxOccurs;
         }
      }

      /**
       * Node rows show getNodeName as the name, so a text node shows #text, and columns 2 and 3
       * both show the node value, with a null value shown as an empty string.
       */
      public Object getValueAt2(int row, int col)
      {
         if (row >= this.rows.size() || col < 0 || col >= columnNames.length)
         {
            return null;
         }
         Node node = (Node) this.rows.elementAt(row);
         if (col == 0)
         {
            return "";
         }
         else if (col == 1)
         {
            return node.getNodeName();
         }
         else
         {
            String val = node.getNodeValue();
            if (val == null)
            {
               return "";
            }
            return val;
         }
      }

      // Uses the type to return the appropriate table cell editor
      public Class getColumnClass(int c)
      {
         // The class comes from row 0's value in that column; an empty table reports Object, so
         // the Object-registered editor and renderer still apply.
         if (rows.size() == 0)
         {
            return Object.class;
         }
         else
         {
            return getValueAt(0, c).getClass();
         }
      }

      public boolean isCellEditable(int row, int col)
      {
         // Column 0 is never editable, column 2 is editable for every row, and column 1 only for
         // Node rows, while the panel is editable.
         if (col == 0)
         {
            return false;
         }
         if (DOMSplitTreePanel.this.editable)
         {
            if (col == 2)
            {
               return true;
            }
            else
            {
               // For attributes, name is always false since
               // they are dictated by the schema DTD. Node rows take a new name (or text).
               return this.rows.elementAt(row) instanceof Node;
            }
         }
         else
         {
            return false;
         }
      }

      public void setValueAt(Object value, int row, int col)
      {
         if (row >= this.rows.size() || col < 0 || col >= columnNames.length)
         {
            return;
         }

         // A null value is ignored, so a cell is cleared by entering an empty string, not null.
         if (value == null)
         {
            return;
         }
         if (this.rows.elementAt(row) instanceof Node)
         {
            setValueAt2(value, row, col);
            return;
         }
         SchemaParser.AttributeInfo attrInfo = (SchemaParser.AttributeInfo) this.rows.elementAt(row);
         if (col == 0)
         {
            return;
         }
         else if (col == 1)
         {
            // Col 1 is attribute name

            // Create new attribute node with new name
            Document doc = DOMSplitTreePanel.this.domTreeModel.getDocument();
            Node newNode = doc.createAttribute(value.toString());
            newNode.setNodeValue("");
            this.rows.setElementAt(newNode, row);
         }
         else if (col == 2)
         {
            // Col 2 is the attribute value

            attrInfo.value = value.toString();
            // The first value typed for a declared attribute the element lacks creates the Attr,
            // attaches it to the element and links it to the row, so later edits update that Attr
            // directly. Example: the schema declares id and the element has none; typing a1 gives
            // the element id="a1".
            if (attrInfo.attr == null)
            {
               // New attribute
               Document doc = DOMSplitTreePanel.this.domTree.getDocument();
               attrInfo.attr = doc.createAttribute(attrInfo.name);
               if (attrInfo.parentNode != null)
               {
                  NamedNodeMap map = attrInfo.parentNode.getAttributes();
                  map.setNamedItem(attrInfo.attr);
               }
            }
            attrInfo.attr.setValue(attrInfo.value);
         }
         this.fireTableCellUpdated(row, col);
      }

      public void setValueAt2(Object value, int row, int col)
      {
         if (row >= this.rows.size() || col < 0 || col >= columnNames.length)
         {
            return;
         }
         Node node = (Node) this.rows.elementAt(row);
         if (col == 0)
         {
            return;
         }
         else if (col == 1)
         {
            // Col 1 is node (attribute) name

            // Create new node with new name
            Node newNode = null;
            Document doc = DOMSplitTreePanel.this.domTreeModel.getDocument();
            switch (node.getNodeType())
            {
               // Text, CDATA and comment nodes have fixed DOM names, so an edit in the name column
               // replaces their text instead; this branch returns before the update event is
               // fired.
               case Node.TEXT_NODE:
               case Node.CDATA_SECTION_NODE:
               case Node.COMMENT_NODE:
                  // Text, cdata and comment node
                  CharacterData data = (CharacterData) node;
                  data.setData(value.toString());
                  return;

                  // Processing instruction node
               case Node.PROCESSING_INSTRUCTION_NODE:
                  // A processing instruction's target is read-only in DOM, so a new instruction
                  // with the typed target is created.
                  newNode = doc.createProcessingInstruction(value.toString(), "");
                  break;

                  // Attribute node
               default:
                  // Any other row is taken as an attribute; attribute names are also read-only in
                  // DOM, so a new Attr with the typed name is created.
                  newNode = doc.createAttribute(value.toString());
                  break;
            }
            // The replacement starts empty: renaming New0="x" to lang gives lang="", and a
            // processing instruction loses its data. The row and the tree model then swap the new
            // node in for the old one.
            newNode.setNodeValue("");
            this.rows.setElementAt(newNode, row);
            DOMSplitTreePanel.this.domTreeModel.replaceNode(newNode, node);

         }
         else
         {
            // Col 2 is the node (attribute/text/cdata) value
            if (value == null)
            {
               node.setNodeValue("");
            }
            else
            {
               node.setNodeValue(value.toString());
            }
         }
         this.fireTableCellUpdated(row, col);
      }

      public void buildTable(Node parentNode, SchemaParser schemaParser)
      {
         // Selection is cleared before the rows go, so the table is never left selecting an index
         // from the old list.
         DOMSplitTreePanel.this.attributeTable.clearSelection();
         this.rows.removeAllElements();

         this.schemaParser = schemaParser;
         this.parentNode = parentNode;

         // Get the type node that contains attribute data.
         Node typeNode = schemaParser.getTypeNode(parentNode);

         // Only attributes the schema declares become rows; attributes present on the element but
         // not declared are not listed.
         SchemaParser.AttributeInfo[] attrInfoArray = schemaParser.getAttrInfo(parentNode, typeNode);
         NamedNodeMap map = parentNode.getAttributes();
         for (int i = 0; i < attrInfoArray.length; i++)
         {
            SchemaParser.AttributeInfo attrInfo = attrInfoArray[i];
            // Each declared attribute is matched by name to the element's Attr; a match fills in
            // the row's attr and value, and a miss leaves attr null, which setValueAt and
            // getNodeAt treat as an absent attribute.
            Attr attr = (Attr) map.getNamedItem(attrInfo.name);
            attrInfo.attr = attr;
            if (attr != null)
            {
               attrInfo.value = attr.getValue();
            }
            this.rows.addElement(attrInfo);
         }
         this.fireTableDataChanged();
      }

      /**
       * Gives null for Node rows and out-of-range rows; the cell editor relies on that null to
       * fall back to the text field.
       */
      public SchemaParser.AttributeInfo getAttributeInfo(int row)
      {
         if (row >= 0 && row < this.rows.size() && !(this.rows.elementAt(row) instanceof Node))
         {
            return (SchemaParser.AttributeInfo) this.rows.elementAt(row);
         }
         return null;
      }

      public Node getNodeAt(int index)
      {
         if (index < 0 || index >= this.rows.size())
         {
            return null;
         }
         else if (this.rows.elementAt(index) instanceof Node)
         {
            return (Node) this.rows.elementAt(index);
         }
         // A schema row stands for its attribute, null while the element lacks it.
         return ((SchemaParser.AttributeInfo) this.rows.elementAt(index)).attr;
      }

      /**
       * The index is clamped: -3 becomes 0, and 10 on a four-row table becomes 4, which appends.
       */
      public void insertRowAt(int index, Node node)
      {
         if (index < 0)
         {
            index = 0;
         }
         else if (index >= this.rows.size())
         {
            index = this.rows.size();
         }
         this.rows.insertElementAt(node, index);
         this.fireTableRowsInserted(index, index);
      }

      /**
       * Appends the node after the last row and reports that single inserted row.
       */
      public void addRow(Node node)
      {
         this.rows.addElement(node);
         int index = this.rows.size() - 1;
         this.fireTableRowsInserted(index, index);
      }

      public void removeRowAt(int index)
      {
         this.rows.removeElementAt(index);
         this.fireTableRowsDeleted(index, index);
      }

      /**
       * Removes rows in the given order and, after each removal, lowers the later indices by one
       * because the rows below the removed one moved up. With [1, 3], row 1 goes first, then 3
       * becomes 2, where the old row 3 now sits. This relies on ascending indices, as
       * JTable.getSelectedRows returns them, and it rewrites the caller's array.
       */
      public void removeRows(int[] indices)
      {
         for (int i = 0; i < indices.length; i++)
         {
            this.rows.removeElementAt(indices[i]);
            if (i < indices.length - 1)
            {
               for (int j = i + 1; j < indices.length; j++)
               {
                  indices[j]--;
               }
            }
         }
         this.fireTableDataChanged();
      }

      /**
       * Clears the selection before emptying the rows, then reports the whole table changed.
       */
      public void removeAll()
      {
         DOMSplitTreePanel.this.attributeTable.clearSelection();
         this.rows.removeAllElements();
         this.fireTableDataChanged();
      }
   }

   /**
    * The schema element is looked up again on every call so the parser follows whichever document
    * the model holds; getNodeByName gives null when the first-child chain holds no element named
    * schema.
    */
   private void displayElementDTDTree(Node node)
   {
      Document doc = this.domTreeModel.getDocument();

      // Get schema node and pass it to SchemaParser.
      Node schemaNode = getNodeByName(doc, "schema");
      schemaParser.setSchemaNode(schemaNode);

      this.elementDTDPanel.setRootNode(node, schemaParser);
   }
   
	void domTree_mouseReleased(MouseEvent e)
	{
		int mod = e.getModifiers();
		int row = domTree.getRowForLocation(e.getX(), e.getY());
		// The closest path, not an exact hit, so a right-click beside a row still targets the
		// nearest node; the left-click branch instead requires row != -1, a click on an actual
		// row.
		TreePath path = domTree.getClosestPathForLocation(e.getX(), e.getY());
		Object source;
		if ((mod & java.awt.event.InputEvent.BUTTON3_MASK) != 0) {
			source = e.getSource();
			if (source instanceof Component) {
				showTreePopupMenu(treePopupMenu, (Component) source, path, (int) e.getPoint().x, (int) e.getPoint().y);
				// The popup has already set the tree selection; nodeSelected is queued to run
				// after this event and reads that selection.
				SwingUtilities.invokeLater(new Runnable() {

					public void run()
					{
						nodeSelected(domTree.getSelectedNode());
					}

				});
			}
		} else if ((mod & java.awt.event.InputEvent.BUTTON1_MASK) != 0 && row != -1) {
			nodeSelected(domTree.getSelectedNode());
		}
	}

    /**
     * Only element nodes rebuild the table; for any other node type the previous rows stay on
     * screen.
     */
    private void displayAttributes (Node node)
    {
    	Document doc = this.domTreeModel.getDocument();
    	
   		// Get schema node and pass it to SchemaParser.
   		Node schemaNode = getNodeByName(doc, "schema");
   		this.schemaParser.setSchemaNode(schemaNode);

    	switch (node.getNodeType())
			{
				case Node.ELEMENT_NODE:
					{
						// editCellAt first asks an open editor to stop, which commits its value
						// before the rows are replaced; column 0 is never editable, so no new
						// editor opens.
						attributeTable.editCellAt(0, 0); // stops possible editors
						tableModel.buildTable(node, schemaParser);
						break;
					}
			}    	
    }

   /**
	 * Initializes <code>tableModels</code> column size by using each column's prototype (header) value and cell values.
	 * it obtains renderer components for the prototype and cell values and sets the column preferred width to be the maximum
	 * of these values.
	 * 
	 * @param table JTable that contains the column model to be initialized
	 */
   private void initColumnSizes(JTable table, AttributeTableModel model)
   {   
   	TableColumn column = null;
   	Component comp = null;
   	int headerWidth = 0;
   	int cellWidth = 0;
   	Object[] longValues = {"test","123456789012345","123456789012345678901234567890123456789012345678901234567890","123456890"};
   	 
   	for (int i = 0; i < model.getColumnCount(); i++)
   	{
 		if (i==2)
 			continue;
   		column = table.getColumnModel().getColumn(i);
   	
   		comp = column.getHeaderRenderer().
   		getTableCellRendererComponent(null,column.getHeaderValue(),
   				                      false,false,0,0);
   		headerWidth = comp.getPreferredSize().width;
   		
		comp = table.getDefaultRenderer(model.getColumnClass(i)).
			getTableCellRendererComponent(table,longValues[i],
					false,false,0,i);
   	   cellWidth = comp.getPreferredSize().width;
       column.setPreferredWidth(Math.max(headerWidth, cellWidth));
   	}
   }   

   /**
    * Same node and null are ignored. The refresh order is table, element DTD panel, editor
    * buttons, then the undo and redo items.
    */
   private void nodeSelected(Node node)
   {
      if (selectedNode == node)
      {
         return;
      }
      if (node == null)
      {
         return;
      }
      selectedNode = node;
      displayAttributes(selectedNode);
      displayElementDTDTree(selectedNode);
      if (this.xmlEditor != null) this.xmlEditor.enableButtons();
      refreshUndoRedo();
   }

   void domTree_keyReleased(KeyEvent e)
   {
      // Refreshes only when the key moved the selection to a different node.
      if (selectedNode != domTree.getSelectedNode())
      {
         nodeSelected(domTree.getSelectedNode());
      }
   }

   public void setEditable(boolean editable)
   {
      this.editable = editable;
   }

   public boolean getEditable()
   {
      return this.editable;
   }

   /**
    * Returns the default renderer's component unchanged.
    */
   class TableRenderer extends DefaultTableCellRenderer
   {
      private Color rowColor = new Color(235, 235, 235);

      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int col)
      {
         Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
         return cell;
      }
   }

   private void attributeTable_mouseReleased(MouseEvent e)
   {
      int mod = e.getModifiers();
      // Only the right button opens the table popup; the row and column under the pointer choose
      // which items it enables.
      if ((mod & java.awt.event.InputEvent.BUTTON3_MASK) != 0)
      {
         int row = attributeTable.rowAtPoint(e.getPoint());
         int col = attributeTable.columnAtPoint(e.getPoint());
         Object source = e.getSource();
         if (source instanceof Component)
         {
            showAttributePopupMenu(attributePopupMenu, (Component) source, row, col, (int) e.getPoint().x,
                  (int) e.getPoint().y);
         }
      }
   }

   private void showAttributePopupMenu(JPopupMenu pm, Component comp, int row, int col, int x, int y)
   {
      ListSelectionModel selectionModel = attributeTable.getSelectionModel();
      // Pointer on no row: the selection is cleared and only Append and Paste are enabled.
      if (row == -1)
      {
         // no row under the pointer
         selectionModel.clearSelection();
         appendTableMenuItem.setEnabled(true);
         insertTableMenuItem.setEnabled(false);
         cutTableMenuItem.setEnabled(false);
         copyTableMenuItem.setEnabled(false);
         pasteTableMenuItem.setEnabled(true);
         deleteTableMenuItem.setEnabled(false);
      }
      else if (attributeTable.getSelectedRowCount() > 1)
      {
         // Several rows already selected: the selection is kept and only Cut, Copy and Delete are
         // enabled.
         appendTableMenuItem.setEnabled(false);
         insertTableMenuItem.setEnabled(false);
         cutTableMenuItem.setEnabled(true);
         copyTableMenuItem.setEnabled(true);
         pasteTableMenuItem.setEnabled(false);
         deleteTableMenuItem.setEnabled(true);
      }
      else
      {
         // One row: the clicked row becomes the only selection, so Insert places new nodes before
         // it and Delete removes it.
         selectionModel.setSelectionInterval(row, row);
         appendTableMenuItem.setEnabled(true);
         insertTableMenuItem.setEnabled(true);
         cutTableMenuItem.setEnabled(true);
         copyTableMenuItem.setEnabled(true);
         pasteTableMenuItem.setEnabled(true);
         deleteTableMenuItem.setEnabled(true);
      }
      // The origin is moved so the menu stays on screen.
      Point popupPoint = getPopupMenuOrigin(pm, comp, x, y);
      pm.show(comp, popupPoint.x, popupPoint.y);
   }

   private void showTreePopupMenu(JPopupMenu pm, Component comp, TreePath path, int x, int y)
   {
      // getClosestPathForLocation gives null only when the tree has no rows, and then no menu is
      // shown.
      if (path == null)
      {
         return;
      }
      TreeSelectionModel selectionModel = domTree.getSelectionModel();
      // The clicked path is selected first, so the enable checks below judge the node under the
      // pointer.
      selectionModel.setSelectionPath(path);
      cutTreeMenuItem.setEnabled(isCutEnabled());
      copyTreeMenuItem.setEnabled(isCopyEnabled());
      pasteTreeMenuItem.setEnabled(isPasteEnabled());
      refreshUndoRedo();
      moveUpTreeMenuItem.setEnabled(isMoveUpEnabled());
      moveDownTreeMenuItem.setEnabled(isMoveDownEnabled());
      deleteTreeMenuItem.setEnabled(isDeleteEnabled());
      Point popupPoint = getPopupMenuOrigin(pm, comp, x, y);
      pm.show(comp, popupPoint.x, popupPoint.y);
   }

   // Checks the first child only and descends into it when it does not match.
   private Node getNodeByName(Node node, String name)
   {
      // Null arguments or a node without children end the search with null. Example: if the
      // document's first child is a comment, the search enters the comment, finds no children and
      // returns null, even when a schema element follows it.
      if (node == null || name == null)
      {
         return null;
      }
      NodeList nodeList = node.getChildNodes();
      if (nodeList == null)
      {
         return null;
      }
      if (nodeList.getLength() > 0)
      {
         Node child = nodeList.item(0);
         if (child.getNodeName().equals(name))
         {
            return child;
         }
         return getNodeByName(child, name);
      }
      return null;
   }

	  private static StringBuffer buffer = new StringBuffer("                                                                         ");
	  
	  private static void extractNodes(Node node, int level)
	  {
	      if (node == null) return;
	      
	      System.out.println (buffer.substring(0, level*3) + "<node> "+node.getNodeName() + " = " + node.getNodeValue());	      
	      NamedNodeMap map = node.getAttributes();
	      if (map != null)
	      {
	      	String attrLeadingSpace = buffer.substring(0, level*3+3);
	      	for (int j = 0; j < map.getLength(); j++)
	      	{
	      		Attr attr = (Attr)map.item(j);
	      	
	      		if (attr != null)
	      		{
	      			System.out.println (attrLeadingSpace + "<attr> "+attr.getName() + " = " + attr.getValue());
	      		}
	      	}
	      }
	      
	      NodeList childNodeList = node.getChildNodes();
	      if (childNodeList == null) return;
	      for (int i = 0; i < childNodeList.getLength(); i++)
	      {
	          Node child = childNodeList.item(i);
	          extractNodes(child, (level+1));
	      }
	  }
	  
	 private Point getPopupMenuOrigin(JPopupMenu pm, Component comp, int x, int y)
	 {
		 Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		 Dimension compSize = this.getSize();
		 // A popup that has not been shown yet has zero size, so its preferred size is used
		 // instead.
		 Dimension pmSize = pm.getSize();
		 Point absoluteLoc = comp.getLocationOnScreen();
		 int clippedWidth, clippedHeight;
		 
		 // if uninitialized (width == 0) then get pref size
		 if (pmSize.width == 0) pmSize = pm.getPreferredSize();
		 
		 // calc clipped size to determine if popup fits on the screen
		 clippedWidth = screenSize.width - (x + absoluteLoc.x);
		 clippedHeight = screenSize.height - (y + absoluteLoc.y);
		 
		 // if not enough room for pm, reverse its location
		 if (clippedWidth < pmSize.width) x -= pmSize.width;
		 // Example: screen 1920 pixels wide, component at screen x 1800, click at x 50, menu 150
		 // wide; 1920 - 1850 = 70 is less than 150, so x becomes -100 and the menu opens to the
		 // left of the pointer. Height is handled the same way.
		 if (clippedHeight < pmSize.height) y -= pmSize.height;
		 
		 return new Point(x, y);
	 }

   void insertAttributeMenuItem_actionPerformed(ActionEvent e)
   {
   	 // Needs a selected table row and a selected element in the tree; otherwise nothing happens.
   	 int index = attributeTable.getSelectedRow();
   	 if (index < 0 || index >= this.attributeTable.getRowCount())
   	 {
   	 	return;
   	 }
   	 Node node = this.domTree.getSelectedNode();
   	 if (node instanceof Element == false)
   	 {
   	 	return;
   	 }
   	 Element elm = (Element)node;
   	 MutableTreeNode treeNode = this.domTree.getSelectedTreeNode();
   	 Node childNode = createAttribute (elm);
   	 // The new NewN attribute goes to the tree model's insertBeforeNode with the selected tree
   	 // node, and its row takes the selected index, pushing the old row down; the new row is then
   	 // selected.
   	 domTreeModel.insertBeforeNode(childNode, treeNode);
   	 tableModel.insertRowAt(index, childNode);
   	 attributeTable.clearSelection();
   	 attributeTable.setRowSelectionInterval(index, index);
   }

   /**
    * Drops the selected rows from the table model only; the DOM is left as it is.
    */
   void removeAttributeMenuItem_actionPerformed(ActionEvent e)
   {
      int[] indices = attributeTable.getSelectedRows();
      tableModel.removeRows(indices);
   }

   void mainSplitPane_mouseReleased(MouseEvent e)
   {
      // Row -1 sends the popup into its no-row branch, where only Append and Paste are enabled.
      showAttributePopupMenu(attributePopupMenu, (Component) e.getSource(), -1, -1, // ctx irrelevant
      (int) e.getPoint().x, (int) e.getPoint().y);
   }

   /**
    * Creates an element named New and adds it under the selected tree node.
    */
   void addChildElementTreeMenuItem_actionPerformed(ActionEvent e)
   {
      MutableTreeNode parentTreeNode = domTree.getSelectedTreeNode();
      Document doc = domTree.getDocument();
      Node node = doc.createElement("New");
      addChildNode(node, parentTreeNode);
   }
   
   /**
    * The new NewN attribute goes under the selected tree node through addChildNode, which also
    * appends its table row; a non-element selection is ignored.
    */
   private void addAttribute()
   {
   	// element node
    Node node = this.domTree.getSelectedNode();
    if (node instanceof Element == false) return;
    Element elm = (Element)node;
   	
   // attr node
    Node childNode = createAttribute(elm);
   	MutableTreeNode parentTreeNode = this.domTree.getSelectedTreeNode(); 
   	addChildNode(childNode, parentTreeNode);

   }

   void addChildAttributeTreeMenuItem_actionPerformed(ActionEvent e)
   {
   	addAttribute();
   }
   
   private void insertChildNode(Node childNode, MutableTreeNode parentTreeNode)
   {
      domTreeModel.insertBeforeNode(childNode, parentTreeNode); // fires nodes changed
      this.domTree.getSelectionModel();
      switch (childNode.getNodeType())
      {
         case Node.ELEMENT_NODE:
            break;

            // add to the attribute table model
         case Node.ATTRIBUTE_NODE:
            tableModel.addRow(childNode); // adds to rows and fires rows inserted
            break;
      }
   }

   /**
    * The tree model does the insertion and returns the new tree node; attribute nodes also get a
    * table row so the table lists them, while other node types change only the tree.
    */
   public TreeNode addChildNode(Node childNode, MutableTreeNode parentTreeNode)
   {
   	// adding child Node to parentTree Node 
      TreeNode childTreeNode = domTreeModel.addChildNode(childNode, parentTreeNode); 
     
      this.domTree.getSelectionModel();
      switch (childNode.getNodeType())
      {
         case Node.ELEMENT_NODE:
            break;

            // add to the attribute table model
         case Node.ATTRIBUTE_NODE:
            tableModel.addRow(childNode); // adds to rows and fires rows inserted
            break;
      }
      return childTreeNode;
   }

   private TreePath findTreePath(TreePath parent, TreeNode node)
   {
      int startingIndex = domTree.getRowForPath(parent);
      int row = getRow(parent, node, startingIndex);
      return domTree.getPathForRow(row);
   }

   private int getRow(TreePath parent, TreeNode node, int index)
   {
      int row = index;
      Enumeration enum1 = domTree.getExpandedDescendants(parent);
      while (enum1.hasMoreElements())
      {
         TreePath path = (TreePath) enum1.nextElement();
         Enumeration enum2 = domTree.getExpandedDescendants(path);
         while (enum2.hasMoreElements())
         {
            TreePath path2 = (TreePath) enum2.nextElement();
            Object[] pathObjs = path2.getPath();
            for (int i = 0; i < pathObjs.length; i++)
            {
               row++;
               if (pathObjs[i] == node)
               {
                  return row;
               }
            }
         }
      }
      return row;
   }

   /**
    * Probes New0, New1 and so on until a name is free: with New0 and New1 on the element, the loop
    * stops at i = 2 and creates New2. The Attr is created empty and not attached; callers hand it
    * to the tree model.
    */
   private Attr createAttribute(Element parent)
   {
      int i = -1;
      Attr attribute = null;

      do
      {
         attribute = parent.getAttributeNode("New" + (++i));
      }
      while (attribute != null);
      Document doc = domTree.getDocument();
      attribute = doc.createAttribute("New" + (i));
      attribute.setNodeValue("");
      return attribute;
   }

   void appendAttributeTreeMenuItem_actionPerformed(ActionEvent e)
   {
   	addAttribute();
   }

   /**
    * Creates a NewN attribute for the selected element, passes it to the tree model's
    * insertBeforeNode and appends its table row; a non-element selection is ignored.
    */
   void insertAttributeTreeMenuItem_actionPerformed(ActionEvent e)
   {
   	// selected node element
   	Node node = this.domTree.getSelectedNode();
   	if (node instanceof Element == false)
   	{
   		return;
   	}
   	Element elm = (Element)node;
   	
   	// selected tree node
   	MutableTreeNode treeNode = this.domTree.getSelectedTreeNode();
   	
   	// create attr node
   	Node childNode = createAttribute(elm);
   	this.domTreeModel.insertBeforeNode(childNode, treeNode);
   	
		this.tableModel.addRow(childNode);
   }

   /**
    * Creates an element named New and passes it to the tree model's insertBeforeNode with the
    * selected tree node; the table is not touched.
    */
   void insertTreeMenuItem_actionPerformed(ActionEvent e)
   {
   	// selected node element
   	Node node = this.domTree.getSelectedNode();
   	if (node instanceof Element == false)
   	{
   		return;
   	}
   	Element elm = (Element)node;
   	
   	// selected tree node
   	MutableTreeNode treeNode = this.domTree.getSelectedTreeNode();
   	
   	// create element node
   	Document doc = domTree.getDocument();
   	Node childNode = doc.createElement("New");
   	this.domTreeModel.insertBeforeNode(childNode, treeNode);
   }

   void appendMenuItem_actionPerformed(ActionEvent e)
   {
   	// selected node element
   	Node node = this.domTree.getSelectedNode();
   	if (node instanceof Element == false)
   	{
   		return;
   	}
   	Element elm = (Element)node;
   	
   	// selected tree node
   	TreeNode treeNode = this.domTree.getSelectedTreeNode();
   	// The new element is added under the selected node's parent, so it becomes a sibling of the
   	// selected node.
   	MutableTreeNode parentTreeNode = (MutableTreeNode)treeNode.getParent();   	
   	
   	// create element node
   	Document doc = domTree.getDocument();
   	Node childNode = doc.createElement("New");
   	addChildNode(childNode, parentTreeNode);
   }

   /**
    * Creates an element named New under the selected tree node.
    */
   void addChildMenuItem_actionPerformed(ActionEvent e)
   {
   	// selected tree node
   	MutableTreeNode parentTreeNode = this.domTree.getSelectedTreeNode();
   		
   	// create element node
   	Document doc = domTree.getDocument();
   	Node node = doc.createElement("New");
   	addChildNode(node, parentTreeNode);
   }

   void deleteTableMenuItem_actionPerformed(ActionEvent e)
   {
   	// Symmetrical with insertAttributeMenuItem_actionPerformed and appendAttributeMenuItem_actionPerformed
      int[] indices = attributeTable.getSelectedRows();
   	MutableTreeNode parentTreeNode = domTree.getSelectedTreeNode();
   	
   	// The table is only built for elements, so the selected tree node's DOM node is taken as the
   	// element that owns the attribute rows.
   	Element elm = (Element)domTreeModel.getNode(parentTreeNode);
   	
   	for (int i = 0; i < indices.length; i++)
   	{
   		Node node = tableModel.getNodeAt(indices[i]); 
   		// A schema row for an absent attribute has no node to remove from the DOM, but its row is
   		// still dropped by removeRows below.
   		if (node == null)
   		{
   			continue;
   		}
   		if (node.getNodeType() == Node.ATTRIBUTE_NODE)
   		{
   			domTreeModel.removeAttribute(elm, (Attr)node);
   		}
   		else
   		{
   			domTreeModel.removeNode(node);	
   		}
   	}
      // Runs after the DOM loop because removeRows rewrites the indices array that the loop reads.
      tableModel.removeRows(indices);
      
      attributeTable.clearSelection();
   }

   void appendAttributeMenuItem_actionPerformed(ActionEvent e)
   {
      // attr node
   	Node node = this.domTree.getSelectedNode();
   	// A new NewN attribute is passed to the tree model, appended as the last table row and
   	// selected; a non-element selection is ignored.
   	if (node instanceof Element == false) return;
   	Element elm = (Element)node;
   	
   	// tree node              
   	MutableTreeNode treeNode = this.domTree.getSelectedTreeNode();
   	Node childNode = createAttribute(elm);
   	this.domTreeModel.insertBeforeNode(childNode, treeNode);
   	
   	// adds to table model
		tableModel.addRow(childNode);		
		
		attributeTable.clearSelection();
		int row =  tableModel.getRowCount() -1;
		attributeTable.setRowSelectionInterval(row,row);

   }

   // Creates a text, processing instruction, comment or (otherwise) CDATA node for the selected element.
   private Node createLeafNode(short nodeType)
   {
      // Returns null unless an element is selected, and every caller then does nothing; any type
      // other than text, processing instruction or comment yields a CDATA section.
      Node node = this.domTree.getSelectedNode();
      if (node instanceof Element == false)
      {
         return null;
      }
      Element elm = (Element) node;
      Document doc = domTree.getDocument();
      Node childNode;
      switch (nodeType)
      {
         case Node.TEXT_NODE:
            // Starting contents: text "New text", a processing instruction with target "Target"
            // and empty data, and empty comment and CDATA nodes.
            childNode = doc.createTextNode("New text");
            break;

         case Node.PROCESSING_INSTRUCTION_NODE:
            childNode = doc.createProcessingInstruction("Target", "");
            break;

         case Node.COMMENT_NODE:
            childNode = doc.createComment("");
            break;

         default:
            childNode = doc.createCDATASection("");
            break;
      }
      return childNode;
   }

   /**
    * Example: index 2 puts the new node into the DOM before the node of row 2 and the new row at
    * index 2, moving the old row 2 to 3; the new row is then selected.
    */
   private void insertNodeBefore(Node childNode, Node refChildNode, MutableTreeNode parentTreeNode, int index)
   {
      domTreeModel.insertBeforeChildNode(childNode, refChildNode, parentTreeNode);
      tableModel.insertRowAt(index, childNode);
      attributeTable.clearSelection();
      attributeTable.setRowSelectionInterval(index, index);
   }

   /**
    * The node is added under the given tree node and as the last table row, which is then
    * selected.
    */
   public void appendNode(Node childNode, MutableTreeNode parentTreeNode)
   {
      domTreeModel.addChildNode(childNode, parentTreeNode);
      tableModel.addRow(childNode);
      attributeTable.clearSelection();
      int row = tableModel.getRowCount() - 1;
      attributeTable.setRowSelectionInterval(row, row);
   }

   void appendCDataMenuItem_actionPerformed(ActionEvent e)
   {
      Node childNode = createLeafNode(Node.CDATA_SECTION_NODE);
      if (childNode == null) return;
      appendNode(childNode, this.domTree.getSelectedTreeNode());
   }

   void appendTextMenuItem_actionPerformed(ActionEvent e)
   {
      Node childNode = createLeafNode(Node.TEXT_NODE);
      if (childNode == null) return;
      appendNode(childNode, this.domTree.getSelectedTreeNode());
   }

   void appendCommentMenuItem_actionPerformed(ActionEvent e)
   {
      Node childNode = createLeafNode(Node.COMMENT_NODE);
      if (childNode == null) return;
      appendNode(childNode, this.domTree.getSelectedTreeNode());
   }

   void appendProcessingInstructionMenuItem_actionPerformed(ActionEvent e)
   {
      Node childNode = createLeafNode(Node.PROCESSING_INSTRUCTION_NODE);
      if (childNode == null) return;
      appendNode(childNode, this.domTree.getSelectedTreeNode());
   }

   private void insertTableNodeBeforeSelection(short nodeType)
   {
      int index = attributeTable.getSelectedRow();
      if (index < 0 || index >= this.attributeTable.getRowCount())
      {
         return;
      }
      int row = attributeTable.getSelectedRow();
      // The reference is whatever node the selected row holds, which is null for a schema row
      // whose attribute is absent.
      Node refChildNode = tableModel.getNodeAt(row);
      Node childNode = createLeafNode(nodeType);
      if (childNode == null) return;
      MutableTreeNode parentTreeNode = this.domTree.getSelectedTreeNode();
      insertNodeBefore(childNode, refChildNode, parentTreeNode, index);
   }

   void insertTextMenuItem_actionPerformed(ActionEvent e)
   {
      insertTableNodeBeforeSelection(Node.TEXT_NODE);
   }

   void insertCDataMenuItem_actionPerformed(ActionEvent e)
   {
      insertTableNodeBeforeSelection(Node.CDATA_SECTION_NODE);
   }

   void insertCommentMenuItem_actionPerformed(ActionEvent e)
   {
      insertTableNodeBeforeSelection(Node.COMMENT_NODE);
   }

   void insertProcessingInstructionMenuItem_actionPerformed(ActionEvent e)
   {
      insertTableNodeBeforeSelection(Node.PROCESSING_INSTRUCTION_NODE);
   }

   /**
    * Editor for attribute table cells: the value cell of a schema attribute with a list of allowed
    * values gets the combo box, every other cell gets the text field given to the constructor.
    */
   public class AttributeTableCellEditor extends DefaultCellEditor
   {
      public AttributeTableCellEditor(JComboBox editor)
      {
         super(editor);
      }

      public AttributeTableCellEditor(JTextField editor)
      {
         super(editor);
      }

      public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
            int row, int col)
      {
         TableColumnModel columnModel = table.getColumnModel();
         TableColumn column = columnModel.getColumn(col);
         // Uses the model index, so moving columns in the view does not change which column can
         // get the combo box.
         int modelIndex = table.convertColumnIndexToModel(col);
         if (modelIndex != 2)
         {
            return super.getTableCellEditorComponent(table, value, isSelected, row, col);
         }
         // it's the attribute value column

         // see if there are enumerations associated with the row
         SchemaParser.AttributeInfo attrInfo = DOMSplitTreePanel.this.tableModel.getAttributeInfo(row);
         // Node rows and schema attributes without a value list use the plain text field.
         if (attrInfo == null || attrInfo.enumeration == null)
         {
            return super.getTableCellEditorComponent(table, value, isSelected, row, col);
         }

         // if so, use the associated combo box editor
         DOMSplitTreePanel.this.fillingComboBox = true;
         // Refilled for every edit because each attribute has its own list; the flag set just
         // above keeps the resulting action events out of the model.
         DOMSplitTreePanel.this.tableComboBoxEditor.removeAllItems();
         for (int i = 0; i < attrInfo.enumeration.length; i++)
         {
            DOMSplitTreePanel.this.tableComboBoxEditor.addItem(attrInfo.enumeration[i]);
         }
         DOMSplitTreePanel.this.tableComboBoxEditor.setSelectedItem(value);
         DOMSplitTreePanel.this.fillingComboBox = false;
         // The table reads the edited value from the text field, so it starts with the cell's
         // value and an edit left without a choice writes nothing new.
         DOMSplitTreePanel.this.cellTextEditor.setText(value == null ? "" : value.toString());
         return DOMSplitTreePanel.this.tableComboBoxEditor;
      }
   }

   /**
    * A pick is written straight to column 2 of the selected row, creating the attribute if needed,
    * and copied into the text field so the value the editor commits when it stops is the same.
    */
   void tableComboBoxEditor_actionPerformed(ActionEvent e)
   {
      if (this.fillingComboBox) return;
      int selectedRow = this.attributeTable.getSelectedRow();
      if (selectedRow < 0) return;
      this.tableModel.setValueAt(this.tableComboBoxEditor.getSelectedItem(), selectedRow, 2);
      this.cellTextEditor.setText((String) this.tableComboBoxEditor.getSelectedItem());

   }

   void cellTextEditor_actionPerformed(ActionEvent e)
   {
      int selectedRow = this.attributeTable.getSelectedRow();
      if (selectedRow < 0) return;
      // The text goes to the cell it was typed in: the value, or a node row's name.
      int column = this.attributeTable.convertColumnIndexToModel(this.attributeTable.getSelectedColumn());
      this.tableModel.setValueAt(this.cellTextEditor.getText(), selectedRow, column);
   }

   /**
    * Adds the children the schema requires under parentTreeNode, recursing into the type of each
    * child it creates.
    */
   void populateTree(Node typeNode, SchemaParser schemaParser, Document doc,
         MutableTreeNode parentTreeNode)
   {
      if (typeNode == null) return;

      NodeList nodeList = typeNode.getChildNodes();
      Node groupNode = null;
      Node elementNode = null;
      // The first child named group or element decides what is required; children with other names
      // before it are passed over and any later ones are not read.
      for (int i = 0; i < nodeList.getLength(); i++)
      {
         Node node = nodeList.item(i);
         if (node.getNodeName().equals("group"))
         {
            groupNode = node;
            break;
         }
         if (node.getNodeName().equals("element"))
         {
            elementNode = node;
            break;
         }
      }
      if (groupNode == null && elementNode == null) return;
      Node headerNode;
      if (elementNode != null)
         headerNode = elementNode;
      else
         headerNode = groupNode;

      // Get minOccurs
      String ref = null;
      NamedNodeMap map = headerNode.getAttributes();
      Attr attr = (Attr) map.getNamedItem("minOccurs");
      String val = attr == null ? null : attr.getValue();
      int groupMinOccurs = 0;
      try
      {
         groupMinOccurs = Integer.parseInt(val);
      }
      catch (Exception ex)
      {
      }
      // A missing or unparseable minOccurs counts as 0, and content that is optional adds nothing.
      if (groupMinOccurs == 0) return;

      // A single element header adds minOccurs copies of the element its ref names, each filled in
      // from that element's own type; an element header without ref adds nothing.
      if (elementNode != null)
      {
         attr = (Attr) map.getNamedItem("ref");
         if (attr != null)
         {
            ref = attr.getValue();
            for (int j = 0; j < groupMinOccurs; j++)
            {
               // add each element node to the existing parent and dive down another level for it
               Node elm = doc.createElement(ref);
               MutableTreeNode childTreeNode = (MutableTreeNode) addChildNode(elm, parentTreeNode); 
               Node childTypeNode = schemaParser.getTypeNode(ref); 
               populateTree(childTypeNode, schemaParser, doc, childTreeNode);
            }
         }
         return;
      }
      // At this point, it should be a groupnode.

      // Get order
      attr = (Attr) map.getNamedItem("order");
      String order = attr.getValue();
      // A choice group adds nothing, since no single branch is required.
      if (order.equals("choice")) return;

      // all and sequence
      int minOccurs = 0;
      nodeList = groupNode.getChildNodes();
      // For other group orders, each element child with a ref is added minOccurs times in document
      // order. Example: a sequence with a (minOccurs 1), b (minOccurs 2) and c (no minOccurs)
      // yields a, b, b, each populated in turn. The group's own minOccurs only has to be non-zero
      // and is not used as a repeat count.
      for (int i = 0; i < nodeList.getLength(); i++)
      {
      	
         Node node = nodeList.item(i);
         if (node.getNodeName().equals("element"))
         {
            minOccurs = 0;
            ref = null;
            map = node.getAttributes();
            attr = (Attr) map.getNamedItem("minOccurs");
            if (attr != null)
            {
               val = attr.getValue();
               try
               {
                  minOccurs = Integer.parseInt(val);
               }
               catch (Exception ex)
               {
                  minOccurs = 0;
               }
            }
            attr = (Attr) map.getNamedItem("ref");
            if (attr != null)
            {
               ref = attr.getValue();
            }
            if (ref != null)
            {
               for (int j = 0; j < minOccurs; j++)
               {
               	 // add each element node and dive down	further
                  Node elm = doc.createElement(ref);
                  MutableTreeNode childTreeNode = (MutableTreeNode) addChildNode(elm, parentTreeNode); 						
                  Node childTypeNode = schemaParser.getTypeNode(ref); // should be element for next level
                  populateTree(childTypeNode, schemaParser, doc, childTreeNode);
               }
            }
         }
      }
   }

   // Add the node to the current selected tree node.
   public MutableTreeNode addNodeToSelectedTreeNode(Node childNode)
   {

      // A null node or no selected tree node returns null without changing anything.
      if (childNode == null) return null;

      MutableTreeNode parentTreeNode = domTree.getSelectedTreeNode();
      if (parentTreeNode == null) return null;

      Document doc = this.domTree.getDocument();
      TreeNode childTreeNode = this.addChildNode(childNode, parentTreeNode);
      
      TreeNode[] treeNodes = domTreeModel.getPathToRoot(childTreeNode);
      TreePath treePath = new TreePath(treeNodes);
      // The new node is selected and displayed before its required children are added.
      domTree.setSelectionPath(treePath);
      nodeSelected(childNode);

      // Populte tree nodes from the parent node.
      Node typeNode = schemaParser.getTypeNode(childNode);
      // Required descendants from the schema are added under the new node.
      populateTree(typeNode, schemaParser, doc, (MutableTreeNode) childTreeNode);

      // Undo support
      DOMTree.TreeEditData[] treeEditData = createTreeEditData(new Node[]
      {
         childNode
      });
      // One insert edit covers the new node, recorded after population with its final parent and
      // next sibling.
      postEdit(new DOMTreeInsertEdit(domTree, treeEditData));

      return (MutableTreeNode) childTreeNode;
   }

   public void moveSelectedNodeUp()
   {
      MutableTreeNode selectedTreeNode = domTree.getSelectedTreeNode();
      if (selectedTreeNode == null) return;
      int[] selectedRows = domTree.getSelectionRows();
      Document doc = domTree.getDocument();

      // moveNodeUp reports whether anything moved; when it returns false the selection is left as
      // it was.
      if (domTreeModel.moveNodeUp(selectedTreeNode))
      {
         // The selection follows the moved node, whose row depends on what is expanded above it.
         domTree.setSelectionPath(new TreePath(domTreeModel.getPathToRoot(selectedTreeNode)));
         domTree.scrollPathToVisible(domTree.getSelectionPath());
      }
   }

   public void moveSelectedNodeDown()
   {
      MutableTreeNode selectedTreeNode = domTree.getSelectedTreeNode();
      if (selectedTreeNode == null)
      {
         return;
      }
      int[] selectedRows = domTree.getSelectionRows();
      Document doc = domTree.getDocument();

      // Same as moving up: the selection follows the node only when the model reports a move.
      if (domTreeModel.moveNodeDown(selectedTreeNode))
      {
         domTree.setSelectionPath(new TreePath(domTreeModel.getPathToRoot(selectedTreeNode)));
         domTree.scrollPathToVisible(domTree.getSelectionPath());
      }
   }

   public Document getDocument()
   {
      return domTreeModel.getDocument();
   }

   void cutTreeMenuItem_actionPerformed(ActionEvent e)
   {
     	cutSelectedTreeNodes();
   }

   void copySelectedTreeNodes()
   {
      Node selectedNode = domTree.getSelectedNode();
      TreePath treePath = null;
      if (selectedNode == null || selectedNode.getNodeType() == Node.DOCUMENT_NODE)
      {
         pasteTreePaths = null;
         pasteNodes = null;
         return;
      }
      TreeNode[] treeNodes = domTreeModel.getPathToRoot(domTreeModel.getTreeNode(selectedNode));
      treePath = new TreePath(treeNodes);
      int row = domTree.getRowForPath(treePath);
      // The document node and rows 0 and 1 are never buffered, and a failed check also clears any
      // earlier buffer.
      if (row <= 1)
      {
         pasteTreePaths = null;
         pasteNodes = null;
         return;
      }

      // copy tree nodes on separate lines, if any.
      TreePath[] treePaths = domTree.getSelectionPaths();
      // With no selection paths the buffer keeps its previous contents. Otherwise every selected
      // path is buffered, although the row check above looked only at the node getSelectedNode
      // returns.
      if (treePaths == null) return;
      pasteTreePaths = treePaths;
      pasteNodes = new Node[treePaths.length];
      DefaultMutableTreeNode treeNode;
      for (int i = 0; i < treePaths.length; i++)
      {
      	treeNode = (DefaultMutableTreeNode)treePaths[i].getLastPathComponent();
         pasteNodes[i] = domTreeModel.getNode(treeNode); // cloning is done in paste
      }
   }

   void cutSelectedTreeNodes()
   {
      copySelectedTreeNodes();
      // Nothing was buffered, so nothing is removed and no edit is posted.
      if (pasteTreePaths == null) return;

      // Delete tree path
      int row = -1;
      if (pasteTreePaths != null && pasteTreePaths.length > 0)
      {
         row = domTree.getRowForPath(pasteTreePaths[0]);
      }
      int len = pasteNodes.length;
      // Captured before removal because createTreeEditData reads each node's parent and next
      // sibling, which exist only while the node is still attached.
      DOMTree.TreeEditData[] treeEditData = createTreeEditData(pasteNodes);
      for (int i = 0; i < len; i++)
      {
         domTreeModel.removeNode(pasteNodes[i]); // fires tree nodes deleted
      }
      // The selection moves to the row above the first cut path; a cut starting at row 5 leaves
      // row 4 selected.
      if (row >= 1)
      {
         domTree.setSelectionRow(row - 1);
      }

      // update undo manager
      DOMTreeCutEdit edit = new DOMTreeCutEdit(domTree, treeEditData);
      postEdit(edit);
   }

   void pasteTreeNodesToSelectedTreeNode()
   {
      // An empty buffer or no selected tree node makes paste do nothing.
      if (pasteTreePaths == null) return;

      DefaultMutableTreeNode selectedTreeNode = domTree.getSelectedTreeNode();
      if (selectedTreeNode == null) return;

      // Insert tree nodes
      MutableTreeNode[] clonedTreeNodes = new MutableTreeNode[pasteTreePaths.length];
      for (int i = 0; i < pasteTreePaths.length; i++)
      {
         if (pasteTreePaths[i].getPathCount() == 0)
         {
            continue;
         }
         Node node = pasteNodes[i];
         // A deep clone is made on every paste, so the buffer stays intact and each further paste
         // adds fresh copies under the selected tree node.
         Node clonedNode = node.cloneNode(true);
         clonedTreeNodes[i] = domTreeModel.addChildNode(clonedNode, selectedTreeNode);
      }

      // Set selection
      if (clonedTreeNodes.length > 0)
      {
         // All clones become the new selection, and the first one is scrolled into view.
         domTree.clearSelection();
         TreePath[] selectionPaths = new TreePath[clonedTreeNodes.length];
         for (int i = 0; i < clonedTreeNodes.length; i++)
         {
            selectionPaths[i] = new TreePath(domTreeModel.getPathToRoot(clonedTreeNodes[i]));
         }
         domTree.setSelectionPaths(selectionPaths);
         domTree.scrollPathToVisible(selectionPaths[0]);
      }

      // Update undo manager
      DOMTree.TreeEditData[] treeEditData = createTreeEditData(clonedTreeNodes);
      // The pasted clones are recorded as one insert edit.
      postEdit(new DOMTreeInsertEdit(domTree, treeEditData));

   }

   void deleteSelectedTreeNodes()
   {
      Node selectedNode = domTree.getSelectedNode();
      TreePath treePath = null;
      // Same guards as copy: no node, the document node, or a node on rows 0 or 1 means nothing is
      // deleted. The paste buffer is not touched.
      if (selectedNode == null || selectedNode.getNodeType() == Node.DOCUMENT_NODE) return;
      TreeNode[] treeNodes = domTreeModel.getPathToRoot(domTreeModel.getTreeNode(selectedNode));
      treePath = new TreePath(treeNodes);
      int row = domTree.getRowForPath(treePath);
      if (row <= 1) return;

      // delete all tree path
      TreePath[] treePaths = domTree.getSelectionPaths();

      row = -1;
      if (treePaths != null && treePaths.length > 0)
      {
         row = domTree.getRowForPath(treePaths[0]);
      }
      int len = treePaths.length;
      MutableTreeNode[] childTreeNodes = new MutableTreeNode[len];
      for (int i = 0; i < len; i++)
      {
         Object object = treePaths[i].getLastPathComponent();
         childTreeNodes[i] = (DefaultMutableTreeNode)treePaths[i].getLastPathComponent();
      }
      // Captured before removal, while every selected node still has its parent and next sibling.
      DOMTree.TreeEditData[] treeEditData = createTreeEditData(childTreeNodes);
      for (int i = 0; i < len; i++)
      {
         domTreeModel.removeNode(treeEditData[i].childNode); // fires tree nodes deleted
      }
      // The row above the first deleted path is selected and, unlike cut, the panels are refreshed
      // through nodeSelected.
      if (row >= 1)
      {
         domTree.setSelectionRow(row - 1);
         nodeSelected(domTree.getSelectedNode());
      }

      // update undo manager
      DOMTreeCutEdit edit = new DOMTreeCutEdit(domTree, treeEditData);
      postEdit(edit);
   }

   /**
    * For each node it records the DOM parent, the next DOM sibling, its tree node, the tree parent
    * and the next tree sibling; every node must still be attached in both the DOM and the tree.
    */
   private DOMTree.TreeEditData[] createTreeEditData(Node[] childNodes)
   {
      int len = childNodes.length;
      DOMTree.TreeEditData[] treeEditData = new DOMTree.TreeEditData[len];
      for (int i = 0; i < len; i++)
      {
         Node childNode = childNodes[i];
         Node parentNode = childNode.getParentNode();
         Node refChildNode = getRefNode(childNode, parentNode);
         MutableTreeNode childTreeNode = domTreeModel.getTreeNode(childNode);
         MutableTreeNode parentTreeNode = (MutableTreeNode) childTreeNode.getParent();
         MutableTreeNode refChildTreeNode = getRefTreeNode(childTreeNode, parentTreeNode);
         treeEditData[i] = new DOMTree.TreeEditData(childNode, parentNode, refChildNode,
               childTreeNode, parentTreeNode, refChildTreeNode);
      }
      return treeEditData;
   }

   /**
    * Builds the same record as the overload above, starting from tree nodes and reading each one's
    * DOM node through the model.
    */
   private DOMTree.TreeEditData[] createTreeEditData(MutableTreeNode[] childTreeNodes)
   {
      int len = childTreeNodes.length;
      DOMTree.TreeEditData[] treeEditData = new DOMTree.TreeEditData[len];
      for (int i = 0; i < len; i++)
      {
         MutableTreeNode childTreeNode = childTreeNodes[i];
         MutableTreeNode parentTreeNode = (MutableTreeNode) childTreeNode.getParent();
         MutableTreeNode refChildTreeNode = getRefTreeNode(childTreeNode, parentTreeNode);
         Node childNode = domTreeModel.getNode(childTreeNode);
         Node parentNode = childNode.getParentNode();
         Node refChildNode = getRefNode(childNode, parentNode);
         treeEditData[i] = new DOMTree.TreeEditData(childNode, parentNode, refChildNode,
               childTreeNode, parentTreeNode, refChildTreeNode);
      }
      return treeEditData;
   }

   /**
    * Next sibling of childNode, or null when it is last or not a child of parentNode. With
    * children A, B and C: B gives C, C gives null.
    */
   private Node getRefNode(Node childNode, Node parentNode)
   {
      Node refNode = null;
      for (Node child = parentNode.getFirstChild(); child != null; child = child.getNextSibling())
      {
         if (child == childNode)
         {
            refNode = child.getNextSibling();
            break;
         }
      }
      return refNode;
   }

   /**
    * Child after childTreeNode, or null when it is last or not a child at all (index -1). With
    * three children, index 1 gives child 2 and index 2 gives null.
    */
   private MutableTreeNode getRefTreeNode(MutableTreeNode childTreeNode,
         MutableTreeNode parentTreeNode)
   {
      MutableTreeNode refTreeNode = null;
      int index = parentTreeNode.getIndex(childTreeNode);

      if (index >= 0 && index < parentTreeNode.getChildCount() - 1)
      {
         refTreeNode = (MutableTreeNode) parentTreeNode.getChildAt(index + 1);
      }
      return refTreeNode;
   }

   void copyTreeMenuItem_actionPerformed(ActionEvent e)
   {
   	copySelectedTreeNodes();
   }

   void pasteTreeMenuItem_actionPerformed(ActionEvent e)
   {
   	pasteTreeNodesToSelectedTreeNode();
   }

   void deleteTreeMenuItem_actionPerformed(ActionEvent e)
   {
   	deleteSelectedTreeNodes();
   }
   
   public boolean hasDocument()
   {
   	return this.domTree.getDocument() != null; 
   }
	
	/**
	 * Cut, copy and delete share one rule: a non-document node on row 2 or below, so the node on
	 * row 1 fails the check.
	 */
	public boolean isCutEnabled()
	{
		return isSelectedNodeEditable(1);
	}
	
	public boolean isCopyEnabled()
	{
		return isCutEnabled();	
	}
	
	public boolean isDeleteEnabled()
	{
		return isCutEnabled();
	}
	
	/**
	 * Paste may target row 1 but not row 0, and it needs at least one buffered path.
	 */
	public boolean isPasteEnabled()
	{
		if (!isSelectedNodeEditable(0)) return false;
		return pasteTreePaths != null && pasteTreePaths.length > 0;
	}
	
	public boolean isUndoEnabled()
	{
		return undoManager.canUndo();
	}
	
	public boolean isRedoEnabled()
	{
		return undoManager.canRedo();
	}
	
	/**
	 * Example: among three siblings, the last one (index 2) can move up but not down, and an only
	 * child can move neither way. A selected node not found among its parent's children leaves
	 * both directions enabled.
	 */
	private boolean isMoveEnabled(boolean up)
	{
		if (!isSelectedNodeEditable(1)) return false;
		
		Node selectedNode = domTree.getSelectedNode();
		Node parentNode = selectedNode.getParentNode();
		NodeList children = parentNode.getChildNodes();
		int index = -1;
		int lastIndex = children.getLength()-1;
		for (int i = 0; i <= lastIndex; i++)
		{
			Node child = children.item(i);
			if (child == selectedNode)
			{
				index = i;
				break;
			}
		}
		boolean upEnabled = true; 
		boolean downEnabled = true;
		if (index != -1)
		{
			if (lastIndex == 0)
			{
				upEnabled = false;
				downEnabled = false;
			}
			else
			{
				if (index == lastIndex)
				{
					downEnabled = false;	
				}
				if (index == 0)
				{
					upEnabled = false;
				}
			}
		}
		if (up)
		{
			return upEnabled;
		}
		return downEnabled;
	}
	
	public boolean isMoveUpEnabled()
	{
		return isMoveEnabled(true);
	}
	
	public boolean isMoveDownEnabled()
	{
		return isMoveEnabled(false);
	}
	
	private boolean isSelectedNodeEditable(int rowDepth)
	{
  	  Node selectedNode = domTree.getSelectedNode();
      TreePath treePath = null;
      if (selectedNode == null || selectedNode.getNodeType() == Node.DOCUMENT_NODE)
      {
         return false;
      }
      TreeNode[] treeNodes = domTreeModel.getPathToRoot(domTreeModel.getTreeNode(selectedNode));
      treePath = new TreePath(treeNodes);
      int row = domTree.getRowForPath(treePath);
      // A node on no visible row, where getRowForPath gives -1, also fails this check.
      if (row <= rowDepth) // 1 for copy/cut/delete; 0 for paste
      {
         return false;
      } 
      return true;
	}
   
   void moveUpTreeMenuItem_actionPerformed(ActionEvent e)
   {
   	moveSelectedNodeUp();
      this.elementDTDPanel.enableDisableMoveButtons();
   }

   void moveDownTreeMenuItem_actionPerformed(ActionEvent e)
   {
   	moveSelectedNodeDown();
      this.elementDTDPanel.enableDisableMoveButtons();
   }

	//    Listens for for UndoableEditEvents that occur on the document.
   private class UndoAdapter implements UndoableEditListener
   {
      public void undoableEditHappened(UndoableEditEvent e)
      {
         UndoableEdit edit = e.getEdit();
         // Every edit posted through undoSupport lands here; storing it also marks the editor's
         // document dirty.
         undoManager.addEdit(edit);
         if (DOMSplitTreePanel.this.xmlEditor != null) DOMSplitTreePanel.this.xmlEditor.setDirty(true);
      }
   }

   // Prepares the UndoManager for an undo op.
   public void postEdit(UndoableEdit edit)
   {
      // A null edit is ignored.
      if (edit == null) return;
      undoSupport.postEdit(edit);

      // Only the editor's buttons are refreshed here; the popup's undo and redo items follow when
      // refreshUndoRedo runs, such as when the tree popup opens.
      if (this.xmlEditor != null) this.xmlEditor.enableButtons();
   }

   void undoTreeMenuItem_actionPerformed(ActionEvent e)
   {
      undoEdit();
   }

   void redoTreeMenuItem_actionPerformed(ActionEvent e)
   {
      redoEdit();
   }

   public void undoEdit()
   {
      // The canUndo guard keeps UndoManager.undo from throwing on an empty history.
      if (undoManager.canUndo())
      {
         undoManager.undo();
         refreshUndoRedo();
      }
   }

   public void redoEdit()
   {
      // The canRedo guard keeps UndoManager.redo from throwing when nothing has been undone.
      if (undoManager.canRedo())
      {
         undoManager.redo();
         refreshUndoRedo();
      }
   }

   public void refreshUndoRedo()
   {
      // Enables the popup's undo and redo items from the manager's state and refreshes the
      // editor's buttons.
      undoTreeMenuItem.setEnabled(undoManager.canUndo());
      redoTreeMenuItem.setEnabled(undoManager.canRedo());
      if (this.xmlEditor != null) this.xmlEditor.enableButtons();
   }

   int getMainSplitPaneDividerLocation()
   {
   	// The divider getters and setters work in pixels, not proportions.
   	return this.mainSplitPane.getDividerLocation();
   }
   
   void setMainSplitPaneDividerLocation(int loc)
   {
   	this.mainSplitPane.setDividerLocation(loc);
   }
   
   int getTopSplitPaneDividerLocation()
   {
   	return this.topSplitPane.getDividerLocation();
   }
   
   void setTopSplitPaneDividerLocation(int loc)
   {
   	this.topSplitPane.setDividerLocation(loc);
   }
   
   int getBottomSplitPaneDividerLocation()
   {
   	return this.bottomSplitPane.getDividerLocation();
   }
   
   void setBottomSplitPaneDividerLocation(int loc)
   {
   	this.bottomSplitPane.setDividerLocation(loc);
   }

   private BorderLayout borderLayout4 = new BorderLayout();

   private JMenuItem redoTreeMenuItem = new JMenuItem();

   private JMenuItem undoTreeMenuItem = new JMenuItem();

   private JMenuItem moveDownTreeMenuItem = new JMenuItem();

   private JMenuItem moveUpTreeMenuItem = new JMenuItem();
}
