/*
 * Swing look-and-feel delegate that paints a table header with two bands, a row of group headers
 * on top and the column headers beneath, and that lets the mouse resize columns, reorder columns
 * within their group, and reorder whole groups. A press picks one of those three modes and records
 * it in the transient fields; each drag reads those fields, changes widths or order through the
 * column and group models, and stores the dragged item and its offset on the header. A release
 * clears the fields. Painting reads the dragged item and offset back from the header, and every
 * band height comes from the preferred sizes of the header renderers.
 */
package com.quarivan.ui.swing.plaf.basic;

import com.quarivan.ui.swing.XColumnGroupTable;
import com.quarivan.ui.swing.cgtable.ColumnGroupTableHeader;
import com.quarivan.ui.swing.cgtable.TableColumnGroup;
import com.quarivan.ui.swing.cgtable.TableColumnGroupModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.util.Enumeration;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.TableHeaderUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class BasicColumnGroupTableHeaderUI extends TableHeaderUI implements
		MouseListener, MouseMotionListener, FocusListener, Serializable {

	/**
	 * Gates group dragging in two places: mousePressed only tries a group move when this is set,
	 * and paint only draws the group-drag layer when it is set.
	 */
	private transient boolean includeGroupMove = true;

	protected ColumnGroupTableHeader header;
	protected CellRendererPane rendererPane = new CellRendererPane();

	/**
	 * Column-model index of the column being resized or dragged; moveColumn updates it after each
	 * swap so it keeps following the moved column.
	 */
	protected transient int hitColumnIndex;
	protected transient TableColumn hitColumn;
	protected transient boolean isResizing;
	protected transient int originalWidth;
	/**
	 * Sum of all horizontal mouse steps since the resize began, so the new width is originalWidth
	 * plus this sum.
	 */
	protected transient int widthDelta;
	protected transient int lastMouseX;
	/**
	 * Pointer offset from the dragged cell's current slot, before clamping; a swap rebases it
	 * against the new slot.
	 */
	protected transient int realDraggedDistance;
	protected transient boolean isReordering;
	/**
	 * Set on press only when reordering is allowed, the press lies in the header rectangle and
	 * there is more than one column or group; a control-key press clears it.
	 */
	protected transient boolean okToReorder;
	protected transient boolean fireAction;
	/**
	 * Guards against a second press being handled before the matching release resets the press
	 * state.
	 */
	protected transient boolean hasPress = false;

	protected transient int hitGroupIndex;
	protected transient TableColumnGroup hitGroup;
	protected transient int originalGroupWidth;
	/**
	 * True only when the current press started a group move; mouseDragged and paint use it to
	 * choose group handling over column handling.
	 */
	protected transient boolean draggingGroup;

	public static ComponentUI createUI(JComponent c) {
		return new BasicColumnGroupTableHeaderUI();
	}

	/**
	 * The renderer pane is added as a child of the header so renderer components can be painted
	 * through it without being laid out in the header itself.
	 */
	public void installUI(JComponent c) {
		header = (ColumnGroupTableHeader) c;
		header.add(rendererPane);
		c.addMouseListener(this);
		c.addMouseMotionListener(this);
		c.addFocusListener(this);
		LookAndFeel.installColorsAndFont(header, "TableHeader.background",
				"TableHeader.foreground", "TableHeader.font");
	}

	/**
	 * Undoes installUI; header is cleared here, so no other method of this delegate may run after
	 * uninstall.
	 */
	public void uninstallUI(JComponent c) {
		header.remove(rendererPane);
		header = null;
		c.removeMouseListener(this);
		c.removeMouseMotionListener(this);
		c.removeFocusListener(this);
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
	}

	// Mouse Input Listener
	final static Cursor DEFAULTCURSOR = Cursor
			.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	/**
	 * Both cursors are created once; mouseMoved compares against them by reference so setCursor
	 * runs only when the cursor actually has to change.
	 */
	final static Cursor RESIZECURSOR = Cursor
			.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);

	/**
	 * Shows the resize cursor whenever the pointer lies in a column's resize zone, as found by
	 * getResizingColumn, including a group's right edge, which maps to that group's last column.
	 */
	public void mouseMoved(MouseEvent e) {
		if (this.getResizingColumn(e.getPoint()) != -1) {
			if (header.getCursor() != RESIZECURSOR) {
				header.setCursor(RESIZECURSOR);
			}
		} else {
			if (header.getCursor() != DEFAULTCURSOR) {
				header.setCursor(DEFAULTCURSOR);
			}
		}
	}

	/**
	 * Any drag cancels the pending click action. Equal x positions return at once, so
	 * vertical-only motion neither resizes nor reorders.
	 */
	public void mouseDragged(MouseEvent e) {
		fireAction = false;
		int mouseX = e.getX();
		if (mouseX == lastMouseX) {
			return;
		}
		if (isResizing) {

			// Example: originalWidth 100, pointer moves from x=200 to 215 and then to 210;
			// widthDelta becomes 15 and then 10, so the width goes to 115 and then 110.
			widthDelta += (mouseX - lastMouseX);
			int newWidth = originalWidth + widthDelta;
			hitColumn.setWidth(newWidth);
			header.revalidate();
			header.repaint();
			if (header.getUpdateTableInRealTime()) {
				JTable table = header.getTable();
				table.revalidate();
				table.repaint();
			}
		} else if (okToReorder || isReordering) {
			// Once a drag starts reordering it stays in that mode until release, even though
			// okToReorder is not checked again.
			isReordering = true;
			if (draggingGroup) {
				moveGroup(e);
			} else {
				moveColumn(e);
			}
		}
		// Updated after the mode-specific work because moveColumn and moveGroup measure their step
		// as the current x minus lastMouseX.
		lastMouseX = mouseX;
	}

	/**
	 * Same handling as mouseDragged, except that it never takes the group branch and always moves
	 * a single column.
	 */
	public void mouseDragged2(MouseEvent e) {
		fireAction = false;
		int mouseX = e.getX();
		if (mouseX == lastMouseX) {
			return;
		}
		if (isResizing) {

			widthDelta += (mouseX - lastMouseX);
			int newWidth = originalWidth + widthDelta;
			hitColumn.setWidth(newWidth);
			header.revalidate();
			header.repaint();
			if (header.getUpdateTableInRealTime()) {
				JTable table = header.getTable();
				table.revalidate();
				table.repaint();
			}
		} else if (okToReorder || isReordering) {
			isReordering = true;
			moveColumn(e);
		}
		lastMouseX = mouseX;
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		if (hasPress) {
			return;
		}
		hasPress = true; // ignore further presses until the mouse is released

		draggingGroup = false;
		// Column resize or column reorder wins when the press lies in the column band or on a
		// resize zone; a group move is tried only if this returns false.
		if (prepareColumnMoveOrResize(e)) { // resizing and moving both take
			// precedence over group moving
			return;
		}
		if (includeGroupMove) {
			draggingGroup = prepareGroupMove(e);
		}
	}

	/**
	 * Returns false only when the press lies in the group band outside a resize zone, or past the
	 * last column. Any other press returns true, even if neither resizing nor reordering is
	 * allowed, and that blocks a group move. The state fields are reset before either check.
	 */
	private boolean prepareColumnMoveOrResize(MouseEvent e) {
		TableColumnModel columnModel = header.getColumnModel();
		int columnIndex = 0;
		isReordering = false;
		isResizing = false;
		fireAction = true;
		hitColumnIndex = -1;
		hitColumn = null;
		int resizeIndex;
		Point p = e.getPoint();

		// If user wants to move/resize a group rather than a column
		if (p.y < getMaxGroupHeight()
				&& !(header.getResizingAllowed() && getResizingColumn(p) != -1)) {
			return false;
		}

		// Get the index of the column at point p
		if ((columnIndex = columnModel.getColumnIndexAtX(p.x)) == -1) {
			return false;
		}

		Rectangle headerRect = header.getHeaderRect(columnIndex);
		// The column rectangle is moved down to start below the group band, so the reorder and
		// selection checks below apply to the column-band cell.
		headerRect.y = getMaxGroupHeight();

		resizeIndex = getResizingColumn(p);
		if (header.getResizingAllowed() && resizeIndex != -1) {
			// Mouse pressed is in the resize area of column resizeIndex
			hitColumn = columnModel.getColumn(resizeIndex);
			if (hitColumn.getResizable()) {
				isResizing = true;
				fireAction = false;
				hitColumnIndex = resizeIndex;
				originalWidth = hitColumn.getWidth();
				widthDelta = 0;
				header.setResizingColumn(hitColumn);
				lastMouseX = p.x;
				// Width-change posting stays off for the whole resize; mouseReleased turns it back
				// on.
				hitColumn.disableResizedPosting();
			} else {
				hitColumn = null;
			}
		} else { // Mouse pressed is not in the resize area -> start
			// reordering
			boolean controlKeyDown = e.isControlDown();
			if (header.getReorderingAllowed() && headerRect.contains(p)) {
				okToReorder = columnModel.getColumnCount() > 1;
				if (controlKeyDown) {
					okToReorder = false;
					fireAction = false;
				}
			}
			JTable table = header.getTable();
			// Selection follows table conventions: a control-key press toggles this one column and
			// a plain press replaces the selection with it.
			if (columnModel.getColumnSelectionAllowed() && headerRect.contains(p)
					&& table != null) {
				if (controlKeyDown) {
					if (table.isColumnSelected(columnIndex)) {
						table.removeColumnSelectionInterval(columnIndex,
								columnIndex);
					} else {
						table.addColumnSelectionInterval(columnIndex,
								columnIndex);
					}
				} else {
					table.setColumnSelectionInterval(columnIndex, columnIndex);
				}
			}

			hitColumnIndex = columnIndex;
			// hitColumn is still null on this path, so no column is shown as dragged until the
			// first drag calls moveColumn.
			header.setDraggedColumn(hitColumn);
			header.setDraggedDistance(0);
			lastMouseX = p.x;
			realDraggedDistance = 0;
		}
		return true;
	}

	private boolean prepareGroupMove(MouseEvent e) {
		TableColumnGroupModel groupModel = header.getGroupModel();
		int groupIndex = 0;
		isReordering = false;
		isResizing = false;
		fireAction = true;
		hitGroupIndex = -1;
		hitGroup = null;
		Point p = e.getPoint();

		// Get the index of the group at point p
		if ((groupIndex = groupModel.getGroupIndexAtX(p.x)) == -1) {
			return false;
		}

		TableColumnGroup group = groupModel.getGroup(groupIndex);
		if (group.isLockEnabled()) {
			return false; // group ordering is disabled
		}
		Rectangle headerRect = header.getGroupHeaderRect(groupIndex);
		if (headerRect == null) {
			return false;
		}
		boolean controlKeyDown = e.isControlDown();
		if (header.getReorderingAllowed() && headerRect.contains(p)) {
			okToReorder = groupModel.getGroupCount() > 1;
			if (controlKeyDown) {
				okToReorder = false;
				fireAction = false;
			}
		}

		hitGroupIndex = groupIndex;
		header.setDraggedGroup(hitGroup);
		header.setDraggedDistance(0);
		lastMouseX = p.x;
		realDraggedDistance = 0;

		return true;
	}

	/**
	 * Resets all press state in a fixed order: the mode-specific fields first, then the header's
	 * dragged item and distance, then a repaint of header and table.
	 */
	public void mouseReleased(MouseEvent e) {
		hasPress = false;
		if (isResizing) {
			isResizing = false;
			originalWidth = 0;
			header.setResizingColumn(null);

			// Hack: fire a dummy width change event to update selection areas.
			int newWidth = hitColumn.getWidth();
			hitColumn.setWidth(originalWidth);
			hitColumn.enableResizedPosting();
			hitColumn.setWidth(newWidth);
		} else if (isReordering) {
			isReordering = false;
			widthDelta = 0;
			originalWidth = 0;
			realDraggedDistance = 0;
			draggingGroup = false;
		} else if (fireAction) {
			fireAction = false;
		}
		header.setDraggedColumn(null);
		header.setDraggedDistance(0);
		header.repaint();
		JTable table = header.getTable();
		if (table != null) {
			table.repaint();
		}
		okToReorder = false;
		hitColumnIndex = -1;
		hitColumn = null;
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Columns and group headers are painted first; the group-drag layer is painted last so the
	 * dragged group appears above them.
	 */
	public void paint(Graphics g, JComponent c) {
		paintColumnDragging(g, c);
		if (includeGroupMove && draggingGroup) {
			paintGroupDragging(g, c);
		}
	}

	/**
	 * Returns true only when a dragged group was found inside the clip and painted at its offset
	 * position.
	 */
	public boolean paintGroupDragging(Graphics g, JComponent c) {
		ColumnGroupTableHeader header = (ColumnGroupTableHeader) c;
		Rectangle paintBounds = g.getClipBounds();
		Component component = null;
		if (header.getGroupModel() == null) {
			return false;
		}

		Color bColor = header.getParent().getBackground();

		if (bColor != null) {
			g.setColor(bColor);
			// Clears only the group band across the clip width before the group cells are
			// repainted.
			g.fillRect(paintBounds.x, 0, paintBounds.width, getMaxGroupHeight());
		}

		// GroupCell coordinates
		Rectangle groupRect = null;
		int groupIndex = 0;
		boolean drawn = false;
		Rectangle draggedGroupRect = null;

		TableColumnGroup draggedGroupObject = null;

		Enumeration groupEnum = header.getGroupModel().getGroups();
		TableColumnGroup group = null;
		while (groupEnum.hasMoreElements()) {
			groupRect = header.getGroupHeaderRect(groupIndex);
			group = (TableColumnGroup) groupEnum.nextElement();
			// Groups are laid out left to right, so the first group outside the clip after one
			// inside it ends the loop.
			if (groupRect.intersects(paintBounds)) {
				drawn = true;
				if (group != header.getDraggedGroup()) {
					TableCellRenderer renderer = group.getHeaderRenderer();
					component = renderer.getTableCellRendererComponent(header
							.getTable(), group.getHeaderValue(), false, false,
							-1, groupIndex);
					rendererPane.add(component);
					rendererPane.paintComponent(g, component, header,
							groupRect.x, groupRect.y, groupRect.width,
							groupRect.height, true);
				} else { // Check for the group being dragged.
					// The dragged group's own slot is filled with background, and the group is
					// drawn later at its offset so it does not appear twice.
					g.setColor(header.getParent().getBackground());
					g.fillRect(groupRect.x, groupRect.y, groupRect.width,
							groupRect.height);
					draggedGroupRect = new Rectangle(groupRect);
				}
			} else {
				if (drawn) {
					break;
				}
			}
			groupRect.x += groupRect.width;
			groupIndex++;
		}

		/* Paint the dragged group above other groups. */
		draggedGroupObject = header.getDraggedGroup();
		if (draggedGroupObject != null && draggedGroupRect != null) {
			TableCellRenderer renderer = draggedGroupObject.getHeaderRenderer();
			component = renderer.getTableCellRendererComponent(header
					.getTable(), draggedGroupObject.getHeaderValue(), false,
					false, -1, groupIndex);

			// The offset comes from the header, where moveGroup stores it already clamped at the
			// first and last groups.
			draggedGroupRect.x += header.getDraggedDistance();

			SwingUtilities.paintComponent(g, component, header,
					draggedGroupRect);

			return true;
		}

		return false;
	}

	/**
	 * Walks groups in model order and, within each group, its columns; cellRect advances by column
	 * width plus margin and groupRect.width adds up the same widths, so each group header spans
	 * exactly its columns.
	 */
	public void paintColumnDragging(Graphics g, JComponent c) {
		ColumnGroupTableHeader header = (ColumnGroupTableHeader) c;
		Dimension size = header.getSize();
		Rectangle clip = g.getClipBounds();

		Component component = null;
		Component groupComponent;
		if (header.getGroupModel() == null) {
			return;
		}

		Color bColor = header.getParent().getBackground();

		if (bColor != null) {
			g.setColor(bColor);
			g.fillRect(clip.x, clip.y, clip.width, clip.height);
		}

		// GroupCell width and height
		Rectangle groupRect = new Rectangle(0, 0, 0, getMaxGroupHeight());

		// Cell coordinates
		Rectangle cellRect = new Rectangle(0, 0, size.width, getMaxColumnHeight());
		// Column cells start directly below the group band, whose height is the tallest group
		// renderer.
		cellRect.y = groupRect.height;

		int column = 0;
		int groupCol = 0;
		boolean drawn = false;
		Rectangle draggedCellRect = null;

		TableColumn draggedColumnObject = null;

		int columnMargin = header.getColumnModel().getColumnMargin();
		Enumeration groupEnum = header.getGroupModel().getGroups();
		TableColumnGroup group = null;
		while (groupEnum.hasMoreElements()) {
			group = (TableColumnGroup) groupEnum.nextElement();
			groupRect.x = cellRect.x;

			Enumeration colEnum = group.getColumns();
			while (colEnum.hasMoreElements()) {
				TableColumn aColumn = (TableColumn) colEnum.nextElement();
				cellRect.width = aColumn.getWidth() + columnMargin;
				if (cellRect.intersects(clip)) {
					drawn = true;
					if (aColumn != header.getDraggedColumn()) { // Check for the
						// column being
						// dragged
						TableCellRenderer renderer = getRenderer(aColumn);
						component = renderer.getTableCellRendererComponent(
								header.getTable(), aColumn.getHeaderValue(),
								false, false, -1, column);
						rendererPane.add(component);
						rendererPane.paintComponent(g, component, header,
								cellRect.x, cellRect.y, cellRect.width,
								cellRect.height, true);
					} else { // aColumn is being dragged.
						g.setColor(header.getParent().getBackground());
						g.fillRect(cellRect.x, cellRect.y, cellRect.width,
								cellRect.height);
						draggedCellRect = new Rectangle(cellRect);
					}
				} else {
					// This break leaves only the column loop of the current group; the outer loop
					// still continues with the following groups.
					if (drawn)
						break; // We have finished drawing the header.
				}
				cellRect.x += cellRect.width;
				groupRect.width += cellRect.width;
				column++;
			} // while columns

			/*
			 * Here we add to rendererPane the cell renderer component for the
			 * group header.
			 */
			TableCellRenderer groupRenderer = group.getHeaderRenderer();
			// The group header is painted after its columns, using the accumulated width, and
			// width is reset to 0 afterwards so the next group starts with an empty span.
			groupComponent = groupRenderer.getTableCellRendererComponent(header
					.getTable(), group.getHeaderValue(), false, false, -1,
					groupCol++);
			rendererPane.add(groupComponent);
			rendererPane.paintComponent(g, groupComponent, header, groupRect.x,
					groupRect.y, groupRect.width, groupRect.height, true);
			groupRect.width = 0;
		} // while groups

		/* Paint the dragging column above other columns. */
		draggedColumnObject = header.getDraggedColumn();
		// The dragged column is painted last at its slot plus the dragged distance so it appears
		// above its neighbours.
		if (draggedColumnObject != null && draggedCellRect != null) {
			TableCellRenderer renderer = getRenderer(draggedColumnObject);
			component = renderer.getTableCellRendererComponent(header
					.getTable(), draggedColumnObject.getHeaderValue(), false,
					false, -1, column);
			draggedCellRect.x += header.getDraggedDistance();

			SwingUtilities.paintComponent(g, component, header, draggedCellRect);
		}
	}

	public Dimension getMinimumSize(JComponent c) {
		return getPreferredSize(c);
	}

	/**
	 * Width is the table's preferred width; height is the tallest column header renderer plus the
	 * tallest group header renderer. The header must belong to an XColumnGroupTable for the cast
	 * to succeed.
	 */
	public Dimension getPreferredSize(JComponent c) {
		ColumnGroupTableHeader header = (ColumnGroupTableHeader) c;
		XColumnGroupTable table = (XColumnGroupTable) header.getTable();
		Dimension tableSize = table.getPreferredSize();

		Dimension size = new Dimension();
		size.width = tableSize.width;

		int col = 0;
		Enumeration enumeration = header.getGroupModel().getGroups();
		while (enumeration.hasMoreElements()) {
			TableColumnGroup group = (TableColumnGroup) enumeration
					.nextElement();
			Enumeration colEnum = group.getColumns();
			while (colEnum.hasMoreElements()) {
				TableColumn column = (TableColumn) colEnum.nextElement();
				TableCellRenderer renderer = getRenderer(column);
				Component comp = renderer.getTableCellRendererComponent(header
						.getTable(), column.getHeaderValue(), false, false, -1,
						col);
				size.height = Math.max(size.height, comp.getPreferredSize().height);
				col++;
			}
		}
		size.height += getMaxGroupHeight();
		return size;
	}

	/**
	 * Height of the top band, the tallest preferred height over all group header renderers; 0 when
	 * there are no groups. The hit tests, painting and repaint areas all call it, and it queries
	 * the renderers on each call.
	 */
	private int getMaxGroupHeight() {
		Enumeration enumeration = header.getGroupModel().getGroups();
		int groupHeight = 0;
		int groupCol = 0;
		while (enumeration.hasMoreElements()) {
			TableColumnGroup group = (TableColumnGroup) enumeration
					.nextElement();
			TableCellRenderer groupRenderer = group.getHeaderRenderer();
			Component groupComp = groupRenderer
					.getTableCellRendererComponent(header.getTable(), group
							.getHeaderValue(), false, false, -1, groupCol++);
			groupHeight = Math.max(groupHeight, groupComp.getPreferredSize().height);
		}
		return groupHeight;
	}

	/**
	 * Height of the column band: the tallest preferred height of any column's header renderer,
	 * taken over the columns listed in the groups.
	 */
	private int getMaxColumnHeight() {
		int col = 0;
		int columnHeight = 0;
		Enumeration groupEnum = header.getGroupModel().getGroups();
		while (groupEnum.hasMoreElements()) {
			TableColumnGroup group = (TableColumnGroup) groupEnum
					.nextElement();
			Enumeration colEnum = group.getColumns();
			while (colEnum.hasMoreElements()) {
				TableColumn column = (TableColumn) colEnum.nextElement();
				TableCellRenderer renderer = getRenderer(column);
				Component comp = renderer
						.getTableCellRendererComponent(header.getTable(), column
								.getHeaderValue(), false, false, -1, col);
				columnHeight = Math.max(columnHeight, comp.getPreferredSize().height);
				col++;
			}
		}
		return columnHeight;
	}

	/**
	 * A column without a header renderer of its own (the default since Java 1.3) uses the
	 * header's default renderer.
	 */
	private TableCellRenderer getRenderer(TableColumn column) {
		TableCellRenderer renderer = column.getHeaderRenderer();
		return renderer != null ? renderer : header.getDefaultRenderer();
	}

	public Dimension getMaximumSize(JComponent c) {
		return getPreferredSize(c);
	}

	/**
	 * Lets a column move only inside its own group. It first finds the column-model indexes of the
	 * group's first and last columns and clamps the swap to that range.
	 */
	private void moveColumn(MouseEvent e) {
		TableColumnGroupModel groupModel = header.getGroupModel();
		TableColumnModel columnModel = header.getColumnModel();

		// Determine the column indexes of the first and the last columns in the
		// group,
		// to which the hit column belongs.
		TableColumnGroup group = groupModel
				.getGroupWithColumn(hitColumnIndex);
		TableColumn firstColumn = group.getColumn(0);
		TableColumn lastColumn = group.getColumn(group.getColumnCount() - 1);

		int index = 0;
		int firstColumnIndex = -1;
		int lastColumnIndex = -1;
		Enumeration enumeration = columnModel.getColumns();
		while (enumeration.hasMoreElements()) {
			Object column = enumeration.nextElement();
			// Because of the else-if, a group with only one column leaves lastColumnIndex at -1,
			// and the method returns without moving anything.
			if (column == firstColumn) {
				firstColumnIndex = index;
			} else if (column == lastColumn) {
				lastColumnIndex = index;
			}
			index++;
		}
		if (firstColumnIndex == -1 || lastColumnIndex == -1) {
			return;
		}

		// The repaint area is the union of where the cell was drawn before this step and where it
		// will be drawn after, so no trace of the old position is left.
		Rectangle redrawRect = header.getHeaderRect(hitColumnIndex);
		redrawRect.height = getMaxColumnHeight();
		redrawRect.y = getMaxGroupHeight();
		redrawRect.x += header.getDraggedDistance();

		int delta = e.getX() - lastMouseX;
		realDraggedDistance += delta;

		Rectangle redrawRect2 = header.getHeaderRect(hitColumnIndex);
		redrawRect2.height = getMaxColumnHeight();
		redrawRect2.y = getMaxGroupHeight();
		redrawRect2.x += realDraggedDistance;
		redrawRect = redrawRect.union(redrawRect2);

		// A swap happens once the pointer passes half of the neighbour's width plus margin.
		// Example: neighbour 80 wide with margin 1 gives 81, half 40; a drag of -45 swaps, and the
		// distance becomes -45+81 = 36 relative to the new slot.
		if (realDraggedDistance < 0 && hitColumnIndex != firstColumnIndex) {
			index = hitColumnIndex - 1;
			int width = columnModel.getColumnMargin()
					+ columnModel.getColumn(index).getWidth();
			if (-realDraggedDistance > (width / 2)) {
				groupModel.moveColumn(hitColumnIndex, hitColumnIndex - 1);
				realDraggedDistance += width;
				hitColumnIndex--;
			}
		} else if (realDraggedDistance > 0 && hitColumnIndex != lastColumnIndex) {
			index = hitColumnIndex + 1;
			int width = columnModel.getColumnMargin()
					+ columnModel.getColumn(index).getWidth();
			if (realDraggedDistance > (width / 2)) {
				groupModel.moveColumn(hitColumnIndex, hitColumnIndex + 1);
				// Example rightward: neighbour width 81 and a drag of 45 swap the columns, and the
				// distance becomes -(81-45) = -36, so the cell is still drawn under the pointer.
				realDraggedDistance = -(width - realDraggedDistance);
				hitColumnIndex++;
			}
		}

		int draggedDistance = realDraggedDistance;
		// The drawn offset is clamped at the group's ends so the cell never appears outside its
		// group, while realDraggedDistance keeps the raw value.
		if (hitColumnIndex == firstColumnIndex) {
			if (draggedDistance < 0)
				draggedDistance = 0;
		} else if (hitColumnIndex == lastColumnIndex) {
			if (draggedDistance > 0)
				draggedDistance = 0;
		}
		header.setDraggedColumn(columnModel.getColumn(hitColumnIndex));
		header.setDraggedDistance(draggedDistance);

		header.repaint(redrawRect.x, redrawRect.y, redrawRect.width,
				redrawRect.height);
		if (header.getUpdateTableInRealTime()) {
			JTable table = header.getTable();
			if (table != null) {
				// Repaints the table columns under the moved area, over a height of row height
				// plus vertical spacing times the row count.
				table.repaint(redrawRect.x, 0, redrawRect.width, (table
						.getRowHeight() + table.getIntercellSpacing().height)
						* table.getRowCount());
			}
		}
	}

	/**
	 * Group counterpart of moveColumn, using the same half-width swap rule and offset rebasing.
	 * Fewer than two groups, a locked dragged group, or a locked neighbour in the drag direction
	 * ends the step with no change.
	 */
	private void moveGroup(MouseEvent e) {

		TableColumnGroupModel groupModel = header.getGroupModel();
		int firstGroupIndex = 0;
		int lastGroupIndex = groupModel.getGroupCount() - 1;

		if (lastGroupIndex <= firstGroupIndex) {
			return;
		}

		TableColumnModel columnModel = header.getColumnModel();

		TableColumnGroup group = groupModel.getGroup(hitGroupIndex);
		if (group.isLockEnabled()) {
			return; // group ordering is disabled
		}

		int index = 0;
		Rectangle redrawRect = header.getGroupHeaderRect(hitGroupIndex);
		// Group rectangles come from the header, so the repaint area covers the old and new group
		// positions within the group band.
		redrawRect.x += header.getDraggedDistance();

		int delta = e.getX() - lastMouseX;
		realDraggedDistance += delta;

		Rectangle redrawRect2 = header.getGroupHeaderRect(hitGroupIndex);
		redrawRect2.x += realDraggedDistance;
		redrawRect = redrawRect.union(redrawRect2);

		boolean swapping = false;
		if (realDraggedDistance < 0 && hitGroupIndex != firstGroupIndex) {
			index = hitGroupIndex - 1;
			TableColumnGroup prevGroup = groupModel.getGroup(index);
			if (prevGroup.isLockEnabled()) {
				return;
			}
			// The neighbour's span is its width for the given column margin plus one more margin,
			// matching the spacing the painting code gives each column.
			int width = columnModel.getColumnMargin()
					+ groupModel.getGroup(index).getWidth(
							columnModel.getColumnMargin());
			if (-realDraggedDistance > (width / 2)) {
				groupModel.moveGroup(hitGroupIndex, hitGroupIndex - 1);
				realDraggedDistance += width;
				hitGroupIndex--;
				swapping = true;
			}
		} else if (realDraggedDistance > 0 && hitGroupIndex != lastGroupIndex) {
			index = hitGroupIndex + 1;
			TableColumnGroup nextGroup = groupModel.getGroup(index);
			if (nextGroup.isLockEnabled()) {
				return;
			}
			int width = columnModel.getColumnMargin()
					+ groupModel.getGroup(index).getWidth(
							columnModel.getColumnMargin());
			if (realDraggedDistance > (width / 2)) {
				groupModel.moveGroup(hitGroupIndex, hitGroupIndex + 1);
				realDraggedDistance = -(width - realDraggedDistance);
				hitGroupIndex++;
				swapping = true;
			}
		}

		int draggedDistance = realDraggedDistance;
		if (hitGroupIndex == firstGroupIndex) {
			if (draggedDistance < 0)
				draggedDistance = 0;
		} else if (hitGroupIndex == lastGroupIndex) {
			if (draggedDistance > 0)
				draggedDistance = 0;
		}

		header.setDraggedGroup(groupModel.getGroup(hitGroupIndex));
		header.setDraggedDistance(draggedDistance);

		header.repaint(redrawRect.x, redrawRect.y, redrawRect.width,
				redrawRect.height);

		// After a swap, repaint all header components to force them
		// to be redrawn in their new positions.
		if (swapping) {
			JTable table = header.getTable();
			for (index = 0; index < columnModel.getColumnCount(); index++) {
				TableColumn column = columnModel.getColumn(index);
				TableCellRenderer renderer = getRenderer(column);
				Component component = renderer
						.getTableCellRendererComponent(table, column
								.getHeaderValue(), false, false, -1, index);
				component.repaint(0, 0, redrawRect.width, redrawRect.height);
			}
		}

		if (header.getUpdateTableInRealTime()) {
			JTable table = header.getTable();
			if (table != null) {
				table.repaint(redrawRect.x, 0, redrawRect.width, (table
						.getRowHeight() + table.getIntercellSpacing().height)
						* table.getRowCount());
			}
		}
	}

	/**
	 * Returns the column-model index of the column whose right edge is within 3 pixels of p, or
	 * -1. Column zones are 6 wide and lie in the column band; example, a first column 100 wide
	 * with margin 1 has a zone covering x 98 to 103.
	 */
	private int getResizingColumn(Point p) {
		int colIndex = 0;
		Rectangle resizeRect = new Rectangle(-3, getMaxGroupHeight(),
				6, getMaxColumnHeight());
		int columnMargin = header.getColumnModel().getColumnMargin();
		Enumeration columnEnum = header.getColumnModel().getColumns();
		while (columnEnum.hasMoreElements()) {
			TableColumn column = (TableColumn) columnEnum.nextElement();
			resizeRect.x += column.getWidth() + columnMargin;
			// Zones run left to right, so once a zone starts past p.x no later zone can contain
			// it.
			if (resizeRect.x > p.x) {
				break;
			}
			if (resizeRect.contains(p)) {
				return colIndex;
			}
			colIndex++;
		}

		int groupIndex = 0;
		// In the group band, zones sit on each group's right edge, and a hit there resolves to the
		// column-model index of that group's last column.
		resizeRect = new Rectangle(-3, 0, 6, getMaxGroupHeight());
		TableColumnGroup group = null;
		Enumeration groupEnum = header.getGroupModel().getGroups();
		while (groupEnum.hasMoreElements()) {
			group = (TableColumnGroup) groupEnum.nextElement();
			resizeRect.x += group.getWidth(columnMargin);
			if (resizeRect.x > p.x) {
				break;
			}
			if (resizeRect.contains(p)) {
				if (group.getColumnCount() == 0) {
					return -1; // cannot resize a group that has no columns
				}
				colIndex = 0;
				TableColumn tableColumn = group
						.getColumn(group.getColumnCount() - 1);

				columnEnum = header.getColumnModel().getColumns();
				while (columnEnum.hasMoreElements()) {
					TableColumn column = (TableColumn) columnEnum
							.nextElement();
					if (column == tableColumn) {
						return colIndex;
					}
					colIndex++;
				}
			}
			groupIndex++;
		}
		return -1;
	}
}
