/*
 * Opens a mobile bill form for a tenant and account given by a tenant code and an account id, both
 * exposed as simple properties. createClientConfig requires both to be non-blank. It builds the
 * config locally when CtsyListShowParameter.isSelfTenant accepts this parameter, and otherwise
 * fetches a remote "mobilebill" config and passes it to the show-parameter builder.
 */
package kd.bos.bill;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.ICtsyShowParameter;
import kd.bos.list.CtsyListShowParameter;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class CtsyMobileBillShowParameter extends MobileBillShowParameter implements ICtsyShowParameter {

    private final static String BOS_FORM_METADATA = "bos-form-metadata";
    private static final long serialVersionUID = 1L;
    private String tenantCode;

    private String accountId;

    @Override
    @SimplePropertyAttribute
    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    @Override
    @SimplePropertyAttribute
    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getCloseCallBackActionIdSuffix() {

        // Joins the fields as "$tenant$account$CtsyList"; tenant "t1" and account "a2" give
        // "$t1$a2$CtsyList", and a null field is appended as "null".
        StringBuilder suffix = new StringBuilder();
        suffix.append("$").append(tenantCode);
        suffix.append("$").append(accountId);
        suffix.append("$").append("CtsyList");

        return suffix.toString();
    }

    @Override
    protected String getViewClass() {
        return "kd.bos.mvc.form.CtsyMobileFormView";
    }

    public CtsyMobileBillShowParameter() {
        super();
    }

    /**
     * 必填参数
     *
     * @param tenantCode
     * @param accountId
     * @param formId
     */
    public CtsyMobileBillShowParameter(final String tenantCode, final String accountId, final String formId) {
        // Sets the tenant code and account id that createClientConfig requires, then the form id.
        super();
        this.tenantCode = tenantCode;
        this.accountId = accountId;
        setFormId(formId);
    }

    @Override
    public Map<String, Object> createClientConfig(final Map<String, Object> setting) {
        // A blank tenant code or account id fails at once with a localized business exception,
        // before the tenant check runs.
        if (StringUtils.isBlank(this.tenantCode) || StringUtils.isBlank(this.accountId)) {
            throw new KDBizException(ResManager.loadKDString("租户编码和数据中心不能为空。", "CtsyListShowParameter_0", BOS_FORM_METADATA));
        }
        if (CtsyListShowParameter.isSelfTenant(this)) {
            return super.createClientConfig(setting);
        }
        Map<String, Object> config = CtsyListShowParameter.getRemoteConfig(this, "mobilebill");
        // callBuilderFunc gets both the builder call and a fallback that returns the remote config
        // unchanged; callBuilderFunc decides which one runs.
        return callBuilderFunc(() -> formShowParameterBuilder.createClientConfig(config), () -> config);
    }

    @Override
    public boolean isRuntimeMetaChanged() {
        return false;
    }
}
