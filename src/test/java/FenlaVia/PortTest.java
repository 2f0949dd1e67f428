/*
 * Checks the port layer directly: connection rules and their messages, the port tree under labels,
 * generic ports taking a type, the blocking stream buffer, port events replayed at load, and the
 * Structure datatype. Public ports are unwrapped with real to reach Connect, Disconnect and the
 * tree methods. refusal tries a connection and returns its refusal message, or null when the ports
 * were joined.
 */
package FenlaVia;

import static FenlaVia.Composition.*;
import static org.junit.Assert.*;

import FenlaVia.Datatypes.Structure;
import FenlaVia.Exceptions.ConnectException;
import FenlaVia.Implementation.PORTTEST;
import FenlaVia.Implementation.RealPort;
import FenlaVia.Ports.InputPort;
import FenlaVia.Ports.InputPortLabel;
import FenlaVia.Ports.InputStreamPort;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.OutputStreamPort;
import FenlaVia.Ports.Port;
import FenlaVia.Stream.Close;
import FenlaVia.Stream.Open;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

import Patch.Output.Console;
import Patch.Stream.Stream;
import Patch.Static.Static_String;

public class PortTest {

	static RealPort<?> real(Port p) {
		return RealPort.get(p);
	}

	static String refusal(Port a, Port b) {
		try {
			// A successful Connect leaves the ports joined, so later refusals in the same test see
			// that state.
			real(a).Connect(real(b));
			return null;
		} catch (ConnectException e) {
			return e.getMessage();
		}
	}

	@Test
	public void portDemoPrintsEventsAndLabelTree() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		// The demo's printing is captured, and System.out comes back in finally even if main
		// throws.
		System.setOut(new PrintStream(text, true));
		try {
			PORTTEST.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String out = text.toString();
		assertTrue(out, out.startsWith("Connecting "));
		assertTrue(out, out.contains("\nDisconnecting "));
		assertTrue(out, out.contains("InputPortLabel \n\tInputPort<Integer> \n"));
	}

	@Test
	public void connectRefusesWhatCannotBeJoined() throws Exception {
		OutputPort<Double> outDouble = new OutputPort<Double>() {};
		OutputPort<String> outString = new OutputPort<String>() {};
		InputPort<Double> inDouble = new InputPort<Double>() {};
		InputPort<Number> inNumber = new InputPort<Number>() {};
		InputStreamPort<Double> inStream = new InputStreamPort<Double>() {};
		OutputStreamPort<Double> outStream = new OutputStreamPort<Double>() {};

		assertEquals("Unable to Connect to a Label", refusal(new OutputPortLabel(), inDouble));
		assertEquals("Unable to Connect to a Label", refusal(outDouble, new InputPortLabel()));
		assertEquals("Unable to connect a OutputPort with a OutputPort", refusal(outDouble, outString));
		assertEquals("Unable to connect a InputPort with a InputPort", refusal(inDouble, inNumber));
		assertEquals("Unable to connect a Non StreamPort to a StreamPort", refusal(outDouble, inStream));
		assertEquals("Unable to connect a Non StreamPort to a StreamPort", refusal(outStream, inDouble));
		assertEquals("Unable to Connect ... both ports are generic ... ",
				refusal(new OutputPort<Object>() {}.setType(null), new InputPort<Object>() {}.setType(null)));
		// The failed type match then leaves neither port joined, as the next line checks.
		assertEquals("Datatypes would not match !!!", refusal(outString, inDouble));
		assertFalse(outString.isConnected() || inDouble.isConnected());

		// a typed port may feed a generic one that takes no type
		assertNull(refusal(new OutputPort<Double>() {}, new InputPort<Object>() {}.setType(null)));
		// a subtype may feed its supertype, from either side
		assertNull(refusal(inNumber, outDouble));
		assertSame(real(outDouble), real(inNumber).getConnected());
		// outDouble is already joined to inNumber, so a second input is refused.
		assertEquals("allready connected", refusal(outDouble, inDouble));
		// Disconnecting from the input side frees the output too.
		real(inNumber).Disconnect();
		assertFalse(outDouble.isConnected());
	}

	@Test
	public void portTreeKeepsItsLinksWhenPortsAreRemoved() throws Exception {
		InputPortLabel label = new InputPortLabel();
		InputPort<Integer> first = new InputPort<Integer>() {}, sibling = new InputPort<Integer>() {};
		InputPort<Integer> second = new InputPort<Integer>() {}, third = new InputPort<Integer>() {};
		label.addChild(first).addChild(second).addChild(third);
		first.add(sibling);
		// sibling is placed right after first, at index 1.
		assertEquals(1, real(sibling).getPortIndex());
		// the first child leaves its sibling in its place, and the later children stay reachable
		first.remove();
		second.remove();
		// Five members, the label and four ports, less the two removed leave the label, sibling
		// and third.
		assertEquals(3, real(label).getPorts().size());
		assertTrue(real(label).getPorts().contains(real(third)));
		// an iterator removes the port it returned
		java.util.Iterator<Port> children = label.childs().iterator();
		assertSame(sibling, children.next());
		children.remove();
		// Removing sibling leaves the label and third.
		assertEquals(2, real(label).getPorts().size());
		assertTrue(real(label).getPorts().contains(real(third)));
	}

