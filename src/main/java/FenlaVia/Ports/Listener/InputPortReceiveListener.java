/*
 * Callback contract: implementers get one Receive call carrying the InputPort concerned.
 */
package FenlaVia.Ports.Listener;

import FenlaVia.Ports.InputPort;

public interface InputPortReceiveListener<E> {
    public void Receive( InputPort<E> port );
}
