/*
 * Fetches basedata rows for a lookup field and applies the user's permissions to the query.
 * queryBaseDataCollections picks an order-by, then asks isNeedPerm which path to take. The
 * permission path is queryMainOrgItems, which sends the combined filters to the core permission
 * service together with an org function from getOrgFun. The plain path is queryBaseData, which
 * runs an ORM query with the data rule filter added. Both paths let basedata controller plugins
 * add filters through buildBaseDataCoreFilter, and both record filters and result size on a trace
 * span when it is realtime.
 */
package kd.bos.filter.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.base.BasedataHelper;
import kd.bos.base.IBasedataController;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.param.CustomParam;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.org.OrgViewSchemeProp;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.field.events.BasedataControllerSourceEnum;
import kd.bos.list.ListShowParameter;
import kd.bos.org.api.IOrgService;
import kd.bos.org.model.BizViewQueryParam;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.param.service.IParameterReaderService;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.ICorePermissionService;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.api.req.GetDimObjDocReq;
import kd.bos.service.ServiceFactory;
import kd.bos.service.ServiceSvcFactory;
import kd.bos.util.StringUtils;

public final class DataPermFilterHelper {
  /**
   * Along with entityId, fieldName and userId, this identifies the permission context passed to
   * the permission service calls.
   */
  private String appId;

  private String fieldName;

  private MainEntityType entityType;

  /**
   * Paging window: start is the row offset and topSize the row count, passed unchanged to both
   * query paths.
   */
  private int start;

  private int topSize;

  private Control control;

  private String entityId;

  /**
   * Captured once at construction from the current request, so a helper reflects the user who
   * created it.
   */
  private long userId;

  private PermissionService permissionService;

public boolean isNotNeedDataRule() {
	return isNotNeedDataRule;
}

public void setNotNeedDataRule(boolean isNotNeedDataRule) {
	this.isNotNeedDataRule = isNotNeedDataRule;
}

private boolean isNotNeedDataRule = false;//是否不需要验证数据规则

  private static IParameterReaderService parameterReaderService;

  public DataPermFilterHelper(String appId, String fieldName, MainEntityType entityType,  int topSize, Control control) {
    this(appId, fieldName, entityType, 0, topSize, control);
  }

  public DataPermFilterHelper(String appId, String fieldName, MainEntityType entityType, int start, int topSize, Control control) {
    this.appId = appId;
    this.fieldName = fieldName;
    this.entityType = entityType;
    this.start = start;
    this.topSize = topSize;
    this.control = control;
    // The entity name becomes the entity id used in every permission request.
    this.entityId = entityType.getName();
    this.userId = RequestContext.get().getCurrUserId();
    this.permissionService = ServiceFactory.getService(PermissionService.class);
  }

