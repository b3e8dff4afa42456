package com.quarivan.ui.desktop.data;

import com.quarivan.persist.PersistenceMap;
import com.quarivan.services.IDesktop;
import com.quarivan.ui.desktop.Desktop;
import com.quarivan.ui.desktop.DetachedFrame;
import com.quarivan.ui.desktop.InternalFrame;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.swing.SwingUtilities;

/**
 * DesktopDO is used by Desktop to restore multiple frames, including the parent
 * frame, internal frames and detached frames. It is made up of a PersistenceMap 
 * which is not applied until setDesktop() is invoked, so that the frames are
 * late bound to the given Desktop instance.
 * 
 * @see com.quarivan.ui.desktop.Desktop
 */
public class DesktopDO implements Externalizable {

	/**
	 * A fixed UID. Changing it stops previously written streams from being read back.
	 */
	static final long serialVersionUID = 1001L;
	
	private static final boolean debug = false;
	
	private Desktop desktop;

	/**
	 * Null until readExternal() runs. setDesktop() applies it, so readExternal() must come first.
	 */
	private PersistenceMap lateBindingMap = null;
	
	private DetachedFrame detachedFrames[] = new DetachedFrame[0];
	
	private boolean reinstateDesktopDecorations = false;
	
	public DesktopDO()
	{
	}
	
