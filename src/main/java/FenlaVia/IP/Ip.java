/*
 * Value holder whose get returns data or throws the Open or Close stream markers.
 */
package FenlaVia.IP;

import FenlaVia.Stream.Close;
import FenlaVia.Stream.Open;

public interface Ip<E> {
	E get() throws Open, Close;
}
