/*
 * Copies one input stream to a growing set of output ports. start hands run to FenlaVia_2.execute,
 * and that loop blocks on the input and forwards every value and every Open or Close marker to
 * each connected output. Output ports are added through the output label's add listener and
 * removed through their own remove listener, and renumber runs after each change. All ports share
 * the single type field: the first connection fixes it, and Disconnect and RemoveRequest clear it
 * once no connected port still carries a type.
 */
package Patch.OSM;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Exceptions.ConnectException;
import FenlaVia.Listener.AddListener;
import FenlaVia.Listener.ConnectListener;
import FenlaVia.Listener.RemoveListener;
import FenlaVia.FenlaVia_2;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputPortLabel;
import FenlaVia.Ports.InputStreamPort;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.OutputStreamPort;
import FenlaVia.Ports.Port;
import FenlaVia.Stream.Close;
import FenlaVia.Stream.Open;

import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Stream_Split implements Patch_2,ConnectListener,AddListener,RemoveListener,Runnable{
	
	InputPortLabel In;
	OutputPortLabel Out;
	InputStreamPort<Object> InStream;
	OutputStreamPort<Object> OutStream;
	
	/**
	 * Shared element type of the input and all outputs; null until the first connection supplies
	 * one.
	 */
	Class<?> type = null;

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
		return "Stream Split";
	}

	@Override
	public Port getInputPorts() {
		return In;
	}

	@Override
	public String getName() {
		return "Stream Split";
	}

	@Override
	public Port getOutputPorts() {
		return Out;
	}

	@Override
	public JFrame getRunningGUI() {
		return null;
	}

	@Override
	public void init() {
		try {
			In = new InputPortLabel().setName("In");
			// Only the output label gets an add listener, so new ports appear only on the output
			// side; unlike the ports made in AddRequest, this first output gets no remove
			// listener.
			Out = new OutputPortLabel().setAddListener(this);
			
			InStream = new InputStreamPort<Object>(){}.setName("In").setType(type).setConnectListener(this);
			OutStream = new OutputStreamPort<Object>(){}.setType(type).setConnectListener(this);
			
			In.addChild(InStream);
			Out.addChild(OutStream);
			
			renumber();
		} catch (AddException e) {
			e.printStackTrace();
		} catch (AnonymousException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Names outputs by position as #0, #1 and so on, so after #1 is removed from three ports the
	 * remaining two read #0 and #1.
	 */
	public void renumber() {
		int c=0;
		for(Port p:Out.childs()) {
			p.setName("#"+(c++));
		}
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
		FenlaVia_2.execute(this);
	}

	@Override
	public void stop() {
	}

	@Override
	public void Connect(Port here, Port to) throws ConnectException {
		if(type==null) {
			// The first peer decides the type for every port, e.g. connecting a String peer makes
			// the input and all outputs String.
			type = to.getType();
			resetTo(type);
		}
		else {
			// outputs must accept our type, the input must deliver a subtype of it
			if(!here.equals(InStream)) {	
				try {
					// asSubclass throws ClassCastException unless type is assignable to the peer's
					// type: with type Integer a Number output peer passes and a String one is
					// refused.
					type.asSubclass(to.getType());
				}
				catch(ClassCastException cce) {
					throw new ConnectException("Datatypes would not match !!!");
				}
			}
			else {
				try {
					// The direction is reversed for the input: the peer's type must be a subtype,
					// e.g. an Integer source fits type Number.
					to.getType().asSubclass(type);
				}
				catch(ClassCastException cce) {
					throw new ConnectException("Datatypes would not match !!!");
				}
			}
		}
	}

	@Override
	public void Disconnect(Port here) {
		if(!isAnyConnectedToAType()) {
			type=null;
			resetTo(type);
		}
	}
	
	public void resetTo(Class<?> type) {		
		InStream.setType(type);
		for(Port p:Out.childs()) {
			p.setType(type);
		}
	}
	public boolean isAnyConnectedToAType() {		
		if(InStream.isConnected()&&InStream.getType()!=null)
				return true;
		for(Port p:Out.childs()) {
			if(p.isConnected()&&p.getType()!=null)
				return true;
		}
		return false;
	}

	@Override
	public void AddRequest(Port port) {
		try {
			Out.addChild(new OutputStreamPort<Object>(){}.setType(type).setRemoveListener(this).setConnectListener(this));
		} catch (AddException e) {
			e.printStackTrace();
		} catch (AnonymousException e) {
			e.printStackTrace();
		}
		renumber();
	}

	@Override
	public void RemoveRequest(Port port) {
		// Removing first keeps the dropped port out of the check below.
		port.remove();
		if(!isAnyConnectedToAType()) {
			type=null;
			resetTo(type);
		}
		renumber();
	}

	@Override
	public void run() {
		while(true) {
			try {
				// Blocks until the input delivers; Open and Close markers arrive as exceptions and
				// are forwarded as markers, and unconnected outputs are skipped.
				Object o = InStream.get();
				for(Port port:Out.childs()) {
					@SuppressWarnings("unchecked")
					OutputStreamPort<Object> p = (OutputStreamPort<Object>)port;
					if(p.isConnected()) {
						p.send(o);
					}
				}
			} catch (Open e) {
				for(Port port:Out.childs()) {
					@SuppressWarnings("unchecked")
					OutputStreamPort<Object> p = (OutputStreamPort<Object>)port;
					if(p.isConnected()) {
						p.sendOpen();
					}
				}
			} catch (Close e) {
				for(Port port:Out.childs()) {
					@SuppressWarnings("unchecked")
					OutputStreamPort<Object> p = (OutputStreamPort<Object>)port;
					if(p.isConnected()) {
						p.sendClose();
					}
				}
			} catch (InterruptedException e) {
				return;
			}
		}	
	}	
}
