/*
 * Holds one relation's ID, its string tags and its member relations, nodes and ways, with all
 * lists created empty.
 */
package Patch.OSM;

import java.util.ArrayList;
import java.util.HashMap;

public class Relation
{
	public long ID;
	public HashMap<String,String> tags;
	
	public ArrayList<Relation> relations;
	public ArrayList<Node> nodes;
	public ArrayList<Way> ways;
	
	public Relation(long ID)
	{
		tags = new HashMap<String,String>();
		relations = new ArrayList<Relation>();
		nodes = new ArrayList<Node>();
		ways = new ArrayList<Way>();
		this.ID=ID;
	}
	
	@Override
	public String toString()
	{
		// Produces the ID line followed by one key:value line per tag, in HashMap iteration order.
		String s = "Relation ID " + ID + " \n";
		for(String k : tags.keySet())
		{
			s += k + ":" + tags.get(k) + " \n ";
		}
		return s;
	}

}
