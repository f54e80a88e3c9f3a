/*
 * Renders a date picker popup from parameters its opener passes in the show parameter, and returns
 * the picked date string to the parent form before closing itself.
 */
package kd.bos.form.control;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.service.KDDateFormatUtils;
import kd.bos.service.KDDateUtils;
import kd.sdk.annotation.SdkInternal;

public class DateSelectPanel extends Control {

	private static final String IS_START = "isStart";

	private void renderControl() {
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		String dateString = (String) formShowParameter.getCustomParam("value");
		// isStart and mustInput default to false when the opener does not pass them.
		boolean isStart = formShowParameter.getCustomParam(IS_START) == null ? false
				: (Boolean) formShowParameter.getCustomParam(IS_START);
		String minDate = (String) formShowParameter.getCustomParam("minDate");
		String maxDate = (String) formShowParameter.getCustomParam("maxDate");
		Boolean isMustInput = (Boolean) formShowParameter.getCustomParam("mustInput");

		if (isMustInput == null) {
			isMustInput = false;
		}

		Map<String, Object> clientMeta = new HashMap<>(7);
		clientMeta.put("value", dateString);
		clientMeta.put("min", minDate);
		clientMeta.put("max", maxDate);
		clientMeta.put("isStart", isStart);
		clientMeta.put("editor", formShowParameter.getCustomParam("editor"));
		clientMeta.put("today", getDate());
		clientMeta.put("mustInput", isMustInput);

		// regionType and the format string are sent only when supplied, so the client map
		// otherwise has no such entries.
		if (formShowParameter.getCustomParam("regionType") != null) {
			int regionType = (int) formShowParameter.getCustomParam("regionType");
			clientMeta.put("regionType", regionType);
		}
		
		String advFormatString = (String) formShowParameter.getCustomParam("advFormatString");
		if (StringUtils.isNotBlank(advFormatString)) {
		    clientMeta.put("format", advFormatString);
		}
		
		clientViewProxy.invokeControlMethod(getKey(), "loadDateSelectPanel", clientMeta);
	}

	@Override
	@SdkInternal
	public void bindData(BindingContext object) {
		// Rendering runs before the base binding, so the panel settings are sent first.
		renderControl();
		super.bindData(object);
	}

	public void dateChange(String dateString) {
		// The value is handed to the parent before close, so it is already set when this view
		// closes.
		this.getView().returnDataToParent(dateString);
		this.getView().close();
	}

	private String getDate() {

		// "today" is the current moment formatted as date and time in the user's time zone, not
		// the server's.
		DateFormat df = KDDateFormatUtils.getDateTimeFormat(KDDateUtils.getUserTimeZone());

		return df.format(new Date());

	}
}
