/*
 * Typed output port that emits values through RealPort.send and has no open or close signals.
 * Every Port operation forwards to the private hide, and mutators return this so calls chain. The
 * nested iterator casts hide.list() elements to OutputPort. setWaitListener wires an adapter so
 * hide's argument-free Wait callback reaches the listener together with this port.
 */
package FenlaVia.Ports;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Implementation.CallBackWait;
import FenlaVia.Implementation.RealPort;
import FenlaVia.Listener.AddListener;
import FenlaVia.Listener.ConnectListener;
import FenlaVia.Listener.RemoveListener;
import FenlaVia.Ports.Listener.OutputPortWaitListener;

import java.util.Iterator;

public class OutputPort<E> extends Port implements Iterable<OutputPort<E>> {
	class OutputPortIterator implements Iterator<OutputPort<E>> {
		Iterator<Port> iter = null;

		public OutputPortIterator(Iterable<Port> iter) {
			this.iter = iter.iterator();
		}

		@Override
		public boolean hasNext() {
			return iter.hasNext();
		}

		@Override
		public OutputPort<E> next() {
			// This cast is unchecked, so any element of hide.list() that is not an OutputPort
			// throws ClassCastException here.
			return ((OutputPort<E>) iter.next());
		}

		@Override
		public void remove() {
			iter.remove();
		}
	}

	/**
	 * hide calls Wait without arguments; this wrapper keeps the port so it can call
	 * listener.Wait(port).
	 */
	public class OutputPortWait implements CallBackWait {
		RealPort<?> hide;
		OutputPortWaitListener<E> listener;
		OutputPort<E> port;

		public OutputPortWait(OutputPortWaitListener<E> listener, OutputPort<E> targetPort, RealPort<?> hide) {
			this.listener = listener;
			this.hide = hide;
			this.port = targetPort;
			// Null clears hide's wait callback, so no adapter holding a null listener is
			// installed.
			if (listener == null) {
				hide.setWaitListener(null);
			}
			else {
				hide.setWaitListener(this);
			}
		}

		@Override
		public void Wait() {
			listener.Wait(port);
		}
	}

	/**
	 * The flags are false, false, true; only the first differs from InputPort's true, false, true.
	 * The field is initialized after super() returns.
	 */
	private RealPort<E> hide = new RealPort<E>(this, false, false, true) {};

	public OutputPort() throws AnonymousException {
		super();
	}

	public OutputPort<E> add(OutputPort<E> port)
			throws AddException {
		hide.add(port);
		return this;
	}

	@Override
	public OutputPort<E> addChild(Port child)
			throws AddException {
		hide.addChild(child);
		return this;
	}

	@Override
	public boolean isConnected() {
		return hide.isConnected();
	}

	@Override
	public Iterable<Port> childs() {
		return hide.childs();
	}

	@Override
	public String getInfo() {
		return hide.getInfo();
	}

	@Override
	public String getName() {
		return hide.getName();
	}

	@Override
	public Class<?> getType() {
		return hide.getType();
	}

	@Override
	public Iterator<OutputPort<E>> iterator() {
		return new OutputPortIterator(hide.list());
	}

	@Override
	public Iterable<Port> list() {
		return hide.list();
	}

	@Override
	public OutputPort<E> remove() {
		hide.remove();
		return this;
	}

	/**
	 * Passes data straight to hide and returns this; this class has no sendOpen or sendClose.
	 */
	public OutputPort<E> send(E data) 
	{
		hide.send(data);
		return this;
	}

	@Override
	public OutputPort<E> setAddListener(AddListener add) {
		hide.setAddListener(add);
		return this;
	}

	@Override
	public OutputPort<E> setConnectListener(ConnectListener connect) {
		hide.setConnectListener(connect);
		return this;
	}

	@Override
	public OutputPort<E> setInfo(String info) {
		hide.setInfo(info);
		return this;
	}

	@Override
	public OutputPort<E> setName(String name) {
		hide.setName(name);
		return this;
	}

	@Override
	public OutputPort<E> setRemoveListener(RemoveListener remove) {
		hide.setRemoveListener(remove);
		return this;
	}

	@Override
	public OutputPort<E> setType(Class<?> type) {	
		hide.setType(type);
		return this;
	}

	/**
	 * The adapter object is dropped after construction because its constructor already registered
	 * it, or cleared the callback, on hide.
	 */
	public OutputPort<E> setWaitListener(OutputPortWaitListener<E> listener)
	{
		new OutputPortWait(listener, this, hide);
		return this;
	}
}
