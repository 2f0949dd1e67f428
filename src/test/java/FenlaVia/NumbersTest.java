/*
 * Checks the numeric patches by feeding them either Slider patches, whose positions 0..1000 arrive
 * as 0..1, or test-owned ports connected straight to a patch's inputs. Results are read from
 * Console patches or from a test-owned input port. Sliders are set before start so their first
 * value is already in place, and stop() runs after every test.
 */
package FenlaVia;

import static FenlaVia.Composition.*;
import static org.junit.Assert.*;

import FenlaVia.Datatypes.Vec3;
import FenlaVia.Ports.InputPort;
import FenlaVia.Ports.OutputPort;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JSlider;

import org.junit.After;
import org.junit.Test;

import Patch.Add;
import Patch.Even;
import Patch.Maximum;
import Patch.RunningTime;
import Patch.Stupid;
import Patch.Vector3;
import Patch.Input.Slider;
import Patch.Math.Division;
import Patch.Output.Console;
import Patch.Stream.Stream;

public class NumbersTest {

	@After
	public void stopRun() {
		stop();
	}

	/** Sets a loaded Slider patch's slider, as the user drags it (0..1000 gives 0..1). */
	static void slide(Composition c, int index, int value) {
		JSlider slider = (JSlider) field(c.patch(index), "slider");
		// The slider is changed on the event thread, as Swing requires.
		onEdt(() -> slider.setValue(value));
	}

	@Test
	public void addSumsOneValueFromEachInput() throws Exception {
		Composition c = new Composition();
		c.add(Slider.class);
		c.add(Slider.class);
		c.add(Add.class, null, added(true, 0));
		c.add(Console.class);
		c.link(0, 0, 2, 0).link(1, 0, 2, 1).link(2, 0, 3, 1);
		c.load();
		// 250 and 500 arrive as 0.25 and 0.5, so the sum is 0.75; startsWith checks it is the
		// first line printed.
		slide(c, 0, 250);
		slide(c, 1, 500);
		c.start();
		assertTrue(consoleShows(c.patch(3), "#0:0.75").startsWith("#0:0.75\n"));
	}

	@Test
	public void maximumSendsTheLargestAndPassesEachInput() throws Exception {
		Composition c = new Composition();
		c.add(Slider.class);
		c.add(Slider.class);
		c.add(Maximum.class, null, added(true, 0));
		c.add(Console.class, null, added(true, 0));
		// Output 1 carries the largest value to "#0:", output 3 the passed-on inputs to "#1:", the
		// Console's added input.
		c.link(0, 0, 2, 0).link(1, 0, 2, 1).link(2, 1, 3, 1).link(2, 3, 3, 2);
		c.load();
		// 900 and 300 become 0.9 and 0.3; the test waits for the passed-on 0.3, then checks that
		// 0.9 was sent as the maximum.
		slide(c, 0, 900);
		slide(c, 1, 300);
		c.start();
		String shown = consoleShows(c.patch(3), "#1:0.3");
		assertTrue(shown, shown.contains("#0:0.9"));
	}

	/** A numerator and a denominator slider through Division into a Console. */
	static Composition division(int numerator, int denominator) {
		Composition c = new Composition();
		c.add(Slider.class);
		c.add(Slider.class);
		c.add(Division.class);
		c.add(Console.class);
		// Slider 0 feeds input 2 as numerator, slider 1 input 3 as denominator, and output 1 feeds
		// the Console.
		c.link(0, 0, 2, 2).link(1, 0, 2, 3).link(2, 1, 3, 1);
		c.load();
		slide(c, 0, numerator);
		slide(c, 1, denominator);
		return c.start();
	}

	@Test
	public void divisionDividesEachNumeratorByTheDenominator() throws Exception {
		// 300/1000 over 600/1000 gives 0.3 / 0.6 = 0.5.
		consoleShows(division(300, 600).patch(3), "#0:0.5");
	}

