/*
 * Typed input port whose reads go through RealPort.getStream, so get can fail with the Open or
 * Close exceptions as well as InterruptedException. Every Port operation forwards to the private
 * hide instance, and each mutator returns this for chaining. The nested iterator presents
 * hide.list() as InputMixedPort members. setReceiveListener installs an adapter so that hide's
 * argument-free callback reaches the user listener together with this port.
 */
package FenlaVia.Ports;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Implementation.CallBackReceive;
import FenlaVia.Implementation.RealPort;
import FenlaVia.Listener.AddListener;
import FenlaVia.Listener.ConnectListener;
import FenlaVia.Listener.RemoveListener;
import FenlaVia.Ports.Listener.InputMixedPortReceiveListener;
import FenlaVia.Stream.Close;
import FenlaVia.Stream.Open;

import java.util.Iterator;

public class InputMixedPort<E> extends Port implements Iterable<InputMixedPort<E>> {
	class InputPortIterator implements Iterator<InputMixedPort<E>> {
		Iterator<Port> iter = null;

		public InputPortIterator(Iterable<Port> iter) {
			this.iter = iter.iterator();
		}

		@Override
		public boolean hasNext() {
			return iter.hasNext();
		}

		@Override
		public InputMixedPort<E> next() {
			// The cast is unchecked, so a list element that is not an InputMixedPort throws
			// ClassCastException here, when it is fetched, not when it was added.
			return ((InputMixedPort<E>) iter.next());
		}

		@Override
		public void remove() {
			iter.remove();
		}
	}

	/**
	 * Turns hide's argument-free Receive callback into a listener call that also carries the
	 * owning port.
	 */
	public class InputMixedPortReceive implements CallBackReceive {
		RealPort<?> hide;
		InputMixedPortReceiveListener<E> listener;
		InputMixedPort<E> port;

		public InputMixedPortReceive(InputMixedPortReceiveListener<E> listener, InputMixedPort<E> targetPort,
				RealPort<?> hide) {
			this.listener = listener;
			this.hide = hide;
			this.port = targetPort;
			// A null listener clears hide's callback instead of registering this adapter, so
			// Receive is not reached through this object with a null listener.
			if (listener == null) {
				hide.setReceiveListener(null);
			}
			else {
				hide.setReceiveListener(this);
			}
		}

		@Override
		public void Receive() {
			listener.Receive(port);
		}
	}

	/**
	 * Field initializers run after super() returns, so hide is still null while Port's constructor
	 * runs. The flags here are true, true, true, and the trailing {} makes an anonymous subclass.
	 */
	private RealPort<E> hide = new RealPort<E>(this, true, true, true) {};

	public InputMixedPort() throws AnonymousException {
		super();
	}

	public InputMixedPort<E> add(InputMixedPort<E> member)
			throws AddException {
		hide.add(member);
		return this;
	}
	@Override
	public InputMixedPort<E> addChild(Port child)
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

	/**
	 * Unlike InputPort, this reads through getStream, so callers must handle Open and Close as
	 * well as InterruptedException.
	 */
	public E get() throws InterruptedException, Open, Close {
		return hide.getStream();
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
	public Iterator<InputMixedPort<E>> iterator() {
		return new InputPortIterator(hide.list());
	}

	@Override
	public Iterable<Port> list() {
		return hide.list();
	}

	@Override
	public InputMixedPort<E> remove() {
		hide.remove();
		return this;
	}

	@Override
	public InputMixedPort<E> setAddListener(AddListener add) {
		hide.setAddListener(add);
		return this;
	}

	@Override
	public InputMixedPort<E> setConnectListener(ConnectListener connect) {
		hide.setConnectListener(connect);
		return this;
	}

	@Override
	public InputMixedPort<E> setInfo(String info) {
		hide.setInfo(info);
		return this;
	}

	@Override
	public InputMixedPort<E> setName(String name) {
		hide.setName(name);
		return this;
	}

	/**
	 * The new adapter is not kept here, because its constructor hands itself, or null, to hide.
	 */
	public InputMixedPort<E> setReceiveListener(
			InputMixedPortReceiveListener<E> listener) {
		new InputMixedPortReceive(listener, this, hide);
		return this;
	}

	@Override
	public InputMixedPort<E> setRemoveListener(RemoveListener remove) {
		hide.setRemoveListener(remove);
		return this;
	}

	@Override
	public InputMixedPort<E> setType(Class<?> type) {	
		hide.setType(type);
		return this;
	}
}
