/*
 * Reduces each bracketed stream of Boolean values to a single Boolean that is true if any value in
 * it was true. The mixed input port calls Receive for each item. get reports an Open marker, which
 * clears res; a true value sets res; a Close marker sends res on the output. res stays set between
 * calls so that this Open, values, Close sequence can build up its result, and reset clears it as
 * well.
 */
package Patch.OSM;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputMixedPort;
import FenlaVia.Ports.InputPortLabel;
import FenlaVia.Ports.Listener.InputMixedPortReceiveListener;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.Port;
import FenlaVia.Stream.Close;
import FenlaVia.Stream.Open;

import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Any_TRUE implements Patch_2,InputMixedPortReceiveListener<Boolean>{
	InputPortLabel In;
	OutputPortLabel Out;
	InputMixedPort<Boolean> InStream;
	OutputPort<Boolean> OutStream;	
	boolean res = false;
	String tag;
	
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
		return "Any";
	}

	@Override
	public Port getInputPorts() {
		return In;
	}

	@Override
	public String getName() {
		return "Any";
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
			InStream = new InputMixedPort<Boolean>(){}.setName("In").setReceiveListener(this);
			OutStream = new OutputPort<Boolean>(){}.setName("Out");
			In.addChild(InStream);
			Out.addChild(OutStream);
		} catch (AddException e) {
			e.printStackTrace();
		} catch (AnonymousException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void load(Serializable data) {
		
	}

	@Override
	public void reset() {
		res = false;
	}

	@Override
	public Serializable save() {
		return null;
	}

	@Override
	public void start() {
		
	}

	@Override
	public void stop() {
		
	}

	@Override
	public void Receive(InputMixedPort<Boolean> port) {
		try {
			// A false value leaves res as it is, so once any true value arrives the result stays
			// true until the next Open.
			if(InStream.get())
				res = true;
		} catch (Open e) {
			res = false;
		} catch (Close e) {
			// Open, false, true, false, Close sends true. Open then Close with no values in
			// between sends false.
			OutStream.send(res);
		} catch (InterruptedException e) {
			
		}
		
	}
}
