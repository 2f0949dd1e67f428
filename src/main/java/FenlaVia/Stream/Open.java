/*
 * Subtype of Stream with its own serialization version id and nothing else.
 */
package FenlaVia.Stream;

public class Open extends Stream {
	private static final long serialVersionUID = 1L;
	
}
