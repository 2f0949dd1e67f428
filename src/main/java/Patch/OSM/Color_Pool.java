/*
 * Hands out colors in order from a fixed list of six, one color each time a "Colors" output waits.
 * Each output port has its own PortMap with its own index, so two outputs both start at red and
 * move on independently. The first port handles add requests by creating another PortMap and port;
 * later ports handle remove requests by removing themselves. start and any message on Reset set
 * every index back to zero, so the next color sent is red again. Waits are answered by the PortMap
 * listeners; the patch's own Wait does nothing.
 */
package Patch.OSM;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Listener.AddListener;
import FenlaVia.Listener.RemoveListener;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputPort;
import FenlaVia.Ports.InputPortLabel;
import FenlaVia.Ports.Listener.InputPortReceiveListener;
import FenlaVia.Ports.Listener.OutputPortWaitListener;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.Port;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Color_Pool implements Patch_2,OutputPortWaitListener<Color>,InputPortReceiveListener<Object>{
	ArrayList<Color> colors;
	InputPortLabel In;
	OutputPortLabel Out;
	InputPort<Object> Reset;
	ArrayList<PortMap> list;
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
		return "Color Pool";
	}

	@Override
	public Port getInputPorts() {
		return In;
	}

	@Override
	public String getName() {
		return "Color Pool";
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
		// The order of these calls sets the sequence: red, blue, green, yellow, cyan, dark gray.
		colors = new ArrayList<Color>();
		colors.add(Color.RED);
		colors.add(Color.BLUE);
		colors.add(Color.GREEN);
		colors.add(Color.YELLOW);
		colors.add(Color.CYAN);
		colors.add(Color.DARK_GRAY);
		list = new ArrayList<PortMap>();
		try {
			In = new InputPortLabel();
			Out = new OutputPortLabel();
			// The first port gets the add listener and no remove listener. Every later port gets a
			// remove listener instead.
			new PortMap(true);
			Reset = new InputPort<Object>(){}.setName("Reset").setReceiveListener(this);
			In.addChild(Reset);			
		} catch (AnonymousException | AddException e) {
		}
	}

	@Override
	public void load(Serializable data) {
		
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
		for(PortMap m: list)
			m.reset();
	}

	@Override
	public void stop() {
		
	}
	
	public class PortMap implements OutputPortWaitListener<Color>,RemoveListener,AddListener{
		int index;
		public PortMap(boolean first){
			try {
				if(first)
					Out.addChild(new OutputPort<Color>(){}.setName("Colors").setWaitListener(this).setAddListener(this));						
				else
					Out.addChild(new OutputPort<Color>(){}.setName("Colors").setWaitListener(this).setRemoveListener(this));						
			} catch (AnonymousException | AddException e) {
			}
			// Registering in list lets start and Reset rewind this index, and RemoveRequest takes
			// it out again.
			list.add(this);
		}
		@Override
		public void Wait(OutputPort<Color> port) {
			// Wraps around after six colors: index 7 gives 7%6 = 1, which is blue.
			// Counts before sending: the receiver's next wait may run on another thread at once.
			port.send(colors.get(index++%colors.size()));
		}
		@Override
		public void RemoveRequest(Port port) {
			port.remove();
			list.remove(this);
		}
		public void reset() {
			index = 0;
		}
		@Override
		public void AddRequest(Port port) {
			new PortMap(false);
		}	
	}

	@Override
	public void Wait(OutputPort<Color> port) {
	}

	@Override
	public void Receive(InputPort<Object> port) {
		try {					
			for(PortMap m: list)
				m.reset();		
			// Every index is reset before the triggering value is taken, and the value itself is
			// ignored.
			port.get();
		} catch (InterruptedException e) {
		}
	}
}
