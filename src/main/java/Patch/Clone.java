/*
 * Copies each value arriving on an input to several outputs. The labels In and Out both use this
 * class as add listener, so an add request on either side creates a Pair. A Pair is one input
 * under In plus an output sub-label under Out that holds its outputs. Each Pair forwards its
 * input's values to all its outputs and keeps one type for all its ports. That type is set by the
 * first connection and cleared when no typed connection is left.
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
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.Port;

import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Clone implements Patch_2, AddListener{

	InputPortLabel In;
	OutputPortLabel Out;
	
	public JPanel getBoundGUI() { return null;}

	public JFrame getConfigurationGUI() { return null;}

	public String getInfo() { return "Clone"; }

	public Port getInputPorts() { return In;}

	public String getName() { return "Clone"; }

	public Port getOutputPorts() { return Out; }

	public JFrame getRunningGUI() { return null;}
	
	public void init() {
		In=new InputPortLabel().setName("In").setAddListener(this);
		Out=new OutputPortLabel().setName("Out").setAddListener(this);
	}

	public void load(Serializable state) {}

	public void reset() {}

	public Serializable save() { return null;}

	public void start() {}

	public void stop() {}
	
	/**
	 * Both sides are numbered by position the same way; a Pair always adds and removes its input
	 * and sub-label together.
	 */
	public void renumber() {
		int c=0;
		for(Port p : In.childs()){
			p.setName("#"+(c++));
		}
		c=0;
		for(Port p : Out.childs()){
			p.setName("#"+(c++));
		}
	}
	
	public class Pair implements AddListener, RemoveListener, InputPortReceiveListener<Object>, ConnectListener{
		InputPort<Object> in;
		OutputPort<Object> out;
		OutputPortLabel label;
		
		/**
		 * Shared type of all this pair's ports; Object.class means untyped.
		 */
		Class<?> t = Object.class;
		public Pair() {
			super();
			try {
				in= new InputPort<Object>() {}.setRemoveListener(this).setReceiveListener(this).setConnectListener(this);
				label= new OutputPortLabel().setAddListener(this).setRemoveListener(this);
				out= new OutputPort<Object> () {}.setConnectListener(this);
				// Ports are attached only after their listeners are set: the input under In, the
				// sub-label under Out, and the first output under the sub-label.
				In.addChild(in);
				Out.addChild(label);
				label.addChild(out);
			} catch (AnonymousException e) {
				e.printStackTrace();
			} catch (AddException e) {
				e.printStackTrace();
			}
			Clone.this.renumber();
		}
		
		public void AddRequest(Port port) {
			try {
				// New outputs take the current type t so they match the pair's other ports.
				OutputPort<Object> o = new OutputPort<Object>() {}.setRemoveListener(this).setConnectListener(this).setType(t);
				out.add(o);
			} catch (AnonymousException e) {
				e.printStackTrace();
			} catch (AddException e) {
				e.printStackTrace();
			}
			Clone.this.renumber();
		}

		public void RemoveRequest(Port port) {
			// Removing the input or the sub-label removes the whole pair; any other port is a
			// single output removed alone.
			if(port.equals(label) || port.equals(in)){
				in.remove();
				label.remove();
				Clone.this.renumber();
			} else {
				port.remove();
			}
			
		}

		public void Receive(InputPort<Object> port) {
				try {
					// Sends the same object reference to every output.
					Object o = in.get();
					for(OutputPort<Object> p:out)
						p.send(o);
				} catch (InterruptedException e) {
					return;
				}
		}

		public void Connect(Port here, Port to) throws ConnectException {
			// The first typed link fixes the type for every port, e.g. linking to a Double port
			// makes the input and all outputs Double. Later links are checked with asSubclass,
			// which throws when types don't fit. An output needs t to fit the target's type, the
			// input needs the source's type to fit t, and a mismatch becomes a ConnectException.
			if(t==Object.class){
				t=to.getType();
				resetTo(t);
			} else {
				if(!here.equals(in)){
					try{
						t.asSubclass(to.getType());
					} catch (ClassCastException cce) {
						throw new ConnectException("Datatypes would not match !!!");
					}
				} else {
					try{
					to.getType().asSubclass(t);
					} catch (ClassCastException cce) {
						throw new ConnectException("Datatypes would not match !!!");
					}
				}
			}
			
		}

		public void Disconnect(Port here) {
			// Falls back to Object only when no connected port still has a non-Object type.
			if(!isAnyConnectedToAType()){
				t=Object.class;
				resetTo(t);
			}
		}
		
		public void resetTo(Class<?> type){
			for(OutputPort<Object>port : out){
				port.setType(type);
			}
			in.setType(type);
		}
		
		public boolean isAnyConnectedToAType(){
			for(OutputPort<Object> port:out)
				if(port.isConnected() && port.getType()!=Object.class)
					return true;
			if(in.isConnected() && in.getType()!=Object.class)
				return true;
			return false;
		}
	}

	public void AddRequest(Port port) {
		new Pair();
	}
	
}
