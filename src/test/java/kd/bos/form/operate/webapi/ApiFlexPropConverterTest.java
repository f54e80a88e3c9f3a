/*
 * Checks that flex values posted through the web API by dimension numbers end up as stored flex
 * ids. A bill model from FlexEditTest.fixture gets a basedata converter for material and a flex
 * converter for aux, both registered in one ApiPropConvertContext that collects row errors. The
 * converters run in two passes like the web API: each converter begins parsing every row and then
 * ends parsing, and only after that does each set its values. tearDown clears FlexService so flex
 * values saved here aren't seen by other tests.
 */
package kd.bos.form.operate.webapi;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.property.FlexProp;
import kd.bos.flex.FlexService;
import kd.bos.form.field.FlexEditTest;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.orm.ORM;
import kd.bos.testing.TestHost;

/** Flex values posted through the web API by dimension numbers become stored flex ids. */
public class ApiFlexPropConverterTest {

    @AfterEach
    public void tearDown() {
        FlexService.clear();
    }

    /**
     * The aux map states flextype "number", gives the warehouse dimension by number and the lot as
     * a plain value.
     */
    private static Map<String, Object> posted(String warehouse, String lot) {
        Map<String, Object> aux = new HashMap<>();
        aux.put("flextype", "number");
        aux.put("WH", Collections.singletonMap("number", warehouse));
        aux.put("LOT", lot);
        Map<String, Object> row = new HashMap<>();
        row.put("material", Collections.singletonMap("number", "M1"));
        row.put("aux", aux);
        return row;
    }

    @Test
    public void postedDimensionNumbersAreSavedAsOneFlexIdPerValue() {
        TestHost.reset();
        BillEntityType bill = FlexEditTest.fixture();
        FormDataModel model = new FormDataModel(bill);
        model.createNewData();
        ApiPropConvertContext context = new ApiPropConvertContext(model);
        ApiBasedataPropConverter material = new ApiBasedataPropConverter();
        material.setProp(model.getProperty("material"));
        context.addPropConverter(material);
        ApiFlexPropConverter aux = new ApiFlexPropConverter();
        aux.setProp(model.getProperty("aux"));
        context.addPropConverter(aux);
        List<ApiPropConverter> converters = Arrays.asList(material, aux);

        // the fourth row names its flex value by a stored flex id
        DynamicObject stored = new DynamicObject(((FlexProp) model.getProperty("aux")).getComplexType());
        // A flex value saved ahead with id 5001 lets the fourth row refer to it by id alone.
        stored.set("id", 5001L);
        stored.set("value", "{\"lot\":\"L1\"}");
        ORM.create().save(stored);
        Map<String, Object> byId = posted("W2", "L1");
        byId.put("aux", 5001L);

        // as the web API runs its converters over the posted rows
        List<RowMapper> rows = new ArrayList<>();
        // Rows 0 and 1 post the same value, row 2 names an unknown warehouse W9, and row 3 posts
        // the id 5001.
        for (Map<String, Object> posted : Arrays.asList(posted("W2", "L7"), posted("W2", "L7"), posted("W9", "L7"), byId)) {
            model.createNewEntryRow("items");
            // rows.size() before the add is the new entry row's index, 0 to 3, so each mapper
            // points at its own entry row.
            rows.add(new RowMapper(posted, model.getEntryRowEntity("items", rows.size()), rows.size()));
        }
        // Every row is begun before endParseValue, so a converter can resolve all posted numbers
        // at once.
        for (ApiPropConverter c : converters) {
            for (RowMapper r : rows) {
                c.beginParseValue(r, r.getValueFromSourceObj(c.getProp().getName(), false));
            }
            c.endParseValue();
        }
        for (ApiPropConverter c : converters) {
            for (RowMapper r : rows) {
                c.setValue(r, r.getTargetObj(), r.getValueFromSourceObj(c.getProp().getName(), false));
            }
        }

        DynamicObject first = (DynamicObject) model.getValue("aux", 0);
        // Keys are stored lower-case and sorted, and the warehouse is stored by its id, 2 in the
        // fixture, not by its number.
        assertEquals("{\"lot\":\"L7\",\"wh\":2}", first.get("value"));
        assertEquals(first.get("id"), ((DynamicObject) model.getValue("aux", 1)).get("id"), "the same value, the same id");
        assertNull(model.getValue("aux", 2));
        // Errors are keyed by the 0-based row index 2, while the message names the row by its
        // 1-based number [3].
        assertEquals(Collections.singletonList("分录行[3]-弹性域维度[wh]的值[W9]不存在。"), context.getErrorInfos().get(2));
        // The posted id is kept as given and its stored value is read back.
        assertEquals("{\"lot\":\"L1\"}", ((DynamicObject) model.getValue("aux", 3)).get("value"), "a flex id is kept beside the batch");
    }
}
