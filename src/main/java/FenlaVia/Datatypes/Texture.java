/*
 * Contract for a texture that binds and unbinds itself through a GL2 context.
 */
package FenlaVia.Datatypes;

import javax.media.opengl.GL2;

public interface Texture {
	void bind(GL2 gl, int place);
	void unbind(GL2 gl, int tex);
}
