package FenlaVia.Ports;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Listener.AddListener;
import FenlaVia.Listener.ConnectListener;
import FenlaVia.Listener.RemoveListener;

/**
 * Common contract for all ports. Every mutator returns the port so calls can be chained, and the
 * shown subclasses narrow the return type to their own class. Implementations delegate to a
 * RealPort, so listeners, names, info and children live there rather than in the subclass.
 */
public abstract class Port {

    /**
     * Adds a child port to this port
     *
     * @return Port
     */
    public abstract Port addChild(Port p) throws AddException;

    /**
     * Returns the child's of this port
     *
     * @return Iterable<Port>
     */
    public abstract Iterable<Port> childs();

    /**
     * Return getInfo is used to get the information about this port.
     *
     * @return String
     */
    public abstract String getInfo();

    /**
     * Return getName is used to get the name of this port.
     *
     * @return String
     */
    public abstract String getName();

    /**
     * getType is used to receive a type information from a port.
     *
     * @return Type as Class
     */
    public abstract Class<?> getType();

    /**
     * True if the port is connected
     *
     * @return boolean
     */
    public abstract boolean isConnected();

    /**
     * Return the whole port list from the Top to the bottom
     *
     * @return Interable<Port>
     */
    public abstract Iterable<Port> list();

    /**
     * remove is used to remove the port.
     *
     * @return Port
     */
    public abstract Port remove();

    /**
     * Sets the AddListener is called when a new child was set
     *
     * @param listener
     * @return Port
     */
    public abstract Port setAddListener(AddListener listener);

    /**
     * Sets a ConnectListener is called when a object was connected to this port
     *
     * @param listener
     * @return Port
     */
    public abstract Port setConnectListener(ConnectListener listener);

    /**
     * setInfo sets info about the port
     *
     * @param info
     * @return Port
     */
    public abstract Port setInfo(String info);

    /**
     * setName sets the name of the port
     *
     * @param name
     * @return Port
     */
    public abstract Port setName(String name);

    /**
     * Sets the RemoveListener to the port
     *
     * @param listener
     * @return Port
     */
    public abstract Port setRemoveListener(RemoveListener listener);

    /**
     * setType is used to announce the type information to the port.
     *
     * @param type
     * @return Port
     */
    public abstract Port setType(Class<?> type);

}
