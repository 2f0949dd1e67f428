/*
 * Serializable bundle of one saved patch container: its windows, port history, bound GUI flag,
 * name, location, patch data and class name.
 */
package FenlaVia;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * PatchContainerSaveObject
 */
public class PatchContainerSaveObject implements Serializable {

    public JFrameSaveObject ConfigurationGUI, RunningGUI;

    public ArrayList<PatchContainerEvent> History;

    public boolean BoundGUI;

    public String Name;

    public Point Location;

    public Serializable PatchData;

    public String PatchClass;

}
