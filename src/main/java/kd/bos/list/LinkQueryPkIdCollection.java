/*
 * A list of LinkQueryPkId entries selected through a list hyperlink, mixing single keys and
 * inclusive long ranges. Entries come in through the two add methods and travel as JSON through
 * serialize and deSerialize. toQFilter turns the whole list into one QFilter on the "id" field.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 列表超链接选中的rowkey项，支持离散单值和从long值的范围。例如：(1, 2), 1, (1, 3), (3, 10)
 *
 */
@SdkPublic
public class LinkQueryPkIdCollection extends ArrayList<LinkQueryPkId> {

    private static final long serialVersionUID = 7385951262932653406L;

    /**
     * 添加单值的pkid
     *
     * @param pkId
     */
    public void addLinkQueryPkId(Object pkId) {
        this.add(new LinkQueryPkId(pkId));
    }

    /**
     * 添加范围的long pkid，用于把指定范围内的所有子id加入选中，包含边界
     *
     * @param startLongPkId 起始long pkid
     * @param endLongPkId   结束long pkid
     */
    public void addLinkQueryLongPkRange(Long startLongPkId, Long endLongPkId) {
        this.add(new LinkQueryPkId(startLongPkId, endLongPkId));
    }

    /**
     * 序列化为json字符串
     */
    public String serialize() {
        return SerializationUtils.toJsonString(this);
    }

    /**
     * 反序列化
     *
     * @param json json字符串
     */
    public static LinkQueryPkIdCollection deSerialize(String json) {
        return SerializationUtils.fromJsonString(json, LinkQueryPkIdCollection.class);
    }

    //region 将自定义的LinkQueryPkIdCollection转化为QFilter对象

    /**
     * 转化为QFilter对象
     */
    @ScriptDeprecated
    public QFilter toQFilter() {
        // All single keys are gathered into one "in" list. Each range becomes (id >= start AND id
        // <= end), and the ranges are OR-ed together.
        List<Object> pkIdList = new ArrayList<>();
        QFilter rangeQFilter = null;
        for (LinkQueryPkId linkQueryPkId : this) {
            // An entry with a non-null pkId always counts as a single key, even if it also has
            // range values. A range is used only when both ends are non-null and both long flags
            // are true; every other entry is skipped.
            if (linkQueryPkId.getPkId() != null)
                pkIdList.add(linkQueryPkId.getPkId());
            else if (linkQueryPkId.getStartLongPkId() != null && linkQueryPkId.getEndLongPkId() != null
                    && linkQueryPkId.isStartPkLongType() && linkQueryPkId.isEndPkLongType()) {
                if (rangeQFilter == null) {
                    rangeQFilter = new QFilter("id", ">=", linkQueryPkId.getStartLongPkId());
                    rangeQFilter = rangeQFilter.and(new QFilter("id", "<=", linkQueryPkId.getEndLongPkId()));
                } else {
                    QFilter qFilter = new QFilter("id", ">=", linkQueryPkId.getStartLongPkId());
                    qFilter = qFilter.and(new QFilter("id", "<=", linkQueryPkId.getEndLongPkId()));
                    rangeQFilter = rangeQFilter.or(qFilter);
                }
            }
        }

        // The two parts are combined, so keys 1 and 2 plus the range (3, 10) give id in (1, 2) OR
        // (id >= 3 AND id <= 10). The result is null when the collection is empty or no entry
        // qualifies, so callers must handle null.
        QFilter qFilter = null;
        if (!pkIdList.isEmpty())
            qFilter = new QFilter("id", "in", pkIdList);
        if (rangeQFilter != null && qFilter != null)
            qFilter = qFilter.or(rangeQFilter);
        else if (rangeQFilter != null)
            qFilter = rangeQFilter;
        return qFilter;
    }

    //endregion
}
