/*
 * Two kinds of filter-grid event, Click and LookUp, which the selection event carries.
 */
package kd.bos.form.field.events;

/**
 * 过滤条件事件类型
 * 
 *
 */
public enum FilterGridEventType {

	Click,

	LookUp

}
