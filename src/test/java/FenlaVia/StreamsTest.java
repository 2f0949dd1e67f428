/*
 * Checks the stream patches by wiring them in a Composition and reading the Console text they
 * produce. Patches are referred to by the order they were added, so link(0, 1, 2, 0) joins output
 * 1 of the first patch to input 0 of the third. Test ports are joined by connect to feed input
 * streams or values directly. In the Console text, each value is written as "#n:value" followed by
 * a newline, where n counts the Console's inputs from its first linked one, and a stream appears
 * between " [" and " ]" markers. stopRun calls stop after each test.
 */
package FenlaVia;

import static FenlaVia.Composition.*;
import static org.junit.Assert.*;

import FenlaVia.Ports.InputStreamPort;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.OutputStreamPort;

import java.util.Vector;

import javax.swing.JList;

import org.junit.After;
import org.junit.Test;

import Patch.Add;
import Patch.Clone;
import Patch.For;
import Patch.SimpleGenericBuffer;
import Patch.keep;
import Patch.OSM.Any_TRUE;
import Patch.OSM.Filter;
import Patch.OSM.Select;
import Patch.OSM.Sort;
import Patch.OSM.Stream_Empty;
import Patch.OSM.Stream_Split;
import Patch.OSM.Streams_Merge;
import Patch.Output.Console;
import Patch.Static.Static_String;
import Patch.Stream.Stream;
import Patch.Stream.StreamMake;

public class StreamsTest {

	@After
	public void stopRun() {
		stop();
	}

	/** A test port that sends the values as one stream. */
	@SafeVarargs
	static <T> void stream(OutputStreamPort<T> port, T... values) {
		// Open, each value, then close, so an empty values list still sends an empty stream.
		port.sendOpen();
		for (T v : values) {
			port.send(v);
		}
		port.sendClose();
	}

	@Test
	public void streamWrapsOneValueOfEachInputPerRound() throws Exception {
		Composition c = new Composition();
		c.add(Static_String.class, "a");
		c.add(Static_String.class, "b");
		c.add(Stream.class, null, added(true, 0));
		c.add(Console.class);
		c.link(0, 1, 2, 0).link(1, 1, 2, 1).link(2, 0, 3, 1);
		c.load();
		c.start();
		// Only the first round is checked, because the Stream keeps producing rounds while the run
		// goes on.
		assertTrue(consoleShows(c.patch(3), "]").startsWith("#0: [#0:a\n#0:b\n#0: ]"));
	}

	@Test
	public void streamMakeSendsCountValuesAsOneStream() throws Exception {
		Composition c = new Composition();
		c.add(Static_String.class, "x");
		c.add(StreamMake.class);
		c.add(Console.class);
		c.link(0, 1, 1, 2).link(1, 1, 2, 1);
		c.load();
		OutputPort<Integer> count = new OutputPort<Integer>() {};
		connect(count, c.in(1, 1));
		c.start();
		count.send(2);
		// Count 2 on input 1 turns the single "x" into one stream of two values.
		assertEquals("#0: [#0:x\n#0:x\n#0: ]", consoleShows(c.patch(2), "]"));
	}

	@Test
	public void forRegroupsTheInStreamByTheForStreamsLength() throws Exception {
		Composition c = new Composition();
		// the In stream's patch is placed first, so its groups usually open before a For count
		c.add(Static_String.class, "w");
		c.add(Stream.class);
		c.add(Static_String.class, "a");
		c.add(Static_String.class, "b");
		c.add(Stream.class, null, added(true, 0));
		c.add(For.class);
		c.add(Console.class);
		c.add(Console.class);
		// The In stream from patch 1 goes to For input 2, and the [a, b] stream from patch 4 goes
		// to input 1.
		c.link(0, 1, 1, 0).link(2, 1, 4, 0).link(3, 1, 4, 1).link(4, 0, 5, 1).link(1, 0, 5, 2);
		c.link(5, 1, 6, 1).link(5, 2, 7, 1);
		c.load();
		c.start();
		String out = consoleShows(c.patch(7), "#0: ]#0: [");
		// Each group of the In stream is cut to two values, the length of [a, b].
		assertTrue(out, out.startsWith("#0: [#0:w\n#0:w\n#0: ]#0: ["));
		assertTrue(console(c.patch(6)).startsWith("#0:a\n#0:b\n"));
	}

