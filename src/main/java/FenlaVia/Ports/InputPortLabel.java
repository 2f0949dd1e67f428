/*
 * Untyped input port that carries no data methods. It offers grouping, naming, listeners and
 * iteration, all forwarded to a RealPort built from only the owner and one flag. The constructor
 * declares no exception, and setType leaves hide unchanged, so getType always reports whatever
 * hide holds.
 */
package FenlaVia.Ports;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Implementation.RealPort;
import FenlaVia.Listener.AddListener;
import FenlaVia.Listener.ConnectListener;
import FenlaVia.Listener.RemoveListener;

import java.util.Iterator;

public class InputPortLabel extends Port implements Iterable<InputPortLabel> {
	class PortLabelIterator implements Iterator<InputPortLabel>
	{
		Iterator<Port> iter = null;
		public PortLabelIterator(Iterable<Port> iter) 
		{
			this.iter = iter.iterator();
		}

		@Override
		public boolean hasNext() {
			return iter.hasNext();
		}

		@Override
		public InputPortLabel next() {
			// The cast assumes every element of hide.list() is an InputPortLabel; any other Port
			// throws ClassCastException here.
			return ((InputPortLabel)iter.next());
		}
		
		@Override
		public void remove() {
			iter.remove();
		}
	}

	/**
	 * Declared as RealPort<?> because the label has no element type, and it is assigned in the
	 * constructor rather than in a field initializer.
	 */
	private RealPort<?> hide;

	public InputPortLabel() {
		try {
			// Uses the two-argument RealPort constructor, unlike the typed ports, which pass three
			// flags to an anonymous subclass.
			hide = new RealPort<>(this, true);
		} catch (AnonymousException e) {
			
		}
	}

	/**
	 * Accepts only another InputPortLabel, while addChild below takes any Port.
	 */
	public InputPortLabel add(InputPortLabel member)
			throws AddException {
		hide.add(member);
		return this;
	}
	@Override
	public InputPortLabel addChild(Port child)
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
	public Iterator<InputPortLabel> iterator() {
		return new PortLabelIterator(hide.list());
	}

	@Override
	public Iterable<Port> list() {
		return hide.list();
	}

	@Override
	public InputPortLabel remove() {
		hide.remove();
		return this;
	}

	@Override
	public InputPortLabel setAddListener(AddListener add) {
		hide.setAddListener(add);
		return this;
	}

	@Override
	public InputPortLabel setConnectListener(ConnectListener connect) {
		hide.setConnectListener(connect);
		return this;
	}

	@Override
	public InputPortLabel setInfo(String info) {
		hide.setInfo(info);
		return this;
	}

	@Override
	public InputPortLabel setName(String name) {
		hide.setName(name);
		return this;
	}

	@Override
	public InputPortLabel setRemoveListener(RemoveListener remove) {
		hide.setRemoveListener(remove);
		return this;
	}

	/**
	 * The argument is ignored and hide is not touched; the method returns this only to keep
	 * chaining uniform.
	 */
	@Override
	public InputPortLabel setType(Class<?> type) {
		return this;
	}
}
