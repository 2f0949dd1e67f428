/*
 * Holds one way: its ID, a map from tag key to value, and the ordered node list; toString prints
 * each tag line and then each node's own text.
 */
package Patch.OSM;

import java.util.ArrayList;
import java.util.HashMap;

public class Way {

	public long ID;
	public HashMap<String,String> tags = new HashMap<>();
	public ArrayList<Node> nodes = new ArrayList<Node>();

	public Way(long ID){
		this.ID=ID;
	}
	
	@Override
	public String toString() {
		String s = "Way ID+"+ID+" \n";
		for(String k : tags.keySet()) {
			s+="\t tag:"+k+" "+tags.get(k) + " \n";
		}
		for(Node n : nodes) {
			s+=n.toString();
		}
		return s;
	}
	
}
