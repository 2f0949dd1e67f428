/*
 * Emits a Render that enables OpenGL face culling, for back faces by default or front faces when
 * the panel's "Front" button is selected. run builds a single cull_render from the button state,
 * registers this object as the wait listener and sends the render. Each later Wait resends the
 * same instance until stop clears the listener. save and load keep the button state as a Boolean.
 */
package Patch.Output.Rendering;

import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.FenlaVia_2;
import FenlaVia.Patch_2;
import FenlaVia.Ports.Listener.OutputPortWaitListener;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.Port;
import FenlaVia.Render;

import java.io.Serializable;

import javax.media.opengl.GL2;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class Cull implements Patch_2, Runnable, OutputPortWaitListener<Render> {
	JPanel gui;
	OutputPort<Render> Out;
	JRadioButton jrb;
	
	Render cull;
	
	public class cull_render implements Render {
		boolean front;
		public cull_render(boolean front) {
			this.front = front;
		}

		@Override
		public void clean(GL2 gl) {}

		@Override
		public void render(GL2 gl) {
			// clean is empty, so nothing here turns culling off again and it stays on for renders
			// that come later.
			gl.glEnable(GL2.GL_CULL_FACE);
			gl.glCullFace(front?GL2.GL_FRONT:GL2.GL_BACK);
		}
	}
	
	@Override
	public JPanel getBoundGUI() {
		return gui;
	}

	@Override
	public JFrame getConfigurationGUI() {
		return null;
	}

	@Override
	public String getInfo() {
		return "GL Culling";
	}

	@Override
	public Port getInputPorts() {
		return null;
	}

	@Override
	public String getName() {
		return "GL Culling";
	}

	@Override
	public Port getOutputPorts() {
		return Out;
	}

	@Override
	public JFrame getRunningGUI() {
		return null;
	}

	@Override
	public void init() {
		try {
			Out = new OutputPort<Render>() {}.setName("Out").setInfo("Outputs the OpenGL glCullFaces()");
		} catch (AnonymousException e) {}
		
		gui = new JPanel();
		jrb = new JRadioButton("Front");
		jrb.setSelected(false);
		gui.add(jrb);
	}

	@Override
	public void load(Serializable o) {
		// Expects the Boolean that save produces. The selection only matters when run builds the
		// render.
		jrb.setSelected((Boolean) o);
	}

	@Override
	public void reset() { }

	@Override
	public Serializable save() {
		return new Boolean(jrb.isSelected());
	}

	@Override
	public void start() { FenlaVia_2.execute(this); }

	@Override
	public void stop() {
		Out.setWaitListener(null);
	}

	@Override
	public void run() {
		cull = new cull_render(jrb.isSelected());
		Out.setWaitListener(this);
		Out.send(cull);
	}

	@Override
	public void Wait(OutputPort<Render> port) {
		Out.send(cull);	
	}
}
