/*
 * Callback with one argument-free Wait method.
 */
package FenlaVia.Implementation;

public interface CallBackWait {
	public void Wait();
}
