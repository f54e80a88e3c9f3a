/*
 * Applies a user's per-container field settings to a form view. It reads the form's client
 * metadata, finds the original child list of each configured container, and sends a reordered list
 * with hidden fields back through updateControlMetadata. getClientItems loads and parses the
 * metadata, buildItemRuntimeMeta walks it recursively to collect the containers, and
 * convertMapByList numbers each container's children so that unconfigured ones keep their original
 * order. Fields of the form itself are never reordered; instead each hidden one is updated on its
 * own.
 */
package kd.bos.form.fieldconfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 字段配置渲染
 */
@ScriptDeprecated
@SdkPublic
public class FieldConfigRenderUtils {

    /**
     * 所有控件集合
     */
    private static final String KEY_ITEMS = "items";

    /**
     * 渲染表头/表单
     *
     * @param view            页面视图
     * @param userFieldConfig 用户个性化配置：key为容器标识、value是Map集合，map的key包含：fieldKey（控件名称）、seq（序号）、hide（隐藏/显示）
     */
    public static void renderGridConfig(IFormView view, Map<String, List<Map<String, Object>>> userFieldConfig) {
        // Null or empty settings mean there is nothing to change, so no metadata is loaded.
        if (CollectionUtils.isEmpty(userFieldConfig)) {
            return;
        }
        // Only containers named in the settings are looked up in the metadata.
        Set<String> keySet = userFieldConfig.keySet();
        // 获取控件原始配置集合
        Map<String, List<Map<String, Object>>> clientItems = getClientItems(keySet, view);
        for (Map.Entry<String, List<Map<String, Object>>> config : userFieldConfig.entrySet()) {
            // 容器标识
            String key = config.getKey();
            // 容器内字段的自定义配置
            List<Map<String, Object>> fields = config.getValue();
            // 自定义配置后控件的集合
            List<Map<String, Object>> items = new ArrayList<>();
            // 获取控件原始配置集合
            List<Map<String, Object>> itemList = clientItems.get(key);
            // 将控件数组转成控件Map，并设置每个控件原始序号
            Map<String, Map<String, Object>> itemMap = convertMapByList(itemList);
            // Set once any field of this container is handled as a form-level field. Such
            // containers skip the batch update below.
            boolean isRoot = false;
            for (Map<String, Object> field : fields) {
                // Every entry must carry fieldKey, because toString is called on it directly.
                // Blank keys are ignored.
                String fieldKey = field.get("fieldKey").toString();
                if (StringUtils.isNotBlank(fieldKey)) {
                    // When the container key equals the form id, each hidden field gets vi 0 on
                    // its own, and no item list is built for that container.
                    if (key.equals(view.getFormShowParameter().getFormId())) {
                        isRoot = true;
                        // 是最外层表单的控件
                        // 只有hide不为空，并且true才需要修改，否则维持原样就好了
                        // 不显示
                        if (field.get("hide") != null && (boolean) field.get("hide")) {
                            Map<String, Object> item = new HashMap<>();
                            item.put("vi", 0);
                            view.updateControlMetadata(fieldKey, item);
                        }
                        continue;
                    }

                    // Unknown keys are missing from itemMap and are ignored. So are keys already
                    // used by an earlier entry for the same container, which means only the first
                    // of any duplicates takes effect.
                    Map<String, Object> metaItems = itemMap.get(fieldKey);

                    if (!CollectionUtils.isEmpty(metaItems)) {
                        Map<String, Object> item = new HashMap<>(metaItems);
                        if (field.get("hide") != null && (boolean) field.get("hide")) {
                            // 不显示
                            item.put("vi", 0);
                        }
                        // An entry without seq gets Integer.MAX_VALUE. For example, with children
                        // a, b, c numbered 1, 2, 3 and settings [c with seq 1, a without seq], the
                        // list becomes c(1), a(MAX_VALUE), b(2).
                        item.put("seq", field.getOrDefault("seq", Integer.MAX_VALUE));
                        items.add(item);
                        // Removing the used child leaves only the unconfigured children for the
                        // append below.
                        itemMap.remove(fieldKey);
                    }
                }
            }

            if (isRoot) {
                continue;
            }
            // Unconfigured children are placed after the configured ones and keep the seq values
            // set by convertMapByList.
            items.addAll(itemMap.values());
            // If there is no metadata and no entry matched, nothing is sent and the container
            // stays as it is.
            if (items.isEmpty()) {
                continue;
            }
            Map<String, Object> ctl = new HashMap<>();
            ctl.put("items", items);
            // 更新容器的控件顺序+隐藏显示
            view.updateControlMetadata(key, ctl);
        }
    }

