/*
 * Mobile counterpart of the cross-tenant list parameter. It stores the target tenant and account.
 * When they differ from the current request, it builds its client config through
 * CtsyListShowParameter's static helpers with type "mobilelist", so it shares nonces, remote page
 * ids and the cleaned remote config with the desktop list.
 */
package kd.bos.list;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.ICtsyShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class CtsyMobileListShowParameter extends MobileListShowParameter implements ICtsyShowParameter {
   private static final String BOS_FORM_METADATA = "bos-form-metadata";
   private static final String FORM_ID = "bos_moblist";
   private static final String FORM_ID_F7 = "bos_moblisttabf7";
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
    * Same suffix as the desktop list, including the CtsyList tag; for example, tenant "t1" and
    * account "a1" give "$t1$a1$CtsyList".
    */
   public String getCloseCallBackActionIdSuffix() {
      return "$" + this.tenantCode + "$" + this.accountId + "$" + "CtsyList";
   }

   @Override
   protected String getViewClass() {
      return "kd.bos.mvc.list.CtsyMobileListView";
   }

   public CtsyMobileListShowParameter() {
   }

   /**
    * A lookup opens the bos_moblisttabf7 form as a single-select floating panel without a title
    * and with approved data shown. Without a lookup, only the bos_moblist form id is set and the
    * inherited defaults stay.
    */
   public CtsyMobileListShowParameter(String tenantCode, String accountId, String billFormId, boolean lookUp) {
      this.tenantCode = tenantCode;
      this.accountId = accountId;
      this.billFormId = billFormId;
      this.setLookUp(lookUp);
      if (lookUp) {
         this.setMultiSelect(false);
         this.setFormId("bos_moblisttabf7");
         this.setF7Style(0);
         OpenStyle openStyle = new OpenStyle();
         openStyle.setShowType(ShowType.Floating);
         this.setOpenStyle(openStyle);
         this.setShowTitle(false);
         this.setShowApproved(true);
      } else {
         this.setFormId("bos_moblist");
      }

   }

   /**
    * A blank tenant or account throws under the same message key as the desktop list, and a
    * matching tenant uses the normal config path.
    */
   @Override
   public Map<String, Object> createClientConfig(Map<String, Object> setting) {
      if (!StringUtils.isBlank(this.tenantCode) && !StringUtils.isBlank(this.accountId)) {
         if (CtsyListShowParameter.isSelfTenant(this)) {
            return super.createClientConfig(setting);
         } else {
            // the list belongs to another tenant: fetch its config remotely
            Map<String, Object> config = CtsyListShowParameter.getRemoteConfig(this, "mobilelist");
            return callBuilderFunc(() -> {
               return this.formShowParameterBuilder.createClientConfig(config);
            }, () -> {
               return config;
            });
         }
      } else {
         throw new KDBizException(ResManager.loadKDString("租户编码和数据中心不能为空。", "CtsyListShowParameter_0", "bos-form-metadata", new Object[0]));
      }
   }

   /**
    * Always returns false, whichever tenant is targeted.
    */
   @Override
   public boolean isRuntimeMetaChanged() {
      return false;
   }
}
