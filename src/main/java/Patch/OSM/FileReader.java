/*
 * Reads an OSM XML file into maps of nodes, ways, relations and tag keys, then sends each map as
 * an opened and closed stream, followed by the bounds box. start hands run to FenlaVia_2.execute.
 * run waits on the file port, parses each received file with Handler and sends the result without
 * a reset signal. A value on any trigger port resends the same maps after a reset signal on the
 * Reset ports. Parsing and sending both hold this object's lock, so a resend cannot interleave
 * with a parse.
 */
package Patch.OSM;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Listener.AddListener;
import FenlaVia.Listener.RemoveListener;
import FenlaVia.FenlaVia_2;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputPort;
import FenlaVia.Ports.InputPortLabel;
import FenlaVia.Ports.Listener.InputPortReceiveListener;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.OutputStreamPort;
import FenlaVia.Ports.Port;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FileReader implements Patch_2,Runnable,InputPortReceiveListener<Object>{
	
	// Patch standard stuff
	InputPortLabel In;
	OutputPortLabel Out;
	InputPort<File> FileIn;
	InputPort<Object> Trigger;
	
	// file reader specific stuff
	OutputStreamPort<Node> Nodes;
	OutputStreamPort<Way> Ways;
	OutputStreamPort<Relation> Relations;
	OutputStreamPort<String> TagKeys;
	OutputPort<Bound> BoundPort;
	OutputPort<Boolean> Reset;
	/**
	 * Set only by a bounds element and kept across files, so it stays null until one is read and
	 * otherwise holds the last bounds seen.
	 */
	Bound bnd;
	/**
	 * Per-file element counts, zeroed before each parse; they only drive progress printing.
	 */
	int loadnodes;
	int loadways;
	int loadrels;
	/**
	 * The node, way or relation most recently started; tag, nd and member elements attach to it,
	 * and it is not cleared when an element ends.
	 */
	public Object current;
	/**
	 * Keyed by element id, so a later element with the same id replaces the earlier one.
	 */
	public HashMap<Long,Node> nodebuf=new HashMap<Long,Node>();
	public HashMap<Long,Way> waybuf=new HashMap<Long,Way>();
	public HashMap<Long,Relation> relationbuf=new HashMap<Long,Relation>();
	/**
	 * Used as a set: each tag key maps to itself, so a key seen on many elements is sent once.
	 */
	public HashMap<String,String> tagkeybuf=new HashMap<String,String>();
	
	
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
		return "OSM File Reader";
	}
	@Override
	public Port getInputPorts() {
		return In;
	}
	@Override
	public String getName() {
		return "OSM File Reader";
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
			FileIn = new InputPort<File>(){}.setName("OSM File");
			// Each trigger value is consumed and answered with a full resend preceded by a reset
			// signal.
			Trigger = new InputPort<Object>(){}.setName("Trigger").setReceiveListener(new InputPortReceiveListener<Object>() {
				@Override
				public void Receive(InputPort<Object> port) {
					try {
						port.get();
						send(true);
					} catch (InterruptedException e) {}
				}
			}).setAddListener(new AddListener(){
				// Asking to add a port creates another trigger port with the same resend
				// behaviour, removable through its own listener.
				@Override
				public void AddRequest(Port port) {
					try{
						Trigger.add(
								new InputPort<Object>(){}.setName("Trigger").setReceiveListener(
										new InputPortReceiveListener<Object>() {
											@Override
											public void Receive(InputPort<Object> port) {
												try {
													port.get();
													send(true);
												} catch (InterruptedException e) {}
											}
				}).setRemoveListener(
						new RemoveListener() {
							@Override
							public void RemoveRequest(Port port) {
								port.remove();
							}
						}));
					}catch(AddException e){
					}catch( AnonymousException e){
					}
				}
			});
			Nodes = new OutputStreamPort<Node>(){}.setName("Nodes");
			Ways = new OutputStreamPort<Way>(){}.setName("Ways");
			Relations = new OutputStreamPort<Relation>(){}.setName("Relations");
			TagKeys = new OutputStreamPort<String>(){}.setName("Tag Keys");
			BoundPort = new OutputPort<Bound>(){}.setName("Bounds");
			// Extra Reset outputs can be added the same way; send signals every port the Reset
			// iteration yields.
			Reset = new OutputPort<Boolean>(){}.setName("Reset").setAddListener(new AddListener(){
				@Override
				public void AddRequest(Port port) {
					try{
						Reset.add(
								new OutputPort<Boolean>(){}
								.setName("Reset")
								.setRemoveListener(
										new RemoveListener() {
											@Override
											public void RemoveRequest(Port port) {
												port.remove();
											}
										}));
					}catch(AddException e){
					}catch( AnonymousException e){
					}
				}
			});
			In.addChild(FileIn);
			In.addChild(Trigger);
			Out.addChild(Nodes);
			Out.addChild(Ways);
			Out.addChild(Relations);
			Out.addChild(TagKeys);
			Out.addChild(BoundPort);
			Out.addChild(Reset);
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
		FenlaVia_2.execute(this);
	}
	@Override
	public void stop() {
	}
	
	/**
	 * Works only in startElement, relying on document order: a reference resolves only if its
	 * target element was already parsed.
	 */
	public class Handler extends DefaultHandler{
		@Override
		public void startElement(String uri, String localName,
				String qName, Attributes attributes)
				throws SAXException {
			if (qName.equals("bounds")){
				bnd = new Bound(Double.parseDouble(attributes.getValue("minlat")),Double.parseDouble(attributes.getValue("minlon")),Double.parseDouble(attributes.getValue("maxlat")),Double.parseDouble(attributes.getValue("maxlon")));
			}
			if (qName.equals("node")){
				loadnodes++;
				if (loadnodes%10000==0){System.out.println("nodes loaded "+loadnodes);}
				
				// A missing id, lat or lon attribute, or a malformed number, throws a
				// RuntimeException that run catches, ending this file.
				Node n= new Node(Long.parseLong(attributes.getValue("id")),Double.parseDouble(attributes.getValue("lat")),Double.parseDouble(attributes.getValue("lon")));
				
				nodebuf.put(n.ID, n);
				current=n;
			}
			// Tags go to whichever element is current, so a tag before any node, way or relation
			// is ignored.
			if (qName.equals("tag")){
				if (current instanceof Node){
					Node n=(Node) current;
					tagkeybuf.put(attributes.getValue("k"), attributes.getValue("k"));
					n.tags.put(attributes.getValue("k"), attributes.getValue("v"));
				}
				
				if (current instanceof Way){
					Way w=(Way) current;
					tagkeybuf.put(attributes.getValue("k"), attributes.getValue("k"));
					w.tags.put(attributes.getValue("k"), attributes.getValue("v"));
				}
				
				if (current instanceof Relation){
					Relation r=(Relation) current;
					tagkeybuf.put(attributes.getValue("k"), attributes.getValue("k"));
					r.tags.put(attributes.getValue("k"), attributes.getValue("v"));
				}
			}
	
			if (qName.equals("way")){
				loadways++;
				if (loadways%1000==0){System.out.println("ways loaded "+loadways);}
				Way w = new Way(Long.parseLong(attributes.getValue("id")));
				current=w;
				waybuf.put(w.ID, w);
			}
			if (qName.equals("nd")){
				if (current instanceof Way){
					Way w=(Way) current;
					// A way whose nd refers to a node not yet read, or absent from the file,
					// simply leaves that node out.
					Node n=nodebuf.get(Long.parseLong(attributes.getValue("ref")));
					if (n!=null){
					w.nodes.add(n);
					}
				}
			}
			
			if (qName.equals("relation")){
				loadrels++;
				if (loadrels%1000==0){System.out.println("rels loaded "+loadrels);}
				Relation r = new Relation(Long.parseLong(attributes.getValue("id")));
				relationbuf.put(r.ID, r);
				current=r;
			}
			// Unknown member types are ignored, and so are members whose target is not yet in the
			// matching map.
			if (qName.equals("member")){
				if (current instanceof Relation){
					Relation r=(Relation) current;
					String type=attributes.getValue("type");
					// A member without a type attribute throws NullPointerException here, which
					// run catches and which ends this file.
					if (type.equals("relation")){
						// A relation that refers to one defined later in the file does not get it
						// as a child.
						Relation rel=relationbuf.get(Long.parseLong(attributes.getValue("ref")));
						if (rel!=null){
							r.relations.add(rel);
						}
					}
					if (type.equals("node")){
						Node n=nodebuf.get(Long.parseLong(attributes.getValue("ref")));
						if (n!=null){
						r.nodes.add(n);
						}
					}
					if (type.equals("way")){
						Way w=waybuf.get(Long.parseLong(attributes.getValue("ref")));
						if (w!=null){
						r.ways.add(w);
						}
					}
					
				}
			}		
		}
	}
	
	@Override
	public void run() {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// no external entities or DTDs are resolved from the input file
		try {
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException | SAXException e) {
			e.printStackTrace();
		}
		DefaultHandler handler=new Handler();
		// The maps are cleared only once, before the first file, so each later file adds to or
		// overwrites the elements already held.
		nodebuf.clear();waybuf.clear();relationbuf.clear();tagkeybuf.clear();
		while (true){
			try {
				// A fresh parser is built for every file from the factory configured above.
				SAXParser sp = spf.newSAXParser();
				loadnodes=0;loadways=0;loadrels=0;
				File file;
				try {
					// An InterruptedException from get ends the loop and with it the reader.
					file = FileIn.get();
				} catch (InterruptedException e) {
					break;
				}
				// A trigger waits while the buffers are filled and sent, so it never sends them
				// half filled.
				synchronized(this){
					sp.parse(file,handler);
					send(false);
				}
				System.out.println(""+loadnodes+" "+loadways+" "+loadrels);
			} catch (RuntimeException e) {
				// a missing attribute or a bad number ends this file, not the reader
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}

		
	}
	
	/**
	 * Synchronized, so a trigger's resend waits for a running parse; the nested call from run
	 * re-enters the lock it already holds.
	 */
	public synchronized void send(boolean reset){
		if (reset){
			// A reset signal goes out first, so receivers can drop earlier data before the new
			// streams arrive.
			for(OutputPort<Boolean> p:Reset){	p.send(true);}
		}
		Nodes.sendOpen();
		// HashMap iteration, so items arrive in no particular id order.
		for (Node n: nodebuf.values()){
			Nodes.send(n);
		}
		Nodes.sendClose();
		Ways.sendOpen();
		for (Way w: waybuf.values()){
			Ways.send(w);
		}
		Ways.sendClose();
		Relations.sendOpen();
		for (Relation r: relationbuf.values()){
			Relations.send(r);
		}
		Relations.sendClose();
		TagKeys.sendOpen();
		for (String s: tagkeybuf.values()){
			TagKeys.send(s);
		}
		TagKeys.sendClose();
		// The bounds go out after all four streams and may be null if no bounds element was read.
		BoundPort.send(bnd);
	}
	@Override
	public void Receive(InputPort<Object> port) {
		try {
			port.get();
			send(true);
		} catch (InterruptedException e) {}
	}
	
}
