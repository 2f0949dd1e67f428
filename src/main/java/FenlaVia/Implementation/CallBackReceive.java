/*
 * Callback with one argument-free Receive method.
 */
package FenlaVia.Implementation;

public interface CallBackReceive {
	public void Receive();
}
