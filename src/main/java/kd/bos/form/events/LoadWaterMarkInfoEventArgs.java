/*
 * Lets form plugins give the watermark of a form being opened; when none does, the watermark set
 * up for the form is used.
 */
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.watermark.WaterMark;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class LoadWaterMarkInfoEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private WaterMark waterMark;

	public LoadWaterMarkInfoEventArgs(FormShowParameter source) {
		super(source);
	}

	@KSMethod
	public WaterMark getWaterMark() {
		return waterMark;
	}

	@KSMethod
	public void setWaterMark(WaterMark waterMark) {
		this.waterMark = waterMark;
	}
}
