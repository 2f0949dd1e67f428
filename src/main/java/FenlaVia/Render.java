/*
 * Work handed to GLSharedGlobalContext.callGL, which calls render with a GL2.
 */
package FenlaVia;

import javax.media.opengl.GL2;

public interface Render {

    public void clean(GL2 g);

    public void render(GL2 g);
}
