package kd.bos.form.container;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * A tab container: its items are the tab pages, and forms can be opened into it as extra pages
 * (keyed by their page id).
 */
@KSObject
@SdkPublic
public class Tab extends Container {

	/**
	 * Brings the tab page with this key (a child control key, or the page id of a form shown in
	 * the tab) to the front on the client.
	 */
	@KSMethod
	public void activeTab(String tabKey) {
		clientViewProxy.invokeControlMethod(getKey(), "activeTab", tabKey);
	}
}
