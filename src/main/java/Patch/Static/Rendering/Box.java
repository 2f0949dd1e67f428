/*
 * Turns a patch's position, size and colour inputs into a stream of box render frames. `init`
 * builds the input ports, the output port and a panel with one "Center Box" radio button. `start`
 * sets `running` and hands this `Runnable` to `FenlaVia_2.execute`. The `run` loop then keeps
 * sending a new `BoxRender` on `Out` until `stop` clears `running`. Each `BoxRender` computes its
 * eight corners when it is built, and then draws six quads when `render` is called.
 */
package Patch.Static.Rendering;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.FenlaVia_2;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputPort;
import FenlaVia.Ports.InputPortLabel;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.Port;
import FenlaVia.Render;

import java.awt.Color;
import java.io.Serializable;

import javax.media.opengl.GL2;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
* Box Rendertype
*/
public class Box implements Patch_2, Runnable {
	/**
	 * Label Inport
	 */
	InputPortLabel In;
	/**
	 * X Position
	 */
	InputPort<Double> X;
	/**
	 * Y Position
	 */
	InputPort<Double> Y;
	/**
	 * Z Position
	 */
	InputPort<Double> Z;
	/**
	 * X size
	 */
	InputPort<Double> Width;
	/**
	 * Y size
	 */
	InputPort<Double> Height;
	/**
	 * Z size
	 */
	InputPort<Double> Depth;
	/**
	 * Color
	 */
	InputPort<Color> Color;
	/**
	 * Renderport
	 */
	OutputPort<Render> Out;
	
	/**
	 * CenterBox settings
	 */
	JPanel gui;
	/**
	 * Every `BoxRender` constructor reads this selection at the moment it is built, and `save` and
	 * `load` persist it as a `Boolean`.
	 */
	JRadioButton jrb;
	
	
	@Override
	public JPanel getBoundGUI() {
		return gui;
	}

	@Override
	public JFrame getConfigurationGUI() {
		return null;
	}

	@Override
	public String getInfo() {
		return "Box";
	}

	@Override
	public Port getInputPorts() {
		return In;
	}

	@Override
	public String getName() {
		return "Box";
	}

	@Override
	public Port getOutputPorts() {
		return Out;
	}

	@Override
	public JFrame getRunningGUI() {
		return null;
	}

	@Override
	public void init() {
		try{
			X=new InputPort<Double>(){}.setName("X");
			Y=new InputPort<Double>(){}.setName("Y");
			Z=new InputPort<Double>(){}.setName("Z");
			Width=new InputPort<Double>(){}.setName("Width");
			Height=new InputPort<Double>(){}.setName("Height");
			Depth=new InputPort<Double>(){}.setName("Depth");
			Color=new InputPort<Color>(){}.setName("Color");
			Out=new OutputPort<Render>(){}.setName("Out");
			
			// `getInputPorts` exposes only this label, so the seven ports are reached through it
			// in the order added here.
			In=new InputPortLabel().addChild(X).addChild(Y).addChild(Z).addChild(Width).addChild(Height).addChild(Depth).addChild(Color);
		}catch(AnonymousException e){e.printStackTrace();}
		catch(AddException e){e.printStackTrace();}
		
		
		// CenterBox
		gui=new JPanel();
		jrb=new JRadioButton("Center Box");
		jrb.setSelected(true);
		gui.add(jrb);
	}

	
	
	/**
	 * Read by the `run` loop on each pass: `start` sets it and `stop` clears it.
	 */
	boolean running;
	public void run() {
		try{
			while(running){
				// An unconnected input falls back to a default: 0 for position, 1 for size and
				// white for colour. For example, with only Width connected at 2, the box is 2x1x1
				// at the origin. Any exception ends the loop without a message.
				Out.send(new BoxRender(X.isConnected()?X.get():0,Y.isConnected()?Y.get():0,Z.isConnected()?Z.get():0,Width.isConnected()?Width.get():1,Height.isConnected()?Height.get():1,Depth.isConnected()?Depth.get():1,Color.isConnected()?Color.get():java.awt.Color.WHITE));
			}
		}catch(Exception e){}
	}
	
	
	public void load(Serializable o) {
		// `o` must be the `Boolean` that `save` returned, or the cast fails.
		jrb.setSelected((Boolean)o);
	}


	public void reset() {}

	public Serializable save() {
		return new Boolean(jrb.isSelected());
	}

	public void start() {
		running=true;
		// `running` is set before the hand-off so that the loop's first check passes.
		FenlaVia_2.execute(this);
	}

	public void stop() {
		running=false;
	}
	
	
	/**
	 * One frame of a Box
	 */
	public class BoxRender implements Render{
		Color c=null;
		// undistorted coordinates;
		double v[][];
		// Texture coordinates
		double tc[][]={	{0,0,0},
						{0,1,0},
						{1,1,0},
						{1,0,0},
						{0,0,1},
						{0,1,1},
						{1,1,1},
						{1,0,1}
		};
		// Faces of Cube
		int faces[][]={	{1,2,3,0},
						{6,5,4,7},
						{5,6,2,1},
						{0,3,7,4},
						{2,6,7,3},
						{5,1,0,4}
		};

		
		public BoxRender(double x, double y, double z, double w, double h, double d, Color c){
			this.c=c;
			// with Center Box on, shift the box so that (x,y,z) is its center; else it is a corner
			if(jrb.isSelected()){
				// Example: with x=0 and w=2, x becomes -1, so the box spans -1 to 1 on that axis.
				x-=w/2;
				y-=h/2;
				z-=d/2;
			}
			// calculate vertice coordinates of undistorted Box
			v=new double[][]{
							{x,y,z},
							{x,y+h,z},
							{x+w,y+h,z},
							{x+w,y,z},
							{x,y,z+d},
							{x,y+h,z+d},
							{x+w,y+h,z+d},
							{x+w,y,z+d}
			};
		}
		
		/**
		 * returns the desired string representation of this class (debugging purpose)
		 */
		@Override
		public String toString(){
			// Prints only the first corner, which is the minimum corner.
			return "Box "+v[0][0]+" "+v[0][1]+" "+v[0][2];
		}
		
		public void render(GL2 gl){
			FenlaVia_2.ALL("BOX render");
			// Colour channels from 0 to 255 are scaled to 0 to 1, so 255 gives 1.0.
			gl.glColor4f(c.getRed()/255f,c.getGreen()/255f,c.getBlue()/255f,c.getAlpha()/255f);
			
			gl.glBegin(GL2.GL_QUADS);
			// Six faces of four corner indices each give 24 vertices. Each index selects a
			// unit-cube row in `tc` and a world-space row in `v`.
			for(int i=0;i<faces.length;i++)
				for(int j=0;j<faces[i].length;j++){
					gl.glMultiTexCoord3dv(GL2.GL_TEXTURE0, tc[faces[i][j]],0);
					// Unit 1 receives the world position, so both unit and world coordinates reach
					// the texture stages.
					gl.glMultiTexCoord3dv(GL2.GL_TEXTURE1, v[faces[i][j]],0);
					gl.glVertex3dv(v[faces[i][j]],0);
				}
			gl.glEnd();
		}
		
		public void clean(GL2 gl){
			FenlaVia_2.ALL("BOX clean");
		}
		
	}
}
