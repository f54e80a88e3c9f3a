/*
 * Reads runtime form metadata through one static entry point. Almost every accessor forwards to a
 * single IFormMetadataProvide that is chosen lazily on first use; some calls lowercase the form or
 * entity id and others pass it unchanged. getFormConfig adds a step for forms whose app is in a
 * fixed list: it asks the metadata service to rebuild that form's runtime metadata and then reads
 * it again. getFormAppId falls back to gray-upgrade records when metadata is missing,
 * getEntityTypeTree turns an entity type into a display tree, and eviction is delegated to
 * FormMetadataLocalCache.
 */
package kd.bos.form;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.gray.MetaGrayInfo;
import kd.bos.entity.operate.IOperate;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.bos.instance.AppGroup;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metagray.MetaGrayService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.sharemeta.ShareMetaUtil;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FormMetadataCache
{
    /**
     * Shared by every caller in the process; null means no provider has been chosen yet, so
     * getFormMetadataProvide picks one on its next call.
     */
    private static IFormMetadataProvide provide = null;
    private static Log log = LogFactory.getLog(FormMetadataCache.class);
    /**
     * App ids whose forms get a runtime metadata rebuild on every getFormConfig call; matching is
     * exact, so the case must agree with the app id held in the config.
     */
    private static Set<String> bampMoveAppList = new HashSet(7);
    private static MetadataService metadataService = ServiceFactory.getService(MetadataService.class);

    static {
        bampMoveAppList.add("base");
        bampMoveAppList.add("cts");
        bampMoveAppList.add("secm");
        bampMoveAppList.add("customize");
        bampMoveAppList.add("open");
        bampMoveAppList.add("sbd");
        bampMoveAppList.add("mpdm");
        bampMoveAppList.add("gmc");
    }

    @SdkInternal
    public static IFormMetadataProvide getFormMetadataProvide()
    {
        // With shared metadata enabled, the provider class is created by name through
        // TypesContainer; otherwise the local FormMetadataProvide is used. The choice stays in
        // place until setFormMetadataProvide replaces it.
        if (provide == null) {
            if (ShareMetaUtil.enableShareMeta())
            {
                provide = (IFormMetadataProvide)TypesContainer.createInstance("kd.bos.form.FormMetadataShareProvider");
            } else {
                provide = new FormMetadataProvide();
            }
        }
        return provide;
    }

    @SdkInternal
    public static void setFormMetadataProvide(IFormMetadataProvide pro) {
        // Replaces whichever provider is in use for all callers; passing null makes the next
        // access choose again.
        provide = pro;
    }

    public static String getFormAppId(String formId) {
        try {
            FormConfig formConfig = getFormConfig(formId);
            // A missing config surfaces as NullPointerException, which the KDException handler
            // below does not catch.
            if (formConfig == null) {
                throw new NullPointerException();
            }
            return formConfig.getAppId();
        } catch (KDException e) {
            String appId = "";
            // The fallback applies only to the metaNotFound error code while a gray upgrade is
            // active. Any other KDException leaves appId empty and is rethrown unchanged.
            if ((e.getErrorCode().getCode().equals(BosErrorCode.metaNotFound.getCode())) && (AppGroup.isGrayUpgrade()))
            {
                MetaGrayService mgs = new MetaGrayService();
                MetaGrayInfo mgi = mgs.getMetaGrayInfo(formId);
                if (mgi != null) {
                    appId = mgi.getMainAppId();
                }
                log.info("traceid:{} formid:{} - getFormConfig metaNotFound, getMetaGrayInfo(t_meta_graymeta).appId:{}", new Object[] { RequestContext.get().getTraceId(), formId, appId });
            }
            // The original exception is also rethrown when no gray record exists or its main app
            // id is blank.
            if (StringUtils.isBlank(appId)) {
                throw e;
            }
            return appId;
        }
    }

    public static FormConfig getFormConfig(String formId)
    {

        if (formId == null) {
            throw new IllegalArgumentException(" getFormConfig(String formId), formId==null");
        }
        // The lookup key is lowercased, while the rebuild below receives formId in its original
        // case.
        FormConfig formConfig = getFormMetadataProvide().getFormConfig(formId.toLowerCase());
        // If the rebuild returns null, the config read before it is returned instead.
        if ((formConfig != null) && (isBAMPMoveApp(formConfig.getAppId()))) {
            FormConfig moveFormConfig = rebuildBAMPMetadata(formId);
            if (moveFormConfig != null) {
                formConfig = moveFormConfig;
            }
        }
        return formConfig;
    }

    public static FormRoot getRootControl(String formId) {
        return getFormMetadataProvide().getRootControl(formId.toLowerCase());
    }

    public static Map<String, String> getRuntimeTermValue(String formNumber, String resId) {
        return getFormMetadataProvide().getRuntimeTermValue(formNumber, resId);
    }

    public static String getEntityNumber(String layoutNumber) {
        return getFormMetadataProvide().getEntityNumber(layoutNumber);
    }

    @SdkInternal
    public static List<String> getHeadDecimalFields(String formId) {
        return getFormMetadataProvide().getHeadDecimalFields(formId.toLowerCase());
    }

    @SdkInternal
    public static List<String> getHeadDateTimeFields(String formId) {
        return getFormMetadataProvide().getHeadDateTimeFields(formId.toLowerCase());
    }

    /**
     * Unlike getFormConfig, neither formId nor key is lowercased before it reaches the provider.
     */
    public static <T extends Control> T getControl(String formId, String key) {
        return getFormMetadataProvide().getControl(formId, key);
    }

    @SdkInternal
    public static BinderMap getBinderMap(String formId) {
        return getFormMetadataProvide().getBinderMap(formId);
    }

    @SdkInternal
    public static Map<String, List<AbstractRule>> getAllEntityRules(String formId) {
        return getFormMetadataProvide().getAllEntityRules(formId);
    }

    /**
     * Both the entity id and the operation key are lowercased before the provider sees them.
     */
    public static IOperate getFormOperation(String entityId, String operationKey) {
        return getFormMetadataProvide().getFormOperation(entityId.toLowerCase(), operationKey.toLowerCase());
    }

    @SdkInternal
    public static AbstractOperateWebApi getFormOperationApi(String entityId, String opNumber) {
        return getFormMetadataProvide().getFormOperationApi(entityId.toLowerCase(), opNumber.toLowerCase());
    }

    @SdkInternal
    public static String getFormPluginScripts(String formId, String key) {
        return getFormMetadataProvide().getFormPluginScripts(formId, key);
    }

    public static Map<String, Object> getMobFilterMeta(String formId) {
        return getFormMetadataProvide().getMobFilterMeta(formId);
    }

    public static Map<String, Object> getMobListMeta(String formId) {
        return getFormMetadataProvide().getMobListMeta(formId);
    }

    public static Map<String, Object> getListMeta(String formId) {
        return getFormMetadataProvide().getListMeta(formId);
    }

    public static Map<String, Object> getFilterMeta(String formId) {
        return getFormMetadataProvide().getFilterMeta(formId);
    }

    @SdkInternal
    public static Map<String, Object> getListToolBar(String formId) {
        return getFormMetadataProvide().getListToolBar(formId);
    }

    public static Object getListQingView(String billFormId) {
        return getFormMetadataProvide().getListQingView(billFormId);
    }

    public static FormConfig getListFormConfig(String formId) {
        return getFormMetadataProvide().getListFormConfig(formId);
    }

    public static FormConfig getMobListFormConfig(String formId) {
        return getFormMetadataProvide().getMobListFormConfig(formId);
    }

    /**
     * The root uses the type name as its id and the display name's default item as its text,
     * falling back to the name when there is no display name.
     */
    public static TreeNode getEntityTypeTree(EntityType dt) {
        TreeNode root = new TreeNode();

        root.setId(dt.getName());
        if (dt.getDisplayName() != null)
            root.setText(dt.getDisplayName().getDefaultItem());
        else
            root.setText(dt.getName());
        addNodes(dt, root, null);
        return root;
    }

    /**
     * Adds one child for every property of dt; properties of other kinds still get a node, but
     * with no id or text. Only basedata ids carry the dotted prefix. For example, basedata
     * "customer" holding basedata "group" gives the ids "customer" and "customer.group", but a
     * field "name" under "customer" keeps the id "name". Entry item types are walked with the
     * prefix reset, and the root passed in is returned.
     */
    private static TreeNode addNodes(IDataEntityType dt, TreeNode root, String parentKey) {
        String id = null;
        for (IDataEntityProperty prop : dt.getProperties()) {
            TreeNode node = new TreeNode();
            if (StringUtils.isBlank(parentKey))
                id = prop.getName();
            else {
                id = parentKey + "." + prop.getName();
            }
            if ((prop instanceof BasedataProp)) {
                node.setId(id);
                node.setText(((BasedataProp)prop).getDisplayName().getDefaultItem());
                addNodes((IDataEntityType)((BasedataProp)prop).getComplexType(), node, id);
            } else if ((prop instanceof FieldProp)) {
                node.setId(prop.getName());
                node.setText(((FieldProp)prop).getDisplayName().getDefaultItem());
            } else if ((prop instanceof EntryProp)) {
                node.setId(prop.getName());
                node.setText(((EntryProp)prop).getDisplayName().getDefaultItem());
                addNodes((IDataEntityType)((EntryProp)prop).getItemType(), node, null);
            }
            root.addChild(node);
        }
        return root;
    }

    @SdkInternal
    public static void removeLocalCache(String number) {
        // Clears the entries stored under an empty app group.
        removeLocalCache("", number);
    }

    @SdkInternal
    public static void removeLocalCache(String appGroup, String number) {
        FormMetadataLocalCache.remove(appGroup, number);
    }

    /**
     * Blank ids skip the rebuild. Otherwise the service is asked to rebuild first, and only then
     * is the provider queried again with the lowercased id.
     */
    private static FormConfig rebuildBAMPMetadata(String formId) {
        if (StringUtils.isBlank(formId)) {
            return null;
        }
        log.info(String.format("rebuildBAMPMetadata,formId:%s", new Object[] { formId }));

        metadataService.rebuildFormRuntimeMeta(formId);
        return getFormMetadataProvide().getFormConfig(formId.toLowerCase());
    }

    private static boolean isBAMPMoveApp(String bizappId) {
        if (bampMoveAppList.contains(bizappId)) {
            return true;
        }
        return false;
    }
}
