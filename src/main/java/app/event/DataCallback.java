/*
 * Callback whose single method receives one DataMap.
 */
package app.event;

public interface DataCallback {
	public void onData(DataMap dataMap);
}
