package com.quarivan.ui.swing.plaf.windows;

import com.quarivan.ui.swing.plaf.basic.BasicColumnGroupTableHeaderUI;

/**
 * Handle the display of the header columns for a table within the Java
 * Swing windows look and feel.
 */

public class WindowsColumnGroupTableHeaderUI extends BasicColumnGroupTableHeaderUI
{
}
