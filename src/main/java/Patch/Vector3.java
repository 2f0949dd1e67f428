/*
 * Combines three Double inputs into a Vec3 output on a FenlaVia worker thread. Each pass takes the
 * current value of X, then Y, then Z, and any unconnected input counts as 0.0. The loop sends one
 * vector per pass until a get is interrupted.
 */
package Patch;

import FenlaVia.Datatypes.Vec3;
import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.FenlaVia_2;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputPort;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.Port;

import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Vector3 implements Patch_2, Runnable {
    InputPort<Double> X, Y, Z ;
    OutputPort<Vec3> Out ;
    
    @Override
    public JPanel getBoundGUI() {return null ;}
    @Override
    public JFrame getConfigurationGUI() {return null ;}
    @Override
    public String getInfo() {return "Vec3" ;}
    @Override
    public Port getInputPorts() {return X ;}
    @Override
    public String getName() {return "Vec3" ;}
    @Override
    public Port getOutputPorts() {return Out ;}
    @Override
    public JFrame getRunningGUI() {return null ;}
    @Override
    public void init() {
	try {
	    X = new InputPort<Double>() {}
	    .setName("X") ;

	    Y = new InputPort<Double>() {}
	    .setName("Y") ;

	    Z = new InputPort<Double>() {}
	    .setName("Z") ;
	    
	    // Y and Z are chained onto X, which is the only port getInputPorts returns.
	    X.add(Y).add(Z) ;
	    
	    Out = new OutputPort<Vec3>() {}
	    .setName("Vec3") ;
	} catch(AddException e) {
	    e.printStackTrace() ;
	} catch(AnonymousException e) {
	    e.printStackTrace();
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
	FenlaVia_2.execute(this) ;
    }
    @Override
    public void stop() {}
    @Override
    public void run() {
	try {
	    // Each connected get can block, so output is paced by the slowest connected input. With
	    // only X connected and X giving 2.0, every vector is (2.0, 0.0, 0.0).
	    while(true)
		Out.send(new Vec3(
			X.isConnected() ? X.get().doubleValue():0.0,
			Y.isConnected() ? Y.get().doubleValue():0.0,
			Z.isConnected() ? Z.get().doubleValue():0.0)) ;
	} catch(InterruptedException e) {}
    }
}
