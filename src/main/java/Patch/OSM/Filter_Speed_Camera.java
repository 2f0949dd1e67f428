/*
 * Routes a stream of Node objects to one of two outputs: a node whose "highway" tag equals
 * "speed_camera" goes to "Out", and any other node goes to "Filtered". init creates the ports and
 * makes this instance the input's receive listener, so Receive runs once per delivered item. The
 * other lifecycle, save/load and GUI methods are empty or return null.
 */
package Patch.OSM;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputPortLabel;
import FenlaVia.Ports.InputStreamPort;
import FenlaVia.Ports.Listener.InputStreamPortReceiveListener;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.OutputStreamPort;
import FenlaVia.Ports.Port;
import FenlaVia.Stream.Close;
import FenlaVia.Stream.Open;

import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Filter_Speed_Camera implements Patch_2, InputStreamPortReceiveListener<Node>{
	/**
	 * Parent labels exposed to the framework; both are null before init.
	 */
	InputPortLabel In;
	OutputPortLabel Out;
	InputStreamPort<Node> InStream;
	OutputStreamPort<Node> OutStream;
	OutputStreamPort<Node> OutFiltered;
	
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
		return "Filter Speed Camera";
	}

	@Override
	public Port getInputPorts() {
		return In;
	}

	@Override
	public String getName() {
		return "Filter Speed Camera";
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
			
			// The receive listener set here is the only path by which nodes reach Receive.
			InStream = new InputStreamPort<Node>(){}.setName("In").setReceiveListener(this);
			OutStream = new OutputStreamPort<Node>(){}.setName("Out");
			OutFiltered = new OutputStreamPort<Node>(){}.setName("Filtered");

			In.addChild(InStream);
			
			Out.addChild(OutStream);
			Out.addChild(OutFiltered);
			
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
	}

	@Override
	public void stop() {
	}

	@Override
	public void Receive(InputStreamPort<Node> port) {
		try {
			Node n = InStream.get();
			// The key check guards the get call. A node with highway=speed_camera goes to Out;
			// highway=traffic_signals, or no highway key, sends it to Filtered.
			if(n.tags.containsKey("highway") && n.tags.get("highway").equals("speed_camera") ) OutStream.send(n); else OutFiltered.send(n);
		} catch (Open e) {
			// Open and Close are stream markers thrown by get. Both outputs receive them, so
			// consumers on either side see a complete stream. An interrupt drops the call
			// silently.
			OutStream.sendOpen();
			OutFiltered.sendOpen();
		} catch (Close e) {
			OutStream.sendClose();
			OutFiltered.sendClose();
		} catch (InterruptedException e) {
		}
	}
}
