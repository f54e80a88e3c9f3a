/*
 * Carries the settings for opening a form and turns them into the configuration map sent to the
 * browser. createFormShowParameter builds an instance from a raw open-parameter map. It picks the
 * class from the list type, or from the form's model type through the static ptypes registry. It
 * then sets the status, decodes custom params and the close callback, and copies bean properties.
 * Remaining keys with no writable property are parked in customParams. createClientConfig loads
 * the form config when absent and adds the dynamic proxy plugins. It lets plugins cancel the open,
 * which yields a 403 error code, and otherwise fills page, size, format, URL, watermark and
 * encryption entries. An optional FormShowParameterBuilder, looked up once by simple class name,
 * can override the client config and the view class through callBuilderFunc.
 */
package kd.bos.form;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import kd.bos.base.BaseShowParameter;
import kd.bos.base.MobileBaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheData;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.BOSRuntime;
import kd.bos.entity.CloudInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.plugin.Plugin;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorPageCode;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.dynplugin.FormDynamicProxyPluginFactory;
import kd.bos.form.dynplugin.KingScriptFormDynamicProxyPlugin;
import kd.bos.form.dynplugin.KingScriptFormDynamicProxyPluginFactory;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.LoadWaterMarkInfoEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.form.rule.DecodeRulesHandle;
import kd.bos.form.watermark.WaterMark;
import kd.bos.inte.api.IInteService;
import kd.bos.kwc.KWCFormShowParameter;
import kd.bos.lang.Lang;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.list.SelectedRowCondition;
import kd.bos.list.SelectedRowValue;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.mservice.image.IImageService;
import kd.bos.mservice.svc.watermark.IWaterMarkProxy;
import kd.bos.param.service.IParameterReaderService;
import kd.bos.parameter.ParameterShowParameter;
import kd.bos.portal.service.IPortalMainFormService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.service.ServiceSvcFactory;
import kd.bos.share.ShareInfo;
import kd.bos.share.ShareUrlService;
import kd.bos.url.UrlService;
import kd.bos.utils.TabLayoutUtil;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.BeanUtilsBean;

/**
 * 表单显示参数
 */
@KSObject
@SdkPublic
public class FormShowParameter implements Serializable {
    private static final long serialVersionUID = 8537231501643197810L;
    /**
     * Suffix for getSettingKey, so a form id of "demo" gives the key "demo.FormSetting".
     */
    protected static final String FORM_SETTING = "FormSetting";
    /**
     * Resource project name passed to ResManager.loadKDString for the localized message thrown by
     * setCustomParams.
     */
    private static final String BOS_FORM_METADATA = "bos-form-metadata";

    /**
     * Used here only for the debug line in getWaterMarkInfoFromSetting.
     */
    private static final Log log = LogFactory.getLog("FormShowParameter");

    /**
     * Exposed to serialization under the property name "DebugModel" rather than the field name.
     */
    private boolean debugModel;

    /**
     * 父表单 Id。
     */
    private String parentFormId;

    /**
     * 表单 Id。对应 MainEntityType.id
     */
    private String formId;

    /**
     * 打开方式，如模态窗口、覆盖当前页面。
     */
    private OpenStyle openStyle;

    /**
     * 上级 PageID
     */
    private String parentPageId;

    /**
     * 当前 PageID。
     */
    private String pageId;

    /**
     * 本页面所属的 AppID。
     */
    protected String appId;

    /**
     * 当前 RootPageID。
     */
    private String rootPageId;

    /**
     * 自定义参数。
     */
    @SuppressWarnings("all")
    private Map<String, Object> customParams = new HashMap<>();

    /**
     * Filled through setClientParam and copied into the client config under "clientParams", but
     * only when at least one entry exists.
     */
    private Map<String, Object> clientParams = new HashMap<>();
    /**
     * 打开窗口的标题
     */
    private String caption;

    private String subSystemId;

    /**
     * 打开窗口的动画效果
     */
    private AnimationType animationType = AnimationType.none;

    /**
     * 是否显示标题
     */
    private boolean is_ShowTitle = true;

    /**
     * 是否显示关闭按钮
     */
    private boolean is_ShowClose = true;


    /**
     * 是否已经监听过定时关闭事件
     */
    private boolean is_ListentimerElapsed = false;

    /**
     * 表单是否可以拖动改变大小
     */
    private boolean isResizable = false;

    /**
     * Loaded lazily from FormMetadataCache by initFormConfig when still null; createClientConfig,
     * createPlugin, getFormName and the watermark and tab-layout helpers dereference it directly,
     * so it must be set before they run.
     */
    protected FormConfig formConfig;

    /**
     * 权限
     */
    @SuppressWarnings("unused")
    private boolean hasRight;

    //权限应用ID
    private String permissionItemId;

    //是否取消权限
    private int cancelRight;

    /**
     * 是否取消基础资料权限判断
     */
    private boolean cancelDataRight;

    //参数回传
    private CloseCallBack closeCallBack;

    //缓存时间
    private long cacheExpireTime;

    //表单是否发送到客户端
    private boolean sendToClient;

    //表单是否全屏
    private boolean is_ShowFullScreen;

    //表单是否显示水印
    private boolean showWaterMark = Boolean.TRUE;

    //表单分享ID，使用分享ID打开的表单，需要增加分享ID信息
    private String shareId;

    /**
     * Starts as ADDNEW; createFormShowParameter switches it to VIEW or EDIT when a pkId or a
     * status string is given, and createClientConfig only sends it when it is not ADDNEW.
     */
    @SuppressWarnings("all")
    protected OperationStatus status = OperationStatus.ADDNEW;

    // 是否初始化完成，用于判断当前是初始化showParams还是setCustomParam
    private boolean is_Initialized;

    /**
     * Key read from the open parameters in createFormShowParameter and written back into the
     * client config.
     */
    private static final String CONSTANT_FORMID = "formId";
    private static final String CONSTANT_APPID = "appId";
    private static final String MAINPAGEID = "mainPageId";
    private static final String PATCHVERSION = "patchVersion";
    private static final String COSMIC_BIZ = "cosmic_biz";
    private static final String COSMIC_BOS = "cosmic_bos";

    /**
     * Maps a model type name such as "bill" or "mobilelist" to the show-parameter class
     * instantiated by createFormShowParameter; seeded by the static block and extended through
     * putPTypes.
     */
    private static Map<String, Class<?>> ptypes = new HashMap<>();

    // 客户端会话ID
    private String sessionId;

    private static final String NUMBER = "number";
    private static final String PHONE = "phone";
    private static final String PARAMKEY_CAPTION = "caption";

    /**
     * App numbers for which convertBOSAppId keeps the service app id "bos" instead of replacing it
     * with the app's own number; filled once in the static block.
     */
    private static Set<String> bampMoveAppList = new HashSet<>(7);

    /**
     * Custom-param key that createClientConfig removes when a plugin changes the check-right app
     * id during preOpenForm.
     */
    public static final String ISNEED_CHECKPERMAPPIDSBYFORMNUM = "isNeedCheckPermAppIdsByFormNum";
    public static final String ISFROMURL = "isFromUrl";

    /**
     * Adds or replaces a model-type mapping; a later call with a built-in name such as "form"
     * overrides the class registered in the static block.
     */
    public static void putPTypes(String name, Class<?> classz) {
        if (ptypes == null) {
            ptypes = new HashMap<>();
        }
        ptypes.put(name, classz);
    }

    /**
     * Transient, so it is not serialized; after deserialization getBuilder looks it up again
     * because the init flag is transient too and resets to false.
     */
    protected transient FormShowParameterBuilder formShowParameterBuilder;
    /**
     * Records that the lookup already ran, so a null result from FormShowParameterBuilder.create
     * is not retried on every call.
     */
    private transient boolean isFormShowParameterBuilderInit = false;

