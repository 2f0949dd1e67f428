/*
 * Emits a Render that clears the color buffer, and also the depth buffer when the panel's radio
 * button is selected. start runs run on the framework executor. run reads the color once, builds
 * one clear_render, sends it, and then registers this object as the output's wait listener. Wait
 * then resends that same instance on each request. stop and reset remove the listener. The color
 * and the depth choice are fixed for a run, because only run reads them.
 */
package Patch.Output.Rendering;

import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.FenlaVia_2;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputPort;
import FenlaVia.Ports.Listener.OutputPortWaitListener;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.Port;
import FenlaVia.Render;

import java.awt.Color;
import java.io.Serializable;

import javax.media.opengl.GL2;
import javax.media.opengl.glu.GLU;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class Clear implements Patch_2, Runnable, OutputPortWaitListener<Render> {
	private InputPort<Color> Colorport;
	private OutputPort<Render> Out;
	
	private Color color;
	private JRadioButton jrb; 
	private JPanel panel;
	private GLU glu = new GLU();
	
	private boolean depth;
	
	public class clear_render implements Render {
		boolean depth;
		float[] comps = new float[4];
		public clear_render(Color color, boolean depth) {
			this.depth=depth;
			// Alpha is set first because getRGBColorComponents fills only the first three entries,
			// so the clear color is always opaque.
			comps[3] = 1;
			color.getRGBColorComponents(comps);
		}

		@Override
		public void clean(GL2 gl) {}

		@Override
		public void render(GL2 gl) {
			gl.glClearColor(comps[0],comps[1],comps[2],comps[3]); 
			// With depth true the mask is the depth bit OR the color bit; with false it is the
			// color bit alone.
			gl.glClear(((depth?GL2.GL_DEPTH_BUFFER_BIT:0) | GL2.GL_COLOR_BUFFER_BIT)); 
		}
	}
	
	private Render cl;

	@Override
	public JPanel getBoundGUI() {
		return panel;
	}


	@Override
	public JFrame getConfigurationGUI() {
		return null;
	}


	@Override
	public String getInfo() {
		return "<html>Clears a render display <br><br>"
				+ " If the Color input is connected, it <b>once</b> reads that color and uses it.<br>"
				+ " The used default color is black.</html>";
	}


	@Override
	public InputPort<?> getInputPorts() {
		return Colorport;
	}


	@Override
	public String getName() {
		return "Clear";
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
			Colorport = new InputPort<Color>() {}.setName("Color").setInfo("Clear color only read at start"); 
			Out = new OutputPort<Render>() {}.setName("Out").setInfo("Outputs the OpenGL glClear()");
		} catch (AnonymousException e) {	}
		
		panel = new JPanel();
		jrb = new JRadioButton("clear depth");
		// Depth clearing is on by default. run reads the button, so a change takes effect at the
		// next start.
		jrb.setSelected(true);
		panel.add(jrb);
	}


	@Override
	public void load(Serializable o) {}


	@Override
	public void reset() { Out.setWaitListener(null); }



	@Override
	public Serializable save() { return null;	}



	@Override
	public void start() {  FenlaVia_2.execute(this); }



	@Override
	public void stop() { Out.setWaitListener(null);	}
	
	
	@Override
	public void run() {
		color = Color.BLACK;
		depth = jrb.isSelected();
		// Black stays in place when the port is unconnected or when the read is interrupted.
		if (Colorport.isConnected()) {
			try { color = Colorport.get(); } catch (InterruptedException e) {} 
		}
		cl = new clear_render(color, depth);
		Out.send(cl);
		Out.setWaitListener(this);
	}

	@Override
	public void Wait(OutputPort<Render> port) {
		Out.send(cl);
	}
}
