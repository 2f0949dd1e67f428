/*
 * Drives input and static-value patches inside compositions and checks what they send, mostly by
 * reading Console patches through consoleShows. Each test builds a Composition, adds patches by
 * class, links outputs to inputs by patch and port index, loads it and starts it. GUI controls are
 * reached through field by their private names and operated on the Swing event thread, before or
 * after start depending on the case. chooseFile and pick work the patch's own widgets as a user
 * would, and stop() runs after every test.
 */
package FenlaVia;

import static FenlaVia.Composition.*;
import static org.junit.Assert.*;

import FenlaVia.Ports.OutputStreamPort;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import Patch.Input.File_Chooser;
import Patch.Input.Slider;
import Patch.Input.Color.Color_Chooser;
import Patch.OSM.BarChart;
import Patch.Output.Console;
import Patch.Static.FileOpen;
import Patch.Static.Static_String;
import Patch.Static.Text;
import Patch.Static.Color.Static_Color;
import Patch.Stream.Stream;

public class InputsTest {

	@After
	public void stopRun() {
		stop();
	}

	/** Clicks the patch's button and picks the file in the file dialog that opens. */
	static void chooseFile(Object patch, File file) {
		// Both widgets are read from the patch's private fields by name, so renaming "button" or
		// "chooser" in the patch breaks this helper.
		JButton button = (JButton) field(patch, "button");
		JFileChooser chooser = (JFileChooser) field(patch, "chooser");
		// The click is posted with invokeLater, so this method does not wait for the click to
		// finish and can go on to act on the dialog it opens; the await then polls until the
		// chooser is actually on screen.
		SwingUtilities.invokeLater(button::doClick);
		await(() -> chooser.isShowing(), v -> v);
		// approveSelection closes a chooser shown as a dialog and reports the file as if the
		// approve button were pressed; both calls run on the event thread because the dialog is
		// live.
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		// Waiting for the dialog to close makes sure the patch has the file before the caller goes
		// on.
		await(() -> chooser.isShowing(), v -> !v);
	}

	/** Picks a colour as the chooser's panels do, through its selection model. */
	static void pick(Object patch, Color color) {
		JColorChooser picker = (JColorChooser) field(patch, "cp");
		// Setting the selection model fires the same change events a chooser panel fires, so the
		// patch reacts as it would to a real pick.
		onEdt(() -> picker.getSelectionModel().setSelectedColor(color));
	}

	@Test
	public void sliderAnswersAConsumerThatStartedFirst() throws Exception {
		Composition c = new Composition();
		c.add(Stream.class);
		c.add(Slider.class);
		c.add(Console.class);
		// The slider's output 0 feeds the Stream's input 0, and the Stream feeds the Console's
		// input 1, which prints as "#0:".
		c.link(1, 0, 0, 0).link(0, 0, 2, 1);
		c.load();
		JSlider slider = (JSlider) field(c.patch(1), "slider");
		// The value is set before start, so the slider already holds 1000, shown as 1.0, when the
		// Stream asks it; the expected text is one bracketed stream holding 1.0.
		onEdt(() -> slider.setValue(1000));
		c.start();
		consoleShows(c.patch(2), "#0: [#0:1.0\n#0: ]");
	}

	/** A file chooser patch feeding a Console; the file is picked while running or before start. */
	static void chooseAndShow(Class<?> chooser, boolean whileRunning) throws Exception {
		File file = File.createTempFile("chosen", ".osm");
		file.deleteOnExit();
		Composition c = new Composition();
		c.add(chooser);
		c.add(Console.class);
		c.link(0, 0, 1, 1);
		c.load();
		// When running, the pick reaches a started patch; otherwise the patch must keep the file
		// and send it once start happens. Either way the Console must show exactly one line naming
		// the file.
		if (whileRunning) {
			c.start();
		}
		chooseFile(c.patch(0), file);
		if (!whileRunning) {
			c.start();
		}
		assertEquals("#0:" + file + "\n", consoleShows(c.patch(1), "\n"));
	}

	@Test
	public void fileChooserSendsTheChosenFileWhileRunning() throws Exception {
		chooseAndShow(File_Chooser.class, true);
	}

	@Test
	public void staticFileChooserSendsTheChosenFileAtStart() throws Exception {
		chooseAndShow(FileOpen.class, false);
	}

	@Test
	public void colorChooserAnswersRequestsAndSendsEveryPick() throws Exception {
		Composition c = new Composition();
		c.add(Color_Chooser.class, Color.GREEN);
		c.add(Stream.class);
		c.add(Console.class);
		c.add(Console.class);
		// Output 1 answers requests from the Stream, output 2 goes straight to the fourth patch;
		// the first wait shows the initial green answered on request.
		c.link(0, 1, 1, 0).link(1, 0, 2, 1).link(0, 2, 3, 1);
		c.load();
		c.start();
		consoleShows(c.patch(2), "#0:java.awt.Color[r=0,g=255,b=0]");
		pick(c.patch(0), Color.RED);
		// Console 3 holds only the red line, so output 2 sent nothing for the initial green and
		// sends on a pick.
		assertEquals("#0:java.awt.Color[r=255,g=0,b=0]\n", consoleShows(c.patch(3), "\n"));
		// After the pick, later requests from the Stream are answered with red.
		consoleShows(c.patch(2), "#0:java.awt.Color[r=255,g=0,b=0]");
	}

