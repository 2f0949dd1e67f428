/*
 * Drives the shared editor window and its patch bag through Swing, with no user at the screen.
 * Each test builds a composition with the Composition helper and loads it, which first empties the
 * editor. It then clicks components, moves the real mouse with Robot, or reads private fields by
 * reflection, and checks what the editor and its patches show. The editor is created once and
 * reused by every test, so the @After step stops any run before the next test starts. The tests
 * expect the Patch folder to hold classes such as Add, Input/Slider and OSM/FileReader, and the
 * Icons folder to hold warning.png.
 */
package FenlaVia;

import static FenlaVia.Composition.*;
import static org.junit.Assert.*;

import FenlaVia.Implementation.RealPort;

import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

import Patch.Add;
import Patch.Even;
import Patch.Output.Console;
import Patch.Static.Static_String;
import Patch.Static.Rendering.Box;

public class EditorTest {

	/**
	 * Runs after every test, so a composition started with start() or the run button does not keep
	 * running into the next test.
	 */
	@After
	public void stopRun() {
		stop();
	}

	/**
	 * Reads the editor's private "pb" field; Composition.field also searches superclasses.
	 */
	static PatchBag bag() {
		return (PatchBag) field(editor(), "pb");
	}

	static JTree tree() {
		return (JTree) field(bag(), "tree");
	}

