/*
 * Runs the desktop application in this JVM against a test broker, with a LastSalePublisher spawned
 * in another process. All Swing work goes through the event thread. start brings up the broker,
 * the publisher and the desktop, then keeps polling until it finds the Desktop component. drop
 * opens a fresh workspace and places an example bean in it, and waitForValue polls a table cell
 * until it shows data. The tests then check live prices, edited securities, the color chooser,
 * saving and reopening, and price formatting.
 */
package com.quarivan.examples.client;

import static org.junit.Assert.*;

import com.quarivan.services.message.adapters.JMSTestSupport;
import com.quarivan.ui.desktop.BeanPanel;
import com.quarivan.ui.desktop.Desktop;
import com.quarivan.ui.desktop.InternalFrame;
import com.quarivan.ui.desktop.transitory.ColorChooser;
import com.quarivan.ui.outlook.RolloverToggleButton;
import com.quarivan.ui.outlook.TabButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The example panels in the desktop, with LastSalePublisher publishing through the broker from
 * another process.
 */
public class LastSalePanelsTest
{
	/**
	 * Set once by start and shared by every test. Each drop opens another workspace in this same
	 * desktop, so workspaces pile up across tests and are never reset.
	 */
	private static Desktop desktop;

	@BeforeClass
	public static void start() throws Exception
	{
		// The code base directory returned by startBroker is set as a system property before
		// Desktop.main runs.
		File codeBase = JMSTestSupport.startBroker();
		System.setProperty("codeBaseURL", codeBase.toURI().toString());
		JMSTestSupport.spawn("com.quarivan.examples.server.LastSalePublisher", "100");
		Desktop.main(new String[0]);
		// Polls up to 100 times at 100 ms, about 10 s in all, for a visible frame that contains a
		// Desktop. If none appears, desktop stays null.
		for (int i = 0; i < 100 && desktop == null; i++) {
			Thread.sleep(100);
			desktop = onEdt(new Callable<Desktop>() {
				public Desktop call()
				{
					for (Frame frame : Frame.getFrames()) {
						if (frame.isVisible() && find(frame, Desktop.class, null) != null) {
							return find(frame, Desktop.class, null);
						}
					}
					return null;
				}
			});
		}
	}

	@AfterClass
	public static void stop() throws Exception
	{
		JMSTestSupport.stop();
	}

