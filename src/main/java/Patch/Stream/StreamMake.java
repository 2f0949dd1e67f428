package Patch.Stream;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Exceptions.ConnectException;
import FenlaVia.Listener.ConnectListener;
import FenlaVia.FenlaVia_2;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputPort;
import FenlaVia.Ports.InputPortLabel;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.OutputStreamPort;
import FenlaVia.Ports.Port;

import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class StreamMake implements Patch_2,Runnable,ConnectListener{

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
		return "Stream Make";
	}
	
	/**
	 * Returns a port object that can be used to get information about the input ports.
	 */
	InputPortLabel In;
	OutputPortLabel Out;
	InputPort<Integer> Count;
	InputPort<Object> InObj;
	OutputStreamPort<Object> OutStream;

	
	@Override
	public Port getInputPorts() {
		return In;
	}

	/**
	 * Returns a descriptive name of this patch
	 */
	@Override
	public String getName() {
		return "Stream Make";
	}
	
	/**
	 * Returns a port object that can be used to get information about the output ports.
	 */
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
		try {
			In=new InputPortLabel();
			Out=new OutputPortLabel();
			Count=new InputPort<Integer>(){}.setName("Count");
			InObj=new InputPort<Object>(){}.setName("In").setType(null).setConnectListener(this);
			OutStream=new OutputStreamPort<Object>(){}.setName("Out").setType(null).setConnectListener(this);
			
			In.addChild(Count);
			In.addChild(InObj);
			Out.addChild(OutStream);
		} catch (AddException e) {e.printStackTrace();
		} catch (AnonymousException e) {e.printStackTrace();}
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
		FenlaVia_2.execute(this);
	}

	@Override
	public void stop() {

	}

	
	/**
	 * generate count stream packages
	 */
	public void run() {
		try {
					// Runs until interrupted; stop does not end this loop, and each start spawns
					// another one.
					while(true){
						// Count is read once per package; zero or a negative value gives an empty
						// package.
						int count=Count.get();
						OutStream.sendOpen();
						for(int i=0;i<count;i++)
							OutStream.send(InObj.get());
						OutStream.sendClose();
					}
							
			} catch (InterruptedException e) {}
	}
	
	Class<?> type=null;
	
	/**
	 * checks if two ports can be connected.
	 * e.g. a port with datatype CanvasRenderer can not be connected to a inputport with a datatype CanvasAttributes.

	 */
	@Override
	public void Connect(Port here, Port to) throws ConnectException {
		// Only InObj and OutStream report connections here; Count keeps its own Integer type.
		if(type==null){
			type=to.getType();
			resetTo(type);
		}
		else if(here.equals(OutStream))
			try{type.asSubclass(to.getType());}catch(ClassCastException cce){throw new ConnectException("Datatypes would not match !!!");}
		else
			try{to.getType().asSubclass(type);}catch(ClassCastException cce){throw new ConnectException("Datatypes would not match !!!");}
	}

	/**
	 * sets the Datatype of all ports to null, if no connected port has a datatype
	 */
	@Override
	public void Disconnect(Port port) {
		// Clears the shared type once neither stream port is connected with a type, letting the
		// next connection choose again.
		if(!isAnyConnectedToAType()){
			type=null;
			resetTo(type);
		}
	}
	
	/**
	 * sets all ports to a datatype
	 * @param: new datatype
	 */
	public void resetTo(Class<?> type){
		// Only the two stream ports change type; Count is left as it is.
		InObj.setType(type);
		OutStream.setType(type);
	}

	/**
	 * if any connected port is set (with a datatype)
	 * @return: true if any connected port is set with a datatype
	 */
	public boolean isAnyConnectedToAType(){
		if(InObj.isConnected() && InObj.getType()!=null)
			return true;
		if(OutStream.isConnected() && OutStream.getType()!=null)
			return true;
		
		return false;
	}	
}
