/*
 * Source of runtime form metadata that FormMetadataCache reads through: form configs, root and
 * single controls, rules, operations, list and filter sections, head field lists, term values and
 * binder maps. FormMetadataProvide serves it from the metadata service and the local caches.
 */
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.IOperate;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.sdk.annotation.SdkInternal;

@SdkInternal
public interface IFormMetadataProvide {

	FormConfig getFormConfig(String formId);

	FormRoot getRootControl(String formId);

	<T extends Control> T getControl(String formId, String key);

	Map<String, List<AbstractRule>> getAllEntityRules(String formId);

	String getFormPluginScripts(String formId, String key);

	IOperate getFormOperation(String entityId, String operationKey);

	AbstractOperateWebApi getFormOperationApi(String entityId, String operationKey);

	Map<String, Object> getListMeta(String formId);

	Map<String, Object> getMobListMeta(String formId);

	Map<String, Object> getListToolBar(String formId);

	Object getListQingView(String billFormId);

	Map<String, Object> getFilterMeta(String formId);

	FormConfig getListFormConfig(String formId);

	FormConfig getMobListFormConfig(String formId);

	List<String> getHeadDecimalFields(String formId);

	List<String> getHeadDateTimeFields(String formId);

	Map<String, Object> getMobFilterMeta(String formId);

	Map<String, String> getRuntimeTermValue(String formId, String resourceId);

	String getEntityNumber(String formNumber);

	BinderMap getBinderMap(String formId);
}
