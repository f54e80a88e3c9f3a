// Stand-in for the platform's RefEntityTypeCache: reference types of entities, built from the entity types registered in EntityMetadataCache and kept until the registered type changes.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class RefEntityTypeCache {
    private static final Map<String, RefEntityType> cache = new ConcurrentHashMap<>();
    private static final Map<String, MainEntityType> sources = new ConcurrentHashMap<>();

    /**
     * The reference type of the entity: same name, caption and keys, holding the head fields (and,
     * with includeEntries, the entries too). A registered RefEntityType is returned as it is.
     */
    public static RefEntityType getRefEntityType(String entityNumber, boolean includeEntries) {
        MainEntityType source = EntityMetadataCache.getDataEntityType(entityNumber);
        if (source instanceof RefEntityType) {
            return (RefEntityType) source;
        }
        String key = entityNumber.toLowerCase() + (includeEntries ? "#entries" : "");
        RefEntityType ref = cache.get(key);
        if (ref == null || sources.get(key) != source) {
            ref = build(source, includeEntries);
            cache.put(key, ref);
            sources.put(key, source);
        }
        return ref;
    }

    private static RefEntityType build(MainEntityType source, boolean includeEntries) {
        RefEntityType ref = new RefEntityType(source.getName());
        copyKeys(source, ref);
        for (IDataEntityProperty p : source.getProperties()) {
            if (includeEntries || !(p instanceof ICollectionProperty)) {
                ref.registerProperty(p);
            }
        }
        return ref;
    }

    /** Copies the caption, storage settings and key fields of source onto target (as far as target's kind has them). */
    static void copyKeys(MainEntityType source, MainEntityType target) {
        target.setDisplayName(source.getDisplayName());
        target.setAlias(source.getAlias());
        target.setDBRouteKey(source.getDBRouteKey());
        target.setAppId(source.getAppId());
        target.setPermissionControlType(source.getPermissionControlType());
        target.setMainOrg(source.getMainOrg());
        target.setVersionControl(source.getVersionControl());
        if (source instanceof BillEntityType && target instanceof BillEntityType) {
            BillEntityType bill = (BillEntityType) source;
            BillEntityType to = (BillEntityType) target;
            to.setBillNo(bill.getBillNo());
            to.setBillStatus(bill.getBillStatus());
            to.setBillType(bill.getBillType());
        }
        if (source instanceof BasedataEntityType && target instanceof BasedataEntityType) {
            BasedataEntityType bd = (BasedataEntityType) source;
            BasedataEntityType to = (BasedataEntityType) target;
            to.setNumberProperty(bd.getNumberProperty());
            to.setNameProperty(bd.getNameProperty());
            to.setSearchNumberKey(bd.getSearchNumberKey());
            to.setMasteridPropName(bd.getMasteridPropName());
            to.setMasteridType(bd.getMasteridType());
            to.setFlexProperty(bd.getFlexProperty());
            to.setForbidStatus(bd.getForbidStatus());
            to.setInheritPath(bd.getInheritPath());
            to.getBasedataControllersProp().addAll(bd.getBasedataControllersProp());
        }
    }
}
