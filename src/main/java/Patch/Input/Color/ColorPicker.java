package Patch.Input.Color;

import java.awt.Color;

import javax.swing.JColorChooser;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Swing's colour chooser; every colour picked or set in it is handed to the ColorUpdate.
 */
public class ColorPicker extends JColorChooser {

	private final ColorUpdate update;

	public ColorPicker(final ColorUpdate update) {
		this.update = update;
		getSelectionModel().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				update.Update(getColor());
			}
		});
	}

	/** The selection model reports only a change, so a colour it already holds is handed on here. */
	@Override
	public void setColor(Color color) {
		if (color != null && color.equals(getColor())) update.Update(color); else super.setColor(color);
	}
}
