/*
 * A candidate of a transfer (shuttle) control: its id, which the selected list refers to, and the
 * text shown for it.
 */
package kd.bos.form.transfer;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class TransferNode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String text;

	public TransferNode() {
	}

	public TransferNode(String id, String text) {
		this.id = id;
		this.text = text;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
