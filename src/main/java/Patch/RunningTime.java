/*
 * Answers every wait on its single output with the milliseconds elapsed since start, measured with
 * the system clock; the patch has no inputs.
 */
package Patch;

import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Patch_2;
import FenlaVia.Ports.Listener.OutputPortWaitListener;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.Port;

import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class RunningTime implements Patch_2, OutputPortWaitListener<Long>
{
	OutputPort<Long> Out;
	/**
	 * Set by start; before start has run it is 0, so the value sent equals the raw clock time.
	 */
	long starttime;

	@Override
	public JPanel getBoundGUI()
	{
		return null;
	}

	@Override
	public JFrame getConfigurationGUI()
	{
		return null;
	}

	@Override
	public String getInfo()
	{
		return "Running Time";
	}

	@Override
	public Port getInputPorts()
	{
		return null;
	}

	@Override
	public String getName()
	{
		return "Running Time";
	}

	@Override
	public Port getOutputPorts()
	{
		return Out;
	}

	@Override
	public JFrame getRunningGUI()
	{
		return null;
	}

	@Override
	public void init()
	{
		try
		{
			// The wait listener is set here, so the port answers from init onward.
			Out = new OutputPort<Long>() {}.setName("Millis").setWaitListener(this);
		} 
		catch (AnonymousException e) {}
	}

	@Override
	public void load(Serializable s)
	{
	}

	@Override
	public void reset()
	{
	}

	@Override
	public Serializable save()
	{
		return null;
	}

	@Override
	public void start()
	{
		starttime = System.currentTimeMillis();
	}

	@Override
	public void stop()
	{
	}

	@Override
	public void Wait(OutputPort<Long> port)
	{
		// E.g. start at 1000 ms and a wait at 3500 ms sends 2500.
		Out.send(System.currentTimeMillis() - starttime);
	}
}