  /**
   * Merges the caller's filters with controller-plugin filters, ANDs them into one QFilter and
   * asks the core permission service for permitted dimension objects, using the org function from
   * getOrgFun and this helper's paging window.
   */
  public DynamicObjectCollection queryMainOrgItems(IBasedataField basedataProp, List<Plugin> baseDataCustomControllerPlugins, QueryBaseDataParameter queryBaseDataParameter) {
	  ListShowParameter param = new ListShowParameter();
	  if (basedataProp instanceof OrgProp)
		  param.getCustomParams().putAll(((OrgProp)basedataProp).getShowFormCustomParams()); 
	  EntityTraceSpan span = EntityTracer.create("list", "DataPermFilterHelper.queryMainOrgItems");
	  Throwable throwable = null;
	  try {
		  // Putting the incoming filters on the list parameter lets controller plugins see them
		  // when building their own filters.
		  param.getListFilterParameter().getQFilters().addAll(queryBaseDataParameter.getQfilters());
		  BaseDataCustomControllerEvent event = buildBaseDataCoreFilter(this.control, baseDataCustomControllerPlugins, param);
		  List<QFilter> eventQFilters = new ArrayList<>(queryBaseDataParameter.getQfilters());
		  if (!event.getQfilters().isEmpty())
			  eventQFilters.addAll(event.getQfilters()); 
		  // The cast means this path expects an OrgProp; getOrgFun reads its view scheme and org
		  // function.
		  String orgFun = getOrgFun((OrgProp)basedataProp);
		  ICorePermissionService permissionService = ServiceFactory.getService(ICorePermissionService.class);
		  DynamicObjectCollection result = permissionService.getDimObjDoc(new GetDimObjDocReq(orgFun, this.entityId, this.appId, 
					  joinAllQFiltersToAnd(eventQFilters), queryBaseDataParameter.getSelectFields(), queryBaseDataParameter
					  .getOrderBy(), this.start, this.topSize, "47150e89000000ac"));
		  if (span.isRealtime()) {
			  span.addLocaleTag("inQFilter", queryBaseDataParameter.getQfilters());
			  span.addLocaleTag("baseDataCoreFIlter", eventQFilters);
			  span.addLocaleTag("size", Integer.valueOf(result.size()));
		  } 
		  return result;
	  } catch (Throwable throwable1) {
		  throwable = throwable1;
		  throw throwable1;
	  } finally {
		  if (span != null)
			  if (throwable != null) {
				  try {
					  span.close();
				  } catch (Throwable throwable1) {
					  throwable.addSuppressed(throwable1);
				  } 
			  } else {
				  span.close();
			  }  
	  } 
  }
  /**
   * The view scheme number wins when present. Otherwise the org function is resolved to the number
   * of a default org view whose treetype equals it. If no view is found, the raw org function is
   * returned as is, which may itself be empty or null.
   */
  private static String getOrgFun(OrgProp basedataProp) {
      OrgProp mainOrgProp = basedataProp;
      OrgViewSchemeProp orgViewScheme = mainOrgProp.getOrgViewScheme();
      String orgViewSchemeNum = null;
      if (orgViewScheme != null)
        orgViewSchemeNum = orgViewScheme.getNumber(); 
      String orgFun = "";
      if (StringUtils.isEmpty(orgViewSchemeNum)) {
        orgFun = mainOrgProp.getOrgFunc();
        if (StringUtils.isNotEmpty(orgFun)) {
          BizViewQueryParam bizViewQueryParam = new BizViewQueryParam();
          bizViewQueryParam.setCustomFilter(new QFilter("treetype", "=", orgFun));
          bizViewQueryParam.setOnlyDefault(true);
          Map<Object, DynamicObject> viewObjMap = ServiceFactory.getService(IOrgService.class).getView(bizViewQueryParam);
          if (viewObjMap != null && !viewObjMap.isEmpty()) {
            // Only the first entry of the returned view map is used.
            Iterator<Map.Entry<Object, DynamicObject>> it = viewObjMap.entrySet().iterator();
            Map.Entry<Object, DynamicObject> view = it.next();
            orgFun = view.getValue().getString("number");
          } 
        } 
      } else {
        orgFun = orgViewSchemeNum;
      } 
      return orgFun;
  }


  /**
   * ANDs the list into a single filter, skipping null entries. Copies are used so that and() never
   * changes the caller's filters. For [null, a, b] the result is a copy of a AND a copy of b; for
   * an empty or all-null list it is null.
   */
  private QFilter joinAllQFiltersToAnd(List<QFilter> mergeQFilters) {
    QFilter qfilter = null;
    for (QFilter filter : mergeQFilters) {
      if (qfilter == null) {
        if (filter != null)
          qfilter = filter.copy(); 
        continue;
      } 
      if (filter != null)
        qfilter.and(filter.copy()); 
    } 
    return qfilter;
  }

  /**
   * Falls back to an empty map when there is no control or view, so the permission service always
   * receives a map.
   */
  QFilter getDataPermFilter() {
    Map<String, Object> customParams = new HashMap<>(16);
    if (this.control != null && this.control.getView() != null)
      customParams = this.control.getView().getFormShowParameter().getCustomParams(); 
    return this.permissionService.getDataPermWithOrg(this.userId, this.appId, this.entityId, customParams);
  }

