/*
 * Hosts an InternalFrame's Workspace in a top-level window and saves and restores that window
 * through a PersistenceMap. setInternalFrame moves the workspace out of the internal frame and
 * into this frame's content pane. Title and transient calls are then forwarded to the internal
 * frame, so they expect one to be set. readExternal rebuilds the frame from the map that
 * writeExternal produces.
 */
package com.quarivan.ui.desktop;

import com.quarivan.persist.PersistenceMap;

import java.awt.BorderLayout;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.swing.JFrame;

public class DetachedFrame extends JFrame implements Externalizable
{
	static final long serialVersionUID = 1001L;

	private PersistenceMap lateBindingMap = null;

	private InternalFrame internalFrame;

	public DetachedFrame()
	{
		super();
	}

	public DetachedFrame(String title)
	{
		super(title);
	}

	public void addNotify()
	{
		super.addNotify();

		if (lateBindingMap == null) {
			return;
		}

		lateBindingMap = null;
	}

	public void setInternalFrame(InternalFrame frame)
	{
		// Both content panes are emptied first so the workspace component ends up only in this
		// frame. Passing null leaves the window empty.
		getContentPane().removeAll();
		if (frame != null) {
			frame.getContentPane().removeAll();
			getContentPane().add(frame.getWorkspace(), BorderLayout.CENTER);
		}
		internalFrame = frame;
	}

	public InternalFrame getInternalFrame()
	{
		return internalFrame;
	}

	public Workspace getWorkspace()
	{
		if (internalFrame == null) {
			return null;
		}
		return internalFrame.getWorkspace();
	}

	public void setTitle(String title)
	{
		super.setTitle(title);
		internalFrame.setTitle(title);
	}

	public void writeExternal(ObjectOutput out) throws IOException
	{
		PersistenceMap map = new PersistenceMap(5);
		map.put("InternalFrame", internalFrame);
		map.put("Title", getTitle());
		map.put("X", getLocation().x);
		map.put("Y", getLocation().y);
		map.put("Width", getSize().width);
		map.put("Height", getSize().height);

		out.writeObject(map);
	}

	public void readExternal(ObjectInput in) throws java.io.IOException,
			java.lang.ClassNotFoundException
	{
		lateBindingMap = (PersistenceMap) in.readObject();

		// The internal frame is restored and installed before the title is applied, because
		// setTitle forwards the title to it.
		internalFrame = (InternalFrame) lateBindingMap.get("InternalFrame");
		setInternalFrame(internalFrame);
		String title = (String) lateBindingMap.get("Title");
		if (title != null) {
			this.setTitle(title);
		}
		int x, y, width, height;
		// All four bounds are read before any is applied. If one entry is missing, the exception
		// skips both setLocation and setSize, leaving the current bounds.
		try {
			x = lateBindingMap.getInt("X");
			y = lateBindingMap.getInt("Y");
			width = lateBindingMap.getInt("Width");
			height = lateBindingMap.getInt("Height");

			this.setLocation(x, y);
			this.setSize(width, height);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setTransient(boolean isTransient)
	{
		internalFrame.setTransient(isTransient);
	}

	public boolean isTransient()
	{
		return internalFrame.isTransient();
	}
}
