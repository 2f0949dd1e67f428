/*
 * Reads one Double from each connected input in turn, passes each value on through the pass output
 * at the same position, and then sends the largest of the round on Maximum. The loop runs on the
 * thread started by start and repeats forever. Inputs and pass outputs are created together as a
 * Pair on an add request to either group, and removing either port of a pair removes both.
 * renumber names both groups by position after each change.
 */
package Patch;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Listener.AddListener;
import FenlaVia.Listener.RemoveListener;
import FenlaVia.FenlaVia_2;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputPort;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.Port;

import java.io.Serializable;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Maximum implements Patch_2, Runnable, AddListener, RemoveListener
{
	InputPort<Double>	In;
	OutputPortLabel		Out;
	
	OutputPort<Double>	max;
	OutputPort<Double>	pass;

	@Override
	public JPanel getBoundGUI() { return null; }

	@Override
	public JFrame getConfigurationGUI() { return null; }

	@Override
	public String getInfo() { return "Maximum"; }

	@Override
	public Port getInputPorts() { return In; }

	@Override
	public String getName() { return "Maximum"; }

	@Override
	public Port getOutputPorts() { return Out; }

	@Override
	public JFrame getRunningGUI() { return null; }

	@Override
	public void init()
	{
		try
		{
			// In and pass are iterable port groups, and an add request on either reaches
			// AddRequest.
			In	= new InputPort<Double>() {}.setAddListener(this);
			
			max		= new OutputPort<Double>() {}.setName("Maximum");
			pass	= new OutputPort<Double>() {}.setAddListener(this);
			
			Out = new OutputPortLabel();
			Out.addChild(max);
			Out.addChild(pass);
		}
		catch (AnonymousException e) { e.printStackTrace(); } 
		catch (AddException e) { e.printStackTrace(); }
		renumber();
	}
	
	public void renumber()
	{
		int c;
		c = 0;
		// Names follow position, so after removing "#1" of three ports the last one becomes "#1".
		for(InputPort<Double> port : In) port.setName("#" + c++);
		
		c = 0;
		for(OutputPort<Double> port : pass) port.setName("#" + c++);
	}

	@Override
	public void load(Serializable s) {}

	@Override
	public void reset() {}

	@Override
	public Serializable save()
	{
		return null;
	}

	@Override
	public void start() { FenlaVia_2.execute(this); }

	@Override
	public void stop() {}

	@Override
	public void run()
	{
		while(true)
		{
			// A round with no connected input sends negative infinity on Maximum.
			double maximum = Double.NEGATIVE_INFINITY;
			double d = maximum;
			
			// outs advances once per input, connected or not, so the k-th input's value leaves
			// through the k-th pass port; Pair keeps both groups the same length.
			Iterator<OutputPort<Double>> outs = pass.iterator(); 
					
			for(InputPort<Double> port : In)
			{
				try
				{
					if(port.isConnected())
					{
						// get blocks until a value arrives, and an interrupt ends the thread.
						d = port.get();
						if(d > maximum) maximum = d;
						outs.next().send(d);
					}
					else outs.next();
				} catch (InterruptedException e) { return; }
			}
			
			max.send(maximum);
		}
	}

	@Override
	public void RemoveRequest(Port p) 
	{
		// Removes only the given port.
		p.remove();
		renumber();
	}

	@Override
	public void AddRequest(Port p) 
	{
		// Each request, whether from In or pass, adds one input and one pass output together.
		new Pair();
	}
	
	class Pair implements RemoveListener
	{
		InputPort<Double>	in;
		OutputPort<Double>	out;
		
		private Pair()
		{
			try
			{
				in = new InputPort<Double>() {}.setRemoveListener(this);
				out = new OutputPort<Double>() {}.setRemoveListener(this);

				In.add(in);
				pass.add(out);
				renumber();
			}
			catch (AnonymousException e) { e.printStackTrace(); } 
			catch (AddException e) { e.printStackTrace(); }
		}

		@Override
		public void RemoveRequest(Port p)
		{
			// Removing both keeps In and pass aligned by position.
			in.remove();
			out.remove();
			renumber();
		}
	}
}
