/*
 * Undo record for a tree cut: undo puts each removed node back through
 * DOMTreeModel.insertBeforeChildNode and selects them, redo removes them again by DOM node. The
 * TreeEditData array is taken as given and replayed in array order, so a reference sibling must
 * already be in place when its record is undone.
 */
package com.quarivan.ui.beans.xmleditor;

import javax.swing.tree.TreePath;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class DOMTreeCutEdit extends AbstractUndoableEdit
{

	private DOMTree domTree;

	private DOMTreeModel domTreeModel;

	private DOMTree.TreeEditData[] treeEditData;

	/**
	 * Creates an undo/redo object for DOMTree node cut.
	 * 
	 * @param domTree
	 *            Tree being edited.
	 * @param treeEditData
	 *            Cut edit data
	 */
	public DOMTreeCutEdit(DOMTree domTree, DOMTree.TreeEditData[] treeEditData)
	{
		this.domTree = domTree;
		// The tree's model must be a DOMTreeModel; the cast fails otherwise.
		domTreeModel = (DOMTreeModel) domTree.getModel();
		this.treeEditData = treeEditData;
	}

	@Override
	public void undo() throws CannotUndoException
	{
		for (int i = 0; i < treeEditData.length; i++) {
			domTreeModel.insertBeforeChildNode(treeEditData[i].childNode,
					treeEditData[i].refChildNode, treeEditData[i].parentNode,
					treeEditData[i].childTreeNode,
					treeEditData[i].refChildTreeNode,
					treeEditData[i].parentTreeNode);
		}

		// Select the restored nodes
		if (treeEditData.length > 0) {
			// Restored nodes replace the old selection, and the view scrolls to the first record's
			// node.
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

	@Override
	public void redo() throws CannotRedoException
	{
		for (int i = 0; i < treeEditData.length; i++) {
			domTreeModel.removeNode(treeEditData[i].childNode);
		}
	}

	/**
	 * Returns <code>true</code>.
	 */
	@Override
	public boolean canUndo()
	{
		// Always true, so undo and redo may be called in any order or repeatedly.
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
	 * Returns the presentation name for this operation ("Cut Tree Node").
	 * 
	 */
	@Override
	public String getPresentationName()
	{
		return "Cut Tree Node";
	}

}
