package com.quarivan.ui.swing.plaf.windows;

import com.quarivan.ui.swing.plaf.basic.QuarivanBasicToolBarUI;

/**
 * Windows look and feel ToolBarUI
 */

public class QuarivanWindowsToolBarUI extends QuarivanBasicToolBarUI
{
}
