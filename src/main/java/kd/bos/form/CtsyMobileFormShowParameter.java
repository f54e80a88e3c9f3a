/*
 * Describes a mobile form opened for a given tenant code and account id. It sends the client to a
 * separate view class and builds the client config either locally or from a remote source.
 * createClientConfig is the main path, and it needs both ids to be set first, through the
 * three-argument constructor or the setters.
 */
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.list.CtsyListShowParameter;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 跨租户引用移动单据的配置类
 */
@KSObject
@SdkPublic
public class CtsyMobileFormShowParameter extends MobileFormShowParameter implements ICtsyShowParameter {
    private static final String BOS_FORM_METADATA = "bos-form-metadata";

    private static final long serialVersionUID = 1L;
    private String tenantCode;
    private String accountId;

    @Override
    @SimplePropertyAttribute
    public String getTenantCode() {
        return this.tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    @Override
    @SimplePropertyAttribute
    public String getAccountId() {
        return this.accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Joins the tenant code and account id with '$' separators and adds a fixed tail. For tenant
     * "t1" and account "a1" this gives "$t1$a1$CtsyList", and an unset field appears as "null".
     */
    public String getCloseCallBackActionIdSuffix() {
        return "$" + this.tenantCode + "$" + this.accountId + "$"
                + "CtsyList";
    }

    @Override
    protected String getViewClass() {
        return "kd.bos.mvc.form.CtsyMobileFormView";
    }


    public CtsyMobileFormShowParameter() {

    }

    public CtsyMobileFormShowParameter(String tenantCode, String accountId, String formId) {
        this.tenantCode = tenantCode;
        this.accountId = accountId;
        this.setFormId(formId);
    }

    @Override
    public Map<String, Object> createClientConfig(Map<String, Object> setting) {
        // 校验租户、数据中心
        if (StringUtils.isBlank(this.tenantCode) || StringUtils.isBlank(this.accountId)) {
            // A blank tenant code or account id, whether null, empty or whitespace only, ends the
            // call with a localized business exception before any config is looked up.
            throw new KDBizException(ResManager.loadKDString("租户编码和数据中心不能为空。", "CtsyListShowParameter_0", BOS_FORM_METADATA));
        }

        // 本租户本数据中心走本地配置，否则远程获取配置
        if (CtsyListShowParameter.isSelfTenant(this)) {
            return super.createClientConfig(setting);
        }

        // For any other tenant, the config is fetched remotely as kind "mobileform". Both the
        // builder call over it and the raw config are passed to callBuilderFunc, which decides
        // between them.
        Map<String, Object> config = CtsyListShowParameter.getRemoteConfig(this, "mobileform");
        return callBuilderFunc(
                () -> this.formShowParameterBuilder.createClientConfig(config),
                () -> config);
    }

    @Override
    public boolean isRuntimeMetaChanged() {
        // Always reports that the runtime metadata has not changed for these forms.
        return false;
    }
}
