package com.quarivan.ui.desktop;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;

public class LogoLabel extends JLabel {
	
	/**
	 * Create a LogoLabel instance with no image, showing the placeholder text.
     * The label is centered vertically and horizontally in its display area.
	 */
	public LogoLabel() {
		this((Icon)null);
	}
    /**
     * Creates a LogoLabel instance with the specified image.
     * The label is centered vertically and horizontally
     * in its display area.
     *
     * @param logoIcon  The image to display.
	 */
	public LogoLabel(Icon logoIcon) {
		// The explicit setIcon makes sure the placeholder text or the icon-sized preferred size is
		// applied.
		super(logoIcon);
		setIcon(logoIcon);
		setHorizontalAlignment(JLabel.CENTER);
		setVerticalAlignment(JLabel.CENTER);
	}
	
	/**
	 * Set the label icon. If the passed argument is null, a placeholder text is shown;
	 * otherwise the text is cleared and the preferred size is set to the icon size.
	 * 
	 * @param logoIcon the label icon. 
	 */
	public void setIcon(Icon logoIcon) {
		super.setIcon(logoIcon);
		if (logoIcon == null) {
			setText("Place logo here.");
		} else {
			setText("");
			// The preferred size follows the icon, so a 120 × 40 icon gives 120 × 40. A null icon
			// leaves the previous preferred size in place.
			setPreferredSize(new Dimension(logoIcon.getIconWidth(), logoIcon.getIconHeight()));
		}
	}
}
