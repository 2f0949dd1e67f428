/*
 * Callback contract: implementers get one Wait call carrying the OutputPort concerned.
 */
package FenlaVia.Ports.Listener;

import FenlaVia.Ports.OutputPort;

public interface OutputPortWaitListener<E> {
    public void Wait( OutputPort<E> port );
}
