// Stand-in for the platform's NameVersionService: the name history of basedata records (registered by the host), giving a record with the name in effect on a date.
package kd.bos.entity.nameversion;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.MainEntityType;

public class NameVersionService {
    private static final NameVersionService INSTANCE = new NameVersionService();

    /** entity number (lower case) -> record id (as text) -> effective date -> name. */
    private final Map<String, Map<String, TreeMap<Date, LocaleString>>> histories = new ConcurrentHashMap<>();

    public static NameVersionService getInstance() {
        return INSTANCE;
    }

    /** Records that from the date on, the record of the entity is called name. */
    public void registerNameVersion(String entityNumber, Object pk, Date effectiveDate, LocaleString name) {
        histories.computeIfAbsent(entityNumber.toLowerCase(), k -> new ConcurrentHashMap<>())
                .computeIfAbsent(String.valueOf(pk), k -> new TreeMap<>()).put(effectiveDate, name);
    }

    /** True when names of the entity's records are versioned (some history is registered for it). */
    public boolean enableNameVersionControl(String entityNumber) {
        return entityNumber != null && histories.containsKey(entityNumber.toLowerCase());
    }

    /**
     * The record with the name in effect on the date (a copy; the record itself is not changed);
     * the record as given when it has no name in effect then.
     */
    public DynamicObject getNameVersionData(DynamicObject data, Date date) {
        if (data == null || date == null) {
            return data;
        }
        DynamicObjectType type = data.getDataEntityType();
        Map<String, TreeMap<Date, LocaleString>> byPk = histories.get(type.getName().toLowerCase());
        TreeMap<Date, LocaleString> history = byPk == null ? null : byPk.get(String.valueOf(data.getPkValue()));
        Map.Entry<Date, LocaleString> inEffect = history == null ? null : history.floorEntry(date);
        if (inEffect == null) {
            return data;
        }
        DynamicObject copy = new DynamicObject(type);
        for (IDataEntityProperty p : type.getProperties()) {
            copy.set(p.getName(), data.get(p.getName()));
            if (data.containsProperty(p.getName() + "_id")) {
                copy.set(p.getName() + "_id", data.get(p.getName() + "_id"));
            }
        }
        String nameKey = type instanceof BasedataEntityType && ((BasedataEntityType) type).getNameProperty() != null
                ? ((BasedataEntityType) type).getNameProperty() : "name";
        Object current = data.get(nameKey);
        copy.set(nameKey, current instanceof String ? inEffect.getValue().getLocaleValue() : inEffect.getValue());
        return copy;
    }

    /**
     * The record with the name in effect on the date held by the row's bill in its version-control
     * field (the row's head is found through its parents); the record as given without such a date.
     */
    public DynamicObject getNameVersionData(DynamicObject data, DynamicObject row) {
        DynamicObject head = row;
        List<Object> seen = new ArrayList<>();
        while (head != null && !seen.contains(head)) {
            seen.add(head);
            Object parent = head.getParent();
            if (parent instanceof DynamicObjectCollection) {
                parent = ((DynamicObjectCollection) parent).getParent();
            }
            if (!(parent instanceof DynamicObject)) {
                break;
            }
            head = (DynamicObject) parent;
        }
        if (head == null || !(head.getDataEntityType() instanceof MainEntityType)) {
            return data;
        }
        String versionControl = ((MainEntityType) head.getDataEntityType()).getVersionControl();
        if (versionControl == null || !head.containsProperty(versionControl)) {
            return data;
        }
        Object date = head.get(versionControl);
        return date instanceof Date ? getNameVersionData(data, (Date) date) : data;
    }
}
