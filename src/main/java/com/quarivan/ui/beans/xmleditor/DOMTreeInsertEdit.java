package com.quarivan.ui.beans.xmleditor;

import javax.swing.tree.TreePath;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * The mirror of DOMTreeCutEdit. Undo removes the inserted nodes, and redo puts them back in front
 * of their recorded siblings.
 */
public class DOMTreeInsertEdit extends AbstractUndoableEdit
{
	private DOMTree domTree;

	private DOMTreeModel domTreeModel;

	private DOMTree.TreeEditData[] treeEditData;

	/**
	 * Creates an undo/redo object for DOMTree nodes that were inserted.
	 * 
	 * @param domTree
	 *            Tree being edited.
	 * @param treeEditData
	 *            Insert edit data
	 */
	public DOMTreeInsertEdit(DOMTree domTree, DOMTree.TreeEditData[] treeEditData)
	{
		this.domTree = domTree;
		domTreeModel = (DOMTreeModel) domTree.getModel();
		this.treeEditData = treeEditData;
	}

	@Override
	public void undo() throws CannotUndoException
	{
		for (int i = 0; i < treeEditData.length; i++) {
			// Entries are removed in array order, found by DOM node alone.
			domTreeModel.removeNode(treeEditData[i].childNode);
		}
	}

	@Override
	public void redo() throws CannotRedoException
	{
		// Reinsertion follows array order, so each refChildNode must already be under its parent
		// when its entry runs.
		for (int i = 0; i < treeEditData.length; i++) {
			domTreeModel.insertBeforeChildNode(treeEditData[i].childNode,
					treeEditData[i].refChildNode, treeEditData[i].parentNode,
					treeEditData[i].childTreeNode,
					treeEditData[i].refChildTreeNode,
					treeEditData[i].parentTreeNode);
		}

		// Select the inserted nodes for display
		if (treeEditData.length > 0) {
			// Only the reinserted nodes stay selected, and the first of them is scrolled into
			// view.
			domTree.clearSelection();
			TreePath[] selectionPaths = new TreePath[treeEditData.length];
			for (int i = 0; i < treeEditData.length; i++) {
				selectionPaths[i] = new TreePath(domTreeModel
						.getPathToRoot(treeEditData[i].childTreeNode));
			}
			domTree.setSelectionPaths(selectionPaths);
			domTree.scrollPathToVisible(selectionPaths[0]);
		}
	}

	/**
	 * Returns <code>true</code>.
	 */
	@Override
	public boolean canUndo()
	{
		// Always true. undo and redo never update the base class state, so this check does not
		// block repeats.
		return true;
	}

	/**
	 * Returns <code>true</code>.
	 */
	@Override
	public boolean canRedo()
	{
		return true;
	}

	/**
	 * Returns the presentation name for this operation ("Insert Tree Node").
	 * 
	 */
	@Override
	public String getPresentationName()
	{
		return "Insert Tree Node";
	}
}
