/*
 * Callback contract: implementers get one Wait call carrying the OutputMixedPort concerned.
 */
package FenlaVia.Ports.Listener;

import FenlaVia.Ports.OutputMixedPort;

public interface OutputMixedPortWaitListener<E> {
    public void Wait( OutputMixedPort<E> port );
}
