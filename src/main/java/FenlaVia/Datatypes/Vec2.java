package FenlaVia.Datatypes;

/**
 * A 2D vector data type; the editor gives its ports their own colour.
 */
public class Vec2 {
}
