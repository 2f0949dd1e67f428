/*
 * Data holder for a map node: a numeric ID, latitude, longitude and a mutable string-to-string tag
 * map that the filter patches inspect.
 */
package Patch.OSM;

import java.util.HashMap;

public class Node {

	public long ID;
	
	public double lat;
	public double lon;
	
	public HashMap<String,String> tags = new HashMap<String,String>();

	public Node(long ID, double lat, double lon){
		this.ID=ID;this.lat=lat;this.lon=lon;
	}
	
	@Override
	public String toString() {
		String s = "Node ID+"+ID+" lat:"+lat+" lon:"+lon+" \n";
		for(String k: tags.keySet()){ s += "\t tag:"+k+" "+tags.get(k)+" \n"; }
		return s;
	}
}
