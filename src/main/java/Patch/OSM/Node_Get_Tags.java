/*
 * Passes every incoming Node through unchanged and, for each node carrying the configured tag key,
 * also emits that tag's value on a separate "Values" string stream. start hands this Runnable to
 * FenlaVia_2.execute. run then blocks until the Tag input supplies a key and only afterwards
 * registers this instance as receive listener, so Receive never runs before the key is known. stop
 * unregisters the listener. Open and Close markers are copied to both outputs.
 */
package Patch.OSM;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.FenlaVia_2;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputMixedPort;
import FenlaVia.Ports.InputPort;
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

public class Node_Get_Tags implements Patch_2, Runnable, InputMixedPortReceiveListener<Node>{

	InputPortLabel In;
	OutputPortLabel Out;
	InputMixedPort<Node> InStream;
	InputPort<String> Tag;
	OutputMixedPort<Node> OutStream;
	OutputStreamPort<String> Tags;
	/**
	 * Key read once from the Tag port in run and looked up in every node by Receive.
	 */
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
		return "Nodes Get Tag";
	}

	@Override
	public Port getInputPorts() {
		return In;
	}

	@Override
	public String getName() {
		return "Nodes Get Tag";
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
			
			InStream = new InputMixedPort<Node>(){}.setName("In");
			OutStream = new OutputMixedPort<Node>(){}.setName("Pass");
			
			Tag = new InputPort<String>(){}.setName("Tag");
			Tags = new OutputStreamPort<String>(){}.setName("Values");
			
			In.addChild(InStream); In.addChild(Tag);
			Out.addChild(OutStream); 
			Out.addChild(Tags);
			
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
		// Removing the listener stops delivery to Receive; the stored tag is kept.
		InStream.setReceiveListener(null);
	}

	@Override
	public void run() {
		try {
			// Tag.get can wait until a value arrives, which is why this runs through execute. If
			// interrupted, the listener is never set and no nodes are processed.
			tag = Tag.get();
			InStream.setReceiveListener(this);
		} catch (InterruptedException e) {
		}	
	}

	@Override
	public void Receive(InputMixedPort<Node> port) {
		try {
			Node n = InStream.get();
			// Each node is forwarded before its tag is checked, so Pass carries every node. Values
			// carries only the nodes that have the key; with tag "name", a node without a name
			// adds nothing to Values.
			OutStream.send(n);
			if(n.tags.containsKey(tag)) Tags.send(n.tags.get(tag));
		} catch (Open e) {
			// Both outputs get the Open and Close markers, so the Values stream is bracketed even
			// when it carries no values.
			OutStream.sendOpen();
			Tags.sendOpen();
		} catch (Close e) {
			OutStream.sendClose();
			Tags.sendClose();
		} catch (InterruptedException e) {
		}
	}
}
