/*
 * Loads one business data object through cache-backed reads. Each overload turns an entity name
 * into a DynamicObjectType, either the full type or one cut down to the listed properties, and
 * then loads by primary key or by filters. The filter path first asks DataEntityCacheManager for
 * primary keys cached for those filters. Only when there are none does it query ids through the
 * ORM, and it stores them before loading the objects from the cache.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkService;

/**
 * 业务数据服务类。提供业务数据操作接口
 */
@KSObject
@SdkService(name = "业务数据服务")
@ScriptDeprecated
public class CoreBusinessDataServiceHelper {

    private static final String BUSINESS_DATA_SERVICE_HELPER_LOAD = "BusinessDataServiceHelper.load";

    private static Log log = LogFactory.getLog(CoreBusinessDataServiceHelper.class);

    /**
     * A zero-length array used only so that toArray returns a DynamicObject[].
     */
    private static final DynamicObject[] emptyObjects = new DynamicObject[0];

    /**
     * 携带缓存的单表查询的方法
     *
     * @param pk           主键id
     * @param entityName   表名称
     * @return             该条数据
     */
    public static DynamicObject loadSingleFromCache(final Object pk, final String entityName) {
        // The full entity type, so the loaded object carries every property.
        final DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        return loadSingleFromCache(pk, type);
    }

    /**
     * 携带缓存的单表查询的方法
     *
     * @param pk               主键值
     * @param entityName       表名称
     * @param selectProperties 字段值，多个字段以逗号隔开
     * @return                 该条数据
     */
    @KSMethod
    public static DynamicObject loadSingleFromCache(final Object pk, final String entityName,
            final String selectProperties) {
        // A type holding only the listed properties, so the object loaded carries just those
        // fields.
        DynamicObjectType type = getSubEntityType(entityName, selectProperties);
        return loadSingleFromCache(pk, type);
    }


    private static DynamicObjectType getSubEntityType(String entityName, String selectProperties) {
        // "name, number" becomes {"name", "number"} after trimming, and repeated names collapse in
        // the set; selectProperties must not be null.
        String[] properties = selectProperties.split(",");
        final Set<String> select = new HashSet<>(properties.length);
        for(String prop: properties){
            select.add(prop.trim());
        }
        return EntityMetadataCache.getSubDataEntityType(entityName, select);
    }

    public static DynamicObject loadSingleFromCache(final String entityName, QFilter[] filters){
        final DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        return loadSingleFromCache(filters, type);
    }

    @KSMethod
    public static DynamicObject loadSingleFromCache(final String entityName, final String selectProperties, QFilter[] filters){
        final DynamicObjectType type = getSubEntityType(entityName, selectProperties);
        return loadSingleFromCache(filters, type);
    }

    /**
     * The result depends only on the filters and the type; when several rows match, only one
     * object is returned.
     */
    private static DynamicObject loadSingleFromCache(QFilter[] filters, DynamicObjectType type) {
        List<Object> idList = new ArrayList<>();
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);
        // Only null starts a database query; an empty array cached from an earlier query is used
        // as it is.
        Object[] pks = cacheManager.getCachePks(filters);
        if (pks == null) {
            try (DataSet ds = ORM.create().queryDataSet("BusinessDataServiceHelper.LoadFromCache"
                    , type.getName() /* entityName*/
                    , "id" /*selectProperties*/,
                    filters, null, -1, WithEntityEntryDistinctable.get())) {
                // Only "id" is selected, so column 0 of each row is the primary key.
                ds.forEach(row -> idList.add(row.get(0)));
            }
            pks = idList.toArray();
            // Later calls with the same filters skip the query, and a cached empty result also
            // skips it.
            cacheManager.putCachePks(filters, pks);
        }
        Map<Object, DynamicObject> mapObject = BusinessDataReader.loadFromCache(pks, type);
        // Returns the first value the map yields when several keys match, and null when nothing
        // matched.
        return mapObject.size() > 0 ? mapObject.values().toArray(emptyObjects)[0] : null;
    }



    @KSMethod
    public static DynamicObject loadSingleFromCache(final Object pk, final DynamicObjectType type) {
        // The returned map is looked up by pk, so pk must equal the loaded key's type and value;
        // otherwise the method returns null.
        Map<Object, DynamicObject> rets = BusinessDataReader.loadFromCache(new Object[]{pk}, type);
        return rets.get(pk);
    }
}
