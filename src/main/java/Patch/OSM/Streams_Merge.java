/*
 * Merges several input streams into one output stream. Input ports are added through the input
 * label's add listener and removed through their own remove listener, with renumber naming them
 * #0, #1 and so on. Type handling mirrors the split patch with the direction reversed, and once a
 * type is fixed a peer whose type is null is accepted. start hands run to FenlaVia_2.execute,
 * which loops forever reading the inputs in label order and writing one framed stream per pass to
 * the single output.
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

public class Streams_Merge implements Patch_2,ConnectListener,AddListener,RemoveListener,Runnable{

	InputPortLabel In;
	OutputPortLabel Out;
	InputStreamPort<Object> InStream;
	OutputStreamPort<Object> OutStream;
	
	/**
	 * Shared element type of the output and every input; null until a connection supplies one.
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
		return "Stream Merge";
	}

	@Override
	public Port getInputPorts() {
		return In;
	}

	@Override
	public String getName() {
		return "Stream Merge";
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
			// Only the input label takes add requests; the first input port has no remove
			// listener, unlike those added in AddRequest.
			In = new InputPortLabel().setName("In").setAddListener(this);
			Out = new OutputPortLabel();
			
			InStream = new InputStreamPort<Object>(){}.setType(type).setConnectListener(this);
			OutStream = new OutputStreamPort<Object>(){}.setName("Out").setType(type).setConnectListener(this);
			
			In.addChild(InStream);
			Out.addChild(OutStream);
			
			renumber();
		} catch (AddException e) {
			e.printStackTrace();
		} catch (AnonymousException e) {
			e.printStackTrace();
		}	
	}
	
	public void renumber() {
		int c=0;
		for(Port p:In.childs()) {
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
			// With e.g. a Double peer, the output and every input become Double.
			type = to.getType();
			resetTo(type);
		}
		else if(to.getType() != null) {
			// the output must accept our type, inputs must deliver a subtype of it; a generic peer
			// fits any type
			if(here.equals(OutStream)) {
				try {
					type.asSubclass(to.getType());
				}catch(ClassCastException cce) {
					throw new ConnectException("Datatypes would not match !!!");
				}
			}
			else {
				try {
					to.getType().asSubclass(type);
				}catch(ClassCastException cce) {
					throw new ConnectException("Datatypes would not match !!!");
				}
			}
		}
		
	}

	@Override
	public void Disconnect(Port here) {
		if(!isAnyConnectedToAType()) {
			// Clears the type only when no connected port still has a non-null type, so the next
			// connection chooses afresh.
			type=null;
			resetTo(type);
		}
	}
	
	public void resetTo(Class<?> type) {		
		OutStream.setType(type);
		for(Port p:In.childs()) {
			p.setType(type);
		}
	}
	
	public boolean isAnyConnectedToAType() {		
		if(OutStream.isConnected()&&OutStream.getType()!=null)
				return true;
		for(Port p:In.childs()) {
			if(p.isConnected()&&p.getType()!=null)
				return true;
		}
		return false;
	}

	@Override
	public void AddRequest(Port port) {
		try {
			// New inputs take the current type, possibly null, and get both listeners so they can
			// be removed and are type-checked when connected.
			In.addChild(new InputStreamPort<Object>(){}.setType(type).setRemoveListener(this).setConnectListener(this));
		} catch (AddException e) {
			e.printStackTrace();
		} catch (AnonymousException e) {
			e.printStackTrace();
		}
		renumber();
	}

	@Override
	public void RemoveRequest(Port port) {
		port.remove();
		if(!isAnyConnectedToAType()) {
			type=null;
			resetTo(type);
		}
		renumber();
	}

	@Override
	public void run() {
		// Each pass wraps every connected input's stream in a single Open ... Close on the output;
		// e.g. inputs with 2 and 3 values give one stream of 5. Without a connected input there is
		// nothing to merge, and the thread ends.
		boolean connected = false;
		// This scan happens once when run starts; with no input connected at that moment run
		// returns and the output never opens.
		for(Port port:In.childs())
			connected |= port.isConnected();
		if(!connected) return;
		do {
			OutStream.sendOpen();
			// drain each connected input until its stream closes, then move on to the next
			for(Port port:In.childs()) {
				@SuppressWarnings("unchecked")
				InputStreamPort<Object> p = (InputStreamPort<Object>)port;
				if(p.isConnected()) {
					// A connected input that never closes keeps this loop waiting, so the inputs
					// after it wait their turn.
					while(true) {
						try {
							// An input's own Open is dropped and its Close only ends that input's
							// turn, so the output carries a single Open and Close per pass.
							OutStream.send(p.get());
						} catch (Open e) {
						} catch (Close e) {
							break;
						} catch (InterruptedException e) {
							// Interruption returns without the closing sendClose, leaving the
							// output stream open.
							return;
						}
					}
				}
			}
			OutStream.sendClose();
		}while(true);	
	}





}
