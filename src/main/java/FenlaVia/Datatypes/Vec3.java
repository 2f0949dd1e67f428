package FenlaVia.Datatypes;

/**
 * A point or direction in 3D space.
 */
public class Vec3 {
	public double x, y, z;

	public Vec3(double x, double y, double z){
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
