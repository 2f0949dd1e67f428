/*
 * Checks that rendering patches draw what they should by building a Composition, loading and
 * starting it, then reading the result back. Results are read in three ways: from screen pixels of
 * the Render Window's canvas through java.awt.Robot, from Console text, or from test ports joined
 * to a patch's ports. The pixel, count and shows helpers sample the canvas, and window wires any
 * number of sources through one Stream into a Render Window. stopRun calls stop after every test,
 * so each test starts its own run.
 */
package FenlaVia;

import static FenlaVia.Composition.*;
import static org.junit.Assert.*;

import FenlaVia.Datatypes.Vec3;
import FenlaVia.Ports.InputPort;
import FenlaVia.Ports.Listener.OutputPortWaitListener;
import FenlaVia.Ports.OutputPort;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.io.File;
import java.io.FileOutputStream;

import javax.media.opengl.GL2;
import javax.media.opengl.awt.GLCanvas;

import org.junit.After;
import org.junit.Test;

import Patch.Shader;
import Patch.Vector3;
import Patch.keep;
import Patch.DataSource.VolumeFileLoader;
import Patch.Input.File_Chooser;
import Patch.Input.Slider;
import Patch.Output.Console;
import Patch.Output.Rendering.CenterCamera;
import Patch.Output.Rendering.Clear;
import Patch.Output.Rendering.Cull;
import Patch.Output.Rendering.RenderWindow;
import Patch.Static.Static_String;
import Patch.Static.Text;
import Patch.Static.Color.Static_Color;
import Patch.Static.Rendering.Box;
import Patch.Stream.Stream;

public class RenderingTest {

	@After
	public void stopRun() {
		stop();
	}

	/** The colour the Render Window shows at a point given as fractions of its width and height. */
	static Color pixel(Patch_2 window, double fx, double fy) throws Exception {
		// The canvas is taken from the patch's "glc" field, and its position on screen is needed
		// because Robot reads the screen, not the GL buffer. For example, fx = 0.75 on a
		// 400-pixel-wide canvas samples 300 pixels right of its left edge.
		GLCanvas canvas = (GLCanvas) field(window, "glc");
		Point p = canvas.getLocationOnScreen();
		return new Robot().getPixelColor(p.x + (int) (fx * canvas.getWidth()), p.y + (int) (fy * canvas.getHeight()));
	}

