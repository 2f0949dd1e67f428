package FenlaVia;

import FenlaVia.Ports.Port;

import java.io.Serializable;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The interface which every patch has implements.
 * 
 * @see Port
 * 
 */

public interface Patch_2 {

	/**
	 * Every patch listed by PatchBag is also created through a public no-argument constructor, so
	 * implementations need one.
	 */
	public abstract String getName();

	public abstract Port getInputPorts();

	public abstract Port getOutputPorts();

	public abstract JFrame getConfigurationGUI();

	public abstract JFrame getRunningGUI();

	public abstract JPanel getBoundGUI();

	public abstract String getInfo();

	/**
	 * loads the patch's state from a serializable object.
	 * 
	 * Warning: dont use it if you dont know about it!
	 * 
	 * @param - state -
	 *            the state which should be loaded
	 * 
	 * @see save()
	 */

	public abstract void load(Serializable state);

	/**
	 * saves the patch's state to a serializable object.
	 * 
	 * @return the state as a serializable object
	 * 
	 * @see load()
	 */

	public abstract Serializable save();

	/**
	 * Initializes the patch, e.g. creates its ports.
	 * 
	 * @see start()
	 */

	public abstract void init();

	/**
	 * The patch and its logic has started.
	 * 
	 * @see init();
	 * @see reset();
	 * @see stop();
	 */

	public abstract void start();

	/**
	 * The patch has stopped.
	 * After its call the patch sould not do anything anymore.
	 * 
	 * @see init();
	 * 
	 * @see start();
	 */

	public abstract void stop();
	
	/**
	 * Called to bring a running patch back to its initial state; see start() and stop().
	 */
	public abstract void reset();

}
