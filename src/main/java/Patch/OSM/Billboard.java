/*
 * Draws a square of half-width size around each point in the list, all in one color, as OpenGL
 * quads in the z = 0 plane. render puts every vertex inside one glBegin/glEnd pair, and clean only
 * sends a log message through FenlaVia_2.ALL.
 */
package Patch.OSM;

import FenlaVia.FenlaVia_2;
import FenlaVia.Render;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.media.opengl.GL2;

public class Billboard implements Render{
	Color c = null;
	double size;
	ArrayList<Point2D.Double> list;
	public Billboard(ArrayList<Point2D.Double> list, Color c, double size){
		this.list = list;
		this.c = c;
		this.size = size;
	}
	@Override
	public String toString() {
		return "Billboard";
	}
	
	@Override
	public void render(GL2 gl) {	
		gl.glEnable(GL2.GL_COLOR);
        gl.glBegin(GL2.GL_QUADS);
		float[] cc = new float[4];
		// Only the red, green and blue components are used, so any alpha in c has no effect. c
		// must be set, since it is read here without a null check.
		c.getColorComponents(cc);
		gl.glColor3f(cc[0], cc[1], cc[2]);
		for(int i=0; i<list.size(); i++){
			double x = list.get(i).x;
			double y = list.get(i).y;
			// Corners go top-left, top-right, bottom-right, bottom-left. A point at (5,5) with
			// size 1 gives a square from (4,6) to (6,4).
			gl.glVertex3d(-size+x, size+y, 0);
			gl.glVertex3d(size+x, size+y, 0);
			gl.glVertex3d(size+x, -size+y, 0);
			gl.glVertex3d(-size+x, -size+y, 0);
		}
		gl.glEnd(); 
		gl.glDisable(GL2.GL_COLOR);
	}
	@Override
	public void clean(GL2 gl) {
		FenlaVia_2.ALL("BOX clean");
	}
}