    /**
     * 集合转Map
     *
     * @param itemList 原始配置
     * @return 将控件集合转成控件的Map对象
     */
    private static Map<String, Map<String, Object>> convertMapByList(List<Map<String, Object>> itemList) {
        // LinkedHashMap keeps the metadata order, so leftover children are appended in their
        // original order.
        Map<String, Map<String, Object>> itemMap = new LinkedHashMap<>();
        if (!CollectionUtils.isEmpty(itemList)) {
            int i = 1;
            for (Map<String, Object> map : itemList) {
                // seq starts at 1 and is written into the parsed metadata maps themselves. Every
                // child needs an id, and its toString becomes the map key.
                map.put("seq", i++);
                itemMap.put(map.get("id").toString(), map);
            }
        }
        return itemMap;
    }

    /**
     * 获取容器的原始配置
     *
     * @param keySet 所有容器的key
     * @param view   页面视图
     * @return 容器标识到其控件原始配置的映射
     */
    protected static Map<String, List<Map<String, Object>>> getClientItems(Set<String> keySet, IFormView view) {
        Map<String, List<Map<String, Object>>> metaMap = new HashMap<>();
        String formId = view.getFormShowParameter().getFormId();
        // 获取表单的meta信息
        MetadataService metadataService = ServiceFactory.getService(MetadataService.class);
        String metadata = metadataService.loadClientFormMeta(formId);
        // Blank metadata gives an empty map, so every non-form container then finds no children
        // and is left unchanged.
        if (StringUtils.isBlank(metadata)) {
            return metaMap;
        }
        Map<String, Object> formMetaMap = SerializationUtils.fromJsonString(metadata, Map.class);
        Map<String, List<Map<String, Object>>> itemMap = new HashMap<>();
        // 容器中不变的配置是存储在加载的元数据中的，所以从中取出原始配置
        buildItemRuntimeMeta(keySet, formMetaMap, itemMap);
        if (!CollectionUtils.isEmpty(itemMap)) {
            metaMap = new HashMap<>(itemMap);
        }
        return metaMap;
    }

    /**
     * 递归搜寻控件的原始配置，如果存在多种分组形式，则从元数据中取，注意key之间有覆盖的情况
     *
     * @param keySet  所有容器的key
     * @param meta    原始配置
     * @param itemMap 控件原始配置
     */
    private static void buildItemRuntimeMeta(Set<String> keySet, Map<String, Object> meta,
                                             Map<String, List<Map<String, Object>>> itemMap) {
        // A node with no list under items ends this branch of the recursion.
        if (meta != null && meta.containsKey(KEY_ITEMS) && meta.get(KEY_ITEMS) instanceof List) {
            List<Map<String, Object>> items = (List<Map<String, Object>>) meta.get(KEY_ITEMS);
            if (items != null && !items.isEmpty()) {
                for (Map<String, Object> item : items) {
                    // 控件有id，并且是容器类型才有items属性
                    if (item.containsKey("id") && item.containsKey(KEY_ITEMS) && keySet.contains(item.get("id"))) {
                        // 取出容器内的控件集合存放到itemMap中
                        List<Map<String, Object>> subItems = (List<Map<String, Object>>) item.get(KEY_ITEMS);
                        // Only non-empty child lists are stored, and a later container with the
                        // same id overwrites an earlier one.
                        if (!CollectionUtils.isEmpty(subItems)) {
                            itemMap.put(item.get("id").toString(), subItems);
                        }
                    }
                    // The recursion runs for every item, matched or not, so containers nested
                    // inside other containers are found too, depth first.
                    buildItemRuntimeMeta(keySet, item, itemMap);
                }
            }
        }

    }
}
