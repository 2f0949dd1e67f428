/*
 * Shared Ip instance whose get always throws Close and never returns a value.
 */
package FenlaVia.IP;

import FenlaVia.Stream.Close;
import FenlaVia.Stream.Open;

public final class IPClose implements Ip {
	public static final Ip IP_CLOSE = new IPClose();
	public Object get() throws Open, Close {
		throw new Close();
	}
}
