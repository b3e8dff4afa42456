package com.quarivan.ui.beans.xmleditor;

import java.io.Serializable;

/**
 * Identifies a DOM node by the names on its path from just below the document root, for example
 * ["a", "b", "id"] for attribute id on element b under a. DOMTree drags it as node type 0.
 */
public class NodeID implements Serializable
{
	private String[] nodeNames;

	public NodeID(String[] nodeNames)
	{
		this.nodeNames = nodeNames;
	}

	/**
	 * The names joined by '/', as in "a/b/id".
	 */
	public String toString()
	{
		return String.join("/", nodeNames);
	}
}
