package com.quarivan.examples.client;

import com.quarivan.ui.desktop.IDesktopNames;

/**
 * The command names the example clients use: the desktop's.
 */
public interface IExampleNames extends IDesktopNames
{
}
