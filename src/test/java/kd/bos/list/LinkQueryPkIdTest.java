/*
 * Tests how link query keys, which are single ids and id ranges, turn into a list filter on id and
 * survive JSON. setUp registers demo_bill and the generic bos_list form with a billlistap control.
 * The passing helper turns any filter into the ids from 0 to 12 it accepts, so each expected
 * string lists exactly the matched ids.
 */
package kd.bos.list;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.testing.TestHost;

/** List hyperlink keys. */
public class LinkQueryPkIdTest {

    @BeforeEach
    public void setUp() {
        TestHost.reset();
        TestHost.entity("demo_bill", "billno");
        TestHost.putForm("demo_bill", "demo_bill");
        TestHost.putForm("bos_list", null, TestHost.control("billlistap"));
    }

    /** Ids 0..12 the filter lets through, as a string. */
    private static String passing(QFilter filter) {
        StringBuilder sb = new StringBuilder();
        for (long id = 0; id <= 12; id++) {
            // Each id is tried as a row holding only id, as a Long.
            if (filter.test(Collections.singletonMap("id", id))) {
                // A comma goes before every id except the first.
                sb.append(sb.length() == 0 ? "" : ",").append(id);
            }
        }
        return sb.toString();
    }

    @Test
    public void openParametersGiveListFilterOfKeysAndRangesThatSurvivesJson() {
        Map<String, Object> open = new HashMap<>();
        open.put("type", "list");
        open.put("billFormId", "demo_bill");
        open.put("linkQueryPkIds", Arrays.asList(1L, 2L));
        // One range from 5 to 7; the result shows that both ends are included.
        open.put("linkQueryPkIdIntervals", Collections.singletonList(new Long[] { 5L, 7L }));
        // Selected row condition as the client sends it: typed JSON with a field name and a list
        // of values.
        open.put("selectedRowCondition", "{\"_Type_\":\"SelectedRowCondition\",\"FieldName\":\"billno\","
                + "\"FilterValues\":[{\"_Type_\":\"SelectedRowValue\",\"Value\":\"A-1\"},"
                + "{\"_Type_\":\"SelectedRowValue\",\"Value\":\"A-2\"}]}");

        // Type list makes the factory build a ListShowParameter from the open map.
        ListShowParameter p = (ListShowParameter) FormShowParameter.createFormShowParameter(open);

        LinkQueryPkIdCollection keys = p.getLinkQueryPkIdCollection();
        // Keys 1 and 2 joined by OR with the range 5..7 give 1,2,5,6,7.
        assertEquals("1,2,5,6,7", passing(keys.toQFilter()));
        assertEquals("billno", p.getSelectedRowCondition().getFieldName());
        assertEquals(Arrays.asList("A-1", "A-2"), p.getSelectedRowCondition().getValues());

        // the keys travel as JSON: on their own and inside the list's show parameter
        assertEquals("1,2,5,6,7", passing(LinkQueryPkIdCollection.deSerialize(keys.serialize()).toQFilter()));
        ListShowParameter back = (ListShowParameter) FormShowParameter.fromJsonString(FormShowParameter.toJsonString(p));
        assertEquals("1,2,5,6,7", passing(back.getLinkQueryPkIdCollection().toQFilter()));
        assertEquals(Arrays.asList("A-1", "A-2"), back.getSelectedRowCondition().getValues());
    }

    @Test
    public void toQFilterJoinsRangesWithOrAndReadsClientJsonAsLongs() {
        assertNull(new LinkQueryPkIdCollection().toQFilter(), "no keys: no filter");

        LinkQueryPkIdCollection ranges = new LinkQueryPkIdCollection();
        // Range 2..3 and the one-id range 9..9, joined by OR, give 2,3,9.
        ranges.addLinkQueryLongPkRange(2L, 3L);
        ranges.addLinkQueryLongPkRange(9L, 9L);
        assertEquals("2,3,9", passing(ranges.toQFilter()));

        // JSON written by the client: numbers read back as Integer are widened to the Long ids
        LinkQueryPkIdCollection fromClient = LinkQueryPkIdCollection
                .deSerialize("[{\"pkId\":4},{\"startLongPkId\":10,\"endLongPkId\":11}]");
        assertEquals(Long.valueOf(4), fromClient.get(0).getPkId());
        assertEquals(Long.valueOf(10), fromClient.get(1).getStartLongPkId());
        // The single key 4 and the range 10..11 pass as Longs, so the filter matches them.
        assertEquals("4,10,11", passing(fromClient.toQFilter()));

        // a single key wins over range ends on the same entry; a range with only one end is skipped
        LinkQueryPkId both = new LinkQueryPkId(2L, 3L);
        both.setPkId(8L);
        LinkQueryPkIdCollection mixed = new LinkQueryPkIdCollection();
        mixed.add(both);
        // An entry with only a start of 0 and no end adds nothing to the filter.
        mixed.add(new LinkQueryPkId(0L, null));
        assertEquals("8", passing(mixed.toQFilter()));
    }
}
