/*
 * Subtype of Stream, hence a checked Exception that can be thrown and caught.
 */
package FenlaVia.Stream;

public class Close extends Stream {

}
