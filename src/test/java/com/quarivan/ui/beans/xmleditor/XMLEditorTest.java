/*
 * Drives the XMLEditor bean inside a real JFrame, imitating user actions to cover opening by file
 * and HTTP URL, parse errors, tree and attribute-table editing with undo, saving and posting, Web
 * Start file services, the new-document wizard, reloading, and serialization. Each test gets fresh
 * copies of the book resources in a temporary folder and a freshly built editor, and all windows
 * are disposed afterwards. Swing work goes through edt so that it runs on the event thread and any
 * exception it throws reaches the test thread. Dialogs that block are opened with invokeLater and
 * found by polling Window.getWindows.
 */
package com.quarivan.ui.beans.xmleditor;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.jnlp.FileContents;
import javax.jnlp.FileOpenService;
import javax.jnlp.ServiceManager;
import javax.jnlp.ServiceManagerStub;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * The editor's jobs, run from the bean in a frame (needs a display, e.g. xvfb-run).
 */
public class XMLEditorTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set on the event thread by setUp and read by the helpers below.
	 */
	private JFrame frame;
	private XMLEditor editor;
	private DOMSplitTreePanel panel;
	private DOMTree tree;
	private File book;

	interface Step
	{
		void run() throws Exception;
	}

	/**
	 * Any exception from the step is stored in a one-element array because the Runnable cannot
	 * throw it; it is rethrown only after both turns have finished.
	 */
	private static void edt(final Step step) throws Exception
	{
		final Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				try {
					step.run();
				} catch (Exception ex) {
					failure[0] = ex;
				}
			}
		});
		// This second, empty turn waits for events the step queued itself, such as invokeLater
		// work or posted actions, so assertions see their effects.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	/**
	 * Depth-first and in component order, so a component's descendants are listed before its later
	 * siblings; matches are collected, and the search also descends into them.
	 */
	private static <T> List<T> all(Container c, Class<T> type, List<T> out)
	{
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				out.add(type.cast(child));
			}
			if (child instanceof Container) {
				all((Container) child, type, out);
			}
		}
		return out;
	}

	private static <T> T find(Container c, Class<T> type)
	{
		// Takes the first match in that order; with no match, get(0) throws
		// IndexOutOfBoundsException.
		return all(c, type, new ArrayList<T>()).get(0);
	}

	private static JButton button(Container c, String tipOrText)
	{
		for (JButton b : all(c, JButton.class, new ArrayList<JButton>())) {
			// Tool bar buttons are matched by tooltip and dialog buttons by label, so either one
			// counts.
			if (tipOrText.equals(b.getToolTipText()) || tipOrText.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError(tipOrText);
	}

	private static File copy(String name, File dir) throws Exception
	{
		File file = new File(dir, name);
		// book.dtd is copied next to book.xml, so the document's relative SYSTEM id resolves both
		// from the file and from the HTTP server below.
		Files.copy(XMLEditorTest.class.getResourceAsStream("/xmleditor/" + name), file.toPath());
		return file;
	}

	@Before
	public void setUp() throws Exception
	{
		copy("book.dtd", tmp.getRoot());
		book = copy("book.xml", tmp.getRoot());
		// The editor and frame are built on the event thread; the frame must be visible so that
		// popups, dialogs and row bounds work.
		edt(() -> {
			editor = new XMLEditor();
			frame = new JFrame("XMLEditor");
			frame.getContentPane().add(editor);
			frame.setSize(1000, 700);
			frame.setVisible(true);
			panel = find(editor, DOMSplitTreePanel.class);
			tree = panel.getDOMTree();
		});
	}

	@After
	public void tearDown() throws Exception
	{
		// Disposes every window, including dialogs and restored editors left open by a test, so
		// none carries over into the next test.
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	/** Types the location into the location box, as Enter would. */
	private void open(String location) throws Exception
	{
		edt(() -> {
			JComboBox box = find(editor, JComboBox.class);
			// Setting the editor text before the selection lets the combo box treat the location
			// as typed in; the selection change then triggers the load inside the same edt call.
			box.getEditor().setItem(location);
			box.setSelectedItem(location);
		});
	}

	private String rows()
	{
		// Each row label is followed by '|', so a check such as endsWith("|appendix|") pins the
		// last row exactly.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tree.getRowCount(); i++) {
			sb.append(tree.getPathForRow(i).getLastPathComponent()).append('|');
		}
		return sb.toString();
	}

	/** Clicks (button 1) or right-clicks (3) the tree row with the label. */
	private void click(JTree jtree, String label, int button) throws Exception
	{
		edt(() -> {
			for (int i = 0; i < jtree.getRowCount(); i++) {
				if (jtree.getPathForRow(i).getLastPathComponent().toString().equals(label)) {
					jtree.setSelectionRow(i);
					Rectangle r = jtree.getRowBounds(i);
					// The tree row is selected first and the release is then sent 4 pixels inside
					// its bounds. The popup-trigger flag is set only for button 3, which is what
					// makes a right click open the menu.
					jtree.dispatchEvent(new MouseEvent(jtree, MouseEvent.MOUSE_RELEASED, 0,
							button == 1 ? InputEvent.BUTTON1_MASK : InputEvent.BUTTON3_MASK, r.x + 4,
							r.y + 4, 1, button == 3));
					return;
				}
			}
			throw new AssertionError(label);
		});
	}

	private void toolbar(String tip) throws Exception
	{
		edt(() -> button(editor.getToolBar(), tip).doClick());
	}

	/** Types text into a cell of the attribute table and presses Enter. */
	private void type(int row, int col, String text) throws Exception
	{
		edt(() -> {
			JTable table = panel.attributeTable;
			table.changeSelection(row, col, false, false);
			// Starting the edit creates the cell's text field editor; postActionEvent then fires
			// its action listeners, which is how Enter commits the value.
			table.editCellAt(row, col);
			JTextField field = (JTextField) table.getEditorComponent();
			field.setText(text);
			field.postActionEvent();
		});
	}

	private String cell(int row, int col)
	{
		// String.valueOf turns a null cell into "null" instead of throwing.
		return String.valueOf(panel.attributeTable.getValueAt(row, col));
	}

	private String saved() throws Exception
	{
		return new String(Files.readAllBytes(book.toPath()), "UTF-8");
	}

	@Test
	public void opensFileAndUrlWithTreeAndAttributes() throws Exception
	{
		// Port 0 takes any free port. Each request path is served from the temporary folder, so
		// the document and its DTD both come over HTTP.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = Files.readAllBytes(new File(tmp.getRoot(), ex.getRequestURI().getPath()).toPath());
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			// The server can be stopped right after open returns, because the load has already run
			// on the event thread within edt.
			open("http://127.0.0.1:" + server.getAddress().getPort() + "/book.xml");
		} finally {
			server.stop(0);
		}
		assertTrue(rows(), rows().startsWith("<#document>|book|title|#text = \"Sea Tales\"|author|"));
		assertTrue(rows(), rows().contains("|#comment = \" to be revised \"|para|#cdata-section = \"x < y & z\"|appendix|"));

		open(copy("notes.xml", tmp.getRoot()).toURI().toString());
		assertTrue(rows(), rows().startsWith("<#document>|notes|"));
		open(book.toURI().toString());
		click(tree, "book", 1);
		assertEquals("id b1 1..1", cell(0, 1) + " " + cell(0, 2) + " " + cell(0, 3));
		assertEquals("lang fr 0..1", cell(1, 1) + " " + cell(1, 2) + " " + cell(1, 3));
		JTree dtd = find(find(editor, DOMElementDTDTreePanel.class), JTree.class);
		// Six rows: the book element and one row for each of its five child particles in the DTD.
		assertEquals(6, dtd.getRowCount()); // book, then title, author, chapter, appendix, note
		assertEquals("chapter", dtd.getPathForRow(3).getLastPathComponent().toString());
	}

	@Test
	public void malformedFileIsReported() throws Exception
	{
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The parser reports fatal errors on standard error, so the stream is swapped for a buffer
		// and always restored.
		System.setErr(new PrintStream(printed, true));
		try {
			open(copy("broken.xml", tmp.getRoot()).toURI().toString());
		} finally {
			System.setErr(err);
		}
		assertTrue(printed.toString(), printed.toString().contains("broken.xml [Fatal Error] at line number, 5: "
				+ "The element type \"title\" must be terminated by the matching end-tag \"</title>\"."));
	}

	@Test
	public void editsTreeNodesWithUndoAndSaves() throws Exception
	{
		open(book.toURI().toString());
		click(tree, "author", 1);
		// The copied author is pasted as the last child of book, which the row check then reads as
		// the final row.
		toolbar("Copy selected tree nodes");
		click(tree, "book", 1);
		toolbar("Paste cut/copied tree nodes into the selected tree node");
		assertTrue(rows(), rows().endsWith("|appendix|author|"));
		toolbar("Undo the last change");
		assertTrue(rows(), rows().endsWith("|appendix|"));
		toolbar("Redo the last undo");
		assertTrue(rows(), rows().endsWith("|appendix|author|"));

		DOMElementDTDTreePanel dtdPanel = find(editor, DOMElementDTDTreePanel.class);
		click(tree, "appendix", 1);
		// Two moves up put appendix above the nodes ahead of it, and the selection must stay on
		// the moved node.
		edt(() -> button(dtdPanel, "Move up the selected tree node above").doClick());
		edt(() -> button(dtdPanel, "Move up the selected tree node above").doClick());
		assertEquals("appendix", tree.getSelectedNode().getNodeName());
		click(tree, "chapter", 1);
		// The cut chapter is never pasted, so it is missing from the save; the title deleted next
		// is brought back by the undo.
		toolbar("Cut selected tree nodes");
		click(tree, "title", 1);
		toolbar("Delete the selected tree nodes");
		toolbar("Undo the last change");

		click(tree, "book", 1);
		JTree dtd = find(dtdPanel, JTree.class);
		click(dtd, "note", 1);
		// Each element chosen in the DTD tree is appended to the selected book. The new chapter is
		// saved with an empty heading, a child the grammar requires.
		edt(() -> button(dtdPanel, "Add the selected elements below to the XML tree above").doClick());
		click(tree, "book", 1);
		click(dtd, "chapter", 1);
		edt(() -> button(dtdPanel, "Add the selected elements below to the XML tree above").doClick());
		toolbar("Save to file");
		// Whitespace is removed before comparing, so indentation in the saved file doesn't matter.
		assertTrue(saved(), saved().replaceAll("\\s+", "").contains("<bookid=\"b1\"lang=\"fr\"><title>SeaTales</title>"
				+ "<appendix><heading>Maps</heading></appendix><author>A.Writer</author><author>A.Writer</author>"
				+ "<note/><chapter><heading/></chapter></book>"));
	}

	@Test
	public void editsAttributesTextCdataAndComments() throws Exception
	{
		open(book.toURI().toString());
		click(tree, "book", 1);
		// Row 2 of book's table is the edition attribute, which is not set yet.
		type(2, 2, "2nd"); // edition
		click(tree, "title", 1);
		edt(() -> {
			JTable table = panel.attributeTable;
			// A right click on the table opens its popup menu in the frame's layered pane; the
			// second JMenu in the popup is the append menu.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON3_MASK,
					5, 5, 1, true));
			JPopupMenu popup = find(frame.getLayeredPane(), JPopupMenu.class);
			JMenu append = (JMenu) all(popup, JMenu.class, new ArrayList<JMenu>()).get(1);
			for (Component item : append.getMenuComponents()) {
				if (item instanceof JMenuItem && !"Processing Instruction".equals(((JMenuItem) item).getText())) {
					((JMenuItem) item).doClick(); // attribute, text, CDATA, comment
				}
			}
			popup.setVisible(false);
		});
		// Column 1 holds the name, column 2 the value and column 3 the bounds; a new attribute is
		// named New0.
		assertEquals("New0|#text|#cdata-section|#comment|", cell(0, 1) + "|" + cell(1, 1) + "|" + cell(2, 1)
				+ "|" + cell(3, 1) + "|");
		type(0, 1, "style"); // rename
		type(0, 2, "bold");
		// The "<" in the CDATA value is saved as is, while text would be escaped.
		type(2, 2, "a<b");
		type(3, 2, "check");
		edt(() -> {
			panel.attributeTable.setRowSelectionInterval(1, 1);
			// The handlers are called directly with null, so they must not read the event.
			panel.insertCommentMenuItem_actionPerformed(null);
			panel.attributeTable.setRowSelectionInterval(2, 2);
			panel.deleteTableMenuItem_actionPerformed(null); // the appended text
		});
		toolbar("Save to file");
		assertTrue(saved(), saved().replaceAll("\\s+", "").contains("<bookedition=\"2nd\"id=\"b1\"lang=\"fr\">"
				+ "<titlestyle=\"bold\">SeaTales<!----><![CDATA[a<b]]><!--check--></title>"));
	}

	@Test
	public void enumeratedAttributeLeftUnchangedKeepsItsValue() throws Exception
	{
		open(book.toURI().toString());
		click(tree, "book", 1);
		type(2, 2, "2nd"); // edition, in the text field
		edt(() -> {
			JTable table = panel.attributeTable;
			// setValueAt puts in a value that is not on lang's list, to show that the combo box
			// editor does not replace it.
			table.setValueAt("xx", 1, 2); // lang, a value outside its list
			table.changeSelection(1, 2, false, false);
			table.editCellAt(1, 2); // lang, in the combo box
			// Committing without choosing anything must keep "xx", not the combo box's first item.
			table.getCellEditor().stopCellEditing();
		});
		assertEquals("xx", cell(1, 2));
	}

	@Test
	public void saveAsWritesChosenFileAndPostsToUrl() throws Exception
	{
		open(book.toURI().toString());
		click(tree, "author", 1);
		toolbar("Delete the selected tree nodes");
		// The AWT-drawn file dialog, whose fields the test can fill in
		System.setProperty("sun.awt.disableGtkFileDialogs", "true");
		// invokeLater, because the modal FileDialog blocks the event thread until it is closed.
		SwingUtilities.invokeLater(() -> button(editor.getToolBar(), "Save as...").doClick());
		FileDialog dialog = null;
		// Polls for up to five seconds until a showing FileDialog has components to fill in, then
		// waits a little longer for it to lay them out.
		for (int i = 0; i < 100 && (dialog == null || dialog.getComponentCount() == 0); i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w instanceof FileDialog && w.isShowing()) {
					dialog = (FileDialog) w;
				}
			}
		}
		Thread.sleep(200);
		// In the AWT dialog the third text field is the file name and the first button confirms.
		List<TextField> fields = all(dialog, TextField.class, new ArrayList<TextField>()); // folder, filter, name
		List<Button> buttons = all(dialog, Button.class, new ArrayList<Button>());
		File other = new File(tmp.getRoot(), "copy.xml");
		// Filled in and confirmed on a later event turn, since the modal dialog is still running
		// its own loop.
		EventQueue.invokeLater(() -> {
			fields.get(2).setText(other.getPath());
			buttons.get(0).dispatchEvent(new ActionEvent(buttons.get(0), ActionEvent.ACTION_PERFORMED, "Save"));
		});
		JComboBox locations = find(editor, JComboBox.class);
		// The save is complete once the saved location has been added, which makes two entries in
		// the location box.
		for (int i = 0; i < 100 && locations.getItemCount() < 2; i++) {
			Thread.sleep(50); // saved, then added to the location list
		}
		// One more empty turn, so the write and the list update are finished before the file is
		// read.
		edt(() -> {
		});
		String copy = new String(Files.readAllBytes(other.toPath()), "UTF-8");
		// The deleted author is gone, so chapter follows title directly, and the DOCTYPE is
		// written out again.
		assertTrue(copy, copy.replaceAll("\\s+", "").contains("<!DOCTYPEbookSYSTEM\"book.dtd\"><bookid=\"b1\"lang=\"fr\"><title>SeaTales</title><chapter"));
		assertEquals(other.toURI().toURL().toString(), locations.getItemAt(0));

		ByteArrayOutputStream posted = new ByteArrayOutputStream();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.getRequestBody().transferTo(posted);
			// 204 with a length of -1 sends a reply with no body.
			ex.sendResponseHeaders(204, -1);
			ex.close();
		});
		server.start();
		try {
			edt(() -> editor.saveXML(new java.net.URL("http://127.0.0.1:" + server.getAddress().getPort() + "/x")));
		} finally {
			server.stop(0);
		}
		// Saving to an http URL posts the document with an XML declaration and the DOCTYPE before
		// the root element.
		assertTrue(posted.toString(), posted.toString().startsWith(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE book SYSTEM \"book.dtd\">\n<book id=\"b1\" lang=\"fr\">"));
	}

	@Test
	public void webStartFileServiceOpensAndSavesTheChosenFile() throws Exception
	{
		File notes = copy("notes.xml", tmp.getRoot());
		File saved = new File(tmp.getRoot(), "saved.xml");
		// A one-element array, so the proxy's lambda can see the change made in finally.
		boolean[] webStart = { true };
		// Web Start's service manager, its file service and the file chosen in its dialog
		Object service = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ServiceManagerStub.class,
				FileOpenService.class, FileContents.class }, (proxy, method, args) -> {
					// One proxy plays the service manager, the file open service and the chosen
					// file. Both lookup and openFileDialog return the proxy itself, so the editor
					// reads notes.xml and writes saved.xml through it.
					switch (method.getName()) {
					case "lookup": return webStart[0] ? proxy : null;
					case "canRead": return true;
					case "getInputStream": return new FileInputStream(notes);
					case "getOutputStream": return new FileOutputStream(saved);
					default: return proxy; // openFileDialog
					}
				});
		ServiceManager.setServiceManagerStub((ServiceManagerStub) service);
		try {
			open(book.toURI().toString());
			toolbar("Open new file");
			assertTrue(rows(), rows().startsWith("<#document>|notes|"));
			// After opening through the service, Save must not write over book.xml, which still
			// holds its original title.
			toolbar("Save to file"); // not over the file opened before
			assertTrue(saved(), saved().contains("Sea Tales"));
			toolbar("Save as...");
			assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("<note>Mend the sail</note>"));
		} finally {
			// Later lookups then get null, and the static lookupTable map is emptied so that the
			// proxy service does not stay reachable from later tests.
			webStart[0] = false;
			Field looked = ServiceManager.class.getDeclaredField("lookupTable");
			looked.setAccessible(true);
			((Map<?, ?>) looked.get(null)).clear();
		}
	}

	@Test
	public void newDocumentFromDtdThroughWizard() throws Exception
	{
		// invokeLater, because the wizard is modal; it is then found by polling for up to five
		// seconds.
		SwingUtilities.invokeLater(() -> button(editor.getToolBar(), "Clear and create new file").doClick());
		NewDocumentWizardDialog wizard = null;
		for (int i = 0; i < 100 && wizard == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w instanceof NewDocumentWizardDialog && w.isShowing()) {
					wizard = (NewDocumentWizardDialog) w;
				}
			}
		}
		Container pane = wizard.getContentPane();
		edt(() -> {
			find(pane, JTextField.class).setText(new File(tmp.getRoot(), "book.dtd").getPath());
			button(pane, "Next").doClick();
		});
		JComboBox types = find(pane, JComboBox.class);
		// Nine entries, one for each element declared in book.dtd.
		assertEquals(9, types.getItemCount());
		edt(() -> {
			types.setSelectedItem("book");
			button(pane, "Finish").doClick();
		});
		// Row 1 is the new book element; expanding it shows the required children that the wizard
		// created.
		edt(() -> tree.expandRow(1));
		assertEquals("<#document>|book|title|author|", rows());
		click(tree, "book", 1);
		assertEquals("id|lang|edition", cell(0, 1) + "|" + cell(1, 1) + "|" + cell(2, 1));
		JTree dtd = find(find(editor, DOMElementDTDTreePanel.class), JTree.class);
		assertEquals("note", dtd.getPathForRow(5).getLastPathComponent().toString());
	}

	@Test
	public void refreshReloadsAndLocationsPersist() throws Exception
	{
		open(book.toURI().toString());
		// Rewrites the file on disk behind the editor, so the reload has a change to show.
		Files.write(book.toPath(), saved().replace("Sea Tales", "Lake Tales").getBytes("UTF-8"));
		toolbar("Reload the XML file");
		assertTrue(rows(), rows().contains("|#text = \"Lake Tales\"|"));

		open(copy("notes.xml", tmp.getRoot()).toURI().toString());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Serialized on the event thread, since the bean's state belongs to Swing.
		edt(() -> new ObjectOutputStream(bytes).writeObject(editor));
		XMLEditor[] restored = new XMLEditor[1];
		edt(() -> {
			restored[0] = (XMLEditor) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
			frame.getContentPane().add(restored[0]); // addNotify applies the settings
		});
		JComboBox box = find(restored[0], JComboBox.class);
		// Both opened locations survive the round trip, the most recently opened first.
		assertEquals(2, box.getItemCount());
		assertTrue(box.getItemAt(0).toString().endsWith("notes.xml"));
		assertTrue(box.getItemAt(1).toString().endsWith("book.xml"));
	}
}
