/*
 * Shows values arriving on a growable set of mixed input ports as lines in a scrolling text
 * window. init builds the window and a label port that holds one input port, and registers this
 * object as the label's add listener and as the port's receive listener. AddRequest adds another
 * input port whose remove listener deletes it again. Adding and removing both end in renumber, so
 * the ports are named "#0", "#1" and so on in iteration order. Receive writes each arrival as a
 * line of text.
 */
package Patch.Output;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Listener.AddListener;
import FenlaVia.Listener.RemoveListener;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputMixedPort;
import FenlaVia.Ports.InputPortLabel;
import FenlaVia.Ports.Listener.InputMixedPortReceiveListener;
import FenlaVia.Ports.Port;
import FenlaVia.Stream.Close;
import FenlaVia.Stream.Open;

import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class Console implements Patch_2, AddListener, InputMixedPortReceiveListener<Object> {
	private int c = 0;
	private JFrame frame;
	private InputPortLabel label;
	private InputMixedPort<Object> in;
	
	private JScrollPane scrollPane;
	private JTextArea ta;

	@Override
	public void AddRequest(Port caller) {
		try {		
			// Each new port is named "In" here, but the renumber call after the try block replaces
			// that with its index name.
			in.add(
			new InputMixedPort<Object> () {
				
			}.setName("In").setInfo("Input Port of the Console").setReceiveListener(this).
				setRemoveListener(
						new RemoveListener(){
	
							@Override
							public void RemoveRequest(Port port) {
								// The port is removed before renumbering so the names stay
								// gap-free; removing "#1" of three ports turns "#2" into "#1".
								port.remove();
								renumber();
							}							
	
						}							
					)
				
			);
			
		} catch (AddException e) {
			e.printStackTrace();
		} catch (AnonymousException e) {
			e.printStackTrace();
		}
		renumber();	
	}

	/**
	 * Counts with a local variable that starts at 0 on every call, so the names restart from "#0"
	 * each time instead of continuing from earlier calls.
	 */
	public void renumber() {
		int c =0;
		for(Port p : in) {  p.setName("#"+(c++));   }
	}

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
		return "This is an Output Console";
	}


	@Override
	public Port getInputPorts() {
		return label;
	}


	@Override
	public String getName() {
		return "Output Console";
	}


	@Override
	public Port getOutputPorts() {
		return null;
	}


	@Override
	public JFrame getRunningGUI() {
		return frame;
	}


	@Override
	public void init() {
		frame = new JFrame("Console");
		ta = new JTextArea();
		ta.setText("");
		scrollPane = new JScrollPane(ta);
		frame.getContentPane().add(scrollPane);
		frame.setSize(300,200);
		frame.setVisible(true);

		try {
			in = new InputMixedPort<Object>() {
				
			}.setReceiveListener(this);
			label = new InputPortLabel()
				  .setName("Inputs")
				  .setAddListener(this)
				  .addChild(in);
		} catch (AnonymousException e) {
			e.printStackTrace();
		} catch (AddException e) {
			e.printStackTrace();
		}
		renumber();
	}


	@Override
	public void load(Serializable p) {	}


	@Override
	public void reset() {
		ta.setText("");
	}



	@Override
	public Serializable save() {
		return null;
	}



	@Override
	public void start() { }



	@Override
	public void stop() { }

	@Override
	public void Receive(InputMixedPort<Object> port) {
		try {
			// A plain value becomes one line such as "#0:42". The Open and Close stream markers
			// instead write "[" and "]" after the port name, with no newline.
			ta.append(port.getName() +":" + port.get()+"\n");
		} catch (InterruptedException e) {
		} catch (Open e) {
			ta.append(port.getName() +": [");
		} catch (Close e) {
			ta.append(port.getName() +": ]");
		}
		
	}


}
