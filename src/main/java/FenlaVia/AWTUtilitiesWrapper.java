package FenlaVia;

import java.awt.Color;
import java.awt.GraphicsDevice.WindowTranslucency;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

/**
 * Window translucency through java.awt.Window; each call does nothing where the display does not
 * support it.
 */
public class AWTUtilitiesWrapper {

	public static final WindowTranslucency PERPIXEL_TRANSLUCENT = WindowTranslucency.PERPIXEL_TRANSLUCENT;

	public static boolean isTranslucencySupported(WindowTranslucency kind) {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.isWindowTranslucencySupported(kind);
	}

	/**
	 * A window that is not opaque shows through where its background is transparent.
	 */
	public static void setWindowOpaque(Window w, boolean opaque) {
		if (isTranslucencySupported(PERPIXEL_TRANSLUCENT)) {
			Color c = w.getBackground();
			w.setBackground(new Color(c.getRed(), c.getGreen(), c.getBlue(), opaque ? 255 : 0));
		}
	}

	public static void setWindowOpacity(Window w, float opacity) {
		if (isTranslucencySupported(WindowTranslucency.TRANSLUCENT)) {
			w.setOpacity(opacity);
		}
	}
}
