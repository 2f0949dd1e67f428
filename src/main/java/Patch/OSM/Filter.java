/*
 * Routes each item of a stream to one of two outputs, driven by a boolean taken from the Filter
 * port for each item, and forwards stream open and close markers to both outputs. The three stream
 * ports share one element type, which the first connection fixes and which falls back to null once
 * no connected port has a type. Later connections are checked against that type and are rejected
 * with ConnectException when they don't fit.
 */
package Patch.OSM;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Exceptions.ConnectException;
import FenlaVia.Listener.ConnectListener;
import FenlaVia.FenlaVia_2;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputMixedPort;
import FenlaVia.Ports.InputPort;
import FenlaVia.Ports.InputPortLabel;
import FenlaVia.Ports.OutputMixedPort;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.Port;
import FenlaVia.Stream.Close;
import FenlaVia.Stream.Open;

import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Filter implements Patch_2 , ConnectListener , Runnable {
	InputPortLabel In;
	OutputPortLabel Out;
	InputMixedPort<Object> InStream;
	InputPort<Boolean> Filter;
	OutputMixedPort<Object> FilteredStream;
	OutputMixedPort<Object> RemovedStream;
	/**
	 * Null while unbound; the first Connect sets it from the other port, and Disconnect can clear
	 * it.
	 */
	Class<?> type=null;
	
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
		return "Filter";
	}

	@Override
	public Port getInputPorts() {
		return In;
	}

	@Override
	public String getName() {
		return "Filter";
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
			In = new InputPortLabel();
			Out = new OutputPortLabel();
			// The stream ports start with a null type so that the first connection decides it.
			InStream=new InputMixedPort<Object>(){}.setName("In").setConnectListener(this).setType(null);
			FilteredStream=new OutputMixedPort<Object>(){}.setName("Filtered").setConnectListener(this).setType(null);
			RemovedStream=new OutputMixedPort<Object>(){}.setName("Removed").setConnectListener(this).setType(null);
			Filter = new InputPort<Boolean>(){}.setName("Filter");
			In.addChild(InStream);
			In.addChild(Filter);
			Out.addChild(FilteredStream);
			Out.addChild(RemovedStream);
		} catch (AddException e) {
			e.printStackTrace();
		} catch (AnonymousException e) {
			e.printStackTrace();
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
		// The first connection adopts the other port's type for all three stream ports; no check
		// applies to it.
		if (type==null){
			type=to.getType();
			resetTo(type);
		}else{
			// Outputs need the shared type to be a subclass of the receiver's type; with type Way,
			// a target of type Object passes, while a target of type Node throws
			// ClassCastException, turned into ConnectException.
			if (here.equals(FilteredStream)){
				try{
					type.asSubclass(to.getType());
				}catch (ClassCastException cce){
					throw new ConnectException("Datatypes would not match !!!");
				}
			}
			// The input needs the sender's type to be a subclass of the shared type.
			if (here.equals(InStream)){
				try{
					to.getType().asSubclass(type);
				}catch (ClassCastException cce){
					throw new ConnectException("Datatypes would not match !!!");
				}
			}
			if (here.equals(RemovedStream)){
				try{
					type.asSubclass(to.getType());
				}catch (ClassCastException cce){
					throw new ConnectException("Datatypes would not match !!!");
				}
			}
			if (to.equals(RemovedStream)){
				try{
					to.getType().asSubclass(type);
				}catch (ClassCastException cce){
					throw new ConnectException("Datatypes would not match !!!");
				}
			}			
		}
	}
	
	@Override
	public void Disconnect(Port here) {
		// The type is dropped only when no connected stream port still reports one.
		if (!isAnyConnectedToAType()){
			type=null;
			resetTo(type);
		}
	}
	
	public void resetTo(Class<?> type){
		InStream.setType(type);
		FilteredStream.setType(type);
		RemovedStream.setType(type);
	}
	
	public boolean isAnyConnectedToAType(){
		if (InStream.isConnected()){
			if (InStream.getType()!= null){
				return true;
			}
		}
		if (FilteredStream.isConnected()){
			if (FilteredStream.getType()!= null){
				return true;
			}
		}
		if (RemovedStream.isConnected()){
			if (RemovedStream.getType()!= null){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void run() {
		
		while (true){
			try {
				Object o=null;
				try{
					// Open and Close arrive as exceptions; they are copied to both outputs and
					// take no Filter value.
					o=InStream.get();
				}catch (Open e){FilteredStream.sendOpen();RemovedStream.sendOpen();continue;
				}catch (Close e){ FilteredStream.sendClose();RemovedStream.sendClose();continue;}
				// One Filter value is taken per item, so items and booleans must arrive in
				// matching number and order.
				if (Filter.get().booleanValue()){
					FilteredStream.send(o);
				}else{
					RemovedStream.send(o);
				}
				
			} catch (InterruptedException e) {
				break;
			}
		}

		
	}

}
