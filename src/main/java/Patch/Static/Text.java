/*
 * Patch whose value is the text of an editable "Console" window opened at init, which is also
 * saved and loaded. Its output ports are created on demand: an add request on the "Once" label
 * makes a port named "once", and one on any other label makes a port named "out". The first port
 * of each kind becomes the head that is added to its label, and later ones are added to that head.
 * At start every out port gets this as wait listener, so it answers waits with the current text.
 * Then run sends the text once on every once port.
 */
package Patch.Static;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Listener.AddListener;
import FenlaVia.Listener.RemoveListener;
import FenlaVia.FenlaVia_2;
import FenlaVia.Patch_2;
import FenlaVia.Ports.Listener.OutputPortWaitListener;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.Port;

import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class Text implements Patch_2, Runnable,AddListener,RemoveListener,OutputPortWaitListener<String> {

	private OutputPortLabel oncelabel;
	private OutputPortLabel outlabel;
	/**
	 * Head of the once ports; null until the first add request and again after the head is
	 * removed.
	 */
	private OutputPort<String> once = null;
	/**
	 * Head of the out ports, with the same null rule as once.
	 */
	private OutputPort<String> out = null;
	private JFrame frame;
	private JScrollPane scrollPane;
	private JTextArea ta;

	@Override
	public JPanel getBoundGUI() {
		return null;
	}

	@Override
	public JFrame getConfigurationGUI() {
		return frame;
	}

	@Override
	public String getInfo() {
		return "Static Text";
	}

	@Override
	public Port getInputPorts() {
		return null;
	}

	@Override
	public String getName() {
		return "Static Text";
	}

	@Override
	public Port getOutputPorts() {
		// Only the Once label is returned; the Out label is reached through it because init adds
		// it as a child.
		return oncelabel;
	}

	@Override
	public void init() {
		oncelabel = new OutputPortLabel().setName("Once").setInfo("send the String only once at the start of the Patch").setAddListener(this);
		outlabel = new OutputPortLabel().setName("Out").setInfo("send the String only once at the start of the Patch").setAddListener(this);
		try {
			oncelabel.add(outlabel);
		} catch (AddException e) {}
		frame = new JFrame("Console");
		ta = new JTextArea();
		ta.setText("");
		ta.setEditable(true);
		scrollPane = new JScrollPane(ta);
		frame.getContentPane().add(scrollPane);
		frame.setSize(300, 200);
		frame.setVisible(true);
	}

	@Override
	public void load(Serializable object) {
		ta.setText((String)object);
	}

	@Override
	public void reset() {}

	@Override
	public Serializable save() {
		return ta.getText();
	}

	@Override
	public void start() {
		if(out!=null){
			// Iterating the head visits each out port added so far.
			for(OutputPort<String> p:out){
				p.setWaitListener(this);
			}
		}
		// run sends the once values after the wait listeners are set.
		FenlaVia_2.execute(this);
	}

	@Override
	public void run() {
		if(once!=null){
			for(OutputPort<String> p:once){
				p.send(ta.getText());
			}
			return;
		}
	}

	@Override
	public void stop() {
		if(out!=null){
			for(OutputPort<String> p:out){
				p.setWaitListener(null);
			}
			return;
		}
	}

	@Override
	public JFrame getRunningGUI() {
		return null;
	}

	@Override
	public void AddRequest(Port port){
		try{
			// Requests on oncelabel create once ports; any other port, including outlabel, yields
			// an out port.
			if(port.equals(oncelabel)){
				OutputPort<String> p = new OutputPort<String>(){}.setName("once").setRemoveListener(this);
				if(once==null){
					once = p;
					oncelabel.addChild(once);
				}
				else{
					once.add(p);
				}
			}
			else{
				OutputPort<String> p = new OutputPort<String>(){}.setName("out").setRemoveListener(this);
				if(out==null){
					out=p;
					outlabel.addChild(out);
				}
				else{
					out.add(p);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
			
	}

	@Override
	public void RemoveRequest(Port port){
		port.remove();		
		// once or out is cleared only when the removed port is its head.
		if(port.equals(once))once = null;
		if(port.equals(out))out = null;
	}

	@Override
	public void Wait(OutputPort<String> port) {
		// Sends the text as it is now, so edits made while running reach later waits.
		port.send(ta.getText());		
	}

}
