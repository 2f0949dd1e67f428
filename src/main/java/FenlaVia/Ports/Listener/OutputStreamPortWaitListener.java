/*
 * Callback for OutputStreamPort.setWaitListener: Wait receives the port that registered it.
 */
package FenlaVia.Ports.Listener;

import FenlaVia.Ports.OutputStreamPort;

public interface OutputStreamPortWaitListener<E> {
    public void Wait(OutputStreamPort<E> port);
}
