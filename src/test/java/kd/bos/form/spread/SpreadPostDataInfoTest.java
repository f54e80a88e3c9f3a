/*
 * Checks how posted spreadsheet data becomes a SpreadPostDataInfo. postBack accepts numbers as
 * strings or integers, gives -1 for positions that weren't posted and gives null for lists posted
 * in the wrong shape. A bad number string throws rather than defaulting.
 * convertMap2SpreadPostDataInfo fills the same properties by name and also keeps invokeParams.
 */
package kd.bos.form.spread;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Spreadsheet post data. */
public class SpreadPostDataInfoTest {

    @Test
    public void postedSelectionIsParsedLeniently() {
        Map<String, Object> post = new HashMap<>();
        post.put("startRow", "1");
        post.put("startCol", 2);
        post.put("endRow", 3);
        post.put("oprtCount", "5");
        // String and integer elements both become integers, and the null element is dropped.
        post.put("selRows", Arrays.asList("1", 2, null));
        // A value that isn't a list gives null rather than an empty list.
        post.put("selCols", "not a list");
        Map<String, Object> area = Collections.singletonMap("row", 1);
        // Only map entries are kept; the string "junk" is dropped.
        post.put("selections", Arrays.asList(area, "junk"));

        SpreadPostDataInfo info = SpreadPostDataInfo.postBack(post);

        assertEquals(1, info.getStartRow());
        assertEquals(2, info.getStartCol());
        assertEquals(3, info.getEndRow());
        assertEquals(-1, info.getEndCol(), "not posted: -1");
        assertEquals(-1, info.getSelcIndex());
        assertEquals(5, info.getOprtCount());
        assertEquals(Arrays.asList(1, 2), info.getSelRows());
        assertNull(info.getSelCols());
        assertEquals(Collections.singletonList(area), info.getSelections());

        // A null post gives an empty object instead of an exception.
        assertNull(SpreadPostDataInfo.postBack(null).getSelRows());
        assertThrows(NumberFormatException.class,
                () -> SpreadPostDataInfo.postBack(Collections.<String, Object>singletonMap("endCol", "x")));
    }

    @Test
    public void oldConverterFillsPropertiesByName() {
        Map<String, Object> post = new HashMap<>();
        post.put("startRow", "4");
        post.put("selRows", Arrays.asList("7", 8));
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // The dotted key is stored and read back as one whole key.
        params.put("standardValue.temp", 36);
        post.put("invokeParams", params);

        SpreadPostDataInfo info = SpreadPostDataInfo.convertMap2SpreadPostDataInfo(post);
        assertEquals(4, info.getStartRow());
        assertEquals(Arrays.asList(7, 8), info.getSelRows());
        assertEquals(Integer.valueOf(36), info.<Integer>getInvokeParamValue("standardValue.temp"));
    }
}
