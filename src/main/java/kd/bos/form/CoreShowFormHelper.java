package kd.bos.form;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.list.ListShowParameter;
import kd.bos.parameter.MobileListParam;

/**
 * Builds the show parameters of the core pop-up forms that controls open: the lookup (F7) list of
 * an entity, the date picker of a date field, and the mobile lookup lists. Each returned parameter
 * is ready for IFormView.showForm; the opening control's key goes into its close callback, so the
 * result returns to that control.
 */
public final class CoreShowFormHelper {

	/** The desktop lookup list form, used when the entity's list config names none. */
	public static final String LIST_F7_FORM_ID = "bos_listf7";

	/** The date picker form, whose DateSelectPanel returns the picked date string. */
	public static final String DATE_SELECT_FORM_ID = "bos_dateselect";

	/** The mobile lookup list form. */
	public static final String MOBILE_LIST_F7_FORM_ID = "bos_moblistf7";

	/** The mobile lookup form with a tree of groups beside the list. */
	public static final String MOBILE_TREE_LIST_F7_FORM_ID = "bos_mobtreelistf7";

	/** Custom parameter under which the mobile lookup forms receive their list settings (JSON). */
	public static final String MOBILE_LIST_PARAM = "mobileListParam";

	private CoreShowFormHelper() {
	}

	/**
	 * A lookup list of the entity's rows, in list style (F7 style 0).
	 */
	public static ListShowParameter createShowListForm(String entityId, boolean isMultiSelect) {
		return createShowListForm(entityId, isMultiSelect, 0);
	}

	/**
	 * A lookup list of the entity's rows, shown as a 960x580 modal without a title. The form is the
	 * F7 list form of the entity's list config (bos_listf7 when there is none), and the caption is
	 * that config's caption.
	 */
	public static ListShowParameter createShowListForm(String entityId, boolean isMultiSelect, int f7Style) {
		ListShowParameter para = new ListShowParameter();
		para.setFormId(LIST_F7_FORM_ID);
		para.setBillFormId(entityId);
		FormConfig listConfig = FormMetadataCache.getListFormConfig(entityId);
		if (listConfig != null) {
			if (listConfig.getCaption() != null) {
				para.setCaption(listConfig.getCaption().toString());
			}
			if (StringUtils.isNotBlank(listConfig.getF7ListFormId())) {
				para.setFormId(listConfig.getF7ListFormId());
			}
		}
		para.setLookUp(true);
		para.setMultiSelect(isMultiSelect);
		para.setF7Style(f7Style);
		para.setShowTitle(false);
		para.getOpenStyle().setShowType(ShowType.Modal);
		StyleCss css = new StyleCss();
		css.setWidth("960px");
		css.setHeight("580px");
		para.getOpenStyle().setInlineStyleCss(css);
		return para;
	}

	/**
	 * The date picker for a date field: the current value ("start,end" for ranges), the editor
	 * kind ("date" or "daterange"), whether the start date is edited, and the allowed range (null
	 * for none). The picked date string returns to the control with this key.
	 */
	public static FormShowParameter createDateSelectShowForm(String key, String value, String editor,
			boolean isStart, String minDate, String maxDate) {
		FormShowParameter para = new FormShowParameter();
		para.setFormId(DATE_SELECT_FORM_ID);
		para.getOpenStyle().setShowType(ShowType.Floating);
		para.setCustomParam("value", value);
		para.setCustomParam("editor", editor);
		para.setCustomParam("isStart", isStart);
		para.setCustomParam("minDate", minDate);
		para.setCustomParam("maxDate", maxDate);
		para.setCloseCallBack(controlCallBack(key, DATE_SELECT_FORM_ID));
		return para;
	}

	/**
	 * The mobile lookup list for the control with this key, with the list settings passed as JSON.
	 */
	public static FormShowParameter createMobileListF7ShowForm(String key, MobileListParam mobileListParam) {
		return createMobileF7ShowForm(MOBILE_LIST_F7_FORM_ID, key, mobileListParam);
	}

	/**
	 * The mobile lookup list with a group tree, for the control with this key.
	 */
	public static FormShowParameter createMobileTreeListF7ShowForm(String key, MobileListParam mobileListParam) {
		return createMobileF7ShowForm(MOBILE_TREE_LIST_F7_FORM_ID, key, mobileListParam);
	}

	private static FormShowParameter createMobileF7ShowForm(String formId, String key, MobileListParam mobileListParam) {
		MobileFormShowParameter para = new MobileFormShowParameter();
		para.setFormId(formId);
		para.getOpenStyle().setShowType(ShowType.Floating);
		para.setCustomParam(MOBILE_LIST_PARAM, SerializationUtils.toJsonString(mobileListParam));
		para.setCloseCallBack(controlCallBack(key, formId));
		return para;
	}

	private static CloseCallBack controlCallBack(String key, String actionId) {
		CloseCallBack closeCallBack = new CloseCallBack();
		closeCallBack.setControlKey(key);
		closeCallBack.setActionId(actionId);
		return closeCallBack;
	}
}
