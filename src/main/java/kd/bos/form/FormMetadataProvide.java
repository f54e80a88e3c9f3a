/*
 * Serves runtime form metadata by form or entity id: form configs, root controls, single controls,
 * rules, operations, list and mobile-list sections, head field lists, term values and binder maps.
 * Each item is loaded from the metadata service as a JSON string and deserialized through
 * ControlTypes, SerializationUtils or LocaleStringSerializationUtils. Most getters share one
 * pattern: read FormMetadataLocalCache, load from the service only on a null miss, store the
 * result, then deserialize. Many of them store an empty string or empty map on a miss, so metadata
 * that does not exist is not requested again. getFormConfig also enforces the guest-user rule and
 * reloads when the service reports a newer runtime version, and getEntityNumber falls back on it.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.LocaleStringSerializationUtils;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.operate.IOperate;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.rule.EntityBR;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.session.SystemPropertyUtils;

class FormMetadataProvide implements IFormMetadataProvide
{
  private static Log log = LogFactory.getLog(FormMetadataProvide.class);
  private static final  String CONFIG = "Config";
  private static final  String FILTER = "Filter";
  private static final String QINGVIEW2 = "qingview";
  private static final String TOOL_BAR = "ToolBar";
  private static final String LIST = "List";

  /**
   * Every load in this class goes through this one service instance, fetched from ServiceFactory
   * when the provider is created.
   */
  private MetadataService metadataService = ServiceFactory.getService(MetadataService.class);

  private static final String BOS_FORM_METADATA = "bos-form-metadata";

  /**
   * Form ids that the guest user "-1" may open whatever the entity's permission settings say.
   * isGuestWhiteList matches them exactly and case-sensitively, and a tenant property can add
   * more.
   */
  private static String[] guestFormWhiteList = { "srm_portal", "bos_portal_setlayout", "bos_assistantdata_detail", 
    "bd_admindivision", "bos_admindivisionf7", "bd_country", "bd_taxrate", "bd_invoicetype", "bos_templatetreelistf7", 
    "bd_settlementtype", "bd_paycondition", "bd_taxcategory", "bd_bebank", "bd_resinlistf7", "bos_list", 
    "bos_org", "bos_orgtreelistf7", "bd_currency", "bos_listf7", "bos_treelistf7", "bos_moblistf7", 
    "bos_mobtreelistf7", "bos_customlistf7", "bos_moblisttabf7", "bos_dateselect", "bos_moblist", 
    "bos_moblistmodalf7", "rebm_announcement", "resp_registered", "resp_org_alias", "bd_suppliergroup", "bd_datagrouptreelistf7", 
    "resp_message", "resm_suppliernaturef7" };

  public FormConfig getFormConfig(String formId)
  {
    // A null from the local cache means nothing is stored, and only then is the service asked.
    String strConfig = FormMetadataLocalCache.getFormConfig(formId);

    if (strConfig == null) {
      strConfig = this.metadataService.loadFormConfig(formId);
      FormMetadataLocalCache.putFormConfig(formId, strConfig);
    }

    // A null or empty config from either source stops here with metaNotFound, with the formId
    // placed into the localized message.
    if (StringUtils.isEmpty(strConfig)) {
      throw new KDException(BosErrorCode.metaNotFound, new Object[] { String.format(ResManager.loadKDString("%s运行期元数据不存在", "FormMetadataProvide_0", "bos-form-metadata", new Object[0]), new Object[] { formId }) });
    }

    // Apart from the KDBizException branch, any failure below becomes a metaNotFound KDException
    // whose message includes the raw config string. That covers failed parsing and a failed
    // version lookup.
    try {
      FormConfig formConfig = toFormConfig(strConfig);
      // the guest user may only open whitelisted forms or entities allowing anonymous access
      if (("-1".equals(RequestContext.get().getUserId())))
      {
        // The permission check runs after parsing because the entity type id comes from the parsed
        // config. A guest passes if the form is whitelisted or if the entity's
        // PermissionControlType exists and allows anonymous users. Otherwise the request is
        // refused with oAuthSecurity.
        if (!isGuestWhiteList(formId)) {
          PermissionControlType permControlType = EntityMetadataCache.getPermissionControlType(formConfig.getEntityTypeId());
          if ((permControlType == null) || (!permControlType.isAnonymousUserControl())) {
            throw new KDBizException(BosErrorCode.oAuthSecurity, new Object[] { ResManager.loadKDString("guest用户没有访问权限，请先登录。", "FormMetadataProvide_1", "bos-form-metadata", new Object[0]) });
          }
        }
      }
      // The parsed config carries the version it was built from. If the service's current runtime
      // version differs, the service cache for this form is dropped and the config is loaded and
      // parsed again.
      String version = this.metadataService.getRuntimeMetadataVersion(formId);
      if (!version.equals(formConfig.getVersion())) {
        this.metadataService.removeCache(formId);
        strConfig = this.metadataService.loadFormConfig(formId);
        formConfig = toFormConfig(strConfig);
      }
      return formConfig;
    } catch (KDBizException e) {
      throw new KDBizException(e.getMessage());
    } catch (Exception e) {
      String msg = String.format("error:%s,formid:%s,formconfig:%s", new Object[] { e.getMessage(), formId, strConfig });
      throw new KDException(BosErrorCode.metaNotFound, new Object[] { msg });
    }
  }

  /**
   * The static list is checked first, then the tenant property "security.meta.guestwhitelist" read
   * as comma-separated ids. Entries are not trimmed, so "a,b" matches "b" but "a, b" does not,
   * because that entry is " b".
   */
  private boolean isGuestWhiteList(String formId)
  {
    log.info("isGuestWhiteList0 : " + formId);
    for (String form : guestFormWhiteList) {
      if (form.equals(formId))
        return true;
    }
    String tenantId = RequestContext.get().getTenantId();
    StringBuilder builder = new StringBuilder();
    builder.append("isGuestWhiteList1 : ").append(tenantId);
    String guestForms = SystemPropertyUtils.getProptyByTenant("security.meta.guestwhitelist", tenantId);
    builder.append("isGuestWhiteList2 : ").append(guestForms);
    log.info(builder.toString());
    if (StringUtils.isNotBlank(guestForms)) {
      String[] guestFormArray = guestForms.split(",");
      for (String form : guestFormArray) {
        if (form.equals(formId))
          return true;
      }
    }
    return false;
  }

  /**
   * ControlTypes is tried first. On any exception the same string is read again as a plain
   * FormConfig. An exception from that second attempt reaches the caller.
   */
  public FormConfig toFormConfig(String strConfig)
  {
    FormConfig formConfig;
    try
    {
      formConfig = (FormConfig)ControlTypes.fromJsonStringToObj(strConfig);
    }
    catch (Exception e) {
      formConfig = SerializationUtils.fromJsonString(strConfig, FormConfig.class);
    }

    return formConfig;
  }

  /**
   * Unlike most getters, a blank string from the service throws instead of being cached. A blank
   * value already in the cache is reported with a separate message because it can only be a
   * damaged entry. Each call builds a new FormRoot from the cached string.
   */
  public FormRoot getRootControl(String formId)
  {
    String formMetaStr = FormMetadataLocalCache.getRootControl(formId);

    if (formMetaStr == null) {
      formMetaStr = this.metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.Form.getValue(), formId);
      if (StringUtils.isBlank(formMetaStr)) {
        throw new KDException(BosErrorCode.metaNotFound, new Object[] { String.format(ResManager.loadKDString("%s运行期元数据不存在", "FormMetadataProvide_0", "bos-form-metadata", new Object[0]), new Object[] { formId }) });
      }

      FormMetadataLocalCache.putRootControl(formId, formMetaStr);
    } else if (StringUtils.isBlank(formMetaStr)) {
      throw new KDException(BosErrorCode.metaNotFound, new Object[] { String.format(ResManager.loadKDString("%s运行期元数据缓存被破坏", "FormMetadataProvide_2", "bos-form-metadata", new Object[0]), new Object[] { formId }) });
    }

    return (FormRoot)ControlTypes.fromJsonString(formMetaStr);
  }

  /**
   * Not cached, so every call goes to the service. The key selects the control within the form. T
   * is inferred from the caller, so a mismatched control type fails at the caller's assignment
   * with a ClassCastException.
   */
  public <T extends Control> T getControl(String formId, String key)
  {
    String formMetaStr = this.metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.Control.getValue(), key);

    return ControlTypes.fromJsonString(formMetaStr);
  }

  /**
   * Rules are stored under the fixed key "_formrules". A null from the service is cached as "", so
   * a form without rules is not reloaded. The result map is rebuilt from the string on every call.
   */
  public Map<String, List<AbstractRule>> getAllEntityRules(String formId)
  {
    String formRulesStr = FormMetadataLocalCache.getAllEntityRules(formId);
    if (formRulesStr == null) {
      formRulesStr = this.metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.Rule.getValue(), "_formrules");
      if (formRulesStr == null) {
        formRulesStr = "";
      }

      FormMetadataLocalCache.putAllEntityRules(formId, formRulesStr);
    }

    Map<String, List<AbstractRule>> mapRules = new HashMap();
    if (StringUtils.isNotBlank(formRulesStr)) {
      List<EntityBR> list = SerializationUtils.fromJsonStringToList(formRulesStr, EntityBR.class);
      // Entries that share a key are merged. For example, two EntityBR objects with key "a"
      // holding rules [r1] and [r2] give "a" → [r1, r2], in list order.
      for (EntityBR ebr : list) {
        List<AbstractRule> rules = (List)mapRules.get(ebr.getKey());
        if (rules == null) {
          rules = new ArrayList(list.size());
          mapRules.put(ebr.getKey(), rules);
        }

        rules.addAll(ebr.getRules());
      }

    }

    return mapRules;
  }

  /**
   * Pass-through to the service with no local caching.
   */
  public String getFormPluginScripts(String formId, String key)
  {
    return this.metadataService.loadFormPluginScriptMeta(formId, key);
  }

  /**
   * If the entity has no stored definition for this operation, a minimal definition is built from
   * the key alone. For "Save" that gives type "save", key "save" and a name map holding "save"
   * under the default locale's string, such as "en_US". FormOperateTypes then turns that map into
   * an operation as if it had been stored.
   */
  public FormOperate getFormOperation(String entityId, String operationKey)
  {
    Map op;
    String operateStr = this.metadataService.loadEntityOperationMeta(entityId, operationKey);
    if (!StringUtils.isEmpty(operateStr)) {
      op = localeStringDeserialize(operateStr);
    } else {
      op = new HashMap(16);
      op.put("type", operationKey.toLowerCase());
      op.put("key", operationKey.toLowerCase());
      Map name = new HashMap(16);
      name.put(Locale.getDefault().toString(), operationKey.toLowerCase());
      op.put("name", name);
    }
    return (FormOperate)FormOperateTypes.createFormOperate(op);
  }

  /**
   * With stored metadata, the "webapi" entry names the class to instantiate, and DefaultOperate is
   * used when that entry is missing. Without stored metadata, the operationKey itself is put in as
   * the class name. Either way the instance gets the operationKey as its operation number.
   */
  public AbstractOperateWebApi getFormOperationApi(String entityId, String operationKey)
  {
    Map op;
    String operateStr = this.metadataService.loadEntityOperationMeta(entityId, operationKey);
    if (!StringUtils.isEmpty(operateStr)) {
      op = localeStringDeserialize(operateStr);
    } else {
      op = new HashMap(16);
      op.put("webapi", operationKey);
    }
    String api = (String)op.get("webapi");
    if (api == null) {
      api = "kd.bos.entity.operate.webapi.DefaultOperate";
    }
    AbstractOperateWebApi operate = (AbstractOperateWebApi)TypesContainer.createInstance(api);
    operate.setOperationNumber(operationKey);
    return operate;
  }

  public List<IOperate> getFormAllOperation(String entityId)
  {
    List<IOperate> formOperateList = new ArrayList();

    List<String> operateStrList = this.metadataService.loadEntityAllOperationMeta(entityId);
    for (String operateStr : operateStrList) {
      Map op = localeStringDeserialize(operateStr);
      // Entries that deserialize to an empty map are skipped, so the list only holds operations
      // built from real content.
      if (!op.isEmpty()) {
        IOperate operate = FormOperateTypes.createFormOperate(op);
        formOperateList.add(operate);
      }
    }
    return formOperateList;
  }

  private Map<String, Object> localeStringDeserialize(String str)
  {
    return LocaleStringSerializationUtils.fromJsonString(str, Map.class);
  }

  /**
   * A cache hit returns at once. When the service has no list metadata, an empty map is cached and
   * returned, so later calls stop at the cache check.
   */
  public Map<String, Object> getListMeta(String formId)
  {
    Map runtimeMetaTypeMeta = (Map)FormMetadataLocalCache.getRuntimeMetaTypeMeta(formId, RuntimeMetaType.List, "List");
    if (runtimeMetaTypeMeta != null) {
      return runtimeMetaTypeMeta;
    }
    String str = this.metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.List.getValue(), "List");

    if (StringUtils.isBlank(str)) {
      runtimeMetaTypeMeta = new HashMap(16);
    } else {
      runtimeMetaTypeMeta = localeStringDeserialize(str);
    }
    FormMetadataLocalCache.cacheRuntimeMetaTypeMeta(formId, RuntimeMetaType.List, "List", runtimeMetaTypeMeta);
    return runtimeMetaTypeMeta;
  }

  /**
   * Same flow as getListMeta but under the MobList type, still using the "List" section key.
   */
  public Map<String, Object> getMobListMeta(String formId)
  {
    Map runtimeMetaTypeMeta = (Map)FormMetadataLocalCache.getRuntimeMetaTypeMeta(formId, RuntimeMetaType.MobList, "List");
    if (runtimeMetaTypeMeta != null) {
      return runtimeMetaTypeMeta;
    }

    String str = this.metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.MobList.getValue(), "List");

    if (StringUtils.isBlank(str)) {
      runtimeMetaTypeMeta = new HashMap(0);
    } else {
      runtimeMetaTypeMeta = localeStringDeserialize(str);
    }
    FormMetadataLocalCache.cacheRuntimeMetaTypeMeta(formId, RuntimeMetaType.MobList, "List", runtimeMetaTypeMeta);
    return runtimeMetaTypeMeta;
  }

  /**
   * The list toolbar is stored as the "ToolBar" section of the List type. Blank metadata is cached
   * as an empty map.
   */
  public Map<String, Object> getListToolBar(String formId)
  {
    Map runtimeMetaTypeMeta = (Map)FormMetadataLocalCache.getRuntimeMetaTypeMeta(formId, RuntimeMetaType.List, "ToolBar");
    if (runtimeMetaTypeMeta != null) {
      return runtimeMetaTypeMeta;
    }
    String str = this.metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.List.getValue(), "ToolBar");

    if (StringUtils.isBlank(str)) {
      runtimeMetaTypeMeta = new HashMap(0);
    } else {
      runtimeMetaTypeMeta = localeStringDeserialize(str);
    }

    FormMetadataLocalCache.cacheRuntimeMetaTypeMeta(formId, RuntimeMetaType.List, "ToolBar", runtimeMetaTypeMeta);
    return runtimeMetaTypeMeta;
  }

  /**
   * The raw string is cached, not the parsed object, so every call deserializes again. When the
   * service has nothing, null is returned and nothing is cached, so the next call asks the service
   * again.
   */
  public Object getListQingView(String billFormId)
  {
    String str = (String)FormMetadataLocalCache.getRuntimeMetaTypeMeta(billFormId, RuntimeMetaType.List, "qingview");

    if (StringUtils.isBlank(str)) {
      str = this.metadataService.loadFormRuntimeMeta(billFormId, RuntimeMetaType.List.getValue(), "qingview");
      if (StringUtils.isBlank(str)) {
        return null;
      }
      FormMetadataLocalCache.cacheRuntimeMetaTypeMeta(billFormId, RuntimeMetaType.List, "qingview", str);
    }

    return ControlTypes.fromJsonString(str);
  }

  /**
   * The list filter section is cached as a deserialized map, with an empty map standing for absent
   * metadata.
   */
  public Map<String, Object> getFilterMeta(String formId)
  {
    Map runtimeMetaTypeMeta = (Map)FormMetadataLocalCache.getRuntimeMetaTypeMeta(formId, RuntimeMetaType.List, "Filter");
    if (runtimeMetaTypeMeta != null) {
      return runtimeMetaTypeMeta;
    }
    String str = this.metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.List.getValue(), "Filter");

    if (StringUtils.isBlank(str)) {
      runtimeMetaTypeMeta = new HashMap(0);
    } else {
      runtimeMetaTypeMeta = localeStringDeserialize(str);
    }
    FormMetadataLocalCache.cacheRuntimeMetaTypeMeta(formId, RuntimeMetaType.List, "Filter", runtimeMetaTypeMeta);
    return runtimeMetaTypeMeta;
  }

  /**
   * A null from the service is cached as "" and then returned as null. So "no list config" is
   * remembered, and callers must handle null. Parsing goes through toFormConfig and its
   * ControlTypes attempt.
   */
  public FormConfig getListFormConfig(String formId)
  {
    String str = (String)FormMetadataLocalCache.getRuntimeMetaTypeMeta(formId, RuntimeMetaType.List, "Config");
    if (str == null) {
      str = this.metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.List.getValue(), "Config");
      if (str == null) {
        str = "";
      }
      FormMetadataLocalCache.cacheRuntimeMetaTypeMeta(formId, RuntimeMetaType.List, "Config", str);
    }
    if (StringUtils.isBlank(str)) {
      return null;
    }
    return toFormConfig(str);
  }

  /**
   * Uses the same caching as getListFormConfig under MobList. Parsing here goes straight to
   * SerializationUtils without trying ControlTypes first.
   */
  public FormConfig getMobListFormConfig(String formId)
  {
    String str = (String)FormMetadataLocalCache.getRuntimeMetaTypeMeta(formId, RuntimeMetaType.MobList, "Config");

    if (str == null) {
      str = this.metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.MobList.getValue(), "Config");
      if (str == null) {
        str = "";
      }
      FormMetadataLocalCache.cacheRuntimeMetaTypeMeta(formId, RuntimeMetaType.MobList, "Config", str);
    }
    if (StringUtils.isBlank(str)) {
      return null;
    }
    return SerializationUtils.fromJsonString(str, FormConfig.class);
  }

  /**
   * Reads a JSON array of field keys stored under the form id itself. Missing data is cached as ""
   * and returned as an empty list, never null.
   */
  public List<String> getHeadDecimalFields(String formId)
  {
    String formMetaStr = (String)FormMetadataLocalCache.getRuntimeMetaTypeMeta(formId, RuntimeMetaType.DecimalFields);
    if (formMetaStr == null) {
      formMetaStr = this.metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.DecimalFields.getValue(), formId);
      if (formMetaStr == null) {
        formMetaStr = "";
      }
      FormMetadataLocalCache.cacheRuntimeMetaTypeMeta(formId, RuntimeMetaType.DecimalFields, formMetaStr);
    }
    if (StringUtils.isBlank(formMetaStr)) {
      return new ArrayList(0);
    }
    return SerializationUtils.fromJsonStringToList(formMetaStr, String.class);
  }

  /**
   * Same as getHeadDecimalFields but for the DateTimeFields runtime type.
   */
  public List<String> getHeadDateTimeFields(String formId)
  {
    String formMetaStr = (String)FormMetadataLocalCache.getRuntimeMetaTypeMeta(formId, RuntimeMetaType.DateTimeFields);
    if (formMetaStr == null) {
      formMetaStr = this.metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.DateTimeFields.getValue(), formId);
      if (formMetaStr == null) {
        formMetaStr = "";
      }
      FormMetadataLocalCache.cacheRuntimeMetaTypeMeta(formId, RuntimeMetaType.DateTimeFields, formMetaStr);
    }
    if (StringUtils.isBlank(formMetaStr)) {
      return new ArrayList(0);
    }
    return SerializationUtils.fromJsonStringToList(formMetaStr, String.class);
  }

  /**
   * Mobile counterpart of getFilterMeta. It reads the "Filter" section of MobList and caches an
   * empty map when nothing is stored.
   */
  public Map<String, Object> getMobFilterMeta(String formId)
  {
    Map runtimeMetaTypeMeta = (Map)FormMetadataLocalCache.getRuntimeMetaTypeMeta(formId, RuntimeMetaType.MobList, "Filter");
    if (runtimeMetaTypeMeta != null) {
      return runtimeMetaTypeMeta;
    }
    String str = this.metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.MobList.getValue(), "Filter");
    if (StringUtils.isBlank(str)) {
      runtimeMetaTypeMeta = new HashMap(0);
    } else {
      runtimeMetaTypeMeta = localeStringDeserialize(str);
    }
    FormMetadataLocalCache.cacheRuntimeMetaTypeMeta(formId, RuntimeMetaType.MobList, "Filter", runtimeMetaTypeMeta);
    return runtimeMetaTypeMeta;
  }

  /**
   * A null or empty formId returns null before any cache or service access.
   */
  public Map<String, String> getRuntimeTermValue(String formId, String resourceId)
  {
    if ((formId == null) || (formId.length() == 0)) {
      return null;
    }

    Map cacheValue = (Map)FormMetadataLocalCache.getRuntimeMetaTypeMeta(formId, RuntimeMetaType.ResourceTermLangValue);
    MetadataService service = ServiceFactory.getService(MetadataService.class);
    // On a miss, the form's term values are loaded first and the entity's are merged over them.
    // The entity is found through its number in the service's cache. Because putAll runs second,
    // an entity entry replaces a form entry with the same resource id. For example, form {r1: A}
    // plus entity {r1: B} caches {r1: B}.
    if (cacheValue == null) {
      String str = this.metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.ResourceTermLangValue.getValue(), formId);

      if (StringUtils.isBlank(str)) {
        cacheValue = new HashMap(0);
      } else {
        cacheValue = SerializationUtils.fromJsonString(str, Map.class);
      }
      String entityNumber = service.getEntityNumberFromCache(formId);
      String entityStr = this.metadataService.loadEntityRuntimeMeta(entityNumber, RuntimeMetaType.ResourceTermLangValue.getValue(), entityNumber);
      if (StringUtils.isNotBlank(entityStr)) {
        cacheValue.putAll(SerializationUtils.fromJsonString(entityStr, Map.class));
      }
      FormMetadataLocalCache.cacheRuntimeMetaTypeMeta(formId, RuntimeMetaType.ResourceTermLangValue, cacheValue);
    }

    // Returns null when the resource id has no entry.
    return (Map)cacheValue.get(resourceId);
  }

  /**
   * Tries three sources in order: the local cache, the service's mapping, and then the entity type
   * id from the form's config. Whichever source answers, the result is cached under formNumber.
   * The getFormConfig fallback can throw on missing metadata or a guest refusal.
   */
  public String getEntityNumber(String formNumber)
  {
    String entityNumber = FormMetadataLocalCache.getEntityNumber(formNumber);
    if (entityNumber == null) {
      entityNumber = this.metadataService.getEntityNumber(formNumber);
      if (entityNumber == null) {
        FormConfig config = getFormConfig(formNumber);
        if (config == null) {
          throw new KDBizException("entityNumber is null, formNumber is " + formNumber);
        }
        entityNumber = config.getEntityTypeId();
      }
      FormMetadataLocalCache.putEntityNumber(formNumber, entityNumber);
    }
    return entityNumber;
  }

  /**
   * Not cached. The binder map is stored as a Control entry under "_bindermap_", and blank
   * metadata returns null.
   */
  public BinderMap getBinderMap(String formId)
  {
    String formMetaStr = this.metadataService.loadFormRuntimeMeta(formId, RuntimeMetaType.Control.getValue(), "_bindermap_");
    if (StringUtils.isBlank(formMetaStr)) {
      return null;
    }

    return (BinderMap)ControlTypes.fromJsonString(formMetaStr);
  }
}
