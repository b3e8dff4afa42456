package com.quarivan.ui.panels;

import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.plaf.ComponentUI;

/**
 * UIAwarePanel is a JPanel that is capable of determining its own size from
 * a standard UI. 
 */
public class UIAwarePanel extends JPanel {
    
    /**
     * Specifically, pass in a LayoutManager & a boolean for double-buffering
     */
    public UIAwarePanel(LayoutManager layout, boolean doubleBuff) {
        super(layout, doubleBuff);
        updateUI();
    }

    /**
     * Default the boolean for double-buffering to true if not specified.
     */
    public UIAwarePanel(LayoutManager layout) {
        super(layout, true);
        updateUI();
    }
    
    /**
     * Uses the default JPanel layout with the specified double-buffering.
     */
    public UIAwarePanel(boolean doubleBuff) {
        super(doubleBuff );
        updateUI();
    }
    
    /**
     * Just a regular ol' construct without passing it anything.
     */
    public UIAwarePanel() {
        updateUI();
    }
    
    /**
     * Force the object's UI to be our special UI, which asks for its
     * LayoutManager's preferred size.
     */
    public void updateUI() {
        // Every update installs a plain ComponentUI whose only job is to report the layout
        // manager's preferred size. Any look-and-feel UI is replaced, and so is its painting.
        setUI(
            new ComponentUI() {
                public Dimension getPreferredSize(final JComponent comp) {
                    LayoutManager l = comp.getLayout();
                    // The panel needs a layout manager here. With none, getLayout() returns null
                    // and this call throws.
                    return l.preferredLayoutSize (comp);
                }
            }
        );
        // Marks the panel as needing layout, so the next pass asks the new UI for its size.
        invalidate();
    }
}
