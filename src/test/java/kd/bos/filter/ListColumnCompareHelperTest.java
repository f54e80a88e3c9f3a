/*
 * Checks how list columns get their filter operators and display settings from entity metadata.
 * Before each test, setUp registers three basedata types and the lc_item entity in the metadata
 * cache. Each test builds a column map with FieldColumn.createColumn, then hands it to
 * ListColumnCompareHelper.setColumnCompareOperators, which adds operator lists, combo items or
 * cross-field filters, or switches sort and filter off. The assertions read keys of that map such
 * as filterItems, comboItems, otherFilterItems, sort and filter. They also read the visible entry
 * of getListColumnConfigMap under single-org, multi-org and black-field contexts.
 */
package kd.bos.filter;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.list.AbstractListColumn;
import kd.bos.list.ListColumnCompareType;
import kd.bos.list.ListColumnContext;
import kd.bos.testing.TestHost;

/** List column operators. */
@SuppressWarnings("unchecked")
public class ListColumnCompareHelperTest {

    /** A list column bound to a field of the list's entity, as the list's own columns are. */
    static class FieldColumn extends AbstractListColumn {
        /**
         * Key of the list field this column shows. The same value serves as column key, list field
         * key and field key, so a dotted key such as org.fullname names a property of the org
         * basedata.
         */
        private final String listFieldKey;

        FieldColumn(String listFieldKey) {
            this.listFieldKey = listFieldKey;
            setKey(listFieldKey);
        }

        /**
         * Both overrides return the same key, so lookups by list field and by entity field reach
         * one property.
         */
        @Override
        public String getListFieldKey() {
            return listFieldKey;
        }

        @Override
        protected String getFieldKey() {
            return listFieldKey;
        }
    }

    /**
     * Main entity rebuilt before each test; every column in these tests is created against it.
     */
    private MainEntityType type;

    /**
     * Builds a basedata type with a Long primary key id and text properties number, name and
     * fullname, marks number and name as its number and name properties, and puts it in the
     * metadata cache. The org, customer and supplier types that setUp needs all come from here.
     */
    private static BasedataEntityType basedata(String name, String caption) {
        BasedataEntityType t = new BasedataEntityType(name);
        DynamicSimpleProperty id = new DynamicSimpleProperty("id", Long.class);
        id.setPrimaryKey(true);
        t.registerProperty(id);
        t.registerProperty(new TextProp("number"));
        t.registerProperty(new TextProp("name"));
        t.registerProperty(new TextProp("fullname"));
        t.setNumberProperty("number");
        t.setNameProperty("name");
        t.setDisplayName(new LocaleString(caption));
        EntityMetadataCache.putDataEntityType(t);
        return t;
    }

    @BeforeEach
    public void setUp() {
        TestHost.reset();
        basedata("lc_org", "Org");
        basedata("lc_customer", "Customer");
        basedata("lc_supplier", "Supplier");
        type = new MainEntityType("lc_item");
        type.registerProperty(new TextProp("billno"));
        // Two combo values, H then L; the first test expects them back as comboItems in this
        // order.
        ComboProp priority = type.registerProperty(new ComboProp("priority"));
        priority.getComboItems().add(new ValueMapItem(null, "H", new LocaleString("High")));
        priority.getComboItems().add(new ValueMapItem(null, "L", new LocaleString("Low")));
        type.registerProperty(new DateProp("bizdate"));
        type.registerProperty(new TimeProp("bizTime"));
        type.registerProperty(new OrgProp("org", "lc_org"));
        // The partner type combo lists lc_supplier before lc_customer, and the partner column's
        // otherFilterItems must keep that order.
        ItemClassTypeProp partnerType = type.registerProperty(new ItemClassTypeProp("partnertype"));
        partnerType.setDisplayName(new LocaleString("Partner type"));
        partnerType.getComboItems().add(new ValueMapItem(null, "lc_supplier", new LocaleString("Supplier")));
        partnerType.getComboItems().add(new ValueMapItem(null, "lc_customer", new LocaleString("Customer")));
        // partner is an item-class field driven by partnertype; the extra filter of the partner
        // column is built on that type field.
        ItemClassProp partner = type.registerProperty(new ItemClassProp("partner", "partnertype"));
        partner.setBaseEntityId("lc_customer");
        // Registered last, after the basedata types that its org and partner fields point at.
        EntityMetadataCache.putDataEntityType(type);
    }

