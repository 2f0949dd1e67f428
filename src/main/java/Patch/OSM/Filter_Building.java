/*
 * Splits a stream of ways in its receive callback: a way with a building tag goes to Out and any
 * other way goes to Filtered. Stream open and close markers are forwarded to both outputs. start
 * and stop do nothing, since all work happens as each item arrives on the input port.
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

public class Filter_Building implements Patch_2,InputStreamPortReceiveListener<Way> {
	InputPortLabel In;
	OutputPortLabel Out;
	InputStreamPort<Way> InStream;
	OutputStreamPort<Way> OutStream;
	OutputStreamPort<Way> OutFiltered;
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
		return "Filter Buildings";
	}

	@Override
	public Port getInputPorts() {
		return In;
	}

	@Override
	public String getName() {
		return "Filter Buildings";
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
			InStream=new InputStreamPort<Way>(){}.setName("In").setReceiveListener(this);
			OutStream=new OutputStreamPort<Way>(){}.setName("Out");
			OutFiltered=new OutputStreamPort<Way>(){}.setName("Filtered");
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

	/**
	 * Reads one item per callback; an Open or Close marker comes as an exception and is passed to
	 * both outputs.
	 */
	@Override
	public void Receive(InputStreamPort<Way> port) {
		try {
			Way w=InStream.get();
			// Only the key is tested, so any value of the building tag, even an empty one, passes
			// the way to Out.
			if (w.tags.containsKey("building")){
				OutStream.send(w);
			}else{
				OutFiltered.send(w);
			}
		} catch (Open e) {OutStream.sendOpen();OutFiltered.sendOpen();
		} catch (Close e) {OutStream.sendClose();OutFiltered.sendClose();
		} catch (InterruptedException e) {}
		
	}

}
