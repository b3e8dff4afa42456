package com.quarivan.ui.beans.xmleditor;

import java.io.Serializable;

/**
 * What a TransferableTreeNode carries: its node type (0 a NodeID, 1 a tree node) and the data.
 */
public class NodeData implements Serializable
{
	public int nodeType;

	public Object data;

	public NodeData(int nodeType, Object data)
	{
		this.nodeType = nodeType;
		this.data = data;
	}
}
