/*
 * Borderless, always-on-top window holding one icon button; a click hides the window and calls
 * stop on the program passed in.
 */
package FenlaVia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;

/**
 * StopFrame
 */
public class StopFrame extends JFrame implements ActionListener {

    FenlaVia_2 oie;

    JButton stopButton;

    /**
     * StopFrame constructor
     * @param oie a pointer to the program
     */
    public StopFrame(FenlaVia_2 oie) {
        this.oie = oie;

        AWTUtilitiesWrapper.isTranslucencySupported(AWTUtilitiesWrapper.PERPIXEL_TRANSLUCENT);

        stopButton = new JButton();
        stopButton.addActionListener(this);
        stopButton.setIcon(new ImageIcon("./Icons/stop.png"));
        // With focus, border and content fill turned off, an empty border and a non-opaque button,
        // only the icon is drawn.
        stopButton.setFocusPainted(false);
        stopButton.setBorderPainted(false);
        stopButton.setContentAreaFilled(false);
        stopButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        stopButton.setOpaque(false);

        add(stopButton);

        setUndecorated(true);

        // The window background turns non-opaque only where per-pixel translucency is supported;
        // elsewhere it stays opaque.
        if (AWTUtilitiesWrapper.isTranslucencySupported(AWTUtilitiesWrapper.PERPIXEL_TRANSLUCENT)) {
            AWTUtilitiesWrapper.setWindowOpaque(this, false);
        }

        setAlwaysOnTop(true);
        setVisible(false);
        // Sizes the still hidden frame to the button's preferred size.
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        setVisible(false);
        oie.stop();
    }

}
