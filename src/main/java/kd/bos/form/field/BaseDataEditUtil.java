/*
 * Merges a control's default order-by clause with a fuzzy-search sort order, and picks which
 * column a fuzzy search sorts on. mergeAndDeduplicateOrderBy first splits both clauses into
 * name/direction pairs with parseOrderByString. It then drops repeated field names through one
 * shared set and rebuilds a single clause with buildOrderByString. getSortOrder works alone: it
 * checks the sort column held by a FuzzySearch against the entity's number and name properties and
 * may turn default sorting off.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.param.FuzzySearch;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;

/**
 * 基础资料F7控件工具类。
 */
class BaseDataEditUtil {

    private static final Log log = LogFactory.getLog(BaseDataEditUtil.class);

    /**
     * 合并和去除 orderBy 字符串。
     * @param f7OrderBy 控件默认的OrderBY
     * @param sortOrder 模糊查询字段 orderBy
     * @return 新的 orderBy
     */
    static String mergeAndDeduplicateOrderBy(String f7OrderBy, String sortOrder) {
        // The span is opened in try-with-resources, so it is closed on every return path,
        // including the early ones; the inputs are tagged before any branch so every call is
        // traced.
        try (EntityTraceSpan span = EntityTracer.create("BasedataEdit", "BaseDataEditUtil.mergeAndDeduplicateOrderBy")) {

            span.addLocaleTag("f7OrderBy", f7OrderBy);
            span.addLocaleTag("sortOrder", sortOrder);

            // An empty sort order or the marker "no" means nothing is merged, and f7OrderBy comes
            // back unchanged, even when it is null or empty.
            if (StringUtils.isEmpty(sortOrder) || StringUtils.equals(sortOrder, "no")) {
                return f7OrderBy;
            }
            if (StringUtils.isEmpty(f7OrderBy)) {
                return sortOrder;
            }

            // Control fields are added first, so on a repeated name the control's entry and
            // direction win. Example: f7OrderBy "number asc, name" and sortOrder "number desc,
            // ctime" trace to "number asc, name, ctime". Names are compared as exact,
            // case-sensitive strings.
            Set<String> existingFields = new HashSet<>(10);
            List<OrderField> resultFields = new ArrayList<>(10);

            List<OrderField> f7OrderByFields = parseOrderByString(f7OrderBy);
            for (OrderField field : f7OrderByFields) {
                if (!existingFields.contains(field.getFieldName())) {
                    resultFields.add(field);
                    existingFields.add(field.getFieldName());
                }
            }

            List<OrderField> sortOrderFields = parseOrderByString(sortOrder);
            for (OrderField field : sortOrderFields) {
                if (!existingFields.contains(field.getFieldName())) {
                    resultFields.add(field);
                    existingFields.add(field.getFieldName());
                }
            }

            String result = buildOrderByString(resultFields);
            span.addLocaleTag("result", result);

            return result;
        }
    }

    /**
     * 获取模糊查询的排序列。
     * @param fuzzySearch 模糊查询参数
     * @param dt F7资料的实体类型
     * @return 模糊查询的排序列
     */
    static String getSortOrder(FuzzySearch fuzzySearch, BasedataEntityType dt) {
        // "no" and blank values are returned unchanged. Any other value that is neither the number
        // nor the name property is replaced by the number property, and if that is blank too,
        // default sorting is switched off on the passed FuzzySearch.
        String sortOrder = fuzzySearch.getSortOrder();
        // no表示不支持模糊查询排序
        boolean sortOrderSupported = !StringUtils.equals("no", sortOrder);
        // 当前列表未找到该字段
        if (sortOrderSupported && StringUtils.isNotBlank(sortOrder)) {
            if (!StringUtils.equals(sortOrder, dt.getNumberProperty())
                    && !StringUtils.equals(sortOrder, dt.getNameProperty())) {
                log.info("未找模糊查询排序字段{}，", sortOrder);
                sortOrder = dt.getNumberProperty();
                if (StringUtils.isBlank(sortOrder)) {
                    fuzzySearch.setDefaultSort(false);
                }
            }

        }
        return sortOrder;
    }

    /**
     * Splits on commas, trims each piece and skips empty ones, so "name desc,, " yields one field,
     * ("name", "desc").
     */
    private static List<OrderField> parseOrderByString(String orderByStr) {
        List<OrderField> fields = new ArrayList<>(10);

        String[] parts = orderByStr.split(",");
        for (String part : parts) {
            part = part.trim();
            if (part.isEmpty()) {
                continue;
            }

            String trimmed = part.trim();
            // The limit of 2 keeps everything after the first whitespace run as the direction, and
            // a bare name gets an empty direction.
            String[] fieldStr = trimmed.split("\\s+", 2);
            fields.add(new OrderField(
                    fieldStr[0],
                    fieldStr.length == 2 ? fieldStr[1] : ""));
        }

        return fields;
    }

    /**
     * An empty list gives an empty string. A direction is written only when it is non-empty, and
     * items are joined with ", ".
     */
    private static String buildOrderByString(List<OrderField> fields) {
        if (CollectionUtils.isEmpty(fields)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.size(); i++) {
            OrderField field = fields.get(i);
            sb.append(field.getFieldName());
            if (StringUtils.isNotEmpty(field.getDirection())) {
                sb.append(" ").append(field.getDirection());
            }
            if (i < fields.size() - 1) {
                sb.append(", ");
            }
        }

        return sb.toString();
    }

    /**
     * Immutable name/direction pair, built only by parseOrderByString.
     */
    private static class OrderField {
        private final String fieldName;
        private final String direction;

        public OrderField(String fieldName, String direction) {
            this.fieldName = fieldName;
            this.direction = direction;
        }

        public String getFieldName() {
            return fieldName;
        }

        public String getDirection() {
            return direction;
        }

        @Override
        public String toString() {
            return fieldName + " " + direction;
        }
    }
}
