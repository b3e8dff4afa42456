package com.quarivan.ui.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * GridFlowLayout organizes all components in a grid so they have the same size and
 * allows wrapping of the layout when layout width becomes narrow.
 * <p>
 * Every cell has the largest preferred size of the visible components. The number
 * of columns is determined by the available width of the container.
 */
public class GridFlowLayout implements LayoutManager, java.io.Serializable
{
	private int hgap;
	private int vgap;
	private final static long serialVersionUID = 1001L;

	/**
	 * The default hgap and vgap is 5.
	 */
	public GridFlowLayout()
	{
		this(5, 5);
	}

	/**
	 * Constructs a grid layout with the specified horizontal and vertical gaps.
	 * 
	 * @param hgapP the horizontal gap between components.
	 * @param vgapP the vertical gap between components.
	 */
	public GridFlowLayout(int hgapP, int vgapP)
	{
		this.hgap = hgapP;
		this.vgap = vgapP;
	}

	/**
	 * Returns the horizontal gap between components.
	 */
	public int getHgap()
	{
		return hgap;
	}

	/**
	 * Sets the horizontal gap between components.
	 * @param hgapP the horizontal gap between components.
	 */
	public void setHgap(int hgapP)
	{
		this.hgap = hgapP;
	}

	/**
	 * Returns the vertical gap between components.
	 */
	public int getVgap()
	{
		return vgap;
	}

	/**
	 * Sets the vertical gap between components.
	 * @param vgapP the vertical gap between components.
	 */
	public void setVgap(int vgapP)
	{
		this.vgap = vgapP;
	}

	/**
	 * Not used by this layout.
	 */
	public void addLayoutComponent(String name, Component comp)
	{
	}

	/**
	 * Not used by this layout.
	 */
	public void removeLayoutComponent(Component comp)
	{
	}

	/**
	 * Width and height are maximized independently, so sizes 40x10 and 20x30 give 40x30. The
	 * result is 0x0 when no component is visible.
	 */
	private Dimension getMaxComponentPreferredSize(Container target)
	{

		Component comp;
		Dimension d;
		Dimension dim = new Dimension(0, 0);
		int numComponents = target.getComponentCount();

		for (int i = 0; i < numComponents; i++) {
			comp = target.getComponent(i);
			if (comp.isVisible()) {
				d = comp.getPreferredSize();
				dim.height = Math.max(dim.height, d.height);
				dim.width = Math.max(dim.width, d.width);
			}
		}

		return dim;
	}

	/**
	 * Determines the preferred size of the container argument using this grid layout,
	 * laying all components out in a single row.
	 *
	 * The preferred width is the largest preferred component width times the number
	 * of components plus the horizontal gaps and the insets of the target container.
	 *
	 * The preferred height is the largest preferred component height plus the vertical
	 * gap and the insets of the target container.
	 *
	 * @param target The component that needs to be laid out
	 * @return the preferred dimension for the target component that uses GridFlowLayout
	 */
	public Dimension preferredLayoutSize(Container target)
	{
		Dimension dim;
		Component comp;
		Insets insets;
		Dimension d;
		int width;
		int numComponents;
		int i;

		// The tree lock keeps the component hierarchy from changing while sizes are read.
		synchronized (target.getTreeLock()) {

			insets = target.getInsets();

			// Start with the insets plus the leading and trailing gaps; component widths are added below.
			dim = new Dimension(insets.left + insets.right + hgap * 2, insets.top + insets.bottom + vgap);

			//get the maximum width and height
			width = 0;
			numComponents = target.getComponentCount();
			for (i = 0; i < numComponents; i++) {
				comp = target.getComponent(i);
				if (comp.isVisible()) {
					d = comp.getPreferredSize();
					// The height becomes the tallest component plus the insets and vgap.
					dim.height = Math.max(dim.height, insets.top + insets.bottom + vgap + d.height);
					width = Math.max(width, d.width);

					// A gap is added for every visible component except the one at index 0.
					if (i > 0) {
						dim.width += hgap;
					}
				}
			}
			// give space for the widest component in every cell and the gap after the first one
			dim.width += (width * numComponents) + hgap;
		}

		return dim;
	}

