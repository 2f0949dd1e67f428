/*
 * Typed output port for streams: a Port facade over a private RealPort<E> that sends data items
 * and explicit open and close calls. Most operations forward to hide and return this for chaining.
 * A wait callback is bridged by wrapping an OutputStreamPortWaitListener in an
 * OutputStreamPortWait, which RealPort calls with no arguments and which supplies the typed port
 * to the listener.
 */
package FenlaVia.Ports;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Implementation.CallBackWait;
import FenlaVia.Implementation.RealPort;
import FenlaVia.Listener.AddListener;
import FenlaVia.Listener.ConnectListener;
import FenlaVia.Listener.RemoveListener;
import FenlaVia.Ports.Listener.OutputStreamPortWaitListener;

import java.util.Iterator;

public class OutputStreamPort<E> extends Port implements Iterable<OutputStreamPort<E>> {

    /**
     * Presents entries of hide.list() as OutputStreamPort<E>. Because the cast is unchecked, an
     * entry of another class fails with ClassCastException in next, while a mismatched E only
     * surfaces later, where an element is used.
     */
    class OutputPortIterator implements Iterator<OutputStreamPort<E>> {
        Iterator<Port> iter = null;

        public OutputPortIterator(Iterable<Port> iter) {
            this.iter = iter.iterator();
        }

        @Override
        public boolean hasNext() {
            return (this.iter.hasNext());
        }

        @SuppressWarnings("unchecked")
        @Override
        public OutputStreamPort<E> next() {
            return ((OutputStreamPort<E>) this.iter.next());
        }

        @Override
        public void remove() {
            this.iter.remove();
        }

    }

    /**
     * Adapter from RealPort's parameterless CallBackWait to the typed listener. It keeps the
     * listener and the port so that Wait can pass the port along.
     */
    public class OutputStreamPortWait implements CallBackWait {
        RealPort<?> hide;
        OutputStreamPortWaitListener<E> listener;
        OutputStreamPort<E> port;

        public OutputStreamPortWait(OutputStreamPortWaitListener<E> listener, OutputStreamPort<E> port,
                RealPort<?> hide) {
            this.listener = listener;
            this.hide = hide;
            this.port = port;
            // A null listener clears the wait listener on hide instead of registering an adapter
            // whose Wait would dereference null.
            if (listener == null) {
                hide.setWaitListener(null);
            } else {
                // Registration happens inside the constructor, so creating the object is itself
                // the effect and the caller need not keep a reference.
                hide.setWaitListener(this);
            }
        }

        @Override
        public void Wait() {
            this.listener.Wait(this.port);
        }
    }

    /**
     * Backing RealPort created in the constructor. Unlike the label port, this constructor lets
     * AnonymousException reach the caller.
     */
    private RealPort<E> hide = null;

    public OutputStreamPort() throws AnonymousException {
        // Creates an anonymous subclass of RealPort owned by this port, with the same three flag
        // values for every stream port.
        this.hide = new RealPort<E>(this, false, true, false) {
        };
    }


    public OutputStreamPort<E> add(OutputStreamPort<E> port) throws AddException {
        this.hide.add(port);
        return (this);
    }


    public OutputStreamPort<E> addChild(Port child) throws AddException {
        this.hide.addChild(child);
        return (this);
    }


    public boolean isConnected() {
        return (this.hide.isConnected());
    }


    public Iterable<Port> childs() {
        return (this.hide.childs());
    }


    public String getInfo() {
        return (this.hide.getInfo());
    }


    public String getName() {
        return (this.hide.getName());
    }


    public Class<?> getType() {
        return (this.hide.getType());
    }


    public Iterator<OutputStreamPort<E>> iterator() {
        return (new OutputPortIterator(this.hide.list()));
    }


    public Iterable<Port> list() {
        return (this.hide.list());
    }


    public OutputStreamPort<E> remove() {
        this.hide.remove();
        return (this);
    }


    /**
     * Each send method forwards to the matching RealPort call and returns this, so calls can be
     * chained, e.g. port.sendOpen().send(x).sendClose().
     */
    public OutputStreamPort<E> send(E data) {
        this.hide.send(data);
        return (this);
    }


    public OutputStreamPort<E> sendOpen() {
        this.hide.sendOpen();
        return (this);
    }


    public OutputStreamPort<E> sendClose() {
        this.hide.sendClose();
        return (this);
    }


    public OutputStreamPort<E> setAddListener(AddListener listener) {
        this.hide.setAddListener(listener);
        return (this);
    }


    public OutputStreamPort<E> setConnectListener(ConnectListener listener) {
        this.hide.setConnectListener(listener);
        return (this);
    }


    public OutputStreamPort<E> setInfo(String info) {
        this.hide.setInfo(info);
        return (this);
    }


    public OutputStreamPort<E> setName(String name) {
        this.hide.setName(name);
        return (this);
    }


    public OutputStreamPort<E> setRemoveListener(RemoveListener listener) {
        this.hide.setRemoveListener(listener);
        return (this);
    }


    public OutputStreamPort<E> setType(Class<?> type) {
        this.hide.setType(type);
        return (this);
    }


    /**
     * Passing null removes any wait listener. Otherwise a new adapter registers itself on hide and
     * calls listener.Wait(this) when RealPort signals a wait.
     */
    public OutputStreamPort<E> setWaitListener(OutputStreamPortWaitListener<E> listener) {
        new OutputStreamPortWait(listener, this, this.hide);
        return (this);
    }

}
