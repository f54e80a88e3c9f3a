/*
 * Describes a list or F7 lookup that may belong to another tenant and account, and builds its
 * client configuration either locally or by asking that tenant for it. createClientConfig compares
 * the target with the current request context. For a foreign target, getRemoteConfig builds
 * request parameters with getRequestParams, calls the remote form handler, and rewrites the
 * returned config so it runs under the local page. The static helpers share one distributed cache,
 * keyed by the current account id. It maps nonces to their tenant, account and channel string, and
 * local page ids to remote page ids, for 1800 seconds. The mobile list parameter reuses these
 * helpers.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.bill.BillShowParameter;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.ctsy.api.ICtsyApiDispatchService;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICtsyShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.url.UrlService;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.codec.digest.DigestUtils;

@KSObject
@SdkPublic
public class CtsyListShowParameter extends ListShowParameter implements ICtsyShowParameter {
   private static final long serialVersionUID = 1L;
   private static final String BOS_FORM_METADATA = "bos-form-metadata";
   private static final String FORM_ID = "bos_listf7";
   public static final String CTSYLIST_TYPE = "CtsyList";
   public static final String FORMVIEW_TYPE_LIST = "list";
   public static final String FORMVIEW_TYPE_FORM = "form";
   public static final String FORMVIEW_TYPE_BILL = "bill";
   public static final String FORMVIEW_TYPE_MOBILELIST = "mobilelist";
   public static final String FORMVIEW_TYPE_MOBILEFORM = "mobileform";
   public static final String FORMVIEW_TYPE_MOBILEBILL = "mobilebill";
   public static final String OPENAPI_URL = "v2/ctsy/ctform/handle";
   public static final String WEBAPI_URL = "/v2/ctsy/ctform/handle";
   public static final String CTSY_CACHE_TYPE = "ctsy_showparameter";
   /**
    * Shared by all static helpers; it is assigned in the static initializer at the end of the
    * class, so it is set before any static method runs.
    */
   private static DistributeSessionlessCache ctsyCache;
   public static final String CTSY_NONCE = "ctsynonce";
   public static final String IS_COMEREMOTE_OPENWINDOW = "isComeRemoteOpenWindow";
   public static final String IS_COMEFROMCTSY = "isComeFromCtsy";
   private static Log log;
   /**
    * Target tenant and account. createClientConfig rejects the parameter when either is blank, and
    * comparing both with the request context decides whether rendering is local or remote.
    */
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
    * Joins tenant, account and a fixed tag; for example, tenant "t1" and account "a1" give
    * "$t1$a1$CtsyList", and null fields appear as "null".
    */
   public String getCloseCallBackActionIdSuffix() {
      return "$" + this.tenantCode + "$" + this.accountId + "$" + "CtsyList";
   }

   @Override
   protected String getViewClass() {
      return "kd.bos.mvc.list.CtsyListView";
   }

   public CtsyListShowParameter() {
   }

   /**
    * Sets up a multi-select lookup on the bos_listf7 form, shown as a 960x580 modal without a
    * title and with approved data shown; billFormId is the list whose rows are picked.
    */
   public CtsyListShowParameter(String tenantCode, String accountId, String billFormId) {
      this.tenantCode = tenantCode;
      this.accountId = accountId;
      this.billFormId = billFormId;
      this.setFormId("bos_listf7");
      this.setMultiSelect(true);
      this.setLookUp(true);
      this.setF7Style(0);
      StyleCss css = new StyleCss();
      css.setWidth("960px");
      css.setHeight("580px");
      OpenStyle openStyle = new OpenStyle();
      openStyle.setShowType(ShowType.Modal);
      openStyle.setInlineStyleCss(css);
      this.setOpenStyle(openStyle);
      this.setShowTitle(false);
      this.setShowApproved(true);
   }

   /**
    * A blank tenant or account fails with a business exception before any remote call. When both
    * match the current request context, the list is rendered like a normal one. Otherwise the
    * remote config is fetched and callBuilderFunc gets two suppliers: one passes the config
    * through formShowParameterBuilder, and one returns it unchanged.
    */
   @Override
   public Map<String, Object> createClientConfig(Map<String, Object> setting) {
      if (!StringUtils.isBlank(this.tenantCode) && !StringUtils.isBlank(this.accountId)) {
         if (isSelfTenant(this)) {
            return super.createClientConfig(setting);
         } else {
            // the list belongs to another tenant: fetch its config remotely
            Map<String, Object> config = getRemoteConfig(this, "list");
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

   /**
    * Hashes "tenant,account,callWebApi" with SHA-256 and caches the plain string under that hash
    * for 1800 seconds. For example, ("t1","a1",true) caches "t1,a1,true" under its 64-character
    * hex digest, and getCtsynonceVal reverses the lookup. The same inputs always give the same
    * nonce.
    */
   public static String getCtsynonce(String tenantCode, String accountId, boolean callWebApi) {
      String ctsynonceVal = tenantCode + "," + accountId + "," + callWebApi;
      String ctsynonce = DigestUtils.sha256Hex(ctsynonceVal);
      String ctsynonceCacheKey = getCtsynonceCacheKey(ctsynonce);
      // Writes only when no entry exists, so a repeat call does not extend the lifetime; once the
      // entry expires, the next call stores it again.
      if (StringUtils.isBlank((CharSequence)ctsyCache.get(ctsynonceCacheKey))) {
         ctsyCache.put(ctsynonceCacheKey, ctsynonceVal, 1800, TimeUnit.SECONDS);
      }

      return ctsynonce;
   }

   /**
    * Returns null once the entry has expired, or when it was stored under a different current
    * account id, since the key is prefixed with that id.
    */
   public static String getCtsynonceVal(String ctsynonce) {
      return (String)ctsyCache.get(getCtsynonceCacheKey(ctsynonce));
   }

   /**
    * Records which remote page backs a local page. The first mapping stored stays for 1800
    * seconds, and later calls with another remote id are ignored until it expires.
    */
   public static void saveCacheCtsyPageId(String pageId, String remotePageId) {
      String cacheKey = getCtsyPageIdCacheKey(pageId);
      if (StringUtils.isBlank((CharSequence)ctsyCache.get(cacheKey))) {
         ctsyCache.put(cacheKey, remotePageId, 1800, TimeUnit.SECONDS);
      }

   }

   public static String getCtsyRemotePageId(String pageId) {
      return (String)ctsyCache.get(getCtsyPageIdCacheKey(pageId));
   }

   /**
    * Prefixing with the current account id keeps the entries of different accounts apart in the
    * shared cache.
    */
   private static String getCtsynonceCacheKey(String ctsynonce) {
      return CacheKeyUtil.getAcctId() + "." + ctsynonce;
   }

   private static String getCtsyPageIdCacheKey(String pageId) {
      return CacheKeyUtil.getAcctId() + "." + pageId;
   }

   /**
    * True only when both tenant code and account id equal those of the current request; the
    * current values must be non-null, since equals is called on them.
    */
   public static boolean isSelfTenant(ICtsyShowParameter showParameter) {
      String currTenantCode = RequestContext.get().getTenantCode();
      String currAccountId = RequestContext.get().getAccountId();
      return !currTenantCode.equals(showParameter.getTenantCode()) || !currAccountId.equals(showParameter.getAccountId()) ? false : true;
   }

   /**
    * Returns null when the parameter does not implement ICtsyShowParameter. Otherwise the request
    * parameters are sent wrapped under a single "params" key, and the reply's "data" string must
    * be a JSON client config. That config is then adjusted so the remote page runs inside the
    * local one.
    */
   public static Map<String, Object> getRemoteConfig(FormShowParameter showParameter, String type) {
      if (!(showParameter instanceof ICtsyShowParameter)) {
         return null;
      } else {
         ICtsyShowParameter ctsyShowParameter = (ICtsyShowParameter)showParameter;
         String tenantCode = ctsyShowParameter.getTenantCode();
         String accountId = ctsyShowParameter.getAccountId();
         Map<String, Object> params = new HashMap(1);
         params.put("params", getRequestParams(showParameter, type));
         String configstr = "";
         ICtsyApiDispatchService ctsyApiDispatchService = ServiceFactory.getService(ICtsyApiDispatchService.class);
         // The custom param "callWebApi" picks the channel and defaults to true when absent; a
         // non-Boolean value there fails the cast.
         boolean callWebApi = showParameter.getCustomParams().get("callWebApi") == null ? true : (Boolean)showParameter.getCustomParams().get("callWebApi");
         if (callWebApi) {
            // The web API call takes the path with a leading slash and the params map itself; the
            // post branch below sends the map serialized to JSON and parses the JSON reply.
            Object resultMap = ctsyApiDispatchService.invokeWebApi(tenantCode, accountId, "/v2/ctsy/ctform/handle", params);
            if (resultMap instanceof Map && ((Map)resultMap).get("data") instanceof String) {
               configstr = (String)((Map)resultMap).get("data");
               log.info("openApiResultData:" + configstr);
            }
         } else {
            String result = ctsyApiDispatchService.post(tenantCode, accountId, "v2/ctsy/ctform/handle", SerializationUtils.toJsonString(params));
            Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
            if (openApiResult.get("data") instanceof String) {
               configstr = (String)openApiResult.get("data");
               log.info("openApiResultData:" + configstr);
            }
         }

         // An empty reply fails here. A reply that contains a showErrMsg or ShowNotificationMsg
         // action is thrown as a business exception with the reply text as its message.
         if (StringUtils.isEmpty(configstr)) {
            throw new KDBizException(ResManager.loadKDString("未获取到远端租户的config信息。", "CtsyListShowParameter_1", "bos-form-metadata", new Object[0]));
         } else if (!configstr.contains("\"a\":\"showErrMsg\"") && !configstr.contains("\"a\":\"ShowNotificationMsg\"")) {
            // The same JSON is read twice: as a raw map that is edited and returned to the client,
            // and as a FormConfig kept on the parameter. For lists, the FormConfig's entity type
            // id is replaced with the local form id.
            Map<String, Object> config = SerializationUtils.fromJsonString(configstr, Map.class);
            FormConfig configTemp = SerializationUtils.fromJsonString(configstr, FormConfig.class);
            if (configTemp != null) {
               if ("list".equals(type)) {
                  configTemp.setEntityTypeId(showParameter.getFormId());
               }

               showParameter.setFormConfig(configTemp);
            }

            // Local layout values override what the remote tenant sent, so the page opens with
            // this parameter's parent, open style, size and title setting.
            config.put("parentPageId", showParameter.getParentPageId());
            config.put("openStyle", showParameter.getOpenStyle().getConfig());
            if (showParameter.getOpenStyle() != null && showParameter.getOpenStyle().getInlineStyleCss() != null) {
               config.put("width", showParameter.getOpenStyle().getInlineStyleCss().getWidth());
               config.put("height", showParameter.getOpenStyle().getInlineStyleCss().getHeight());
            }

            config.put("isShowTitle", showParameter.isShowTitle());
            // The nonce encodes the target tenant, account and channel; getCtsynonceVal turns it
            // back into that string on later requests.
            config.put("ctsynonce", getCtsynonce(tenantCode, accountId, callWebApi));
            // drop the remote tenant's environment and user details
            config.remove("sysParam");
            config.remove("attPreview");
            config.remove("langSetting");
            config.remove("showTrayMenu");
            config.remove("caConfig");
            config.remove("accountId");
            config.remove("accountName");
            config.remove("tenantId");
            config.remove("tenantName");
            config.remove("userOpenId");
            config.remove("userId");
            config.remove("cloudUserId");
            config.remove("cookieName");
            config.remove("instanceNumber");
            // The remote page id is kept as custom param remotePageId, and the config takes the
            // local page id; a missing remote pageId or appId becomes "".
            String remotePageId = config.get("pageId") == null ? "" : (String)config.get("pageId");
            String remoteAppId = config.get("appId") == null ? "" : (String)config.get("appId");
            showParameter.setCustomParam("remotePageId", remotePageId);
            config.put("pageId", showParameter.getPageId());
            String imageFullUrl = UrlService.getCheckAuthImageUrl("");
            String fileServerUrl = UrlService.getCheckAuthImageUrl("");
            config.put("imageurl", imageFullUrl);
            config.put("fileserver", fileServerUrl);
            // ServiceAppId is set only when the remote config carries an appId.
            if (config.get("appId") != null) {
               showParameter.setCustomParam("ServiceAppId", remoteAppId);
            }

            return config;
         } else {
            throw new KDBizException(configstr);
         }
      }
   }

   /**
    * Builds the remote getConfig request. The list and mobilelist types need a ListShowParameter,
    * and the bill and mobilebill types a BillShowParameter, or the cast fails. Any other type
    * sends only the shared keys added at the end.
    */
   private static Map<String, Object> getRequestParams(FormShowParameter showParameter, String type) {
      Map<String, Object> params = new HashMap(8);
      if (!"list".equals(type) && !"mobilelist".equals(type)) {
         if ("bill".equals(type) || "mobilebill".equals(type)) {
            BillShowParameter billShowParameter = (BillShowParameter)showParameter;
            if (billShowParameter.getPkId() != null) {
               params.put("pkId", billShowParameter.getPkId());
            }
         }
      } else {
         ListShowParameter lShowParameter = (ListShowParameter)showParameter;
         // List requests replace the initial map with a larger one that carries the lookup flags,
         // preselected keys, filters and conditions.
         params = new HashMap(16);
         params.put("type", type);
         params.put("billFormId", lShowParameter.getBillFormId());
         params.put("lookUp", lShowParameter.isLookUp());
         params.put("multiSelect", lShowParameter.isMultiSelect());
         params.put("showFrequent", lShowParameter.isShowFrequent());
         LinkQueryPkIdCollection linkQueryPkIdCollection = lShowParameter.getLinkQueryPkIdCollection();
         if (linkQueryPkIdCollection != null && linkQueryPkIdCollection.size() > 0) {
            // Only non-null primary keys are sent, so the list may be shorter than the collection;
            // if every key is null, an empty list is still sent.
            List<Object> linkQueryPkIds = new ArrayList(linkQueryPkIdCollection.size());

            for (LinkQueryPkId linkQueryPkId : linkQueryPkIdCollection) {
               Object pkId = linkQueryPkId.getPkId();
               if (pkId != null) {
                  linkQueryPkIds.add(linkQueryPkId.getPkId());
               }
            }

            params.put("linkQueryPkIds", linkQueryPkIds);
         }

         ListSelectedRowCollection listSelectedRowCollection = lShowParameter.getListSelectedRowCollection();
         if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
            List<Object> selectedRows = new ArrayList(listSelectedRowCollection.size());

            for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
               Object pkId = listSelectedRow.getPrimaryKeyValue();
               if (pkId != null) {
                  selectedRows.add(listSelectedRow.getPrimaryKeyValue());
               }
            }

            params.put("selectedRows", selectedRows);
         }

         // Complex objects are sent as DcJsonSerializer strings, and each serializer is built with
         // the entity types of the object it writes.
         SelectedRowCondition selectedRowCondition = lShowParameter.getSelectedRowCondition();
         DcJsonSerializer dcJsonSerializer;
         if (selectedRowCondition != null) {
            List<IDataEntityType> dataEntityTypes = new ArrayList(2);
            dataEntityTypes.add(OrmUtils.getDataEntityType(SelectedRowCondition.class));
            dataEntityTypes.add(OrmUtils.getDataEntityType(SelectedRowValue.class));
            dcJsonSerializer = new DcJsonSerializer(dataEntityTypes);
            params.put("selectedRowCondition", dcJsonSerializer.serializeToString(selectedRowCondition, null));
         }

         ListFilterParameter listFilterParameter = lShowParameter.getListFilterParameter();
         if (listFilterParameter != null) {
            List<IDataEntityType> dataEntityTypes = new ArrayList(1);
            dataEntityTypes.add(OrmUtils.getDataEntityType(ListFilterParameter.class));
            dcJsonSerializer = new DcJsonSerializer(dataEntityTypes);
            params.put("listFilterParameter", dcJsonSerializer.serializeToString(listFilterParameter, null));
         }
      }

      if (showParameter.getStatus() != null) {
         params.put("Status", showParameter.getStatus());
      }

      params.put("method", "getConfig");
      params.put("formId", showParameter.getFormId());
      // Marks the custom params before they are added, so the remote side receives
      // isComeFromCtsy=true; the mark also stays on this parameter.
      if (showParameter.getCustomParams() != null) {
         showParameter.getCustomParams().put("isComeFromCtsy", true);
      }

      params.put("customParams", showParameter.getCustomParams());
      params.put("rootPageId", showParameter.getRootPageId());
      // The local page id is sent as the parent of the remote page.
      params.put("parentPageId", showParameter.getPageId());
      CloseCallBack closeCallBack = showParameter.getCloseCallBack();
      if (closeCallBack != null) {
         List<IDataEntityType> dataEntityTypes = new ArrayList(1);
         dataEntityTypes.add(OrmUtils.getDataEntityType(CloseCallBack.class));
         DcJsonSerializer dcJsonSerializer = new DcJsonSerializer(dataEntityTypes);
         params.put("closeCallBack", dcJsonSerializer.serializeToString(closeCallBack, null));
      }

      // New-window and iframe openings are flagged with the string "true"; modal and other show
      // types send no flag.
      if (ShowType.NewWindow.getValue() == showParameter.getOpenStyle().getClientShowType().getValue() || ShowType.IFrame.getValue() == showParameter.getOpenStyle().getClientShowType().getValue()) {
         params.put("isComeRemoteOpenWindow", "true");
      }

      return params;
   }

   static {
      // Runs when the class loads, creating the shared ctsy_showparameter cache and the logger
      // used by getRemoteConfig.
      ctsyCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("ctsy_showparameter", new DistributeCacheHAPolicy(true, true));
      log = LogFactory.getLog(CtsyListShowParameter.class);
   }
}
