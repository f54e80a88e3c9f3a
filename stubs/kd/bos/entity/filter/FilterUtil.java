// Stand-in for the platform's FilterUtil: the filters a basedata or referenced-bill lookup gets (approved, in use, field-type filters, data rules) and value clean-up for filter rows.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IRefBillField;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;

public class FilterUtil {
    private FilterUtil() {
    }

    /** The values as text, without nulls and blank ones. */
    public static List<String> getValidValues(List<Object> values) {
        List<String> valid = new ArrayList<>();
        if (values != null) {
            for (Object v : values) {
                if (v != null && !v.toString().trim().isEmpty()) {
                    valid.add(v.toString());
                }
            }
        }
        return valid;
    }

    /**
     * The approved filter of the entity when only approved records are shown, and "enable = 1"
     * when only records in use are shown and the entity has an enable property.
     */
    public static List<QFilter> buildDataPermissionFilter(String entityId, boolean isShowUsed, boolean isShowApproved) {
        List<QFilter> filters = new ArrayList<>();
        IDataEntityType type = EntityMetadataCache.getDataEntityType(entityId);
        if (isShowApproved) {
            QFilter approved = PermissionFilterUtil.getApprovedFilter(type);
            if (approved != null) {
                filters.add(approved);
            }
        }
        if (isShowUsed && type != null && type.getProperties().get("enable") != null) {
            filters.add(new QFilter("enable", "=", "1"));
        }
        return filters;
    }

    /**
     * The filters of a basedata field's lookup: the field-type filters (see buildBaseDataF7QFilters),
     * the current-id filter when given, and the user's data rule on the field.
     */
    public static List<QFilter> buildBaseDataPropertyQFilters(IDataModel model, String baseEntityId,
            IBasedataField prop, String appId, String permissionItemId, QFilter currentIdFilter) {
        List<QFilter> filters = fieldTypeFilters(prop, baseEntityId, model);
        if (currentIdFilter != null) {
            filters.add(currentIdFilter);
        }
        String entityNum = model.getDataEntityType().getName();
        PermissionService service = ServiceFactory.getService(PermissionService.class);
        QFilter rule = service.getDataRuleForBdProp(RequestContext.get().getCurrUserId(), appId, entityNum,
                prop.getName(), permissionItemId, new HashMap<>());
        if (rule != null) {
            filters.add(rule);
        }
        return filters;
    }

    /**
     * The filters of a basedata field's F7: approved records of the basedata, the business-org
     * filter of an org field, the group of an assistant field, the bill's own types for a bill-type
     * field, and, when withDataRule, the user's data rule on the field for the given orgs.
     */
    public static List<QFilter> buildBaseDataF7QFilters(IBasedataField prop, IDataModel model, String appId,
            String entityNum, List<Long> useOrgIds, String permItemId, boolean withDataRule) {
        List<QFilter> filters = fieldTypeFilters(prop, null, model);
        if (withDataRule) {
            PermissionService service = ServiceFactory.getService(PermissionService.class);
            QFilter rule = service.getDataRuleForBdProp(RequestContext.get().getCurrUserId(), appId,
                    EntityMetadataCache.getDataEntityType(entityNum), prop.getName(), permItemId, useOrgIds,
                    new HashMap<>());
            if (rule != null) {
                filters.add(rule);
            }
        }
        return filters;
    }

    /**
     * The filters of a referenced-bill field's F7: approved bills when the field shows only audited
     * ones, and, when withDataRule, the user's data rule on the field for the given orgs.
     */
    public static List<QFilter> buildRefBillF7QFilters(IRefBillField prop, IDataModel model, String appId,
            String entityNum, List<Long> useOrgIds, String permItemId, boolean withDataRule) {
        List<QFilter> filters = new ArrayList<>();
        if (prop instanceof RefBillProp && ((RefBillProp) prop).isShowOnlyAudited()) {
            QFilter approved = PermissionFilterUtil.getApprovedFilter(((RefBillProp) prop).getComplexType());
            if (approved != null) {
                filters.add(approved);
            }
        }
        if (withDataRule) {
            PermissionService service = ServiceFactory.getService(PermissionService.class);
            QFilter rule = service.getDataRuleForBdProp(RequestContext.get().getCurrUserId(), appId,
                    EntityMetadataCache.getDataEntityType(entityNum), prop.getName(), permItemId, useOrgIds,
                    new HashMap<>());
            if (rule != null) {
                filters.add(rule);
            }
        }
        return filters;
    }

    /** Empty: no special data-permission filters are registered for any app and entity. */
    public static List<QFilter> buildSpecialDataPermFilter(ITimeService timeService, IUserService userService,
            String appId, String entityNumber) {
        return new ArrayList<>();
    }

    private static List<QFilter> fieldTypeFilters(IBasedataField prop, String baseEntityId, IDataModel model) {
        List<QFilter> filters = new ArrayList<>();
        IDataEntityType baseType = baseEntityId != null ? EntityMetadataCache.getDataEntityType(baseEntityId)
                : prop.getComplexType();
        QFilter approved = PermissionFilterUtil.getApprovedFilter(baseType);
        if (approved != null) {
            filters.add(approved);
        }
        if (prop instanceof OrgProp && ((OrgProp) prop).getBizOrgFilter() != null) {
            filters.add(((OrgProp) prop).getBizOrgFilter());
        }
        if (prop instanceof AssistantProp && ((AssistantProp) prop).getGroupQFilter() != null) {
            filters.add(((AssistantProp) prop).getGroupQFilter());
        } else if (prop instanceof BillTypeProp && model != null && model.getDataEntityType() != null) {
            filters.add(new QFilter("billformid", "=", model.getDataEntityType().getName()));
        }
        return filters;
    }
}
