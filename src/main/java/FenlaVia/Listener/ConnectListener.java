package FenlaVia.Listener;

import FenlaVia.Exceptions.ConnectException;
import FenlaVia.Ports.Port;

/**
 * Callback for bind, connect and disconnect; throwing ConnectException from Connect is the way to
 * refuse a link.
 */
public interface ConnectListener {
	/**
	 * Port Bind和Connect時，會回呼此函式<br>
	 * 若要允許Bind、Connect，直接return即可
	 * @param port1 兩個欲Connect的Port物件
	 * @param port2 兩個欲Connect的Port物件
	 */
	public void Connect(Port port1, Port port2)
			throws ConnectException;

	/**
	 * Port Disconnect之後，會回呼此函數
	 * @param port 被disconnect的Port物件
	 */
	public void Disconnect(Port port);
}
