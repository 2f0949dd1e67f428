package Patch.Stream;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Exceptions.ConnectException;
import FenlaVia.Listener.AddListener;
import FenlaVia.Listener.ConnectListener;
import FenlaVia.Listener.RemoveListener;
import FenlaVia.FenlaVia_2;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputPort;
import FenlaVia.Ports.OutputStreamPort;
import FenlaVia.Ports.Port;

import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Stream implements Patch_2,Runnable,AddListener,ConnectListener,RemoveListener {

	/**
	 * Return the GUI installed in the canvas, or null.
	 */
	@Override
	public JPanel getBoundGUI() {
		return null;
	}

	/**
	 * Return the configuration GUI for this patch, or null.
	 */
	@Override
	public JFrame getConfigurationGUI() {
		return null;
	}

	@Override
	public String getInfo() {
		return "Stream";
	}
	
	/**
	 * Returns a port object that can be used to get information about the input ports.
	 */
	InputPort<Object> In;

	@Override
	public Port getInputPorts() {
		return In;
	}


	/**
	 * Returns a descriptive name of this patch
	 */
	@Override
	public String getName() {
		return "Stream";
	}
	
	/**
	 * Returns a port object that can be used to get information about the output ports.
	 */
	OutputStreamPort<Object> Out;
	
	@Override
	public Port getOutputPorts() {
		return Out;
	}

	
	/**
	 * return the GUI to be displayed while simulating, or null
	 */
	@Override
	public JFrame getRunningGUI() {
		return null;
	}

	
	/**
	 * Called once. Used to initialize the patch.
	 */
	@Override
	public void init() {
		running=false;
		try{
			In=new InputPort<Object>(){}.setName("IN").setAddListener(this).setConnectListener(this).setType(null);
			Out=new OutputStreamPort<Object>(){}.setName("Out").setConnectListener(this).setType(null);
		}catch(AnonymousException e){e.printStackTrace();}
	}

	/**
	 * Called with the previously saved state of the patch
	 *
	 * @param o
	 *            The previously saved state of the patch, or null by default.
	 */
	@Override
	public void load(Serializable o) {
	}

	@Override
	public void reset() {
	}
	
	
	/**
	 * Called before stopping, to get the state of the patch.
	 *
	 * @return null, this patch has no state.
	 */
	@Override
	public Serializable save() {
		return null;
	}
	
	/**
	 * Start the simulation, which is done on a separate thread.
	 */
	@Override
	public void start() {
		running=true;
		FenlaVia_2.execute(this);
	}
	
	
	/**
	 * Stop the simulation, which is done on a separate thread.
	 */
	@Override
	public void stop() {
		running=false;
	}
	
	
	public Class<?> type=null;
	boolean running;
	
	int cnt=0;
	
	/**
	 * Sends the values of all connected inputs as one stream package
	 */
	public void run() {
		try {
			
			while(running){
				// Each pass wraps the values of the connected inputs in one open/close pair; if
				// none are connected an empty package is still sent.
				Out.sendOpen();
				// Iterates every child port of In, so ports added or removed by the listeners
				// change what is sent.
				for(InputPort<Object> port:In){
					if(port.isConnected()){
						Out.send(port.get());
					}
				}
				Out.sendClose();
			}
		
		} catch (InterruptedException e) {	}
	}
	
	
	public void renumber(){
		// Names are rebuilt from IN0 upward after every add or remove so they stay contiguous in
		// list order.
		int cnt=0;
		for(InputPort<Object> port:In)
			port.setName("IN"+cnt++);
	}
	
	/**
	 * generates a new input port when a edge connected the last port 
	 */
	public void AddRequest(Port port) {
			try {
				// New ports take the current shared type, so a port added after a connection
				// already matches the others.
				In.add(new InputPort<Object>(){}.setRemoveListener(this).setConnectListener(this).setType(type));
			} catch (AddException e) {e.printStackTrace();
			} catch (AnonymousException e) {e.printStackTrace();}
			renumber();
	}

	/**
	 * if any connected port is set (with a datatype)
	 * @return: true if any connected port is set with a datatype
	 */
	public boolean isAnyConnectedToAType(){
		// Checks the output first, then each input; an unconnected port never counts even if it
		// has a type.
		if(Out.isConnected() && Out.getType()!=null)
			return true;
		for(InputPort<Object> port:In)
			if(port.isConnected() && port.getType()!=null)
				return true;
		
		return false;
	}	
	
	/**
	 * sets all ports to a datatype
	 * @param: new datatype
	 */
	public void resetTo(Class<?> type){
		Out.setType(type);
		for(InputPort<Object> port:In)
			port.setType(type);
	}
	
	/**
	 * checks if two ports can be connected.
	 * e.g. a port with datatype CanvasRenderer can not be connected to a inputport with a datatype CanvasAttributes.

	 */
	@Override
	public void Connect(Port here, Port to) throws ConnectException {
		// The first connection fixes the type of every port; later ones must be compatible with
		// it.
		if(type==null){
			type=to.getType();
			resetTo(type);
		}
		else if(here.equals(Out))
			try{type.asSubclass(to.getType());}catch(ClassCastException cce){throw new ConnectException("Datatypes would not match !!!");}
		else
			try{to.getType().asSubclass(type);}catch(ClassCastException cce){throw new ConnectException("Datatypes would not match !!!");}
	}

	/**
	 * sets the Datatype of all ports to null, if no connected port has a datatype
	 */
	@Override
	public void Disconnect(Port port) {
		// The type is cleared only when no connected port still carries one, so the ports become
		// untyped again.
		if(!isAnyConnectedToAType()){
			type=null;
			resetTo(type);
		}
	}
	
	
	/**
	 * removes an entry e.g. the entry on which the click performed
	 */
	public void RemoveRequest(Port port) {
			// The port removes itself from In before the names are rebuilt.
			port.remove();
			renumber();
	}
	
}