  QFilter getDataRuleFilter(QueryBaseDataParameterWithDt parameterObject) {
    Map<String, Object> customParams = new HashMap<>(16);
    if (this.control != null && this.control.getView() != null)
      customParams = this.control.getView().getFormShowParameter().getCustomParams(); 
    // When a view exists this map is the form's own custom-params map, so the put writes into it.
    if (parameterObject.getBasedataProp() instanceof ItemClassProp)
      customParams.put("itemClassType", parameterObject.getBaseDataEntityId()); 
    return this.permissionService.getDataRuleForBdProp(this.userId, this.appId, this.entityId, this.fieldName, "47150e89000000ac", customParams);
  }

  /**
   * Lazily fetches the service once and keeps it in the static field for all helpers.
   */
  private static IParameterReaderService getParameterReaderService() {
    if (parameterReaderService == null)
      parameterReaderService = ServiceSvcFactory.getService(IParameterReaderService.class); 
    return parameterReaderService;
  }

  /**
   * Reads one key from the cached custom parameter group kd_svc_customerparam; the result is cast
   * by the caller to a string map.
   */
  private Object loadCustom(String key) {
    CustomParam customParam = new CustomParam();
    customParam.setGroupNumber("kd_svc_customerparam");
    Set<String> set = new HashSet<>();
    set.add(key);
    customParam.setSearchKeySet(set);
    return getParameterReaderService().loadCustomParameterFromCache(customParam);
  }

  /**
   * Order-by precedence: the caller's order-by; then the org sort fields for an OrgProp; then the
   * primary key if custom parameter enableBasedataOrderById is "1"; otherwise the number property,
   * or the primary key if there is none. For example, a non-org field with no order-by and the
   * parameter absent is ordered by its number property.
   */
  public DynamicObjectCollection queryBaseDataCollections(QueryBaseDataParameterWithDt parameterObject) {
    DynamicObjectCollection dynamicObjectCollection;
    boolean isNeedPerm = isNeedPerm(parameterObject.getBasedataProp(), parameterObject.getQfilters(), parameterObject.isMainOrg());
    IOrgService orgService = ServiceFactory.getService(IOrgService.class);
    String orgSortFields = orgService.getOrgSortFields();
    String orderBy = "";
    if (kd.bos.dataentity.utils.StringUtils.isNotBlank(parameterObject.getOrderBy())) {
      orderBy = parameterObject.getOrderBy();
    } else if (parameterObject.getBasedataProp() instanceof OrgProp && kd.bos.dataentity.utils.StringUtils.isNotBlank(orgSortFields)) {
      orderBy = orgSortFields;
    } else {
      Map<String, String> enableF7SchemeMap = (Map<String, String>)loadCustom("enableBasedataOrderById");
      if (enableF7SchemeMap != null && "1".equals(enableF7SchemeMap.getOrDefault("enableBasedataOrderById", "0"))) {
        orderBy = parameterObject.getDt().getPrimaryKey().getName();
      } else {
        orderBy = kd.bos.dataentity.utils.StringUtils.isNotEmpty(parameterObject.getDt().getNumberProperty()) ? parameterObject.getDt().getNumberProperty() : parameterObject.getDt().getPrimaryKey().getName();
      } 
    } 
    // On the permission path, the dimension controllers of the basedata type supply plugin filters
    // and data rules are not applied.
    if (isNeedPerm) {
      dynamicObjectCollection = queryMainOrgItems(parameterObject.getBasedataProp(), 
          parameterObject.getDt().getBasedataControllersProp(), new QueryBaseDataParameter(parameterObject

            .getQfilters(), orderBy, this.entityId, parameterObject.getSelectFields()));
    } else {
      EntityTraceSpan span = EntityTracer.create("list", "DataPermFilterHelper.queryBaseDataCollections");
      Throwable throwable1 = null;
      try {
        // The caller's filters are copied first, so adding the data rule filter leaves the
        // parameter object's list unchanged.
        List<QFilter> qfilters = new ArrayList<>();
        qfilters.addAll(parameterObject.getQfilters());
        QFilter dataRuleFilter = null;
        if(!isNotNeedDataRule) {
        	dataRuleFilter = getDataRuleFilter(parameterObject);
	        if (dataRuleFilter != null)
	          qfilters.add(dataRuleFilter); 
        }
        IDataEntityProperty enableProp = EntityMetadataCache.getDataEntityType(parameterObject.getDt().getName()).findProperty("enable");
        if (enableProp instanceof BillStatusProp)
          qfilters.add(new QFilter("enable", "=", "1")); 
        // Passing the parent type makes queryBaseData run the parent's controller plugins as well.
        dynamicObjectCollection = queryBaseData(new QueryBaseDataParameterWithTopSize(new QueryBaseDataParameter(qfilters, orderBy, parameterObject
              .getBaseDataEntityId(), parameterObject.getSelectFields()), parameterObject
            
            .getShowFormCustomParams(), parameterObject.getParentDt(), this.control, this.start, this.topSize));
        if (span.isRealtime()) {
          span.addLocaleTag("fieldName", this.fieldName);
          span.addLocaleTag("baseDataEntityId", parameterObject.getBaseDataEntityId());
          span.addLocaleTag("inQFilter", parameterObject.getQfilters());
          span.addLocaleTag("dataRuleFilter", dataRuleFilter);
          span.addLocaleTag("size", Integer.valueOf(dynamicObjectCollection.size()));
          span.addLocaleTag("showFormCustomParams", parameterObject.getShowFormCustomParams());
        } 
      } catch (Throwable throwable2) {
        throwable1 = throwable2;
        throw throwable2;
      } finally {
        if (span != null)
          if (throwable1 != null) {
            try {
              span.close();
            } catch (Throwable throwable) {
              throwable1.addSuppressed(throwable);
            } 
          } else {
            span.close();
          }  
      } 
    } 
    return dynamicObjectCollection;
  }

