/*
 * Lets the user recolor each named color item of a target ColorDO and broadcasts the result.
 * setTarget, or open on the nested command provider, loads the target's items into a two-column
 * table, and that table serves as the JColorChooser's preview panel. When a Color-valued property
 * change reaches the panel while a row is selected, that row's color is replaced and the panel is
 * marked dirty. A later OK or Apply action copies every row into a new ColorDO and sends it to the
 * target's topic on the all-workspaces bus; Cancel only clears the dirty flag.
 */
package com.quarivan.ui.desktop.transitory;

import com.quarivan.commandspace.CommandDescriptor;
import com.quarivan.commandspace.CommandPost;
import com.quarivan.commandspace.ICommandProvider;
import com.quarivan.commandspace.ReturnDataObject;
import com.quarivan.ui.desktop.transitory.data.ColorDO;
import com.quarivan.ui.transitory.ITransientListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * ColorChooser lets the user change the colors of the target's color items
 * and sends them to all workspaces.
 */
public class ColorChooser extends JPanel implements ITransientListener
{
	private ColorDO target = null;
	BorderLayout borderLayout1 = new BorderLayout();
	JColorChooser colorChooser = new JColorChooser();
	/**
	 * Set by a color change on a selected row and cleared by OK, Apply or Cancel; while it is
	 * false, actionPerformed ignores every command.
	 */
	private boolean dirty = false;

	JTable previewTable;
	JScrollPane tableScrollPane;
	BorderLayout borderLayout2 = new BorderLayout();
	/**
	 * This subclass has a fixed preferred size. It becomes the chooser's preview panel, so the
	 * table appears where the chooser would show its sample.
	 */
	JPanel previewTablePanel = new PreviewTablePanel();
	ColorChooserPreviewTableModel previewTableModel = new ColorChooserPreviewTableModel();
	private CommandPost commandPost = new CommandPost();

