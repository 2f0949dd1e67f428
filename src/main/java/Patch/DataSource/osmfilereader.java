/*
 * Reads OpenStreetMap XML files that arrive on the input port and sends each one as a single
 * nested Structure. One worker loop, started through FenlaVia_2.execute, takes a file from the
 * input, builds fresh top-level Structures and lets the inner SAX Handler fill them while the file
 * is parsed. The Handler keeps no state of its own and writes through the outer fields. Its
 * current field holds the last node, way or relation, so later nd, tag and member elements attach
 * to it. Child elements must therefore follow their parent in the file.
 */
package Patch.DataSource;

import FenlaVia.Datatypes.Structure;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.FenlaVia_2;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputPort;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.Port;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class osmfilereader implements Patch_2, Runnable{

	OutputPort<Structure> out;
	InputPort<File> in;
	/**
	 * Root of the result for the file being parsed; it and the three maps below are replaced with
	 * new Structures at the start of each pass of the loop.
	 */
	private Structure xml;
	private Structure nodes;
	private Structure ways;
	private Structure relations;
	/**
	 * Last node, way or relation started; nothing clears it when that element ends, so any child
	 * element attaches to whichever of these came most recently.
	 */
	private Structure current;
	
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
		return in;
	}

	@Override
	public String getName() {
		return "OSM File Reader";
	}

	@Override
	public Port getOutputPorts() {
		return out;
	}

	@Override
	public JFrame getRunningGUI() {
		return null;
	}

	@Override
	public void init() {
		
		try {
			// If building either port throws, the error is only printed and the field stays null,
			// so getInputPorts or getOutputPorts then return null.
			out = new OutputPort<Structure>(){}.setName("Structure");
			in = new InputPort<File>(){}.setName("OSM File");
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
		// The run loop's only return is on an interrupted in.get(), and stop is empty, so stopping
		// the patch does not end the loop.
		FenlaVia_2.execute(this);
	}

	@Override
	public void stop() {
		
	}

	@Override
	public void run() {
		SAXParserFactory spf = SAXParserFactory.newInstance();

		// keep external entities and DTDs out of the parsed files
		try {
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException | SAXException e) {
			// When a setFeature call throws, the ones after it are skipped and those features keep
			// the factory's defaults.
			e.printStackTrace();
		}

		// One Handler serves every file, because it reaches the fresh Structures through the outer
		// fields that are reset at each pass.
		Handler handler = new Handler();
		
		while(true)
			try {
				xml = new Structure("XML");
				nodes = new Structure("nodes");
				ways = new Structure("ways");
				relations = new Structure("relations");
				
				xml.put("nodes", nodes);
				xml.put("way", ways);
				xml.put("relation", relations);
				
				// A new parser for each file picks up the features set above on the shared
				// factory.
				SAXParser sp = spf.newSAXParser();
				
				try {
					sp.parse(in.get(), handler);
				} catch (InterruptedException e) {
					// Only in.get() can throw InterruptedException here, so an interrupt while
					// waiting for a file ends the worker without sending anything.
					return;
				}
				
				// Sent only after the whole document is parsed; a parse, IO or data error skips the
				// send and the loop waits for the next file.
				out.send(xml);

			} catch (RuntimeException e) {
				// a missing attribute, a bad number or a tag outside any element ends this file
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		
	}
	
	public class Handler extends DefaultHandler {
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        	
        	if (qName.equals("bounds")){
        		
        		// Stored on the root under the key bounds, beside the three maps.
        		Structure bounds = new Structure("bounds");
        		
        		bounds.put("minlat", Double.parseDouble(attributes.getValue("minlat")));
        		bounds.put("minlon", Double.parseDouble(attributes.getValue("minlon")));
        		bounds.put("maxlat", Double.parseDouble(attributes.getValue("maxlat")));
        		bounds.put("maxlon", Double.parseDouble(attributes.getValue("maxlon")));
        		
        		xml.put("bounds", bounds);
        	}
        	
        	if (qName.equals("node")){
        		
        		// Built from the raw id text and filed in nodes under its Name, while the id entry
        		// holds the same id parsed as a long.
        		Structure node = new Structure(attributes.getValue("id"));
        		
        		current = node;
        		
        		node.put("id", Long.parseLong(attributes.getValue("id")));
        		node.put("lat", Double.parseDouble(attributes.getValue("lat")));
        		node.put("lon", Double.parseDouble(attributes.getValue("lon")));
        		// Nodes carry only a tag map, because the ref and member lists exist on ways and
        		// relations alone.
        		node.put("tag",new Structure("tag"));
        		
        		nodes.put(node.Name,node);
        		
        	}
        	
        	if (qName.equals("way")){
        		
        		Structure way = new Structure(attributes.getValue("id"));
        		
        		current = way;
        		
        		way.put("id", Long.parseLong(attributes.getValue("id")));
        		// ref receives the ids of the nd elements that follow this way.
        		way.put("ref",new Structure("ref"));
        		way.put("tag", new Structure("tag"));
        		
        		ways.put(way.Name, way);
        		
        	}
        	
        	if (qName.equals("relation")){
        		
        		Structure relation = new Structure(attributes.getValue("id"));
        		
        		current = relation;
        		
        		relation.put("id", Long.parseLong(attributes.getValue("id")));
        		// member receives one small Structure for each following member element.
        		relation.put("member",new Structure("member"));
        		relation.put("tag", new Structure("tag"));
        		
        		relations.put(relation.Name, relation);
        		
        	}
        	
        	if (qName.equals("nd")){
        		((Structure)current.get("ref")).add(Long.valueOf(attributes.getValue("ref")));
        	}
        	
        	if (qName.equals("tag")){
        		((Structure)current.get("tag")).put(attributes.getValue("k"), attributes.getValue("v"));
        	}
        	
        	if (qName.equals("member")){
        		
        		Structure member = new Structure("member");
        		
        		// Only type and ref are kept from each member; its other attributes are not read.
        		member.put("type", attributes.getValue("type"));
        		member.put("ref", Long.parseLong(attributes.getValue("ref")));
        		
        		((Structure)current.get("member")).add(member);
        	}
        	
        }
	}

}
