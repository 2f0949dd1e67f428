/*
 * Runs the OSM patches over a small test file, which a static file chooser hands to an OSM File
 * Reader, and checks the nodes, ways, relations, tag keys and bounds they produce. The reader's
 * numbered outputs are linked to filters, tag readers, length patches or renderers, and results
 * are read from Console text, counted with count and parsed with lengths. Render tests draw
 * through an OSM Camera into a RenderWindow and count coloured pixels through RenderingTest. Some
 * tests feed files and triggers through test-owned ports instead.
 */
package FenlaVia;

import static FenlaVia.Composition.*;
import static org.junit.Assert.*;

import FenlaVia.Ports.InputStreamPort;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Stream.Close;
import FenlaVia.Stream.Open;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import Patch.DataSource.osmfilereader;
import Patch.Input.Slider;
import Patch.OSM.Color_Pool;
import Patch.OSM.FileReader;
import Patch.OSM.Filter_Building;
import Patch.OSM.Filter_Night_Lines;
import Patch.OSM.Filter_Route;
import Patch.OSM.Filter_Speed_Camera;
import Patch.OSM.Filter_Subways;
import Patch.OSM.Filter_Tag;
import Patch.OSM.Filter_Trams;
import Patch.OSM.Node;
import Patch.OSM.Node_Get_Tags;
import Patch.OSM.Node_has_Tag;
import Patch.OSM.OSMCamera;
import Patch.OSM.Relation_Get_Tags;
import Patch.OSM.Relations_Length;
import Patch.OSM.Render_Nodes;
import Patch.OSM.Render_Relations;
import Patch.OSM.Render_Ways;
import Patch.OSM.String_Contains;
import Patch.OSM.Way_Get_Nodes;
import Patch.OSM.Way_Get_Tags;
import Patch.OSM.Ways_Length;
import Patch.Output.Console;
import Patch.Output.Rendering.RenderWindow;
import Patch.Static.FileOpen;
import Patch.Static.Static_String;
import Patch.Static.Color.Static_Color;
import Patch.Stream.Stream;

public class OsmTest {

	static final File OSM = new File("src/test/data/small.osm").getAbsoluteFile();
	/**
	 * Output indices of the OSM File Reader; its input 1 takes the file and input 2 the trigger,
	 * as the links below use.
	 */
	static final int NODES = 1, WAYS = 2, RELATIONS = 3, TAG_KEYS = 4, BOUNDS = 5, RESET = 6;

	@After
	public void stopRun() {
		stop();
	}

	/** The file chosen in a Static File Chooser, read by an OSM File Reader; returns the reader. */
	static int reader(Composition c) {
		int file = c.add(FileOpen.class, OSM);
		int reader = c.add(FileReader.class);
		// FileOpen's output 0 hands its file to the reader's input 1.
		c.link(file, 0, reader, 1);
		return reader;
	}

