/*
 * Checked exception for patch errors, with or without a message.
 */
package FenlaVia;

public class PatchException extends Exception {

    public PatchException() {
    }

    public PatchException(String msg) {
        super(msg);
    }

}