	/**
	 * Determines the minimum size of the container argument using this grid layout.
	 *
	 * Implementation is the same as preferredLayoutSize but with minimum dimensions
	 *
	 * @param target The component that needs to be laid out
	 * @return The Dimension used by the component if it is laid out using GridFlowLayout
	 */
	public Dimension minimumLayoutSize(Container target)
	{
		Dimension dim;
		Component comp;
		Insets insets;
		Dimension d;
		int width;
		int numComponents;
		int i;

		synchronized (target.getTreeLock()) {

			insets = target.getInsets();

			dim = new Dimension(insets.left + insets.right + hgap, insets.top + insets.bottom + vgap);

			//get the maximum width and height
			width = 0;
			numComponents = target.getComponentCount();
			for (i = 0; i < numComponents; i++) {
				comp = target.getComponent(i);
				if (comp.isVisible()) {
					d = comp.getMinimumSize();
					dim.height = Math.max(dim.height, d.height);
					width = Math.max(width, d.width);

					if (i > 0) {
						dim.width += hgap;
					}
				}
			}

			// Every component counts here, visible or not. For example, with widest 50, four
			// visible components, zero insets and hgap 5, the width is 5 + 3*5 + 4*50 = 220.
			dim.width += (width * numComponents);
		}

		return dim;
	}

	/**
	 * Lays out the container in the specified panel.  
	 *
	 * The components in the container are laid out in columns. A column has the width
	 * of the maximum preferred width of a component.
	 *
	 * @param target is the component which needs to be laid out 
	 */
	public void layoutContainer(Container target)
	{
		Insets insets;
		Component comp;
		Dimension componentDim;
		int numComponents;
		int x, y;
		int i;
		int row;
		int col;
		int maxwidth;
		int numColumns;

		synchronized (target.getTreeLock()) {

			insets = target.getInsets();

			// Usable width is the container width minus the insets and one hgap on each side.
			maxwidth = target.getSize().width - (insets.left + insets.right + hgap * 2); // count for left and right hgap

			numComponents = target.getComponentCount();

			x = 0;
			y = 0;

			// The number of columns varies with the component width and the available width

			componentDim = getMaxComponentPreferredSize(target);

			// figures the number of columns for the grid
			numColumns = maxwidth / (componentDim.width + hgap); // width + hgap is the space taken by one column

			// A count of zero, as when one cell is wider than the usable width, becomes one column
			// so the division and modulo below have a nonzero divisor. For example, usable width
			// 200, cell 40 and hgap 5 give 200 / 45 = 4 columns.
			if (numColumns == 0) {
				numColumns = 1;
			}

			row = 0;
			col = 0;
			for (i = 0; i < numComponents; i++) {
				comp = target.getComponent(i);

				// Cells are assigned by index, so a hidden component still takes its slot and
				// leaves an empty cell.
				row = i / numColumns;
				col = i % numColumns;

				x = insets.left + hgap + col * (componentDim.width + hgap);
				y = insets.top + vgap + row * (componentDim.height + vgap);

				if (comp.isVisible()) {
					// Each visible component gets the same cell size, whatever its own preferred
					// size.
					comp.setSize(componentDim.width, componentDim.height); // sets to the largest preferred size
					comp.setLocation(x, y);
				}

				// Hidden components are invalidated too, which marks every child as needing
				// validation after the layout.
				comp.invalidate();

			}
		}
	}

	/**
	 * Returns the string representation of this grid layout's values.
	 * @return     a string representation of this grid layout.
	 */
	public String toString()
	{
		return getClass().getName() + "[hgap=" + hgap + ",vgap=" + vgap + "]";
	}

}
