/*
 * Holds the selection and input state that a spreadsheet control posts back, and parses it from
 * the raw post map. postBack reads each key with lenient converters and keeps the -1 or null field
 * defaults when a key is missing or has an unexpected type. convertMap2SpreadPostDataInfo instead
 * fills properties by name through BeanUtils, then normalizes the row and column lists to Integer.
 * setValues unpacks a nested map, taking the cell list from its "values" entry and the sheet index
 * from "si". invokeParams and invokeListParams are plain holders filled by callers.
 */
package kd.bos.form.spread;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.beanutils.BeanUtils;

/**
 * 电子表格回传数据模型，此模型用于在业务处理过程中获取电子表格的回传数据
 * <pre>
 * 属性说明：
 * startRow/startCol：选定区域的开始行、列索引，从0开始
 * endRow/endCol：选定区域的结束行、列索引，可能为-1
 * selcIndex：选定区域的索引，从0开始
 * invokeParams：电子表格前端调用时的参数
 * values：输入值、输入值的区域，输入的单元格位置信息
 * oprtCount：前端操作计数，用于识别多次操作数据
 * selRows：选取的单元格所在的行索引，从0开始
 * selCols：选取的单元格所在的列索引，从0开始
 * selections：选定区域
 * invokeListParams：电子表格前端API调用参数，使用List接收
 * </pre>
 */
@SdkPublic
public class SpreadPostDataInfo {

    /**
     * Key in the map passed to setValues whose entry holds the list of input cell maps.
     */
    private static final String CONSTANT_VALUES = "values";
    /**
     * 选中的区域（起始、结束）与选中的行、列索引
     */
    private int startRow = -1;
    private int startCol = -1;
    private int endRow = -1;
    private int endCol = -1;

    /**
     * -1 marks an index that was never posted; postBack passes the field's current value as the
     * fallback, so a missing selcIndex stays -1.
     */
    private int selcIndex = -1;
    /**
     * 操作计数，用于区分多次操作
     */
    private int oprtCount = -1;
    /**
     * Null until set; postBack leaves these null when the post map lacks the key or holds a
     * non-list value.
     */
    private List<Integer> selRows;
    private List<Integer> selCols;
    /**
     * Only setValues assigns this, from the "si" entry, and there is no setter, so it stays -1
     * unless that entry was supplied.
     */
    private int sheetIndex = -1;

    /**
     * Each element is one cell entry taken as-is from the "values" list; see setValues.
     */
    private List<LinkedHashMap<String, Object>> values;

    private LinkedHashMap<String, Object> invokeParams;

    /**
     * Filled only through its setter; neither postBack nor setValues touches it.
     */
    private List<?> invokeListParams;

    /**
     * 选定区域
     */
    private List<Map<String, Object>> selections;

    /**
     * 获取工作表索引
     * @return 工作表索引
     */
    public int getSheetIndex() {
        return sheetIndex;
    }

    public List<Map<String, Object>> getSelections() {
        return selections;
    }

    public void setSelections(List<Map<String, Object>> selections) {
        this.selections = selections;
    }

    public LinkedHashMap<String, Object> getInvokeParams() {
        return invokeParams;
    }

    public void setInvokeParams(LinkedHashMap<String, Object> invokeParams) {
        this.invokeParams = invokeParams;
    }

    public List<LinkedHashMap<String, Object>> getValues() {
        return values;
    }

    /**
     * 根据 key 取值
     * @param key  例如 ：standardValue.temp
     * @param <T> 取出的值的类型
     * @return value 值
     */
    @SuppressWarnings("unchecked")
    public <T> T getInvokeParamValue(String key) {
        // Reads one entry by exact key from invokeParams; the cast is unchecked, so a wrong T
        // surfaces as ClassCastException where the caller assigns the result, not here.
        return (T) getInvokeParams().get(key);
    }

