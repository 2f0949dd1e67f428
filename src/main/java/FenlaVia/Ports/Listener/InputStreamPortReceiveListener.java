/*
 * Callback contract: implementers get one Receive call carrying the InputStreamPort concerned.
 */
package FenlaVia.Ports.Listener;

import FenlaVia.Ports.InputStreamPort;

public interface InputStreamPortReceiveListener<E> {
    public void Receive( InputStreamPort<E> port );
}