  /**
   * Adds controller-plugin filters only when a parent type is given, widens the select list with
   * the order-by columns, then runs the query and converts the DataSet to a plain collection. The
   * DataSet is always closed, including when conversion throws.
   */
  public static DynamicObjectCollection queryBaseData(QueryBaseDataParameterWithTopSize parameterObject) {
    ORM orm = ORM.create();
    List<QFilter> listFilters = new ArrayList<>();
    listFilters.addAll(parameterObject.getQFilters());
    if (parameterObject.getParentDt() != null) {
      ListShowParameter param = new ListShowParameter();
      param.getCustomParams().putAll(parameterObject.getShowFormCustomParams());
      param.getListFilterParameter().getQFilters().addAll(listFilters);
      BaseDataCustomControllerEvent event = buildBaseDataCoreFilter(parameterObject
          .getControl(), parameterObject.getParentDt().getBasedataControllersProp(), param);
      if (!event.getQfilters().isEmpty())
        listFilters.addAll(event.getQfilters()); 
    } 
    String orderByStr = parameterObject.getOrderBy();
    String selectFieldStr = parameterObject.getSelectFields();
    // Each order-by column, with direction removed and lowercased, is appended to the select list;
    // the LinkedHashSet keeps order and drops exact duplicates. With select "id,name" and order-by
    // "number desc, id" the select becomes "id,name,number". The select list must be non-null
    // whenever an order-by is given.
    if (kd.bos.dataentity.utils.StringUtils.isNotBlank(orderByStr)) {
      String[] orderByParts = orderByStr.trim().split(",");
      String[] selectFieldArray = selectFieldStr.split(",");
      Set<String> selectFieldList = new LinkedHashSet<>(Arrays.asList(selectFieldArray));
      for (String orderByPart : orderByParts)
        selectFieldList.add(orderByPart.trim().split(" ")[0].toLowerCase()); 
      selectFieldStr = String.join(",", selectFieldList);
    } 
    DataSet ds = orm.queryDataSet("kd.bos.filter.CommonFilterColumn." + parameterObject.getBaseDataEntityId(), parameterObject.getBaseDataEntityId(), selectFieldStr, listFilters
        .toArray(new QFilter[0]), parameterObject
        .getOrderBy(), parameterObject.getStart(), parameterObject.getTopSize(), WithEntityEntryDistinctable.get());
    Throwable throwable = null;
    try {
      DynamicObjectCollection dynamicObjectCollection = orm.toPlainDynamicObjectCollection(ds);
      return dynamicObjectCollection;
    } catch (Throwable throwable1) {
      throwable = throwable1;
      throw throwable1;
    } finally {
      if (ds != null)
        if (throwable != null) {
          try {
            ds.close();
          } catch (Throwable throwable1) {
            throwable.addSuppressed(throwable1);
          } 
        } else {
          ds.close();
        }  
    } 
  }

