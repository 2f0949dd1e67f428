/*
 * Passes each way through and sends its path length on a separate Lengths port. The receive
 * listener is set in init, so start and stop do nothing. Receive sums distance over each pair of
 * consecutive nodes and sends one value per way directly, unlike the node and tag patches. The
 * input's Open and Close markers are repeated on both outputs, so Lengths forms a stream parallel
 * to Pass.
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

public class Ways_Length implements Patch_2,InputMixedPortReceiveListener<Way>{

	InputPortLabel In;
	OutputPortLabel Out;
	InputMixedPort<Way> InStream;
	OutputMixedPort<Way> OutStream;
	OutputStreamPort<Double> Length;
	String tag;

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
		return "Ways get Length";
	}

	@Override
	public Port getInputPorts() {
		return In;
	}

	@Override
	public String getName() {
		return "Ways get Length";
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
			In = new InputPortLabel();
			Out = new OutputPortLabel();
			
			InStream = new InputMixedPort<Way>(){}.setName("In").setReceiveListener(this);
			OutStream = new OutputMixedPort<Way>(){}.setName("Pass");
			Length = new OutputStreamPort<Double>(){}.setName("Lengths");

			In.addChild(InStream);
			Out.addChild(OutStream);
			Out.addChild(Length);

		} catch (AddException e) {
			e.printStackTrace();
		} catch (AnonymousException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void load(Serializable o) {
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
	}

	@Override
	public void stop() {
	}

	@Override
	public void Receive(InputMixedPort<Way> port) {
		try {
			Way w = InStream.get();
			OutStream.send(w);
			
			double length = 0;
			// Visits size()-1 pairs: three nodes give two segments, and a way with zero or one
			// node sends length 0.
			for(int i=0; i < w.nodes.size()-1 ;i++) {
				Node n0 = w.nodes.get(i);
				Node n1 = w.nodes.get(i+1);
				// Longitude goes into x and latitude into y, the order distance expects.
				Point2D.Double p0 = new Point2D.Double(n0.lon,n0.lat);
				Point2D.Double p1 = new Point2D.Double(n1.lon,n1.lat);
				length += distance(p0,p1);
			}
			Length.send(length);
		} catch (Open e) {
			OutStream.sendOpen();
			Length.sendOpen();
		} catch (Close e) {
			OutStream.sendClose();
			Length.sendClose();
		} catch (InterruptedException e) {
		}		
	}
	
	// great-circle distance in kilometres (haversine), points given as (lon, lat) in degrees
	public double distance(Point2D.Double p0,Point2D.Double p1 ){
		// Mean Earth radius in kilometres; e.g. points (0,0) and (1,0) as (lon, lat) give dLon of
		// about 0.01745 rad, a of about 7.6e-5 and c of about 0.01745, so about 111.2 km.
		double R = 6371;
		double dLat = Math.toRadians(p1.y-p0.y);
		double dLon = Math.toRadians(p1.x-p0.x);
		double lat1 = Math.toRadians(p0.y);
		double lat2 = Math.toRadians(p1.y);
		double a=Math.sin(dLat/2)*Math.sin(dLat/2)+Math.sin(dLon/2)*Math.sin(dLon/2)*Math.cos(lat1)*Math.cos(lat2);
		// atan2 of sqrt(a) and sqrt(1-a), doubled, is the central angle in radians, which R turns
		// into arc length.
		double c=2*Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		return R * c;
	}

}
