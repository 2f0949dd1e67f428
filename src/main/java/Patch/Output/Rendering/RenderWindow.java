/*
 * Displays a stream of Render objects in an OpenGL window and reports mouse drags and wheel turns
 * on three output ports. run, started on the framework executor, collects everything received
 * between stream markers into a list. It publishes that list through an AtomicReference when a
 * Close arrives. The Animator, started in the same call, drives display, which renders the latest
 * complete list and updates an FPS count in the window title. Because whole lists are published,
 * display never sees a half-collected frame.
 */
package Patch.Output.Rendering;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.GLSharedGlobalContext;
import FenlaVia.FenlaVia_2;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputStreamPort;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.Port;
import FenlaVia.Render;
import FenlaVia.Stream.Close;
import FenlaVia.Stream.Open;

import com.jogamp.opengl.util.Animator;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLProfile;
import javax.media.opengl.awt.GLCanvas;
import javax.media.opengl.glu.GLU;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class RenderWindow implements Patch_2, Runnable, GLEventListener, MouseListener, MouseWheelListener, MouseMotionListener {
	/* Ports */
	InputStreamPort<Render> In;
	OutputPort<Double> MouseX,MouseY,MouseZ;
	OutputPortLabel out;
	
	GLCanvas glc;
	GLU glu;
	
	/**
	 * Holds the last complete frame. run swaps in a whole new list, and display only reads it, so
	 * a list is not changed after it is published.
	 */
	AtomicReference<ArrayList<Render>> render = new AtomicReference<>();
	Animator anim;
	
	/**
	 * FPS bookkeeping is used only by frame(), and reset starts a new one-second window.
	 */
	long lasttime;
	int fps;
	long now;
	
	Point2D mc;
	JFrame f;
	
	@Override
	public JPanel getBoundGUI() {
		return null;
	}

	@Override
	public JFrame getConfigurationGUI() {
		return null;
	}

	@Override
	public String getInfo() {
		return "OpenGL render window";
	}

	@Override
	public Port getInputPorts() {
		return In;
	}

	@Override
	public String getName() {
		return "Render Window";
	}

	@Override
	public Port getOutputPorts() {
		return out;
	}

	@Override
	public JFrame getRunningGUI() {
		return f;
	}

	@Override
	public void init() {
		System.setProperty("sun.awt.noerasebackground", "true");
		final GLProfile glProfile = GLProfile.get(GLProfile.GL2);
		final GLCapabilities glCapabilities = new GLCapabilities(glProfile);
		glCapabilities.setDoubleBuffered(true);
		
		// The canvas shares GL state with the context from GLSharedGlobalContext. It is drawn by
		// the Animator rather than by AWT repaints.
		glc = new GLCanvas(glCapabilities,null,GLSharedGlobalContext.getContext(),null);
		glc.setIgnoreRepaint(true);
		glc.setAutoSwapBufferMode(true); 
		glc.addGLEventListener(this);

		f = new JFrame();
		f.getContentPane().add(glc);
	    f.setSize(300, 300); 

	    /* Init ports */
		try {
			In =  new InputStreamPort<Render>() {}.setName("In");
			MouseX = new OutputPort<Double>() {}.setName("Drag Mouse X");
			MouseY = new OutputPort<Double>() {}.setName("Drag Mouse Y");
			MouseZ = new OutputPort<Double>() {}.setName("Mouse Wheel");			
			out = new OutputPortLabel()
				.addChild(MouseX)
				.addChild(MouseY)
				.addChild(MouseZ);
		} catch (AnonymousException e) {
			e.printStackTrace();
		} catch (AddException e) {
			e.printStackTrace();
		}

		/* Add Listeners */
		glc.addMouseListener(this);
		glc.addMouseMotionListener(this);
		glc.addMouseWheelListener(this);

		anim = new Animator(glc);
		anim.setRunAsFastAsPossible(false);
		anim.setPrintExceptions(true);
		anim.setIgnoreExceptions(true);
	}

	@Override
	public void load(Serializable o) {}

	@Override
	public void reset() {
		lasttime = System.currentTimeMillis();
		fps = 0;
	}

	@Override
	public Serializable save() {	return null; }

	@Override
	public void start() {  FenlaVia_2.execute(this); anim.start(); }

	@Override
	public void stop() {
		// anim.stop runs on a new thread, so stop returns without waiting for the animator to
		// halt.
		new Thread() {
			public void run() {
				anim.stop();
			}
		}.start();
	}


	@Override
	public void mouseClicked(MouseEvent arg0) {}

	@Override
	public void mouseEntered(MouseEvent arg0) {}

	@Override
	public void mouseExited(MouseEvent arg0) {}

	@Override
	public void run() {		
		// Each outer pass starts a fresh list, so a published list never receives items of the
		// next frame. Open markers are skipped, and an interrupt ends the thread.
		while (true) {
			ArrayList<Render> current = new ArrayList<Render>();
			current.ensureCapacity(100);
			while (true) {
				try {
					current.add(In.get());
				} catch (Open e) {
				} catch (Close e) {
					render.set(current);
					break;
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
	
	@Override
	public void display(GLAutoDrawable drawable) {
		ArrayList<Render> frame = render.get();
		// Before the first Close there is nothing to draw, so the frame is skipped and the FPS
		// counter does not advance.
		if (frame == null) { 
			return; 
		}
		
		GL2 gl = drawable.getGL().getGL2();
		gl.glViewport(0, 0, drawable.getWidth(), drawable.getHeight());

		if (frame != null) {
			for (int i = 0; i < frame.size(); i++) {
				Render r = frame.get(i);
				if (r != null) { r.render(gl); }
				else { FenlaVia_2.ERROR("RenderWindow: render was NULL at index " + i + " from " + frame.size()); }
			}

			// clean runs in reverse order so the last render to change GL state is undone first.
			// For a list [A, B], A and B render, then B and A clean.
			for (int i = frame.size() -1; i >= 0; i--) {
				Render r = frame.get(i);
				if (r != null) { r.clean(gl); }
			}
		}

		
		frame();
	}
	
	public void frame() { /* ================================================ FRAMES ================================== */
		fps++;
		now=System.currentTimeMillis();
		// Example: 61 frames counted over 1017 ms set the title to about 59.98. If reset was never
		// called, lasttime is 0 and the first frame updates the title at once.
		if (now>=lasttime+1000) {
			f.setTitle("FPS: "+(fps/((now-lasttime)*0.001)));
			fps = 0;
			lasttime = now;
		}
	}

	@Override
	public void mousePressed(MouseEvent me) {
		mc = new Point2D.Double(me.getX(),me.getY());
	}


	@Override
	public void mouseReleased(MouseEvent arg0) { }

	@Override
	public void mouseDragged(MouseEvent me) {
		Point2D np = new Point2D.Double(me.getX(),me.getY());
		// Sends the movement since the last press or drag event, with mc set by mousePressed. A
		// press at (10,10) followed by a drag to (14,7) sends 4 and -3.
		MouseX.send(np.getX()-mc.getX());
		MouseY.send(np.getY()-mc.getY());
		mc = np;
	}

	@Override
	public void mouseMoved(MouseEvent arg0) { }

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// The wheel's signed notch count is sent as a double.
		MouseZ.send((double)e.getWheelRotation());
	}

	
	@Override
	public void dispose(GLAutoDrawable arg0) {	System.out.println("calling GL Dispose");	}

	@Override
	public void init(GLAutoDrawable drawable) {
		drawable.getGL().getGL2();
		glu = GLU.createGLU();
	}

	@Override
	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
		final GL2 gl = drawable.getGL().getGL2();
		height = (height == 0) ? 1 : height; // prevent divide by zero 
		width = (width == 0) ? 1 : width; 
		// Example: a 300 by 200 canvas gives aspect 1.5. A render that loads its own projection
		// replaces this one.
		float aspect = (float) width / height;

		gl.glViewport(0, 0, width, height); 
		gl.glMatrixMode(GL2.GL_PROJECTION); 
		gl.glLoadIdentity();
		glu.gluPerspective(90, aspect, 0.0001f, 100); 

		gl.glMatrixMode(GL2.GL_MODELVIEW); 
		gl.glLoadIdentity(); 
	}

}
