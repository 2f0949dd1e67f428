/*
 * Ip that holds one value and returns it from get without ever throwing.
 */
package FenlaVia.IP;

import FenlaVia.Stream.Close;
import FenlaVia.Stream.Open;

public class IPData<E> implements Ip<E> {
	E data;
	public IPData(E data){
		this.data = data;
	}
	public E get() throws Open, Close {
		return data;
	}
}