    /** The column the list column builds, with the operators the helper fills in. */
    private Map<String, Object> column(String fieldKey) {
        // The helper gets an empty custom-operator map, null for the next two arguments and false;
        // the field key is passed again as the column key.
        Map<String, Object> column = new FieldColumn(fieldKey).createColumn(type);
        ListColumnCompareHelper.setColumnCompareOperators(FilterField.create(type, fieldKey), column,
                new HashMap<>(), fieldKey, null, null, false);
        return column;
    }

    /**
     * Operator ids the helper put under filterItems, in list order. If the column has no such
     * list, the stream call throws a NullPointerException.
     */
    private static List<String> ids(Map<String, Object> column) {
        return ((List<ListColumnCompareType>) column.get("filterItems")).stream().map(ListColumnCompareType::getId)
                .collect(Collectors.toList());
    }

    @Test
    public void fillsColumnOperatorsPerFieldTypeAndHidesOrgColumnsInSingleOrgMode() {
        // A combo field gets its values as comboItems, all with id 17, and no filterItems list.
        Map<String, Object> combo = column("priority");
        assertEquals("[{id=17, name=High, value=H}, {id=17, name=Low, value=L}]",
                ((List<Map<String, Object>>) combo.get("comboItems")).stream().map(m -> "{id=" + m.get("id") + ", name="
                        + m.get("name") + ", value=" + m.get("value") + "}").collect(Collectors.toList()).toString());
        assertFalse(combo.containsKey("filterItems"));

        Map<String, Object> text = column("billno");
        // The text operator ids must come in exactly this order. The message says the helper ranks
        // them and drops 'not in'.
        assertEquals(Arrays.asList("59", "60", "67", "83", "17", "58", "211", "36", "37"), ids(text),
                "text operators ranked, 'not in' dropped");
        // Index 4 is the operator with id 17; its map sets amongAt and carries a marked word.
        ListColumnCompareType in = ((List<ListColumnCompareType>) text.get("filterItems")).get(4);
        assertEquals(Boolean.TRUE, in.createMap().get("amongAt"));
        assertNotNull(in.createMap().get("markedWord"), "'in' tells the user to paste several values");
        // Index 2 is operator 67, which reports isEqual.
        assertTrue(((List<ListColumnCompareType>) text.get("filterItems")).get(2).isEqual());

        Map<String, Object> date = column("bizdate");
        assertEquals("date", ((Map<String, Object>) date.get("editor")).get("type"), "the editor follows the field");
        assertEquals(Arrays.asList("30", "32", "34", "35", "40", "41", "36", "37", "67", "26"), ids(date));

        // An item-class field gets a second filter on its type field, named itemclassprop_ plus
        // that field's key, listing the type combo values.
        List<Map<String, Object>> other = (List<Map<String, Object>>) column("partner").get("otherFilterItems");
        assertEquals("itemclassprop_partnertype", other.get(0).get("fieldName"));
        assertEquals(Arrays.asList("lc_supplier", "lc_customer"), ((List<Map<String, Object>>) other.get(0).get("items"))
                .stream().map(i -> i.get("value")).collect(Collectors.toList()));

        // A column on a property of a referenced basedata gets sort and filter off, and a data
        // index with the dot turned into an underscore.
        Map<String, Object> fullName = column("org.fullname");
        assertEquals(Arrays.asList(false, false), Arrays.asList(fullName.get("sort"), fullName.get("filter")));
        assertEquals("org_fullname", fullName.get("dataIndex"));

        // With ListColumnContext(true), the single-org case per the message, an org column's
        // visible entry is 0 while billno shows 11; with false the org column also shows 11.
        FieldColumn orgColumn = new FieldColumn("org.name");
        orgColumn.setContext(new ListColumnContext(true));
        assertEquals(0, orgColumn.getListColumnConfigMap(type).get("visible"), "single-org mode hides org columns");
        FieldColumn billno = new FieldColumn("billno");
        billno.setContext(new ListColumnContext(true));
        assertEquals(11, billno.getListColumnConfigMap(type).get("visible"));
        orgColumn.setContext(new ListColumnContext(false));
        assertEquals(11, orgColumn.getListColumnConfigMap(type).get("visible"));
    }

