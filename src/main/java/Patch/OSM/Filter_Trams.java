/*
 * Separates tram route relations from the rest: only a relation tagged "type" = "route" and
 * "route" = "tram" is sent to "Out", and every other relation is sent to "Filtered". init creates
 * the input and the two outputs and registers this instance as receive listener, and the framework
 * then calls Receive per item. The other Patch_2 methods are empty or return null.
 */
package Patch.OSM;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputPortLabel;
import FenlaVia.Ports.InputStreamPort;
import FenlaVia.Ports.Listener.InputStreamPortReceiveListener;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.OutputStreamPort;
import FenlaVia.Ports.Port;
import FenlaVia.Stream.Close;
import FenlaVia.Stream.Open;

import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Filter_Trams implements Patch_2, InputStreamPortReceiveListener<Relation>{
	/**
	 * Port labels built by init and handed out through the getters; they are null before that.
	 */
	InputPortLabel In;
	OutputPortLabel Out;
	InputStreamPort<Relation> InStream;
	OutputStreamPort<Relation> OutStream;
	OutputStreamPort<Relation> OutFiltered;
	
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
		return "Filter Trams";
	}

	@Override
	public Port getInputPorts() {
		return In;
	}

	@Override
	public String getName() {
		return "Filter Trams";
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
			
			// This listener registration is what causes Receive to run for each incoming relation.
			InStream = new InputStreamPort<Relation>(){}.setName("In").setReceiveListener(this);
			OutStream = new OutputStreamPort<Relation>(){}.setName("Out");
			OutFiltered = new OutputStreamPort<Relation>(){}.setName("Filtered");

			In.addChild(InStream);
			
			Out.addChild(OutStream);
			Out.addChild(OutFiltered);
			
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
	public void Receive(InputStreamPort<Relation> port) {
		try {
			Relation r = InStream.get();
			// Presence of both keys is tested before either value is compared, so get never
			// returns null here. {type=route, route=tram} goes to Out; {type=route, route=bus} or
			// a relation lacking either key goes to Filtered.
			if(r.tags.containsKey("type") && r.tags.containsKey("route") && r.tags.get("route").equals("tram") && r.tags.get("type").equals("route")) OutStream.send(r); else OutFiltered.send(r);
		} catch (Open e) {
			// The Open and Close markers from get are forwarded to both outputs so each downstream
			// stream stays properly opened and closed. An interrupt returns without sending
			// anything.
			OutStream.sendOpen();
			OutFiltered.sendOpen();
		} catch (Close e) {
			OutStream.sendClose();
			OutFiltered.sendClose();
		} catch (InterruptedException e) {
		}
	}
}
