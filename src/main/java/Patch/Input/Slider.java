/*
 * Shows a slider window as soon as init runs and answers every wait on the Out port with the
 * slider position scaled to a double. The slider spans 0 to 1000, so values map to 0.0 through
 * 1.0. start and stop only toggle the running flag.
 */
package Patch.Input;

import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Patch_2;
import FenlaVia.Ports.Listener.OutputPortWaitListener;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.Port;

import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSlider;

public class Slider implements Patch_2{

	JFrame frame;
	OutputPort<Double> Out;
	JSlider slider;
	boolean running;
	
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
		return "Slidi slide";
	}

	@Override
	public Port getInputPorts() {
		return null;
	}

	@Override
	public String getName() {
		return "Slider";
	}

	@Override
	public Port getOutputPorts() {
		return Out;
	}

	@Override
	public JFrame getRunningGUI() {
		return frame;
	}

	@Override
	public void init() {
		
		try {
			// Waits are only served while the composition runs, so each one is answered, even one that
			// comes before this patch's own start.
			Out = new OutputPort<Double>(){}.setName("Out").setWaitListener(new OutputPortWaitListener<Double>(){

				@Override
				public void Wait(OutputPort<Double> port) {
					// The position is read at each wait, so the latest drag is what gets sent; the
					// int times .001 autoboxes to Double, and 250 gives 0.25.
					Out.send(slider.getValue()*.001);
				}
				
			}).setInfo("");
		} catch (AnonymousException e) {
			e.printStackTrace();
		}
		
		frame = new JFrame("Slider");
		slider = new JSlider();
		// A default JSlider starts at 50 with minimum 0, so before any drag the port sends 0.05.
		slider.setMaximum(1000);
		
		frame.getContentPane().add(slider);
		frame.setSize(300,100);
		frame.setVisible(true);
	}

	@Override
	public void load(Serializable o) {
		
	}

	@Override
	public void reset() {
		
	}

	@Override
	public Serializable save() {
		return null;
	}

	@Override
	public void start() {
		running = true;
	}

	@Override
	public void stop() {
		running = false;
	}
}
