/*
 * Cell editor whose JTextField component right-aligns its text, so numbers line up along the right
 * edge of the column.
 */
package com.quarivan.ui.swing.table;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class NumberEditor extends GenericCellEditor
{
        public NumberEditor()
        {
           super();
           JTextField textField=(JTextField)getComponent();
           textField.setHorizontalAlignment(SwingConstants.RIGHT);//align right
        }
}
