/*
 * Holds the last value seen on each of any number of input/output port pairs and re-sends it
 * whenever the output waits. Each add request on either label creates a Pair, which hangs its
 * ports under In and Out. Pairs are listed in the list and renumbered so that both sides stay
 * named #0, #1 and so on. A pair's type comes from its first connection and is checked on every
 * later one.
 */
package Patch;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Exceptions.ConnectException;
import FenlaVia.Listener.AddListener;
import FenlaVia.Listener.ConnectListener;
import FenlaVia.Listener.RemoveListener;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputPort;
import FenlaVia.Ports.InputPortLabel;
import FenlaVia.Ports.Listener.InputPortReceiveListener;
import FenlaVia.Ports.Listener.OutputPortWaitListener;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.Port;

import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class keep implements Patch_2, AddListener {
    InputPortLabel In ;
    OutputPortLabel Out ;
    ArrayList<Pair> list ;
    
    @Override
    public JPanel getBoundGUI() {return null ;}
    @Override
    public JFrame getConfigurationGUI() {return null ;}
    @Override
    public String getInfo() {return "keep" ;}
    @Override
    public Port getInputPorts() {return In ;}
    @Override
    public String getName() {return "keep" ;}
    @Override
    public Port getOutputPorts() {return Out ;}
    @Override
    public JFrame getRunningGUI() {return null ;}
    @Override
    public void init() {
	list = new ArrayList<Pair>() ;
	In = new InputPortLabel().setName("In").setAddListener(this) ;
	Out = new OutputPortLabel().setName("Out").setAddListener(this) ;
    }
    @Override
    public void load(Serializable o) {}
    @Override
    public void reset() { for(Pair p : list) p.reset() ; }
    @Override
    public Serializable save() {return null ;}
    @Override
    public void start() {}
    @Override
    public void stop() {}

    @Override
    public void AddRequest(Port port) { new Pair() ; }
    
    public void renumber() {
	// Names follow child order, so after a pair is removed the later pairs shift down, for example
	// #0 #2 become #0 #1.
	int c = 0 ;
	for(Port p : In.childs())
	    p.setName("#" + c++) ;
	c = 0 ;
	for(Port p : Out.childs())
	    p.setName("#" + c++) ;
    }
    
    /**
     * One kept value with its own input and output port, type and listeners.
     */
    private class Pair implements RemoveListener, InputPortReceiveListener<Object>, OutputPortWaitListener<Object>, ConnectListener {
	public Object o ;
	public InputPort<Object> in ;
	public OutputPort<Object> out ;
	public Class<?> type = null ;
	public boolean rec = false ;
	
	public Pair() {
	    try {
		this.in = new InputPort<Object>() {}
		.setName("In")
		.setRemoveListener(this)
		.setReceiveListener(this)
		.setConnectListener(this)
		.setType(null) ;
		this.out = new OutputPort<Object>() {}
		.setName("Out")
		.setRemoveListener(this)
		.setWaitListener(this)
		.setConnectListener(this)
		.setType(null) ;
		keep.this.In.addChild(in) ;
		keep.this.Out.addChild(out) ;
	    } catch(AnonymousException e) {
		e.printStackTrace();
	    } catch(AddException e) {
		e.printStackTrace();
    	}
	    keep.this.list.add(this) ;
	    keep.this.renumber() ;
	}

	@Override
	public void Receive(InputPort<Object> port) {
	    try {
		this.o = in.get() ;
		this.out.send(this.o) ;
		// The constructor already registers the wait listener, but reset clears it. This flag
		// re-arms it on the first value after a reset.
		if(!rec) {
		    rec = true ;
		    this.out.setWaitListener(this) ;
		}
	    } catch(Exception e) {}
	}
	@Override
	public void Wait(OutputPort<Object> port) {
	    // Re-sends the stored value, which is null before any value has arrived.
	    this.out.send(this.o) ;
	}
	/**
	 * Forgets the value and stops answering waits until the next value arrives.
	 */
	public void reset() {this.o = null ; this.rec=false ; this.out.setWaitListener(null) ;}
	
	@Override
	public void RemoveRequest(Port port) {
	    // Both ports and the list entry are removed together, so a request on either side removes
	    // the whole pair.
	    this.in.remove() ;
	    this.out.remove() ;
	    keep.this.list.remove(this) ;
	    keep.this.renumber() ;
	}
	@Override
	public void Connect(Port here, Port to) throws ConnectException {
	    // With no type yet, the other port's type is adopted for both ports of the pair.
	    if(this.type == null) {
		this.type = to.getType() ;
		resetTo(this.type) ;
	    } else if(here.equals(out)) {
		try {
		    // Downstream must accept this type: a Double pair may feed a Number input, since
		    // Double.asSubclass(Number) succeeds.
		    this.type.asSubclass(to.getType()) ;
		} catch(ClassCastException cce) {
		    throw new ConnectException("Datatypes would not match !!!") ;
		}
	    } else {
		try {
		    // Upstream must supply this type or a subtype: an Integer source into a Double pair
		    // fails asSubclass and the connection is refused.
		    to.getType().asSubclass(this.type) ;
		} catch(ClassCastException cce) {
		    throw new ConnectException("Datatypes would not match !!!") ;
		}
	    }		
	}
	@Override
	public void Disconnect(Port here) {
	    // The type is kept while either port still has a connection with a non-null type.
	    if(!isAnyConnectedToAType()) {
		this.type = null ;
		resetTo(this.type) ;
	    }
	}
	public void resetTo(Class<?> type) {
	    this.out.setType(type) ;
	    this.in.setType(type) ;
	}
	public boolean isAnyConnectedToAType() {
	    if(out.isConnected() && out.getType() != null)
		return true ;
	    if(in.isConnected() && in.getType() != null)
		return true ;
	    return false ;
	}
    }
}
