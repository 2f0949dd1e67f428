/*
 * Patch that sends a string typed into a small text field on two output ports, "out" and "once",
 * grouped under one label. At start the field's text is stored and sent once on each port. Then a
 * wait listener on "out" resends the stored string whenever that port waits, until stop removes
 * the listener. The stored string is also the saved state, and loading it refills the field.
 */
package Patch.Static;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Patch_2;
import FenlaVia.Ports.Listener.OutputPortWaitListener;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.Port;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Static_String implements Patch_2{
	/**
	 * Written from the text field at start and save; the wait listener on out reads it at call
	 * time.
	 */
	private String str;
	private OutputPortLabel op;
	private OutputPort<String> out;
	private OutputPort<String> once;
	private JPanel gui;
	private JTextField tf;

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
		return "Static String Patch";
	}

	@Override
	public Port getInputPorts() {
		return null;
	}

	@Override
	public String getName() {
		return "Static String";
	}

	@Override
	public Port getOutputPorts() {
		return op;
	}

	@Override
	public void init() {
		// Empty until load or start, so save and start never leave it null.
		str = new String();
		try {
			out = new OutputPort<String>(){}.setName("out")
					.setInfo("sends the String once at the start of the Patch and everytime the recieving "
							+ "port requests a String");
			once = new OutputPort<String>(){}.setName("once")
					.setInfo("send the String only once at the start of the Patch");
			op = new OutputPortLabel(){}.addChild(out).addChild(once);
			
		} catch (AnonymousException e) {
			e.printStackTrace();
		} catch (AddException e) {
			e.printStackTrace();
		}
		tf = new JTextField("",10);
		gui = new JPanel();
		gui.setLayout(new GridBagLayout());
		{
			GridBagConstraints c = new GridBagConstraints();
			gui.add(tf,c);
		}
		gui.setOpaque(false);
	}

	@Override
	public void load(Serializable object) {
		str = (String)object;
		tf.setText(str);
	}

	@Override
	public void reset() {
		
	}

	@Override
	public Serializable save() {
		// Saving also refreshes str, so a save during a run changes what out resends afterwards.
		str = tf.getText();
		return str;
	}

	@Override
	public void start() {
		str = tf.getText();
		once.send(str);
		out.send(str);
		// Installed after the first send, so the initial value goes out exactly once before
		// on-demand resends begin.
		out.setWaitListener(new OutputPortWaitListener<String>(){

			@Override
			public void Wait(OutputPort<String> port) {
				out.send(str);
			}});
	}

	@Override
	public void stop() {
		// Clearing the listener stops resends; nothing more goes out on either port after stop.
		out.setWaitListener(null);
	}

	@Override
	public JFrame getRunningGUI() {
		return null;
	}

}
