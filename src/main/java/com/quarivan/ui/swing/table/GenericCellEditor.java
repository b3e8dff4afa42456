package com.quarivan.ui.swing.table;

import com.quarivan.ui.swing.XTable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTextField;

/**
 * Text field editor for the cells of an XTable. The edited value is the field's text; Enter stops
 * editing, so the table stores the text in its model.
 */
public class GenericCellEditor extends AbstractCellEditor implements XTableCellEditor
{
	private JTextField textField = new JTextField();

	public GenericCellEditor()
	{
		textField.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				stopCellEditing();
			}
		});
	}

	public Component getComponent()
	{
		return textField;
	}

	public Component getTableCellEditorComponent(XTable table, Object value,
			boolean isSelected, int row, int column)
	{
		textField.setText(value == null ? "" : value.toString());
		return textField;
	}

	public Object getCellEditorValue()
	{
		return textField.getText();
	}
}
