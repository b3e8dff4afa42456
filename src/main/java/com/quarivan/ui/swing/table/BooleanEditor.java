/*
 * Table cell editor built on a JCheckBox, with the check box centered horizontally within the
 * cell.
 */
package com.quarivan.ui.swing.table;

import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

public class BooleanEditor extends DefaultTableEditor
{
        public BooleanEditor()
        {
           super(new JCheckBox());
           JCheckBox checkBox=(JCheckBox)getComponent();
           checkBox.setHorizontalAlignment(SwingConstants.CENTER);//center it
        }
}
