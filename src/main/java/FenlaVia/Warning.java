package FenlaVia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Warning
 */
public class Warning extends JFrame implements MouseListener {

    /**
     * A borderless popup that fades in at the mouse pointer and fades out on a click or when the
     * mouse leaves.
     */
    FenlaVia_2 oie;
    MyPanel panel;
    String str;
    BufferedImage img;
    Point p;
    blendin in;
    blendout out;

    /**
     * The fade-in animation thread
     */
    private class blendin implements Runnable {

        Warning w;

        /**
         * blendin constructor
         * @param w the parent Warning
         */
        public blendin(Warning w) {
            this.w = w;
        }

        /**
         * Start the fade-in animation
         */
        public void start() {
            new Thread(this).start();
        }

        @Override
        public void run() {
            // Runs off the event thread. The window is shown at opacity 0 first so that it appears
            // already transparent.
            w.setVisible(true);
            AWTUtilitiesWrapper.setWindowOpacity(w, 0);
            try {
                // Ten steps 10 ms apart go from 0 to 0.9; the loop never reaches full opacity.
                for (int i = 0; i < 10; i++) {
                    Thread.sleep(10);
                    AWTUtilitiesWrapper.setWindowOpacity(w, (float) i / 10);
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * The fade-out animation thread
     */
    private class blendout implements Runnable {

        Warning w;
        Thread t;

        /**
         * blendout constructor
         * @param w the parent Warning
         */
        public blendout(Warning w) {
            this.w = w;
        }

        /**
         * Start the fade-out animation, unless one is already running
         */
        public void start() {
            if (t != null && t.isAlive()) return;
            t = new Thread(this);
            t.start();
        }

        @Override
        public void run() {
            try {
                // The warning is held for one second before fading, then steps from 1.0 down to
                // 0.1 before being set to 0 and hidden.
                Thread.sleep(1000);
                for (int i = 10; i > 0; i--) {
                    Thread.sleep(10);
                    AWTUtilitiesWrapper.setWindowOpacity(w, (float) i / 10);
                }
            } catch (InterruptedException e) {
                return; // a new warning took the window over
            }
            AWTUtilitiesWrapper.setWindowOpacity(w, 0);
            w.setVisible(false);
        }
    }

    /**
     * The drawing panel
     */
    class MyPanel extends JPanel {

        Warning w;

        /**
         * MyPanel constructor
         * @param w the parent Warning
         */
        public MyPanel(Warning w) {
            this.w = w;
        }

        /**
         * Draws the icon and the text, then resizes the window to fit and shows it.
         */
        @Override
        public void paintComponent(Graphics g) {
            Graphics2D g2d = (Graphics2D) g;

            RenderingHints qualityHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            qualityHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            qualityHints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);

            g2d.setRenderingHints(qualityHints);

            Font f = new Font("Arial Black", Font.PLAIN, 14);
            g2d.setFont(f);
            LineMetrics metrics = f.getLineMetrics(str, g2d.getFontRenderContext());
            Rectangle2D bbox = f.getStringBounds(str, g2d.getFontRenderContext());

            Dimension d = getSize();

            Color c = new Color(32, 32, 32, 196);
            g2d.setPaint(c);
            RoundRectangle2D.Double rect = new RoundRectangle2D.Double(0, 0, d.getWidth(), d.getHeight(), 16, 16);
            g2d.fill(rect);

            int border = 5;

            g2d.drawImage(img, border, border, null);

            g2d.setPaint(Color.WHITE);
            // The text is placed right of the icon, with its baseline at the icon's vertical
            // center plus half the ascent.
            g2d.drawString(str, img.getWidth() + border * 2, img.getHeight() / 2 + metrics.getAscent() / 2 + border);

            // Resize the window to fit the icon and text, centered on the stored pointer position
            int width = (int) bbox.getWidth() + img.getWidth() + border * 3;
            int height = img.getHeight() + border * 2;

            w.setSize(width, height);
            // The window is centered on the pointer position captured in warning().
            w.setLocation(p.x - width / 2, p.y - height / 2);
            w.setVisible(true);
        }
    }

    /**
     * Warning constructor
     * @param oie the parent program
     */
    public Warning(FenlaVia_2 oie) {
        this.oie = oie;

        AWTUtilitiesWrapper.isTranslucencySupported(AWTUtilitiesWrapper.PERPIXEL_TRANSLUCENT);

        setUndecorated(true);

        panel = new MyPanel(this);
        panel.setBackground(new Color(0,0,0,0));
        panel.addMouseListener(this);
        add(panel);

        if (AWTUtilitiesWrapper.isTranslucencySupported(AWTUtilitiesWrapper.PERPIXEL_TRANSLUCENT)) {
            AWTUtilitiesWrapper.setWindowOpaque(this, false);
        }

        try {
            img = ImageIO.read(new File("./Icons/warning.png"));
        } catch (IOException e) {
            // without its icon the warning keeps an empty place for it
            FenlaVia_2.ERROR("warning icon not read: " + e);
            img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        }

        // Starts invisible; blendin raises the opacity.
        AWTUtilitiesWrapper.setWindowOpacity(this, 0);
        setAlwaysOnTop(true);
        setSize(30, 30);
        setVisible(false);

        in = new blendin(this);
        out = new blendout(this);
    }

    /**
     * Display a warning at the current mouse position
     * @param message the warning message to display
     */
    public void warning(String message) {
        // str and p must be set before the fade-in begins, because paintComponent reads them.
        str = message;
        p = MouseInfo.getPointerInfo().getLocation();
        if (out.t != null) out.t.interrupt(); // a fade-out still running would hide this warning
        panel.repaint(); // a popup still shown takes the new text and place
        in.start();
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        // A click followed by leaving the window starts one fade-out only.
        out.start();
    }

    @Override
    public void mouseEntered(MouseEvent event) {}

    @Override
    public void mouseExited(MouseEvent event) {
        out.start();
    }

    @Override
    public void mousePressed(MouseEvent event) {}

    @Override
    public void mouseReleased(MouseEvent event) {}
}
