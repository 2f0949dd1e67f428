/*
 * Looks up one tag's value on each incoming relation. run reads the key from Tag once and then
 * registers Receive. Receive forwards every Relation on Pass and emits on Values a small stream
 * holding that relation's value for the key. Incoming Open and Close markers are relayed on Pass
 * only, and stop detaches the listener.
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

public class Relation_Get_Tags implements Patch_2, Runnable, InputMixedPortReceiveListener<Relation>
{
	InputPortLabel In;
	OutputPortLabel Out;
		InputMixedPort<Relation> InStream;
		InputPort<String> Tag;
		OutputMixedPort<Relation> OutStream;
		OutputStreamPort<String> Tags;
	
	String tag;
	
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
		return "Relation Get Tags";
	}

	@Override
	public Port getInputPorts()
	{
		return In;
	}

	@Override
	public String getName()
	{
		return "Relation Get Tags";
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
			In = new InputPortLabel();
			Out = new OutputPortLabel();
			
			InStream = new InputMixedPort<Relation>(){}.setName("In");
			OutStream = new OutputMixedPort<Relation>(){}.setName("Pass");
			Tag = new InputPort<String>(){}.setName("Tag");
			Tags = new OutputStreamPort<String>(){}.setName("Values");
			
			In.addChild(InStream);
			In.addChild(Tag);
			Out.addChild(OutStream);
			Out.addChild(Tags);
		}
		catch (AddException e)
		{
			e.printStackTrace();
		}
		catch (AnonymousException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void load(Serializable o)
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
		FenlaVia_2.execute(this);
	}

	@Override
	public void stop()
	{
		InStream.setReceiveListener(null);
	}

	@Override
	public void run()
	{
		try
		{
			// The key is read before the listener is attached, so Receive always has it.
			// Interruption leaves the patch without a listener.
			tag = Tag.get();
			InStream.setReceiveListener(this);
		}
		catch (InterruptedException e)
		{
		
		}
	}

	@Override
	public void Receive(InputMixedPort<Relation> port)
	{
		try
		{
			Relation r = InStream.get();
			OutStream.send(r);
			// Every relation gets its own Open..Close pair on Values, so downstream can match
			// values to relations one batch per relation. A relation lacking the key yields just
			// Open then Close.
			Tags.sendOpen();
			if(r.tags.containsKey(tag))
			{Tags.send(r.tags.get(tag));}
			Tags.sendClose();
		}
		catch(Open e)
		{
			OutStream.sendOpen();
		}
		catch(Close e)
		{
			OutStream.sendClose();
		}
		catch (InterruptedException e)
		{
		
		}
	}

}
