/*
 * Builds a GLSL fragment program from the source on Fragment and serves it, with its uniforms, as
 * a Render on the output. start runs run on a worker, which passes this patch to
 * GLSharedGlobalContext.callGL and then enables the output. render compiles, links and looks up
 * each uniform pair, storing a ShaderProg in shader. Whoever receives that ShaderProg draws with
 * its render and clean, which bind textures, use the program and set uniforms. Uniform inputs come
 * as Name/Value pairs under Uniforms, added on request, numbered by position, and typed by
 * whatever their Value port connects to.
 */
package Patch;

import FenlaVia.Datatypes.Texture;
import FenlaVia.Datatypes.Vec3;
import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Exceptions.ConnectException;
import FenlaVia.GLSharedGlobalContext;
import FenlaVia.Listener.AddListener;
import FenlaVia.Listener.ConnectListener;
import FenlaVia.Listener.RemoveListener;
import FenlaVia.FenlaVia_2;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputPort;
import FenlaVia.Ports.InputPortLabel;
import FenlaVia.Ports.Listener.OutputPortWaitListener;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.Port;
import FenlaVia.Render;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import javax.media.opengl.GL2;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class Shader implements Patch_2, Runnable, Render, AddListener, OutputPortWaitListener<Render>, RemoveListener, ConnectListener
{
	InputPort<String>	Fragment;
	InputPortLabel		In;
	OutputPort<Render>	Out;
	InputPortLabel		Uniforms;
	
	/**
	 * Set at the end of run and cleared by stop; ShaderProg.render draws nothing while it is
	 * false.
	 */
	boolean running = false;
	/**
	 * Latest successfully built program; only a full successful render replaces it, and reset sets
	 * it to null.
	 */
	ShaderProg shader = null;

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
		return "Shader";
	}

	@Override
	public Port getInputPorts()
	{
		return In;
	}

	@Override
	public String getName()
	{
		return "Shader";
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
			Fragment	= new InputPort<String>() {}.setName("Fragment");
			// Uniforms holds the growing list of Name/Value pairs; an add request on it calls
			// AddRequest.
			Uniforms	= new InputPortLabel().setName("Uniforms").setAddListener(this);
			
			In			= new InputPortLabel().addChild(Fragment).addChild(Uniforms);
			Out			= new OutputPort<Render>() {}.setName("Shader");
		} 
		catch (AnonymousException e) 
		{ 
			e.printStackTrace(); 
		} 
		catch (AddException e) 
		{ 
			e.printStackTrace(); 
		}
	}

	@Override
	public void load(Serializable o)
	{
		
	}

	@Override
	public void reset()
	{
		shader = null;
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
		running = false;
		// Without the wait listener the output no longer answers until run enables it again.
		Out.setWaitListener(null);
	}
	
	@Override
	public void run()
	{
		GLSharedGlobalContext.callGL(this);
		Out.setWaitListener(this); // the output only answers once the program has been built
		running = true;
	}

	@Override
	public void clean(GL2 gl)
	{
		
	}

	/**
	 * Prints the info log of a shader or a program; glIsShader picks the matching query pair, so
	 * one method serves both the compiled shader and the linked program.
	 */
	public void log(GL2 gl, int handle)
	{
		int[] maxLength = new int[1];
		if(gl.glIsShader(handle)) gl.glGetShaderiv(handle, GL2.GL_INFO_LOG_LENGTH, maxLength, 0);
		else gl.glGetProgramiv(handle, GL2.GL_INFO_LOG_LENGTH, maxLength, 0);
		// An empty log, as after a clean compile or link, has nothing to print.
		if(maxLength[0] == 0) return;
		
		byte[] infoLog = new byte[maxLength[0]];
		int[] infoLength = new int[1];
		if(gl.glIsShader(handle)) gl.glGetShaderInfoLog(handle, maxLength[0], infoLength, 0, infoLog, 0);
		else gl.glGetProgramInfoLog(handle, maxLength[0], infoLength, 0, infoLog, 0);
		if(infoLength[0] > 0) FenlaVia_2.INFO(new String(infoLog));
	}

	@Override
	public void render(GL2 gl)
	{
		try
		{
			String src = Fragment.get();
			// The source is split into lines for glShaderSource; each line keeps its newline, so
			// comments and directives end where they should.
			String[] source = src.split("(?<=\n)");
			int fragmentID = gl.glCreateShader(GL2.GL_FRAGMENT_SHADER);
			// Passing null for the lengths makes GL take each string whole.
			gl.glShaderSource(fragmentID, source.length, source, null);
			gl.glCompileShader(fragmentID);
			// Log retrieval failing, or a failed compile or link, stops the build, and shader stays
			// as it was.
			try { log(gl, fragmentID); } catch (Exception e) { e.printStackTrace(); return; }
			int[] status = new int[1];
			gl.glGetShaderiv(fragmentID, GL2.GL_COMPILE_STATUS, status, 0);
			if(status[0] == GL2.GL_FALSE) return;
			
			int progID = gl.glCreateProgram();
			gl.glAttachShader(progID, fragmentID);
			gl.glLinkProgram(progID);
			try { log(gl, progID); } catch (Exception e) { e.printStackTrace(); return; }
			gl.glGetProgramiv(progID, GL2.GL_LINK_STATUS, status, 0);
			if(status[0] == GL2.GL_FALSE) return;
			
			ArrayList<Uniform> uniforms = new ArrayList<>();
			ArrayList<UniformTexture> unitex = new ArrayList<>();
			// Texture units are handed out in the order texture pairs appear, starting at 0, so
			// the second texture pair uses unit 1.
			int TMU = 0;
			for(Port p : Uniforms.childs())
			{
				// Each pair's children are Name then Value, in the order AddRequest added them.
				Iterator<Port> it = p.childs().iterator();
				InputPort<String> name = (InputPort<String>)it.next();
				InputPort<Object> port = (InputPort<Object>)it.next();
					
				String str = name.get();
				// glGetUniformLocation returns -1 for a name the program lacks or does not use,
				// and such pairs are skipped.
				int id = gl.glGetUniformLocation(progID, str);
				if(id != -1)
				{
					// Value ports typed Texture go to the texture list; all others go through
					// Factory, which drops unsupported types.
					if(port.getType() != Texture.class)
					{
						Uniform uni = Factory(id, port);
						if(uni != null) uniforms.add(uni);
					}
					else
					{
						UniformTexture tex = new UniformTexture(id, TMU++, port);
						if(tex != null) unitex.add(tex);
					}
				} 
			}
			
			// Any exception in this method is printed, and a failed build leaves the previous shader
			// in place.
			shader = new ShaderProg(progID, this, uniforms, unitex);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * The Render sent on the output: one linked program plus the uniform bindings found when it
	 * was built. Pairs added after that build are not part of it.
	 */
	class ShaderProg implements Render
	{
		int progID;
		Shader shader;
		ArrayList<Uniform> uniforms;
		ArrayList<UniformTexture> unitexs;
		boolean printed = false;
		
		public ShaderProg(int progID, Shader owner, ArrayList<Uniform> uniforms, ArrayList<UniformTexture> unitexs)
		{
			this.progID = progID;
			shader = owner;
			this.uniforms = uniforms;
			this.unitexs = unitexs;
			FenlaVia_2.INFO("Shader->ShaderProg PROGRAMID " + progID + " with uniforms #" + uniforms.size() + " unitex #" + unitexs.size());
		}
		
		/**
		 * Pulls the current value from every uniform input; Wait calls it before sending the
		 * program.
		 */
		public void read() throws Exception
		{
			for(Uniform uni : uniforms) uni.read();
			for(UniformTexture ut : unitexs) ut.read();
		}
		
		@Override
		public void clean(GL2 gl)
		{
			FenlaVia_2.ALL("Shader->clean GL2 glUseProgram " + progID);
			// Program 0 leaves no program in use, and the texture units bound in render are
			// released as well.
			gl.glUseProgram(0);
			for(UniformTexture ut : unitexs) ut.unbind(gl);
		}

		@Override
		public void render(GL2 gl)
		{
			// running belongs to the enclosing Shader, so a ShaderProg already sent draws nothing
			// after stop.
			if(running)
			{
				try
				{
					// Textures are bound to their units first; uniforms are set only after
					// glUseProgram because glUniform calls write to the program currently in use.
					for(UniformTexture ut : unitexs) ut.bind(gl);
					FenlaVia_2.ALL("Shader->glUseProgram " + progID);
					gl.glUseProgram(progID);
					for(Uniform uni : uniforms) uni.set(gl);
					for(UniformTexture ut : unitexs) ut.set(gl);
				}
				catch(Exception e) 
				{ 
					FenlaVia_2.ERROR(e.toString()); 
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * read takes the port's value, which set applies on the drawing thread.
	 */
	interface Uniform
	{
		public void read() throws Exception;
		public void set(GL2 gl) throws Exception;
	}
	
	/**
	 * Maps the Value port's type to a uniform writer: Double to a float uniform, Integer to an
	 * int, Vec3 to a vec3; any other type is logged and yields null.
	 */
	public Uniform Factory(int ID, InputPort<?> port)
	{
		Class<?> type = port.getType();
		
		if(ID == -1) 
		{
			FenlaVia_2.WARNING("Shader Unifrom Factory ID was -1");
			return null;
		}
		
		if(type.equals(Double.class)) return new UniformDOUBLE(ID, port);
		if(type.equals(Integer.class)) return new UniformINTEGER(ID, port);
		if(type.equals(Vec3.class)) return new UniformVEC3(ID, port);
		
		FenlaVia_2.ERROR("Shader Unifrom Factory NOT Supported Type " + type);
		return null;
	}
	
	class UniformTexture implements Uniform
	{
		InputPort<Texture> port;
		/**
		 * ID is the uniform location; TMU is the texture unit whose number is written to the
		 * sampler.
		 */
		int ID, TMU;
		Texture  tex = null;
		
		@Override
		public void read() throws Exception
		{
			tex = port.get();
		}
		
		public void bind(GL2 gl) throws Exception
		{
			// tex stays null until read, so bind depends on Wait having read first.
			tex.bind(gl, TMU);
		}
		
		public void unbind(GL2 gl)
		{
			tex.unbind(gl, TMU);
		}
		
		@SuppressWarnings("unchecked")
		UniformTexture(int ID, int TMU, InputPort<?> port)
		{
			this.ID = ID;
			this.TMU = TMU;
			this.port = (InputPort<Texture>)port;
			FenlaVia_2.INFO("Shader->Uniform Texture GLSL ID " + ID + " TMU " + TMU);
		}

		@Override
		public void set(GL2 gl) throws Exception
		{
			FenlaVia_2.ALL("setting Uniform Texture GLSL ID " + ID + " to bind on TMU " + TMU);
			// A sampler uniform takes the unit number, not the texture; e.g. TMU 1 writes 1, and
			// the texture bound on unit 1 is sampled.
			gl.glUniform1i(ID, TMU);
		}
	}
	
	class UniformDOUBLE implements Uniform
	{
		InputPort<Double> port;
		Double value;
		int ID;
		
		@SuppressWarnings("unchecked")
		UniformDOUBLE(int ID, InputPort<?> port)
		{
			this.ID = ID;
			this.port = (InputPort<Double>)port;
		}

		@Override
		public void read() throws Exception
		{
			value = port.get();
		}
		
		@Override
		public void set(GL2 gl) throws Exception
		{
			FenlaVia_2.ALL("setting Uniform ID " + ID);
			// glUniform1f takes a float, so the Double is narrowed, e.g. 0.1 becomes the nearest
			// float.
			gl.glUniform1f(ID, value.floatValue());
		}
	}
	
	class UniformINTEGER implements Uniform
	{
		InputPort<Integer> port;
		Integer value;
		int ID;
		
		@SuppressWarnings("unchecked")
		UniformINTEGER(int ID, InputPort<?> port)
		{
			this.ID = ID;
			this.port = (InputPort<Integer>)port;
		}

		@Override
		public void read() throws Exception
		{
			value = port.get();
		}
		
		@Override
		public void set(GL2 gl) throws Exception
		{
			FenlaVia_2.ALL("setting Uniform ID " + ID);
			gl.glUniform1i(ID, value);
		}
	}
	
	class UniformVEC3 implements Uniform
	{
		InputPort<Vec3> port;
		Vec3 value;
		int ID;
		
		@SuppressWarnings("unchecked")
		UniformVEC3(int ID, InputPort<?> port)
		{
			this.ID = ID;
			this.port = (InputPort<Vec3>)port;
		}

		@Override
		public void read() throws Exception
		{
			value = port.get();
		}
		
		@Override
		public void set(GL2 gl) throws Exception
		{
			FenlaVia_2.ALL("setting Uniform ID " + ID);
			// Each double component is narrowed to float.
			gl.glUniform3f(ID, (float)value.x, (float)value.y, (float)value.z);
		}
	}
	
	public void renumber()
	{
		// Pairs are renamed "#0", "#1" and so on by position after every add or remove.
		int c = 0;
		for(Port p : Uniforms.childs())
		{
			p.setName("#" + c++);
		}
	}

	@Override
	public void AddRequest(Port p)
	{
		try
		{
			InputPort<String> Name = new InputPort<String>() {}.setName("Name");
			InputPort<Object> Uniform = new InputPort<Object>() {}.setName("Value").setConnectListener(this);
			// The pair reports its own removal to this patch, which removes the whole pair.
			InputPortLabel pair = new InputPortLabel().setRemoveListener(this).setName("#").addChild(Name).addChild(Uniform);
			Uniforms.addChild(pair);
			renumber();
		} 
		catch (AnonymousException e) { e.printStackTrace(); } 
		catch (AddException e) { e.printStackTrace(); }
	}

	@Override
	public void Wait(OutputPort<Render> port)
	{
		// The uniforms are read here, on the asking patch's thread, so the drawing thread never
		// waits for a value. Sends whatever shader holds, which is null after reset or before a
		// successful build.
		try
		{
			if(shader != null) shader.read();
			Out.send(shader);
		}
		catch (Exception e) {}
	}

	@Override
	public void RemoveRequest(Port p)
	{
		p.remove();
		renumber();
	}

	@Override
	public void Connect(Port here, Port to) throws ConnectException
	{
		// A Value port takes the type of what it connects to, and render later uses that type to
		// choose a uniform writer.
		here.setType(to.getType());
	}

	@Override
	public void Disconnect(Port here)
	{
		// Object is not among the types Factory supports, so a pair left disconnected at build
		// time gets no uniform.
		here.setType(Object.class);
	}
}
