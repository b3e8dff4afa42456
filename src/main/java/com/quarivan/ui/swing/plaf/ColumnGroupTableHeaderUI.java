/*
 * Declares a table header UI delegate with no members of its own.
 */
package com.quarivan.ui.swing.plaf;

import javax.swing.plaf.TableHeaderUI;

public class ColumnGroupTableHeaderUI extends TableHeaderUI
{
}
