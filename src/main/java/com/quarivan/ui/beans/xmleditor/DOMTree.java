/*
 * Shows a DOM document as a Swing tree with its root row hidden, and acts as both drag source and
 * drop target for its own nodes. Tree nodes and DOM nodes are mapped through the DOMTreeModel the
 * tree is built with, so every lookup here casts getModel() to that type and lets it translate. A
 * drag wraps the selected tree node in a TransferableTreeNode. A drop only checks that the payload
 * is a NodeData on a row, then accepts it; this class does not change the tree on drop.
 * TreeEditData carries what the cut and insert undo edits need to put a node back.
 */
package com.quarivan.ui.beans.xmleditor;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * DOMTree displays a DOM tree using DOMTreeModel for the view representation.
 */
public class DOMTree extends JTree implements DragGestureListener,
		DragSourceListener, DropTargetListener
{
	/**
	 * Registered on this tree for copy or move, active from construction, with this object as
	 * listener.
	 */
	private DropTarget dropTarget;

	public DOMTree()
	{
		this(null);
	}

	/**
	 * @param document DOM document
	 */
	public DOMTree(Document document)
	{
		// The model must be a DOMTreeModel, because every accessor below casts getModel() to it.
		super(new DOMTreeModel());
		// With the root hidden, row 0 is the root's first child, which setDocument then expands.
		setRootVisible(false);
		DragSource dragSource = DragSource.getDefaultDragSource();
		// The gesture recognizer calls dragGestureRecognized on this tree when a copy or move drag
		// starts.
		dragSource.createDefaultDragGestureRecognizer(this,
				DnDConstants.ACTION_COPY_OR_MOVE, this);
		dropTarget = new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE,
				this, true);

		// Runs after drag and drop is wired; the no-argument constructor passes null here.
		setDocument(document);
	}

	/**
	 * Sets the document shown in the tree and expands the first row.
	 */
	public void setDocument(Document document)
	{
		((DOMTreeModel) getModel()).setDocument(document);
		// If the model yields no rows, the path for row 0 is null and JTree expands nothing.
		expandRow(0);
	}

	/**
	 * Returns the current document, which is the one set in the last
	 * <code>setDocument()</code> call, or <code>null</code> if no document has
	 * been set yet.
	 */
	public Document getDocument()
	{
		return ((DOMTreeModel) getModel()).getDocument();
	}

	/**
	 * Returns the corresponding DOM node.
	 * 
	 * @param treeNode
	 *            Tree node
	 */
	public Node getNode(Object treeNode)
	{
		return ((DOMTreeModel) getModel()).getNode(treeNode);
	}

	/**
	 * Returns the name of the lead selection path component, or
	 * <code>null</code> if nothing is selected.
	 */
	public String getSelectedNodeName()
	{
		// Null from getSelectedNode is passed on as null rather than read.
		Node node = getSelectedNode();
		if (node == null) {
			return null;
		}
		return node.getNodeName();
	}

	/**
	 * Returns the lead selection path component.
	 */
	public Node getSelectedNode()
	{
		// Get the selected node
		TreePath path = getLeadSelectionPath();
		if (path == null) {
			return null;
		}
		// Assumes every tree node in the model is a DefaultMutableTreeNode; any other kind throws
		// ClassCastException.
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path
				.getLastPathComponent();
		// Maps the selected tree node to its DOM node through the model.
		return ((DOMTreeModel) getModel()).getNode(treeNode);
	}

	/**
	 * Returns the lead selection path component.
	 */
	public DefaultMutableTreeNode getSelectedTreeNode()
	{
		// Get the selected node
		TreePath path = getLeadSelectionPath();
		if (path == null) {
			return null;
		}
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path
				.getLastPathComponent();

		return treeNode;
	}

	// =========================== Drag and Drop
	// =========================
	// Drag and drop implemented using custom flavor DefaultMutableTreeNode.

	public static class TreeEditData
	{
		/**
		 * Each record holds a child, its parent and the sibling it sat before, in DOM and tree
		 * form, so insertBeforeChildNode can put it back in the same place.
		 */
		public Node parentNode;
		public Node childNode;
		public Node refChildNode;
		public MutableTreeNode parentTreeNode;
		public MutableTreeNode childTreeNode;
		public MutableTreeNode refChildTreeNode;

		/**
		 * Parameter order is child, parent, reference child for each form, which differs from the
		 * field order above.
		 */
		public TreeEditData(Node childNode, Node parentNode, Node refChildNode,
				MutableTreeNode childTreeNode,
				MutableTreeNode parentTreeNode,
				MutableTreeNode refChildTreeNode)
		{
			this.parentTreeNode = parentTreeNode;
			this.childTreeNode = childTreeNode;
			this.refChildTreeNode = refChildTreeNode;
			this.parentNode = parentNode;
			this.childNode = childNode;
			this.refChildNode = refChildNode;
		}
	}

	// DragGestureListener
	@Override
	public void dragGestureRecognized(DragGestureEvent e)
	{
		// Uses the first selection path, not the lead path that getSelectedNode reads.
		JTree tree = (JTree) e.getComponent();
		TreePath path = tree.getSelectionPath();

		// With no selection there is nothing to drag, so the tree only beeps and no drag starts.
		if (path == null) {
			tree.getToolkit().beep();
		} else {

			// Create transferable object
			DefaultMutableTreeNode selection = (DefaultMutableTreeNode) path
					.getLastPathComponent();
			// The payload wraps the tree node object itself.
			TransferableTreeNode node = new TransferableTreeNode(selection, 1);

			e.startDrag(DragSource.DefaultCopyNoDrop, node, this);
		}

	}

	/**
	 * Builds a NodeID from the DOM node names on the path from the tree root's DOM node down to
	 * the selection. For an attribute lang on element title under book, where the root maps to the
	 * document, the names come out as book, title, lang.
	 */
	public void dragGestureRecognized2(DragGestureEvent e)
	{
		JTree tree = (JTree) e.getComponent();
		TreePath path = tree.getSelectionPath();

		if (path == null) {
			tree.getToolkit().beep();
		} else {
			// Create transferable object

			// Build the NodeID object.
			DefaultMutableTreeNode selection = (DefaultMutableTreeNode) path
					.getLastPathComponent();
			DOMTreeModel model = (DOMTreeModel) getModel();
			Node rootNode = model.getNode(selection.getRoot());
			Node selectedNode = model.getNode(selection);
			Node xmlNode = selectedNode;
			Vector nodeNames = new Vector(5);
			short type = xmlNode.getNodeType();
			// A DOM attribute's getParentNode is null, so its owner element is taken from the
			// parent tree node instead.
			if (type == Node.ATTRIBUTE_NODE) {
				DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode) selection
						.getParent();
				nodeNames.insertElementAt(xmlNode.getNodeName(), 0);
				xmlNode = model.getNode(parentTreeNode);
			}
			// The walk depends on rootNode being a DOM ancestor of the selection; otherwise
			// xmlNode becomes null and getNodeName throws.
			while (xmlNode != rootNode) {
				nodeNames.insertElementAt(xmlNode.getNodeName(), 0);
				xmlNode = xmlNode.getParentNode();
			}
			String nodeNameArray[] = new String[nodeNames.size()];
			for (int i = 0; i < nodeNames.size(); i++) {
				nodeNameArray[i] = (String) nodeNames.elementAt(i);
			}
			NodeID nodeID = new NodeID(nodeNameArray);

			// Here the payload is the NodeID, tagged 0, rather than the tree node.
			TransferableTreeNode node = new TransferableTreeNode(nodeID, 0);

			e.startDrag(DragSource.DefaultCopyNoDrop, node, this);
		}
	}

	// DragSourceListener

	public void dragDropEnd(DragSourceDropEvent e)
	{
	}

	/**
	 * Drag-source feedback is left to the cursor set in startDrag; these callbacks do nothing.
	 */
	public void dragEnter(DragSourceDragEvent e)
	{
	}

	public void dragExit(DragSourceEvent e)
	{
	}

	public void dragOver(DragSourceDragEvent e)
	{
	}

	public void dropActionChanged(DragSourceDragEvent e)
	{
	}

	// DropTargetListener

	public void drop(DropTargetDropEvent e)
	{
		// Rejects unless the event offers stringFlavor, the point lies on a row, the transferable
		// has the tree-node flavor with a NodeData payload, and a type 0 payload holds a NodeID.
		try {
			DataFlavor stringFlavor = DataFlavor.stringFlavor;
			Transferable tr = e.getTransferable();
			if (e.isDataFlavorSupported(stringFlavor) == false) {
				e.rejectDrop();
				return;
			}

			// Reject the drop if there is no tree node at the drop point.
			Point pt = e.getLocation();
			// Null when the point is below or beside every row.
			TreePath path = getPathForLocation(pt.x, pt.y);
			if (path == null) {
				e.rejectDrop();
				return;
			}

			if (tr
					.isDataFlavorSupported(TransferableTreeNode.DEFAULT_MUTABLE_TREE_NODE_FLAVOR)) {
				Object obj = tr
						.getTransferData(TransferableTreeNode.DEFAULT_MUTABLE_TREE_NODE_FLAVOR);
				if (!(obj instanceof NodeData)) {
					e.rejectDrop();
					return;
				}
				NodeData nodeData = (NodeData) obj;
				// Node type 0 must carry a NodeID
				if (nodeData.nodeType == 0 && !(nodeData.data instanceof NodeID)) {
					e.rejectDrop();
					return;
				}
			} else {
				e.rejectDrop();
				return;
			}

			// Acceptance only reports success to the source; the model is not edited here.
			e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
			e.dropComplete(true);

		} catch (IOException io) {
			// A failed getTransferData is printed, and the method returns without rejecting or
			// completing the drop.
			io.printStackTrace();
		} catch (UnsupportedFlavorException ufe) {
			ufe.printStackTrace();
		}
	}

	/**
	 * No acceptDrag or rejectDrag is called while dragging, so the decision is made only in drop.
	 */
	public void dragEnter(DropTargetDragEvent e)
	{
	}

	public void dragExit(DropTargetEvent e)
	{
	}

	public void dragOver(DropTargetDragEvent e)
	{
	}

	public void dropActionChanged(DropTargetDragEvent e)
	{
	}

}
