/*
 * Typed input port that reads through RealPort.getStream, so get may end in the Open or Close
 * exceptions besides InterruptedException. All Port behaviour is delegated to the private hide,
 * with mutators returning this for chaining. The nested iterator casts hide.list() entries to
 * InputStreamPort. setReceiveListener wires an adapter that forwards hide's argument-free callback
 * to the listener along with this port.
 */
package FenlaVia.Ports;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Implementation.CallBackReceive;
import FenlaVia.Implementation.RealPort;
import FenlaVia.Listener.AddListener;
import FenlaVia.Listener.ConnectListener;
import FenlaVia.Listener.RemoveListener;
import FenlaVia.Ports.Listener.InputStreamPortReceiveListener;
import FenlaVia.Stream.Close;
import FenlaVia.Stream.Open;

import java.util.Iterator;

public class InputStreamPort<E> extends Port implements Iterable<InputStreamPort<E>> {
	class InputPortIterator implements Iterator<InputStreamPort<E>> {
		Iterator<Port> iter = null;

		public InputPortIterator(Iterable<Port> iter) {
			this.iter = iter.iterator();
		}

		@Override
		public boolean hasNext() {
			return iter.hasNext();
		}

		@Override
		public InputStreamPort<E> next() {
			// An unchecked cast: an entry in hide.list() of any other Port class makes this throw
			// ClassCastException.
			return ((InputStreamPort<E>) iter.next());
		}

		@Override
		public void remove() {
			iter.remove();
		}
	}

	/**
	 * Holds the listener and the owning port so that hide's Receive, which passes nothing, can be
	 * forwarded as listener.Receive(port).
	 */
	public class InputStreamPortReceive implements CallBackReceive {
		RealPort<?> hide;
		InputStreamPortReceiveListener<E> listener;
		InputStreamPort<E> port;

		public InputStreamPortReceive(InputStreamPortReceiveListener<E> listener,
				InputStreamPort<E> targetPort, RealPort<?> hide) {
			this.listener = listener;
			this.hide = hide;
			this.port = targetPort;
			// If the listener is null, hide's callback is cleared and this adapter is never
			// registered.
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
	 * The flags are true, true, false, which differ from InputMixedPort's true, true, true. The {}
	 * creates an anonymous subclass, and hide is set only after super() finishes.
	 */
	private RealPort<E> hide = new RealPort<E>(this, true, true, false) {};

	public InputStreamPort() throws AnonymousException {
		super();
	}

	public InputStreamPort<E> add(InputStreamPort<E> member)
			throws AddException {
		hide.add(member);
		return this;
	}

	@Override
	public InputStreamPort<E> addChild(Port child)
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
	 * The read goes through getStream, as in InputMixedPort; InputPort uses get instead and throws
	 * only InterruptedException.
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
	public Iterator<InputStreamPort<E>> iterator() {
		return new InputPortIterator(hide.list());
	}

	@Override
	public Iterable<Port> list() {
		return hide.list();
	}

	@Override
	public InputStreamPort<E> remove() {
		hide.remove();
		return this;
	}

	@Override
	public InputStreamPort<E> setAddListener(AddListener add) {
		hide.setAddListener(add);
		return this;
	}

	@Override
	public InputStreamPort<E> setConnectListener(ConnectListener connect) {
		hide.setConnectListener(connect);
		return this;
	}

	@Override
	public InputStreamPort<E> setInfo(String info) {
		hide.setInfo(info);
		return this;
	}

	@Override
	public InputStreamPort<E> setName(String name) {
		hide.setName(name);
		return this;
	}

	/**
	 * The constructed adapter is discarded here because registration already happened inside its
	 * constructor.
	 */
	public InputStreamPort<E> setReceiveListener(
			InputStreamPortReceiveListener<E> listener) {
		new InputStreamPortReceive(listener, this, hide);
		return this;
	}

	@Override
	public InputStreamPort<E> setRemoveListener(RemoveListener remove) {
		hide.setRemoveListener(remove);
		return this;
	}

	@Override
	public InputStreamPort<E> setType(Class<?> type) {	
		hide.setType(type);
		return this;
	}
}
