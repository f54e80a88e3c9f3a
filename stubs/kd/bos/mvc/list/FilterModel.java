// Stand-in for the platform's FilterModel: the filter model a list view hands to its scheme bar: the bill's filter fields and the current user's filter schemes, stored through SchemeWriter and read through SchemeQuery, with the users each scheme is shared with.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.list.query.SchemeQuery;
import kd.bos.list.query.SchemeWriter;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * A scheme is shared with a user through a share record (entity bos_filterschemeshare: scheme id,
 * user id and whether that user made it a default), one per scheme and user; the host's sharing
 * form writes them (here: share). A lookup list reads the schemes of its own form id, so the F7
 * lists are the form's lists.
 */
public class FilterModel implements IFilterModel {

    static final String SHARE_ENTITY = "bos_filterschemeshare";
    private static final DynamicObjectType SHARE_TYPE = createShareType();
    private static final AtomicLong NEXT_SHARE_ID = new AtomicLong(1);

    private final MainEntityType dataType;
    private final FilterObject filterObject;
    private String formId;

    public FilterModel(MainEntityType dataType) {
        this.dataType = dataType;
        this.filterObject = new FilterObject(dataType);
    }

    private static DynamicObjectType createShareType() {
        DynamicObjectType type = new DynamicObjectType(SHARE_ENTITY);
        DynamicSimpleProperty id = new DynamicSimpleProperty("id", Long.class);
        id.setPrimaryKey(true);
        type.registerProperty(id);
        type.registerSimpleProperty("schemeid", String.class);
        type.registerSimpleProperty("userid", Long.class);
        type.registerSimpleProperty("isdefault", Boolean.class);
        return type;
    }

    /** Shares the scheme with the users (what the host's sharing form saves); a user it is shared with already is skipped. */
    public static void share(String schemeId, long... userIds) {
        SchemeWriter.copyIDToSchemeId(schemeId);
        for (long userId : userIds) {
            if (shareRecord(schemeId, userId) == null) {
                DynamicObject row = new DynamicObject(SHARE_TYPE);
                row.set("id", NEXT_SHARE_ID.getAndIncrement());
                row.set("schemeid", schemeId);
                row.set("userid", userId);
                row.set("isdefault", Boolean.FALSE);
                ORM.create().save(row);
            }
        }
    }

