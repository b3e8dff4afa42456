/*
 * Starts the whole desktop through Desktop.main once for the class and drives it through menus,
 * popups, dialogs, the command bus and saved desktop files. All tests share that one static
 * desktop, so each one opens its own workspace or puts back what it changes, and the start state
 * is captured before any test runs. Work on Swing objects goes through onEdt so that it runs on
 * the event thread and its failures surface in the test. Modal dialogs are opened with invokeLater
 * and found by polling the window list from the test thread.
 */
package com.quarivan.ui.desktop;

import static org.junit.Assert.*;

import com.quarivan.commandspace.CommandDescriptor;
import com.quarivan.commandspace.CommandPost;
import com.quarivan.commandspace.CommandSpace;
import com.quarivan.commandspace.ICommandProvider;
import com.quarivan.commandspace.ReturnDataObject;
import com.quarivan.commandspace.ICommandBus;
import com.quarivan.services.IServiceNames;
import com.quarivan.services.NamingService;
import com.quarivan.ui.beans.CommandColorChooser;
import com.quarivan.ui.desktop.data.BeanDropDO;
import com.quarivan.ui.desktop.data.DesktopExitDO;
import com.quarivan.ui.desktop.data.TransientWorkspaceDO;
import com.quarivan.ui.desktop.dialog.ExitDialog;
import com.quarivan.ui.outlook.RolloverToggleButton;
import com.quarivan.ui.swing.util.ErrorMessageDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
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
		// main returns before the window necessarily shows, so this polls for up to ten seconds
		// for a visible frame containing a Desktop.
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
		// what the start shows, before other tests change it
		startState = onEdt(new Callable<String>() {
			public String call()
			{
				InternalFrame first = desktop.getAllInternalFrames()[0];
				return desktop.getAllInternalFrames().length + " " + first.getWorkspace().getWorksheetCount() + " "
						+ first.getWorkspace().getSelectedWorksheet().getRootBeanPanel().getComponentCount() + " "
						+ desktop.getBeanBar().isButtonEnabled(CommandColorChooser.class.getName());
			}
		});
	}

	private static String startState;

	/**
	 * FutureTask catches whatever the job throws, including AssertionError, so task.get rethrows
	 * it to the test thread wrapped in an ExecutionException.
	 */
	static <T> T onEdt(Callable<T> job) throws Exception
	{
		FutureTask<T> task = new FutureTask<T>(job);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	/**
	 * Depth-first, returning the first match in component order, or null when nothing matches.
	 */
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
		// Searches only the direct items of each top-level menu, not submenus.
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
				// The new workspace's frame is taken to be the one the desktop pane has selected
				// right after the click.
				return (InternalFrame) desktop.getDesktopPane().getSelectedFrame();
			}
		});
	}

	static void click(BeanPanel panel, int modifiers)
	{
		// Calls the panel's handler directly, so no real mouse event or popup trigger is involved.
		panel.mouseReleased(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, modifiers, 5, 5, 1, false));
	}

	@Test(timeout = 60000)
	public void startShowsBarsAndAnEmptyWorkspace() throws Exception
	{
		onEdt(new Callable<Void>() {
			public Void call()
			{
				assertTrue(find(desktop, CommandBar.class).getComponentCount() >= 3);
				assertNotNull(find(desktop, StatusBar.class));
				// one workspace of one worksheet with an empty panel; the bean bar's button enabled
				assertEquals("1 1 0 true", startState);
				assertSame(desktop, Desktop.findDesktop(desktop.getAllInternalFrames()[0].getWorkspace()));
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
				// The last visible window that holds a LayoutPanel is taken as the setup dialog.
				for (Window window : Window.getWindows()) {
					if (window.isVisible() && find(window, LayoutPanel.class) != null) {
						layout = find(window, LayoutPanel.class);
					}
				}
				JTree tree = find(layout, JTree.class);
				TreePath workspacePath = tree.getSelectionPath();
				// ADD and INSERT give three worksheets; the inserted one stays selected, so it is
				// the one renamed and moved up.
				layout.performTreeAction(LayoutPanel.ADD);
				layout.performTreeAction(LayoutPanel.INSERT);
				DefaultMutableTreeNode inserted = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
				((LayoutPanel.AbstractUserObject) inserted.getUserObject()).setName("Renamed");
				layout.performTreeAction(LayoutPanel.MOVE_UP);
				// Selects the workspace's third child for deletion, leaving the two worksheets
				// checked below.
				tree.setSelectionPath(workspacePath.pathByAddingChild(
						((DefaultMutableTreeNode) workspacePath.getLastPathComponent()).getChildAt(2)));
				layout.performTreeAction(LayoutPanel.DELETE);
				// a name typed in the tree's editor keeps the node's workspace
				tree.setSelectionPath(workspacePath);
				tree.startEditingAtPath(workspacePath);
				find(tree, JTextField.class).setText("Edited");
				tree.stopEditing();
				Object edited = ((DefaultMutableTreeNode) workspacePath.getLastPathComponent()).getUserObject();
				assertEquals("Edited", ((LayoutPanel.WorkspaceUserObject) edited).getName());
				// and one typed on the root names the desktop
				tree.setSelectionPath(workspacePath.getParentPath());
				tree.startEditingAtPath(workspacePath.getParentPath());
				find(tree, JTextField.class).setText("My Desktop");
				tree.stopEditing();
				// OK applies the edited tree to the desktop and its workspaces.
				layout.actionPerformed(new ActionEvent(this, 0, "OK"));
				assertEquals("My Desktop", desktop.getName());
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
				// the last, empty panel can't be deleted
				workspace.showPopupMenu(worksheet, worksheet.getRootBeanPanel(), 5, 5);
				assertFalse(workspace.deleteMenuItem.isEnabled());
				// Each split is applied to the newest leaf, and each adds one leaf: 1 + 4 = 5.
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
				// The menu item clicks do not hide the popup, so it is hidden here to keep it off
				// later tests.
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
				// Selecting the bar's first toggle button arms it, and the left click on the panel
				// then drops the bean there.
				find(beanBar, RolloverToggleButton.class).doClick();
				click(panel, MouseEvent.BUTTON1_MASK);
				assertTrue(panel.getComponent() instanceof CommandColorChooser);
				// desktop.bean.instance.<class>=1: one per worksheet
				assertFalse(beanBar.isButtonEnabled(bean));
				assertNull(beanBar.getSelectedButton());
				// the bar follows the selected worksheet
				frame.getWorkspace().addWorksheet("Worksheet 2");
				frame.getWorkspace().setSelectedWorksheetIndex(1);
				assertTrue(beanBar.isButtonEnabled(bean));
				frame.getWorkspace().setSelectedWorksheetIndex(0);
				assertFalse(beanBar.isButtonEnabled(bean));
				// Emptying the panel frees the worksheet's single slot, so the button is enabled
				// again.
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
		final InternalFrame detach = newWorkspace();
		onEdt(new Callable<Void>() {
			public Void call()
			{
				frame.setTitle("Saved");
				// The bean is dropped through the command bus, reaching the desktop under the
				// "Desktop" topic.
				new CommandPost().execCommand("Bus/ACTIVE_DESKTOP", "Desktop", "dropBean", new BeanDropDO(
						frame.getWorkspace().getSelectedWorksheet().getRootBeanPanel(), CommandColorChooser.class.getName()));
				detach.setTitle("Detached");
				desktop.setDockedInternalFrame(frame);
				desktop.detachInternalFrame(detach);
				desktop.setToolBarVisible(false);
				int count = desktop.getAllInternalFrames().length;
				desktop.saveDesktop(file);
				desktop.setToolBarVisible(true);
				// An extra workspace is opened first, so the restored count can only match if
				// openDesktop replaces the frames with those in the file.
				desktop.openNewWorkspace();
				desktop.openDesktop(file);
				assertEquals(count, desktop.getAllInternalFrames().length);
				assertEquals("Saved", desktop.getDockedInternalFrame().getTitle());
				// The hidden toolbar comes back from the file; it is then shown again for the
				// other tests.
				assertFalse(desktop.isToolBarVisible());
				desktop.setToolBarVisible(true);
				return null;
			}
		});
		// detached windows come back on a later event-dispatch turn
		onEdt(new Callable<Void>() {
			public Void call()
			{
				assertTrue(desktop.getDockedInternalFrame().getWorkspace().getSelectedWorksheet().getRootBeanPanel()
						.getComponent() instanceof CommandColorChooser);
				assertEquals(1, desktop.getAllDetachedFrames().length);
				assertEquals("Detached", desktop.getAllDetachedFrames()[0].getTitle());
				// Closing the detached window returns its workspace to the desktop, so later tests
				// start with no detached frames.
				desktop.getAllDetachedFrames()[0].dispatchEvent(
						new WindowEvent(desktop.getAllDetachedFrames()[0], WindowEvent.WINDOW_CLOSING));
				desktop.setDockedInternalFrame(desktop.getDockedInternalFrame());
				return null;
			}
		});
	}

	/** Picks the file in the file chooser that the menu item opens. */
	static void choose(final String item, final File file) throws Exception
	{
		// The file chooser dialog is modal, so it is opened through openModal and filled in on a
		// separate event turn.
		final JFileChooser chooser = find(openModal(new Runnable() {
			public void run()
			{
				menuItem(item).doClick();
			}
		}, JDialog.class), JFileChooser.class);
		onEdt(new Callable<Void>() {
			public Void call()
			{
				chooser.setSelectedFile(file);
				chooser.approveSelection();
				return null;
			}
		});
	}

	@Test(timeout = 60000)
	public void failedOpenKeepsTheOpenedFile() throws Exception
	{
		final File opened = File.createTempFile("desktop", ".naf");
		// The empty temporary file cannot be read as a desktop, so opening it fails and leaves a
		// zero-length file to check.
		File broken = File.createTempFile("broken", ".naf");
		opened.deleteOnExit();
		broken.deleteOnExit();
		onEdt(new Callable<Void>() {
			public Void call()
			{
				desktop.saveDesktop(opened);
				return null;
			}
		});
		choose("Open...", opened);
		choose("Open...", broken);
		onEdt(new Callable<Void>() {
			public Void call()
			{
				// Hides the error dialog that the failed open shows.
				for (Window window : Window.getWindows()) {
					if (window instanceof ErrorMessageDialog && window.isVisible()) {
						window.setVisible(false);
					}
				}
				return null;
			}
		});
		// Zeroing the timestamp lets the check below detect the Save by a later modification time.
		opened.setLastModified(0);
		onEdt(new Callable<Void>() {
			public Void call()
			{
				menuItem("Save").doClick();
				return null;
			}
		});
		// Save writes the file last opened, not the one that failed
		assertEquals(0, broken.length());
		assertTrue(opened.lastModified() > 0);
	}

	@Test(timeout = 60000)
	public void dockDetachAndTheTransientWorkspace() throws Exception
	{
		final InternalFrame frame = newWorkspace();
		onEdt(new Callable<Void>() {
			public Void call()
			{
				// The first call docks and maximizes the frame and the second undocks it: the menu
				// item toggles.
				frame.dockPopupMenuItem_actionPerformed(null);
				assertSame(frame, desktop.getDockedInternalFrame());
				assertTrue(frame.isMaximum());
				assertTrue(desktop.dockWorkspaceViewMenuItem.isSelected());
				frame.dockPopupMenuItem_actionPerformed(null);
				assertFalse(desktop.isInternalFrameDocked());

				frame.detachPopupMenuItem_actionPerformed(null);
				DetachedFrame detached = desktop.getDetachedFrame(frame);
				assertTrue(detached.isVisible());
				assertSame(frame.getWorkspace(), detached.getWorkspace());
				assertFalse(java.util.Arrays.asList(desktop.getAllInternalFrames()).contains(frame));
				// Closing the detached window puts the frame back among the internal frames and
				// leaves none detached.
				detached.dispatchEvent(new WindowEvent(detached, WindowEvent.WINDOW_CLOSING));
				assertTrue(java.util.Arrays.asList(desktop.getAllInternalFrames()).contains(frame));
				assertEquals(0, desktop.getAllDetachedFrames().length);

				// The reply's data object is the bean that the transient workspace created.
				ReturnDataObject[] replies = new CommandPost().execCommand("Bus/ACTIVE_DESKTOP", "Desktop",
						"openTransientWorkspace", new TransientWorkspaceDO(CommandColorChooser.class.getName(), "Colors", "init", null));
				assertTrue(replies[0].getDataObject() instanceof CommandColorChooser);
				assertTrue(desktop.getTransientInternalFrame().isTransient());
				return null;
			}
		});
	}

	@Test(timeout = 60000)
	public void barsAndBordersShowAndHide() throws Exception
	{
		onEdt(new Callable<Void>() {
			public Void call()
			{
				// Each item toggles its setting, so the first pass turns all four off and the
				// second turns them back on.
				for (String item : new String[] { "Command Bar", "Bean Bar", "Borders", "Border Titles" }) {
					menuItem(item).doClick();
				}
				assertFalse(desktop.isToolBarVisible());
				assertFalse(desktop.isBeanBarVisible());
				assertFalse(desktop.isBeanPanelBordersVisible());
				assertFalse(desktop.getAllInternalFrames()[0].getWorkspace().isBeanPanelBorderTitleEnabled());
				for (String item : new String[] { "Command Bar", "Bean Bar", "Borders", "Border Titles" }) {
					menuItem(item).doClick();
				}
				assertTrue(desktop.isToolBarVisible());
				assertTrue(desktop.isBeanPanelBorderTitlesVisible());
				return null;
			}
		});
	}

	/** Opens a modal dialog from the event thread and returns it once it shows. */
	static JDialog openModal(final Runnable opener, Class<? extends JDialog> type) throws Exception
	{
		// invokeLater, because a modal dialog would block an invokeAndWait call until it closed;
		// the window list is then polled from the test thread for up to ten seconds.
		SwingUtilities.invokeLater(opener);
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window.isVisible() && type.isInstance(window)) {
					return (JDialog) window;
				}
			}
		}
		throw new AssertionError("no " + type.getName());
	}

	@Test(timeout = 60000)
	public void aboutDialogAndLayoutDialogListTheDesktop() throws Exception
	{
		final JDialog about = openModal(new Runnable() {
			public void run()
			{
				menuItem("About...").doClick();
			}
		}, AboutDialog.class);
		onEdt(new Callable<Void>() {
			public Void call()
			{
				assertEquals(2, find(about, JTabbedPane.class).getTabCount());
				about.setVisible(false);
				// The layout dialog is opened on the event thread here and found among the visible
				// windows right away.
				menuItem("Layout...").doClick();
				LayoutPanel layout = null;
				for (Window window : Window.getWindows()) {
					if (window.isVisible() && find(window, LayoutPanel.class) != null) {
						layout = find(window, LayoutPanel.class);
					}
				}
				DefaultMutableTreeNode root = (DefaultMutableTreeNode) find(layout, JTree.class).getModel().getRoot();
				LayoutPanel.DesktopUserObject desktopNode = (LayoutPanel.DesktopUserObject) root.getUserObject();
				boolean desktopTopic = false;
				for (LayoutPanel.IndexedTopic topic : desktopNode.getIndexedTopics()) {
					desktopTopic |= "Desktop".equals(topic.getTopic());
				}
				assertTrue(desktopTopic);
				// The root of the layout tree has one child for each internal frame.
				assertEquals(desktop.getAllInternalFrames().length, root.getChildCount());
				SwingUtilities.getWindowAncestor(layout).setVisible(false);
				return null;
			}
		});
	}

	static AbstractButton cancel(Container container)
	{
		for (Component comp : container.getComponents()) {
			if (comp instanceof AbstractButton && "Cancel".equals(((AbstractButton) comp).getText())) {
				return (AbstractButton) comp;
			}
			// Searches depth-first for the button labelled "Cancel", repeating the recursive call
			// to return its match.
			if (comp instanceof Container && cancel((Container) comp) != null) {
				return cancel((Container) comp);
			}
		}
		return null;
	}

	/** A bean that answers prepareToExitDesktop with the severity it is given. */
	public static class ExitVeto implements ICommandProvider
	{
		int severity;

		/**
		 * No command descriptors; the bean only answers prepareToExitDesktop.
		 */
		public CommandDescriptor[] getCommandDescriptors()
		{
			return new CommandDescriptor[0];
		}

		public ReturnDataObject prepareToExitDesktop(String topic, String source, Object data)
		{
			return new ReturnDataObject(this, new DesktopExitDO(severity, "Unsaved orders."));
		}
	}

	@Test(timeout = 60000)
	public void exitAsksTheBeansAndCanBeCancelled() throws Exception
	{
		final ExitVeto veto = new ExitVeto();
		CommandPost post = new CommandPost();
		// Joining the active desktop bus under the "Desktop" topic puts the veto among the beans
		// asked before the desktop exits.
		post.joinCommandBus("Bus/ACTIVE_DESKTOP");
		post.addCommandProvider("Desktop", veto);
		// any severity above EXIT warns
		veto.severity = 1;
		final ExitDialog dialog = (ExitDialog) openModal(new Runnable() {
			public void run()
			{
				menuItem("Exit").doClick();
			}
		}, ExitDialog.class);
		onEdt(new Callable<Void>() {
			public Void call()
			{
				// sized and placed on the desktop, so the message can be read
				assertTrue(find(dialog, JTextPane.class).getVisibleRect().height > 100);
				assertTrue(dialog.getX() > 0);
				// Cancelling the warning keeps the desktop open for the REVOKE case and for the
				// other tests.
				cancel(dialog).doClick();
				return null;
			}
		});
		veto.severity = DesktopExitDO.REVOKE;
		JDialog message = openModal(new Runnable() {
			public void run()
			{
				// With REVOKE the exit is refused outright, and a message dialog shows instead of
				// the exit dialog.
				desktop.exitDesktop();
			}
		}, JDialog.class);
		message.setVisible(false);
		// cancelled and revoked: the desktop is still there
		onEdt(new Callable<Void>() {
			public Void call()
			{
				assertTrue(desktop.isShowing());
				return null;
			}
		});
	}

	@Test(timeout = 60000)
	public void activeDesktopBusExistsBeforeTheFirstFrame() throws Exception
	{
		// The command space comes from the naming service, the same registry that must hold this
		// very desktop.
		CommandSpace space = (CommandSpace) NamingService.getInitialContext().lookup(IServiceNames.SVC_COMMAND_SPACE);
		ICommandBus bus = space.getCommandBus("Bus/ACTIVE_DESKTOP");
		assertNotNull(bus);
		assertSame(desktop, NamingService.getInitialContext().lookup(IServiceNames.SVC_DESKTOP));
	}
}
