/*
 * Typed input port that reads single values through RealPort.get, whose only checked exception is
 * InterruptedException. Each Port method forwards to the private hide, and each mutator returns
 * this so calls can be chained. Iteration casts hide.list() elements to InputPort, and receive
 * notifications reach the user through an InputPortReceive adapter registered on hide.
 */
package FenlaVia.Ports;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Implementation.CallBackReceive;
import FenlaVia.Implementation.RealPort;
import FenlaVia.Listener.AddListener;
import FenlaVia.Listener.ConnectListener;
import FenlaVia.Listener.RemoveListener;
import FenlaVia.Ports.Listener.InputPortReceiveListener;

import java.util.Iterator;

public class InputPort<E> extends Port implements Iterable<InputPort<E>> {
	class InputPortIterator implements Iterator<InputPort<E>> {
		Iterator<Port> iter = null;

		public InputPortIterator(Iterable<Port> iter) {
			this.iter = iter.iterator();
		}

		@Override
		public boolean hasNext() {
			return iter.hasNext();
		}

		@Override
		public InputPort<E> next() {
			// This is an unchecked cast, so a member of another Port class in hide.list() fails
			// with ClassCastException at this call.
			return ((InputPort<E>) iter.next());
		}

		@Override
		public void remove() {
			iter.remove();
		}
	}

	/**
	 * hide invokes Receive with no arguments, and this adapter supplies the port so the listener
	 * knows which input fired.
	 */
	public class InputPortReceive implements CallBackReceive {
		RealPort<?> hide;
		InputPortReceiveListener<E> listener;
		InputPort<E> port;

		public InputPortReceive(InputPortReceiveListener<E> listener, InputPort<E> targetPort,
				RealPort<?> hide) {
			this.listener = listener;
			this.hide = hide;
			this.port = targetPort;
			// With a null listener, hide's callback is cleared rather than pointed at an adapter
			// holding null.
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
	 * The second flag is false here, where InputMixedPort and InputStreamPort pass true. hide is
	 * assigned only after Port's constructor returns.
	 */
	private RealPort<E> hide = new RealPort<E>(this, true, false, true) {};

	public InputPort() throws AnonymousException {
		super();
	}

	public InputPort<E> add(InputPort<E> member)
			throws AddException {
		hide.add(member);
		return this;
	}

	@Override
	public boolean isConnected() {
		return hide.isConnected();
	}

	@Override
	public InputPort<E> addChild(Port child)
			throws AddException {
		hide.addChild(child);
		return this;
	}

	@Override
	public Iterable<Port> childs() {
		return hide.childs();
	}

	/**
	 * Uses hide.get rather than getStream, so no Open or Close exception can surface here.
	 */
	public E get() throws InterruptedException {
		return hide.get();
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
	public Iterator<InputPort<E>> iterator() {
		return new InputPortIterator(hide.list());
	}

	@Override
	public Iterable<Port> list() {
		return hide.list();
	}

	@Override
	public InputPort<E> remove() {
		hide.remove();
		return this;
	}

	@Override
	public InputPort<E> setAddListener(AddListener add) {
		hide.setAddListener(add);
		return this;
	}

	@Override
	public InputPort<E> setConnectListener(ConnectListener connect) {
		hide.setConnectListener(connect);
		return this;
	}

	@Override
	public InputPort<E> setInfo(String info) {
		hide.setInfo(info);
		return this;
	}

	@Override
	public InputPort<E> setName(String name) {
		hide.setName(name);
		return this;
	}

	/**
	 * Passing null removes the callback; any other value registers a fresh adapter through its
	 * constructor.
	 */
	public InputPort<E> setReceiveListener(
			InputPortReceiveListener<E> listener) {
		new InputPortReceive(listener, this, hide);
		return this;
	}

	@Override
	public InputPort<E> setRemoveListener(RemoveListener remove) {
		hide.setRemoveListener(remove);
		return this;
	}

	@Override
	public InputPort<E> setType(Class<?> type) {
		hide.setType(type);
		return this;
	}
}