	/** How many pixels of the Render Window show the colour. */
	static int count(Patch_2 window, Color color) throws Exception {
		GLCanvas canvas = (GLCanvas) field(window, "glc");
		Point p = canvas.getLocationOnScreen();
		// The capture covers only the canvas bounds, so pixels of other windows outside it are not
		// counted.
		java.awt.image.BufferedImage image = new Robot().createScreenCapture(new java.awt.Rectangle(p.x, p.y, canvas.getWidth(), canvas.getHeight()));
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// Both sides are packed ARGB ints, so alpha takes part in the match as well.
				n += image.getRGB(x, y) == color.getRGB() ? 1 : 0;
			}
		}
		return n;
	}

	static Color shows(Patch_2 window, double fx, double fy, Color expected) {
		// The sampling is handed to await with a check for the expected colour, so callers compare
		// against whatever await returns.
		return await(() -> pixel(window, fx, fy), c -> c.equals(expected));
	}

	/** A Render Window fed by a Stream whose inputs are given as (patch, output port) pairs. */
	static int window(Composition c, int... sources) {
		// Each pair fills one Stream input, and the Stream already has one, so only pairs minus
		// one are added. For example, three pairs (six ints) add two inputs. At least one pair is
		// required, because zero sources gives a negative array size.
		PatchContainerEvent[] more = new PatchContainerEvent[sources.length / 2 - 1];
		for (int i = 0; i < more.length; i++) {
			more[i] = added(true, 0);
		}
		int stream = c.add(Stream.class, null, more);
		int window = c.add(RenderWindow.class);
		for (int i = 0; i < sources.length; i += 2) {
			// Pair i/2 goes to Stream input i/2, so sources are drawn in the order they are given.
			c.link(sources[i], sources[i + 1], stream, i / 2);
		}
		c.link(stream, 0, window, 0);
		return window;
	}

	@Test
	public void clearFillsTheRenderWindowWithItsColour() throws Exception {
		Composition c = new Composition();
		int color = c.add(Static_Color.class, Color.RED);
		int clear = c.add(Clear.class);
		c.link(color, 1, clear, 0);
		int window = window(c, clear, 0);
		c.load();
		c.start();
		assertEquals(Color.RED, shows(c.patch(window), 0.5, 0.5, Color.RED));
	}

	@Test
	public void renderWindowSendsMouseDragsAndWheel() throws Exception {
		Composition c = new Composition();
		int clear = c.add(Clear.class);
		int window = window(c, clear, 0);
		int console = c.add(Console.class, null, added(true, 0), added(true, 0));
		c.link(window, 1, console, 1).link(window, 2, console, 2).link(window, 3, console, 3);
		c.load();
		c.start();
		GLCanvas canvas = (GLCanvas) field(c.patch(window), "glc");
		onEdt(() -> {
			// Press at (50,50), then drag to (60,45), giving moves of 10 and -5. The wheel turns
			// by -1, and these are the three values the Console must show.
			canvas.dispatchEvent(new java.awt.event.MouseEvent(canvas, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 50, 50, 1, false));
			canvas.dispatchEvent(new java.awt.event.MouseEvent(canvas, java.awt.event.MouseEvent.MOUSE_DRAGGED, 0, 0, 60, 45, 0, false));
			canvas.dispatchEvent(new java.awt.event.MouseWheelEvent(canvas, java.awt.event.MouseEvent.MOUSE_WHEEL, 0, 0, 60, 45, 0, false,
					java.awt.event.MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -1));
		});
		// The Console's inputs 1 to 3 show up as #0 to #2, so #0 carries the x move, #1 the y move
		// and #2 the wheel.
		String shown = await(() -> console(c.patch(console)), s -> s.contains("#2:-1.0\n") && s.contains("#0:10.0\n") && s.contains("#1:-5.0\n"));
		assertTrue(shown, shown.contains("#2:-1.0\n") && shown.contains("#0:10.0\n") && shown.contains("#1:-5.0\n"));
	}

	@Test
	public void boxIsDrawnInItsColourFromItsCornerWhenNotCentred() throws Exception {
		Composition c = new Composition();
		int clear = c.add(Clear.class);
		int camera = c.add(CenterCamera.class);
		int color = c.add(Static_Color.class, Color.GREEN);
		int box = c.add(Box.class, false);
		c.link(color, 1, box, 7);
		int window = window(c, clear, 0, camera, 0, box, 0);
		c.load();
		c.start();
		// Screen y grows downward, so green upper right and black lower left show the uncentred
		// box lying on one side of the view's centre.
		assertEquals(Color.GREEN, shows(c.patch(window), 0.75, 0.25, Color.GREEN));
		assertEquals(Color.BLACK, pixel(c.patch(window), 0.25, 0.75));
	}

	@Test(timeout = 30000)
	public void centerCameraOrbitsTheOrigin() throws Exception {
		Composition c = new Composition();
		c.add(CenterCamera.class);
		c.load();
		OutputPort<Double> turn = new OutputPort<Double>() {};
		InputPort<Vec3> position = new InputPort<Vec3>() {};
		connect(turn, c.in(0, 1));
		connect(c.out(0, 1), position);
		c.start();
		// At rest the camera sits 1.5 from the origin on z. After a 90 turn it is expected 1.5 out
		// on x, the same distance a quarter of the way round.
		Vec3 rest = position.get();
		assertEquals(0, rest.x, 1e-9);
		assertEquals(0, rest.y, 1e-9);
		assertEquals(1.5, rest.z, 1e-9);
		turn.send(90.0);
		// The await waits until x passes 1, so intermediate positions sent before the turn lands
		// are skipped.
		Vec3 turned = await(() -> position.get(), v -> v.x > 1);
		assertEquals(1.5, turned.x, 0.01);
		assertEquals(0, turned.z, 0.01);
	}

	@Test
	public void cullingSetsTheFaceToCull() throws Exception {
		Composition c = new Composition();
		int cull = c.add(Cull.class, true);
		int stream = c.add(Stream.class, null, added(true, 0));
		int window = c.add(RenderWindow.class);
		c.link(cull, 0, stream, 0).link(stream, 0, window, 0);
		c.load();
		// The array lets the anonymous probe write a result that the test thread reads. It stays 0
		// until a render finds culling enabled.
		int[] mode = new int[1];
		Render probe = new Render() {
			public void render(GL2 gl) {
				if (gl.glIsEnabled(GL2.GL_CULL_FACE)) {
					gl.glGetIntegerv(GL2.GL_CULL_FACE_MODE, mode, 0);
				}
			}

			public void clean(GL2 gl) {}
		};
		// Every time the Stream waits on this port the probe is sent again, so it runs inside the
		// window's render with the GL state Cull has set.
		OutputPort<Render> probes = new OutputPort<Render>() {}.setWaitListener(new OutputPortWaitListener<Render>() {
			public void Wait(OutputPort<Render> port) {
				port.send(probe);
			}
		});
		connect(probes, c.in(stream, 1));
		c.start();
		assertEquals(GL2.GL_FRONT, (int) await(() -> mode[0], m -> m != 0));
	}

	static final String RED_FROM_UNIFORM = "#version 110\n// the colour comes from the uniform\nuniform vec3 c;\n"
			+ "void main() { gl_FragColor = vec4(c, 1.0); }\n";

	@Test
	public void shaderColoursTheBoxFromAVec3Uniform() throws Exception {
		Composition c = new Composition();
		int clear = c.add(Clear.class);
		int camera = c.add(CenterCamera.class);
		int source = c.add(Text.class, RED_FROM_UNIFORM, added(false, 1));
		int name = c.add(Static_String.class, "c");
		int slider = c.add(Slider.class);
		int vector = c.add(Vector3.class);
		int shader = c.add(Shader.class, null, added(true, 2));
		int box = c.add(Box.class, true);
		c.link(source, 2, shader, 1).link(name, 1, shader, 4).link(slider, 0, vector, 0).link(vector, 0, shader, 5);
		int window = window(c, clear, 0, camera, 0, shader, 0, box, 0);
		c.load();
		// The slider is set before start, so the first value the Vector3 sends already comes from
		// it.
		onEdt(() -> ((javax.swing.JSlider) field(c.patch(slider), "slider")).setValue(1000));
		c.start();
		// The fragment colour is vec4(c, 1.0), so a red centre shows that the uniform named "c"
		// reached the shader from the Vector3.
		assertEquals(Color.RED, shows(c.patch(window), 0.5, 0.5, Color.RED));
	}

	@Test(timeout = 30000)
	public void aShaderThatDoesNotCompileHandsOutNoProgram() throws Exception {
		Composition c = new Composition();
		// The source uses an undeclared name, so it cannot compile.
		int source = c.add(Text.class, "void main() { gl_FragColor = nothing; }\n", added(false, 1));
		int shader = c.add(Shader.class);
		c.link(source, 2, shader, 1);
		c.load();
		InputPort<Render> programs = new InputPort<Render>() {};
		connect(c.out(shader, 0), programs);
		c.start();
		// The test has a 30-second timeout, and it expects a null program rather than a missing
		// one.
		assertNull(programs.get());
	}

	@Test
	public void volumeFileReachesAShaderTexture() throws Exception {
		File volume = File.createTempFile("volume", ".raw");
		volume.deleteOnExit();
		FileOutputStream out = new FileOutputStream(volume);
		// Six header bytes are written, then eight samples follow.
		out.write(new byte[] {2, 0, 2, 0, 2, 0});
		for (int i = 0; i < 8; i++) {
			out.write(new byte[] {0, 0x10}); // 4096, read as 1.0
		}
		out.close();
		Composition c = new Composition();
		// the Shader is placed before the loader, and the file is chosen after start, as a user does
		int source = c.add(Text.class, "uniform sampler3D vol;\n"
				+ "void main() { gl_FragColor = vec4(texture3D(vol, vec3(0.5)).r, 0.0, 0.0, 1.0); }\n", added(false, 1));
		int name = c.add(Static_String.class, "vol");
		int shader = c.add(Shader.class, null, added(true, 2));
		int loader = c.add(VolumeFileLoader.class);
		int file = c.add(File_Chooser.class);
		// keep sits between the loader and shader input 5, so the volume picked after start still
		// reaches the shader on later requests.
		int kept = c.add(keep.class, null, added(true, 0));
		int clear = c.add(Clear.class);
		int camera = c.add(CenterCamera.class);
		int box = c.add(Box.class, true);
		int console = c.add(Console.class);
		c.link(file, 0, loader, 0).link(loader, 5, kept, 1).link(kept, 1, shader, 5).link(loader, 2, console, 1);
		c.link(source, 2, shader, 1).link(name, 1, shader, 4);
		int window = window(c, clear, 0, camera, 0, shader, 0, box, 0);
		c.load();
		c.start();
		InputsTest.chooseFile(c.patch(file), volume);
		// Console input 1 shows as #0. The test waits for the loader's output 2 to arrive before
		// sampling the window.
		assertEquals("#0:2.0\n", consoleShows(c.patch(console), "\n"));
		// Every sample is equal, so the texture read at the centre is the same whatever filtering
		// applies, and it gives full red.
		assertEquals(Color.RED, shows(c.patch(window), 0.5, 0.5, Color.RED));
	}
}