	/**
	 * Follows child names down from the root; for class entries these are the shown names, with
	 * underscores turned into spaces. If two children share a name the last one is kept, and null
	 * is returned as soon as one name is not found.
	 */
	static DefaultMutableTreeNode entry(String... path) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree().getModel().getRoot();
		for (String name : path) {
			DefaultMutableTreeNode found = null;
			for (Object child : Collections.list(node.children())) {
				if (child.toString().equals(name)) {
					found = (DefaultMutableTreeNode) child;
				}
			}
			node = found;
			if (node == null) {
				return null;
			}
		}
		return node;
	}

	static void click(Component c, int count) {
		// Sends a synthetic MOUSE_CLICKED at (2,2) straight to the component, so no real pointer
		// or focus is needed; a count of 2 makes a double-click.
		onEdt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, count, false)));
	}

	/** Clicks a port's name in the editor, as a user connects ports. */
	static void clickPort(Patch_2 patch, boolean input, int index) {
		// Port index is counted under the root port of the patch's inputs or outputs; cons maps
		// that port to its editor component, and the first JLabel found in it is the clicked name.
		RealPort<?> port = RealPort.get(input ? patch.getInputPorts() : patch.getOutputPorts()).getPortRoot(index);
		click(find(FenlaVia_2.cons.get(port), JLabel.class), 1);
	}

	static <T extends Component> T button(Component in, Class<T> type) {
		return find((java.awt.Container) in, type);
	}

	@Test
	public void startShowsEditorAndPatchBagListingEveryPatch() throws Exception {
		editor();
		assertEquals("Open Insight Explorer", editor().getTitle());
		assertTrue(editor().isVisible());
		assertEquals("File", editor().getJMenuBar().getMenu(0).getText());
		assertTrue(bag().isVisible());
		// The root is named after the folder the bag loaded, so it reads "Patch".
		assertEquals("Patch", tree().getModel().getRoot().toString());
		assertNotNull(entry("Add"));
		assertNotNull(entry("OSM", "FileReader"));
		assertNotNull(entry("Output", "Rendering", "RenderWindow"));
		assertNull("helpers are not patches", entry("OSM", "Node"));
		// a jar in the lib folder does not stop the start on a class loader that takes none
		File lib = java.nio.file.Files.createTempDirectory("lib").toFile();
		// An empty file named .jar is enough to exercise the jar loading; the call must return
		// without throwing.
		new File(lib, "extra.jar").createNewFile();
		FenlaVia_2.loadAllJarsInDir(lib.getPath() + File.separator);
	}

	@Test
	public void selectingAPatchShowsItsNameAndInfo() throws Exception {
		// Selecting the path fires the bag's valueChanged, which writes the patch's heading and
		// info into editorPane.
		onEdt(() -> tree().setSelectionPath(new TreePath(entry("Input", "Slider").getPath())));
		String page = ((JEditorPane) field(bag(), "editorPane")).getText();
		// The pane's getText rewrites the HTML, so runs of whitespace are collapsed before the
		// heading is matched.
		assertTrue(page, page.replaceAll("\\s+", " ").contains("<h1> Slider </h1>"));
		assertTrue(page, page.contains("Slidi slide"));
		// an empty folder is a leaf too, and must not break the selection
		onEdt(() -> tree().setSelectionPath(new TreePath(entry("Input").getPath())));
	}

	@Test
	public void draggingFromTheBagPlacesThePatch() throws Exception {
		// Loading an empty composition clears the editor, so the dropped patch becomes container
		// 0.
		new Composition().load();
		Robot robot = new Robot();
		Point[] from = new Point[1], to = new Point[1];
		// Screen points are computed on the Swing thread: 10 px into the Add row at its middle,
		// and (100,200) in the editor's content pane.
		onEdt(() -> {
			TreePath path = new TreePath(entry("Add").getPath());
			tree().scrollPathToVisible(path);
			java.awt.Rectangle r = tree().getPathBounds(path);
			from[0] = new Point(r.x + 10, r.y + r.height / 2);
			SwingUtilities.convertPointToScreen(from[0], tree());
			to[0] = new Point(100, 200);
			SwingUtilities.convertPointToScreen(to[0], editor().getContentPane());
		});
		robot.mouseMove(from[0].x, from[0].y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// The first click selects the row, because dragGestureRecognized reads the last selected
		// node; the second press, with 30 moves of 20 ms each, is what the recognizer sees as a
		// drag.
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.delay(300);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 30; i++) {
			robot.mouseMove(from[0].x + (to[0].x - from[0].x) * i / 30, from[0].y + (to[0].y - from[0].y) * i / 30);
			robot.delay(20);
		}
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// The drop is handled asynchronously, so the container count is polled for up to ten
		// seconds.
		await(() -> containers().size(), n -> n == 1);
		FenlaVia_2.PatchContainer pc = containers().get(0);
		assertTrue(pc.getPatch() instanceof Add);
		assertEquals("Add", pc.getName());
		// Both root ports got editor components, which means the patch was fully placed.
		assertNotNull(FenlaVia_2.cons.get(RealPort.get(pc.getPatch().getInputPorts())));
		assertNotNull(FenlaVia_2.cons.get(RealPort.get(pc.getPatch().getOutputPorts())));
	}

	@Test
	public void clickingPortsConnectsThemOrWarns() throws Exception {
		Composition c = new Composition();
		c.add(Static_String.class, "hello");
		c.add(Even.class);
		c.add(Console.class);
		c.load();
		// a String output to a Long input is refused with a warning
		clickPort(c.patch(0), false, 1);
		clickPort(c.patch(1), true, 0);
		Warning warning = editor().warning;
		assertEquals("Datatypes would not match !!!", await(() -> warning.str, s -> s != null));
		assertTrue(await(() -> warning.isVisible(), v -> v));
		assertFalse(RealPort.get(((Patch_2) c.patch(1)).getInputPorts()).isConnected());
		// a warning shown while the last one fades out stays
		onEdt(() -> warning.mouseExited(null));
		Thread.sleep(300);
		onEdt(() -> warning.warning("Datatypes would not match !!!"));
		Thread.sleep(1200);
		assertTrue(warning.isVisible());
		// without its icon the warning is still drawn
		File icon = new File("Icons/warning.png"), away = new File("Icons/warning.png.away");
		// The icon is moved away only for the constructor and is put back in finally, even if the
		// constructor throws.
		assertTrue(icon.renameTo(away));
		Warning bare;
		try {
			bare = new Warning(editor());
		} finally {
			away.renameTo(icon);
		}
		onEdt(() -> {
			bare.str = "no icon";
			bare.p = new Point(100, 100);
			// Paints onto an off-screen 300x40 image, so drawing without the icon is checked
			// without a visible window.
			bare.panel.paintComponent(new java.awt.image.BufferedImage(300, 40, java.awt.image.BufferedImage.TYPE_INT_ARGB).createGraphics());
			bare.dispose();
		});
		// a String output to the Console is drawn and carries data
		clickPort(c.patch(0), false, 1);
		clickPort(c.patch(2), true, 1);
		RealPort<?> in = RealPort.get(((Patch_2) c.patch(2)).getInputPorts()).getPortRoot(1);
		assertTrue(in.isConnected());
		c.start();
		// The Console prints the received value as "#0:hello"; the run is stopped before the
		// disconnect is tested.
		consoleShows(c.patch(2), "#0:hello");
		stop();
		// the disconnect button removes the link
		JButton disconnect = button(FenlaVia_2.cons.get(in), FenlaVia_2.DisconnectPortButton.class);
		onEdt(disconnect::doClick);
		assertFalse(in.isConnected());
	}

	@Test
	public void addAndRemovePortButtons() throws Exception {
		Composition c = new Composition();
		c.add(Add.class);
		c.load();
		Patch_2 add = c.patch(0);
		RealPort<?> first = RealPort.get(add.getInputPorts());
		// Clicking the add button on the root input component adds a second port, which is named
		// "#1".
		onEdt(button(FenlaVia_2.cons.get(first), FenlaVia_2.AddPortButton.class)::doClick);
		assertEquals(2, first.getPorts().size());
		RealPort<?> second = first.getPortRoot(1);
		assertEquals("#1", second.getName());
		onEdt(button(FenlaVia_2.cons.get(second), FenlaVia_2.RemovePortButton.class)::doClick);
		assertEquals(1, first.getPorts().size());
	}

	@Test
	public void renameDeleteBoundGuiAndInfo() throws Exception {
		Composition c = new Composition();
		c.add(Static_String.class, "x");
		c.add(Add.class);
		c.load();
		FenlaVia_2.PatchContainer pc = containers().get(0);
		// A double-click on the tag shows the text field, and postActionEvent commits the new name
		// just as Enter would.
		click(pc.head.tag, 2);
		assertTrue(pc.head.enter.isVisible());
		onEdt(() -> {
			pc.head.enter.setText("Greeting");
			pc.head.enter.postActionEvent();
		});
		assertEquals("Greeting", pc.getName());
		assertEquals("Greeting", pc.head.tag.getText());
		// bound GUI hide and show
		JButton bound = button(pc.head, FenlaVia_2.ShowBoundGUI.class);
		// The button toggles the bound GUI: the first click hides it and the second shows it
		// again.
		onEdt(bound::doClick);
		assertFalse(pc.getPatch().getBoundGUI().isVisible());
		onEdt(bound::doClick);
		assertTrue(pc.getPatch().getBoundGUI().isVisible());
		// info shows the patch in the bag
		onEdt(button(pc.head, FenlaVia_2.ShowPatchInfo.class)::doClick);
		assertTrue(((JEditorPane) field(bag(), "editorPane")).getText().contains("Static String Patch"));
		// delete
		onEdt(button(pc.head, FenlaVia_2.RemovePatchContainer.class)::doClick);
		assertEquals(1, containers().size());
		assertTrue(containers().get(0).getPatch() instanceof Add);
	}

	@Test
	public void playHidesEditorAndStopBringsItBack() throws Exception {
		Composition c = new Composition();
		c.add(Console.class);
		c.load();
		Patch_2 console = c.patch(0);
		// The run button is private, so it is read by reflection; running hides the editor and
		// shows the StopFrame and running GUIs.
		onEdt(((JButton) field(editor(), "run"))::doClick);
		StopFrame sf = (StopFrame) field(editor(), "sf");
		assertFalse(editor().isVisible());
		assertTrue(sf.isVisible());
		assertTrue(console.getRunningGUI().isVisible());
		assertTrue(sf.stopButton.getPreferredSize().width > 0);
		onEdt(sf.stopButton::doClick);
		assertTrue(editor().isVisible());
		assertFalse(sf.isVisible());
		assertFalse(console.getRunningGUI().isVisible());
	}

	@Test
	public void loadKeepsTheIdsOfThePatchesAfterOneThatCannotBeMade() throws Exception {
		Composition c = new Composition();
		c.add(Add.class);
		// Patch 0 gets a class name that cannot be loaded, while the link still names saved
		// indexes 1 and 2; the check shows it lands on the Console, now container 1.
		c.patches.get(0).PatchClass = "Patch.Missing";
		c.add(Static_String.class, "after");
		c.add(Console.class);
		c.link(1, 1, 2, 1);
		c.load();
		assertEquals(2, containers().size());
		assertTrue(RealPort.get(containers().get(1).getPatch().getInputPorts()).getPortRoot(1).isConnected());
	}

	@Test
	public void saveNewAndLoadKeepTheComposition() throws Exception {
		Composition c = new Composition();
		c.add(Static_String.class, "kept text");
		c.add(Box.class, false);
		// The history replays one input port addition when the composition is loaded.
		c.add(Console.class, null, added(true, 0));
		c.link(0, 1, 2, 1);
		c.load();
		FenlaVia_2.PatchContainer pc = containers().get(0);
		// The rename is made after loading, so only the save can carry it into the reloaded file.
		onEdt(() -> pc.setName("Renamed"));
		File file = File.createTempFile("saved", ".cmp");
		file.deleteOnExit();
		onEdt(() -> editor().save(file));
		// Emptying the editor first means every check below reads containers rebuilt from the
		// file.
		onEdt(() -> editor().newComposition());
		assertEquals(0, containers().size());
		onEdt(() -> editor().load(file));
		assertEquals(3, containers().size());
		assertEquals("Renamed", containers().get(0).getName());
		assertEquals("Renamed", containers().get(0).head.enter.getText());
		// Each patch's data comes back into its bound GUI: the Static_String text in its field,
		// and Box's false as an unselected radio button.
		assertEquals("kept text", find(containers().get(0).getPatch().getBoundGUI(), JTextField.class).getText());
		assertFalse(find(containers().get(1).getPatch().getBoundGUI(), JRadioButton.class).isSelected());
		RealPort<?> inputs = RealPort.get(containers().get(2).getPatch().getInputPorts());
		assertEquals(3, inputs.getPorts().size());
		assertTrue(inputs.getPortRoot(1).isConnected());
		c.start();
		consoleShows(containers().get(2).getPatch(), "#0:kept text");
	}
}
