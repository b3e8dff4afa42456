package com.quarivan.ui.desktop;

import static org.junit.Assert.*;

import com.quarivan.commandspace.CommandSpace;
import com.quarivan.commandspace.ICommandBus;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;
import com.quarivan.ui.beans.CommandColorChooser;
import com.quarivan.ui.outlook.RolloverToggleButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The desktop's jobs from its start (Desktop.main), under Xvfb.
 */
public class DesktopTest
{
	private static Desktop desktop;

	@BeforeClass
	public static void startDesktop() throws Exception
	{
		Desktop.main(new String[0]);
		for (int i = 0; i < 100 && desktop == null; i++) {
			Thread.sleep(100);
			desktop = onEdt(new Callable<Desktop>() {
				public Desktop call() throws Exception
				{
					for (Frame frame : Frame.getFrames()) {
						Desktop found = find(frame, Desktop.class);
						if (frame.isVisible() && found != null) {
							return found;
						}
					}
					return null;
				}
			});
		}
		assertNotNull("desktop window", desktop);
	}

	static <T> T onEdt(Callable<T> job) throws Exception
	{
		FutureTask<T> task = new FutureTask<T>(job);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	static <T> T find(Container container, Class<T> type)
	{
		for (Component comp : container.getComponents()) {
			if (type.isInstance(comp)) {
				return type.cast(comp);
			}
			if (comp instanceof Container) {
				T found = find((Container) comp, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static JMenuItem menuItem(String text)
	{
		for (int i = 0; i < desktop.getJMenuBar().getMenuCount(); i++) {
			for (Component item : desktop.getJMenuBar().getMenu(i).getMenuComponents()) {
				if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText())) {
					return (JMenuItem) item;
				}
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	static InternalFrame newWorkspace() throws Exception
	{
		return onEdt(new Callable<InternalFrame>() {
			public InternalFrame call()
			{
				menuItem("New Workspace").doClick();
				return (InternalFrame) desktop.getDesktopPane().getSelectedFrame();
			}
		});
	}

	static void click(BeanPanel panel, int modifiers)
	{
		panel.mouseReleased(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, modifiers, 5, 5, 1, false));
	}

	@Test(timeout = 60000)
	public void startShowsBarsAndAnEmptyWorkspace() throws Exception
	{
		onEdt(new Callable<Void>() {
			public Void call()
			{
				assertTrue(find(desktop, CommandBar.class).getComponentCount() >= 3);
				assertTrue(desktop.getBeanBar().isButtonEnabled(CommandColorChooser.class.getName()));
				assertNotNull(find(desktop, StatusBar.class));
				InternalFrame first = desktop.getAllInternalFrames()[0];
				assertEquals(1, first.getWorkspace().getWorksheetCount());
				assertSame(desktop, Desktop.findDesktop(first.getWorkspace()));
				return null;
			}
		});
	}

	@Test(timeout = 60000)
	public void worksheetsAreEditedInTheLayoutDialog() throws Exception
	{
		final InternalFrame frame = newWorkspace();
		onEdt(new Callable<Void>() {
			public Void call()
			{
				desktop.setWorkspaceSetupDialogVisible(frame, true);
				LayoutPanel layout = null;
				for (Window window : Window.getWindows()) {
					if (window.isVisible() && find(window, LayoutPanel.class) != null) {
						layout = find(window, LayoutPanel.class);
					}
				}
				JTree tree = find(layout, JTree.class);
				TreePath workspacePath = tree.getSelectionPath();
				layout.performTreeAction(LayoutPanel.ADD);
				layout.performTreeAction(LayoutPanel.INSERT);
				DefaultMutableTreeNode inserted = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
				((LayoutPanel.AbstractUserObject) inserted.getUserObject()).setName("Renamed");
				layout.performTreeAction(LayoutPanel.MOVE_UP);
				tree.setSelectionPath(workspacePath.pathByAddingChild(
						((DefaultMutableTreeNode) workspacePath.getLastPathComponent()).getChildAt(2)));
				layout.performTreeAction(LayoutPanel.DELETE);
				layout.actionPerformed(new ActionEvent(this, 0, "OK"));
				SwingUtilities.getWindowAncestor(layout).setVisible(false);
				return null;
			}
		});
		// the workspace takes the new worksheets on a later event-dispatch turn
		onEdt(new Callable<Void>() {
			public Void call()
			{
				Workspace workspace = frame.getWorkspace();
				assertEquals(2, workspace.getWorksheetCount());
				assertEquals("Renamed", workspace.getWorksheetTitle(0));
				assertEquals("Worksheet 1", workspace.getWorksheetTitle(1));
				return null;
			}
		});
	}

	@Test(timeout = 60000)
	public void beanPanelsSplitAndDeleteFromThePopupMenu() throws Exception
	{
		final InternalFrame frame = newWorkspace();
		onEdt(new Callable<Void>() {
			public Void call()
			{
				Workspace workspace = frame.getWorkspace();
				Worksheet worksheet = workspace.getSelectedWorksheet();
				JMenuItem[] items = { workspace.addLeftMenuItem, workspace.addRightMenuItem,
						workspace.addAboveMenuItem, workspace.addBelowMenuItem };
				for (JMenuItem item : items) {
					BeanPanel[] leaves = worksheet.getAllLeafBeanPanels();
					workspace.showPopupMenu(worksheet, leaves[leaves.length - 1], 5, 5);
					item.doClick();
				}
				assertEquals(5, worksheet.getAllLeafBeanPanels().length);
				workspace.showPopupMenu(worksheet, worksheet.getAllLeafBeanPanels()[0], 5, 5);
				workspace.deleteMenuItem.doClick();
				assertEquals(4, worksheet.getAllLeafBeanPanels().length);
				workspace.popupMenu.setVisible(false);
				return null;
			}
		});
	}

	@Test(timeout = 60000)
	public void beanDroppedFromTheBeanBarUpToItsLimit() throws Exception
	{
		final InternalFrame frame = newWorkspace();
		onEdt(new Callable<Void>() {
			public Void call()
			{
				String bean = CommandColorChooser.class.getName();
				BeanBar beanBar = desktop.getBeanBar();
				Worksheet worksheet = frame.getWorkspace().getSelectedWorksheet();
				BeanPanel panel = worksheet.getRootBeanPanel();
				assertTrue(beanBar.isButtonEnabled(bean));
				find(beanBar, RolloverToggleButton.class).doClick();
				click(panel, MouseEvent.BUTTON1_MASK);
				assertTrue(panel.getComponent() instanceof CommandColorChooser);
				// desktop.bean.instance.<class>=1: one per worksheet
				assertFalse(beanBar.isButtonEnabled(bean));
				assertNull(beanBar.getSelectedButton());
				frame.getWorkspace().emptyPanel(worksheet, panel);
				assertEquals(0, panel.getComponentCount());
				assertTrue(beanBar.isButtonEnabled(bean));
				return null;
			}
		});
	}

	@Test(timeout = 60000)
	public void desktopFileKeepsItsWorkspaces() throws Exception
	{
		final File file = File.createTempFile("desktop", ".naf");
		file.deleteOnExit();
		final InternalFrame frame = newWorkspace();
		onEdt(new Callable<Void>() {
			public Void call()
			{
				frame.setTitle("Saved");
				int count = desktop.getAllInternalFrames().length;
				desktop.saveDesktop(file);
				desktop.openNewWorkspace();
				desktop.openDesktop(file);
				InternalFrame[] frames = desktop.getAllInternalFrames();
				assertEquals(count, frames.length);
				boolean found = false;
				for (InternalFrame restored : frames) {
					found |= "Saved".equals(restored.getTitle());
				}
				assertTrue(found);
				return null;
			}
		});
	}

	@Test(timeout = 60000)
	public void activeDesktopBusExistsBeforeTheFirstFrame() throws Exception
	{
		CommandSpace space = (CommandSpace) NamingService.getInitialContext().lookup(IServiceNames.SVC_COMMAND_SPACE);
		ICommandBus bus = space.getCommandBus("Bus/ACTIVE_DESKTOP");
		assertNotNull(bus);
		assertSame(desktop, NamingService.getInitialContext().lookup(IServiceNames.SVC_DESKTOP));
	}
}