    @Test
    public void customExcludedAndEnumOperatorsAndWhatSwitchesSortAndFilterOff() {
        FilterField billno = FilterField.create(type, "billno");
        CompareType mine = new CompareType("900", new LocaleString("Mine"), "=");
        Map<String, List<CompareType>> custom = new HashMap<>();
        custom.put("billno", Arrays.asList(mine));
        // The longer overload gets caller types for billno, three nulls, 59 and 60 as excluded
        // ids, true and an empty set. The asserts show this adds operator 130 and sets
        // enableBasedataEnumFilter.
        Map<String, Object> text = new FieldColumn("billno").createColumn(type);
        ListColumnCompareHelper.setColumnCompareOperators(billno, text, custom, "billno", null, null, null,
                Arrays.asList("59", "60"), true, new HashSet<>());
        // the caller's types first, then the enum filter, then the field's own less the excluded
        assertEquals(Arrays.asList("900", "130", "67", "83", "17", "58", "211", "36", "37"), ids(text));
        assertEquals(Boolean.TRUE, text.get("enableBasedataEnumFilter"));
        List<ListColumnCompareType> items = (List<ListColumnCompareType>) text.get("filterItems");
        // Only the caller's own operator converts back to a CompareType dto. Converting index 2,
        // the field's own operator 67, throws a NullPointerException.
        assertEquals("900", items.get(0).convertToCompareTypeDto().getId(), "a caller's type travels with its item");
        assertThrows(NullPointerException.class, () -> items.get(2).convertToCompareTypeDto());

        // an option function that leaves nothing switches the filter off
        Map<String, Object> combo = new FieldColumn("priority").createColumn(type);
        ListColumnCompareHelper.setColumnCompareOperators(FilterField.create(type, "priority"), combo, new HashMap<>(),
                "priority", x -> new ArrayList<>(), null, false);
        assertEquals(false, combo.get("filter"));
        // With no option left, comboItems is not written at all.
        assertFalse(combo.containsKey("comboItems"));

        // A time field keeps only operators 67 and 83, yet its sort and filter are both switched
        // off.
        Map<String, Object> time = column("bizTime");
        assertEquals(Arrays.asList("67", "83"), ids(time));
        assertEquals(Arrays.asList(false, false), Arrays.asList(time.get("sort"), time.get("filter")));

        Map<String, Object> unreadable = new FieldColumn("billno").createColumn(type);
        // Naming billno in the last argument's set switches the column's sort and filter off. A
        // key that matches no property does the same.
        ListColumnCompareHelper.setColumnCompareOperators(billno, unreadable, new HashMap<>(), "billno", null, null,
                false, new HashSet<>(Arrays.asList("billno")));
        assertEquals(Arrays.asList(false, false), Arrays.asList(unreadable.get("sort"), unreadable.get("filter")));
        Map<String, Object> unknown = column("nosuchfield");
        assertEquals(Arrays.asList(false, false), Arrays.asList(unknown.get("sort"), unknown.get("filter")));
    }

    @Test
    public void columnSettingsUserOverridesAndBlackFields() {
        // Font size, fixed and fore colour end up as isFixed and as fc and fs in the editor map
        // beside its type. With no user setting, text-align is not written.
        FieldColumn billno = new FieldColumn("billno");
        billno.setContext(new ListColumnContext(false));
        billno.setFontSize(14);
        billno.setFixed(true);
        billno.setForeColor("#f00");
        Map<String, Object> column = billno.createColumn(type);
        assertEquals(true, column.get("isFixed"));
        assertEquals("{fc=#f00, fs=14, type=text}", new java.util.TreeMap<>((Map<String, Object>) column.get("editor")).toString());
        assertFalse(column.containsKey("text-align"));

        // User settings arrive as strings. textAlign becomes text-align, visible "0" becomes the
        // integer 0 under vi, and fixed "false" leaves isFixed unset, while the factory setting
        // keeps fixed true.
        Map<String, Object> user = new HashMap<>();
        user.put("textAlign", "right");
        user.put("visible", "0");
        user.put("fixed", "false");
        billno.setUserConfigColumnSettings(user);
        column = billno.createColumn(type);
        assertEquals(Arrays.asList("right", 0, null), Arrays.asList(column.get("text-align"), column.get("vi"), column.get("isFixed")));
        assertEquals(true, billno.getFactoryConfigColumnSetting().get("fixed"), "the configured value stays");

        // Listing org as a black field hides a column on org.name even in the multi-org context,
        // where the first test showed it as 11.
        FieldColumn org = new FieldColumn("org.name");
        org.setContext(new ListColumnContext(false));
        org.setBlackFields(Arrays.asList("org"));
        assertEquals(0, org.getListColumnConfigMap(type).get("visible"));
    }
}
