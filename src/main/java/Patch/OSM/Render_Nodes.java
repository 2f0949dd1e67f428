/*
 * Turns each Open..Close batch of nodes into one Billboard. run collects the node positions
 * between the markers. On Close it sends a single Billboard built from them, wrapped in its own
 * Open and Close on Out. Color and Size are optional inputs read at each Close.
 */
package Patch.OSM;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.FenlaVia_2;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputPort;
import FenlaVia.Ports.InputPortLabel;
import FenlaVia.Ports.InputStreamPort;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.OutputStreamPort;
import FenlaVia.Ports.Port;
import FenlaVia.Render;
import FenlaVia.Stream.Close;
import FenlaVia.Stream.Open;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Render_Nodes implements Patch_2,Runnable
{
	InputPortLabel In;
	OutputPortLabel Out;
		InputStreamPort<Node> Nodes;
		InputPort<Color> Color;
		InputPort<Double> Size;
		OutputStreamPort<Render> Render;
	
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
		return "Renders Nodes";
	}

	@Override
	public Port getInputPorts()
	{
		return In;
	}

	@Override
	public String getName()
	{
		return "Render Nodes";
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
			
			Render = new OutputStreamPort<Render>(){}.setName("Out");
			Nodes = new InputStreamPort<Node>(){}.setName("Nodes");
			Color = new InputPort<Color>(){}.setName("Color");
			Size = new InputPort<Double>(){}.setName("Size");
			In.addChild(Nodes).addChild(Color).addChild(Size);
			Out.addChild(Render);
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
	public void run()
	{
		try
		{
			// The list is created by each Open, so every batch starts empty.
			ArrayList<Point2D.Double> points = null;
			for(;;)
			{
				try
				{
					Node n = Nodes.get();
					// Stores longitude as x and latitude as y, matching the ground plane OSMCamera
					// looks down on.
					points.add(new Point2D.Double(n.lon,n.lat));
				}
				catch(Open e)
				{
					points = new ArrayList<Point2D.Double>();
					// Open is forwarded before the Billboard, so each input batch produces one
					// output batch.
					Render.sendOpen();
				}
				catch(Close e)
				{
					// Unconnected inputs fall back to white and a size of 0.0001. The field named
					// Color hides the java.awt.Color type, which is why the default is written
					// fully qualified.
					Render.send(new Billboard(points, (Color.isConnected()) ? Color.get() : java.awt.Color.WHITE, (Size.isConnected()) ? Size.get().doubleValue() : 0.0001));
					Render.sendClose();
				}
			}
		}
		catch (InterruptedException e)
		{

		}
	}
	
	@Override
	public void stop()
	{
		
	}

}