	@Test
	public void staticColorChooserSendsItsColour() throws Exception {
		Composition c = new Composition();
		c.add(Static_Color.class, Color.BLUE);
		c.add(Stream.class);
		c.add(Console.class);
		c.add(Static_Color.class);
		c.link(0, 1, 1, 0).link(1, 0, 2, 1);
		c.load();
		// a new patch, never picked, shows and keeps the white it starts with
		assertEquals(Color.WHITE, field(field(c.patch(3), "colorpanel"), "color"));
		// save gives the colour that is kept for the patch, which stays white for one never
		// picked.
		assertEquals(Color.WHITE, ((Patch_2) c.patch(3)).save());
		pick(c.patch(0), Color.YELLOW);
		// Picking before start changes both the saved colour and what start sends, as the yellow
		// line on the Console then shows.
		assertEquals(Color.YELLOW, ((Patch_2) c.patch(0)).save());
		c.start();
		consoleShows(c.patch(2), "#0:java.awt.Color[r=255,g=255,b=0]");
	}

	@Test
	public void staticStringSendsOnRequestAndOnce() throws Exception {
		Composition c = new Composition();
		c.add(Static_String.class, "s");
		c.add(Stream.class);
		c.add(Console.class);
		c.add(Console.class);
		c.link(0, 1, 1, 0).link(1, 0, 2, 1).link(0, 2, 3, 1);
		c.load();
		c.start();
		// Two bracketed answers are awaited on Console 2, so the Stream asks more than once, while
		// output 2 feeds Console 3.
		consoleShows(c.patch(2), "#0: [#0:s\n#0: ]#0: [#0:s\n#0: ]");
		// The pause gives output 2 time to send again if it were going to; the check then proves a
		// single line.
		Thread.sleep(300);
		assertEquals("#0:s\n", console(c.patch(3)));
	}

	@Test
	public void staticTextSendsItsTextOnceAndOnRequest() throws Exception {
		Composition c = new Composition();
		// The two added events are replayed when the patch loads, which the links to Text ports 2
		// and 3 below rely on.
		c.add(Text.class, "two\nlines", added(false, 0), added(false, 1));
		c.add(Stream.class);
		c.add(Console.class);
		c.add(Console.class);
		c.link(0, 2, 1, 0).link(1, 0, 2, 1).link(0, 3, 3, 1);
		c.load();
		c.start();
		// The text keeps its line break, so the Console prints it across two lines under a single
		// "#0:".
		assertEquals("#0:two\nlines\n", consoleShows(c.patch(3), "lines\n"));
		// The trailing "#0: [" shows a further request has opened a second stream after the first
		// one closed.
		consoleShows(c.patch(2), "#0: [#0:two\nlines\n#0: ]#0: [");
	}

	@Test
	public void consolePrintsValuesAndStreamBrackets() throws Exception {
		Composition c = new Composition();
		c.add(Static_String.class, "v");
		c.add(Stream.class);
		// added(true, 0) gives the Console a second input, printed as "#1:", at index 2.
		c.add(Console.class, null, added(true, 0));
		// Output 2 feeds "#0:" directly, while output 1 answers the Stream feeding "#1:"; the
		// order of the two on the Console is not fixed, so the direct value is checked with
		// contains.
		c.link(0, 2, 2, 1).link(0, 1, 1, 0).link(1, 0, 2, 2);
		c.load();
		c.start();
		String shown = consoleShows(c.patch(2), "#1: [#1:v\n#1: ]");
		assertTrue(shown, shown.contains("#0:v\n"));
	}

	@Test
	public void barChartDrawsOneBarPerValue() throws Exception {
		Composition c = new Composition();
		c.add(BarChart.class);
		c.load();
		OutputStreamPort<Double> values = new OutputStreamPort<Double>() {};
		// Input 1 of the chart takes the values streamed below.
		connect(values, c.in(0, 1));
		c.start();
		StreamsTest.stream(values, 1.0, 2.0);
		JPanel panel = (JPanel) field(c.patch(0), "panel");
		// The chart fills "render" once it has the stream, so painting waits until it is non-null;
		// painting earlier would draw nothing.
		await(() -> ((java.util.concurrent.atomic.AtomicReference<?>) field(c.patch(0), "render")).get(), v -> v != null);
		// With two values over 200 pixels, the first bar covers x=50 and the second x=150; the 1.0
		// bar is lower than the 2.0 bar, so (50,30) stays white above it while (50,70) and
		// (150,30) are blue.
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		onEdt(() -> {
			panel.setSize(200, 100);
			panel.paint(image.getGraphics());
		});
		assertEquals(Color.WHITE.getRGB(), image.getRGB(50, 30));
		assertEquals(Color.BLUE.getRGB(), image.getRGB(50, 70));
		assertEquals(Color.BLUE.getRGB(), image.getRGB(150, 30));
	}
}
