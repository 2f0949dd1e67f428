/*
 * Sums the great-circle length in kilometres of each relation passing through. Receive forwards
 * each Relation on Pass and sends its total on Lengths. It mirrors Open and Close markers on both
 * outputs so that Lengths lines up with Pass. The listener is attached in init, so the patch
 * reacts to input even though start does nothing.
 */
package Patch.OSM;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputMixedPort;
import FenlaVia.Ports.InputPortLabel;
import FenlaVia.Ports.Listener.InputMixedPortReceiveListener;
import FenlaVia.Ports.OutputMixedPort;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.OutputStreamPort;
import FenlaVia.Ports.Port;
import FenlaVia.Stream.Close;
import FenlaVia.Stream.Open;

import java.awt.geom.Point2D;
import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Relations_Length implements Patch_2, InputMixedPortReceiveListener<Relation>
{
	InputPortLabel In;
	OutputPortLabel Out;
		InputMixedPort<Relation> InStream;
		OutputMixedPort<Relation> OutStream;
		OutputStreamPort<Double> Length;
	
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
		return "Relations Length";
	}

	@Override
	public Port getInputPorts()
	{
		return In;
	}

	@Override
	public String getName()
	{
		return "Relations Length";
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
			
			InStream = new InputMixedPort<Relation>(){}.setName("In").setReceiveListener(this);
			OutStream = new OutputMixedPort<Relation>(){}.setName("Pass");
			Length = new OutputStreamPort<Double>(){}.setName("Lengths");
			
			In.addChild(InStream);
			Out.addChild(OutStream);
			Out.addChild(Length);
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
	}

	@Override
	public void stop()
	{
	}

	/**
	 * Adds to the given starting value the distance between each pair of consecutive nodes of
	 * every way, then recurses into member relations with a fresh zero. A way with fewer than two
	 * nodes adds nothing, and the relation's own member nodes are not counted.
	 */
	public double getLength(Relation r,double length)
	{
		for(Way w : r.ways)
		{
			for(int i = 0 ; i < w.nodes.size()-1 ; i++)
			{
				Node n0 = w.nodes.get(i);
				Node n1 = w.nodes.get(i+1);
				// Longitude goes in x and latitude in y, which is the order distance expects.
				Point2D.Double p0 = new Point2D.Double(n0.lon,n0.lat);
				Point2D.Double p1 = new Point2D.Double(n1.lon,n1.lat);
				length+=distance(p0,p1);
			}
		}
		for(Relation rel : r.relations)
		{
			length+=getLength(rel,0.0);
		}
		return length;
	}
	
	// Haversine distance between two lon/lat points
	public double distance(Point2D.Double p0,Point2D.Double p1) 
	{
		double R = 6371; // km
		double dLat = Math.toRadians(p1.y-p0.y);
		double dLon = Math.toRadians(p1.x-p0.x); 
		double lat1 = Math.toRadians(p0.y);
		double lat2 = Math.toRadians(p1.y);
	
		double a = 
				Math.sin(dLat/2) * Math.sin(dLat/2) +
				Math.sin(dLon/2) * Math.sin(dLon/2) * Math.cos(lat1) * Math.cos(lat2); 
		// Example: (lon 0, lat 0) to (lon 1, lat 0) gives dLon≈0.017453 rad, a≈7.615e-5 and
		// c≈0.017453, so about 111.19 km.
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a)); 
		return R * c;
	}
	
	@Override
	public void Receive(InputMixedPort<Relation> port)
	{
		try
		{
			Relation r = InStream.get();
			OutStream.send(r);
			// Each relation's length is computed from zero, so totals never carry over between
			// relations.
			Length.send(getLength(r, 0.0));
		}
		catch(Open e)
		{
			OutStream.sendOpen();
			Length.sendOpen();
		}
		catch(Close e)
		{
			OutStream.sendClose();
			Length.sendClose();
		}
		catch (InterruptedException e)
		{
		
		}
	}
}
