package FenlaVia.Listener;

import FenlaVia.Ports.Port;

/**
 * Callback consulted before a port is removed; returning normally lets the removal go ahead.
 */
public interface RemoveListener {
	/**
	 * Remove被調用時，會回呼此函式<br>
	 * 若要允許Remove，直接return即可
	 * @param port 欲Remove的Port物件
	 */
	public void RemoveRequest(Port port);
}
