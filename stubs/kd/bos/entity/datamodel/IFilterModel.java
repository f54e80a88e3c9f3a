// Stand-in for the platform's IFilterModel: the model of a list's filter bar: the filter fields of the entity and the current user's filter schemes (own, shared, lookup).
package kd.bos.entity.datamodel;

import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.FilterScheme;

/** Methods taking an errorMessage return false on failure and append the reason to it. */
public interface IFilterModel {
    /** The form whose schemes the list methods read. */
    void setFormId(String formId);

    MainEntityType getDataType();

    FilterObject getFilterObject();

    /** Every scheme the current user owns. */
    List<FilterScheme> getCurrenctUserSchemeList();

    /** The current user's schemes of the list. */
    List<FilterScheme> getSchemeList();

    /** The current user's schemes of the lookup (F7) list. */
    List<FilterScheme> getF7SchemeList();

    /** Every scheme shared with the current user. */
    List<FilterScheme> getAllSharedSchemeList();

    List<FilterScheme> getSharedSchemeList();

    List<FilterScheme> getF7SharedSchemeList();

    /** Scheme id -> share flag (1: default scheme of the user) for the schemes shared with the user. */
    Map<String, Integer> getShareSchemeMap(long userId, List<String> schemeIds);

    /** The id of the share record of the scheme, or null when it is not shared. */
    Long getSharedSchemeId(String schemeId);

    void setDefaultScheme(boolean isDefault, String schemeId);

    boolean updateScheme(String schemeId, boolean isDefault, StringBuilder errorMessage);

    boolean updateF7Scheme(String schemeId, boolean isDefault, StringBuilder errorMessage);

    boolean updateAllScheme(String schemeId, boolean isDefault, StringBuilder errorMessage);

    boolean saveScheme(FilterScheme filterScheme, StringBuilder errorMessage);

    boolean deleteScheme(String schemeId, StringBuilder errorMessage);

    /** Removes the current user from the users the scheme is shared with. */
    boolean deleteShareUser(String schemeId, StringBuilder errorMessage);
}
