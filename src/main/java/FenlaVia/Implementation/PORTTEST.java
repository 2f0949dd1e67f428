/*
 * Builds an input label, an output label and four anonymous port instances. It hangs the integer
 * input port under the input label, connects that port to the integer output port through
 * RealPort, and then disconnects the output port. Afterwards it prints the input label's port
 * tree. The class also serves as the connect listener and receive listener for the input port: it
 * logs connects and disconnects and reads each received value.
 */
package FenlaVia.Implementation;

import FenlaVia.Exceptions.AddException;
import FenlaVia.Exceptions.AnonymousException;
import FenlaVia.Exceptions.ConnectException;
import FenlaVia.Listener.ConnectListener;
import FenlaVia.Ports.InputPort;
import FenlaVia.Ports.InputPortLabel;
import FenlaVia.Ports.InputStreamPort;
import FenlaVia.Ports.Listener.InputPortReceiveListener;
import FenlaVia.Ports.OutputPort;
import FenlaVia.Ports.OutputPortLabel;
import FenlaVia.Ports.OutputStreamPort;
import FenlaVia.Ports.Port;

public class PORTTEST implements ConnectListener, InputPortReceiveListener<Integer> {

	public static void main(String[] args) {
		new PORTTEST();
	}

	public PORTTEST() {
		InputPortLabel ipl = new InputPortLabel();
		OutputPortLabel opl = new OutputPortLabel();
		ipl.setName("InputPortLabel");
		opl.setName("OutputPortLabel");
		InputPort<Integer> ipi = null;
		OutputPort<Integer> opi = null;
		InputStreamPort<Integer> ispi = null;
		OutputStreamPort<Integer> ospi = null;
		
		try {
			ipi = (new InputPort<Integer>() {}).setName("InputPort<Integer>").setConnectListener(this).setReceiveListener(this);
			opi = (new OutputPort<Integer>() {}).setName("OutputPort<Integer>");
			ispi = (new InputStreamPort<Integer>() {}).setName("InputStreamPort<Integer>");
			ospi = (new OutputStreamPort<Integer>() {}).setName("OutputStreamPort<Integer>");
	
			ipl.addChild(ipi);
			// RealPort.get is applied to both ends, so the connection is made between the objects
			// it returns rather than the declared ports.
			RealPort.get(ipi).Connect(RealPort.get(opi));
			RealPort.get(opi).Disconnect();
		} catch (AnonymousException e) {
			e.printStackTrace();
		} catch (AddException e) {
			e.printStackTrace();
		} catch (ConnectException e) {
			e.printStackTrace();
		}
		// This runs even when setup failed, because each catch only prints the trace and carries
		// on.
		rec(ipl);
		
		System.gc();
	}
	
	public void rec(Port p){
		rec(p, 0);
	}
	/**
	 * Prints each port from p.list() indented by n tabs, then recurses into that port's children
	 * with one more tab. For example, a child of a listed port prints at depth n+1.
	 */
	public void rec(Port p, int n){
		for(Port c : p.list()){
			for(int i = 0; i < n; i++){
				System.out.print("\t");
			}
			System.out.println(c.getName() + " ");
			for(Port childs: c.childs()){
				rec(childs, n+1);
			}
		}
		
	}

	public void Connect(Port here, Port to) throws ConnectException {
		System.out.println("Connecting " + here + " " + to);
	}

	public void Disconnect(Port here) {
		System.out.println("Disconnecting " + here );		
	}

	public void Receive(InputPort<Integer> port) {
		try {
			// The received value is read and dropped; an interruption ends the call without any
			// output.
			port.get();
		} catch (InterruptedException e) {
		}
		
	}

}
