/*
 * Tests the loadSingleFromCache overloads of CoreBusinessDataServiceHelper against records saved
 * with ORM. It loads by primary key with an optional property list, and by filters with or without
 * a property list. Each test makes its own entity name after TestHost.reset, so ids cached for
 * another test's filters do not apply. The filter test shows that the ids found for a filter are
 * cached and reused, while the objects themselves are read again.
 */
package kd.bos.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.testing.TestHost;

/** CoreBusinessDataServiceHelper reading the business data put into the ORM store. */
class CoreBusinessDataServiceHelperTest {

    /**
     * Entity type of the current test, set by entity() and used by save().
     */
    private MainEntityType type;

    @BeforeEach
    void setUp() {
        TestHost.reset();
    }

    /** A fresh entity (Long pk "id", number, name) per test, so no cached ids carry over. */
    private void entity(String name) {
        type = TestHost.entity(name, "number", "name");
        // A Long primary key id is added after the number and name String properties.
        DynamicSimpleProperty id = new DynamicSimpleProperty("id", Long.class);
        id.setPrimaryKey(true);
        type.registerProperty(id);
    }

    private DynamicObject save(long id, String number, String name) {
        DynamicObject obj = new DynamicObject(type);
        obj.set("id", id);
        obj.set("number", number);
        obj.set("name", name);
        // Saving an existing id again replaces the stored values, which the filter test relies on.
        ORM.create().save(obj);
        return obj;
    }

    @Test
    void loadsStoredDataByPkAndByFilters() {
        entity("bdata_material");
        save(1L, "M001", "bolt");
        DynamicObject nut = save(2L, "M002", "nut");

        DynamicObject loaded = CoreBusinessDataServiceHelper.loadSingleFromCache(2L, "bdata_material");
        assertEquals("nut", loaded.get("name"));
        // A loaded object is marked as coming from the database.
        assertTrue(loaded.getDataEntityState().getFromDatabase());
        loaded.set("name", "changed");
        assertEquals("nut", nut.get("name"), "what a load hands out is a copy");
        // In the list " name , name" the spaces and the repeated name are tolerated; id is kept
        // and number is left out.
        DynamicObject named = CoreBusinessDataServiceHelper.loadSingleFromCache(1L, "bdata_material", " name , name");
        assertEquals("bolt", named.get("name"));
        assertTrue(named.containsProperty("id"));
        assertFalse(named.containsProperty("number"));
        QFilter[] byNumber = {new QFilter("number", "=", "M002")};
        // A filter on number finds the record; getPkValue gives the Long id 2.
        assertEquals(2L, CoreBusinessDataServiceHelper.loadSingleFromCache("bdata_material", byNumber).getPkValue());
        DynamicObject numberOnly = CoreBusinessDataServiceHelper.loadSingleFromCache("bdata_material", "number",
                new QFilter[] {new QFilter("name", "=", "bolt")});
        assertEquals("M001", numberOnly.get("number"));
        assertFalse(numberOnly.containsProperty("name"));
    }

    @Test
    void filterQueriesReuseTheIdsCachedForTheSameFilters() {
        entity("bdata_cached");
        save(1L, "C001", "washer");

        // No screw exists yet, so null is returned and an empty id list is cached for this filter.
        assertNull(CoreBusinessDataServiceHelper.loadSingleFromCache("bdata_cached", new QFilter[] {new QFilter("name", "=", "screw")}));
        save(2L, "C002", "screw");
        // the empty id list cached for these filters is used as it is
        assertNull(CoreBusinessDataServiceHelper.loadSingleFromCache("bdata_cached", new QFilter[] {new QFilter("name", "=", "screw")}));
        // A different filter has no cached ids, so the newly saved screw is found.
        assertEquals(2L, CoreBusinessDataServiceHelper.loadSingleFromCache("bdata_cached",
                new QFilter[] {new QFilter("number", "=", "C002")}).getPkValue());

        QFilter[] all = {new QFilter("number", "like", "C%")};
        // like C% matches ids 1 and 2; the first, 1, is returned.
        assertEquals(1L, CoreBusinessDataServiceHelper.loadSingleFromCache("bdata_cached", all).getPkValue());
        // cached ids still load the objects' current values
        save(1L, "C001", "washer M8");
        assertEquals("washer M8", CoreBusinessDataServiceHelper.loadSingleFromCache("bdata_cached", all).get("name"));
    }

    @Test
    void pkMustMatchTheStoredKeyInTypeAndValue() {
        entity("bdata_pk");
        save(7L, "P007", "pin");

        // The String "7" does not match the Long key 7, so null is returned.
        assertNull(CoreBusinessDataServiceHelper.loadSingleFromCache("7", "bdata_pk"));
        // No record has id 8.
        assertNull(CoreBusinessDataServiceHelper.loadSingleFromCache(8L, "bdata_pk"));
        // Loading by key with a property list returns the stored name.
        assertEquals("pin", CoreBusinessDataServiceHelper.loadSingleFromCache(7L, "bdata_pk", "name").get("name"));
    }
}