	public ColorChooser()
	{
		preInit();
		try
		{
			jbInit();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		postInit();
	}

	private void preInit()
	{
		// Must run before jbInit, because jbInit adds tableScrollPane to the preview panel and
		// adding a null component would throw.
		tableScrollPane = createTable();
	}

	private void postInit()
	{
		// Set column sizes
		TableColumnModel model = previewTable.getColumnModel();
		// Fixes the Color column at 60 pixels so the Property column takes the rest of the table
		// width.
		TableColumn column = model.getColumn(1);
		column.setMinWidth(60);
		column.setMaxWidth(60);
		previewTable.sizeColumnsToFit(0);
		previewTablePanel.setBorder(new EmptyBorder(10, 10, 10, 10));
	}

	public void addNotify()
	{
		super.addNotify();
		// Reinstalls the chooser's look-and-feel delegate each time the panel becomes displayable.
		colorChooser.updateUI();
	}

	void jbInit() throws Exception
	{
		this.setLayout(borderLayout1);
		previewTablePanel.setLayout(borderLayout2);
		// The chooser's UI passes the selected color to its preview panel, which arrives here as a
		// property change with a Color value.
		previewTablePanel.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent e)
			{
				previewTablePanel_propertyChange(e);
			}
		});
		previewTablePanel.add(tableScrollPane, BorderLayout.CENTER);
		this.add(colorChooser, BorderLayout.SOUTH);
		colorChooser.setPreviewPanel(previewTablePanel);
		new ButtonGroup();
	}

	public void refresh()
	{
	}

	public void actionPerformed(ActionEvent e)
	{
		// Do not update if no changes have occurred
		if (dirty == false)
		{
			return;
		}

		String command = e.getActionCommand();
		// Once the panel is dirty, any command other than these three leaves the flag set and
		// sends nothing.
		if (command.equals("OK") || command.equals("Apply"))
		{
			if (dirty)
			{
				// Every row is copied, not only the changed one. For example, with two rows where
				// only the first was recolored, the object carries both rows in order, each with
				// its name, description and current color.
				ColorDO colorDataObject = new ColorDO("ColorChooser", target.command, target.tag);
				for (int row = 0; row < previewTableModel.getRowCount(); row++)
				{
					previewTableModel.getName(row);
					colorDataObject.addColor(previewTableModel.getName(row), previewTableModel.getDescription(row), previewTableModel.getColor(row));
				}
				// Goes to every workspace under the target's own topic and command, not just to
				// the active desktop.
				commandPost.execCommand("Bus/ALL_WORKSPACES", target.topic, target.command, colorDataObject);
				dirty = false;
			}
		} else if (command.equals("Cancel"))
		{
			dirty = false;
		}
	}

	public JScrollPane createTable()
	{
		previewTable = new JTable(previewTableModel);
		DefaultTableCellRenderer colorRenderer = new DefaultTableCellRenderer()
		{
			// Paints only the background and never sets any text, so a cell shows a swatch of its
			// Color; other values leave the renderer as it was.
			public void setValue(Object value)
			{
				if (value instanceof Color)
				{
					Color c = (Color) value;
					setBackground(c);
				}
			}
		};
		colorRenderer.setHorizontalAlignment(JLabel.RIGHT);
		// The column is found by its header text, so this depends on the model's column name
		// staying "Color".
		previewTable.getColumn("Color").setCellRenderer(colorRenderer);
		previewTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableScrollPane = new JScrollPane(previewTable);
		return tableScrollPane;
	}

	void previewTablePanel_propertyChange(PropertyChangeEvent e)
	{
		Object obj = e.getNewValue();
		// Ignores any other property change on the panel, such as border or layout values.
		if (obj instanceof Color == false)
		{
			return;
		}
		Color color = (Color) obj;
		int row = previewTable.getSelectedRow();
		// With no row selected, the picked color is not stored and the dirty flag keeps its value.
		if (row >= 0)
		{
			dirty = true;
			TableColumn column = previewTable.getColumnModel().getColumn(1);
			previewTable.setValueAt(color, row, column.getModelIndex());
			// setValueAt fires a full data change, which clears the table selection. Reselecting
			// the row lets further picks keep recoloring the same row.
			previewTable.getSelectionModel().addSelectionInterval(row, row);
		}
	}

	// A table model for managing color chooser preview colors
	class ColorChooserPreviewTableModel extends AbstractTableModel
	{
		/**
		 * Starts empty and is never null, because setColorItems replaces null with an empty array.
		 */
		private ColorDO.ColorItem[] colorItems = new ColorDO.ColorItem[0];

		private String[] names =
		{ "Property", "Color" };

		public int getColumnCount()
		{
			return names.length;
		}

		public int getRowCount()
		{
			return colorItems.length;
		}

		public Object getValueAt(int row, int col)
		{
			if (row < 0 || row >= colorItems.length)
			{
				return null;
			}
			switch (col)
			{
			case 0:
				return colorItems[row].description;
			case 1:
				return colorItems[row].color;
			default:
				return null;
			}
		}

		public String getColumnName(int col)
		{
			return names[col];
		}

		public Class getColumnClass(int col)
		{
			return getValueAt(0, col).getClass();
		}

		public boolean isCellEditable(int row, int col)
		{
			// Cells change only through the chooser, never by editing the table directly.
			return false;
		}

		public void setValueAt(Object value, int row, int col)
		{
			if (row < 0 || row >= colorItems.length)
			{
				return;
			}
			ColorDO.ColorItem colorItem = colorItems[row];
			if (colorItem == null)
				return;
			switch (col)
			{
			case 0:
				colorItem.description = value.toString();
				break;
			case 1:
				colorItem.color = (Color) value;
				break;
			}
			// Fires even when the column matched no case and nothing changed.
			fireTableDataChanged();
		}

		public void setColorItems(ColorDO.ColorItem[] items)
		{
			if (items == null)
			{
				items = new ColorDO.ColorItem[0];
			}
			// Stores the given array itself, so later color picks change the ColorItem objects the
			// caller passed in.
			this.colorItems = items;
			fireTableDataChanged();
		}

		public String getName(int row)
		{
			if (row < 0 || row >= colorItems.length)
			{
				return null;
			}
			return colorItems[row].name;
		}

		public String getDescription(int row)
		{
			if (row < 0 || row >= colorItems.length)
			{
				return null;
			}
			return colorItems[row].description;
		}

		public Color getColor(int row)
		{
			if (row < 0 || row >= colorItems.length)
			{
				return null;
			}
			return colorItems[row].color;
		}
	}

	class PreviewTablePanel extends JPanel
	{
		public Dimension getPreferredSize()
		{
			return new Dimension(350, 160);
		}
	}
	
	private static CommandDescriptor[] descriptors =
	{ 
		new CommandDescriptor(
				"open", 
				"Opens the Color Chooser dialog to change the color of the target specified.") 
	};

	public class ColorChooserCommandProvider implements ICommandProvider
	{
		public CommandDescriptor[] getCommandDescriptors()
		{
			// Returns the shared static array, the same one for every provider instance.
			return descriptors;
		}

		public ReturnDataObject open(String topic, String sourceInternTopic, ColorDO target)
		{
			// Assigns the target and reloads the table with its rows.
			setTarget(target);
			// Returns no reply data.
			return null;
		}
	}

	public void setTarget(ColorDO target)
	{
		this.target = target;
		// A null target empties the table, so later color picks have no row to change.
		if (target == null) {
			previewTableModel.setColorItems(null);
		} else {
			previewTableModel.setColorItems(target.getColorItems());
		}
	}
}
