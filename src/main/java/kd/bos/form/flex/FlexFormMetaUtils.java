package kd.bos.form.flex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.CreateFlexMetaArgs;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.form.control.Control;
import kd.bos.form.field.AssistantFlexEdit;
import kd.bos.form.field.BasedataFlexEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.OrgFlexEdit;
import kd.bos.form.field.TextFlexEdit;

/**
 * Builds what a flex field shows for a set of dimensions: the controls of the dimensions (one
 * field control per property of the flex entity type, keyed by the property name
 * "$$&lt;flexKey&gt;__&lt;flexField&gt;") and the client form metadata of the flex panel, whose
 * "items" hold one panel whose "items" are the dimension fields.
 */
public final class FlexFormMetaUtils {

    private static final String ITEMS = "items";

    private FlexFormMetaUtils() {
    }

    /**
     * One control per dimension, in the flex type's order: organization, assistant and basedata
     * dimensions get their flex F7 controls, the other dimensions a flex text control.
     */
    public static List<Control> getFlexControl(CreateFlexMetaArgs args) {
        List<IDataEntityProperty> properties = getFlexProperties(args);
        List<Control> controls = new ArrayList<>(properties.size());
        for (IDataEntityProperty property : properties) {
            controls.add(createControl(property));
        }
        return controls;
    }

    /**
     * Client metadata of the flex panel: {"items": [{"id": flexKey, "type": "flexpanel", "items":
     * [field, ...]}]}. Each field has its id (the control key), caption, type "fieldap" and the
     * editor under "item" (editor type, id, must-input flag, and showFrequent for the ids the
     * arguments flag as frequent).
     */
    public static Map<String, Object> getClientFormMeta(CreateFlexMetaArgs args) {
        List<IDataEntityProperty> properties = getFlexProperties(args);
        Set<Long> frequentIds = args.getShowFrequentIds() == null ? new HashSet<>(0)
                : new HashSet<>(args.getShowFrequentIds());
        Map<String, Long> propertyIds = getPropertyIds(args);

        List<Map<String, Object>> fields = new ArrayList<>(properties.size());
        for (IDataEntityProperty property : properties) {
            Map<String, Object> editor = new HashMap<>(8);
            editor.put("type", getEditorType(property));
            editor.put("id", property.getName());
            editor.put("mi", isMustInput(property));
            Long flexPropertyId = propertyIds.get(property.getName());
            if (flexPropertyId != null && frequentIds.contains(flexPropertyId)) {
                editor.put("showFrequent", true);
            }

            Map<String, Object> field = new HashMap<>(8);
            field.put("id", property.getName());
            field.put("type", "fieldap");
            LocaleString caption = property.getDisplayName();
            field.put("caption", caption == null ? new LocaleString(property.getName()) : caption);
            field.put("item", editor);
            fields.add(field);
        }

        Map<String, Object> panel = new HashMap<>(4);
        panel.put("id", args.getFlexKey());
        panel.put("type", "flexpanel");
        panel.put(ITEMS, fields);
        List<Map<String, Object>> panels = new ArrayList<>(1);
        panels.add(panel);

        Map<String, Object> meta = new HashMap<>(2);
        meta.put("id", args.getFlexKey());
        meta.put(ITEMS, panels);
        return meta;
    }

    private static List<IDataEntityProperty> getFlexProperties(CreateFlexMetaArgs args) {
        List<Long> ids = args.getFlexPropertyIds();
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>(0);
        }
        MainEntityType type = FlexEntityMetaUtils.getBasedataPropFlexEntityType(args.getFormId(), args.getFlexKey(),
                args.getFlexTypeId(), ids);
        if (type == null) {
            return new ArrayList<>(0);
        }
        Iterable<? extends IDataEntityProperty> all = type instanceof FlexEntityType
                ? ((FlexEntityType) type).getOrderProperties() : type.getProperties();
        List<IDataEntityProperty> dimensions = new ArrayList<>();
        for (IDataEntityProperty property : all) {
            // only the dimensions: not the key, nor the record id kept beside a basedata dimension
            String name = property.getName();
            if (name != null && name.startsWith("$$") && !name.endsWith("_id")) {
                dimensions.add(property);
            }
        }
        return dimensions;
    }

    /**
     * Control key of each wanted flex property, mapped to the property's id.
     */
    private static Map<String, Long> getPropertyIds(CreateFlexMetaArgs args) {
        Map<String, Long> ids = new HashMap<>();
        List<Long> wanted = args.getFlexPropertyIds();
        for (FlexProperty flexProperty : FlexEntityMetaUtils.getFlexProperties(args.getFlexTypeId())) {
            if (wanted.contains(flexProperty.getId())) {
                ids.put(String.format("$$%s__%s", args.getFlexKey(), flexProperty.getFlexField()), flexProperty.getId());
            }
        }
        return ids;
    }

    private static Control createControl(IDataEntityProperty property) {
        FieldEdit control;
        if (property instanceof OrgProp) {
            control = new OrgFlexEdit();
        } else if (property instanceof AssistantProp) {
            control = new AssistantFlexEdit();
        } else if (property instanceof BasedataProp) {
            control = new BasedataFlexEdit();
        } else {
            control = new TextFlexEdit();
        }
        control.setKey(property.getName());
        control.setFieldKey(property.getName());
        control.setDisplayName(property.getDisplayName());
        return control;
    }

    private static String getEditorType(IDataEntityProperty property) {
        if (property instanceof OrgProp) {
            return "org";
        } else if (property instanceof AssistantProp) {
            return "assistant";
        } else if (property instanceof BasedataProp) {
            return "basedata";
        }
        return "text";
    }

    private static boolean isMustInput(IDataEntityProperty property) {
        if (property instanceof FieldProp) {
            return ((FieldProp) property).isMustInput();
        }
        if (property instanceof BasedataProp) {
            return ((BasedataProp) property).isMustInput();
        }
        return false;
    }
}
