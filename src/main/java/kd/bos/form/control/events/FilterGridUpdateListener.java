/*
 * Listener called with a FilterGridUpdateEvent when a filter grid is updated.
 */
package kd.bos.form.control.events;

public interface FilterGridUpdateListener {	
	
	void filterGridUpdate(FilterGridUpdateEvent evt);

}
