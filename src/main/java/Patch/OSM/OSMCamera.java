/*
 * Frames a stream of renderable objects with a top-down camera. run collects each Open..Close
 * batch from In and stores it as the latest frame. Send republishes that frame on Out with the
 * camera first. The X, Y and Z inputs nudge the camera and the first Bound centers it; each such
 * change resends the stored frame, so the view updates without new input. The camera position
 * fields are written both by the run thread's setup and by the listeners.
 */
package Patch.OSM;

import FenlaVia.Datatypes.Vec3;
import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.FenlaVia_2;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputPort;
import FenlaVia.Ports.InputPortLabel;
import FenlaVia.Ports.InputStreamPort;
import FenlaVia.Ports.Listener.InputPortReceiveListener;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.OutputStreamPort;
import FenlaVia.Ports.Port;
import FenlaVia.Render;
import FenlaVia.Stream.Close;
import FenlaVia.Stream.Open;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.media.opengl.GL2;
import javax.media.opengl.glu.GLU;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class OSMCamera implements Patch_2, Runnable
{
	InputPortLabel In;
	OutputPortLabel Out;
	InputPort<Bound> Bounds;
	InputPort<Double> X, Y, Z;
	InputStreamPort<Render> InStream;
	OutputStreamPort<Render> OutStream;
	
	ArrayList<Render> list;
	/**
	 * Holds the most recently completed batch. It stays null until the first Close, and until then
	 * Send emits nothing.
	 */
	AtomicReference<ArrayList<Render>> render = new AtomicReference<ArrayList<Render>>();
	
	DoubleRec dr;
	BoundsRec br;
	
	public double x,y,z;
	/**
	 * Set by the first Bound so that later bounds do not move the camera.
	 */
	boolean loaded;
	Camera cam = null;
	
	@Override
	public JPanel getBoundGUI()
	{
		return null;
	}

	@Override
	public JFrame getConfigurationGUI()
	{
		return null;
	}

	@Override
	public String getInfo()
	{
		return "OSM Camera";
	}

	@Override
	public Port getInputPorts()
	{
		return In;
	}

	@Override
	public String getName()
	{
		return "OSM Camera";
	}

	@Override
	public Port getOutputPorts()
	{
		return Out;
	}

	@Override
	public JFrame getRunningGUI()
	{
		return null;
	}

	@Override
	public void init()
	{
		try
		{
			dr = new DoubleRec();
			br = new BoundsRec();
			InStream = new InputStreamPort<Render>()
			{
			}.setName("In");
			Bounds = new InputPort<Bound>()
			{
			}.setName("Bounds");
			X = new InputPort<Double>()
			{
			}.setName("X");
			Y = new InputPort<Double>()
			{
			}.setName("Y");
			Z = new InputPort<Double>()
			{
			}.setName("Z");
			OutStream = new OutputStreamPort<Render>()
			{
			}.setName("Out");
			In = new InputPortLabel().addChild(InStream).addChild(Bounds).addChild(X).addChild(Y).addChild(Z);
			Out = new OutputPortLabel().addChild(OutStream);
		}
		catch (AnonymousException | AddException e)
		{

		}
	}

	@Override
	public void load(Serializable o)
	{
	}

	@Override
	public void reset()
	{
	}

	@Override
	public Serializable save()
	{
		return null;
	}

	@Override
	public void start()
	{
		FenlaVia_2.execute(this);
	}

	@Override
	public void stop()
	{

	}
	
	public class Camera implements Render
	{
		GLU glu = new GLU();
		public Vec3 Pos;
		public Camera(double x,double y,double z)
		{
			Pos = new Vec3(x,y,z);
		}
		@Override
		public void clean(GL2 gl)
		{
		}
		@Override
		public void render(GL2 gl)
		{
			// Clears to white each frame and places the eye at Pos looking straight down at the
			// z=0 plane below it, with +y as up, so z is the eye's height above that plane.
			gl.glClearColor(1f,1f,1f,0f);
			gl.glClear(GL2.GL_COLOR_BUFFER_BIT | GL2.GL_DEPTH_BUFFER_BIT);
	        gl.glMatrixMode(GL2.GL_MODELVIEW);
	        gl.glLoadIdentity();
	        glu.gluLookAt(Pos.x,Pos.y,Pos.z,Pos.x,Pos.y,0,0.0,1.0,0.0f);
		}
	}
	
	@Override
	public void run()
	{
		loaded = false;
		x=0;
		y=0;
		// Starting height; DoubleRec keeps z at or above 0.0001 afterwards.
		z=0.012;
		cam = new Camera(x, y, z);
		list = new ArrayList<Render>();
		Bounds.setReceiveListener(br);
		X.setReceiveListener(dr);
		Y.setReceiveListener(dr);
		Z.setReceiveListener(dr);
		for(;;)
		{
			ArrayList<Render> current = new ArrayList<Render>();
			current.ensureCapacity(1000);
			for(;;)
			{
				try
				{
					for(;;)
					{
						current.add(InStream.get());
					}
				}
				catch (Open e)
				{

				}
				catch (Close e)
				{
					// A Close ends the batch: the batch becomes the current frame, is sent, and
					// the outer loop starts a fresh list. An Open is ignored, so items keep
					// accumulating into the same list. Interruption is the only way out of run.
					render.set(current);
					Send();
					break;
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}
	}

	/**
	 * Synchronized because both the run loop and the port listeners call it. The camera goes first
	 * in each output batch so its render clears the screen and sets the view before the others
	 * draw.
	 */
	public synchronized void Send()
	{
		ArrayList<Render> frame = render.get();
		if(frame != null)
		{
			OutStream.sendOpen();
			OutStream.send(cam);
			for(Render r : frame) OutStream.send(r);
			OutStream.sendClose();
		}
	}
	
	public class DoubleRec implements InputPortReceiveListener<Double>
	{
		
		@Override
		public void Receive(InputPort<Double> port)
		{
			try
			{
				if(port.equals(X))
				{
					// Each unit of input moves x by -0.0001, y by +0.0001 and z by +0.001. For
					// example, X=10 gives x -= 0.001, and Z=-20 from z=0.012 gives
					// 0.012-0.02=-0.008, which is clamped to 0.0001.
					x -= X.get().doubleValue()*0.0001f;
				}
				if(port.equals(Y))
				{
					y += Y.get().doubleValue()*0.0001f;
				}
				if(port.equals(Z))
				{
					z += Z.get().doubleValue()*0.001f;
					if(z < 0.0001) z = 0.0001;
				}
				cam = new Camera(x, y, z);
				Send();
			}
			catch (InterruptedException e)
			{

			}
		}
	}
	
	public class BoundsRec implements InputPortReceiveListener<Bound>
	{
		
		@Override
		public void Receive(InputPort<Bound> port)
		{
			try
			{
				Bound b = Bounds.get();
				if(!loaded)
				{
					loaded = true;
					// Centers on the bound's midpoint, with longitude as x and latitude as y, and
					// keeps the current height.
					x = (b.minlon+b.maxlon)/2;
					y = (b.minlat+b.maxlat)/2;
					cam = new Camera(x, y, z);
					Send();
				}
			}
			catch (InterruptedException e)
			{

			}
		}
	}
}
