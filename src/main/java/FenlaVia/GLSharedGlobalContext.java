/*
 * Keeps one hidden 1x1 GLCanvas whose context serves as a global GL context, and runs Render tasks
 * on it. getContext builds the frame and canvas once, forces a display so the context exists, then
 * hides the frame. callGL makes sure of that, stores the task in a static field, and asks JOGL's
 * OpenGL thread to call display and waits for it. display makes the context current, renders the
 * task with GL2, clears it and releases the context. Both static entry points are synchronized on
 * the class.
 */
package FenlaVia;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLContext;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLProfile;
import javax.media.opengl.Threading;
import javax.media.opengl.awt.GLCanvas;
import javax.media.opengl.glu.GLU;
import javax.swing.JFrame;

public class GLSharedGlobalContext implements GLEventListener {

    /**
     * Set only between callGL and display; display resets it to null, so any later redraw of the
     * canvas renders nothing.
     */
    public static Render task = null;

    public static GLCanvas glCanvas = null;
    public static GLContext glc = null;
    public static GLSharedGlobalContext glsgc = null;

    public static GLCapabilities glCapabilities;

    public static GLProfile glProfile;

    public static Object LOCK = null;

    public static boolean paint = false;

    public static synchronized void callGL(Render r) {
        if (glc == null) {
            getContext();
        }
        task = r;
        // the canvas is hidden and does not draw, so the task runs through display() directly, on
        // the thread where JOGL draws the other canvases
        Threading.invokeOnOpenGLThread(true, new Runnable() {
            public void run() {
                glsgc.display(glCanvas);
            }
        });
    }

    /**
     * Prints the message on every call, and the error code with its GLU text only when glGetError
     * returns something other than GL_NO_ERROR.
     */
    public static void checkErrors(GL gl, String message) {
        int GLerr = gl.glGetError();
        System.out.println(message);
        if (GLerr != GL.GL_NO_ERROR) {
            System.out.println("GL Error: " + GLerr);
            System.out.println(new GLU().gluErrorString(GLerr));
        }
    }

    public static synchronized GLContext getContext() {
        if (glc == null) {
            JFrame jf = new JFrame("GL Shared Context");
            jf.setUndecorated(true);
            jf.setSize(1, 1);

            glsgc = new GLSharedGlobalContext();
            glCapabilities = new GLCapabilities(glProfile);

            glCanvas = new GLCanvas(glCapabilities);
            glCanvas.addGLEventListener(glsgc);
            jf.add(glCanvas);

            //Show the jf to get the GL context
            jf.setVisible(true);
            // the context exists only once the canvas has drawn
            glCanvas.display();
            glc = glCanvas.getContext();
            jf.setVisible(false);
            LOCK = new Object();
        }
        return glc;
    }

    @Override
    public void display(GLAutoDrawable drawable) {
        // Making the context current and releasing it after bracket the task, so its GL calls go
        // to this context.
        drawable.getContext().makeCurrent();
        if (task != null) {
            task.render(drawable.getGL().getGL2());
        }
        task = null;
        drawable.getContext().release();
    }

    @Override
    public void dispose(GLAutoDrawable drawable) {}

    @Override
    public void init(GLAutoDrawable drawable) {}

    @Override
    public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {}
}
