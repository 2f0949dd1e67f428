/*
 * Publishes a colour chosen in a ColorPicker window through two ports grouped under the Output
 * label. The color field holds the latest choice: start copies it from the picker, each Update
 * call replaces it, and save and load persist it. Color sends it once after start and again
 * whenever a downstream wait arrives while running. Changed sends only on Update calls made while
 * running.
 */
package Patch.Input.Color;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.GLSharedGlobalContext;
import FenlaVia.FenlaVia_2;
import FenlaVia.Patch_2;
import FenlaVia.Ports.Listener.OutputPortWaitListener;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.Port;

import java.awt.Color;
import java.awt.Dimension;
import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Color_Chooser implements Patch_2, ColorUpdate, Runnable, OutputPortWaitListener<Color>{

	private JFrame frame;
	private OutputPortLabel Output;
	private OutputPort<Color> Color;
	private OutputPort<Color> Changed;
	private boolean running;
	
	private ColorPicker cp;
	private Color color;
	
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
		return "Color Chooser";
	}

	@Override
	public Port getInputPorts() {
		return null;
	}

	@Override
	public String getName() {
		return "Color Chooser";
	}

	@Override
	public Port getOutputPorts() {
		return Output;
	}

	@Override
	public JFrame getRunningGUI() {
		return frame;
	}

	@Override
	public void init() {
		
		GLSharedGlobalContext.getContext();
		
		frame = new JFrame();
		
    	cp = new ColorPicker(this);
    	// Written out in full because the field named Color would otherwise be taken as the
    	// qualifier of WHITE.
    	cp.setColor(java.awt.Color.WHITE);
    	frame.add(cp);
    	
    	frame.setSize(new Dimension(350,350));
		
		try {
			Color = new OutputPort<Color>(){}.setName("Color").setWaitListener(this);
			Changed = new OutputPort<Color>(){}.setName("Changed"); 
			
			Output = new OutputPortLabel().setName("Output").addChild(Color).addChild(Changed);
			
		} catch (AnonymousException e) {
			e.printStackTrace();
		} catch (AddException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void load(Serializable o) {
		// The saved object must be a java.awt.Color, or the cast throws ClassCastException; the
		// picker is then set too, so it agrees with the field.
		color = (java.awt.Color)o;
		cp.setColor(color);
	}

	@Override
	public void reset() {
		
	}

	@Override
	public Serializable save() {
		return color;
	}

	@Override
	public void start() {
		// The picker's colour is read before running is set, so the single send from run carries
		// the current selection.
		color = cp.getColor();
		running = true;
		FenlaVia_2.execute(this);
	}

	@Override
	public void stop() {
		running = false;
	}

	@Override
	public void Update(Color c) {
		color = c;
		if(running)
			Changed.send(color);
	}

	@Override
	public void run() {
		Color.send(color);
	}

	@Override
	public void Wait(OutputPort<Color> port) {
		if(running)
			Color.send(color);
	}
}
