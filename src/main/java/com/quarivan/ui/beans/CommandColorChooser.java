package com.quarivan.ui.beans;

import com.quarivan.commandspace.CommandPost;

import java.awt.BorderLayout;

import javax.swing.JColorChooser;
import javax.swing.JPanel;

/**
 * Panel that places a JColorChooser on its west side and joins the default command bus when
 * constructed.
 */
public class CommandColorChooser extends JPanel
{

	private BorderLayout borderLayout1 = new BorderLayout();
	private JColorChooser colorChooser = new JColorChooser();
	private transient CommandPost commandPost;

	public CommandColorChooser()
	{
        // The CommandPost must exist before preInit, which joins it to the bus.
        commandPost = new CommandPost();
		preInit();

		try
		{
			jbInit();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Called from the constructor before all beans are initialized.
	 */
	private void preInit()
	{
		
		// Join command bus with the default name ACTIVE_DESKTOP
		commandPost.joinCommandBus("Bus/ACTIVE_DESKTOP");
	}

	void jbInit() throws Exception
	{
		this.setLayout(borderLayout1);
		this.add(colorChooser, BorderLayout.WEST);

	}
}
