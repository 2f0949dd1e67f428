/*
 * Draws a list of 2D points in one colour at z = 0 when render is called with a GL2 context.
 */
package Patch.OSM;

import FenlaVia.FenlaVia_2;
import FenlaVia.Render;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.media.opengl.GL2;

public class LineStrip implements Render{

	Color c = null;
	ArrayList<Point2D.Double> list;
	
	public LineStrip(ArrayList<Point2D.Double> list, Color c ){
		this.list = list;
		this.c = c;
	}
	
	@Override
	public String toString() {
		return "LineStrip";
	}

	@Override
	public void render(GL2 gl) {
		
		gl.glEnable(GL2.GL_COLOR); 
		
		// GL_LINES joins vertices in pairs, so points 0–1, 2–3 and so on form separate segments,
		// and an odd last point draws nothing.
		gl.glBegin(GL2.GL_LINES);
		
		// Only the RGB components are passed to OpenGL; alpha is dropped.
		float[] cc = new float[4]; c.getColorComponents(cc);  gl.glColor3f(cc[0],cc[1],cc[2]); 
		
		for (int i = 0; i < list.size(); i++) { 
			  gl.glVertex3d(list.get(i).x,list.get(i).y,0);
		}
		
		gl.glEnd();
		gl.glDisable(GL2.GL_COLOR);
		
	}

	@Override
	public void clean(GL2 gl) {
		FenlaVia_2.ALL("BOX clean");
	}

}
