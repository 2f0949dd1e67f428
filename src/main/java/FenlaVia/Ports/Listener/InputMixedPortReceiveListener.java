/*
 * Callback contract: implementers get one Receive call carrying the InputMixedPort concerned.
 */
package FenlaVia.Ports.Listener;

import FenlaVia.Ports.InputMixedPort;

public interface InputMixedPortReceiveListener<E> {
    public void Receive( InputMixedPort<E> port );
}
