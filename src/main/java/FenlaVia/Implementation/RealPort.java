package FenlaVia.Implementation;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Exceptions.ConnectException;
import FenlaVia.IP.IPClose;
import FenlaVia.IP.IPData;
import FenlaVia.IP.IPOpen;
import FenlaVia.IP.Ip;
import FenlaVia.Listener.AddListener;
import FenlaVia.Listener.ConnectListener;
import FenlaVia.Listener.RemoveListener;
import FenlaVia.FenlaVia_2;
import FenlaVia.Ports.Port;
import FenlaVia.Stream.Close;
import FenlaVia.Stream.Open;
import FenlaVia.Stream.Stream;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class RealPort<E> {
	
	 // map port entries to realports
	// synchronized, as ports are made on many threads and finalize removes them on another
	private final static Map<Port,WeakReference<RealPort<?>>> map = Collections.synchronizedMap(new WeakHashMap<Port, WeakReference<RealPort<?>>>());
	
	public static RealPort<?> get(Port port) {
		WeakReference<RealPort<?>> wr = map.get(port);
		return wr != null ? wr.get() : null;
	}
	
	
	 // AddHandler
	private AddListener add = null;
		public boolean hasAddListener() {
			return add != null;
		}
		
		public AddListener getAddListener() {
			return add;
		}
	
	 // Array to store received packets
	public int BUFFERSIZE = 10;
	public Ip<?>[] buffer = new Ip[BUFFERSIZE];
	
	 // callback to handle received packet
	private CallBackReceive cbr = null;
	private CallBackWait cbw = null;
	
	 // child tree
	private RealPort<?> child = null;
	private ChildIteratorFactory cif = new ChildIteratorFactory();
	
	 // ConnectHandler 	
	private ConnectListener cnl = null;
		
	 // the connected peer port
	private RealPort<?> Connect = null;
	
	 // signals empty -> non-empty
	public Object EmptyLock = new Object();
	
	 // currently filled buffer size
	public AtomicLong fill = new AtomicLong(0);
	
	 // signals full -> non-full
	public Object FullLock = new Object();
	
	 // info ( for ChildPorts in ports[] ) 
	private String info = new String();
	
	 // listIterator factory
	private ListIteratorFactory lif = new ListIteratorFactory();
	
	 // name of Port ( for ChildPorts in ports[] )
	private String name = new String();
	
	 // brother tree
	private RealPort<?> next = null;
	
	 // child tree
	private RealPort<?> next_child = null;
		
	 // parent
	private RealPort<?> parent = null;
		
		
	private Port port;
	public Port getPort(){
		return port;	
	}
	
	
	 // brother tree
	private RealPort<?> previous = null;
		
	 // child tree
	private RealPort<?> previous_child = null;
		
	 // allows only one reader at a time
	public Object ReaderLock = new Object();
		
	 // guards scheduling of the receive-callback
	public Object RecieveHandlerLock = new Object();
		
	 // RemoveHandler
	private RemoveListener remove = null;
		public boolean hasRemoveListener() {
			return remove != null;
		}
		
		public RemoveListener getRemoveListener() {
			return remove;
		}
		
	 // Runnable to start recieve-callback 
	public RecieveHandlerTask rht = new RecieveHandlerTask();
	
	 // stores read-index for this port; a long, so it never wraps to a negative slot
		public long rindex = 0;
		
	 // indicates running callback recieve
		private AtomicInteger rt = new AtomicInteger(0);
		
	 // guards scheduling of the wait-callback
		public Object WaitHandlerLock = new Object();
		
	 // Runnable to start wait-callback 
		public WaitHandlerTask wht = new WaitHandlerTask();
		
	 // stores write-index for this port
		public long windex = 0;
	
	 // allows only one writer at a time
		public Object WriterLock = new Object();
	
	 // Datatype store i assume that this one can be distinct from generic type E
	 // by inheritation some kind of freaky type can be added
	private Class<?> type;
		public Class<?> getType() {
			return type;
		}
		
		public void setType(Class<?> type) {
			this.type = type;
		}
	
	 // used to cache java instanceof performance
		public Boolean isInputPort = null;
		public Boolean isStreamPort = null;
		public Boolean isNonStreamPort = null;
		public Boolean isLabel = null;
	
	public RealPort<?> getConnected() {
		return Connect;
	}
	
	public boolean isConnected() {
		return Connect != null;
	}
	
	@SuppressWarnings("unchecked")
	public RealPort(Port port,boolean isInputPort,boolean isStreamPort,boolean isNonStreamPort) throws AnonymousException {
		// do type juggling
		try{
			// Reads E from the anonymous subclass's generic superclass, as in new Port<Foo>(){}. A
			// non-anonymous Port has a non-parameterized superclass, and the cast fails with
			// AnonymousException.
			type = (Class<E>)((ParameterizedType)port.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		}catch(ClassCastException E){
			throw new AnonymousException(" Ports must be constructed anonymous!!! ");
		}
		
		this.isLabel = false;
		
		this.isInputPort = isInputPort;
		this.isStreamPort = isStreamPort;
		this.isNonStreamPort = isNonStreamPort;
		this.port = port;
		// The registry holds both the Port key and the RealPort weakly, so registration alone
		// keeps neither alive. get(Port) returns null once this RealPort has been collected.
		map.put(port,new WeakReference<RealPort<?>>(this));
	}
	
	/**
	 * Label constructor: type stays null and both stream flags are false, so Connect() rejects
	 * labels.
	 */
	public RealPort(Port port,boolean isInputPort) throws AnonymousException {
		// labels are not strict typed or datatyped at all
		type = null;
		
		this.isLabel = true;
		
		this.isInputPort = isInputPort;
		this.isStreamPort = false;
		this.isNonStreamPort = false;
		this.port = port;
		map.put(port,new WeakReference<RealPort<?>>(this));
	}
	
	/**
	 * Appends member after the last sibling of this chain and gives it the same parent. It returns
	 * this, not the added port. A member with no registered RealPort causes a
	 * NullPointerException.
	 */
	public RealPort<?> add(Port member) throws AddException {
		RealPort<?> port = RealPort.get(member);
		
		port.setPrevious(getTail()); // old last sibling becomes previous of new port
		getTail().setNext(port); // new port becomes next of old last sibling
		
		port.setParent(getParent());
		return this;
	}
	
	public RealPort<?> addChild(Port child) throws AddException {
		RealPort<?> port = RealPort.get(child);
		
		// Children must share the direction of their parent, input with input and output with
		// output.
		if (this.isInputPort != port.isInputPort) {
			if (this.isInputPort) {
				throw new AddException("You cannot addChild() a OutputPort to a InputPort");
			}else {
				throw new AddException("You cannot addChild() a InputPort to a OutputPort");	
			}
		}
		port.setParent(this);
		
		if (! hasChild()) {
			this.child = port;
		}else {
			RealPort<?> p = getChild(); // get first child
			while(p.hasNextChild()) {
				p = p.getNextChild(); // iterate to last child
			}
			
			p.setNextChild(port); // apply as next_child to last child
			port.setPreviousChild(p); // apply as previous child for new port
		}
		
		return this;
	}
	
	public Iterable<Port> childs(){
		return cif;
	}
	
	public void sendClose() {
		if (Connect != null) {
			Connect.recieve(IPClose.IP_CLOSE);
		}
	}
	
	public void Connect(RealPort<?> port) throws ConnectException
	{
		// Connect is mutual. The peer's own port.Connect(this) call re-enters here, and this early
		// return ends that recursion.
		if (Connect == port) {
			return;
		}
		
		if (Connect != null) {
			throw new ConnectException("allready connected");
		}
		
		if (this.isLabel) {
			throw new ConnectException("Unable to Connect to a Label");
		}
		if (port.isLabel) {
			throw new ConnectException("Unable to Connect to a Label");
		}
		
		if (this.isInputPort == port.isInputPort) {
			if (this.isInputPort) {
				throw new ConnectException("Unable to connect a InputPort with a InputPort");
			}else {
				throw new ConnectException("Unable to connect a OutputPort with a OutputPort");
			}
		}
		
		if (isNonStreamPort && isStreamPort) {
			// both are compatible
		}else {
			if (isNonStreamPort && !port.isNonStreamPort) {
				throw new ConnectException("Unable to connect a Non StreamPort to a StreamPort");
			}
			if (isStreamPort && !port.isStreamPort) {
				throw new ConnectException("Unable to connect a Non StreamPort to a StreamPort");
			}
		}
		
		if (port.getType() == null && getType() == null) {
			throw new ConnectException("Unable to Connect ... both ports are generic ... ");
		}
		
		// When only this side is typed, the peer is connected first, so the typed side performs
		// the check from its own perspective.
		if ( getType() != null && port.getType() == null) {
			// switch to forward for reverse connect to DataSorce
			port.Connect(this);
		}
		
		if (cnl != null) {
			cnl.Connect(this.port,port.port); // report connection to listener
		}
		
		// A generic peer, whose type is still null, takes any type, so only two types are checked.
		if (getType() != null && port.getType() != null) {
			if (this.isInputPort) {
				// We are a InputPort cont-input
				// So it is valid if our data-type is a super class of thet data-type *provided by* the connect-port.
				try{
					port.getType().asSubclass(this.type);
				}catch(ClassCastException cce) {
					if (cnl != null) {
						cnl.Disconnect(this.port); // the listener was told of the connection above
					}
					throw new ConnectException("Datatypes would not match !!!");
				}
			}else{
				// As counter part of InputPort we are an OutputPort, cont-output. 
				// So it is valud if our data-type is a sub class of the data-type, *required by* the connect-port
				try{
					this.type.asSubclass(port.getType());
				}catch(ClassCastException cce) {
					if (cnl != null) {
						cnl.Disconnect(this.port);
					}
					throw new ConnectException("Datatypes would not match !!!");
				}
			}
		}
		
		// Connect is set before calling the peer, so the peer's re-entry hits the equality return.
		// If the peer rejects, the link is undone and the listener is told of the disconnect.
		try{
			Connect = port;
			port.Connect(this);
			return;
		}catch(ConnectException ce) {
			Connect = null;
			if (cnl != null) {
				cnl.Disconnect(this.port);
			}
			throw ce;
		}		
	}
	
	public void deb(int deep) {
		for(int i=0;i<deep;i++) {System.out.print("	");}
		System.out.println(getName()+" "+this.toString() + ": ("+getType()+")"+" parent:"+getParent()+" child:"+getChild()+" pc:"+getPreviousChild()+" nc:"+getNextChild()+" p:"+getPrevious()+" n:"+getNext());
		if (hasChild()) {getChild().deb(deep+1);}
		if (hasNext()) {getNext().deb(deep);}
		if (hasNextChild()) {getNextChild().deb(deep);}
	}
	
	public void Debug() {
		deb(0);
	}
	
	public void Disconnect() {
		// Connect is cleared before the peer's Disconnect() runs, so the peer's call back into
		// this port sees null and stops the recursion.
		RealPort<?> con = Connect;
		Connect = null;
		if (con != null) {
			con.Disconnect();
		}
		if (cnl != null) {
			cnl.Disconnect(this.port); // we report from perspective of Connect(RealPort<?> port) -> from thet port
		}
		
	}
	
	@Override
	public void finalize() throws Throwable {
		map.remove(port);
	}
	
	@SuppressWarnings("unchecked")
	public E get() throws InterruptedException {
		synchronized(ReaderLock){
			synchronized(EmptyLock){
	    	   // Blocks until at least one packet is buffered. When the buffer is empty and a peer
	    	   // is connected, the peer's wait-callback is asked to produce data before this
	    	   // thread parks on EmptyLock.
	    	   if (this.fill.get() == 0 && Connect!= null){
	    		   Connect.signalwait();
	    	   }
	    	   // A while loop rather than an if, so that a spurious wakeup or a notify consumed by
	    	   // another path still finds fill above zero before the slot is read.
	    	   while (this.fill.get() == 0){
	    		   this.EmptyLock.wait();
	    	   }
	    	}
		   // The read slot is rindex modulo BUFFERSIZE. With BUFFERSIZE 10 and rindex 23, slot 3
		   // is read. The slot is nulled so the buffer does not keep the packet reachable.
		   Ip<?> ip = buffer[(int)(rindex % BUFFERSIZE)];
		   buffer[(int)(rindex % BUFFERSIZE)] = null;
		   this.rindex++;
		   // fill is decremented only after the slot is cleared and rindex advanced, so a writer
		   // woken by FullLock never overwrites an unread slot.
		   this.fill.decrementAndGet();
		   synchronized(FullLock){
			   this.FullLock.notify();
		   }
		   
		   // A Stream marker (open or close) thrown by ip.get() is swallowed here and returned as
		   // null. Callers that must see stream boundaries use getStream() instead.
		   try{
			   return (E)ip.get();
		   }catch (Stream stream){
			   // stream markers carry no data
			   return null;
		   }
		}		
	}
	
	public RealPort<?> getChild() {
		return child;
	}
	
	public AtomicLong getFill(){
		return this.fill;
	}
	
	// findes last previous in chain with !hasPrevioud()
	private RealPort<?> getHead() {
		RealPort<?> p = this;
		while(p.previous != null) { p = p.previous;}
		return p;
	}
	
	public String getInfo() {
		return info;
	}
	
	public String getName() {
		return name;
	}
	
	public RealPort<?> getNext() {
		return next;
	}
	
	public RealPort<?> getNextChild() {
		return next_child;
	}
	
	public RealPort<?> getParent() {
		return parent;
	}
	
	public RealPort<?> getPort(int i) {
		return getPorts().get(i);
	}
	
	public int getPortIndex() {
		int i = 0;
		for(RealPort<?> port: getHead().getPorts() ) {
			if (port.equals(this)) {
				return i;
			}
			i++;
		}
		return -1;
	}
	
	public int getPortIndexRoot() {
		int i = 0;
		for(RealPort<?> port: getRoot().getPorts() ) {
			if (port.equals(this)) {
				return i;
			}
			i++;
		}
		return -1;
	}
	
	public RealPort<?> getPortRoot(int i) {
		return getRoot().getPorts().get(i);
	}
	
	public ArrayList<RealPort<?>> getPorts(){
		return getPorts(new ArrayList<RealPort<?>>());
	}
	
	/**
	 * Pre-order walk over this port, then its next siblings, its children, and its next_child
	 * links.
	 */
	public ArrayList<RealPort<?>> getPorts(ArrayList<RealPort<?>> list) {
		list.add(this);
		if (hasNext()) { getNext().getPorts(list); }
		if (hasChild()) { getChild().getPorts(list); }
		if (hasNextChild()) { getNextChild().getPorts(list); }
		
		return list;
	}
	
	public RealPort<?> getPrevious() {
		return previous;
	}
	
	public RealPort<?> getPreviousChild() {
		return previous_child;
	}
	
	// finds last previous parent
	public RealPort<?> getRoot() {
		RealPort<?> port = this;

		while(port.getParent() != null) {
			port = port.getParent();
		}
		// After climbing to the topmost parent, moves to the head of that parent's sibling chain.
		return port.getHead();
	}
	
	@SuppressWarnings("unchecked")
	public E getStream() throws InterruptedException, Open, Close {
		synchronized(ReaderLock){
			synchronized(EmptyLock){
	    	   if (this.fill.get() == 0 && Connect!= null){
	    		   Connect.signalwait();
	    	   }
	    	   while (this.fill.get() == 0){
	    		   this.EmptyLock.wait();
	    	   }
	    	}
		   Ip<?> ip = buffer[(int)(rindex % BUFFERSIZE)];
		   buffer[(int)(rindex % BUFFERSIZE)] = null;
		   this.rindex++;		  
		   this.fill.decrementAndGet();
		   synchronized(FullLock){
			   this.FullLock.notify();
		   }
		   
		   return (E)ip.get();
		}	
	}
	
	// finds last next in chain with !hasNext()
	private RealPort<?> getTail() {
		RealPort<?> p = this;
		while(p.next != null) { p = p.next;}
		return p;
	}
	
	public boolean hasChild() {
		return child != null;
	}
	
	public boolean hasNext() {
		return next != null;
	}
	
	 // uses next_child
	public boolean hasNextChild() {
		return next_child != null;
	}
	
	private boolean hasPrevious() {
		return previous != null;
	}
	
	 // uses previous_child
	public boolean hasPreviousChild() {
		return previous_child != null;
	}
	
	public Iterable<Port> list(){
		return lif;
	}
	
	public void sendOpen() {
		if (Connect != null) {
			Connect.recieve(IPOpen.IP_OPEN);
		}
	}
	
	public void recieve(Ip<?> ip){
		// allows only one thread at time
		synchronized(WriterLock){
			synchronized(FullLock){
				// Waits while the ring is full. Before each wait the receive-callback is
				// scheduled, because otherwise a full buffer with no running callback would never
				// drain and this writer would block forever.
				while (this.fill.get() == this.BUFFERSIZE){
					try {
						// signals the receive-callback that there is something
						// for it to do
						if (cbr != null) {
							synchronized(RecieveHandlerLock) {
								// indicates process filled queu, and rt stops this process
								if ((cbr != null) && (this.fill.get() > 0) && rt.compareAndSet(0, 1)){
									FenlaVia_2.execute(rht);
								}
							}
						}
						// blocks as long as buffer is full
						this.FullLock.wait();
					} catch (InterruptedException e) {
						System.out.println("FULL "+name+" "+info);
						// the writer gives up, and keeps the interrupt so that its thread ends too
						Thread.currentThread().interrupt();
						return;
					}
				}
			}			
			// windex grows without bound and is taken modulo BUFFERSIZE, matching the read side.
			// Reset() sets both indexes back to 0.
			this.buffer[(int)(windex++ % this.BUFFERSIZE)] = ip;
			// Only the transition from empty to one element notifies EmptyLock. A reader waits
			// only when fill was 0, so later increments need no signal.
			if (this.fill.incrementAndGet() == 1) {
				synchronized(EmptyLock){
					this.EmptyLock.notify();
				}
			}
			
			// signals the receive-callback that there is something
			// for it to do
			if (cbr != null) {
				synchronized(RecieveHandlerLock) {
					// indicates process filled queu, and rt stops this process
					if ((cbr != null) && (this.fill.get() > 0) && rt.compareAndSet(0, 1)){
						FenlaVia_2.execute(rht);
					}
				}
			}
		}		
	}
	
	@SuppressWarnings("unchecked")
	public RealPort<E> remove() {
		Disconnect();

		if (hasChild()) {
			for(Port p: childs()) {
				RealPort<?> port = RealPort.get(p);
				for(RealPort<?> sib: port.getPorts() ) {
					sib.remove(); // reverse removing will completly manage your childs tree
				}
			}
		}

		// A port with no previous is either the first child of its parent or a later entry of the
		// next_child chain. A port with a previous is a sibling in a next/previous chain.
		if (! hasPrevious()) {
			// 	is directly connected to parent
			if (getPreviousChild() == null) {
				// Remove 1st Child
				if (getParent()!= null) {
					if (hasNext()) {
						getParent().setChild(getNext());
						getNext().setParent(getParent());
						getNext().setNextChild(getNextChild());
						if (hasNextChild()) {
							getNextChild().setPreviousChild(getNext());
						}
						getNext().setPrevious(null);
					}else {
						// is no next or previous child
						if (hasNextChild()) {
							getParent().setChild(getNextChild());
							getNextChild().setPreviousChild(null);
						}else {
							getParent().setChild(null);							
						}	
					}							
				}
			}else {
				// Remove 2nd or later Child
				if (next_child != null) {
					next_child.setPreviousChild( previous_child);
				}
				if (previous_child != null) {
					previous_child.setNextChild(next_child);
				}
			}
		}else {
			// is any previous to connect to next
			if (hasNext()) {
				getNext().setPrevious(getPrevious());
			}
			if (hasPrevious()) {
				getPrevious().setNext(getNext());
			}
		}
		
		// All links are cleared so the removed port no longer reaches, or keeps reachable, any
		// part of the tree.
		setParent(null);
		setPrevious(null);
		setNext(null);
		setChild(null);
		setPreviousChild( null);
		setNextChild(null);
		
		return this;
	}
	
	/**
	 * Only indexes and counters are reset. Buffer slots are not cleared, so any stale entries are
	 * overwritten by later writes.
	 */
	private void reset(){
		// it is assumed that the buffer is already cleared
		windex = 0;
		rindex = 0;
		this.fill.set(0);		
		rt.set(0);
	}
	
	public void Reset(){
		reset();
		if (hasChild()) { getChild().Reset(); }
		if (hasNext()) { getNext().Reset(); }
		if (hasNextChild()) { getNextChild().Reset(); }
	}
	
	public void send(E data){
		if (Connect != null) {
			Connect.recieve(new IPData<E>(data));
		}
	}
	
	public void setAddListener(AddListener add) {
		this.add = add;
	}
	
	public RealPort<E> setChild(RealPort<?> port) {
		this.child = port;
		return this;
	}
	
	public void setConnectListener(ConnectListener c) {
		this.cnl = c;
	}
	
	public void setInfo(String info) {
		this.info = info;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public RealPort<E> setNext(RealPort<?> port) {
		this.next = port;
		return this;
	}
	
	public RealPort<E> setNextChild(RealPort<?> port) {
		this.next_child = port;
		return this;
	}
	
	public RealPort<E> setParent(RealPort<?> port) {
		this.parent = port;
		return this;
	}
	
	public RealPort<?> setPrevious(RealPort<?> port) {
		this.previous = port;
		return this;
	}
	
	public RealPort<E> setPreviousChild(RealPort<?> port) {
		this.previous_child = port;
		return this;
	}
	
	public synchronized void setReceiveListener(CallBackReceive cb){
		synchronized(RecieveHandlerLock){
			// When the first listener is installed, any packets already buffered are handed to it
			// straight away. Replacing an existing listener does not schedule, since a task is
			// already pending or running for the buffered data.
			if (this.cbr == null){
				this.cbr = cb;
				if ((this.fill.get() > 0) && rt.compareAndSet(0, 1)) {
					FenlaVia_2.execute(rht);
				}
			}else{
				this.cbr = cb;
			}
		}
	}
	
	public void setRemoveListener(RemoveListener r) {
		this.remove = r;
	}
	
	public synchronized void setWaitListener(CallBackWait wl){
		synchronized(WaitHandlerLock){
			this.cbw = wl;
			// Schedules the wait-callback at once if the peer's buffer is already empty, because
			// no later get() on the peer may trigger signalwait().
			if (cbw != null && Connect != null && Connect.getFill().get() == 0) {
				FenlaVia_2.execute(wht);
			}
		}
	}
	
	public void signalwait(){
		// The unsynchronised null check skips the lock in the common no-listener case. It is
		// repeated under WaitHandlerLock because cbw may be changed concurrently.
		if (cbw != null){
			synchronized(WaitHandlerLock){
				if (cbw != null) {
					FenlaVia_2.execute(wht);
				}
			}
		}
	}
	
	public class ChildIterator implements Iterator<Port>{
		RealPort<?> ptr, last; 
		public ChildIterator(RealPort<?> childs) {
			ptr = childs;
		}
		
		@Override
		public boolean hasNext() {
			return ptr != null;
		}

		@Override
		public Port next() {
			RealPort<?> ret = ptr; 
			ptr = ptr.getNextChild();
			last = ret;
			return ret.port;
		}

		@Override
		public void remove() {
			last.remove(); // the port that next() returned
		}
	}
	
	public class ChildIteratorFactory implements Iterable<Port>{
		@Override
		public Iterator<Port> iterator() {
			return new ChildIterator(getChild());
		}
	}
	
	public class ListIterator implements Iterator<Port>{
		RealPort<?> ptr, last; 
		public ListIterator(RealPort<?> head) {
			ptr = head;
		}
		
		@Override
		public boolean hasNext() {
			return ptr != null;
		}

		@Override
		public Port next() {
			RealPort<?> ret = ptr; 
			ptr = ptr.getNext();
			last = ret;
			return ret.port;
		}

		@Override
		public void remove() {
			last.remove(); // the port that next() returned
		}
	}
	
	public class ListIteratorFactory implements Iterable<Port>{
		@Override
		public Iterator<Port> iterator() {
			return new ListIterator(getHead());
		}
	}
	
	public class RecieveHandlerTask implements Runnable{
		@Override
		public void run() {
			// Runs the user callback, then re-checks fill under RecieveHandlerLock. Data that
			// arrived during the callback reschedules this task, and rt stays 1, so no second task
			// can start concurrently.
			try {
				cbr.Receive();
			} catch (RuntimeException e) {
				e.printStackTrace(); // the check below still runs, so later data reaches the callback
			}
			synchronized(RecieveHandlerLock){
				// indicates process stopped, but there is data again
				if (cbr != null && fill.get() > 0) {
					FenlaVia_2.execute(this);
				}else {
					// mark thet a new recive-callback would not block 
					// until other data arives.
					rt.set(0);
				}
			}
		}
	}

	public class WaitHandlerTask implements Runnable {
		@Override
		public void run() {
			if (cbw!= null) {
				cbw.Wait();
			}
		}
	}
}
