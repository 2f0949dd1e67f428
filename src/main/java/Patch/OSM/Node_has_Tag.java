/*
 * Tags each incoming node with a yes/no answer. Once started, it reads one tag key from the Tag
 * input. Then, for every Node arriving on In, it forwards the node unchanged on Pass and sends on
 * Contains whether the node's tag map has that key. Stream Open and Close markers are relayed only
 * on Pass. Nodes are handled by the Receive callback, which run registers only after the key is
 * read and which stop unregisters.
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
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.Port;
import FenlaVia.Stream.Close;
import FenlaVia.Stream.Open;

import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Node_has_Tag implements Patch_2, Runnable, InputMixedPortReceiveListener<Node>
{
	InputPortLabel In;
	OutputPortLabel Out;
		InputMixedPort<Node> InStream;
		InputPort<String> Tag;
		OutputMixedPort<Node> OutStream;
		OutputPort<Boolean> Contains;
	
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
		return "Node has Tag";
	}

	@Override
	public Port getInputPorts()
	{
		return In;
	}

	@Override
	public String getName()
	{
		return "Node has Tag";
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
			
			InStream = new InputMixedPort<Node>(){}.setName("In");
			OutStream = new OutputMixedPort<Node>(){}.setName("Pass");
			Tag = new InputPort<String>(){}.setName("Tag");
			Contains = new OutputPort<Boolean>(){}.setName("Contains");
			
			In.addChild(InStream);
			In.addChild(Tag);
			Out.addChild(OutStream);
			Out.addChild(Contains);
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
			// The key is read once per run, before the listener is attached, so Receive never
			// works without a key. An interrupt here leaves the listener unregistered and the
			// patch idle.
			tag = Tag.get();
			InStream.setReceiveListener(this);
		}
		catch (InterruptedException e)
		{
		
		}
	}

	@Override
	public void Receive(InputMixedPort<Node> port)
	{
		try
		{
			Node n = InStream.get();
			OutStream.send(n);
			// Only the key's presence is checked; the tag's value plays no part.
			Contains.send(n.tags.containsKey(tag));
		}
		catch(Open e)
		{
			// Markers reach Pass but not Contains, so Contains carries one Boolean per node with
			// no framing.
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
