/*
 * Patch with one String output that, once started, runs on a FenlaVia worker. The worker prints an
 * increasing counter until its thread is interrupted. The empty inner loop only spins a billion
 * times to space out the prints. Nothing is sent on the out port.
 */
package Patch;

import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.FenlaVia_2;
import FenlaVia.Patch_2;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.Port;

import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Stupid implements Patch_2, Runnable {
    OutputPort<String> out ;
    @Override
    public JPanel getBoundGUI() {	return null ;}
    @Override
    public JFrame getConfigurationGUI() {	return null ;}
    @Override
    public String getInfo() {return "" ;}
    @Override
    public Port getInputPorts() {return null ;}
    @Override
    public String getName() {return "stupid" ;}
    @Override
    public Port getOutputPorts() {return out ;}
    @Override
    public JFrame getRunningGUI() {return null ;}
    @Override
    public void init() {
	try {
	    out = new OutputPort<String>() {}.setName("out") ;
	} catch(AnonymousException e) {
	}
    }
    @Override
    public void load(Serializable o) {}
    @Override
    public void reset() {}
    @Override
    public Serializable save() {return null ;}
    @Override
    public void start() {
	// run executes on the thread that FenlaVia_2.execute provides, not on the caller.
	FenlaVia_2.execute(this) ;
    }
    @Override
    public void stop() { }
    
    @Override
    public void run() {
	int c = 0 ;
	while(!Thread.interrupted()) { // stop interrupts the worker
	    c++ ;
	    System.out.println("sending " + c) ;
	    for(long i = 0 ; i < 1000000000 ; i++) ;
	}	
    }
}
