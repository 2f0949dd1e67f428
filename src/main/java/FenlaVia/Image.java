package FenlaVia;

import javax.media.opengl.GL;

/**
 * Image
 */
public interface Image {

    /**
     * Bind a texture
     * @param g the GL context
     */
    public void bind(GL g);

    /**
     * Unbind a texture
     * @param g the GL context
     */
    public void unbind(GL g);
}
