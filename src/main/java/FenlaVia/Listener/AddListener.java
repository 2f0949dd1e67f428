package FenlaVia.Listener;

import FenlaVia.Ports.Port;

/**
 * Callback consulted before a port is added; returning normally lets the add go ahead.
 */
public interface AddListener
{
	/**
	 * Add被調用時，會回呼此函式<br>
	 * 若要允許Add，直接return即可
	 * @param port 欲Add的Port物件
	 */
	public void AddRequest(Port port);
}