    public void setValues(LinkedHashMap<String, Object> values) {
        // 输入值仅接收values标识的信息
        if (values != null
                && values.containsKey(CONSTANT_VALUES)
                && values.get(CONSTANT_VALUES) != null) {
            // Only a non-null "values" entry replaces the list; if it is absent or null, the list
            // from any earlier call is kept.
            this.values = (List<LinkedHashMap<String, Object>>) values.get(CONSTANT_VALUES);
        }

        if (values != null && values.containsKey("si")) {
            // The index is parsed from the entry's text, so both 2 and "2" yield 2; a non-numeric
            // value throws NumberFormatException.
            this.sheetIndex = Integer.parseInt(values.get("si").toString());
        }

    }

    /**
     * 获取选中的起始行索引，从0开始
     * @return 编辑器中的行坐标，无业务意义
     */
    public int getStartRow() {
        return startRow;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    /**
     * 获取选中的起始列索引，从0开始
     * @return 编辑器中的列坐标，无业务意义
     */
    public int getStartCol() {
        return startCol;
    }

    public void setStartCol(int startCol) {
        this.startCol = startCol;
    }

    /**
     * 获取选中的结束行索引，从0开始
     * @return 编辑器中的行坐标，无业务意义
     */
    public int getEndRow() {
        return endRow;
    }

    public void setEndRow(int endRow) {
        this.endRow = endRow;
    }

    /**
     * 获取选中的结束列索引，从0开始
     * @return 编辑器中的列坐标，无业务意义
     */
    public int getEndCol() {
        return endCol;
    }

    public void setEndCol(int endCol) {
        this.endCol = endCol;
    }

    /**
     * 获取选区索引
     * @return 选中的区域索引，从0开始
     */
    public int getSelcIndex() {
        return selcIndex;
    }

    public void setSelcIndex(int selcIndex) {
        this.selcIndex = selcIndex;
    }

    /**
     * 获取操作计数，用于识别多操作场景
     * @return 操作计数
     */
    public int getOprtCount() {
        return oprtCount;
    }

    public void setOprtCount(int oprtCount) {
        this.oprtCount = oprtCount;
    }

    /**
     * 获取选定的行，用于区分单行、多行
     * @return 编辑器中行序号，无业务意义
     */
    public List<Integer> getSelRows() {
        return selRows;
    }

    public void setSelRows(List<Integer> selRows) {
        this.selRows = selRows;
    }

    /**
     * 获取选中的列，用于识别区分单列/多列
     * @return 编辑器中列序号，无业务意义
     */
    public List<Integer> getSelCols() {
        return selCols;
    }

    public void setSelCols(List<Integer> selCols) {
        this.selCols = selCols;
    }

    public List<?> getInvokeListParams() {
        return invokeListParams;
    }

    public void setInvokeListParams(List<?> invokeListParams) {
        this.invokeListParams = invokeListParams;
    }

    /**
     * 将回传的数据Map解析为Spread回传数据模型:SpreadPostDataInfo
     *
     * @param postData 电子表格回传的数据
     * @return SpreadPostDataInfo
     */
    @ScriptDeprecated
    public static SpreadPostDataInfo postBack(Map<String, Object> postData) {
        // A null map yields an instance whose ints are all -1 and whose lists are null, the same
        // result as a map with none of the keys.
        if (postData == null) {
            return new SpreadPostDataInfo();
        }

        SpreadPostDataInfo info = new SpreadPostDataInfo();

        // Each field's initial value is the fallback: startRow "3" gives 3 and an absent startRow
        // keeps -1, while a Long or Double also keeps -1 because convertToInteger accepts only
        // Integer and String.
        info.setStartRow(convertToInteger(postData.get("startRow"), info.startRow));
        info.setStartCol(convertToInteger(postData.get("startCol"), info.startCol));
        info.setEndRow(convertToInteger(postData.get("endRow"), info.endRow));
        info.setEndCol(convertToInteger(postData.get("endCol"), info.endCol));
        info.setSelcIndex(convertToInteger(postData.get("selcIndex"), info.selcIndex));
        info.setOprtCount(convertToInteger(postData.get("oprtCount"), info.oprtCount));

        // selRows and selCols become fresh Integer lists and selections keeps only Map elements;
        // values, sheetIndex and the invoke parameters are not read from postData here.
        info.setSelRows(convertToIntegerList(postData.get("selRows"), info.selRows));
        info.setSelCols(convertToIntegerList(postData.get("selCols"), info.selCols));

        info.setSelections(convertToMapList(postData.get("selections"), info.selections));
        return info;
    }

    /**
     * 将回传的数据Map通过属性填充转换为回传数据模型
     *
     * @param postData 回传的数据
     * @return 回传数据实例
     */
    @Deprecated
    @SdkInternal
    public static SpreadPostDataInfo convertMap2SpreadPostDataInfo(Object postData) {
        SpreadPostDataInfo bean = new SpreadPostDataInfo();
        if (postData != null) {
            try {
                // populate sets each writable property whose name matches a map key; postData must
                // be a Map or this cast throws ClassCastException, and the two checked reflection
                // exceptions are rethrown wrapped in RuntimeException.
                BeanUtils.populate(bean, (Map<String, Object>) postData);
                // 再次转换SelRows/SelCols的元素类型为Integer
                bean.setSelRows(convertListType(bean.getSelRows()));
                bean.setSelCols(convertListType(bean.getSelCols()));
            } catch (IllegalAccessException e) {
                throw new RuntimeException("convert exception:", e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException("convert exception:", e);
            }
        }
        return bean;
    }

    /**
     * Copies the list with every element as Integer, because a List<Integer> filled by reflection
     * can hold other objects after erasure; non-Integer items are parsed from toString(), so ["3",
     * 4] becomes [3, 4]. Null items are dropped and a null list returns null.
     */
    private static List<Integer> convertListType(List<Integer> list) {
        if (list == null) {
            return null;
        }
        List<Integer> tempList = new ArrayList<>();
        for (Object item : list) {
            if (item instanceof Integer) {
                tempList.add((Integer) item);
            } else {
                if (item != null) {
                    tempList.add(Integer.parseInt(item.toString()));
                }
            }
        }
        return tempList;
    }

    /**
     * Builds a new list from Integer and String elements only, so ["1", 2, 3.0, null] gives [1,
     * 2]; null or a non-list value returns def, and a non-numeric string throws
     * NumberFormatException.
     */
    private static List<Integer> convertToIntegerList(Object value, List<Integer> def) {
        if (value == null) {
            return def;
        }
        if (value instanceof List) {
            List<Integer> tempList = new ArrayList<>(8);
            List<?> list = (List<?>) value;
            for (Object item : list) {
                if (item instanceof Integer) {
                    tempList.add((Integer) item);
                } else if (item instanceof String) {
                    tempList.add(Integer.parseInt((String) item));
                }
            }
            return tempList;
        } else {
            return def;
        }
    }

    /**
     * Keeps only the Map elements of a list, adding the same map objects rather than copies, so
     * [{a=1}, "x"] gives [{a=1}]; an empty list gives an empty list, and null or a non-list
     * returns def.
     */
    private static List<Map<String, Object>> convertToMapList(Object value, List<Map<String, Object>> def) {
        if (value == null) {
            return def;
        }

        if (value instanceof List) {
            List<Map<String, Object>> tempListMap = new ArrayList<>(8);
            List<?> valueList = (List<?>) value;
            for (Object valueItem : valueList) {
                if (valueItem instanceof Map) {
                    tempListMap.add((Map<String, Object>) valueItem);
                }
            }
            return tempListMap;
        }
        return def;
    }

    /**
     * An Integer is returned as is and a String is parsed, so "7" gives 7; null and every other
     * type return def, and an unparsable string throws NumberFormatException.
     */
    private static int convertToInteger(Object value, int def) {
        if (value == null) {
            return def;
        }
        if (value instanceof Integer) {
            return (Integer) value;
        } else if (value instanceof String) {
            return Integer.parseInt((String) value);
        } else {
            return def;
        }
    }

}
