/*
 * A Swing panel that shows a list of IndexedItem rows beside a column holding a name field and
 * Add, Remove, Move Up and Move Down buttons. The constructor builds the components in jbInit,
 * then postInit loads the button icons from the class path, and any failure there is silently
 * swallowed. Each button handler edits the shared DefaultListModel and then selects the affected
 * row, which fires list_valueChanged to copy that row's text into the name field. Pressing Enter
 * in the name field writes the text back into the selected item through applyTitle. Callers fill
 * and read the rows through setList, addListItem and getList.
 */
package com.quarivan.ui.composite;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * ListEditorPanel is a Swing panel ListEditorPanel for exposing JList contents
 * for updating.
 * 
 */
public class ListEditorPanel extends JPanel
{
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel setupPanel = new JPanel();
	JPanel commandPanel = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JButton removeButton = new JButton();
	JButton addButton = new JButton();
	JButton upButton = new JButton();
	JButton downButton = new JButton();
	JPanel jPanel2 = new JPanel();
	JTextField titleField = new JTextField();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JLabel jLabel1 = new JLabel();
	Border border1;
	TitledBorder titledBorder1;
	/**
	 * Holds every row as an IndexedItem; jbInit installs it as the model of list, so every edit
	 * here shows up in the list.
	 */
	DefaultListModel listModel = new DefaultListModel();
	JScrollPane listScrollPane = new JScrollPane();
	JList list = new JList();

