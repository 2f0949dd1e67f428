/*
 * A callback with a single method that takes a Color; Color_Chooser implements it.
 */
package Patch.Input.Color;

import java.awt.Color;

public interface ColorUpdate {

	public void Update(Color c);
	
}
