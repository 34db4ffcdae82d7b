package app.event;

public interface DataCallback {
	/**
	 * Called with the resulting data map.
	 */
	public void onResult(DataMap dataMap);
}