  /**
   * Decides whether the permission-service path is needed. Dimension keys "a.b" reduce to "b" and
   * "org" stays "org". If function control is on and the field is the dimension or assist
   * dimension field, an OrgProp returns true. Any other field type returns false, but an id-in
   * filter is added to qfilters. Without a usable dimension field, a main-org field returns true;
   * every other case returns false.
   */
  private boolean isNeedPerm(IBasedataField basedataProp, List<QFilter> qfilters, boolean isMainOrg) {
    boolean isNeedPerm = false;
    String dimFldKey = "";
    String dimFldKeyStr = this.entityType.getPermissionControlType().getDataDimensionField();
    if (kd.bos.dataentity.utils.StringUtils.isNotBlank(dimFldKeyStr)) {
      String[] dimFldKeys = dimFldKeyStr.split("\\.");
      dimFldKey = (dimFldKeys.length == 2) ? dimFldKeys[1] : dimFldKeys[0];
    } 
    boolean isControlFuction = this.entityType.getPermissionControlType().isControlFunction();
    // The literal text "null" counts as no dimension field.
    boolean isUseDimField = (isControlFuction && kd.bos.dataentity.utils.StringUtils.isNotBlank(dimFldKey) && !"null"
      .equals(dimFldKey));
    String dimAssistFidKey = "";
    String dimAssistFidKeyStr = this.entityType.getPermissionControlType().getDataAssistDimensionField();
    if (kd.bos.dataentity.utils.StringUtils.isNotBlank(dimAssistFidKeyStr)) {
      String[] dimAssistFldKeys = dimAssistFidKeyStr.split("\\.");
      dimAssistFidKey = (dimAssistFldKeys.length == 2) ? dimAssistFldKeys[1] : dimAssistFldKeys[0];
    } 
    if (isUseDimField && (dimFldKey.equals(basedataProp.getName()) || (
      kd.bos.dataentity.utils.StringUtils.isNotBlank(dimAssistFidKey) && dimAssistFidKey.equals(basedataProp.getName())))) {
      if (basedataProp instanceof OrgProp) {
        isNeedPerm = true;
      } else {
        getAppointFieldPermOrgs(basedataProp, qfilters);
      } 
    } else if (!isUseDimField && isMainOrg) {
      isNeedPerm = true;
    } 
    return isNeedPerm;
  }

  /**
   * Adds an id in (permitted orgs) filter to the given list, changing it, unless the user holds
   * permission on all orgs.
   */
  private void getAppointFieldPermOrgs(IBasedataField basedataProp, List<QFilter> qfilters) {
    HasPermOrgResult hasPermOrgResult = this.permissionService.getAppointFieldPermOrgs(this.userId, this.appId, this.entityId, "47150e89000000ac", basedataProp
        .getName());
    if (!hasPermOrgResult.hasAllOrgPerm()) {
      QFilter idFilter = new QFilter("id", "in", hasPermOrgResult.getHasPermOrgs());
      qfilters.add(idFilter);
    } 
  }

  /**
   * Each controller created from the plugin list appends filters to the same event in list order;
   * callers read them back from event.getQfilters().
   */
  private static BaseDataCustomControllerEvent buildBaseDataCoreFilter(Control control, List<Plugin> baseDataCustomControllerPlugins, ListShowParameter param) {
    BaseDataCustomControllerEvent event = new BaseDataCustomControllerEvent(control, param, BasedataControllerSourceEnum.COMMON);
    List<IBasedataController> controllers = BasedataHelper.createPlugin(baseDataCustomControllerPlugins);
    for (IBasedataController controller : controllers)
      controller.buildBaseDataCoreFilter(event); 
    return event;
  }
}
