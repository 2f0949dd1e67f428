/*
 * Passes each way through unchanged and emits its nodes as a separate stream. The receive listener
 * is set in init, so start and stop do nothing and Receive runs as soon as input arrives. For each
 * way, Receive sends it on Pass, then wraps its nodes in their own Open ... Close on Nodes; Open
 * and Close markers from the input go only to Pass.
 */
package Patch.OSM;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputMixedPort;
import FenlaVia.Ports.InputPortLabel;
import FenlaVia.Ports.Listener.InputMixedPortReceiveListener;
import FenlaVia.Ports.OutputMixedPort;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.OutputStreamPort;
import FenlaVia.Ports.Port;
import FenlaVia.Stream.Close;
import FenlaVia.Stream.Open;

import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Way_Get_Nodes implements Patch_2,InputMixedPortReceiveListener<Way>{

	InputPortLabel In;
	OutputPortLabel Out;
	InputMixedPort<Way> InStream;
	OutputMixedPort<Way> OutStream;
	OutputStreamPort<Node> Nodes;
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
		return "Way get Nodes";
	}

	@Override
	public Port getInputPorts() {
		return In;
	}

	@Override
	public String getName() {
		return "Way get Nodes";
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
			
			InStream = new InputMixedPort<Way>(){}.setName("In").setReceiveListener(this);
			OutStream = new OutputMixedPort<Way>(){}.setName("Pass");
			Nodes = new OutputStreamPort<Node>(){}.setName("Nodes");

			In.addChild(InStream);
			Out.addChild(OutStream);
			Out.addChild(Nodes);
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
	public void Receive(InputMixedPort<Way> port) {
		try {
			Way w = InStream.get();
			OutStream.send(w);
			
			// Every way yields a full stream even with no nodes, e.g. an empty node list sends
			// just Open and then Close.
			Nodes.sendOpen();
			for(Node n : w.nodes) {
				Nodes.send(n);
			}
			Nodes.sendClose();
		} catch (Open e) {
			// Input markers are not echoed on Nodes, whose streams are framed per way above.
			OutStream.sendOpen();
		} catch (Close e) {
			OutStream.sendClose();
		} catch (InterruptedException e) {
		}		
	}
	
}