	/**
	 * Creates and initializes an instance of ListEditorPanel.
	 */
	public ListEditorPanel()
	{
		// An exception from jbInit is only printed, so construction continues and postInit still
		// runs on a possibly half-built layout.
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

	/**
	 * Post initialization method for changing icon URLs to actual icons once the
	 * ListEditorPanel instance has been constructed.
	 * 
	 */
	public void postInit()
	{
		try
		{
			ClassLoader cl = getClass().getClassLoader();
			upButton.setIcon(new ImageIcon(cl.getResource("images/ToolbarButtonGraphics/navigation/Up16.gif")));
			downButton.setIcon(new ImageIcon(cl.getResource("images/ToolbarButtonGraphics/navigation/Down16.gif")));
			removeButton.setIcon(new ImageIcon(cl.getResource("images/ToolbarButtonGraphics/navigation/Delete16.gif")));
		}
		catch (Exception ex)
		{
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.Container#addNotify()
	 */
	public void addNotify()
	{
		super.addNotify();

		// Runs once the panel gets a native peer. Because the name field is laid out with fill
		// NONE, it would otherwise shrink to its text width; forcing a width of 120 keeps it
		// usable while keeping its own heights.
		Dimension minSize = titleField.getMinimumSize();
		Dimension preferredSize = titleField.getPreferredSize();

		titleField.setMinimumSize(new Dimension(120, minSize.height));
		titleField.setPreferredSize(new Dimension(120, preferredSize.height));
	}

	void jbInit() throws Exception
	{
		border1 = BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134));
		titledBorder1 = new TitledBorder(border1, "Workspace Setup");
		this.setLayout(borderLayout1);
		setupPanel.setLayout(borderLayout2);
		removeButton.setMnemonic('R');
		removeButton.setText("Remove");
		removeButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				removeButton_actionPerformed(e);
			}
		});
		addButton.setMnemonic('A');
		addButton.setText("Add");
		addButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addButton_actionPerformed(e);
			}
		});
		// gridBagLayout3 is declared further down as an instance field, but field initializers run
		// before the constructor body, so it is already set here.
		commandPanel.setLayout(gridBagLayout3);
		upButton.setActionCommand("Move Up");
		upButton.setMnemonic('U');
		upButton.setText("Move Up");
		upButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				upButton_actionPerformed(e);
			}
		});
		downButton.setMnemonic('D');
		downButton.setText("Move Down");
		downButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				downButton_actionPerformed(e);
			}
		});
		titleField.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				titleField_actionPerformed(e);
			}
		});
		jPanel2.setLayout(gridBagLayout1);
		jLabel1.setText("Name:");
		titleField.setText("New");
		borderLayout1.setHgap(5);
		list.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				list_valueChanged(e);
			}
		});
		list.setModel(listModel);
		this.add(setupPanel, BorderLayout.EAST);
		setupPanel.add(commandPanel, BorderLayout.SOUTH);
		commandPanel.add(addButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		commandPanel.add(removeButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		setupPanel.add(jPanel2, BorderLayout.NORTH);
		// Fill NONE makes the field's width come from its preferred size, which addNotify pins to
		// 120.
		jPanel2.add(titleField, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 10, 5), 0, 0));
		jPanel2.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		jPanel2.add(upButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		jPanel2.add(downButton, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		this.add(listScrollPane, BorderLayout.CENTER);
		listScrollPane.getViewport().add(list, null);
	}

	/**
	 * Renames the selected row from the name field. Blank text after trimming, or no selection,
	 * leaves the row unchanged; otherwise only the item payload is replaced by the string, and the
	 * index is kept.
	 */
	private void applyTitle()
	{
		String title = titleField.getText().trim();
		if (title.length() == 0)
		{
			return;
		}
		int index = list.getSelectedIndex();
		if (index < 0)
		{
			return;
		}
		IndexedItem item = (IndexedItem) listModel.getElementAt(index);
		item.item = title;
		// The item was changed in place without notifying the model, so the list is redrawn here
		// to show the new text.
		list.setSelectedIndex(index);
		validate();
		repaint();
	}

	void titleField_actionPerformed(ActionEvent e)
	{
		applyTitle();
	}

	GridBagLayout gridBagLayout3 = new GridBagLayout();

	/**
	 * Keeps the name field in step with the selection; clearing the selection also clears the
	 * field.
	 */
	void list_valueChanged(ListSelectionEvent e)
	{
		IndexedItem indexedItem = (IndexedItem) list.getSelectedValue();
		if (indexedItem == null)
		{
			titleField.setText("");
			return;
		}
		titleField.setText(indexedItem.toString());
	}

	void addButton_actionPerformed(ActionEvent e)
	{
		// New rows get index -1 and the text "New", and selecting the appended row puts "New" into
		// the name field.
		listModel.addElement(new IndexedItem(-1, "New"));
		list.setSelectedIndex(listModel.size() - 1);
	}

	/**
	 * Removes the selected row and selects a neighbour. For [a,b,c,d] with c (2) selected, c is
	 * removed and b (1) is selected; with a (0) selected in [a,b], b slides into slot 0 and is
	 * selected; removing the only row leaves no selection.
	 */
	void removeButton_actionPerformed(ActionEvent e)
	{
		int index = list.getSelectedIndex();
		if (index < 0)
		{
			return;
		}
		listModel.remove(index);
		if (index == 0)
		{
			if (listModel.size() == 0)
			{
				index = -1;
			}
		}
		else
		{
			index--;
		}
		if (index < 0)
		{
			return;
		}
		list.setSelectedIndex(index);
	}

	void upButton_actionPerformed(ActionEvent e)
	{
		int index = list.getSelectedIndex();
		// Index 0 cannot move up, and -1 means no selection. For index 2, the row is taken out and
		// reinserted at 1, then reselected so repeated clicks keep moving it.
		if (index <= 0)
		{
			return;
		}
		Object obj = listModel.getElementAt(index);
		listModel.remove(index);
		listModel.add(index - 1, obj);
		list.setSelectedIndex(index - 1);
	}

	void downButton_actionPerformed(ActionEvent e)
	{
		int index = list.getSelectedIndex();
		// Nothing to do with no selection or on the last row; an empty list gives -1 and also
		// returns.
		if (index < 0 || index == listModel.size() - 1)
		{
			return;
		}
		Object obj = listModel.getElementAt(index);
		listModel.remove(index);
		listModel.add(index + 1, obj);
		list.setSelectedIndex(index + 1);
	}

	/**
	 * Refreshes the title pane of the entry with the current entry of the
	 * selected line.
	 * 
	 */
	public void refresh()
	{
		// Same text rule as list_valueChanged, for callers who changed items from outside the
		// panel.
		IndexedItem item = (IndexedItem) list.getSelectedValue();
		if (item == null)
		{
			titleField.setText("");
		}
		else
		{
			titleField.setText(item.toString());
		}
	}
	
	/**
	 * Sets the list selection.
	 * @param item The item to be selected.
	 */
	public void setSelectedItem(IndexedItem item)
	{
		if (item == null)
		{
			return;
		}
		// IndexedItem does not override equals, so only the same instance already in the model is
		// found; the list scrolls to show it.
		list.setSelectedValue(item, true);
	}
	
	/**
	 * Selects the item specified by index.
	 * @param index The item to be selected.
	 */
	public void setSelectedIndex(int index)
	{
		// Out-of-range indexes are ignored rather than passed to the list.
		if (index < 0 || index >= listModel.getSize())
		{
			return;
		}
		list.setSelectedIndex(index);
	}
	
	/**
	 * Clears the entire list.
	 */
	public void clearList()
	{
		listModel.removeAllElements();
	}
	
	/**
	 * Returns the list as an IndexedItem array.
	 */
	public IndexedItem[] getList()
	{
		// Builds a new array in display order, so it reflects any moves, renames and removals the
		// user made.
		Object objs[] = listModel.toArray();
		IndexedItem items[] = new IndexedItem[objs.length];
		for (int i = 0; i < objs.length; i++)
		{
			items[i] = (IndexedItem)objs[i];
		}
		return items;
	}
	
	/**
	 * Sets the list.
	 * @param items List of IndexedItems
	 */
	public void setList(IndexedItem items[])
	{
		// Clearing before the null check means a null array leaves the list empty.
		listModel.removeAllElements();
		if (items == null)
		{
			return;
		}
		for (int i = 0; i < items.length; i++) 
		{
			listModel.addElement(items[i]);
		}
	}

	/**
	 * Sets the list.
	 * @param items List of item objects
	 */
	public void setList(Object items[])
	{
		listModel.removeAllElements();
		if (items == null)
		{
			return;
		}
		for (int i = 0; i < items.length; i++) 
		{
			// Each object is wrapped with its array position as index, so {"x","y"} becomes
			// (0,"x") and (1,"y"), and that index stays with the row after it is moved.
			listModel.addElement(new IndexedItem(i, items[i]));
		}
	}
	
	/**
	 * Adds an indexed item to the list.
	 * @param index Item index
	 * @param item An externally defined item
	 */
	public void addListItem(int index, Object item)
	{
		listModel.addElement(new IndexedItem(index, item));
	}
	
	/**
	 * Adds an item to the list with the negative integer index.
	 * @param item An externally defined item
	 */
	public void addListItem(Object item)
	{
		// Rows added this way carry index -1, the same as rows created by the Add button.
		listModel.addElement(new IndexedItem(-1, item));
	}
	
	public void addListItem(IndexedItem item)
	{
		listModel.addElement(item);
	}
	
	/**
	 * Removes all buttons, thereby disabling operations such as add, delete,
	 * etc.
	 * 
	 */
	public void removeButtons()
	{
		// The name field stays, so pressing Enter can still rename the selected row after the
		// buttons are gone.
		setupPanel.remove(commandPanel);
		jPanel2.remove(upButton);
		jPanel2.remove(downButton);
	}
	
	/**
	 * IndexedItem contains index and item data. 
	 *
	 */
	public static class IndexedItem
	{
		/**
		 * Kept unchanged by every edit in the panel, so callers can match rows returned by getList
		 * to their source data.
		 */
		public int index;
		public Object item;
		
		/**
		 * Creates an IndexedItem object.
		 * @param index Index value Enter a negative value if not used.
		 * @param item Externally defined data.
		 */
		public IndexedItem(int index, Object item)
		{
			this.index = index;
			this.item = item;
		}
		
		/**
		 * A null item shows as an empty string in both the list and the name field.
		 */
		public String toString()
		{
			if (item == null)
			{
				return "";
			}
			return item.toString();
		}
	}
}
