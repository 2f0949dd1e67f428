/*
 * Shared Ip instance whose get always throws Open and never returns a value.
 */
package FenlaVia.IP;

import FenlaVia.Stream.Close;
import FenlaVia.Stream.Open;

public final class IPOpen implements Ip {
	public static final Ip IP_OPEN = new IPOpen();
	public Object get() throws Open, Close {
		throw new Open();
	}
}
