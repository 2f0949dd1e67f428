package Patch.Static.Color;

import javax.swing.JColorChooser;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Swing's colour chooser; every colour picked in it is handed to the ColorUpdate.
 */
public class ColorPicker extends JColorChooser {

	public ColorPicker(final ColorUpdate update) {
		getSelectionModel().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				update.Update(getColor());
			}
		});
	}
}
