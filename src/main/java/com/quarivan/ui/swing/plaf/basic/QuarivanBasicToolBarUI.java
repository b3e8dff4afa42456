package com.quarivan.ui.swing.plaf.basic;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolBarUI;

/**
 * Basic look and feel ToolBarUI of the CommandBar ("CommandBarUI").
 */
public class QuarivanBasicToolBarUI extends BasicToolBarUI
{
	public static ComponentUI createUI(JComponent c)
	{
		return new QuarivanBasicToolBarUI();
	}
}
