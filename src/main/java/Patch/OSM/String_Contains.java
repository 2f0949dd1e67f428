/*
 * Tests each string from the mixed input against a search text read once from the Text port. start
 * runs run on FenlaVia_2.execute. run blocks on Text, stores the value and only then registers the
 * receive listener, so Receive never sees a missing text. Receive forwards the input's Open and
 * Close markers unchanged and sends one Boolean per string; stop detaches the listener, so input
 * after that produces no output.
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
import FenlaVia.Ports.Port;
import FenlaVia.Stream.Close;
import FenlaVia.Stream.Open;

import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Sends true for each string on the input that contains the configured text, otherwise false.
 */
public class String_Contains implements Patch_2, Runnable, InputMixedPortReceiveListener<String>{

	InputPortLabel In;
	OutputPortLabel Out;
	InputMixedPort<String> InStream;
	InputPort<String> Text;
	OutputMixedPort<Boolean> OutStream;
	/**
	 * Search text, set once per run; a later value on Text is not read.
	 */
	String text;
	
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
		return "String Contains";
	}

	@Override
	public Port getInputPorts() {
		return In;
	}

	@Override
	public String getName() {
		return "String Contains";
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
			InStream = new InputMixedPort<String>(){}.setName("In");
			OutStream = new OutputMixedPort<Boolean>(){}.setName("Out");
			Text = new InputPort<String>(){}.setName("Text");
			
			In.addChild(InStream);
			In.addChild(Text);
			
			Out.addChild(OutStream);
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
		// wait for the search text before accepting input
		try {
			// If this wait is interrupted the listener is never registered and the patch produces
			// nothing.
			text = Text.get();
			InStream.setReceiveListener(this);
		} catch (InterruptedException e) {
		}
	}

	@Override
	public void Receive(InputMixedPort<String> port) {
		String s;
		try {
			// Example: input "highway" with text "way" sends true, and "road" sends false.
			s = InStream.get();
			// A null text would make contains throw; the listener order above prevents that.
			OutStream.send(s.contains(text));
		} catch (Open e) {
			OutStream.sendOpen();
			
		} catch (Close e) {
			OutStream.sendClose();
			
		} catch (InterruptedException e) {
		}		
	}
	
}
