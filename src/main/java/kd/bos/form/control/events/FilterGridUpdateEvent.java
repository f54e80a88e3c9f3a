/*
 * Event telling which field in which row of a filter grid was updated; both values are fixed at
 * construction.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

public class FilterGridUpdateEvent extends EventObject {

	private static final long serialVersionUID = 7125479276286947179L;
	private int row;
	private String fieldName;
	
	/**
	 * The field name comes before the row index in the arguments.
	 */
	public FilterGridUpdateEvent(Object source,String fieldName,int row) {
		super(source);
		this.row = row;
		this.fieldName = fieldName;
	}
	
	public String getFieldName(){
		return this.fieldName;
	}
	
	public int getRow(){
		return this.row;
	}	

}