    /**
     * Looks the builder up by the runtime class's simple name, for example "BillShowParameter" for
     * a bill subclass, and hands it this instance so its overrides can read the parameter.
     */
    private FormShowParameterBuilder getBuilder() {
        if (formShowParameterBuilder == null && !isFormShowParameterBuilderInit) {
            formShowParameterBuilder = FormShowParameterBuilder.create(this.getClass()
                    .getSimpleName());
            if (formShowParameterBuilder != null) {
                formShowParameterBuilder.setFormShowParameter(this);
            }
            isFormShowParameterBuilderInit = true;
        }
        return formShowParameterBuilder;
    }

    @SdkInternal
    @Override
    public String toString() {
        // Serializes through ControlTypes, so the string form is the same JSON that fromJsonString
        // reads back.
        return toJsonString(this);
    }

    @SdkInternal
    public static String toJsonString(FormShowParameter type) {
        return ControlTypes.toJsonString(type);
    }

    @SdkInternal
    public static FormShowParameter fromJsonString(String str) {
        // The cast assumes the JSON describes a FormShowParameter or one of its subclasses; any
        // other object type fails with ClassCastException.
        return (FormShowParameter) ControlTypes.fromJsonStringToObj(str);
    }

    /**
     * 增加自定义插件
     *
     * @param pluginClassName 插件类名字
     */
    public void addCustPlugin(String pluginClassName) {
        // Wraps the change in a trace span tagged with the plugin class name, closed by
        // try-with-resources.
        try (EntityTraceSpan span = EntityTracer.create("formshowparameter", "addCustPlugin")) {
            span.addLocaleTag("pluginName", pluginClassName);
            Plugin plugin = new Plugin();

            // Marked dynamic so the form config treats it as added at runtime rather than declared
            // in metadata.
            plugin.setDynamicPlugin(true);
            plugin.setClassName(pluginClassName);
            // Loads the form config first, so the plugin is appended to the cached config instead
            // of dereferencing a null field.
            this.initFormConfig();
            this.formConfig.getPlugins().add(plugin);
        }
    }

    @SuppressWarnings("all")
    @SdkInternal
    public List<IFormPlugin> createPlugin() {
        // Dereferences formConfig directly without calling initFormConfig, so callers must have
        // loaded it, as createClientConfig does before its own createPlugin call.
        return this.formConfig.createPlugin(this.getScriptPluginClass(), this.getFormId());
    }

