package com.quarivan.ui.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;

/**
 * XLabel draws labels and optionally draws the underscore
 * under the first occurrence of the displayed mnemonic. 
 * 
 */
public class XLabel extends JComponent
{
	/**
	 * The label's text.
	 */
	protected String text;

	/**
	 * The align-left, align-centered, or align-right property for the text
	 */
	protected int horizontalAlignment = SwingConstants.LEFT;

	/**
	 * The align-top, align-centered, or align-bottom property for the text
	 */
	protected int verticalAlignment = SwingConstants.CENTER;
	
	/**
	 * Pixel padding inside the border on each side. Preferred size adds it twice per axis.
	 */
	private final static int MARGIN = 2;
	
	/**
	 * Zero means no mnemonic. No underline is drawn and no key is bound.
	 */
	protected int mnemonic = 0;
	
	protected Component labelFor;

	/**
	 * Creates a label with no image and with an empty string for the title. The label is centered
	 * vertically in its display rectangle. The label's contents, once set, will be displayed on the leading edge of the label's display area.
	 */
	public XLabel()
	{
		this("");
	}

	/**
	 * Creates a label with the specified text. The label is centered vertically in its display
	 * rectangle. The label's contents, once set, will be displayed on the leading edge of the
	 * label's display area.
	 * 
	 * @see #setText
	 */
	public XLabel(String text)
	{
		this(text, SwingConstants.LEFT, SwingConstants.CENTER);
	}

	/**
	 * Creates a label with the specified text and horizontal and vertical text alignment
	 * settings.
	 * 
	 * @see #setText
	 * @see #setHorizontalAlignment
	 * @see #setVerticalAlignment
	 */
	public XLabel(String text, int horizontalAlignment, int verticalAlignment)
	{
		this.text = text;
		this.horizontalAlignment = horizontalAlignment;
		this.verticalAlignment = verticalAlignment;
		updateUI();
	}

	/**
	 * Installs the label colors and font of the current look and feel and registers the
	 * mnemonic handler.
	 * 
	 * @see JComponent#updateUI
	 */
	public void updateUI()
	{
		super.updateUI();
		LookAndFeel.installColorsAndFont(this,	"Label.background", "Label.foreground", "Label.font");
		// This handler turns displayedMnemonic changes into an Alt+key binding.
		addPropertyChangeListener(new MnemonicHandler());
	}

	/**
	 * Returns the text string that the label displays.
	 */
	public String getText()
	{
		return text;
	}

	/**
	 * Defines the single line of text this component will display. If the value of text is null
	 * or empty string, nothing is displayed.
	 * 
	 * @see #getText
	 */
	public void setText(String text)
	{
		// Setting the same text again causes no repaint.
		if (text == null ? this.text != null : !text.equals(this.text)) {
			this.text = text;
			// A label that is not showing is simply painted fresh when it appears.
			if (isShowing()) {
				repaint();
			}
		}
	}

	/**
	 * Returns the alignment of the text.
	 */
	public int getHorizontalAlignment()
	{
		return horizontalAlignment;
	}

	/**
	 * Sets the alignment of the text within the component. The default is LEFT alignment.
	 */
	public void setHorizontalAlignment(int horizontalAlignment)
	{
		this.horizontalAlignment = horizontalAlignment;
		if (isShowing()) {
			repaint();
		}
	}

	/**
	 * Returns the vertical alignment of the text.
	 */
	public int getVerticalAlignment()
	{
		return verticalAlignment;
	}

	/**
	 * Set the component's text vertical alignment. The available alignments are: TOP, BOTTOM
	 * and CENTER (the default).
	 */
	public void setVerticalAlignment(int verticalAlignment)
	{
		this.verticalAlignment = verticalAlignment;
		if (isShowing()) {
			repaint();
		}
	}

	/**
	 * Return the keycode that indicates a mnemonic key. This property is used when the label is
	 * part of another component. For example if the label is part of menu item, the label will be
	 * underscored at the spot indicated by the mnemonic key. If no mnemonic key is set, the
	 * mnemonic key is returned as '\0', which will result in no mnemonic key underscored.
	 */
	public int getDisplayedMnemonic()
	{
		return mnemonic;
	}

