package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * A control that plugins can listen to for clicks: on the control itself and on its items.
 */
@SdkPublic
public interface ISuportClick {

	void addClickListener(ClickListener listener);

	void addItemClickListener(ItemClickListener listener);
}
