package FenlaVia;

import java.awt.Dimension;
import java.awt.Point;
import java.io.Serializable;

import javax.swing.JFrame;

/**
 * JFrame save object
 */
public class JFrameSaveObject implements Serializable {

    /**
     * Keeps a JFrame's bounds, state and visibility in a serializable form, because JFrame itself
     * is not saved.
     */
    public Point Location = new Point();
    public Dimension Size = new Dimension();
    public int State = 0;
    public boolean Visible;

    /**
     * JFrameSaveObject constructor
     * @param jf the JFrame to save
     */
    public JFrameSaveObject(JFrame jf) {
        // On a null frame the defaults stay in place: origin location, zero size, state 0, not
        // visible.
        if (jf != null) {
            Location = jf.getLocation();
            Size = jf.getSize();
            State = jf.getState();
            Visible = jf.isVisible();
        }
    }

    /**
     * Apply the JFrameSaveObject to a JFrame
     * @param jf the JFrame target
     */
    public void apply(JFrame jf) {
        // Null targets are ignored, which makes applying a save to an absent GUI a no-op.
        if (jf != null) {
            jf.setLocation(Location);
            jf.setSize(Size);
            jf.setState(State);
            jf.setVisible(Visible);
        }
    }

}
