/*
 * A DataMap that adds only a no-argument constructor.
 */
package app.event;

public class DataObject extends DataMap {
	
	public DataObject() {
		super();
	}

}
