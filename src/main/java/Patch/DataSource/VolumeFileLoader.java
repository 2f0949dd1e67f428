/*
 * Loads a raw volume file into an OpenGL 3D texture and publishes it, together with its three
 * dimensions, on a nested output port tree. A File arriving on the input port triggers Receive,
 * which reads and scales the samples on the calling thread. The upload itself is queued as a Load
 * render job on the shared GL context. That job creates the texture and then sends a Tex wrapper
 * and the X, Y and Z sizes. Files are only processed between start and stop.
 */
package Patch.DataSource;

import FenlaVia.Datatypes.Texture;
import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.GLSharedGlobalContext;
import FenlaVia.FenlaVia_2;
import FenlaVia.Patch_2;
import FenlaVia.Ports.InputPort;
import FenlaVia.Ports.Listener.InputPortReceiveListener;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.Port;
import FenlaVia.Render;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.nio.FloatBuffer;

import javax.media.opengl.GL2;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class VolumeFileLoader implements Patch_2, InputPortReceiveListener<File> {
    InputPort<File> file ;
    OutputPortLabel out ;
    OutputPort<Texture> tex ;
    OutputPort<Double> x, y, z ;
    boolean running ;
	
    @Override
    public void init() {
	// Called before any port is built, so the shared GL context is reached before the first upload
	// job is queued.
	GLSharedGlobalContext.getContext() ;
	try {
	    file = new InputPort<File>() {}
	    .setName("File")
	    .setInfo("Volume File Input")
	    .setReceiveListener(this) ;
	    tex = new OutputPort<Texture>() {}
	    .setName("Volume Texture") ;
	    x = new OutputPort<Double>() {}.setName("X") ;
	    y = new OutputPort<Double>() {}.setName("Y") ;
	    z = new OutputPort<Double>() {}.setName("Z") ;
	    // The output tree is Output containing Volume Texture and a Dimension label holding X, Y
	    // and Z, and getOutputPorts returns its root.
	    out = new OutputPortLabel().setName("Output")
		.addChild(tex)
		.add(new OutputPortLabel().setName("Dimension")
			.addChild(x)
			.addChild(y)
			.addChild(z)) ;
	} catch(AnonymousException e) {
	    e.printStackTrace();
	} catch(AddException e) {
	    e.printStackTrace();
	}
	// Until start is called, Receive ignores every incoming file.
	this.running = false ;
    }

    @Override
    public JPanel getBoundGUI() { return null ; }
    @Override
    public JFrame getConfigurationGUI() { return null ; }
    @Override
    public String getInfo() { return "Volume File Loader" ; }
    @Override
    public Port getInputPorts() { return file ; }
    @Override
    public String getName() { return "Volume File Loader" ; }
    @Override
    public Port getOutputPorts() { return out ; }
    @Override
    public JFrame getRunningGUI() { return null ; }
    @Override
    public void load(Serializable o) {}
    @Override
    public void reset() {}
    @Override
    public Serializable save() { return null ; }
    @Override
    public void start() { this.running = true ; }
    @Override
    public void stop() { this.running = false ; }

    @Override
    public void Receive(InputPort<File> port) {
	// Files that arrive while stopped are dropped, not queued.
	if(!running) return ;
	try {
	    FileInputStream file_input ;
	    File volume ;
	    try {
		volume = file.get() ;
		file_input = new FileInputStream(volume) ;
	    } catch(InterruptedException e) {
		e.printStackTrace() ;
		return ;
	    }
	    DataInputStream in = new DataInputStream(file_input) ;
	    // Each dimension is a little-endian unsigned 16-bit header value, so bytes 0x00 0x01 give
	    // 256. Files under 6 bytes fail here with an IOException, which is printed below.
	    int sizeX = in.readUnsignedByte() | (in.readUnsignedByte()<<8) ;
	    int sizeY = in.readUnsignedByte() | (in.readUnsignedByte()<<8) ;
	    int sizeZ = in.readUnsignedByte() | (in.readUnsignedByte()<<8) ;
	    System.out.println(sizeX + " " + sizeY + " " + sizeZ) ;
			
	    // Read the bytes into a buffer
	    long size = (long)sizeX*sizeY*sizeZ ;
	    // Each voxel takes two bytes after the 6-byte header, so a 256x256x256 volume needs
	    // 33,554,432 bytes plus 6. The first test keeps the byte array size within int range.
	    if(size*2 > Integer.MAX_VALUE || size*2 > volume.length()-6) {
		in.close() ;
		file_input.close() ;
		throw new IOException("Volume dimensions " + sizeX + " " + sizeY + " " + sizeZ + " do not match file " + volume) ;
	    }
	    byte[] bytes = new byte[(int)(size*2)] ;
	    float[] data = new float[(int)size] ;
	    int offset = 0 ;
	    int numRead = 0 ;
	    // A single read may return fewer bytes than asked, so reading repeats until the array is
	    // full or read returns -1 at end of file.
	    while(offset < bytes.length && (numRead=in.read(bytes, offset, bytes.length-offset)) >= 0)
		offset += numRead ;
	    in.close() ;
	    file_input.close() ;
	    int cnt = 0 ;
	    // Little-endian unsigned 16-bit samples, scaled by 1/4096
	    for(int pos = 0 ; pos < offset ; pos+=2)
		data[cnt++] = ((bytes[pos]&0xFF)|((bytes[pos+1]&0xFF)<<8))/4096.0f ;
	    bytes = null ;
	    // The GL calls must run on the GL context, so the upload is handed off instead of being
	    // done here.
	    GLSharedGlobalContext.callGL(new Load(sizeX, sizeY, sizeZ, data)) ;
	} catch(FileNotFoundException e) {
	    e.printStackTrace();
	} catch(IOException e) {
	    e.printStackTrace();
	}
    }
	
    /**
     * Handle to an uploaded 3D texture, as sent on the Volume Texture port.
     */
    public class Tex implements Texture, Render {
	public int GLID ;
	public Tex(int GLID) {
	    FenlaVia_2.ALL("3D Texture with " + GLID) ;
	    this.GLID = GLID ;
	}
	@Override
	public void bind(GL2 gl, int TMU) {
	    FenlaVia_2.ALL("3D Volume Texture BIND to TMU " + TMU + " with ID " + GLID) ;
	    gl.glActiveTexture(GL2.GL_TEXTURE0+TMU) ;
	    gl.glClientActiveTexture(GL2.GL_TEXTURE0+TMU) ;
	    gl.glEnable(GL2.GL_TEXTURE_3D) ;
	    gl.glBindTexture(GL2.GL_TEXTURE_3D, this.GLID) ;
	}
	@Override
	public void unbind(GL2 gl, int TMU) {
	    FenlaVia_2.ALL("3D Volume Texture UNBIND from TMU " + TMU + " with ID " + GLID) ;
	    gl.glActiveTexture(GL2.GL_TEXTURE0+TMU) ;
	    gl.glClientActiveTexture(GL2.GL_TEXTURE0+TMU) ;
	    gl.glBindTexture(GL2.GL_TEXTURE_3D, 0) ;   
	    gl.glDisable(GL2.GL_TEXTURE_3D);
	}
	@Override
	public void render(GL2 gl) {
	    FenlaVia_2.INFO("GLCALL free 3D Volume Texture " + this.GLID) ;
	}
	@Override
	public void clean(GL2 gl) {}
	
	@Override
	protected void finalize() throws Throwable {
	    FenlaVia_2.INFO("free 3D Volume Texture " + this.GLID) ;
	    GLSharedGlobalContext.callGL(this) ;
	}
    }
	
    /**
     * One-shot GL job that owns the scaled samples until they are uploaded.
     */
    public class Load implements Render {
	private int X, Y, Z ;
	private float[] data ;
	private int GLID ;
	public Load(int X, int Y, int Z, float[] data) {
	    this.X = X ;
	    this.Y = Y ;
	    this.Z = Z ;
	    this.data = data ;
	}
	@Override
	public void render(GL2 gl) {
	    gl.glEnable(GL2.GL_TEXTURE_3D);  
	    int[] tmp = new int[1];  
	    gl.glGenTextures(1, tmp ,0);  
	    this.GLID = tmp[0];  
	    gl.glBindTexture(GL2.GL_TEXTURE_3D, this.GLID);
	    gl.glTexParameterf(GL2.GL_TEXTURE_3D,GL2.GL_TEXTURE_MIN_FILTER,GL2.GL_LINEAR);  
	    gl.glTexParameterf(GL2.GL_TEXTURE_3D,GL2.GL_TEXTURE_MAG_FILTER,GL2.GL_LINEAR);  
	    gl.glTexParameterf(GL2.GL_TEXTURE_3D,GL2.GL_TEXTURE_WRAP_R,GL2.GL_CLAMP_TO_EDGE);  
	    gl.glTexParameterf(GL2.GL_TEXTURE_3D,GL2.GL_TEXTURE_WRAP_S,GL2.GL_CLAMP_TO_EDGE);  
	    gl.glTexParameterf(GL2.GL_TEXTURE_3D,GL2.GL_TEXTURE_WRAP_T,GL2.GL_CLAMP_TO_EDGE);  
	    gl.glTexImage3D(GL2.GL_TEXTURE_3D, 0, GL2.GL_RED, this.X, this.Y, this.Z, 0, GL2.GL_RED, GL2.GL_FLOAT, FloatBuffer.wrap(this.data));  
	    gl.glBindTexture(GL2.GL_TEXTURE_3D, 0);  
	    gl.glDisable(GL2.GL_TEXTURE_3D);
	    // Outputs are sent only after glTexImage3D, so receivers get a texture id whose contents
	    // are already uploaded.
	    tex.send(new Tex(this.GLID)) ;
	    x.send((double)this.X) ;
	    y.send((double)this.Y) ;
	    z.send((double)this.Z) ;
	}
	@Override
	public void clean(GL2 gl) {}
    }
}
