package com.quarivan.ui.swing.table;

import com.quarivan.ui.swing.XTable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;

/**
 * Check box editor for the Boolean cells of an XTable. Clicking the box stops editing, and the
 * table stores its state as a Boolean.
 */
public class DefaultTableEditor extends AbstractCellEditor implements XTableCellEditor
{
	private JCheckBox checkBox;

	public DefaultTableEditor(JCheckBox checkBox)
	{
		this.checkBox = checkBox;
		checkBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				stopCellEditing();
			}
		});
	}

	public Component getComponent()
	{
		return checkBox;
	}

	public Component getTableCellEditorComponent(XTable table, Object value,
			boolean isSelected, int row, int column)
	{
		checkBox.setSelected(Boolean.valueOf(String.valueOf(value)).booleanValue());
		return checkBox;
	}

	public Object getCellEditorValue()
	{
		return Boolean.valueOf(checkBox.isSelected());
	}
}
