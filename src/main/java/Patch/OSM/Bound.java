/*
 * Holds a latitude/longitude box for printing. The constructor takes minlat, minlon, maxlat,
 * maxlon, which is not the order in which the fields are declared.
 */
package Patch.OSM;

public class Bound {
	double minlat;
	double maxlat;
	double minlon;
	double maxlon;
	public Bound(double minlat, double minlon, double maxlat, double maxlon){
		this.minlat = minlat;
		this.minlon = minlon;
		this.maxlat = maxlat;
		this.maxlon = maxlon;
	}
	@Override
	public String toString(){
		return "Bounds \n\t minlat:"+minlat+"\n\t minlon:"+minlon+"\n\t maxlat:"+maxlat+"\n\t maxlon:"+maxlon+"\n";
	}
}
