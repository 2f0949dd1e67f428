/*
 * Typed output port that pushes values into a RealPort with send, and also offers sendOpen and
 * sendClose. All other Port operations delegate to the private hide, and mutators return this for
 * chaining. Iteration casts hide.list() entries to OutputMixedPort. setWaitListener connects
 * hide's argument-free Wait callback to a user listener that also receives this port.
 */
package FenlaVia.Ports;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Implementation.CallBackWait;
import FenlaVia.Implementation.RealPort;
import FenlaVia.Listener.AddListener;
import FenlaVia.Listener.ConnectListener;
import FenlaVia.Listener.RemoveListener;
import FenlaVia.Ports.Listener.OutputMixedPortWaitListener;

import java.util.Iterator;

public class OutputMixedPort<E> extends Port implements Iterable<OutputMixedPort<E>> {
	class OutputPortIterator implements Iterator<OutputMixedPort<E>>
	{
		Iterator<Port> iter = null;
		public OutputPortIterator(Iterable<Port> iter) 
		{
			this.iter = iter.iterator();
		}
		
		@Override
		public boolean hasNext() 
		{
			return iter.hasNext();
		}
		
		@Override
		public OutputMixedPort<E> next()
		{
			// The cast is unchecked; a non-OutputMixedPort entry in hide.list() raises
			// ClassCastException when it is reached here.
			return ((OutputMixedPort<E>)iter.next());
		}
		
		@Override
		public void remove()
		{
			iter.remove();
		}
	}
	
	/**
	 * Adapts CallBackWait for hide: Wait takes no arguments there, and this object adds the owning
	 * port before calling the user listener.
	 */
	public class OutputMixedPortWait implements CallBackWait
	{
		RealPort<?> hide;
		OutputMixedPortWaitListener<E> listener;
		OutputMixedPort<E> port;
		public OutputMixedPortWait(OutputMixedPortWaitListener<E> listener, OutputMixedPort<E> targetPort, RealPort<?> hide)
		{
			this.listener = listener;
			this.hide = hide;
			this.port = targetPort;
			// A null listener clears the wait callback on hide instead of registering an adapter
			// that would call through null.
			if (listener == null)
				hide.setWaitListener(null);
			else
				hide.setWaitListener(this);
		}
		
		@Override
		public void Wait() {
			listener.Wait(port);
		}
	}
	/**
	 * The first flag is false for both output ports and true for every input port that passes
	 * three flags. These flags are false, true, true, and hide is assigned after Port's
	 * constructor returns.
	 */
	private RealPort<E> hide = new RealPort<E>(this, false, true, true) {};
	
	public OutputMixedPort() throws AnonymousException 
	{
		super();
	}
	
	public OutputMixedPort<E> add(OutputMixedPort<E> port) throws AddException 
	{
		hide.add(port);
		return this;
	}
	
	@Override
	public OutputMixedPort<E> addChild(Port child) throws AddException 
	{
		hide.addChild(child);
		return this;
	}
	
	@Override
	public boolean isConnected() 
	{
		return hide.isConnected();
	}
	
	@Override
	public Iterable<Port> childs() 
	{
		return hide.childs();
	}
	
	@Override
	public String getInfo() 
	{
		return hide.getInfo();
	}
	
	@Override
	public String getName() 
	{
		return hide.getName();
	}
	
	@Override
	public Class<?> getType()
	{
		return hide.getType();
	}
	
	@Override
	public Iterator<OutputMixedPort<E>> iterator()
	{
		return new OutputPortIterator(hide.list());
	}
	
	@Override
	public Iterable<Port> list() 
	{
		return hide.list();
	}
	
	@Override
	public OutputMixedPort<E> remove() 
	{
		hide.remove();
		return this;
	}
	
	/**
	 * send, sendOpen and sendClose all hand off to hide and return this. Which ports receive the
	 * data is decided by RealPort.
	 */
	public OutputMixedPort<E> send(E data)
	{
		hide.send(data);
		return this;
	}
	
	/**
	 * sendOpen and sendClose exist only on this output class; OutputPort offers send alone.
	 */
	public OutputMixedPort<E> sendOpen()
	{
		hide.sendOpen();
		return this;
	}

	public OutputMixedPort<E> sendClose()
	{
		hide.sendClose();
		return this;
	}

	@Override
	public OutputMixedPort<E> setAddListener(AddListener add)
	{
		hide.setAddListener(add);
		return this;
	}
	
	@Override
	public OutputMixedPort<E> setConnectListener(ConnectListener connect) 
	{
		hide.setConnectListener(connect);
		return this;
	}
	
	@Override
	public OutputMixedPort<E> setInfo(String info) 
	{
		hide.setInfo(info);
		return this;
	}
	
	@Override
	public OutputMixedPort<E> setName(String name) 
	{
		hide.setName(name);
		return this;
	}
	
	@Override
	public OutputMixedPort<E> setRemoveListener(RemoveListener remove) 
	{
		hide.setRemoveListener(remove);
		return this;
	}
	
	@Override
	public OutputMixedPort<E> setType(Class<?> type)
	{
		hide.setType(type);
		return this;
	}
	
	/**
	 * Each call constructs a new adapter whose constructor registers it, or clears the callback
	 * for null; the reference is not stored here.
	 */
	public OutputMixedPort<E> setWaitListener(OutputMixedPortWaitListener<E> listener)
	{
		new OutputMixedPortWait(listener, this, hide);
		return this;
	}
}
