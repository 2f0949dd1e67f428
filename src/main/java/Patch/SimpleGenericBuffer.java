/*
 * Collects every value received on In and, each time Trigger receives something, sends the whole
 * collection out in arrival order. The buffer is cleared only by reset, so each trigger replays
 * all values since then. In and Out begin untyped and take on the type of the first port connected
 * to either one. They become untyped again once neither is connected.
 */
package Patch;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Exceptions.ConnectException;
import FenlaVia.Listener.ConnectListener;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputPort;
import FenlaVia.Ports.Listener.InputPortReceiveListener;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.Port;

import java.io.Serializable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class SimpleGenericBuffer implements Patch_2, InputPortReceiveListener<Object>, ConnectListener {
    OutputPort<Object> Out ;
    InputPort<Object> In, Trigger ;
    Vector<Object> buffer ;
    Class<?> type = null ;
    
    @Override
    public JPanel getBoundGUI() {return null ;}
    @Override
    public JFrame getConfigurationGUI() {return null ;}
    @Override
    public String getInfo() {return "Simple Generic Buffer" ;}
    @Override
    public Port getInputPorts() {return In ;}
    @Override
    public String getName() {return "Simple Generic Buffer" ;}
    @Override
    public Port getOutputPorts() {return Out ;}
    @Override
    public JFrame getRunningGUI() {return null ;}
    @Override
    public void init() {
        buffer = new Vector<Object>() ;
        try {
            Out = new OutputPort<Object>() {}
	        .setName("Out")
	        .setConnectListener(this)
	        .setType(null) ;
            In = new InputPort<Object>() {} 
		    .setName("In")
		    .setReceiveListener(this)
		    .setConnectListener(this)
		    .setType(null) ;
            Trigger = new InputPort<Object>() {}
    		.setName("Trigger")
    		.setReceiveListener(this) ;
            // Trigger is chained onto In, which is the only port getInputPorts returns. setType
            // never touches Trigger, so it stays untyped.
            In.add(Trigger) ;
        } catch(AnonymousException | AddException e) {}
    }
    @Override
    public void load(Serializable o) {}
    @Override
    public void reset() {buffer.clear() ;}
    @Override
    public Serializable save() {return null ;}
    @Override
    public void start() {}
    @Override
    public void stop() {}
    @Override
    public void Receive(InputPort<Object> port) {
	// Adding and replaying lock the same buffer, so a value cannot be appended while the buffer is
	// being iterated.
	synchronized(buffer) {
            try {
                if(port.equals(In))
                    buffer.add(In.get()) ;
                else {
        	    // The trigger value is taken only to consume it. Its content is ignored.
        	    Trigger.get() ;
        	    for(Object o : buffer)
        		Out.send(o) ;
                }
            } catch(InterruptedException e) {}
	}
    }
    
    public void setType(Class<?> type) {
	this.type = type ;
	In.setType(this.type) ;
	Out.setType(this.type) ;
    }
    
    public boolean isAnyGenericPortConnected() {
	return In.isConnected() || Out.isConnected() ;
    }
    
    public boolean stillGeneric() {
	return this.type == null  ; 
    }
    
    public void resetToGeneric() {
	setType(null) ;
    }
    @Override
    public void Connect(Port here, Port to) throws ConnectException{
	// Only the first connection fixes the type. Later connections leave it unchanged.
	if(stillGeneric()) 
	    setType(to.getType()) ;
    }
    @Override
    public void Disconnect(Port here) {		
	// The type is dropped only after the last connection on In or Out is removed.
	if(!isAnyGenericPortConnected()) {
	    resetToGeneric() ;
	}
    }
}
