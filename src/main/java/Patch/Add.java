/*
 * Sums Double values from a variable number of inputs and sends each total on the output named
 * Sum. init creates the input group and the output, and start hands run to FenlaVia_2.execute.
 * AddRequest and RemoveRequest grow or shrink the inputs and rename them afterwards.
 */
package Patch;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Listener.AddListener;
import FenlaVia.Listener.RemoveListener;
import FenlaVia.FenlaVia_2;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputPort;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.Port;

import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Add implements Patch_2, Runnable, AddListener, RemoveListener {

	InputPort<Double> In;
	OutputPort<Double> Out;
	
	public JPanel getBoundGUI() { return null;}
	public JFrame getConfigurationGUI() { return null;}
	public String getInfo() { return "Add"; }
	public Port getInputPorts() { return In;}
	public String getName() { return "Add"; }
	public Port getOutputPorts() { return Out; }
	public JFrame getRunningGUI() { return null;}
	
	public void init() {
		try {
			In=new InputPort<Double>(){}.setAddListener(this);
			Out=new OutputPort<Double>(){}.setName("Sum");
		} catch (AnonymousException e) {	}
		renumber();
	}

	public void load(Serializable state) {	}
	public void reset() { }
	public Serializable save() { return null; }
	
	public void start() {
		FenlaVia_2.execute(this);
	}
	public void stop() {	}
	
	public void run() {
		double sum=0;
		// Each pass waits on get for every input in turn, so one total goes out per round, e.g.
		// inputs 1.5 and 2.0 send 3.5; an interrupt ends the loop.
		while(true){
			sum=0;
			for(InputPort<Double> port : In)
				try {
					sum+=port.get();
				} catch (InterruptedException e) {
					return;
				}
			Out.send(sum);
		}
	}
	
	public void AddRequest(Port port) {
		try {
			In.add(new InputPort<Double>(){}.setRemoveListener(this));
		} catch (AddException e) {
		} catch (AnonymousException e) { }
		renumber();
	}
	/**
	 * Names follow iteration order, so after removing #1 of three inputs the other two become #0
	 * and #1.
	 */
	public void renumber(){
		int c=0;
		for(InputPort<Double> port : In){
			port.setName("#"+(c++));
		}
	}
	public void RemoveRequest(Port port) {
		port.remove();
		renumber();
	}
}