	/**
	 * Sets the keycode indicating the mnemonic key. This property is used when the label is part
	 * of another component. For example if the label is part of menu item, the label will be
	 * underscored at the spot indicated by the mnemonic key.
	 * 
	 * @param key an int specifying a keycode that indicates a mnemonic key
	 */
	public void setDisplayedMnemonic(int key)
	{
		int oldKey = mnemonic;
		mnemonic = key;
		// For ints, the change event fires only when old and new differ. MnemonicHandler uses it
		// to move the key binding.
		firePropertyChange("displayedMnemonic", oldKey, key);

		if ((key != oldKey)) {
			revalidate();
			repaint();
		}
	}

	/**
	 * Sets the keycode indicating the mnemonic key. This property is used when the label is part
	 * of another component. For example if the label is part of menu item, the label will be
	 * underscored at the spot indicated by the mnemonic key.
	 * 
	 * @param aChar a char specifying a keycode that indicates a mnemonic key
	 */
	public void setDisplayedMnemonic(char aChar)
	{
		// Lowercase ASCII letters become uppercase, because letter key codes equal the uppercase
		// codes. For example, 'a' (97) becomes 65, which is 'A' and VK_A. Other characters pass
		// through unchanged.
		int vk = (int) aChar;
		if (vk >= 'a' && vk <= 'z') {
			vk -= ('a' - 'A');
		}
		setDisplayedMnemonic(vk);
	}

	/**
	 * Returns the component this is mnemonic labels.
	 * 
	 * @return the Component this label labels; or null if none is set
	 */
	public Component getLabelFor()
	{
		return labelFor;
	}

	public void setLabelFor(Component c)
	{
		Component oldC = labelFor;
		labelFor = c;
		firePropertyChange("labelFor", oldC, c);

		// Moves the labeledBy client property from the old target to the new one. Only the current
		// target then points back to this label.
		if (oldC instanceof JComponent) {
			((JComponent) oldC).putClientProperty(
					"labeledBy", null);
		}
		if (c instanceof JComponent) {
			((JComponent) c).putClientProperty("labeledBy",
					this);
		}
	}
	
	public Dimension getPreferredSize()
	{
		// With no border the insets count as zero. Example: text width 40, font height 15, no
		// border gives 44 x 19.
		Insets borderInsets = new Insets(0,0,0,0);
		if (getBorder() != null) {
			borderInsets = getBorder().getBorderInsets(this);
		}

		// A null text yields just the border insets, with no margin.
		if (text == null) {
			return new Dimension(borderInsets.left + borderInsets.right, borderInsets.top
					+ borderInsets.bottom);
		}
		
		FontMetrics fm = getFontMetrics(getFont());
		int width = fm.stringWidth(text);
		int height = fm.getHeight();
		return new Dimension(	width + borderInsets.left + borderInsets.right + MARGIN * 2,
								height + borderInsets.top + borderInsets.bottom + MARGIN * 2);
	}

	/**
	 * Returns the minimum size this component needs for it to render, which here is the
	 * preferred size.
	 * 
	 * @see #getPreferredSize
	 * @see JComponent#setMinimumSize
	 * @see LayoutManager
	 */
	public Dimension getMinimumSize()
	{
		// Layouts cannot shrink the label below its text size.
		return getPreferredSize();
	}
	
