/*
 * Splits a stream of relations in its receive callback: relations tagged both as routes and as
 * running only by night go to Out, and every other relation goes to Filtered. Stream open and
 * close markers are forwarded to both outputs. start and stop do nothing, since all work happens
 * as each item arrives on the input port.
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

public class Filter_Night_Lines implements Patch_2,InputStreamPortReceiveListener<Relation> {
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
		return "Filter Night Lines";
	}

	@Override
	public Port getInputPorts() {
		return In;
	}

	@Override
	public String getName() {
		return "Filter Night Lines";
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
			InStream=new InputStreamPort<Relation>(){}.setName("In").setReceiveListener(this);
			OutStream=new OutputStreamPort<Relation>(){}.setName("Out");
			OutFiltered=new OutputStreamPort<Relation>(){}.setName("Filtered");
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
			Relation r=InStream.get();
			// All four conditions must hold to reach Out: type=route with by_night=only passes,
			// whereas type=route with by_night=yes, or by_night=only with any other type, falls
			// through to Filtered.
			if (r.tags.containsKey("type")){
				if (r.tags.containsKey("by_night")){
					if (r.tags.get("by_night").equals("only")){
						if (r.tags.get("type").equals("route")){
							OutStream.send(r);
							// The return keeps a passed relation from also being sent to Filtered
							// below.
							return;
						}
						
					}
					
				}
			}
			// Reached by any relation missing either tag or with a different value.
			OutFiltered.send(r);
		} catch (Open e) {	OutStream.sendOpen();OutFiltered.sendOpen();
		} catch (Close e) {OutStream.sendClose();OutFiltered.sendClose();
		} catch (InterruptedException e) {}
		
	}

}
