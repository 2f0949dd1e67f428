/*
 * Produces an OpenGL camera that orbits the origin at distance 1.5 and looks at it, and sends it
 * with its eye position on two output ports. Values arriving on the X and Y inputs are added to
 * running angle totals in degrees. Each arrival replaces the shared cam field with a new Camera.
 * run sends a first camera and then installs wait listeners that resend whatever cam holds at that
 * moment, so later input changes reach downstream patches on their next request.
 */
package Patch.Output.Rendering;

import FenlaVia.Datatypes.Vec3;
import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.FenlaVia_2;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputPort;
import FenlaVia.Ports.InputPortLabel;
import FenlaVia.Ports.Listener.InputPortReceiveListener;
import FenlaVia.Ports.Listener.OutputPortWaitListener;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.Port;
import FenlaVia.Render;

import java.io.Serializable;

import javax.media.opengl.GL2;
import javax.media.opengl.glu.GLU;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class CenterCamera implements Patch_2, Runnable, InputPortReceiveListener<Double> {
	InputPortLabel In;
	InputPort<Double> X;
	InputPort<Double> Y;
	OutputPort<Render> Out;
	OutputPort<Vec3> CamPos;

	/**
	 * These are running totals, which reset sets back to zero before rebuilding cam.
	 */
	public double x,y; //in degree
	Camera cam=null;
	
	
	
	public class Camera implements Render {
		GLU glu = new GLU();
		double rx,ry;
		double dist;
		public Vec3 Pos;
		/**
		 * The position is computed once in the constructor, and later changes build a new Camera.
		 * With roty = 90 the tilt gives ry = 1.575, ty ≈ -1.5 and tz ≈ -0.006, so the eye sits
		 * almost straight below the origin.
		 */
		public Camera(double rotx, double roty) {
			  rx = rotx*0.0175;   //2*pi/360
			  ry = roty*0.0175;  
			  dist = -1.5; 
			  double tx,ty,tz;

		       tx = 0;   		 ty = Math.sin(ry)*dist;         tz = -Math.cos(ry)*dist;
		   // Then rotates around the Y axis by rx, so rx = ry = 0 gives (0, 0, 1.5).
		   double x=Math.cos(rx)*tx+Math.sin(rx)*tz, y=ty, z=-Math.sin(rx)*tx+Math.cos(rx)*tz;
		   Pos = new Vec3 (x,y,z);
		}
		@Override
		public void clean(GL2 gl) {}
		  /**
		   * Both matrices are reloaded on every call, so this replaces any projection and
		   * modelview set by earlier renders in the frame. The up vector is +Y.
		   */
		  public void render(GL2  gl) {
			   gl.glMatrixMode(GL2.GL_PROJECTION);
			   gl.glLoadIdentity();
			   glu.gluPerspective(45,1,1,1000);
			   gl.glMatrixMode(GL2.GL_MODELVIEW);
			   gl.glLoadIdentity();
			   glu.gluLookAt(Pos.x, Pos.y, Pos.z, 0,0,0,  0,1,0);
		  } 
	} 
	
	
	@Override
	public JPanel getBoundGUI() { return null; }
	@Override
	public JFrame getConfigurationGUI() { return null;}
	@Override
	public String getInfo() { return "Center Camera"; }

	@Override
	public Port getInputPorts() { return In; }

	@Override
	public String getName() { return "Center Camera";	}

	@Override
	public Port getOutputPorts() { return Out; }

	@Override
	public JFrame getRunningGUI() { return null; 	}

	@Override
	public void init() { 
		try {
			X = new InputPort<Double>() {}.setName("X").setReceiveListener(this);
			Y = new InputPort<Double>() {}.setName("Y").setReceiveListener(this);
			// Only this label is returned as the input ports. CamPos is added as a child of Out,
			// so getOutputPorts reaches both ports through Out.
			In = new InputPortLabel().addChild(X).addChild(Y);
			Out = new OutputPort<Render>(){}.setName("Camera");
			CamPos = new OutputPort<Vec3>(){}.setName("Position");		
			Out.addChild(CamPos);
		} catch (AnonymousException | AddException e) {}
	}

	@Override
	public void load(Serializable o) {}

	@Override
	public void reset() { x=0; y=0; cam= new Camera(x,y); }

	@Override
	public Serializable save() {return null; }

	@Override
	public void start() {  FenlaVia_2.execute(this);	}

	@Override
	public void stop() {
		// Clearing the wait listeners stops the resending, and cam keeps its last value.
		Out.setWaitListener(null);
		CamPos.setWaitListener(null);
	}

	@Override
	public void run() {
		cam = new Camera(0,0);
		Out.send(cam);
		CamPos.send(cam.Pos);
		Out.setWaitListener(new OutputPortWaitListener<Render>() {
			@Override
			public void Wait(OutputPort<Render> port) {
				Out.send(cam);	
			}
		});
		
		CamPos.setWaitListener(new OutputPortWaitListener<Vec3>() {
			@Override
			public void Wait(OutputPort<Vec3> port) {
				CamPos.send(cam.Pos);
			}
		});
	}

	@Override
	public void Receive(InputPort<Double> port) {
		try {
			// Any port that is not X counts as Y. Inputs are deltas, so sending 10 twice on X
			// gives x = 20 and a camera rebuilt at 20 degrees.
			if (port.equals(X)) { x=x+port.get(); }
			else {   y=y+port.get();   }
			cam = new Camera(x,y);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
