/*
 * Passes each way through and emits, per way, a stream holding that way's value for one tag key.
 * start runs run on FenlaVia_2.execute, which blocks on the Tag port, stores the key and only then
 * registers the receive listener; stop removes it again. Receive sends the way on Pass and then
 * wraps zero or one value in Open ... Close on Values; Open and Close markers from the input go
 * only to Pass.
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

public class Way_Get_Tags implements Patch_2,Runnable,InputMixedPortReceiveListener<Way>{

	InputPortLabel In;
	OutputPortLabel Out;
	InputMixedPort<Way> InStream;
	InputPort<String> Tag;
	OutputMixedPort<Way> OutStream;
	OutputStreamPort<String> Tags;
	/**
	 * Tag key read once per run; later values on Tag are not picked up.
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
		return "Way Get Tag";
	}

	@Override
	public Port getInputPorts() {
		return In;
	}

	@Override
	public String getName() {
		return "Way Get Tag";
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
			
			InStream = new InputMixedPort<Way>(){}.setName("In");
			OutStream = new OutputMixedPort<Way>(){}.setName("Pass");
			Tag = new InputPort<String>(){}.setName("Tag");
			Tags = new OutputStreamPort<String>(){}.setName("Values");

			In.addChild(InStream);
			In.addChild(Tag);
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
		InStream.setReceiveListener(null);
	}

	@Override
	public void run() {
		// wait for the tag key before accepting ways
		try {
			// If this wait is interrupted the listener stays unset, so no ways are processed.
			tag = Tag.get();
			InStream.setReceiveListener(this);
		} catch (InterruptedException e) {
		}
		
	}

	@Override
	public void Receive(InputMixedPort<Way> port) {
		try {
			Way w = InStream.get();
			OutStream.send(w);
			
			Tags.sendOpen();
			// Example: with tag "highway" a way tagged highway=residential yields Open,
			// residential, Close, and a way without the key yields Open, Close.
			if(w.tags.containsKey(tag)) {
				Tags.send(w.tags.get(tag));
			}
			Tags.sendClose();
		} catch (Open e) {
			OutStream.sendOpen();
		} catch (Close e) {
			OutStream.sendClose();
		} catch (InterruptedException e) {
		}		
	}
	
}
