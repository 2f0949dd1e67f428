/*
 * Reports whether each received Long is even: the receive listener on the Number input reads the
 * value and sends the result on the Even output. It runs no thread of its own, so start and stop
 * do nothing.
 */
package Patch;

import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputPort;
import FenlaVia.Ports.Listener.InputPortReceiveListener;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.Port;

import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Even implements Patch_2, InputPortReceiveListener<Long> {
	
	InputPort<Long> In;
	OutputPort<Boolean> Out;
	
	public JPanel getBoundGUI() {	return null;}
	public JFrame getConfigurationGUI() { return null; }
	public String getInfo() { return "Even"; }
	public Port getInputPorts() {return In; }
	public String getName() { return "Even"; }
	public Port getOutputPorts() { return Out; }
	public JFrame getRunningGUI() {	return null;}
	
	public void init() {
		try {
			In= new InputPort<Long>() { }.setName("Number").setReceiveListener(this);
			Out= new OutputPort<Boolean>() { }.setName("Even");
		} catch (AnonymousException e) {	}
	}
	public void load(Serializable state) {	}

	public void reset() { }

	public Serializable save() { return null;}

	public void start() { }

	public void stop() { }

	public void Receive(InputPort<Long> port) {
		try {
			// Java's remainder keeps the sign, e.g. -3 % 2 is -1, so only the comparison with 0
			// decides: 7 sends false, -4 sends true.
			Out.send(In.get()%2==0);
		} catch (InterruptedException e) { return; }
	}

}
