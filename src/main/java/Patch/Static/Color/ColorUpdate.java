/*
 * Callback through which a color picker reports each newly chosen color.
 */
package Patch.Static.Color;

import java.awt.Color;

public interface ColorUpdate {
	void Update(Color color);
}
