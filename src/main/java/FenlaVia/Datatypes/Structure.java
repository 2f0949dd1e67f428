/*
 * Holds an ordered list of values, some of which also carry a string name. add appends an unnamed
 * value. put appends a named value, or replaces the value in place when the name is already known.
 * hs maps each name to its index and hsrev maps the index back to the name, so toString can label
 * entries. add, put and name lookup are synchronized.
 */
package FenlaVia.Datatypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class Structure {
	public ArrayList<Object> data = new ArrayList<Object>();
	public HashMap<String, Integer> hs = new HashMap<String, Integer>();
	public HashMap<Integer, String> hsrev = new HashMap<Integer, String>();
	public String Name = "<Structure>";
	public Structure(){
		this.Name = "";
	}
	public Structure(String Name){
		this.Name = Name;
	}
	public synchronized Structure add(Object o){
		data.add(o);
		return this;
	}
	
	public void debug(){
		System.out.println(toString());
	}
	
	public Object get(int index){
		return data.get(index);
	}
	
	public synchronized Object get(String name){
		Integer index = hs.get(name);
		if(index == null){
			return null;
		}
		return data.get(index);
	}
	
	public int getCount(){
		return data.size();		
	}
	
	public int getKeyCount(){
		return hs.keySet().size();
	}
	
	public Set<String> getKeys(){
		return hs.keySet();
	}
	
	public ArrayList<Object> getMembers(){
		return data;
	}
	
	public synchronized Structure put(String Name, Object o){
		// A known name keeps its slot, so indices stay stable: put("a",x) then put("a",y) leaves
		// one entry, y, at index 0.
		if(hs.containsKey(Name)){
			data.set(hs.get(Name), o);						
		} else {
			data.add(o);
			hs.put(Name, data.size() - 1);
			hsrev.put(data.size() - 1, Name);
		}
		return this;
	}
	
	public String toString(){
		String s = "<Structure> \"" + Name + "\" - Members:" + getCount() + "\n";
		int index = 0;
		for(Object ip : data){
			String key = hsrev.get(index);

			// Entries added through add have no reverse name, so they print as " - ".
			key = (key == null) ? " - " : "\"" + key + "\"";
				
			// Doubling tabs pushes the lines of a nested value's own listing one level deeper.
			s += "\t" + index + " " + key + ": " + String.valueOf(ip).replaceAll("\t", "\t\t") + "\n";
			index++;
		}
		return s;
	}	
}