	public void setDesktop(Desktop desktop)
	{
		// Stored even when null. writeExternal() reads frames from this desktop, so it must be set
		// before writing.
		this.desktop = desktop;
		if (desktop == null) {
			return;
		}
		
		// lateBindingMap is null unless readExternal() has been invoked.
		if (lateBindingMap != null) {
			int x = 0, y = 0, width = 0, height = 0;
			Frame parentFrame = null;
			// Bounds are restored only for these two app types.
			if (desktop.getAppType() == IDesktop.STANDALONE || desktop.getAppType() == IDesktop.WEBSTART) {
				// Read the bounds only for these app types.
				try {
					x = lateBindingMap.getInt("X");
					y = lateBindingMap.getInt("Y");
					width = lateBindingMap.getInt("Width");
					height = lateBindingMap.getInt("Height");
				
					// Ensure that the specified bounds are valid for the current terminal.
					// The size may be different on different terminals. It's ok if the size is
					// smaller or equal. One exception is that it should not be negative.
					GraphicsDevice defaultScreenDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
					GraphicsDevice screenDevices[] = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
					Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
					// Re-centers when the frame runs off screen. Example: screen 1920, x 1500,
					// width 800 gives 2300 > 1920, so x = 960 - 400 = 560. With width 2400, x =
					// -240, which is reset to 0.
					if (x + width > screenSize.width) {
						x = screenSize.width / 2 - width / 2;
						if (x > screenSize.width || x < 0) {
							x = 0;
						}
					}
					if (y + height > screenSize.height) {
						y = screenSize.height / 2 - height / 2;
						if (y > screenSize.height || y < 0) {
							y = 0;
						}
					}
				
					// Any exception in this block, such as a missing key or no Frame ancestor, is
					// swallowed and the saved bounds are skipped.
					parentFrame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, desktop);
					parentFrame.setLocation(x, y);
					parentFrame.setSize(width, height);
					parentFrame.validate();
					parentFrame.repaint();
				} catch (Exception ex) {
				}
			}
			
			
			// Read outside any try, so a map without IF.Count stops setDesktop() here. Keys run
			// IF.0 to IF.(count-1).
			int count = lateBindingMap.getInt("IF.Count");
			InternalFrame frame;
			for (int i = 0; i < count; i++) {
				frame = (InternalFrame)lateBindingMap.get("IF." + i);
				desktop.addInternalFrame(frame);
			}
	
			// Dock the docked frame
			InternalFrame dockedFrame = (InternalFrame)lateBindingMap.get("DockedFrame");
			if (dockedFrame != null) {
				desktop.addInternalFrame(dockedFrame);
				dockedFrame.setVisible(true);
				desktop.setActiveInternalFrame(dockedFrame);
				desktop.setDockedInternalFrame(dockedFrame);
			}
			
			// Create detached frames
			try {
				// Only the internal frames are added here. The detached windows are shown later on
				// the event thread.
				count = lateBindingMap.getInt("DetachedFrame.Count");
				detachedFrames = new DetachedFrame[count];
				DetachedFrame detachedFrame;
				for (int i = 0; i < count; i++)	{
					detachedFrame = (DetachedFrame)lateBindingMap.get("DetachedFrame." + i);
					detachedFrames[i] = detachedFrame;
					desktop.addInternalFrame(detachedFrame.getInternalFrame());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// Each setting has its own try, so a missing key skips only that setting.
			if (reinstateDesktopDecorations) {
				boolean visible;
				try {
					visible = lateBindingMap.getBoolean("ToolBarVisible");
					desktop.setToolBarVisible(visible);
					if (visible) {
						lateBindingMap.get("ToolBarLayoutConstraint");
					}
				} catch (Exception ex) {
				}
				try {
					visible = lateBindingMap.getBoolean("BeanBarVisible");
					desktop.setBeanBarVisible(visible);
				} catch (Exception ex) {
				}
				try {
					visible = lateBindingMap.getBoolean("BorderTitlesVisible");
					desktop.setBeanPanelBorderTitlesVisible(visible);
				} catch (Exception ex) {
				}
				try {
					visible = lateBindingMap.getBoolean("BordersVisible");
					desktop.setBeanPanelBordersVisible(visible);
				} catch (Exception ex) {
				}
			}
			desktop.validate();
			desktop.repaint();
			
			// Show Detached
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < detachedFrames.length; i++) {
						DetachedFrame detachedFrame = DesktopDO.this.desktop.getDetachedFrame(detachedFrames[i].getInternalFrame());
						detachedFrame.setLocation(detachedFrames[i].getLocation());
						detachedFrame.setSize(detachedFrames[i].getSize());
						detachedFrame.setVisible(true);
					}
				}
			});
			
			// Show Detached
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < detachedFrames.length; i++) {
						DetachedFrame detachedFrame = DesktopDO.this.desktop.getDetachedFrame(detachedFrames[i].getInternalFrame());
						detachedFrame.setLocation(detachedFrames[i].getLocation());
						detachedFrame.setSize(detachedFrames[i].getSize());
						detachedFrame.setVisible(true);
					}
				}
			});
			
		}
	}
	
	/**
	 * Turns on/off reinstating desktop decorations such as tool bar, bean bar, etc.
	 * The default is false.
	 * @param reinstateDesktopDecorations true to reinstate, false otherwise. 
	 */
	public void setReinstateDesktopDecorations(boolean reinstateDesktopDecorations)
	{
		this.reinstateDesktopDecorations = reinstateDesktopDecorations;
	}
	
	/**
	 * Returns true if reinstating desktop decorations such as tool bar, 
	 * bean bar, etc. Returns false otherwise, which is the default.
	 */
	public boolean isReinstateDesktopDecorations()
	{
		return reinstateDesktopDecorations;
	}

	/**
	 * Writes the internal, docked, and detached frames, the desktop decoration
	 * settings and the parent frame bounds to a PersistenceMap. Transient
	 * frames are not written.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {

		PersistenceMap map = new PersistenceMap(15);

		// Internal Frames - excluding docked frame
		InternalFrame dockedFrame = desktop.getDockedInternalFrame();
		InternalFrame transientFrame = desktop.getTransientInternalFrame();
		InternalFrame internalFrames[] = desktop.getAllInternalFrames();
		int frameCount = 0;
		for (int i = 0; i < internalFrames.length; i++) {
			// frameCount grows only on a write, so keys stay contiguous. Example: A (docked), B, C
			// gives IF.0 = B, IF.1 = C, IF.Count = 2.
			if (internalFrames[i] == dockedFrame || 
			    internalFrames[i].isTransient() == true) {
				// Do not serialize docked and transient frames
				continue;
			}
			map.put("IF." + frameCount++, internalFrames[i]);
		}
		map.put("IF.Count", frameCount);

		// Docked Frame
		if (dockedFrame != null && dockedFrame.isTransient() == false) {
			map.put("DockedFrame", dockedFrame);
		}

		// Detached Frames excluding transients
		DetachedFrame detachedFrames[] = desktop.getAllDetachedFrames();
		int detachedCount = 0;
		for (int i = 0; i < detachedFrames.length; i++) {
			if (detachedFrames[i].isTransient() == false) {
				// detachedCount grows only for non-transient frames, keeping DetachedFrame.n
				// contiguous.
				map.put("DetachedFrame." + detachedCount++, detachedFrames[i]);
			}
		}
		map.put("DetachedFrame.Count", detachedCount);
		
		// Save Desktop decoration settings
		desktop.getDesktopPane().getDesktopManager();
		map.put("ToolBarVisible", desktop.isToolBarVisible());
		map.put("ToolBarLayoutConstraint", desktop.getToolBarLayoutConstraint());
		map.put("BeanBarVisible", desktop.isBeanBarVisible());
		map.put("BorderTitlesVisible", desktop.isBeanPanelBorderTitlesVisible());
		map.put("BordersVisible", desktop.isBeanPanelBordersVisible());
		
		// Bounds for the application
		Frame frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, desktop);
		map.put("X", frame.getLocation().x);
		map.put("Y", frame.getLocation().y);
		map.put("Width", frame.getSize().width);
		map.put("Height", frame.getSize().height);

		out.writeObject(map);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

		// Only stores the map. Nothing is applied until setDesktop() is called with a non-null
		// desktop.
		lateBindingMap = (PersistenceMap)in.readObject();
	}
}
