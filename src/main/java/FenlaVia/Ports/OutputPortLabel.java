/*
 * Label-style output port that adds no state of its own. Most operations forward to a private
 * RealPort (hide) created at construction time, and the mutators return this so that calls can be
 * chained. Labels joined with add are read back by iterating the label, which walks hide.list()
 * and casts each entry back to OutputPortLabel.
 */
package FenlaVia.Ports;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Implementation.RealPort;
import FenlaVia.Listener.AddListener;
import FenlaVia.Listener.ConnectListener;
import FenlaVia.Listener.RemoveListener;

import java.util.Iterator;

public class OutputPortLabel extends Port implements
        Iterable<OutputPortLabel> {

    /**
     * Adapts the Port iterator of hide.list() to OutputPortLabel elements. Its remove passes
     * straight through, so removal behaves exactly as the underlying list's iterator does.
     */
    class PortLabelIterator implements Iterator<OutputPortLabel> {
        Iterator<Port> iter = null;

        public PortLabelIterator(Iterable<Port> iter) {
            this.iter = iter.iterator();
        }

        @Override
        public boolean hasNext() {
            return (this.iter.hasNext());
        }

        @Override
        public OutputPortLabel next() {
            // The cast is unchecked at compile time, so a list entry that is not an
            // OutputPortLabel throws ClassCastException here.
            return ((OutputPortLabel) this.iter.next());
        }

        @Override
        public void remove() {
            this.iter.remove();
        }

    }

    /**
     * Backing RealPort that holds the name, info, type, listeners and member list, with this label
     * as its owner.
     */
    private RealPort<?> hide = null;

    public OutputPortLabel() {
        try {
            // An AnonymousException from RealPort is caught and ignored here, so this constructor
            // declares no checked exception.
            this.hide = new RealPort<>(this, false);
        } catch (AnonymousException e) {
        }
    }


    /**
     * Joins another label into this one's list through hide. An AddException raised by RealPort
     * propagates to the caller.
     */
    public OutputPortLabel add(OutputPortLabel member) throws AddException {
        this.hide.add(member);
        return this;
    }


    public OutputPortLabel addChild(Port child) throws AddException {
        this.hide.addChild(child);
        return this;
    }


    public Iterable<Port> childs() {
        return this.hide.childs();
    }


    public String getInfo() {
        return this.hide.getInfo();
    }


    public boolean isConnected() {
        return this.hide.isConnected();
    }


    public String getName() {
        return this.hide.getName();
    }


    public Class<?> getType() {
        return this.hide.getType();
    }


    /**
     * Lets a label drive a for-each loop over the labels in hide.list(), typed as OutputPortLabel.
     */
    public Iterator<OutputPortLabel> iterator() {
        return new PortLabelIterator(this.hide.list());
    }


    public Iterable<Port> list() {
        return this.hide.list();
    }


    public OutputPortLabel remove() {
        this.hide.remove();
        return this;
    }


    public OutputPortLabel setAddListener(AddListener add) {
        this.hide.setAddListener(add);
        return this;
    }


    public OutputPortLabel setConnectListener(ConnectListener connect) {
        this.hide.setConnectListener(connect);
        return this;
    }


    public OutputPortLabel setInfo(String info) {
        this.hide.setInfo(info);
        return this;
    }


    public OutputPortLabel setName(String name) {
        this.hide.setName(name);
        return this;
    }


    public OutputPortLabel setRemoveListener(RemoveListener remove) {
        this.hide.setRemoveListener(remove);
        return this;
    }


    public OutputPortLabel setType(Class<?> type) {
        return this;
    }

}