	@Test
	public void cloneSendsEachValueToEveryOutputOfThePair() throws Exception {
		Composition c = new Composition();
		c.add(Clone.class, null, added(true, 0), added(false, 1));
		c.add(Add.class);
		c.add(Console.class, null, added(true, 0));
		// the outputs are joined before anything reaches the input; one of them to a Double input
		c.link(0, 2, 1, 0).link(0, 3, 2, 1).link(1, 0, 2, 2);
		c.load();
		// The check runs right after load, so it shows the link to Add's typed input took hold
		// before any value had set a type.
		assertTrue(c.in(1, 0).isConnected());
		OutputPort<Double> values = new OutputPort<Double>() {};
		connect(values, c.in(0, 1));
		c.start();
		values.send(2.5);
		String shown = consoleShows(c.patch(2), "#1:2.5");
		// #1 is the value after passing through Add, and #0 is the clone's direct copy. Both must
		// show 2.5.
		assertTrue(shown, shown.contains("#0:2.5"));
	}

	@Test
	public void keepResendsThePairsLastValueOnEveryRequest() throws Exception {
		Composition c = new Composition();
		c.add(Static_String.class, "kept");
		c.add(keep.class, null, added(true, 0));
		c.add(Stream.class);
		c.add(Console.class);
		c.link(0, 2, 1, 1).link(1, 1, 2, 0).link(2, 0, 3, 1);
		c.load();
		c.start();
		// Three rounds each holding "kept" show that the single string was resent on every
		// request.
		consoleShows(c.patch(3), "#0:kept\n#0: ]#0: [#0:kept\n#0: ]#0: [#0:kept");
	}

	@Test
	public void simpleGenericBufferReplaysAllOnEachTrigger() throws Exception {
		Composition c = new Composition();
		c.add(Static_String.class, "stored");
		c.add(SimpleGenericBuffer.class);
		c.add(Console.class);
		c.link(0, 2, 1, 0).link(1, 0, 2, 1);
		c.load();
		OutputPort<Object> trigger = new OutputPort<Object>() {};
		connect(trigger, c.in(1, 1));
		c.start();
		Vector<?> buffer = (Vector<?>) field(c.patch(1), "buffer");
		// Waiting until the buffer holds one value keeps the first trigger from arriving before
		// anything has been stored.
		await(() -> buffer.size(), n -> n == 1);
		trigger.send("go");
		// Waiting for the first replay keeps the second trigger's output from being mixed into
		// this read.
		consoleShows(c.patch(2), "#0:stored\n");
		trigger.send("go");
		assertEquals("#0:stored\n#0:stored\n", consoleShows(c.patch(2), "#0:stored\n#0:stored\n"));
	}

	@Test
	public void streamSplitCopiesAndStreamMergeConcatenates() throws Exception {
		Composition c = new Composition();
		c.add(Static_String.class, "a");
		c.add(Stream.class);
		c.add(Stream_Split.class, null, added(false, 0));
		c.add(Streams_Merge.class, null, added(true, 0));
		c.add(Console.class);
		c.link(0, 1, 1, 0).link(1, 0, 2, 1).link(2, 1, 3, 1).link(2, 2, 3, 2).link(3, 1, 4, 1);
		c.load();
		c.start();
		// The split sends the same [a] to both merge inputs, so the merged stream holds "a" twice.
		assertTrue(consoleShows(c.patch(4), "]").startsWith("#0: [#0:a\n#0:a\n#0: ]"));
	}

	@Test
	public void streamMergeTakesItsTypeWhenOutIsJoinedFirst() throws Exception {
		Streams_Merge merge = new Streams_Merge();
		// init is called on a bare patch outside any Composition, so only its ports are exercised.
		merge.init();
		connect(merge.getOutputPorts().childs().iterator().next(), new InputStreamPort<String>() {});
		// Joining the output to a String port first gives the input the String type.
		assertEquals(String.class, merge.getInputPorts().childs().iterator().next().getType());
		// a generic source fits the typed input
		connect(new OutputStreamPort<Object>() {}.setType(null), merge.getInputPorts().childs().iterator().next());
		assertTrue(merge.getInputPorts().childs().iterator().next().isConnected());
	}

	@Test
	public void streamMergeWithoutAConnectedInputSendsNothing() throws Exception {
		Composition c = new Composition();
		c.add(Streams_Merge.class);
		c.add(Console.class);
		c.link(0, 1, 1, 1);
		c.load();
		c.start();
		// The sleep gives the started patch time to send. The test then expects nothing, not even
		// an empty stream.
		Thread.sleep(500);
		assertEquals("", console(c.patch(1)));
	}

