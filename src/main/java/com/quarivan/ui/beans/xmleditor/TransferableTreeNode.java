package com.quarivan.ui.beans.xmleditor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Drag and drop payload of DOMTree. Under DEFAULT_MUTABLE_TREE_NODE_FLAVOR it gives a NodeData
 * holding the node type and the data; under the string flavor the data's text.
 */
public class TransferableTreeNode implements Transferable
{
	public static final DataFlavor DEFAULT_MUTABLE_TREE_NODE_FLAVOR = new DataFlavor(
			DataFlavor.javaJVMLocalObjectMimeType + ";class=" + NodeData.class.getName(),
			"Default Mutable Tree Node");

	private static final DataFlavor[] flavors = { DEFAULT_MUTABLE_TREE_NODE_FLAVOR,
			DataFlavor.stringFlavor };

	private NodeData nodeData;

	/**
	 * @param data
	 *            the tree node (type 1) or its NodeID (type 0)
	 * @param nodeType
	 *            0 or 1
	 */
	public TransferableTreeNode(Object data, int nodeType)
	{
		nodeData = new NodeData(nodeType, data);
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return (DataFlavor[]) flavors.clone();
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return flavor.equals(DEFAULT_MUTABLE_TREE_NODE_FLAVOR)
				|| flavor.equals(DataFlavor.stringFlavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		if (flavor.equals(DEFAULT_MUTABLE_TREE_NODE_FLAVOR)) {
			return nodeData;
		}
		if (flavor.equals(DataFlavor.stringFlavor)) {
			return String.valueOf(nodeData.data);
		}
		throw new UnsupportedFlavorException(flavor);
	}
}
