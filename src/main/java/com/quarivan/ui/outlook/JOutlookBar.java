package com.quarivan.ui.outlook;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * An Outlook-style bar: a stack of tab buttons; the icons of the open tab show
 * below its button. One icon at a time is selected.
 */
public class JOutlookBar extends JPanel implements ActionListener
{
	private byte iconType;
	private LinkedHashMap<String, JPanel> tabs = new LinkedHashMap<String, JPanel>();
	private LinkedHashMap<String, TabButton> tabButtons = new LinkedHashMap<String, TabButton>();
	private LinkedHashMap<String, RolloverToggleButton> buttons = new LinkedHashMap<String, RolloverToggleButton>();
	private ButtonGroup buttonGroup = new ButtonGroup();
	private String openTab;

	/**
	 * @param iconType 1 puts the icon texts below the icons, other values beside them.
	 */
	public JOutlookBar(byte iconType)
	{
		this.iconType = iconType;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	/**
	 * Adds an icon for the action to the named tab, creating the tab first.
	 */
	public void addIcon(String tab, SelectAction action)
	{
		JPanel icons = tabs.get(tab);
		if (icons == null) {
			icons = new JPanel(new GridLayout(0, 1));
			icons.setBackground(Color.gray);
			tabs.put(tab, icons);
			TabButton tabButton = new TabButton(tab);
			tabButton.addActionListener(this);
			tabButtons.put(tab, tabButton);
			if (openTab == null) {
				openTab = tab;
			}
		}
		RolloverToggleButton button = new RolloverToggleButton(action, iconType == 1);
		buttonGroup.add(button);
		buttons.put(action.getClient(), button);
		JPanel cell = new JPanel(new BorderLayout());
		cell.setOpaque(false);
		cell.add(button, BorderLayout.NORTH);
		icons.add(cell);
		layoutTabs();
	}

	private void layoutTabs()
	{
		removeAll();
		for (String tab : tabs.keySet()) {
			add(tabButtons.get(tab));
			if (tab.equals(openTab)) {
				JPanel holder = new JPanel(new BorderLayout());
				holder.setBackground(Color.gray);
				holder.add(tabs.get(tab), BorderLayout.NORTH);
				add(new JScrollPane(holder));
			}
		}
		revalidate();
		repaint();
	}

	/**
	 * Returns the selected icon button, or null.
	 */
	public RolloverToggleButton getSelectedButton()
	{
		ButtonModel model = buttonGroup.getSelection();
		for (RolloverToggleButton button : buttons.values()) {
			if (button.getModel() == model) {
				return button;
			}
		}
		return null;
	}

	public void enableAllButtons()
	{
		for (RolloverToggleButton button : buttons.values()) {
			button.setEnabled(true);
		}
	}

	/**
	 * Returns whether the icon of the client is enabled; false for an unknown client.
	 */
	public boolean isButtonEnabled(String client)
	{
		RolloverToggleButton button = buttons.get(client);
		return button != null && button.isEnabled();
	}

	public void setButtonEnabled(String client, boolean enabled)
	{
		RolloverToggleButton button = buttons.get(client);
		if (button == null) {
			return;
		}
		if (!enabled && button.isSelected()) {
			buttonGroup.clearSelection();
		}
		button.setEnabled(enabled);
	}

	/**
	 * A tab button opens its tab; any other source, such as a panel the
	 * selected icon was dropped on, clears the selection.
	 */
	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() instanceof TabButton) {
			openTab = ((TabButton) event.getSource()).getText();
			layoutTabs();
		} else {
			buttonGroup.clearSelection();
		}
	}
}
