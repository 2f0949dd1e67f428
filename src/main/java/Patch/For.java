/*
 * Pairs a counting stream with a data stream. Each For group is forwarded element by element to
 * Out For while its length is counted, and that length is queued when the group closes. The In
 * stream is forwarded to Out, but its groups are regrouped so that one output group spans as many
 * In groups as the matching For group had elements. Both Receive branches share the counts queue,
 * counter and closed under the patch's monitor. Connect and Disconnect fix one element type per
 * side from the first connection and release it once no typed port on that side remains connected.
 */
package Patch;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Exceptions.ConnectException;
import FenlaVia.Listener.ConnectListener;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputPortLabel;
import FenlaVia.Ports.InputStreamPort;
import FenlaVia.Ports.Listener.InputStreamPortReceiveListener;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.OutputStreamPort;
import FenlaVia.Ports.Port;
import FenlaVia.Stream.Close;
import FenlaVia.Stream.Open;

import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class For implements Patch_2, ConnectListener, InputStreamPortReceiveListener<Object>
{
	/**
	 * The labels returned as the patch's ports; init gives each two children, with the For side
	 * first.
	 */
	InputPortLabel	In;
	OutputPortLabel	Out;

	InputStreamPort<Object>		For;
	InputStreamPort<Object>		InStream;
	OutputStreamPort<Object>	OutStream;
	OutputPort<Object>	OutFor;
	
	/**
	 * Element type shared by For and Out For, null until the first connection on that side;
	 * typeStream does the same for In and Out.
	 */
	Class<?> typeFor = null; 
	Class<?> typeStream = null; 
	
	/**
	 * FIFO of For group lengths, appended on each For Close and taken by the In side when an In
	 * group opens.
	 */
	ArrayList<Integer> counts;

	@Override
	public JPanel getBoundGUI() { return null; }

	@Override
	public JFrame getConfigurationGUI() { return null; }

	@Override
	public String getInfo() { return "For"; }

	@Override
	public Port getInputPorts() { return In; }

	@Override
	public String getName() { return "For"; }

	@Override
	public Port getOutputPorts() { return Out; }

	@Override
	public JFrame getRunningGUI() { return null; }

	@Override
	public void init()
	{
		try
		{
			counts = new ArrayList<>();
			
			In		= new InputPortLabel();
			Out		= new OutputPortLabel();
			
			// Every port starts untyped and reports connections to this patch, so Connect settles
			// their types.
			For			= new InputStreamPort<Object>() {}.setName("For").setType(null).setConnectListener(this);
			OutFor		= new OutputPort<Object>() {}.setName("Out For").setType(null).setConnectListener(this);
			InStream	= new InputStreamPort<Object>() {}.setName("In").setType(null).setConnectListener(this);
			OutStream	= new OutputStreamPort<Object>() {}.setName("Out").setType(null).setConnectListener(this);
			
			In.addChild(For);
			In.addChild(InStream);
			Out.addChild(OutFor);
			Out.addChild(OutStream);
		}
		catch (AddException e) { e.printStackTrace(); } 
		catch (AnonymousException e) { e.printStackTrace(); }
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
	public void start() 
	{
		// Receive is only called once start registers it; stop unregisters both inputs.
		For.setReceiveListener(this);
		InStream.setReceiveListener(this);
	}

	@Override
	public void stop() { For.setReceiveListener(null); InStream.setReceiveListener(null); }

	@Override
	public void Connect(Port here, Port to) throws ConnectException 
	{
		// For and Out For share typeFor; every other port, that is In and Out, falls into the
		// stream branch.
		if(here.equals(For) || here.equals(OutFor))
		{
			// The first connection on a side adopts the peer's type for both ports of that side.
			if(typeFor == null)
			{
				typeFor = to.getType();
				resetToFor(typeFor);
			}
			else 
			{
				if(here.equals(OutFor))
				{
					// An output may only connect to a port typed typeFor or a supertype of it,
					// otherwise asSubclass throws; e.g. with typeFor Double a Number input fits
					// but an Integer one does not.
					try { typeFor.asSubclass(to.getType());	} 
					catch (ClassCastException cce) { throw new ConnectException("Datatypes would not match !!!"); }
				}
				else 
				{
					// An input accepts only a source typed typeFor or a subclass of it.
					try { to.getType().asSubclass(typeFor);	} 
					catch (ClassCastException cce) { throw new ConnectException("Datatypes would not match !!!"); }
				} 
			}
		}
		else 
		{
			if(typeStream == null)
			{
				typeStream = to.getType();
				resetToStream(typeStream);
			}
			else 
			{
				if(here.equals(OutStream))
				{
					try { typeStream.asSubclass(to.getType());	} 
					catch (ClassCastException cce) { throw new ConnectException("Datatypes would not match !!!"); }
				}
				else 
				{
					try { to.getType().asSubclass(typeStream);	} 
					catch (ClassCastException cce) { throw new ConnectException("Datatypes would not match !!!"); }
				} 
			}
		}
	}

	@Override
	public void Disconnect(Port here) 
	{
		// The type is kept while either port of the side still reports a typed connection, and
		// cleared back to untyped otherwise.
		if(here.equals(For) || here.equals(OutFor))
		{
			if(!isAnyConnectedToATypeFor())
			{
				typeFor = null;
				resetToFor(typeFor);
			}
		}
		else 
		{
			if(!isAnyConnectedToATypeStream())
			{
				typeStream = null;
				resetToStream(typeStream);
			}
		}
	}
	
	public void resetToFor(Class<?> type)
	{
		For.setType(type);
		OutFor.setType(type);
	}
	
	public void resetToStream(Class<?> type)
	{
		InStream.setType(type);
		OutStream.setType(type);
	}
	
	public boolean isAnyConnectedToATypeFor()
	{
		// Disconnect relies on this to decide whether typeFor can be released.
		if(For.isConnected() && For.getType() != null) return true; 
		if(OutFor.isConnected() && OutFor.getType() != null) return true; 
		return false;
	}
	
	
	public boolean isAnyConnectedToATypeStream()
	{
		if(InStream.isConnected() && InStream.getType() != null) return true; 
		if(OutStream.isConnected() && OutStream.getType() != null) return true; 
		return false;
	}

	/**
	 * counter is the For length taken for the open output group, null while none is open; closed
	 * counts In Closes inside that group; cnt counts elements of the current For group.
	 */
	Integer counter = null;
	int cnt = 0;
	int closed = 0;
	
	@Override
	synchronized public void Receive(InputStreamPort<Object> port)
	{
		// Each value on For is passed on and counted; an Open resets the count to zero.
		if(port.equals(For))
		{
			try
			{
				OutFor.send(For.get());
				cnt++;
			}
			catch (Open o) { cnt = 0; return; } 
			catch (Close e) 
			{
				// The count is queued on Close and wakes an In group that waits for it.
				counts.add(cnt);
				notifyAll();
				return;
			} 
			catch (InterruptedException e) { return; }
		}
		else
		{
			try
			{
				// Values inside In groups go to Out unchanged; only the group markers are
				// regrouped.
				OutStream.send(InStream.get());
			}
			catch (Open o) 
			{ 
				// Only the first Open of a group opens the output group; nested Opens inside it
				// are dropped. An In group opened before its For stream has closed waits for the
				// count; wait() frees the patch for the For side.
				if(counter == null) 
				{
					while(counts.isEmpty()) try { wait(); } catch (InterruptedException e) { return; }
					counter = counts.remove(0);
					// Restarting closed makes the Close count begin with this output group.
					closed = 0;
					OutStream.sendOpen(); 
				}
			} 
			catch (Close c) 
			{
				// The output group closes on the counter-th Close, e.g. a For count of 2 groups
				// two In groups into one.
				if(++closed == counter)
				{
					counter = null;
					OutStream.sendClose();
				}
			}
			catch (InterruptedException e) { return; }
		}
	}
}