    private static DynamicObject shareRecord(String schemeId, long userId) {
        List<DynamicObject> rows = ORM.create().find(SHARE_ENTITY,
                new QFilter[] { new QFilter("schemeid", "=", schemeId), new QFilter("userid", "=", userId) });
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static long currentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    @Override
    public void setFormId(String formId) {
        this.formId = formId;
    }

    @Override
    public MainEntityType getDataType() {
        return dataType;
    }

    @Override
    public FilterObject getFilterObject() {
        return filterObject;
    }

    @Override
    public List<FilterScheme> getCurrenctUserSchemeList() {
        return new SchemeQuery().getSchemeList(currentUserId());
    }

    @Override
    public List<FilterScheme> getSchemeList() {
        return new SchemeQuery().getSchemeList(formId, currentUserId());
    }

    @Override
    public List<FilterScheme> getF7SchemeList() {
        return getSchemeList();
    }

    @Override
    public List<FilterScheme> getAllSharedSchemeList() {
        List<FilterScheme> schemes = new ArrayList<>();
        SchemeQuery query = new SchemeQuery();
        for (DynamicObject row : ORM.create().find(SHARE_ENTITY, new QFilter[] { new QFilter("userid", "=", currentUserId()) })) {
            FilterScheme scheme = query.getScheme(row.getString("schemeid"));
            if (scheme != null) {
                schemes.add(scheme);
            }
        }
        return schemes;
    }

    @Override
    public List<FilterScheme> getSharedSchemeList() {
        List<FilterScheme> schemes = new ArrayList<>();
        for (FilterScheme scheme : getAllSharedSchemeList()) {
            if (scheme.getFormId() != null && scheme.getFormId().equals(formId)) {
                schemes.add(scheme);
            }
        }
        return schemes;
    }

    @Override
    public List<FilterScheme> getF7SharedSchemeList() {
        return getSharedSchemeList();
    }

    /** 1 for a scheme the user made a default, 0 for the other schemes shared with the user. */
    @Override
    public Map<String, Integer> getShareSchemeMap(long userId, List<String> schemeIds) {
        Map<String, Integer> map = new HashMap<>();
        for (String schemeId : schemeIds) {
            DynamicObject row = shareRecord(schemeId, userId);
            if (row != null) {
                map.put(schemeId, row.getBoolean("isdefault") ? 1 : 0);
            }
        }
        return map;
    }

    @Override
    public Long getSharedSchemeId(String schemeId) {
        List<DynamicObject> rows = ORM.create().find(SHARE_ENTITY, new QFilter[] { new QFilter("schemeid", "=", schemeId) });
        return rows.isEmpty() ? null : (Long) rows.get(0).getPkValue();
    }

    /** Marks the scheme shared with the current user as the user's default (or not); no share, nothing happens. */
    @Override
    public void setDefaultScheme(boolean isDefault, String schemeId) {
        DynamicObject row = shareRecord(schemeId, currentUserId());
        if (row != null) {
            row.set("isdefault", isDefault);
            ORM.create().save(row);
        }
    }

    @Override
    public boolean updateScheme(String schemeId, boolean isDefault, StringBuilder errorMessage) {
        return updateAllScheme(schemeId, isDefault, errorMessage);
    }

    @Override
    public boolean updateF7Scheme(String schemeId, boolean isDefault, StringBuilder errorMessage) {
        return updateAllScheme(schemeId, isDefault, errorMessage);
    }

    /**
     * An own scheme is stored again with the flag (a new default clears the user's other ones); a
     * scheme shared with the user gets the flag on the share. Any other id fails.
     */
    @Override
    public boolean updateAllScheme(String schemeId, boolean isDefault, StringBuilder errorMessage) {
        FilterScheme scheme = new SchemeQuery().getScheme(schemeId);
        if (scheme != null && scheme.getUserId() == currentUserId()) {
            scheme.setDefault(isDefault);
            SchemeWriter.saveScheme(scheme);
            return true;
        }
        if (scheme != null && shareRecord(schemeId, currentUserId()) != null) {
            setDefaultScheme(isDefault, schemeId);
            return true;
        }
        errorMessage.append("scheme ").append(schemeId).append(" is not the user's");
        return false;
    }

    /** Stores the scheme; one with the id of another user's scheme is refused. */
    @Override
    public boolean saveScheme(FilterScheme filterScheme, StringBuilder errorMessage) {
        FilterScheme stored = new SchemeQuery().getScheme(filterScheme.getId());
        if (stored != null && stored.getUserId() != filterScheme.getUserId()) {
            errorMessage.append("scheme ").append(filterScheme.getId()).append(" belongs to another user");
            return false;
        }
        SchemeWriter.saveScheme(filterScheme);
        return true;
    }

    /** Removes the scheme and its shares. */
    @Override
    public boolean deleteScheme(String schemeId, StringBuilder errorMessage) {
        if (!SchemeWriter.deleteScheme(schemeId)) {
            errorMessage.append("scheme ").append(schemeId).append(" does not exist");
            return false;
        }
        for (DynamicObject row : ORM.create().find(SHARE_ENTITY, new QFilter[] { new QFilter("schemeid", "=", schemeId) })) {
            ORM.create().remove(SHARE_ENTITY, row.getPkValue());
        }
        return true;
    }

    @Override
    public boolean deleteShareUser(String schemeId, StringBuilder errorMessage) {
        DynamicObject row = shareRecord(schemeId, currentUserId());
        if (row == null) {
            errorMessage.append("scheme ").append(schemeId).append(" is not shared with the user");
            return false;
        }
        ORM.create().remove(SHARE_ENTITY, row.getPkValue());
        return true;
    }
}
