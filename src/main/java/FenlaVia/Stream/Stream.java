/*
 * Base checked exception that Open and Close extend; it declares only serialVersionUID.
 */
package FenlaVia.Stream;

public class Stream extends Exception {

	private static final long serialVersionUID = 1L;
	

}