	@Test
	public void divisionByZeroSendsNothingButTakesThatRoundsNumerator() throws Exception {
		Composition c = new Composition();
		c.add(Division.class);
		c.add(Console.class);
		c.link(0, 1, 1, 1);
		c.load();
		OutputPort<Double> numerator = new OutputPort<Double>() {}, denominator = new OutputPort<Double>() {};
		connect(numerator, c.in(0, 2));
		connect(denominator, c.in(0, 3));
		c.start();
		// Trace: 1.0 over 0.0 sends nothing, then 3.0 over 2.0 gives 1.5. Had the zero round left
		// 1.0 waiting, the next pair would be 1.0/2.0 = 0.5, and the Console would not show 1.5
		// alone.
		numerator.send(1.0);
		denominator.send(0.0);
		numerator.send(3.0);
		denominator.send(2.0);
		assertEquals("#0:1.5\n", consoleShows(c.patch(1), "\n"));
	}

	@Test
	public void evenTellsEvenLongs() throws Exception {
		Composition c = new Composition();
		c.add(Even.class);
		c.add(Console.class);
		c.link(0, 0, 1, 1);
		c.load();
		OutputPort<Long> numbers = new OutputPort<Long>() {};
		connect(numbers, c.in(0, 0));
		c.start();
		numbers.send(4L);
		// Waiting for the first answer before sending 7 keeps the two lines in a known order.
		consoleShows(c.patch(1), "#0:true\n");
		numbers.send(7L);
		assertEquals("#0:true\n#0:false\n", consoleShows(c.patch(1), "#0:false\n"));
	}

	@Test
	public void runningTimeAnswersWithMillisecondsSinceStart() throws Exception {
		Composition c = new Composition();
		c.add(RunningTime.class);
		c.add(Stream.class);
		c.add(Console.class);
		c.link(0, 0, 1, 0).link(1, 0, 2, 1);
		c.load();
		c.start();
		String shown = consoleShows(c.patch(2), "\n");
		// The Console text looks like "#0: [#0:123\n"; the part after '[' up to the newline is
		// "#0:123", and removing "#0:" leaves 123.
		long millis = Long.parseLong(shown.substring(shown.indexOf('[') + 1, shown.indexOf('\n')).replace("#0:", ""));
		// The value counts from start, so it must be at least 0 and, on a fresh run, well under
		// five seconds.
		assertTrue(shown, millis >= 0 && millis < 5000);
	}

	@Test(timeout = 20000)
	public void vector3BuildsAVec3WithZeroForUnconnectedAxes() throws Exception {
		Composition c = new Composition();
		c.add(Slider.class);
		c.add(Vector3.class);
		// The slider feeds input 1, the y axis; x and z stay unconnected and read as zero.
		c.link(0, 0, 1, 1);
		c.load();
		slide(c, 0, 400);
		InputPort<Vec3> vectors = new InputPort<Vec3>() {};
		connect(c.out(1, 0), vectors);
		c.start();
		// get waits until the patch sends, so the test timeout bounds a patch that never does.
		Vec3 v = vectors.get();
		assertEquals(0.0, v.x, 0);
		assertEquals(0.4, v.y, 1e-9);
		assertEquals(0.0, v.z, 0);
	}

	@Test(timeout = 20000)
	public void stupidPrintsACounterWhileRunning() throws Exception {
		Composition c = new Composition();
		c.add(Stupid.class);
		c.load();
		PrintStream old = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		// System.out is swapped for a buffer so the patch's printing can be read; autoflush keeps
		// the text current.
		System.setOut(new PrintStream(text, true));
		try {
			c.start();
			await(() -> text.toString(), s -> s.contains("sending 1\n"));
			// Stopping inside the try ends the printing before the real System.out comes back in
			// finally.
			stop();
		} finally {
			System.setOut(old);
		}
		assertTrue(text.toString().contains("sending 1\n"));
	}
}