    /**
     * 创建表单
     */
    @SdkInternal
    public static FormShowParameter createFormShowParameter(Map<String, Object> openParameter) {
        // Builds the right subclass from the request map, then strips or decodes special keys
        // before the generic bean copy so only the remaining plain keys reach setters or
        // customParams; the map passed in is modified.
        FormShowParameter showParameter;
        @SuppressWarnings("all")
        String formId = (String) openParameter.get(CONSTANT_FORMID);
        @SuppressWarnings("all")
        String type = (String) openParameter.get("type");

        // List opens take the class from the "type" key and read billFormId directly; no form
        // config is looked up and no formId is required here.
        if ("list".equals(type)) {
            ListShowParameter lShowParameter = new ListShowParameter();
            String billFormId = (String) openParameter.get("billFormId");
            lShowParameter.setBillFormId(billFormId);
            setListShowParameter(openParameter, lShowParameter);
            showParameter = lShowParameter;
        } else if ("mobilelist".equals(type)) {
            MobileListShowParameter mlShowParameter = new MobileListShowParameter();
            String billFormId = (String) openParameter.get("billFormId");
            setListShowParameter(openParameter, mlShowParameter);
            mlShowParameter.setBillFormId(billFormId);
            showParameter = mlShowParameter;
        } else {
            // Any other type needs a formId; a missing one throws variableNotFound before the
            // metadata lookup.
            if (openParameter.get(CONSTANT_FORMID) == null) {
                throw new KDException(BosErrorCode.variableNotFound);
            }

            // The form's model type, not the request's "type", chooses the class; for example a
            // model type "bill" creates BillShowParameter, and a null model type falls back to
            // "form".
            FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
            type = formConfig.getModelType();
            if (type == null) {
                type = "form";
            }

            Class<?> clasz = ptypes.get(type);
            showParameter = (FormShowParameter) TypesContainer.createInstance(clasz);

            // With a record key, only a "Status" string equal to the numeric VIEW value opens
            // read-only; any other or missing value opens for editing.
            String pkId = (String) openParameter.get("pkId");
            if (StringUtils.isNotEmpty(pkId)) {
                String status = (String) openParameter.get("Status");

                if (Integer.toString(OperationStatus.VIEW.getValue()).equals(status)) {
                    showParameter.status = OperationStatus.VIEW;
                } else {
                    showParameter.status = OperationStatus.EDIT;
                }
            }

            // A model type of "list" leaves formConfig unset here, so a later initFormConfig loads
            // it through getFormConfigFromMeta, which subclasses can override.
            if (!type.equals("list")) {
                showParameter.setFormConfig(formConfig);
            }
        }

        // 处理分享
        if (openParameter.get("flag") != null) {
            // Runs after the pkId and Status check above, so the pkId and "Status" that
            // setShareFlag writes into openParameter are applied only through the bean copy and
            // the custom-param loop below.
            FormShowParameter.setShareFlag(openParameter, formId, showParameter);
        }

        try {
            // Removing these keys means neither the bean copy nor the custom-param loop can set
            // app id, ticket or permission values from the open parameters.
            openParameter.remove(CONSTANT_APPID);
            openParameter.remove("appid");
            openParameter.remove("ticket");
            openParameter.remove("hasRight");
            openParameter.remove("cancelRight");
            openParameter.remove("cancelDataRight");
            openParameter.remove("permissionItemId");

            // Lower-case "status" is matched against the enum names; an unknown string leaves the
            // status unchanged but the key is still removed, while a non-string value stays for
            // the bean copy.
            Object status = openParameter.get("status");

            if (status instanceof String) {
                if (OperationStatus.VIEW.toString().equals(status)) {
                    showParameter.status = OperationStatus.VIEW;
                } else if (OperationStatus.ADDNEW.toString().equals(status)) {
                    showParameter.status = OperationStatus.ADDNEW;
                } else if (OperationStatus.EDIT.toString().equals(status)) {
                    showParameter.status = OperationStatus.EDIT;
                }
                openParameter.remove("status");
            }
            // Taken out of the map now so it is not copied, then applied after the caption, and
            // only when non-blank.
            String appId = (String) openParameter.remove("app");

            // A string value is URL-decoded as UTF-8, parsed as a JSON object and merged into the
            // existing custom params; a non-string value stays in the map for the bean copy.
            Object customParamsValue = openParameter.get("customParams");
            if (customParamsValue instanceof String) {
                String customParamsJson = URLDecoder.decode((String) customParamsValue, "UTF-8");
                @SuppressWarnings("all")
                Map<String, Object> decodedCustomParams = SerializationUtils.fromJsonString(customParamsJson, Map.class);
                showParameter.getCustomParams().putAll(decodedCustomParams);
                openParameter.remove("customParams");
            }

            // A string openStyle is dropped, so the instance keeps the OpenStyle built by the
            // constructor.
            Object openStyle = openParameter.get("openStyle");
            if (openStyle instanceof String) {
                openParameter.remove("openStyle");
            }

            // The serializer is given only the CloseCallBack type, so the value's string form must
            // be JSON describing that type.
            Object closeCallBackVals = openParameter.get("closeCallBack");
            if (closeCallBackVals != null) {

                List<IDataEntityType> dataEntityTypes = new ArrayList<>(1);
                dataEntityTypes.add(OrmUtils.getDataEntityType(CloseCallBack.class));
                DcJsonSerializer dcJsonSerializer = new DcJsonSerializer(dataEntityTypes);
                CloseCallBack closeCallBack =
                        (CloseCallBack) dcJsonSerializer.deserializeFromString(closeCallBackVals.toString(), null);

                showParameter.setCloseCallBack(closeCallBack);

                openParameter.remove("closeCallBack");
            }

            // Sets each key that matches a writable property, converting the value; for example
            // "formId" goes through setFormId and is lower-cased.
            BeanUtils.copyProperties(showParameter, openParameter);
            //处理标题中特殊字符传递问题
            Object captionStr = getCaptionStrFromOpenParam(openParameter);
            if (!ObjectUtils.isEmpty(captionStr)) {
                showParameter.setCaption(captionStr.toString());
            }

            if (StringUtils.isNotBlank(appId)) {
                showParameter.setAppId(appId);
            }

            // 扩展属性赋值
            if (openParameter != null && openParameter.size() > 0) {
                Iterator<String> iter = openParameter.keySet().iterator();
                while (iter.hasNext()) {
                    String propName = iter.next();
                    boolean writable =
                            BeanUtilsBean.getInstance().getPropertyUtils().isWriteable(showParameter, propName);
                    if (!writable) {
                        showParameter.setCustomParam(propName, openParameter.get(propName));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // The checked exceptions from the bean copy and URL decoding are rethrown unchecked
            // with the original as cause.
            throw new RuntimeException(e.getMessage(), e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }

        return showParameter;
    }

    /**
     * 表单 Id。对应 MainEntityType.id
     *
     * @return 表单 Id。
     */
    @SimplePropertyAttribute
    @KSMethod
    public String getFormId() {
        return formId;
    }

    /**
     * 设置表单 Id。
     *
     * @param value 表单 Id
     */
    @KSMethod
    public void setFormId(String value) {
        // Stored lower-cased so metadata lookups and comparisons such as isBOSDesigner match
        // regardless of input case; a null value throws NullPointerException.
        this.formId = value.toLowerCase();
    }

    /**
     * 父表单 Id
     *
     * @return 父表单 Id
     */
    @SimplePropertyAttribute
    @KSMethod
    public String getParentFormId() {
        return parentFormId;
    }

    /**
     * 设置父表单 Id。
     *
     * @param parentFormId 表单 Id。
     */
    @KSMethod
    public void setParentFormId(String parentFormId) {
        this.parentFormId = parentFormId;
    }

    /**
     * 父表单 PageID
     *
     * @return 父表单 PageId
     */
    @SimplePropertyAttribute
    @KSMethod
    public final String getParentPageId() {
        return parentPageId;
    }

    /**
     * 设置父表单 PageId
     *
     * @param value 父界面
     */
    @KSMethod
    public final void setParentPageId(String value) {
        parentPageId = value;
    }

    /**
     * 本页面所属的 AppID
     *
     * @return 本页面所属的 AppID
     */
    @KSMethod
    @SimplePropertyAttribute
    public String getAppId() {
        return appId;
    }

    /**
     * 设置本页面所属的 AppID
     *
     * @param appId AppID
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * 获取服务分组Id
     *
     * @return 获取真正服务分组id
     */
    public String getServiceAppId() {
        // Resolution order is a non-blank "ServiceAppId" custom param, then the loaded form
        // config's app id with "bos" as default, then the metadata cache by form id, and finally
        // convertBOSAppId.
        String serviceAppId = "";
        if (StringUtils.isNotBlank((CharSequence) getCustomParam("ServiceAppId"))) {
            serviceAppId = (String) getCustomParam("ServiceAppId");
        } else if (this.formConfig != null) {
            serviceAppId = this.formConfig.getAppId();
            serviceAppId = serviceAppId == null ? "bos" : serviceAppId;
        } else {
            serviceAppId = FormMetadataCache.getFormAppId(this.getFormId());
        }
        serviceAppId = this.convertBOSAppId(serviceAppId);
        return serviceAppId;
    }

    /**
     * Replaces "bos" with the page's app number only when the app exists, its cloud is neither the
     * BOS cloud nor virtual, and its number is not in bampMoveAppList. For example an app "demo"
     * in a business cloud gives "demo", while "cts" keeps "bos".
     */
    protected String convertBOSAppId(String serviceAppId) {
        if ("bos".equals(serviceAppId) && this.appId != null) {
            AppInfo appInfo = EntityMetadataCache.getAppInfo(this.appId);
            if (appInfo != null) {
                if (!BOSRuntime.isBOSCloud(appInfo.getCloudId()) &&
                        !CloudInfo.isVirtualCloud(appInfo.getCloudId())) {
                    if (!this.isBAMPMoveApp(appInfo.getNumber())) {
                        serviceAppId = appInfo.getNumber();
                    }
                }
            }
        }
        return serviceAppId;
    }

    /**
     * Plain membership test against the static list filled in the static block.
     */
    private boolean isBAMPMoveApp(String bizappId) {
        if (bampMoveAppList.contains(bizappId)) {
            return true;
        }
        return false;
    }


    /**
     * 获取校验权限的 AppId，未设置时取本页面所属的 AppID
     *
     * @return 校验权限的 AppId
     */
    public String getCheckRightAppId() {
        // A blank or missing "checkRightAppId" custom param falls back to appId; plugins can set
        // it during preOpenForm, which createClientConfig detects by calling this before and
        // after.
        String checkRightAppId = null;
        if (this.customParams.containsKey("checkRightAppId")) {
            checkRightAppId = (String) this.getCustomParam("checkRightAppId");
        }
        if (StringUtils.isBlank(checkRightAppId)) {
            checkRightAppId = this.appId;
        }
        return checkRightAppId;
    }

    /**
     * 当前实例上下文 ID（创建界面的 PageID）。
     *
     * @return 当前实例上下文 ID
     */
    @SimplePropertyAttribute
    @KSMethod
    public final String getPageId() {
        // Generates the id on first use and keeps it afterwards; the UUID loses its dashes, giving
        // 32 hex characters.
        if (StringUtils.isBlank(this.pageId)) {
            pageId = UUID.randomUUID().toString().replace("-", "").replace("#", "");
            if (getOpenStyle().getShowType() == ShowType.NewWindow ||
                    getOpenStyle().getShowType() == ShowType.IFrame) {
                // For a new window or iframe, both pageId and rootPageId become "root" plus the
                // UUID, since pageId already holds the prefixed value at the next step;
                // createClientConfig relies on this equality to detect root pages.
                this.pageId = "root" + pageId;
                this.rootPageId = pageId;
            }
        }
        return this.pageId;
    }

    /**
     * 设置页面实例的 Id。
     *
     * @param value 页面实例的 Id。
     */
    @KSMethod
    public final void setPageId(String value) {
        pageId = value;
    }

    @SimplePropertyAttribute
    @SdkInternal
    public final String getSessionId() {
        // Filled lazily from the current request's global session id; stays null when called
        // outside a request context.
        if (StringUtils.isBlank(sessionId)) {
            if (RequestContext.get() != null) {
                sessionId = RequestContext.get().getGlobalSessionId();
            }
        }
        return sessionId;
    }

    @SdkInternal
    public final void setSessionId(String value) {
        sessionId = value;
    }

    /**
     * 自定义参数（包含通过 URL 传过来的参数）。
     *
     * @return 自定义参数
     */
    @SimplePropertyAttribute
    @KSMethod
    public final Map<String, Object> getCustomParams() {
        // Returns the live map, so changes made through it are seen by every later reader,
        // including createQingCachedFormParameter.
        return customParams;
    }

    /**
     * 设置自定义参数对象，初始化完成后不允许设置。
     *
     * @param value 自定义参数。
     */
    @KSMethod
    public void setCustomParams(Map<String, Object> value) {
        // Blocked after endInit so code holding the old map reference keeps seeing later changes;
        // before that, a null value is ignored and a non-null map replaces the field without
        // copying.
        if (is_Initialized) {
            throw new RuntimeException(
                    ResManager.loadKDString("不允许设置自定义参数对象，请使用 setCustomParam方法", "FormShowParameter_0",
                            BOS_FORM_METADATA));
        }
        if (value != null) {
            customParams = value;
        }
    }

    @SimplePropertyAttribute
    @KSMethod
    public final String getCaption() {
        return caption;
    }

    @KSMethod
    public final void setCaption(String value) {
        caption = value;
    }

    /**
     * 通过标题或表单元数据的获取表单名称
     *
     * @return 表单名称
     */
    @KSMethod
    public String getFormName() {
        // Prefers the explicit caption; otherwise uses the form config caption, or an empty string
        // when that is null, so formConfig must be loaded.
        if (StringUtils.isNotBlank(this.getCaption())) {
            return this.getCaption();
        }
        return this.getFormConfig().getCaption() == null ? "" : this.getFormConfig().getCaption().toString();
    }

    /**
     * 表单打开实际的表单ID
     *
     * @return 表单ID
     */
    @SdkInternal
    public String getIdentifyFormId() {
        // Returns formId here; subclasses can override it to report a different form id.
        return this.getFormId();
    }

    @SimplePropertyAttribute
    @SdkInternal
    public final String getSubSystemId() {
        return subSystemId;
    }

    @SdkInternal
    public final void setSubSystemId(String value) {
        subSystemId = value;
    }

    /**
     * 初始化 FormShowParameter 新实例
     */
    public FormShowParameter() {
        // Gives every instance a default OpenStyle so getPageId and createClientConfig can read
        // the show type without a null check.
        openStyle = new OpenStyle();
    }

    /**
     * 打开方式，如模态窗口、覆盖当前页面。
     *
     * @return 打开方式
     */
    @ComplexPropertyAttribute
    @KSMethod
    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    /**
     * 设置打开方式。
     *
     * @param value 打开方式
     */
    public void setOpenStyle(OpenStyle value) {
        openStyle = value;
    }

    /**
     * 表单配置。
     *
     * @return 表单配置
     */
    @ComplexPropertyAttribute
    @KSMethod
    @SdkInternal
    public FormConfig getFormConfig() {
        return formConfig;
    }

    /**
     * 参数类
     * @return 参数类
     */
    @SdkInternal
    public FormShowParameter getShowParameter(){
        // Returns this instance itself, not a copy.
        return this;
    }


    @SdkInternal
    public void setFormConfig(FormConfig config) {
        formConfig = config;
    }

    /**
     * 窗体是否显示标题。
     *
     * @return 显示标题：true；否则 false
     */
    @KSMethod
    public boolean isShowTitle() {
        return is_ShowTitle;
    }

    /**
     * 设置窗体是否显示标题
     *
     * @param isShowTitle isShowTitle
     */
    @KSMethod
    public void setShowTitle(boolean isShowTitle) {
        is_ShowTitle = isShowTitle;
    }

    /**
     * 窗体是否显示关闭按钮
     *
     * @return bool
     */
    public boolean isShowClose() {
        return is_ShowClose;
    }

    public void setShowClose(boolean showClose) {
        is_ShowClose = showClose;
    }

    /**
     * 窗体是否显示全屏
     *
     * @return bool
     */
    @SimplePropertyAttribute(name = "isShowFullScreen")
    public boolean isShowFullScreen() {
        return is_ShowFullScreen;
    }

    public void setShowFullScreen(boolean isShowFullScreen) {
        this.is_ShowFullScreen = isShowFullScreen;
    }

    /**
     * 窗体是否显示水印
     *
     * @return bool
     */
    public boolean isShowWaterMark() {
        return showWaterMark;
    }

    public void setShowWaterMark(boolean showWaterMark) {
        this.showWaterMark = showWaterMark;
    }

    /**
     * 获取分享ID，如果以分享ID方式打开的表单，需要获取分享ID的相关信息
     *
     * @return 分享ID
     */
    @SimplePropertyAttribute
    public String getShareId() {
        return shareId;
    }

    /**
     * 设置分享ID
     *
     * @param shareId 分享ID
     */
    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    /**
     * 生成发送到浏览器的表单配置。
     *
     * @return 表单配置。
     */
    @SuppressWarnings("all")
    @SdkInternal
    public Map<String, Object> createClientConfig(Map<String, Object> setting) {
        // Ensures the form config is loaded before plugins are added to it; if it is still null
        // after that, the plugin steps below are skipped.
        this.initFormConfig();

        if (formConfig != null) {
            // Order matters: the proxy plugin is added once, the KingScript proxy is registered
            // over the current plugin list, then the subclass hook runs.
            addDynamicProxyPlugin();
            registerKingScriptDynamicPlugin();
            addDynamicPlugin();
        }

        Map<String, Object> config = new HashMap<>(16);

        // Plugins are instantiated after those additions so the dynamic proxy plugins take part in
        // preOpenForm and the later events.
        List<IFormPlugin> plugins = getFormConfig().createPlugin(this.getScriptPluginClass(), getFormId());

        // Captured before preOpenForm so a plugin that changes checkRightAppId can be detected by
        // comparing with newAppId.
        String oldAppId = this.getCheckRightAppId();
        //预加载
        boolean notShowForm = couldnotShowForm(plugins, config);
        String newAppId = this.getCheckRightAppId();
        Object isNeedCheckPermAppIdsByFormNum = getCustomParam("isNeedCheckPermAppIdsByFormNum");

        // Tags are recorded only when real-time tracing is on, so this costs nothing otherwise.
        if (EntityTracer.isRealtime()) {
            try (EntityTraceSpan span = EntityTracer.create("formshowparameter", "createClientConfig")) {
                span.addTag("newAppId", newAppId);
                span.addTag("oldAppId", oldAppId);
                span.addLocaleTag("isNeedCheckPermAppIdsByFormNum", isNeedCheckPermAppIdsByFormNum);
            }
        }

        // 校验权限的 appId 发生变化时，去掉该参数
        if (isNeedCheckPermAppIdsByFormNum != null && Boolean.parseBoolean(isNeedCheckPermAppIdsByFormNum.toString()) && !StringUtils.equals(oldAppId, newAppId)) {
            // For example, with the flag "true", an old app id "a" and a plugin-set "b", the key
            // is dropped so later permission checks do not reuse it.
            this.getCustomParams().remove("isNeedCheckPermAppIdsByFormNum");
        }

        // 如果设置标题则以标题为准。
        if (StringUtils.isNotBlank(this.getCaption())) {
            // Set before the cancel check so a refused form still reports a caption to the client.
            config.put("caption", new LocaleString(this.getCaption()));
        } else {
            config.put("caption", this.getFormConfig().getCaption());
        }

        // 如果不允许显示界面，则只告诉客户端权限出错。
        if (notShowForm) {
            // A cancelled open returns only the caption, the cancel entries and the 403 code; none
            // of the page, format or URL entries are added.
            config.put("errorCode", ErrorPageCode.ERROR_403);
            return config;
        }

        IParameterReaderService parameterReaderService =
                ServiceSvcFactory
                        .getService(IParameterReaderService.class);

        // The office edit mode is passed on only when the public parameters exist and hold a
        // non-blank "file_edit_mode".
        Map<String, Object> paramData = parameterReaderService.loadPublicParameterFromCache();
        if (paramData != null) {
            if (paramData.containsKey("file_edit_mode") &&
                    StringUtils.isNotBlank(paramData.get("file_edit_mode"))) {
                config.put("officeEditMode", paramData.get("file_edit_mode"));
            }
        }

        config.put("parentPageId", this.getParentPageId());
        // Calling getPageId here generates the page id if none was set, so the client always
        // receives one.
        config.put("pageId", this.getPageId());
        // "appId" holds the resolved service app id, while "bizAppId" further down holds the raw
        // appId field.
        config.put("appId", getServiceAppId());

        if (getCustomParam("mainPageId") != null) {
            config.put("mainPageId", this.getCustomParam("mainPageId"));
        }

        // 仅在非新增状态下才有状态参数
        if (status != OperationStatus.ADDNEW) {
            // Sent as the numeric enum value; the client treats a missing status as add-new.
            config.put("status", status.getValue());
        }

        if (StringUtils.isNotBlank(this.getCaption())) {
            config.put("caption", new LocaleString(this.getCaption()));
        } else {
            config.put("caption", this.getFormConfig().getCaption());
        }

        // Animation is sent only when one is chosen.
        if (this.animationType != AnimationType.none) {
            config.put("animation", animationType);
        }
        // An inline style width on the open style wins over the form config width; for example an
        // inline width "800px" is sent as is, otherwise the config width is sent as a string.
        if (this.openStyle.getInlineStyleCss() != null && this.openStyle.getInlineStyleCss().getWidth() != null) {
            config.put("width", this.openStyle.getInlineStyleCss().getWidth());
        } else if (formConfig.getWidth() != null) {
            config.put("width", this.getFormConfig().getWidth().toString());
        }

        // Height follows the same rule as width: inline style first, then the form config height.
        if (this.openStyle.getInlineStyleCss() != null && this.openStyle.getInlineStyleCss().getHeight() != null) {
            config.put("height", this.openStyle.getInlineStyleCss().getHeight());
        } else if (formConfig.getHeight() != null) {
            config.put("height", this.getFormConfig().getHeight().toString());
        }

        // "isShowTitle" is only ever sent as false, set when either the form config or this
        // parameter hides the title; true is implied by its absence.
        if (!formConfig.isShowTitle()) {
            config.put("isShowTitle", this.getFormConfig().isShowTitle());
        }

        if (!this.is_ShowTitle) {
            config.put("isShowTitle", this.is_ShowTitle);
        }
        // Likewise "isShowClose" is only sent when the close button is hidden.
        if (!this.is_ShowClose) {
            config.put("isShowClose", false);
        }

        if (this.isResizable) {
            config.put("isResizable", this.isResizable);
        }

        config.put(CONSTANT_FORMID, this.getFormId());
        // The form config version lets the client tell cached metadata apart from newer metadata.
        config.put("version", formConfig.getVersion());

        config.put("type", "kdform");

        // Only the two web designer forms are flagged as cosmic UI.
        if (isBOSDesigner()) {
            config.put("isCosmicUI", true);
        }

        // Plugins can add control metadata and invisibility instructions; nothing is added when
        // they supply none.
        loadCustomControlMetas(plugins, config);

        config.put("openStyle", openStyle.getConfig());

        if (clientParams.size() > 0) {
            config.put("clientParams", this.clientParams);
        }

        // Number format symbols are always included; user-specific formats are added only for root
        // pages.
        Map<String, Object> fmtInfo = new HashMap<>();

        Map<String, Object> numFmtInfo = getNumFmtInfo();
        fmtInfo.put("numFmtInfo", numFmtInfo);
        // 根页面或替换首页时加载用户格式、主本位币精度、附件配置及用户信息
        if (this.getPageId().equals(this.getRootPageId()) || this.getOpenStyle().getClientShowType() == ShowType.ReplaceHomePage) {
            fmtInfo.put("userFmtInfo", getFmtInfo());
            //主本位币精度
            fmtInfo.put("_MainCurrency_", FmtInfoUtils.getMainCurrencyFmt());

            //获取附件配置
            IAttachmentService attService = ServiceFactory.getService(IAttachmentService.class);
            config.putAll(attService.getAttSetting());

            config.put("i18nUserInfo", getI18nUserInfo());
        }

        config.put("fmtInfo", fmtInfo);

        // Client URLs are resolved on every call from UrlService rather than cached on the
        // parameter.
        String mobDomainUrl = UrlService.getMobileDomainContextUrl();
        config.put("mobdomainurl", mobDomainUrl);

        String imageFullUrl = UrlService.getCheckAuthImageUrl("");
        String fileServerUrl = UrlService.getCheckAuthImageUrl("");
        config.put("fileserver", fileServerUrl);
        config.put("imageurl", imageFullUrl);
        // An empty or missing "imageserver.imageversion" system property falls back to "0.5".
        String imageVersion = System.getProperty("imageserver.imageversion");
        if (StringUtils.isEmpty(imageVersion)) {
            config.put("imgversion", "0.5");
        } else {
            config.put("imgversion", imageVersion);
        }

        if (isShowFullScreen()) {
            config.put("isShowFullScreen", isShowFullScreen());
        }
        RequestContext.get();
        // A "websocket.wsurl" system property overrides the URL from UrlService.
        String wsurl = System.getProperty("websocket.wsurl");
        Map<String, String> wsconfig = new HashMap<>();
        if (StringUtils.isBlank(wsurl)) {
            wsurl = UrlService.getWebSocketPreUrl();
        }
        wsconfig.put("wsurl", wsurl);
        config.put("wsconfig", wsconfig);

        // Attachment server URL, image service settings, watermark and tab layout entries are
        // merged into the same map in this order, so image settings can overwrite earlier keys
        // with the same name.
        String attachmentfileServerUrl = UrlService.getAttachmentFullUrl("");
        config.put("attachmentserver", attachmentfileServerUrl);
        Map<String, Object> imageSetting = getImageSetting();
        config.putAll(imageSetting);
        loadWaterMarkInfo(plugins, config);
        loadTabLayout(config);
        // 表单所属应用
        config.put("bizAppId", this.getAppId());

        /*前端加密用到的公钥*/
        config.put("publicKey", DecodeRulesHandle.getRsaPublicKey());

        /*前端加密用到的加解密配置key*/
        config.put("kdEncoding", formConfig.getKdEncoding());

        /*form invokeTimeout*/
        config.put("invokeTimeout", this.getInvokeTimeout());

        // getBuilder runs inside callBuilderFunc before the lambda, so the field it reads is
        // already initialized; without a builder, or when it returns null, the map built here is
        // returned.
        return callBuilderFunc(() -> this.formShowParameterBuilder.createClientConfig(config), () -> config);
    }


    private Map<String, Object> getImageSetting() {
        IImageService iImageService = ServiceFactory.getService(IImageService.class);
        Map<String, Object> imageSetting = iImageService.getImageSetting();
        return imageSetting;
    }

    /**
     * Returns the attachment file service from the factory on each call.
     */
    private FileService getFileService() {
        FileService fileService = FileServiceFactory.getAttachmentFileService();
        return fileService;
    }

    /**
     * Reads the current user's form formats; the request context user id must parse as a long or
     * NumberFormatException is thrown.
     */
    private Map<String, Object> getFmtInfo() {
        IInteService inteService = ServiceFactory.getService(IInteService.class);
        Map<String, Object> fmt = inteService.getUserFormFormat(Long.parseLong(RequestContext.get().getUserId()));
        return fmt;
    }

    /**
     * Same user-id requirement as getFmtInfo, reading the user's internationalization info
     * instead.
     */
    private Map<String, Object> getI18nUserInfo() {
        IInteService inteService = ServiceFactory.getService(IInteService.class);
        return inteService.getUserInfo(Long.parseLong(RequestContext.get().getUserId()));
    }

    @SuppressWarnings("unchecked")
    private void loadCustomControlMetas(List<IFormPlugin> plugins, Map<String, Object> config) {
        // All plugins fill one shared args object in list order, so a later plugin sees and can
        // change what earlier ones added.
        LoadCustomControlMetasArgs e = new LoadCustomControlMetasArgs(this, config);

        for (IFormPlugin plugIn : plugins) {
            plugIn.loadCustomControlMetas(e);
        }

        List<Map<String, Object>> items = e.getItems();
        Map<String, Object> metas = new HashMap<>(2);

        if (e.getInvisibleInstructions().size() > 0) {
            metas.put("invisible", e.getInvisibleInstructions());
        }

        if (items.size() > 0) {
            metas.put("items", items);
        }

        // "metas" is added only when plugins supplied items or invisible instructions.
        if (!metas.isEmpty()) {
            config.put("metas", metas);
        }
    }

    @SuppressWarnings("all")
    protected boolean couldnotShowForm(List<IFormPlugin> plugins, Map<String, Object> config) {
        // 生成客户端配置前的预处理
        PreOpenFormEventArgs e = new PreOpenFormEventArgs(this);

        // Every plugin's preOpenForm runs, even after an earlier one has cancelled, so the final
        // cancel state and message come from the last plugin to set them.
        for (IFormPlugin plugIn : plugins) {
            plugIn.preOpenForm(e);
        }

        if (e.isCancel()) {
            config.put("cancel", true);
            config.put("cancelMessage", e.getCancelMessage());

            // The replacement form parameter is sent only when a plugin supplied a non-empty one.
            if (StringUtils.isNotEmpty(e.getCancelFormShowParameter())) {
                config.put("cancelFormShowParameter", e.getCancelFormShowParameter());
            }
            return true;
        }
        return false;
    }

    @SdkInternal
    protected Class<?> getScriptPluginClass() {
        // Passed to createPlugin; subclasses return their own config class here.
        return FormConfig.class;
    }

    private Map<String, Object> getNumFmtInfo() {
        // A fixed map, independent of user or locale, sent under "numFmtInfo" on every client
        // config.
        Map<String, Object> numFmtInfo = new HashMap<>();
        numFmtInfo.put("nds", ".");
        numFmtInfo.put("ngs", ",");
        numFmtInfo.put("cnp", "-");
        numFmtInfo.put("cpp", "");
        numFmtInfo.put("nsi", "");
        return numFmtInfo;
    }

    @SdkInternal
    public void initFormConfig() {
        // Loads from metadata only when no config is set, so one supplied through setFormConfig or
        // createFormShowParameter is kept.
        if (this.formConfig == null) {
            getFormConfigFromMeta();
        }
    }

    private void addDynamicProxyPlugin() {
        if (formConfig != null) {
            // The proxy plugin is built before the search so its class name can be compared.
            Plugin dynProxyPlugin = getDynProxyPlugin();

            List<Plugin> plugins = formConfig.getPlugins();

            // Scans from the end for a plugin with the same class name and stops if found, so
            // repeated createClientConfig calls add the proxy only once.
            for (int i = plugins.size() - 1; i >= 0; i--) {
                Plugin plugin = plugins.get(i);

                if (plugin != null && StringUtils.isNotEmpty(plugin.getClassName()) &&
                        plugin.getClassName().equals(dynProxyPlugin.getClassName())) {
                    return;
                }
            }

            plugins.add(dynProxyPlugin);
        }
    }

    @SdkInternal
    public Plugin getDynProxyPlugin() {
        // The third argument is one more than the current plugin count, so it differs depending on
        // whether it is called before or after plugins are added.
        return FormDynamicProxyPluginFactory.getProxyPlugin("1", "1", formConfig.getPlugins().size() + 1);
    }

    @SdkInternal
    @SuppressWarnings("all")
    protected void registerKingScriptDynamicPlugin() {
        // Wraps the form config's current plugin list for this form id in a KingScript proxy and
        // registers it on every createClientConfig call.
        KingScriptFormDynamicProxyPlugin proxyPlugin = KingScriptFormDynamicProxyPluginFactory.create(KingScriptFormDynamicProxyPluginFactory.PluginObject.createFormPluginProxy(formConfig.getPlugins(), getFormId(), false));
        proxyPlugin.register();
    }

    /**
     * Empty in this class; subclasses can add plugins after the proxy plugins and before the
     * plugins are instantiated.
     */
    protected void addDynamicPlugin() {
    }

    protected void getFormConfigFromMeta() {
        // Looks the config up by the lower-cased form id; subclasses can override the lookup.
        FormConfig fConfig = FormMetadataCache.getFormConfig(getFormId());
        this.setFormConfig(fConfig);
    }

    @SdkInternal
    public IFormView createView() {
        // The class name comes from the builder when it returns one, otherwise from getViewClass,
        // and is instantiated through TypesContainer.
        IFormView formView = (IFormView) TypesContainer.createInstance(this.getViewClassImpl());
        return formView;
    }

    public IFormView createViewForWebApi() {
        // Always throws in this class; a subclass must override it to open a form for the web API.
        throw new RuntimeException("Form  no suport WebApi");
    }

    private String getViewClassImpl() {
        // For example, a builder returning null makes this fall back to
        // "kd.bos.mvc.form.FormView".
        return callBuilderFunc(() -> formShowParameterBuilder.getViewClass(), this::getViewClass);
    }

    @SdkInternal
    protected String getViewClass() {
        return "kd.bos.mvc.form.FormView";
    }

    /**
     * The builder function runs only when a builder exists, and the default runs whenever the
     * result is still null, so a builder can defer case by case by returning null.
     */
    protected <R> R callBuilderFunc(Supplier<R> builderFunc, Supplier<R> defaultFunc) {
        R r = null;
        if (this.getBuilder() != null) {
            r = builderFunc.get();
        }
        if (r == null && defaultFunc != null) {
            r = defaultFunc.get();
        }
        return r;
    }

    @ComplexPropertyAttribute
    @KSMethod
    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    @KSMethod
    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    @KSMethod
    public <T> T getCustomParam(String name) {
        // The cast is unchecked, so asking for the wrong type fails with ClassCastException at the
        // caller's assignment, not here.
        return (T) this.customParams.get(name);
    }

    @KSMethod
    public void setCustomParam(String name, Object value) {
        // Unlike setCustomParams, this still works after endInit because it changes the existing
        // map.
        this.customParams.put(name, value);
    }

    @KSMethod
    public void setClientParam(String name, Object value) {
        // Values set here are sent to the client with the config; they are not stored in
        // customParams.
        this.clientParams.put(name, value);
    }

    @SimplePropertyAttribute
    @KSMethod
    public String getRootPageId() {
        return rootPageId;
    }

    public void setRootPageId(String rootPageId) {
        this.rootPageId = rootPageId;
    }


    /**
     * 窗体的状态。
     *
     * @return 窗体的状态。
     */
    @KSMethod
    public OperationStatus getStatus() {
        return status;
    }

    @KSMethod
    public void setStatus(OperationStatus value) {
        status = value;
    }

    @SdkInternal
    @SimplePropertyAttribute
    public int getStatusValue() {
        // Exposes the status as its integer value for serialization; setStatusValue converts it
        // back through OperationStatus.forValue.
        return status.getValue();
    }

    @SdkInternal
    public void setStatusValue(int statusValue) {
        status = OperationStatus.forValue(statusValue);
    }

    public String getSettingKey() {
        return getFormId() + "." + FORM_SETTING;
    }

    @SdkInternal
    public void beginInit() {
        // beginInit and endInit bracket property population; only setCustomParams checks the flag.
        is_Initialized = false;
    }

    @SdkInternal
    public void endInit() {
        is_Initialized = true;
    }

    @SdkInternal
    public boolean isInitialized() {
        return is_Initialized;
    }


    @SdkInternal
    public boolean isListentimerElapsed() {
        return is_ListentimerElapsed;
    }

    @SdkInternal
    public void setListentimerElapsed(boolean isListentimerElapsed) {
        this.is_ListentimerElapsed = isListentimerElapsed;
    }

    /**
     * 是否可以拖动大小
     *
     * @return 可以拖动大小：true；否则 false
     */
    public boolean isResizable() {
        return isResizable;
    }

    /**
     * 设置是否可以拖动
     *
     * @param resizable 是否可以拖动
     */
    public void setResizable(boolean resizable) {
        isResizable = resizable;
    }

    /**
     * 是否调试模式
     *
     * @return 调试模式：true；否则 false
     */
    @SimplePropertyAttribute(name = "DebugModel")
    public boolean isDebugModel() {
        return debugModel;
    }

    public void setDebugModel(boolean debugModel) {
        this.debugModel = debugModel;
    }

    /**
     * 打开界面的动画效果
     *
     * @return 动画效果
     */
    public AnimationType getAnimationType() {
        return animationType;
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
    }

    /**
     * 是否具有权限
     *
     * @return 具有权限：true；否则 false
     */
    @SimplePropertyAttribute(name = "HasRight")
    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    @SimplePropertyAttribute(name = "CancelRight")
    public int getCancelRight() {
        return cancelRight;
    }

    public void setCancelRight(int cancelRight) {
        this.cancelRight = cancelRight;
    }

    @SimplePropertyAttribute(name = "CancelDataRight")
    public boolean isCancelDataRight() {
        return cancelDataRight;
    }

    public void setCancelDataRight(boolean cancelDataRight) {
        this.cancelDataRight = cancelDataRight;
    }

    /**
     * 获取申请权限应用ID
     *
     * @return 权限应用ID
     */
    public String getPermissionItemId() {
        // A blank permission item id falls back to the fixed id in the code.
        return StringUtils.isBlank(this.permissionItemId) ? "47150e89000000ac" : this.permissionItemId;
    }

    public void setPermissionItemId(String permissionItemId) {
        this.permissionItemId = permissionItemId;
    }

    @SimplePropertyAttribute
    @SdkInternal
    public long getCacheExpireTime() {
        return cacheExpireTime;
    }

    @SdkInternal
    public void setCacheExpireTime(long cacheExpireTime) {
        this.cacheExpireTime = cacheExpireTime;
    }

    /**
     * 此逻辑为失效洪峰避免
     *
     * @return 是否达到失效阈值
     */
    @SdkInternal
    public boolean isMeetExpireThreshold() {
        // Milliseconds elapsed since cacheExpireTime.
        long expireThreshold = System.currentTimeMillis() - this.cacheExpireTime;
        Random random = new SecureRandom();
        // val lies in [1.2, 2.2), so the limit is the page cache timeout, multiplied by 1000 as
        // seconds, divided by a random factor. For example a timeout of 600 gives a limit between
        // about 272727 and 500000 milliseconds.
        Double val = random.nextDouble() + 1.2;
        if (expireThreshold > (CacheKeyUtil.getPageCacheKeyTimeout() / val * 1000)) {
            return true;
        }
        return false;
    }

    /**
     * 创建缓存恢复参数
     *
     * @return 缓存恢复参数
     */
    @SdkInternal
    public QingCachedFormParameter createQingCachedFormParameter() {
        // Passes the live custom params map, so later changes to it show in the cached parameter.
        return new QingCachedFormParameter(this.getFormId(), this.getAppId(), this.getCaption(), this.getCustomParams());
    }

    @SdkInternal
    public boolean isSendToClient() {
        return sendToClient;
    }

    @KSMethod
    public void setSendToClient(boolean sendToClient) {
        // The flag changes only when "allowformsendToClient" or "audit.enable" is "true";
        // otherwise the call is silently ignored.
        if ("true".equals(System.getProperty("allowformsendToClient"))
                || "true".equals(System.getProperty("audit.enable"))) {
            this.sendToClient = sendToClient;
        }
    }

    @SuppressWarnings("all")
    private void loadWaterMarkInfo(List<IFormPlugin> plugins, Map<String, Object> config) {

        // Returning inside the try still closes the span, so a hidden watermark adds no
        // "watermark" key and records no log.
        try (EntityTraceSpan span = EntityTracer.create("formshowparameter", "loadWaterMarkInfo")) {
            StringBuilder builder = new StringBuilder();
            builder.append("loadWaterMarkInfo  start ").append("\n");
            if (!showWaterMark) {
                return;
            }

            LoadWaterMarkInfoEventArgs e = new LoadWaterMarkInfoEventArgs(this);
            WaterMark waterMark = null;

            // Every plugin may supply a watermark through the shared args; the final one set wins,
            // and only without one is the stored setting used.
            for (IFormPlugin plugIn : plugins) {
                plugIn.setWaterMarkInfo(e);
            }

            if (e.getWaterMark() != null) {
                waterMark = e.getWaterMark();
                builder.append("LoadWaterMarkInfoEventArgs getWaterMark is --- ")
                        .append(SerializationUtils.toJsonString(waterMark))
                        .append("\n");
            } else {
                waterMark = getWaterMarkInfoFromSetting();
                builder.append("getWaterMarkInfoFromSetting is --- ").append(SerializationUtils.toJsonString(waterMark))
                        .append("\n");
            }

            IWaterMarkProxy wmservice = ServiceFactory.getService(IWaterMarkProxy.class);

            //设置水印文字
            waterMark = wmservice.setWaterMarkText(waterMark);
            config.put("watermark", waterMark);
            builder.append("return final result is --- ").append(SerializationUtils.toJsonString(waterMark)).append("\n");
            // The step log built along the way is attached only when real-time tracing is on.
            if (span.isRealtime()) {
                span.addTag("loadWaterMarkInfoLog", builder.toString());
            }
        }

    }

    private WaterMark getWaterMarkInfoFromSetting() {

        // The key is the entity type id, replaced by the bill form id for list parameters; if
        // still empty it falls back to formId, and null is returned when that is empty too.
        String formPkId = formConfig.getEntityTypeId();
        if (this instanceof ListShowParameter) {
            formPkId = ((ListShowParameter) this).getBillFormId();
        }

        if (StringUtils.isEmpty(formPkId)) {
            formPkId = formId;
        }
        log.debug("getWaterMarkInfoFromSetting formId is " + formPkId);
        if (StringUtils.isEmpty(formPkId)) {
            return null;
        }

        IWaterMarkProxy wmservice = ServiceFactory.getService(IWaterMarkProxy.class);
        return wmservice.loadFromCache(formPkId);

    }

    private void loadTabLayout(Map<String, Object> config) {
        // Nothing is added unless the form uses tab layout and TabLayoutUtil reports it enabled;
        // the current time is then sent, so the value changes on every call.
        if (!formConfig.isTabLayout()) {
            return;
        }

        if (TabLayoutUtil.enable()) {
            config.put("minorVersion", System.currentTimeMillis());
        }
    }

    /**
     * 判断当前打开的表单是否为web版本的“表单设计器”和“打印模板设计器”
     */
    private boolean isBOSDesigner() {
        // Compares against the stored form id, which setFormId keeps lower-cased.
        return "ide_formdesigner".equals(getFormId()) || "ide_printdesigner".equals(getFormId());
    }

    /**
     * A string caption is returned as is, a map is read by language, and any other type or a
     * missing caption gives null, which leaves the copied caption unchanged.
     */
    private static Object getCaptionStrFromOpenParam(Map<String, Object> openParameter) {
        // 处理标题中特殊字符传递问题
        if (openParameter.get("caption") == null) {
            return null;
        }

        if (openParameter.get("caption") instanceof String) {
            return openParameter.get("caption").toString();

        }
        //标题支持多语言，根据当前登陆语言返回标题
        else if (openParameter.get("caption") instanceof Map) {
            // For example {"zh_CN":"A","en_US":"B"} gives "B" under en_US and "A" under a language
            // with no entry, such as zh_TW.
            @SuppressWarnings("all")
            Map captionMap = (Map) openParameter.get("caption");
            @SuppressWarnings("all")
            Object str = captionMap.get(Lang.get().toString());
            return captionMap.get(Lang.get().toString()) == null ? captionMap.get(
                    Lang.zh_CN.toString()) : str;
        } else {
            return null;
        }
    }

    private static void setShareFlag(Map<String, Object> openParameter, String formId, FormShowParameter showParameter) {
        // String.valueOf turns a null flag into "null", so the blank check only skips empty or
        // whitespace flags.
        String flag = String.valueOf(openParameter.get("flag"));
        if (StringUtils.isNotBlank(flag)) {
            // The cached share flag is keyed by form id plus flag; when it resolves to share info,
            // the open map is rewritten to open that record, license checks are skipped through
            // "isIgnoreLicense", and the share id is recorded.
            String shareFlag = CacheData.getAttribute("flag", formId + flag);
            if (StringUtils.isNotBlank(shareFlag)) {
                ShareInfo shareInfo = ShareUrlService.getShareInfo(shareFlag);
                if (shareInfo != null) {
                    openParameter.put(CONSTANT_FORMID, formId);
                    openParameter.put("pkId", shareInfo.getPkId());
                    openParameter.put("Status", "2");
                    showParameter.getCustomParams().put("isIgnoreLicense", true);
                    showParameter.setShareId(shareFlag);
                }
            }
        }
    }


    // 旧版门户表单、新版门户表单在未设置超时时间时使用单独的默认值
    private int invokeTimeout = DEF_INVOKE_TIMEOUT;
    /**
     * 3 * 60 * 1000 = 180000 milliseconds; getInvokeTimeout also uses this value to tell that no
     * timeout was set.
     */
    private static final int DEF_INVOKE_TIMEOUT = 3 * 60 * 1000;// 单位：毫秒


    static {
        // Model types resolved by createFormShowParameter; "mobiletreelist" and "mobilelist" share
        // one class.
        ptypes.put("form", FormShowParameter.class);
        ptypes.put("bill", BillShowParameter.class);
        ptypes.put("base", BaseShowParameter.class);
        ptypes.put("list", ListShowParameter.class);
        ptypes.put("parameter", ParameterShowParameter.class);
        ptypes.put("kwcform", KWCFormShowParameter.class);

        ptypes.put("mobilebase", MobileBaseShowParameter.class);
        ptypes.put("mobilebill", MobileBillShowParameter.class);
        ptypes.put("mobileform", MobileFormShowParameter.class);
        ptypes.put("mobilelist", MobileListShowParameter.class);
        ptypes.put("mobiletreelist", MobileListShowParameter.class);


        // 不按 BOS 应用处理服务分组的应用
        bampMoveAppList.add("base");
        bampMoveAppList.add("cts");
        bampMoveAppList.add("secm");
        bampMoveAppList.add("customize");
        bampMoveAppList.add("open");
        bampMoveAppList.add("sbd");
        bampMoveAppList.add("mpdm");
        bampMoveAppList.add("gmc");

    }

    /**
     * 表单打开超时时间
     *
     * @return 超时时间
     */
    public int getInvokeTimeout() {
        // The portal service is looked up on every call to fetch the old and new portal form ids.
        IPortalMainFormService service = ServiceFactory.getService(IPortalMainFormService.class);
        String newPortalForm = service.getNewPortalForm();
        String oldPortalForm = service.getOldPortalForm();
        // 调用超时时间未设置，且当前formid为旧版或新版门户表单时，返回门户表单的默认值
        if (this.invokeTimeout == DEF_INVOKE_TIMEOUT &&
                (oldPortalForm.equals(this.getFormId()) || newPortalForm.equals(this.getFormId()))) {
            // Applies only while the timeout equals the default, so explicitly setting 180000 also
            // yields 300 for the portal forms.
            return 5 * 60;
        } else {
            return this.invokeTimeout;
        }
    }

    public void setInvokeTimeout(int timeout) {
        // No range check; any int is stored and later returned, except the default value as noted
        // above.
        this.invokeTimeout = timeout;
    }

    /**
     * 判断打开表单时的元数据字段是否已调整（与缓存的表单配置比较）
     * @return 返回值
     */
    public boolean isRuntimeMetaChanged() {
        // Without a loaded config there is nothing to compare, so the metadata is treated as
        // unchanged.
        if (this.getFormConfig() == null) {
            return false;
        }
        FormConfig newFormConfig = FormMetadataCache.getFormConfig(getFormId());
        // 实体类型ID不同 不能判断缓存是不是最新的
        if (!Objects.equals(newFormConfig.getEntityTypeId(), this.getFormConfig().getEntityTypeId())) {
            // Different entity types mean the two configs describe different entities, so no
            // change is reported.
            return false;
        }
        // 字段HashCode不存在时默认缓存是最新的
        if (newFormConfig.getFieldHashCode() == null) {
            return false;
        }
        if (this.getFormConfig().getFieldHashCode() == null) {
            return false;
        }
        // Reports a change only when both the version and the field hash differ. For example,
        // versions 2 and 3 with hashes "a" and "b" give true, while a version change with an equal
        // hash gives false.
        return !Objects.equals(newFormConfig.getVersion(), this.getFormConfig().getVersion())
                && !newFormConfig.getFieldHashCode().equals(this.getFormConfig().getFieldHashCode());
    }

    /**
     * 从打开参数中设置列表参数
     *
     * @param openParameter 打开参数
     * @param lShowParameter 列表显示参数
     */
    private static void setListShowParameter(Map<String, Object> openParameter, ListShowParameter lShowParameter) {
        // 获取 openParameter 中的 linkQueryPkIds 数据
        Object linkQueryPkIds = openParameter.get("linkQueryPkIds");
        // Each id from a list value is added one by one; the key itself stays in openParameter,
        // unlike the keys handled further down.
        if (linkQueryPkIds instanceof List) {
            List linkQueryPkIdList = (List)linkQueryPkIds;
            if (!linkQueryPkIdList.isEmpty()) {
                for(Object linkQueryPkId:linkQueryPkIdList) {
                    lShowParameter.addLinkQueryPkId(linkQueryPkId);
                }
            }
        }
        // 支持传linkQueryPkIds为jsonString
        if (linkQueryPkIds instanceof String && StringUtils.isNotBlank(linkQueryPkIds)) {

            // A non-blank string is parsed as a JSON array and its ids added the same way as a
            // list value.
            List linkQueryPkIdList = SerializationUtils.fromJsonString((String)linkQueryPkIds, List.class);
            if (!linkQueryPkIdList.isEmpty()) {
                for(Object linkQueryPkId:linkQueryPkIdList) {
                    lShowParameter.addLinkQueryPkId(linkQueryPkId);
                }
            }
        }
        // 获取 openParameter 中的 linkQueryPkIdIntervals 数据
        Object linkQueryPkIdIntervals = openParameter.get("linkQueryPkIdIntervals");
        // Intervals are read only when "linkQueryPkIds" is also present, and each entry must be a
        // Long array whose first two elements are passed to addLinkQueryPkId.
        if (null != linkQueryPkIds && linkQueryPkIdIntervals instanceof List) {
            List<Long[]> linkQueryPkIdIntervalList = (List<Long[]>)linkQueryPkIdIntervals;
            if (!linkQueryPkIdIntervalList.isEmpty()) {
                for(Long[] linkQueryPkIdInterval:linkQueryPkIdIntervalList) {
                    lShowParameter.addLinkQueryPkId(linkQueryPkIdInterval[0], linkQueryPkIdInterval[1]);
                }
            }
        }
        // 获取 openParameter 中的 selectedRows 数据
        Object selectedRowsVals = openParameter.get("selectedRows");
        // A list of selected rows becomes an array and the key is removed so the bean copy does
        // not handle it again.
        if (selectedRowsVals instanceof List) {
            lShowParameter.setSelectedRows(((List)selectedRowsVals).toArray());
            openParameter.remove("selectedRows");
        }
        // 获取 openParameter 中的 selectedRowCondition 数据
        Object selectedRowConditionVals = openParameter.get("selectedRowCondition");
        if (selectedRowConditionVals != null) {
            // Both the condition and row value types are registered so the serializer can rebuild
            // the nested row values from JSON.
            List<IDataEntityType> dataEntityTypes = new ArrayList<>(2);
            dataEntityTypes.add(OrmUtils.getDataEntityType(SelectedRowCondition.class));
            dataEntityTypes.add(OrmUtils.getDataEntityType(SelectedRowValue.class));
            DcJsonSerializer dcJsonSerializer = new DcJsonSerializer(dataEntityTypes);
            SelectedRowCondition selectedRowCondition =
                (SelectedRowCondition)dcJsonSerializer.deserializeFromString(selectedRowConditionVals.toString(), null);
            lShowParameter.setSelectedRowCondition(selectedRowCondition);
            openParameter.remove("selectedRowCondition");
        }
        // 获取 openParameter 中的 listFilterParameter 数据
        Object listFilterParameterVals = openParameter.get("listFilterParameter");
        // Deserialized from the value's string form like the condition above, then removed from
        // the map.
        if (listFilterParameterVals != null) {
            List<IDataEntityType> dataEntityTypes = new ArrayList<>(1);
            dataEntityTypes.add(OrmUtils.getDataEntityType(ListFilterParameter.class));
            DcJsonSerializer dcJsonSerializer = new DcJsonSerializer(dataEntityTypes);
            ListFilterParameter listFilterParameter =
                (ListFilterParameter)dcJsonSerializer.deserializeFromString(listFilterParameterVals.toString(), null);
            lShowParameter.setListFilterParameter(listFilterParameter);
            openParameter.remove("listFilterParameter");
        }
    }
}
