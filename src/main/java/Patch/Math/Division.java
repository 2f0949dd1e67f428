/*
 * Divides each connected numerator input by one shared denominator and sends each quotient on the
 * output paired with that numerator. init builds an input label holding the denominator port and a
 * "Numerators" sub-label; an add request on that sub-label or on the output label creates a Pair,
 * which adds one numerator input and one result output together, so the i-th numerator always
 * feeds the i-th result. Removing either port of a Pair removes both, and renumber then relabels
 * the rest "#0", "#1" and so on. start passes this Runnable to FenlaVia_2.execute, and run loops
 * one round per denominator value until interrupted.
 */
package Patch.Math;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Listener.AddListener;
import FenlaVia.Listener.RemoveListener;
import FenlaVia.FenlaVia_2;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputPort;
import FenlaVia.Ports.InputPortLabel;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.Port;

import java.io.Serializable;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Division implements Patch_2,AddListener,Runnable{
	InputPortLabel In;
	OutputPortLabel Out;

	InputPortLabel num;
	InputPort<Double> denominator;
	InputPort<Double> numerators;
	OutputPort<Double> result;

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
		return "Division";
	}

	@Override
	public Port getInputPorts() {
		return In;
	}

	@Override
	public String getName() {
		return "Div";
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
			In = new InputPortLabel().setName("Dominator");
			num = new InputPortLabel().setName("Numerators").setAddListener(this);
			Out = new OutputPortLabel().setName("Out").setAddListener(this);
			denominator = new InputPort<Double>(){}.setName("Denominator");
			numerators = new InputPort<Double>(){};
			result = new OutputPort<Double>(){};
			In.add(num);
			In.addChild(denominator);
			num.addChild(numerators);
			Out.addChild(result);
			renumber();
		} catch (AnonymousException e) {
			e.printStackTrace();
		} catch (AddException e) {
			e.printStackTrace();
		}
			
	}

	/**
	 * Labels follow list position, so removing the middle of three pairs leaves "#0" and "#1". The
	 * counter restarts for the result ports, so a numerator and its result share a number.
	 */
	public void renumber() {
		int c=0;
		for(Port p:numerators.list())
				p.setName("#"+(c++));
		c=0;
		for(Port p:result.list())
			p.setName("#"+(c++));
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
		FenlaVia_2.execute(this);
	}

	@Override
	public void stop() {
		
	}
	@Override
	public void AddRequest(Port port) {		
		// The same kind of Pair is created whichever label raised the request, which keeps the
		// numerator and result lists the same length.
		new Pair();
	}

	/**
	 * A Pair owns one numerator input and one result output, and its RemoveRequest drops both. run
	 * depends on this, because it steps through the result outputs in step with the numerators.
	 */
	class Pair implements RemoveListener{
		InputPort<Double> in;
		OutputPort<Double> out;
		private Pair(){
			try {
				in = new InputPort<Double>(){}.setRemoveListener(this);
				out = new OutputPort<Double>(){}.setRemoveListener(this);
				numerators.add(in);
				result.add(out);
				renumber();
			} catch (AnonymousException e) {
				e.printStackTrace();
			} catch (AddException e) {
				e.printStackTrace();
			}
		
		}
		@Override
		public void RemoveRequest(Port port) {	
			in.remove();
			out.remove();
			renumber();
		}
		
	}
	
	@Override
	public void run() {
		try {
			while(true){
				// Each round starts by taking exactly one denominator value, and then handles
				// every numerator once.
				double denom= denominator.get().doubleValue();				
				// A zero denominator sends nothing at all for that round rather than infinity or
				// NaN; that round's numerators are still taken, so the next round stays in step.
				if(denom!=0){
					// outs moves forward once per numerator, whether or not that numerator is
					// connected, so numerator #2 always writes to result #2 even if #1 is idle.
					Iterator<OutputPort<Double>> outs = result.iterator();
					for(InputPort<Double> port : numerators){
						if(port.isConnected())
							outs.next().send(port.get().doubleValue()/denom);
						else
							outs.next();
					}
				}else{
					for(InputPort<Double> port : numerators)
						if(port.isConnected())
							port.get();
				}
			}
		} catch (InterruptedException e) {
			// Interruption is the only exit from the loop.
			return;
		}
		
	}
}