	@Test
	public void aGenericPatchTakesTheTypeOfItsFirstConnection() throws Exception {
		Patch_2 stream = new Stream();
		stream.init();
		OutputPort<Double> source = new OutputPort<Double>() {};
		InputStreamPort<String> text = new InputStreamPort<String>() {};
		// The Stream's input takes Double from its first connection, and its output follows, so a
		// String input is refused below.
		real(source).Connect(real(stream.getInputPorts()));
		assertEquals(Double.class, stream.getOutputPorts().getType());
		assertEquals("Datatypes would not match !!!", refusal(stream.getOutputPorts(), text));
		real(source).Disconnect();
		// With its only connection gone, the output goes back to no type.
		assertNull(stream.getOutputPorts().getType());
	}

	@Test(timeout = 10000)
	public void ringBufferBlocksAndCarriesStreamMarkers() throws Exception {
		OutputStreamPort<Integer> out = new OutputStreamPort<Integer>() {};
		InputStreamPort<Integer> in = new InputStreamPort<Integer>() {};
		// Worked count: Open and eight values fill nine slots, Close makes ten, and 99 would be
		// the eleventh, so the writer thread blocks on it until the reader takes a packet.
		real(out).Connect(real(in));
		out.sendOpen();
		for (int i = 0; i < 8; i++) {
			out.send(i);
		}
		AtomicBoolean sent = new AtomicBoolean();
		Thread writer = new Thread(() -> {
			out.sendClose();
			out.send(99);
			sent.set(true);
		});
		writer.start();
		// The pause gives the writer time to reach the blocked send.
		Thread.sleep(300);
		assertFalse("the eleventh packet waits for room", sent.get());
		try {
			// Taking the Open marker frees one slot, which lets the writer finish.
			in.get();
			fail("Open expected");
		} catch (Open e) {
		}
		writer.join(2000);
		assertTrue(sent.get());
		for (int i = 0; i < 8; i++) {
			assertEquals(Integer.valueOf(i), in.get());
		}
		try {
			in.get();
			fail("Close expected");
		} catch (Close e) {
		}
		// 99 follows the Close in order, so a value sent after a stream has ended is kept.
		assertEquals(Integer.valueOf(99), in.get());
		// a plain reader sees the markers as null
		OutputStreamPort<Integer> out2 = new OutputStreamPort<Integer>() {};
		FenlaVia.Ports.InputMixedPort<Integer> mixed = new FenlaVia.Ports.InputMixedPort<Integer>() {};
		InputPort<Integer> plain = new InputPort<Integer>() {};
		OutputPort<Integer> out3 = new OutputPort<Integer>() {};
		real(out3).Connect(real(plain));
		real(out2).Connect(real(mixed));
		out3.send(null);
		assertNull(plain.get());
		Thread later = new Thread(() -> {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			out3.send(5);
		});
		later.start();
		// Nothing is buffered, so get waits until the other thread sends 5 after 200 ms.
		assertEquals("an empty buffer blocks until data comes", Integer.valueOf(5), plain.get());
	}

	@Test
	public void addedAndRemovedPortsAreReplayedAtLoad() throws Exception {
		Composition c = new Composition();
		c.add(Static_String.class, "third");
		// add three inputs after the first, then remove the second: label, #0, #1, #2
		c.add(Console.class, null, added(true, 0), added(true, 0), added(true, 0), new PatchContainerEvent(true, 2, false));
		// The link names input 3, which exists only once the recorded additions and removal are
		// applied, so load must apply them before linking.
		c.link(0, 1, 1, 3);
		c.load();
		Patch_2 console = c.patch(1);
		RealPort<?> inputs = real(console.getInputPorts());
		assertEquals(4, inputs.getPorts().size());
		assertEquals("#2", inputs.getPortRoot(3).getName());
		assertEquals(3, inputs.getPortRoot(3).getPortIndexRoot());
		assertTrue(inputs.getPortRoot(3).isConnected());
		c.start();
		consoleShows(console, "#2:third");
		stop();
	}

	@Test
	public void structureKeepsSlotsForNamedMembers() throws Exception {
		Structure inner = new Structure("inner").put("k", "v");
		// Putting "a" again replaces its value in slot 0; "free" takes slot 1 without a key,
		// giving three members and two keys.
		Structure s = new Structure("outer").put("a", 1).add("free").put("b", inner).put("a", 2);
		assertEquals(3, s.getCount());
		assertEquals(2, s.getKeyCount());
		assertEquals(2, s.get("a"));
		assertEquals(2, s.get(0));
		assertEquals("free", s.get(1));
		assertNull(s.get("missing"));
		// toString prints each slot's index, its key or " - " when it has none, and its value,
		// with nested Structures one tab deeper.
		assertEquals("<Structure> \"outer\" - Members:3\n\t0 \"a\": 2\n\t1  - : free\n"
				+ "\t2 \"b\": <Structure> \"inner\" - Members:1\n\t\t0 \"k\": v\n\n", s.toString());
	}
}
