package FenlaVia;

import FenlaVia.Exceptions.ConnectException;
import FenlaVia.Implementation.RealPort;
import FenlaVia.Ports.Port;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper: builds a composition as the editor saves it, loads it into the one editor window
 * through FenlaVia_2.load on the Swing thread, runs it, and reads what the patches show.
 */
public class Composition {

	private static FenlaVia_2 editor;
	final ArrayList<PatchContainerSaveObject> patches = new ArrayList<PatchContainerSaveObject>();
	final ArrayList<Connection> links = new ArrayList<Connection>();

	/** Each patch's windows get their own place on the screen, so none covers another's. */
	private static JFrameSaveObject window(int index) {
		JFrame frame = new JFrame();
		frame.setBounds(20 + 230 * (index % 8), 60 + 230 * (index / 8), 200, 200);
		return new JFrameSaveObject(frame);
	}

	public static FenlaVia_2 editor() {
		if (editor == null) {
			onEdt(() -> editor = new FenlaVia_2());
		}
		return editor;
	}

	public static void onEdt(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Adds a saved patch; history holds the port additions replayed at load. */
	public int add(Class<?> patch, Serializable data, PatchContainerEvent... history) {
		PatchContainerSaveObject o = new PatchContainerSaveObject();
		o.PatchClass = patch.getName();
		o.Name = patch.getSimpleName();
		o.Location = new Point(20 + 160 * (patches.size() % 6), 20 + 180 * (patches.size() / 6));
		o.History = new ArrayList<PatchContainerEvent>(Arrays.asList(history));
		o.RunningGUI = window(patches.size());
		o.ConfigurationGUI = o.RunningGUI;
		o.PatchData = data;
		o.BoundGUI = true;
		patches.add(o);
		return patches.size() - 1;
	}

	public int add(Class<?> patch) {
		return add(patch, null);
	}

	public static PatchContainerEvent added(boolean input, int port) {
		return new PatchContainerEvent(input, port, true);
	}

	public Composition link(int from, int output, int to, int input) {
		links.add(new Connection(from, output, to, input));
		return this;
	}

	/** Writes the composition to a .cmp file and loads it as the Load menu does. */
	public Composition load() {
		try {
			File file = File.createTempFile("composition", ".cmp");
			file.deleteOnExit();
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(patches);
			out.writeObject(links);
			out.close();
			onEdt(() -> {
				editor().newComposition();
				editor().load(file);
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return this;
	}

	@SuppressWarnings("unchecked")
	public static List<FenlaVia_2.PatchContainer> containers() {
		return (List<FenlaVia_2.PatchContainer>) field(editor(), "pcs");
	}

	@SuppressWarnings("unchecked")
	public <T> T patch(int index) {
		return (T) containers().get(index).getPatch();
	}

	/** Input port number port of the patch at index, numbered as in a saved composition. */
	public Port in(int index, int port) {
		return RealPort.get(((Patch_2) patch(index)).getInputPorts()).getPortRoot(port).getPort();
	}

	public Port out(int index, int port) {
		return RealPort.get(((Patch_2) patch(index)).getOutputPorts()).getPortRoot(port).getPort();
	}

	/** Joins a port of the test to a port of the composition. */
	public static void connect(Port out, Port in) {
		try {
			RealPort.get(out).Connect(RealPort.get(in));
		} catch (ConnectException e) {
			throw new RuntimeException(e);
		}
	}

	public Composition start() {
		onEdt(() -> editor().start());
		return this;
	}

	public static void stop() {
		onEdt(() -> editor().stop());
	}

	public static Object field(Object owner, String name) {
		try {
			for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (f.getName().equals(name)) {
						f.setAccessible(true);
						return f.get(owner);
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		throw new IllegalArgumentException(name);
	}

	/** The first component of the given class inside a window or panel. */
	public static <T> T find(Container in, Class<T> type) {
		for (Component c : in.getComponents()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T t = find((Container) c, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The text a Console patch shows. */
	public static String console(Patch_2 console) {
		return find(console.getRunningGUI(), JTextComponent.class).getText();
	}

	/** Polls until the value holds, for at most ten seconds; returns the last value read. */
	public static <T> T await(Callable<T> value, java.util.function.Predicate<T> done) {
		try {
			T v = value.call();
			for (int i = 0; i < 200 && !done.test(v); i++) {
				Thread.sleep(50);
				v = value.call();
			}
			return v;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until the Console shows the text, and returns all it shows. */
	public static String consoleShows(Patch_2 console, String text) {
		return await(() -> console(console), s -> s.contains(text));
	}
}
