/*
 * Checked exception whose constructor removes the top three frames from its stack trace, so the
 * trace starts closer to the throwing caller.
 */
package FenlaVia.Exceptions;

public class ConnectException extends Exception {
	private static final long serialVersionUID = 1L;
	public ConnectException(String s){
		super(s);
		int removecount = 3;
		StackTraceElement[] stack = this.getStackTrace();
		StackTraceElement[] newstack = new StackTraceElement[stack.length - removecount];
		for(int i = 0; i < newstack.length; i++){
			newstack[i] = stack[i + removecount];
		}
		this.setStackTrace(newstack);
	}
}
