/*
 * Carries a click on a hyperlink field in an entry row. It holds the field name, the record pk and
 * the entry row pk, which are set only through the four-argument constructor and are read-only
 * afterwards.
 */
package kd.bos.form.events;

import java.util.EventObject;

import kd.sdk.annotation.SdkPublic;

/**
 * The Class EntryHyperLinkClickEvent.
 */
@SdkPublic
public class EntryHyperLinkClickEvent extends EventObject {

	private String fieldName;

	private Object pk;

	private Object entryPk;

	/**
	 * Gets the field name.
	 *
	 * @return the field name
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * Gets the pk.
	 *
	 * @return the pk
	 */
	public Object getPk() {
		return pk;
	}

	/**
	 * Gets the entry pk.
	 *
	 * @return the entry pk
	 */
	public Object getEntryPk() {
		return entryPk;
	}

	/**
	 * Instantiates a new entry hyper link click event.
	 *
	 * @param source the source
	 */
	public EntryHyperLinkClickEvent(Object source) {
		// Leaves pk, entryPk and fieldName null, so handlers must allow for null getters when this
		// constructor is used.
		super(source);
	}

	/**
	 * Instantiates a new entry hyper link click event.
	 *
	 * @param pk the pk
	 * @param entryPk the entry pk
	 * @param fieldName the field name
	 * @param source the source
	 */
	public EntryHyperLinkClickEvent(Object pk, Object entryPk, String fieldName, Object source) {
		super(source);
		this.pk = pk;
		this.entryPk = entryPk;
		this.fieldName = fieldName;
	}

}