	/**
	 * invokeAndWait blocks until the job has run on the event thread. task.get then returns the
	 * job's result, or rethrows what it threw wrapped in an ExecutionException.
	 */
	static <T> T onEdt(Callable<T> job) throws Exception
	{
		FutureTask<T> task = new FutureTask<T>(job);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	/** The first component of the type, and with the text when one is given. */
	static <T extends Component> T find(Container container, Class<T> type, String text)
	{
		// Searches depth-first, so the first match in component order wins. A non-null text
		// requires a button type, because a matching component is cast to AbstractButton to read
		// its text and tool tip.
		for (Component comp : container.getComponents()) {
			if (type.isInstance(comp) && (text == null || text.equals(((AbstractButton) comp).getText())
					|| text.equals(((AbstractButton) comp).getToolTipText()))) {
				return type.cast(comp);
			}
			if (comp instanceof Container) {
				T found = find((Container) comp, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Drops the bean from the Examples tab on the root panel of a new workspace. */
	static Component drop(final Class bean) throws Exception
	{
		return onEdt(new Callable<Component>() {
			public Component call()
			{
				// The new workspace becomes the selected frame, so the next line picks up its root
				// bean panel.
				desktop.openNewWorkspace();
				InternalFrame frame = (InternalFrame) desktop.getDesktopPane().getSelectedFrame();
				BeanPanel panel = frame.getWorkspace().getSelectedWorksheet().getRootBeanPanel();
				// The Examples tab must be clicked before the bean's button, which is found by the
				// bean's full class name.
				find(desktop.getBeanBar(), TabButton.class, "Examples").doClick();
				find(desktop.getBeanBar(), RolloverToggleButton.class, bean.getName()).doClick();
				// A left-button release at (5, 5) is delivered straight to mouseReleased, the way
				// a real click would place the selected bean. Whatever getComponent then reports
				// is what callers cast to the bean class.
				panel.mouseReleased(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, MouseEvent.BUTTON1_MASK, 5, 5, 1, false));
				return panel.getComponent();
			}
		});
	}

	/** Waits until the cell shows a value. */
	static Object waitForValue(final TableModel model, final int row, final int col) throws Exception
	{
		// Polls up to 200 times at 100 ms, about 20 s in all. A null or an empty string counts as
		// no value, so a cell cleared to "" is waited on until it fills again.
		for (int i = 0; i < 200; i++) {
			Object value = onEdt(new Callable<Object>() {
				public Object call()
				{
					return model.getValueAt(row, col);
				}
			});
			if (value != null && value.toString().length() > 0) {
				return value;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no value at " + row + "," + col);
	}

	@Test(timeout = 60000)
	public void lastSalePanelFollowsTheSecuritiesItShows() throws Exception
	{
		final LastSalePanel panel = (LastSalePanel) drop(LastSalePanel.class);
		final JTable table = find(panel, JTable.class, null);
		// SCH is among the securities both the panel and the publisher know.
		assertEquals("SCH", table.getModel().getValueAt(2, 0));
		assertNotNull(waitForValue(table.getModel(), 2, 1));
		// The Sec ID cells are editable: a new security is subscribed to.
		onEdt(new Callable<Void>() {
			public Void call()
			{
				// Entering MSFT in row 1's Sec ID cell must lead to a price in row 1, column 1.
				table.getModel().setValueAt("MSFT", 1, 0);
				return null;
			}
		});
		assertNotNull(waitForValue(table.getModel(), 1, 1));

		// The color chooser opens from the panel's menu; its colors come back to the panel.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				// a right click on the table opens the panel's menu
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, MouseEvent.BUTTON3_MASK, 5, 5, 1, true));
				// Every window is searched, because the popup menu can live in a window of its
				// own.
				for (Window window : Window.getWindows()) {
					JMenuItem item = find(window, JMenuItem.class, "Color...");
					if (window.isVisible() && item != null) {
						item.doClick();
					}
				}
			}
		});
		ColorChooser chooser = null;
		// Waits up to 100 × 100 ms for a visible window that holds the ColorChooser.
		for (int i = 0; i < 100 && chooser == null; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window.isVisible() && find(window, ColorChooser.class, null) != null) {
					chooser = find(window, ColorChooser.class, null);
				}
			}
		}
		final ColorChooser colorChooser = chooser;
		onEdt(new Callable<Void>() {
			public Void call()
			{
				// Selects the chooser's first row, sets magenta, and presses OK in the chooser's
				// window. The renderer of cell (0, 0) must then carry that color.
				find(colorChooser, JTable.class, null).setRowSelectionInterval(0, 0);
				find(colorChooser, JColorChooser.class, null).setColor(Color.magenta);
				find(SwingUtilities.getWindowAncestor(colorChooser), AbstractButton.class, "OK").doClick();
				return null;
			}
		});
		Color foreground = onEdt(new Callable<Color>() {
			public Color call()
			{
				return ((DefaultTableCellRenderer) table.getCellRenderer(0, 0)).getForeground();
			}
		});
		assertEquals(Color.magenta, foreground);

