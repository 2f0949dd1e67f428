/*
 * Splits a stream of Node, Way or Relation objects by a user-supplied tag: items whose tag under
 * the Key input equals the Value input go to "Out", and the rest go to "Filtered". The element
 * type is not fixed in advance. The first port connection sets it through Connect, resetTo then
 * stamps it on all three stream ports, and later connections are checked against it. Disconnect
 * clears it again once no typed port is connected, and Receive casts each item according to the
 * current type. The lifecycle, save/load and GUI methods do nothing.
 */
package Patch.OSM;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Exceptions.ConnectException;
import FenlaVia.Listener.ConnectListener;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputPort;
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

public class Filter_Tag implements Patch_2, InputStreamPortReceiveListener<Object>, ConnectListener{

	InputPortLabel In;
	OutputPortLabel Out;
	InputStreamPort<Object> InStream;
	OutputStreamPort<Object> OutStream;
	OutputStreamPort<Object> OutFiltered;
	InputPort<String> Key;
	InputPort<String> Value;
	/**
	 * Element type shared by the three stream ports. It is null until the first connection, and
	 * Receive needs it to be set.
	 */
	Class<?> type;
	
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
		return "Filter Tag";
	}

	@Override
	public Port getInputPorts() {
		return In;
	}

	@Override
	public String getName() {
		return "Filter Tag";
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
			
			// The stream ports start with a null type so that a Node, Way or Relation port can be
			// connected first. Each stream port reports its connections to Connect and Disconnect.
			InStream = new InputStreamPort<Object>(){}.setName("In").setReceiveListener(this).setType(null).setConnectListener(this);
			Key = new InputPort<String>(){}.setName("Key");
			Value = new InputPort<String>(){}.setName("Value");
			
			OutStream = new OutputStreamPort<Object>(){}.setName("Out").setType(null).setConnectListener(this);
			OutFiltered = new OutputStreamPort<Object>(){}.setName("Filtered").setType(null).setConnectListener(this);

			In.addChild(InStream).addChild(Key).addChild(Value);
			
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
	public void Connect(Port here, Port to) throws ConnectException {
		// On the first connection, the peer's type decides the type, and any type other than the
		// three element classes is rejected. resetTo then applies that type to every stream port.
		if(type==null){
			if(to.getType().equals(Relation.class) || to.getType().equals(Way.class) || to.getType().equals(Node.class))
				type = to.getType(); else throw new ConnectException("Supports only Relations, Ways and Nodes !!!");
			resetTo(type);
		}else{
			// On later connections, asSubclass throws ClassCastException when the classes are
			// unrelated, which is turned into ConnectException. An output's type must be
			// assignable to the target port's type; for the input, the source's type must be
			// assignable to this type.
			if(here.equals(OutStream)){
				try{ type.asSubclass(to.getType()); } catch(ClassCastException cce){ throw new ConnectException("Datatypes would not match !!!"); }
			}
			if(here.equals(InStream)){
				try{ to.getType().asSubclass(type); } catch(ClassCastException cce){ throw new ConnectException("Datatypes would not match !!!"); }
			}
			if(here.equals(OutFiltered)){
				try{ type.asSubclass(to.getType()); } catch(ClassCastException cce){ throw new ConnectException("Datatypes would not match !!!"); }
			}
			if(to.equals(OutFiltered)){
				try{ to.getType().asSubclass(type); } catch(ClassCastException cce){ throw new ConnectException("Datatypes would not match !!!"); }
			}
		}
	}

	@Override
	public void Disconnect(Port here) {
		// Because resetTo sets the type on every stream port, this is true while any stream port
		// is still connected. The type is therefore cleared only after the last stream connection
		// is removed.
		if(!isAnyConnectedToAType()){type=null;resetTo(type);}
	}
	
	public void resetTo(Class<?> type){
		InStream.setType(type);
		OutStream.setType(type); 
		OutFiltered.setType(type);
	}
	
	public boolean isAnyConnectedToAType(){
		if(InStream.isConnected() && (InStream.getType()!=null)) return true;
		if(OutStream.isConnected() && (OutStream.getType()!=null)) return true;
		if(OutFiltered.isConnected() && (OutFiltered.getType()!=null)) return true;
		return false;
	}

	@Override
	public void Receive(InputStreamPort<Object> port) {
		try{
			
			// Exactly one of the three branches matches the current type. Key and Value are read
			// again for every item.
			if(type.equals(Node.class)){
				Node n = (Node) InStream.get();
				String key = Key.get(); String value = Value.get();
				// An item goes to Out only if the key is present and its value is equal. For
				// example, with Key=highway and Value=bus_stop, a node tagged highway=bus_stop
				// passes, while highway=crossing or no highway tag goes to Filtered.
				if(n.tags.containsKey(key) && n.tags.get(key).equals(value)) OutStream.send(n); else OutFiltered.send(n);
			}
			
			if(type.equals(Way.class)){
				Way w = (Way) InStream.get();
				String key = Key.get(); String value = Value.get();
				if(w.tags.containsKey(key) && w.tags.get(key).equals(value)) OutStream.send(w); else OutFiltered.send(w);
			}
			
			if(type.equals(Relation.class)){
				Relation r = (Relation) InStream.get();
				String key = Key.get(); String value = Value.get();
				if(r.tags.containsKey(key) && r.tags.get(key).equals(value)) OutStream.send(r); else OutFiltered.send(r);
			}
			
		} catch (Open e) {
			// Open and Close from get mark the stream boundaries and are echoed to both outputs.
			// An interrupt is swallowed.
			OutStream.sendOpen();
			OutFiltered.sendOpen();
		} catch (Close e) {
			OutStream.sendClose();
			OutFiltered.sendClose();
		} catch (InterruptedException e) {
		}
	}
}