	/**
	 * Draws the text aligned within the border insets and underlines the mnemonic.
	 */
	public void paint (Graphics g)
	{
		super.paintComponent(g);
		paintBorder(g);
		if (text == null)
		{
			return;
		}

		int width = getSize().width;
		int height = getSize().height;
		Insets borderInsets = new Insets(0,0,0,0);
		if (getBorder() != null) {
			borderInsets = getBorder().getBorderInsets(this);
		}

		FontMetrics fm = g.getFontMetrics();
		int advance = fm.stringWidth(text);
		int ascent = fm.getAscent();
		int descent = fm.getDescent();
		int x = 0;
		int y = 0;
		if (horizontalAlignment == SwingConstants.LEFT)
		{
			x = borderInsets.left + MARGIN;
		}
		else if (horizontalAlignment == SwingConstants.RIGHT)
		{
			x = width - borderInsets.right - MARGIN - advance;
		}
		else
		{
			// Centering ignores insets and margin. Width 100 with text advance 40 gives x = 30.
			x = (width - advance) / 2;
		}
		if (verticalAlignment == SwingConstants.TOP)
		{
			y = borderInsets.top + MARGIN + ascent;
		}
		else if (verticalAlignment == SwingConstants.BOTTOM)
		{
			// The baseline sits one descent above the bottom inset plus margin.
			y = height - borderInsets.bottom - MARGIN - descent;
		}
		else
		{
			// Centers the glyph box on the baseline. Height 20, ascent 12, descent 4 gives
			// baseline 14, so the box spans 2 to 18.
			y = (height + ascent - descent) / 2; 
		}
		
		
		if (isEnabled())
		{
			g.setColor(getForeground());
			g.drawString(text, x, y);

			drawMnemonic(g, x, y, fm);
		}
		else
		{
			// The component is disabled, render the text using a shadow
			Color background = getBackground();
			// The lighter copy, one pixel down and right under the darker text, gives an engraved
			// look.
			g.setColor(background.brighter());
			g.drawString(text, x + 1, y + 1);
			g.setColor(background.darker());
			g.drawString(text, x, y);

			drawMnemonic(g, x, y, fm);
		}
	}

	public void drawMnemonic(Graphics g, int x, int y, FontMetrics fm)
	{
		if (mnemonic == 0) {
			return;
		}
		
		// This equals (char) mnemonic. It is matched in the upper-cased text, so mnemonic 'S' (83)
		// underlines the first s or S.
		char ch = (char) ((mnemonic - '0') + '0');
		int index = text.toUpperCase().indexOf(ch);
		if (index == -1) {
			return;
		}
		
		String sub = text.substring(0, index);
		x += fm.stringWidth(sub);
		int w = fm.charWidth(text.charAt(index));
		// Underlines the matched character across its own width, 2 pixels below the baseline.
		g.drawLine(x, y + 2, x + w, y + 2);
	}

	/**
	 * Listens to property changes and when "displayedMnemonic" is changed the key event is
	 * registered with the label so keyboard same key will trigger an action on the label and give
	 * focus to the labelFor component.
	 */
	class MnemonicHandler implements PropertyChangeListener, ActionListener
	{
		/**
		 * Binds Alt+mnemonic in the focused window to this handler. The old stroke is removed
		 * first, so only the current key stays bound.
		 */
		public void propertyChange(PropertyChangeEvent evt)
		{
			String propertyName = evt.getPropertyName();
			if (propertyName == null) {
				return;
			}
			if (propertyName .equalsIgnoreCase("displayedMnemonic")) {
				// The values are Integers because setDisplayedMnemonic fires an int property
				// change.
				int oldMnemonic = ((Integer) evt.getOldValue()).intValue();
				int newMnemonic = ((Integer) evt.getNewValue()).intValue();
				if (oldMnemonic != 0) {
					KeyStroke keyStroke = KeyStroke
							.getKeyStroke(oldMnemonic, KeyEvent.ALT_MASK, false);
					unregisterKeyboardAction(keyStroke);
				}
				if (newMnemonic != 0) {
					KeyStroke keyStroke = KeyStroke
							.getKeyStroke(newMnemonic, KeyEvent.ALT_MASK, false);
					registerKeyboardAction(this, keyStroke,
							WHEN_IN_FOCUSED_WINDOW);
				}
			}
		}

		public void actionPerformed(ActionEvent ae)
		{
			// With no target component, the key press does nothing.
			if (labelFor != null) {
				labelFor.requestFocus();
			}
		}
	} // End of class MnemonicHandler
}