	@Test
	public void streamEmptyTellsEmptyStreams() throws Exception {
		Composition c = new Composition();
		c.add(Stream.class);
		c.add(Stream_Empty.class);
		c.add(Static_String.class, "a");
		c.add(Stream.class);
		c.add(Stream_Empty.class);
		c.add(Console.class, null, added(true, 0));
		// Patch 0 is a Stream with no inputs, so it sends empty streams, which show as #0. The "a"
		// stream shows as #1.
		c.link(0, 0, 1, 1).link(2, 1, 3, 0).link(3, 0, 4, 1).link(1, 1, 5, 1).link(4, 1, 5, 2);
		c.load();
		c.start();
		String shown = consoleShows(c.patch(5), "#1:false");
		assertTrue(shown, shown.contains("#0:true"));
	}

	@Test
	public void anyTellsWhetherAStreamHeldTrue() throws Exception {
		Composition c = new Composition();
		c.add(Any_TRUE.class);
		c.add(Console.class);
		c.link(0, 1, 1, 1);
		c.load();
		OutputStreamPort<Boolean> in = new OutputStreamPort<Boolean>() {};
		connect(in, c.in(0, 1));
		c.start();
		stream(in, false, true, false);
		stream(in, false);
		// One result is shown per stream: true for the stream holding a true, false for the stream
		// of a lone false.
		assertEquals("#0:true\n#0:false\n", consoleShows(c.patch(1), "#0:false\n"));
	}

	@Test
	public void filterSplitsByTheBoolean() throws Exception {
		Composition c = new Composition();
		c.add(Filter.class);
		c.add(Console.class);
		c.add(Console.class);
		c.link(0, 1, 1, 1).link(0, 2, 2, 1);
		c.load();
		OutputStreamPort<String> in = new OutputStreamPort<String>() {};
		OutputPort<Boolean> keep = new OutputPort<Boolean>() {};
		connect(in, c.in(0, 1));
		connect(keep, c.in(0, 2));
		c.start();
		stream(in, "kept", "dropped");
		// The booleans pair with the stream's values in order, so "kept" goes to output 1 and
		// "dropped" to output 2.
		keep.send(true);
		keep.send(false);
		assertEquals("#0: [#0:kept\n#0: ]", consoleShows(c.patch(1), "]"));
		assertEquals("#0: [#0:dropped\n#0: ]", consoleShows(c.patch(2), "]"));
	}

	@Test
	public void sortOrdersAStreamByItsKeys() throws Exception {
		Composition c = new Composition();
		c.add(Sort.class);
		c.add(Console.class);
		c.add(Console.class);
		c.link(0, 1, 1, 1).link(0, 2, 2, 1);
		c.load();
		OutputStreamPort<String> items = new OutputStreamPort<String>() {};
		OutputStreamPort<Double> keys = new OutputStreamPort<Double>() {};
		connect(items, c.in(0, 1));
		connect(keys, c.in(0, 2));
		c.start();
		stream(items, "x", "y", "z");
		stream(keys, 3.0, 1.0, 2.0);
		// The keys 3, 1, 2 order the items as y, z, x, and output 2 sends the keys themselves in
		// sorted order.
		assertEquals("#0: [#0:y\n#0:z\n#0:x\n#0: ]", consoleShows(c.patch(1), "]"));
		assertEquals("#0: [#0:1.0\n#0:2.0\n#0:3.0\n#0: ]", consoleShows(c.patch(2), "]"));
	}

	@Test
	public void selectListsTheLastStreamAndSendsTheSelection() throws Exception {
		Composition c = new Composition();
		c.add(Select.class);
		c.add(Console.class);
		c.add(Console.class);
		c.link(0, 1, 1, 1).link(0, 2, 2, 1);
		c.load();
		OutputStreamPort<String> in = new OutputStreamPort<String>() {};
		connect(in, c.in(0, 1));
		c.start();
		stream(in, "p", "q");
		JList<?> list = (JList<?>) field(c.patch(0), "list");
		// The list only fills once the stream has arrived, so selecting earlier would find no
		// index 1.
		await(() -> list.getModel().getSize(), n -> n == 2);
		onEdt(() -> list.setSelectedIndex(1));
		// An empty stream comes out before the selection is made, then one holding the selected
		// "q".
		assertEquals("#0: [#0: ]#0: [#0:q\n#0: ]", consoleShows(c.patch(1), "#0:q\n#0: ]"));
		assertEquals("#0:true\n", consoleShows(c.patch(2), "\n"));
	}
}
