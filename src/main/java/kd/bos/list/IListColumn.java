package kd.bos.list;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.SortType;
import kd.bos.form.container.Container;

/**
 * A column of a list: the settings it is configured with (field, caption, width, colours, font,
 * alignment, sequence, visibility, fixed state, sort and filter switches), the entity and list
 * context it belongs to, and the client column it builds for an entity type. The per-user view of
 * these settings comes from IListColumnConfig.
 */
public interface IListColumn extends IListColumnConfig {

	void setContext(ListColumnContext listColumnContext);

	ListColumnContext getContext();

	Container getParent();

	void setParent(Container parent);

	String getParentViewKey();

	void setParentViewKey(String parentViewKey);

	SortType getSortType();

	String getOrder();

	void setOrder(String order);

	SeqColumnType getSeqColType();

	String getSeqColumnType();

	void setSeqColumnType(String seqColumnType);

	String getClassName();

	void setClassName(String className);

	String getFieldName();

	void setFieldName(String fieldName);

	int getSeq();

	void setSeq(int seq);

	boolean isHyperlink();

	void setHyperlink(boolean isHyperlink);

	void setCaption(LocaleString caption);

	LocaleString getWidth();

	void setWidth(LocaleString width);

	int getFontSize();

	void setFontSize(int fontSize);

	String getBackColor();

	void setBackColor(String backColor);

	String getForeColor();

	void setForeColor(String foreColor);

	void setListFieldKey(String listFieldKey);

	int getColType();

	Map<String, Object> createClientConfig();

	Map<String, Object> createColumn(MainEntityType entityType);

	void setEntityName(String entityName);

	String getEntityName();

	void setEntityCaption(LocaleString entityCaption);

	void setHeaderField(boolean isHeaderField);

	List<String> getBlackFields();

	void setBlackFields(List<String> blackFields);

	boolean isColumnOrderAndFilter();

	void setColumnOrderAndFilter(boolean columnOrderAndFilter);

	boolean isColumnOrder();

	void setColumnOrder(boolean columnOrder);

	boolean isColumnFilter();

	void setColumnFilter(boolean columnFilter);
}