		// The panel's securities persist with the desktop file.
		final File file = File.createTempFile("desktop", ".naf");
		file.deleteOnExit();
		String restored = onEdt(new Callable<String>() {
			public String call()
			{
				// Saves to a temp file and reopens the same file. The first LastSalePanel found in
				// any internal frame must still show MSFT in row 1.
				desktop.saveDesktop(file);
				desktop.openDesktop(file);
				for (InternalFrame frame : desktop.getAllInternalFrames()) {
					LastSalePanel restoredPanel = find(frame, LastSalePanel.class, null);
					if (restoredPanel != null) {
						return (String) find(restoredPanel, JTable.class, null).getModel().getValueAt(1, 0);
					}
				}
				return null;
			}
		});
		assertEquals("MSFT", restored);
	}

	@Test(timeout = 60000)
	public void restoredLastSalePanelKeepsItsSecuritiesWhenAddedAgain() throws Exception
	{
		final LastSalePanel panel = (LastSalePanel) drop(LastSalePanel.class);
		final File file = File.createTempFile("desktop", ".naf");
		file.deleteOnExit();
		String shown = onEdt(new Callable<String>() {
			public String call()
			{
				find(panel, JTable.class, null).getModel().setValueAt("MSFT", 1, 0);
				desktop.saveDesktop(file);
				desktop.openDesktop(file);
				for (InternalFrame frame : desktop.getAllInternalFrames()) {
					LastSalePanel restoredPanel = find(frame, LastSalePanel.class, null);
					if (restoredPanel != null) {
						// taken out and put back, a second addNotify
						Container parent = restoredPanel.getParent();
						parent.remove(restoredPanel);
						parent.add(restoredPanel);
						return (String) find(restoredPanel, JTable.class, null).getModel().getValueAt(1, 0);
					}
				}
				return null;
			}
		});
		assertEquals("MSFT", shown);
	}

	@Test(timeout = 60000)
	public void xTablePanelsShowTheSameData() throws Exception
	{
		XLastSalePanel panel = (XLastSalePanel) drop(XLastSalePanel.class);
		XLastSaleImagesPanel imagesPanel = (XLastSaleImagesPanel) drop(XLastSaleImagesPanel.class);
		// Both X panels are checked the same way. The last row holding SCH is used, and row stays
		// -1 if no row holds it.
		for (TableModel model : new TableModel[] { panel.lastSaleTable.getModel(), imagesPanel.lastSaleTable.getModel() }) {
			int row = -1;
			for (int i = 0; i < model.getRowCount(); i++) {
				if ("SCH".equals(model.getValueAt(i, 0))) {
					row = i;
				}
			}
			assertTrue("shows SCH", row >= 0);
			assertNotNull(waitForValue(model, row, 1));
		}
	}

	@Test(timeout = 60000)
	public void aSecurityShownInTwoRowsKeepsUpdatingWhenOneRowChanges() throws Exception
	{
		XLastSaleImagesPanel panel = (XLastSaleImagesPanel) drop(XLastSaleImagesPanel.class);
		final TableModel model = panel.lastSaleTable.getModel();
		// Row 4 already shows SCH before row 15 is edited.
		assertEquals("SCH", model.getValueAt(4, 0));
		onEdt(new Callable<Void>() {
			public Void call()
			{
				// Row 15 is briefly set to SCH, so two rows show it, and then moved to ORCL.
				model.setValueAt("SCH", 15, 0);
				model.setValueAt("ORCL", 15, 0);
				return null;
			}
		});
		// Gives the subscription changes a second to settle before the check.
		Thread.sleep(1000);
		onEdt(new Callable<Void>() {
			public Void call()
			{
				// Clearing row 4's price means waitForValue only passes once a fresh update
				// arrives for SCH in row 4.
				model.setValueAt("", 4, 1);
				return null;
			}
		});
		assertNotNull(waitForValue(model, 4, 1));
	}

	@Test(timeout = 60000)
	public void pricesShowTwoFractionDigits() throws Exception
	{
		XLastSaleImagesPanel panel = (XLastSaleImagesPanel) drop(XLastSaleImagesPanel.class);
		TableModel model = panel.lastSaleTable.getModel();
		// Checks 20 rounds × rows 0–9. The pattern takes one or two integer digits and exactly two
		// fraction digits, so "12.50" passes, while "7.5" and "123.45" fail.
		for (int i = 0; i < 20; i++) {
			for (int row = 0; row < 10; row++) {
				String price = (String) waitForValue(model, row, 1);
				assertTrue(price, price.matches("\\d{1,2}\\.\\d\\d"));
			}
			Thread.sleep(100);
		}
	}
}