	static int count(String text, String part) {
		// Limit -1 keeps trailing empty pieces so a match at the end still counts: "aXbX" split on
		// "X" gives ["a","b",""], length 3, count 2. Quoting makes regex characters match
		// literally.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	/** What a fixed filter sends on Out and on Filtered for one stream of the reader. */
	static String[] filter(Class<?> filter, int stream) {
		Composition c = new Composition();
		int reader = reader(c);
		int f = c.add(filter);
		int out = c.add(Console.class);
		int filtered = c.add(Console.class);
		// A filter takes the stream on input 1 and splits it: output 1 carries what it keeps,
		// output 2 what it drops.
		c.link(reader, stream, f, 1).link(f, 1, out, 1).link(f, 2, filtered, 1);
		c.load();
		c.start();
		// Each Console is read once its stream has closed with "#0: ]".
		return new String[] {consoleShows(c.patch(out), "#0: ]"), consoleShows(c.patch(filtered), "#0: ]")};
	}

	/** One value per element of a reader stream, through a patch with a Tag input. */
	static String perTag(Class<?> patch, int stream, String tag, int output, String until) {
		Composition c = new Composition();
		int reader = reader(c);
		int p = c.add(patch);
		int name = c.add(Static_String.class, tag);
		int console = c.add(Console.class);
		// The tag name from the Static String goes to input 2 of the patch.
		c.link(reader, stream, p, 1).link(name, 1, p, 2).link(p, output, console, 1);
		c.load();
		c.start();
		return consoleShows(c.patch(console), until);
	}

	@Test
	public void fileReaderSendsTheFileAndResendsOnTrigger() throws Exception {
		Composition c = new Composition();
		int reader = reader(c);
		int nodes = c.add(Console.class);
		int keys = c.add(Console.class);
		int bounds = c.add(Console.class);
		int reset = c.add(Console.class);
		c.link(reader, NODES, nodes, 1).link(reader, TAG_KEYS, keys, 1).link(reader, BOUNDS, bounds, 1).link(reader, RESET, reset, 1);
		c.load();
		OutputPort<Object> trigger = new OutputPort<Object>() {};
		connect(trigger, c.in(reader, 2));
		c.start();
		String shown = consoleShows(c.patch(nodes), "#0: ]");
		// The test file holds three nodes, so one full stream counts three "Node ID+".
		assertEquals(3, count(shown, "Node ID+"));
		assertTrue(shown, shown.contains("Node ID+3000000003 lat:50.1 lon:8.1"));
		String tagKeys = consoleShows(c.patch(keys), "#0: ]");
		for (String key : new String[] {"highway", "name", "building", "type", "route", "by_night"}) {
			assertTrue(tagKeys, tagKeys.contains("#0:" + key + "\n"));
		}
		assertTrue(consoleShows(c.patch(bounds), "maxlon").contains("minlat:50.0"));
		// Reset stays silent until a trigger arrives.
		assertEquals("", console(c.patch(reset)));
		// A trigger on input 2 makes reset send true and the file go out again, so the node
		// Console then holds six nodes in all.
		trigger.send("again");
		assertEquals("#0:true\n", consoleShows(c.patch(reset), "\n"));
		assertEquals(6, count(await(() -> console(c.patch(nodes)), t -> count(t, "Node ID+") == 6), "Node ID+"));
	}

	/** A temporary .osm file with the given text. */
	static File osm(String text) throws Exception {
		File f = File.createTempFile("map", ".osm");
		f.deleteOnExit();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	/** A file whose node lacks its latitude. */
	static final String BROKEN = "<osm><node id=\"1\" lon=\"8.0\"/></osm>";

	/** The number of values in the next stream on the port. */
	static int streamSize(InputStreamPort<?> port) throws Exception {
		// A stream marker arrives from get as a thrown Open or Close: Open is skipped, each value
		// counted, and Close ends the count.
		int n = 0;
		while (true) {
			try {
				port.get();
				n++;
			} catch (Open e) {
			} catch (Close e) {
				return n;
			}
		}
	}

	@Test(timeout = 60000)
	public void fileReaderGoesOnAfterABrokenFileAndATriggerWaitsForTheFileBeingRead() throws Exception {
		StringBuilder big = new StringBuilder("<osm>\n");
		// 50000 nodes make the reading long enough for the trigger to arrive while it is still
		// going on.
		for (int i = 1; i <= 50000; i++) {
			big.append("<node id=\"").append(i).append("\" lat=\"50.0\" lon=\"8.0\"/>\n");
		}
		Composition c = new Composition();
		int reader = c.add(FileReader.class);
		c.load();
		OutputPort<File> files = new OutputPort<File>() {};
		OutputPort<Object> trigger = new OutputPort<Object>() {};
		InputStreamPort<Node> nodes = new InputStreamPort<Node>() {};
		connect(files, c.in(reader, 1));
		connect(trigger, c.in(reader, 2));
		connect(c.out(reader, NODES), nodes);
		c.start();
		// The broken file comes first, so the reader must move past it; since the first stream
		// counted below holds 50000 nodes, the broken file adds no stream of its own.
		files.send(osm(BROKEN));
		files.send(osm(big.append("</osm>\n").toString()));
		FileReader r = c.patch(reader);
		// nodebuf becomes non-empty once the big file is being read, so the trigger below lands
		// mid-read.
		while (r.nodebuf.isEmpty()) {
			Thread.sleep(1);
		}
		trigger.send("while reading");
		// The first stream is the file as read, the second the trigger's resend; both are full, so
		// the trigger waited for the reading to finish rather than sending part of the file.
		assertEquals(50000, streamSize(nodes));
		assertEquals(50000, streamSize(nodes));
	}

	@Test
	public void structureReaderSendsTheWholeFile() throws Exception {
		Composition c = new Composition();
		int reader = c.add(osmfilereader.class);
		int console = c.add(Console.class);
		c.link(reader, 0, console, 1);
		c.load();
		OutputPort<File> files = new OutputPort<File>() {};
		connect(files, c.in(reader, 0));
		c.start();
		// a broken file is skipped, and the next one is read
		files.send(osm(BROKEN));
		files.send(OSM);
		String shown = consoleShows(c.patch(console), "\"relation\"");
		// The whole file arrives as one Structure, printed by its toString, with members keyed by
		// element id.
		assertTrue(shown, shown.startsWith("#0:<Structure> \"XML\" - Members:4"));
		assertTrue(shown, shown.contains("\"3000000003\": <Structure> \"3000000003\""));
		assertTrue(shown, shown.contains("\"id\": 5000000002"));
		assertTrue(shown, shown.contains("\"maxlat\": 50.2"));
	}

	@Test
	public void filterBuildings() throws Exception {
		String[] out = filter(Filter_Building.class, WAYS);
		assertTrue(out[0], out[0].contains("Way ID+4000000001") && !out[0].contains("4000000002"));
		assertTrue(out[1], out[1].contains("Way ID+4000000002") && !out[1].contains("4000000001"));
	}

	@Test
	public void filterRoute() throws Exception {
		String[] out = filter(Filter_Route.class, RELATIONS);
		assertEquals(2, count(out[0], "Relation ID"));
		// Two relations are routes; 5000000003 is the one dropped.
		assertTrue(out[1], out[1].contains("Relation ID 5000000003"));
	}

	@Test
	public void filterSubways() throws Exception {
		String[] out = filter(Filter_Subways.class, RELATIONS);
		assertTrue(out[0], out[0].contains("Relation ID 5000000002") && count(out[0], "Relation ID") == 1);
		assertEquals(2, count(out[1], "Relation ID"));
	}

	@Test
	public void filterTrams() throws Exception {
		String[] out = filter(Filter_Trams.class, RELATIONS);
		assertTrue(out[0], out[0].contains("Relation ID 5000000001") && count(out[0], "Relation ID") == 1);
	}

	@Test
	public void filterNightLines() throws Exception {
		String[] out = filter(Filter_Night_Lines.class, RELATIONS);
		assertTrue(out[0], out[0].contains("Relation ID 5000000002") && count(out[0], "Relation ID") == 1);
		assertEquals(2, count(out[1], "Relation ID"));
	}

	@Test
	public void filterSpeedCamera() throws Exception {
		String[] out = filter(Filter_Speed_Camera.class, NODES);
		assertTrue(out[0], out[0].contains("Node ID+3000000001") && count(out[0], "Node ID+") == 1);
		assertEquals(2, count(out[1], "Node ID+"));
	}

	@Test
	public void filterTagKeepsElementsWithTheKeyAndValue() throws Exception {
		Composition c = new Composition();
		int reader = reader(c);
		int f = c.add(Filter_Tag.class);
		int key = c.add(Static_String.class, "highway");
		int value = c.add(Static_String.class, "residential");
		int out = c.add(Console.class);
		int filtered = c.add(Console.class);
		c.link(reader, WAYS, f, 1).link(key, 1, f, 2).link(value, 1, f, 3).link(f, 1, out, 1).link(f, 2, filtered, 1);
		c.load();
		c.start();
		String kept = consoleShows(c.patch(out), "#0: ]");
		assertTrue(kept, kept.contains("Way ID+4000000002") && count(kept, "Way ID+") == 1);
		assertTrue(consoleShows(c.patch(filtered), "#0: ]").contains("Way ID+4000000001"));
	}

	@Test
	public void nodeHasTag() throws Exception {
		// perTag waits for the first true; the pause lets the remaining answers arrive.
		String shown = perTag(Node_has_Tag.class, NODES, "name", 2, "#0:true\n");
		Thread.sleep(300);
		// Patch 4 is the Console, after file, reader, patch and tag name; two of the three nodes
		// have no name.
		assertEquals(shown, 2, count(console(containers().get(4).getPatch()), "#0:false\n"));
	}

	@Test
	public void nodesGetTag() throws Exception {
		// Only one node carries a name, so its stream holds that value alone.
		assertEquals("#0: [#0:Market Square\n#0: ]", perTag(Node_Get_Tags.class, NODES, "name", 2, "#0: ]"));
	}

	@Test
	public void wayGetTag() throws Exception {
		String shown = perTag(Way_Get_Tags.class, WAYS, "highway", 2, "#0: [#0:residential\n#0: ]");
		// The way without a highway tag yields an empty stream.
		assertTrue(shown, shown.contains("#0: [#0: ]"));
	}

	@Test
	public void relationGetTags() throws Exception {
		String shown = perTag(Relation_Get_Tags.class, RELATIONS, "route", 2, "#0:subway\n#0: ]");
		assertTrue(shown, shown.contains("#0: [#0:tram\n#0: ]"));
	}

	@Test
	public void wayGetNodes() throws Exception {
		Composition c = new Composition();
		int reader = reader(c);
		int p = c.add(Way_Get_Nodes.class);
		int console = c.add(Console.class);
		c.link(reader, WAYS, p, 1).link(p, 2, console, 1);
		c.load();
		c.start();
		// Two closing brackets mean one node stream per way has ended.
		String shown = await(() -> console(c.patch(console)), t -> count(t, "]") == 2);
		assertEquals(shown, 4, count(shown, "Node ID+"));
		assertTrue(shown, shown.contains("#0: [#0:Node ID+3000000002"));
	}

	@Test
	public void stringContainsLooksInsideTheText() throws Exception {
		Composition c = new Composition();
		int reader = reader(c);
		int tags = c.add(Way_Get_Tags.class);
		int key = c.add(Static_String.class, "highway");
		int contains = c.add(String_Contains.class);
		int text = c.add(Static_String.class, "dent");
		int console = c.add(Console.class);
		c.link(reader, WAYS, tags, 1).link(key, 1, tags, 2).link(tags, 2, contains, 1).link(text, 1, contains, 2)
				.link(contains, 1, console, 1);
		c.load();
		c.start();
		assertEquals("String Contains", ((Patch_2) c.patch(contains)).getName());
		// "dent" is inside "residential", the highway value, so only true is expected.
		String shown = consoleShows(c.patch(console), "#0:true\n");
		assertFalse(shown, shown.contains("#0:false"));
	}

	static double[] lengths(String shown) {
		// Worked example: "#0: [#0:1.5\n#0:0.5\n#0: ]" becomes "1.5\n0.5", then parsed and sorted
		// to [0.5, 1.5].
		String[] parts = shown.replace("#0: [", "").replace("#0: ]", "").replace("#0:", "").trim().split("\n");
		double[] d = new double[parts.length];
		for (int i = 0; i < d.length; i++) {
			d[i] = Double.parseDouble(parts[i]);
		}
		java.util.Arrays.sort(d);
		return d;
	}

	/** The lengths a length patch sends for one reader stream, smallest first. */
	static double[] lengthsOf(Class<?> patch, int stream) {
		Composition c = new Composition();
		int reader = reader(c);
		int p = c.add(patch);
		int console = c.add(Console.class);
		// Length patches take the stream on input 1 and send lengths on output 2.
		c.link(reader, stream, p, 1).link(p, 2, console, 1);
		c.load();
		c.start();
		return lengths(consoleShows(c.patch(console), "#0: ]"));
	}

	@Test
	public void waysGetLengthInKilometres() throws Exception {
		double[] km = lengthsOf(Ways_Length.class, WAYS);
		assertEquals(2, km.length);
		assertEquals(100.32, km[0], 0.05);
		assertEquals(111.19, km[1], 0.05);
	}

	@Test
	public void relationsLengthAddsWaysAndMemberRelations() throws Exception {
		double[] km = lengthsOf(Relations_Length.class, RELATIONS);
		assertEquals(3, km.length);
		assertEquals(0, km[0], 0);
		assertEquals(111.19, km[1], 0.05);
		// Sorted, one relation measures 0, and the largest, 211.52, matches the two way lengths
		// added (100.32 + 111.19 = 211.51, within 0.05).
		assertEquals(211.52, km[2], 0.05);
	}

	@Test
	public void colorPoolHandsOutItsColoursInTurnUntilReset() throws Exception {
		Composition c = new Composition();
		int pool = c.add(Color_Pool.class);
		int stream = c.add(Stream.class);
		int console = c.add(Console.class);
		c.link(pool, 1, stream, 0).link(stream, 0, console, 1);
		c.load();
		c.start();
		// Each request from the Stream gets the next colour: red first, then blue.
		String shown = consoleShows(c.patch(console), "g=0,b=255]");
		assertTrue(shown, shown.startsWith("#0: [#0:java.awt.Color[r=255,g=0,b=0]\n#0: ]#0: [#0:java.awt.Color[r=0,g=0,b=255]"));
	}

	/** Nodes, ways or relations of the file drawn through a renderer and the OSM Camera. */
	static Composition osmWindow(Class<?> renderer, int stream, int window[]) {
		Composition c = new Composition();
		int reader = reader(c);
		int render = c.add(renderer);
		int color = c.add(Static_Color.class, Color.BLUE);
		int camera = c.add(OSMCamera.class);
		window[0] = c.add(RenderWindow.class);
		// The Static Color feeds the renderer's input 2 and the reader's bounds feed the camera's
		// input 2, so the camera frames the file's area.
		c.link(reader, stream, render, 1).link(color, 1, render, 2).link(render, 1, camera, 1).link(reader, BOUNDS, camera, 2)
				.link(camera, 1, window[0], 0);
		return c;
	}

	static int blue(Composition c, int window) {
		// Waits until more than 20 blue pixels are counted and returns that count.
		return await(() -> RenderingTest.count(c.patch(window), Color.BLUE), n -> n > 20);
	}

	@Test
	public void renderNodesAndTheOsmCameraFollowingBoundsAndX() throws Exception {
		int[] window = new int[1];
		Composition c = osmWindow(Render_Nodes.class, NODES, window);
		int size = c.add(Slider.class);
		// Patch 2 is the renderer; its input 3 takes the slider, set below to 2 of 1000.
		c.link(size, 0, 2, 3);
		c.load();
		onEdt(() -> ((javax.swing.JSlider) field(c.patch(size), "slider")).setValue(2));
		OutputPort<Double> x = new OutputPort<Double>() {};
		// Patch 4 is the OSM Camera; its input 3 takes x.
		connect(x, c.in(4, 3));
		c.start();
		// At start a node is drawn at the window centre; once x is 100 the centre is white and the
		// blue sits further right.
		assertEquals(Color.BLUE, RenderingTest.shows(c.patch(window[0]), 0.5, 0.5, Color.BLUE));
		x.send(100.0);
		assertEquals(Color.WHITE, RenderingTest.shows(c.patch(window[0]), 0.5, 0.5, Color.WHITE));
		assertEquals(Color.BLUE, RenderingTest.shows(c.patch(window[0]), 0.5 + 0.5 * 0.01 / 0.012, 0.5, Color.BLUE));
	}

	@Test
	public void renderWaysDrawsTheirLines() throws Exception {
		int[] window = new int[1];
		Composition c = osmWindow(Render_Ways.class, WAYS, window);
		c.load();
		c.start();
		assertTrue(blue(c, window[0]) > 20);
	}

	@Test
	public void renderRelationsDrawsTheirWays() throws Exception {
		int[] window = new int[1];
		Composition c = osmWindow(Render_Relations.class, RELATIONS, window);
		c.load();
		c.start();
		assertTrue(blue(c, window[0]) > 20);
	}
}
