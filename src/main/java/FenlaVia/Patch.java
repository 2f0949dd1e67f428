package FenlaVia;

import FenlaVia.Ports.Port;

import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A node type shown in the patch bag; load(save()) must restore the state that save captured.
 */
public interface Patch {

    /**
     * Called when your bound GUI must be shown.
     * @return the JPanel containing the bound GUI, or null if you have no bound GUI
     */
    public JPanel getBoundGUI();

    /**
     * Called when your configuration GUI must be shown.
     * @return the JFrame containing the configuration GUI, or null if you have no configuration GUI
     */
    public JFrame getConfigurationGUI();

    /**
     * @return info
     */
    public String getInfo();

    /**
     * @return input ports
     */
    public Port getInputPorts();

    /**
     * @return patch name
     */
    public String getName();

    /**
     * @return output ports
     */
    public Port getOutputPorts();

    /**
     * Called when your execution GUI must be shown.
     * @return the JFrame for this patch execution GUI, null for no GUI
     */
    public JFrame getRunningGUI();

    /**
     * Called when the patch is added
     */
    public void init();

    /**
     * Called when the patch is loaded
     * @param Data Object set by the previous call to save
     */
    public void load(Serializable Data);

    /**
     * Called when the patch is removed
     */
    public void reset();

    /**
     * Called when the patch must be saved
     * @return a serializable object containing the patch datas
     */
    public Serializable save();

    /**
     * Called when a simulation start
     */
    public void start();

    /**
     * Called when a simulation stop
     */
    public void stop();
}
