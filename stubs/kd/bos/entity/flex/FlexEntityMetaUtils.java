// Stand-in for the platform's FlexEntityMetaUtils: flex types registered by the host, the properties made for their dimensions and the flex entity types built from them; plus the flex log switches (system properties).
package kd.bos.entity.flex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class FlexEntityMetaUtils {
    /** The entity that holds assistant-data items. */
    public static final String ASSISTANT_ENTITY = "bos_assistantdata_detail";
    /** The organization entity; org dimensions get an org property. */
    public static final String ORG_ENTITY = "bos_org";

    private static final Log log = LogFactory.getLog(FlexEntityMetaUtils.class);
    private static final Map<Integer, FlexType> flexTypes = new ConcurrentHashMap<>();

    public static void registerFlexType(FlexType flexType) {
        flexTypes.put(flexType.getId(), flexType);
    }

    /** The registered flex type; a missing one is an error naming the id. */
    public static FlexType getFlexType(int flexTypeId) {
        FlexType type = flexTypes.get(flexTypeId);
        if (type == null) {
            throw new KDBizException("flex type not found: " + flexTypeId);
        }
        return type;
    }

    /** The dimensions of the flex type, in order; empty for an unknown type. */
    public static List<FlexProperty> getFlexProperties(int flexTypeId) {
        FlexType type = flexTypes.get(flexTypeId);
        return type == null ? new ArrayList<>() : new ArrayList<>(type.getFlexProperties());
    }

    /** The dimension with the field key among all registered flex types, or null. */
    public static FlexProperty getFlexProperty(String flexField) {
        for (FlexType type : flexTypes.values()) {
            for (FlexProperty fp : type.getFlexProperties()) {
                if (fp.getFlexField() != null && fp.getFlexField().equals(flexField)) {
                    return fp;
                }
            }
        }
        return null;
    }

    /**
     * The property of a dimension, named "$$<propKey>__<flexField>" and captioned with the
     * dimension's name: value type "1" a basedata property (an org property for the org entity) of
     * the source entity, "2" an assistant-data property of the source group, anything else text.
     */
    public static DynamicProperty createProperty(String propKey, FlexProperty fp) {
        String name = String.format("$$%s__%s", propKey, fp.getFlexField());
        DynamicProperty prop;
        if (FlexProperty.VALUETYPE_BASEDATA.equals(fp.getValueType())) {
            prop = ORG_ENTITY.equals(fp.getValueSource()) ? new OrgProp(name, fp.getValueSource())
                    : new BasedataProp(name, fp.getValueSource());
            ((BasedataProp) prop).setDisplayProp(fp.getDisplayStyle() == null ? null
                    : fp.getDisplayStyle().getDisplayProperty());
        } else if (FlexProperty.VALUETYPE_ASSISTANT.equals(fp.getValueType())) {
            AssistantProp asst = new AssistantProp(name, ASSISTANT_ENTITY);
            asst.setAsstTypeId(fp.getValueSource());
            asst.setDisplayProp(fp.getDisplayStyle() == null ? null : fp.getDisplayStyle().getDisplayProperty());
            prop = asst;
        } else {
            prop = new TextProp(name);
        }
        LocaleString caption = fp.getName();
        prop.setDisplayName(caption);
        return prop;
    }

    /**
     * A new flex entity type for the flex field propKey of the entity: a long primary key "id",
     * then one property per given dimension id of the flex type, in the type's order; each basedata
     * dimension has its record id beside it ("<name>_id", a long). Ids that are no dimension of the
     * type are skipped.
     */
    public static FlexEntityType getBasedataPropFlexEntityType(String entityNumber, String propKey, int flexTypeId,
            List<Long> flexPropertyIds) {
        FlexEntityType type = new FlexEntityType(entityNumber + "__" + propKey);
        type.setFlexTypeId(flexTypeId);
        LongProp pk = new LongProp("id");
        pk.setPrimaryKey(true);
        type.registerProperty(pk);
        for (FlexProperty fp : getFlexProperties(flexTypeId)) {
            if (flexPropertyIds == null || !flexPropertyIds.contains(fp.getId())) {
                continue;
            }
            type.getFlexProperties().add(fp);
            DynamicProperty prop = createProperty(propKey, fp);
            type.registerProperty(prop);
            if (prop instanceof BasedataProp) {
                type.registerProperty(new LongProp(((BasedataProp) prop).getRefIdPropName()));
            }
        }
        return type;
    }

    /** True when flex tracing is on (system property "flex.outlog"). */
    public static boolean isOutLog() {
        return Boolean.getBoolean("flex.outlog");
    }

    /** Writes a flex trace line when tracing is on. */
    public static void outLog(String type, String method, String message) {
        if (isOutLog()) {
            log.info(String.format("%s.%s: %s", type, method, message));
        }
    }

    /** True when flex models are released through the page cache (system property "flex.cache.release"). */
    public static boolean isFlexCacheRelease() {
        return Boolean.getBoolean("flex.cache.release");
    }

    /** True when lists load flex basedata in one batch per page (system property "flex.list.batchload"). */
    public static boolean isFlexListBatchLoad() {
        return Boolean.getBoolean("flex.list.batchload");
    }
}
