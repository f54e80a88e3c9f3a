/*
 * Drives a filter-scheme bar on a list or lookup page. It reads schemes from an IFilterModel;
 * validates and stores saves, default flags, deletes and shares; and pushes each result to the
 * client control named by invokeMethodControlKey through IClientViewProxy.invokeControlMethod.
 * Most public entry points are thin wrappers over private workers, which first rebuild the current
 * user's scheme list from the model; the flags isAllSchemeMode and isLookUp, set beforehand,
 * decide which list is read. Saving turns the submitted map into a FilterScheme, builds a
 * description from the model's FilterObject, lets an optional verifier veto it, then stores it and
 * copies the global column configuration.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IFilterModel;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.filter.FilterSchemeL;
import kd.bos.entity.filter.LogicOperate;
import kd.bos.entity.userconfig.UserConfig;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.filter.FilterSchemeDto;
import kd.bos.form.control.events.filter.FilterSchemeRow;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.query.SchemeQuery;
import kd.bos.list.query.SchemeWriter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.IUserService;
import kd.bos.service.ServiceFactory;
import kd.bos.userconfig.UserConfigQuery;
import kd.bos.userconfig.UserConfigWriter;
import kd.bos.util.CollectionUtils;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 方案条UI对象代理类。封装方案条UI的逻辑。
 *
 */
@ScriptDeprecated
@SdkPublic
public final class FilterSchemeUIProxy {

	/**
	 * Keys of a scheme row, a Map<String, List<Object>> whose values are lists; buildDescription,
	 * addFieldCompareType and convertFilterSchemeToDto read these keys, and AND and OR are the
	 * names handed to LogicOperate.valueOf.
	 */
	public static final String COMPARE = "Compare";
	public static final String VALUE = "Value";
	public static final String LEFT = "Left";
	public static final String RIGHT = "Right";
	public static final String LOGIC = "Logic";
	public static final String AND = "AND";
    public static final String OR = "OR";
    public static final String ID = "Id";
	/**
	 * View
	 */
	private IFormView view;
	/**
	 * 客户端代理
	 */
	private IClientViewProxy clientViewProxy;
	/**
	 * 条件面板ID
	 */
	private String invokeMethodControlKey;
	/**
	 * 方案数据模型
	 */
	private IFilterModel filterModel;
	/**
	 * 页面标识
	 */
	private String formId;
	/**
	 * 是否是引入页
	 */
	private boolean isLookUp;
	/**
	 * 是否支持所有方案
	 */
	private boolean isAllSchemeMode = false;
	/**
	 * 方案条是否正在重命名
	 */
	private boolean isRename;
	/**
	 * 字段比较类
	 */
	private Map<String, List<CompareType>> fieldCompareTypeMap;
	/**
	 * 单据页面标识
	 */
	private String billFormId;
	/**
	 * 方案条所在的插件
	 */
	private IFormPlugin plugin;
	/**
	 * 方案缓存
	 */
	private final Map<String, FilterScheme> cacheFilterScheme = new HashMap<>(16);
	/**
	 * Resource project passed to every ResManager.loadKDString call in this class.
	 */
	private static final String BOS_FORM_METADATA = "bos-form-metadata";
	public static final String FIELD_NAME = "FieldName";
	/**
	 * Key in the save map that first holds the raw row list and, on the direct save path, is
	 * replaced by its Base64 serialized form before the FilterScheme is built.
	 */
	private static final String SCHEME = "scheme";
	/**
	 * Appended to a field's compare group ID, after a comma, when the field arrives from a scheme
	 * row that uses a field-to-field comparison; buildDescription looks for it to avoid re-adding
	 * such a field.
	 */
	private static final String FIELDCOMPAREGROUPID = "9";
	
	private static final Log log = LogFactory.getLog(FilterSchemeUIProxy.class);
	
    /**
     * Leaves view, filterModel, clientViewProxy and formId null, and none of these has a setter,
     * so the instance methods that touch them need the other constructor.
     */
    public FilterSchemeUIProxy() {
    }

    /**
     * The client proxy is fetched from the view once here, so view must be non-null.
     * fieldCompareTypeMap is kept by reference and handed to FilterBuilder in buildDescription.
     * billFormId prefixes the per-scheme column-config key and appears in the share callback key.
     */
    public FilterSchemeUIProxy(IFormView view, IFilterModel filterModel, String formId, String invokeMethodControlKey,
			Map<String, List<CompareType>> fieldCompareTypeMap, String billFormId) {
		this.view = view;
		this.filterModel = filterModel;
		this.formId = formId;
		this.invokeMethodControlKey = invokeMethodControlKey;
		this.clientViewProxy = view.getService(IClientViewProxy.class);
		this.fieldCompareTypeMap = fieldCompareTypeMap;
		this.billFormId = billFormId;
	}

    public void setPlugin(IFormPlugin plugin) {
        this.plugin = plugin;
    }

    public void setAllSchemeMode(boolean allSchemeMode) {
        this.isAllSchemeMode = allSchemeMode;
    }
	/**
	 * Package-private; when true, scheme lists come from the F7 variants of the model queries, and
	 * a save that changes the name keeps the scheme id.
	 */
	void setLookUp(boolean lookUp) {
	    this.isLookUp = lookUp;
	}

    /**
     * When true, saving an owned scheme under a new name updates it in place instead of creating a
     * new scheme.
     */
    public void setRename(boolean rename) {
        this.isRename = rename;
    }

	/**
	 * Asks IUserService about the current user alone through a one-element list. It returns false
	 * only when a type is found and it equals 200; a user missing from the result map counts as
	 * needing sharing.
	 */
	public static boolean isNeedShareScheme( ) {
		List<Long> userIds = new ArrayList<>(1);
		long currUserId = RequestContext.get().getCurrUserId();
		userIds.add(currUserId);
		IUserService service = ServiceFactory.getService(IUserService.class);
		Map<Long, Integer> userBaseTypeByIds = service.getUserBaseTypeByIds(userIds);
		Integer userType = userBaseTypeByIds.get(currUserId);

		// 用户类型为200时不需要共享
		if (userType != null && userType.intValue() == 200) return false;

		return true;
	}

	/**
	 * Callers run this right after SchemeQuery.getScheme, so a null there, such as a scheme
	 * deleted since the page loaded, surfaces as a KDBizException with a refresh hint instead of a
	 * later NullPointerException.
	 */
	public static void checkFilterSchemeNull(FilterScheme fScheme) {
		if (fScheme == null) {
			throw new KDBizException(ResManager.loadKDString("方案已不存在，请刷新页面。",
                    "FilterSchemeUIProxy_0", BOS_FORM_METADATA, new Object[0]));
		}
	}
	
	/**
	 * 判断传入的方案名称是否已经存在
	 *
	 * @return 当前用户是否已存在传入的方案
	 */
	static boolean isSchemeExists(List<FilterScheme> filterSchemes, String schemeName) {
		// A match needs both a case-insensitive name match and ownership by the current user, so a
		// same-named scheme shared by someone else does not count; an empty list gives false, and
		// schemeName must be non-null.
		for (FilterScheme filterScheme : filterSchemes) {
			if (schemeName.equalsIgnoreCase(filterScheme.getSchemeName())
                    && RequestContext.get().getCurrUserId() == filterScheme.getUserId()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取当前用户下的方案列表
	 * 
	 * @param sharedSchemeList 共享方案列表
	 * @return 当前用户自己的方案与共享方案合并后的列表
	 */
	List<FilterScheme> getCurrentUserSchemeList(List<FilterScheme> sharedSchemeList) {
		// Sets formId on the shared model before querying, because the list methods depend on it.
		// The user's own schemes come first and the given shared ones after, with no
		// de-duplication; saveSchemeInner passes an empty list to get own schemes only.
		IFilterModel schemeFilterModel = filterModel;
		schemeFilterModel.setFormId(formId);
		// 当前用户的自己的方案
		List<FilterScheme> filterSchemes;
		if (isAllSchemeMode) {
			// 显示所有方案列表
			filterSchemes = schemeFilterModel.getCurrenctUserSchemeList();
		} else {
			filterSchemes = isLookUp ? schemeFilterModel.getF7SchemeList() : schemeFilterModel.getSchemeList();
		}
		List<FilterScheme> allSchemeList = new ArrayList<>();
		allSchemeList.addAll(filterSchemes);
		allSchemeList.addAll(sharedSchemeList);
		return allSchemeList;
	}
	
	/**
	 * 构建方案描述
	 * @param filterScheme
	 * @param schemeRows
	 */
	private void buildDescription(FilterScheme filterScheme, List<Map<String, List<Object>>> schemeRows) {
		// Each row's field is registered on the model's FilterObject, unless it is already there.
		// FilterBuilder then applies all rows with the compare-type map, the filter is built with
		// input checking off, and the first filter-group text becomes the description.
		MainEntityType dataType = filterModel.getDataType();
		FilterObject filterObject = filterModel.getFilterObject();
		FilterBuilder filterBuilder = new FilterBuilder(dataType, filterObject);
        for (Map<String, List<Object>> schemeRow: schemeRows) {
            // Every row is assumed to carry a non-empty FieldName list; a missing entry would fail
            // here.
            String fieldName = schemeRow.get(FIELD_NAME).get(0).toString();
            FilterField existingField = filterObject.getAllFilterFields().get(fieldName);
            //当前已选在过滤条件中的不需要再把方案中的字段加入过滤条件中
            if (existingField != null) {
               //判断是否是单据方案传回的字段
               if (!existingField.getCompareGroupID().contains(FIELDCOMPAREGROUPID)) {
            	   FilterField filterField = FilterBuilder.getFilterField(dataType, fieldName);
                   if (filterField != null) {
            		   addFieldCompareType(filterField, schemeRow, filterObject);
                   }
               }
            	continue;
            }
			// Field names unknown to the data type are not registered, but their rows still go to
			// setSchemeSetting below.
			FilterField filterField = FilterBuilder.getFilterField(dataType, fieldName);
            if (filterField != null) {
            	addFieldCompareType(filterField, schemeRow, filterObject);
            }
        }
        filterBuilder.setFieldCompareTypeMap(fieldCompareTypeMap);
        filterBuilder.setSchemeSetting(schemeRows, true);
        filterObject.setCheckInput(false);
        filterObject.buildFilter(false);
        
        // The description is the first entry of the filter group array, which the code expects to
        // be present after buildFilter.
        String description = filterObject.getFilterResult().getFilterGroup()[0];
        
		//描述内容超过255时，截取前254个字符
		if(description.length() > 255) {
			description = description.substring(0, 254);
        }
		filterScheme.setDescription(description);
	}
	
	
	/**
	 * 给字段增加比较符
	 * @param filterField
	 * @param schemeRow
	 */
	private void addFieldCompareType(FilterField filterField, Map<String, List<Object>> schemeRow,
			FilterObject filterObject) {
		// The compare types are widened only when the row's first Compare value is one of the six
		// field-to-field ids. The field's current types then pass through
		// EntityTypeUtil.setCompareTypes with true, and its group ID gains the marker, for example
		// "0,1" becomes "0,1,9". The field is added to filterObject in every case.
		if(filterField  != null) {
			//给字段补充描述
			List<Object> compareTypeId = schemeRow.get(COMPARE);
			// An empty or null Compare list, or a null first element, skips the widening, and the
			// field is added unchanged.
			if (CollectionUtils.isNotEmpty(compareTypeId) && compareTypeId.get(0) != null
                    && isSchemeFieldCompare(compareTypeId.get(0).toString())) {
				List<CompareType> allCompareTypes = new ArrayList<>();
				allCompareTypes.addAll(filterField.getCompareTypes());
				allCompareTypes = EntityTypeUtil.setCompareTypes(allCompareTypes, true);
				filterField.setCompareTypes(allCompareTypes);
				String oldCompareGroupID = filterField.getCompareGroupID();
				StringBuilder newCompareGroupId = new StringBuilder(oldCompareGroupID);
				//添加标识  标识是由单据方案过来的字段，可用于区分是否是用户自己增加的字段
				newCompareGroupId.append(",").append(FIELDCOMPAREGROUPID);
				filterField.setCompareGroupID(newCompareGroupId.toString());
            }
			filterObject.addField(filterField);
        }
	}
	
	/**
	 * 判断是否是单据方案传过来的比较符
	 * @param compareTypeId
	 * @return
	 */
	private boolean isSchemeFieldCompare(String compareTypeId) {
		// Plain string match of the row's compare id against the ids of the six field-to-field
		// comparison enums; any other id, or null, gives false.
		CompareTypeEnum[] fieldCompareTypeEnums = new CompareTypeEnum[] { CompareTypeEnum.FIELDEQUAL,
                CompareTypeEnum.FIELDNOTEQUAL, CompareTypeEnum.FIELDGREATEROREQUAL, CompareTypeEnum.FIELDGREATER,
                CompareTypeEnum.FIELDSMALLEROREQUAL, CompareTypeEnum.FIELDSMALLER };
		for (CompareTypeEnum fieldCompareTypeEnum : fieldCompareTypeEnums) {
			if (StringUtils.equals(fieldCompareTypeEnum.getId(), compareTypeId)) {
				return true;
            }
        }
		return false;
	}

	/**
	 * 加载方案列表
	 * 
	 * @param filterSchemes    方案列表
	 * @param sharedSchemeList 共享方案列表
	 * @param isSimple         是否需要简化的视图
	 */
	public void loadSchemeList(List<FilterScheme> filterSchemes, List<FilterScheme> sharedSchemeList, 
			boolean isSimple, SchemeCodeType schemeCodeType) {
		// Own and shared ids are merged and de-duplicated so the share flags of all of them come
		// from one getShareSchemeMap call; when both lists are empty the query is skipped and the
		// map stays empty.
		List<String> schemeIdList = filterSchemes.stream().map(i -> i.getId()).collect(Collectors.toList());
		schemeIdList.addAll(sharedSchemeList.stream().map(i -> i.getId()).collect(Collectors.toList()));
		schemeIdList = schemeIdList.stream().distinct().collect(Collectors.toList());
		Map<String, Integer> map = new HashMap<>();
		if (!kd.bos.orm.util.CollectionUtils.isEmpty(schemeIdList)) {
			map = filterModel.getShareSchemeMap(RequestContext.get().getCurrUserId(), schemeIdList);
		}
		// 预置方案在共享信息中标记为1时，显示为默认方案
		for (FilterScheme scheme : filterSchemes) {
			if (scheme.isFixed()) {
				if (!kd.bos.orm.util.CollectionUtils.isEmpty(map) && map.containsKey(scheme.getId()) && map.get(scheme.getId()) == 1) {
                    scheme.setDefault(true);
                }
			}
		}
		List<Map<String, Object>> schemeList = FilterSchemeService.getSchemeList(filterSchemes, isSimple,
				schemeCodeType);
		// The ids of the user's own rows, together with the share map, go to getSharedSchemeList;
		// own and shared rows then reach the client in a single loadSchemeList call.
		List<Object> ownerSchemeIdList = schemeList.stream().map(i -> i.get("id")).collect(Collectors.toList());
		schemeList.addAll(FilterSchemeService.getSharedSchemeList(sharedSchemeList, isSimple, schemeCodeType, ownerSchemeIdList,map));
		
		clientViewProxy.invokeControlMethod(invokeMethodControlKey, "loadSchemeList", schemeList);
	}

	/**
	 * Default flag for the normal filter bar; the F7 variant below differs only in the model
	 * update it calls when not in all-scheme mode.
	 */
	public void setDefaultScheme(String schemeId, boolean isDefault) {
		setDefaultScheme(schemeId, isDefault, false);
	}

	/**
	 * Goes straight to the model, with no existence check, client update or notification.
	 */
	public void setDefaultSchemeForShared(boolean isDefault,String schemeId) {
		filterModel.setDefaultScheme(isDefault,schemeId);
	}

	public void setF7DefaultScheme(String schemeId, boolean isDefault) {
		setDefaultScheme(schemeId, isDefault, true);
	}

	/**
	 * Fails with KDBizException if the scheme no longer exists. All-scheme mode takes precedence
	 * over isF7 when choosing the model update. On success the client control gets the new flag
	 * and a success message built from the verb "设置" or "取消"; on failure the message includes the
	 * reason the model wrote into errorMessage.
	 */
	private void setDefaultScheme(String schemeId, boolean isDefault, boolean isF7) {
		StringBuilder errorMessage = new StringBuilder();
		String opMessage = isDefault
				? ResManager.loadKDString("设置", "FilterSchemeUIProxy_1", BOS_FORM_METADATA, new Object[0])
				: ResManager.loadKDString("取消", "FilterSchemeUIProxy_2", BOS_FORM_METADATA, new Object[0]);
		SchemeQuery schemeQuery =  new SchemeQuery();
		FilterScheme filterScheme =schemeQuery.getScheme(schemeId);
		checkFilterSchemeNull(filterScheme);
		if (isAllSchemeMode ? filterModel.updateAllScheme(schemeId, isDefault, errorMessage)
				: (isF7 ? filterModel.updateF7Scheme(schemeId, isDefault, errorMessage)
						: filterModel.updateScheme(schemeId, isDefault, errorMessage))) {
			clientViewProxy.invokeControlMethod(invokeMethodControlKey, "setDefaultScheme", isDefault);
			view.showSuccessNotification(
					String.format(ResManager.loadKDString("%s成功。", "FilterSchemeUIProxy_4", BOS_FORM_METADATA, new Object[0]), opMessage));
		} else {
			view.showErrorNotification(String.format(
					ResManager.loadKDString("%1$s失败,失败原因：%2$s", "FilterSchemeUIProxy_5", BOS_FORM_METADATA, new Object[0]),
					opMessage, errorMessage));
		}
	}

	/**
	 * 保存方案
	 * 
	 * @param filterSchemeMap 方案数据，id不为空时修改方案，为空时新增方案
	 */
	public void saveScheme(Map<String, Object> filterSchemeMap, Consumer<FilterSchemeData> callBackLogic,
			Function<FilterSchemeDto, Boolean> verifyFunction) {
	    // The void overloads drop the boolean result; the saveSchemeWithVerify overloads return
	    // it, true only after a successful store.
	    saveScheme(filterSchemeMap, callBackLogic, null, verifyFunction);
	}

    public boolean saveSchemeWithVerify(Map<String, Object> filterSchemeMap, Consumer<FilterSchemeData> callBackLogic,
                          Function<FilterSchemeDto, Boolean> verifyFunction) {
        return saveSchemeInner(filterSchemeMap, callBackLogic, null, verifyFunction);
    }

    public boolean saveSchemeWithVerify(Map<String, Object> filterSchemeMap, Consumer<FilterSchemeData> callBackLogic,
                                         Consumer<Boolean> verifyAndPutSchemeToMap) {
        return saveSchemeInner(filterSchemeMap, callBackLogic, verifyAndPutSchemeToMap, null);
    }

	public void saveScheme(Map<String, Object> filterSchemeMap, Consumer<FilterSchemeData> callBackLogic,
			Consumer<Boolean> verifyAndPutSchemeToMap) {
        saveSchemeInner(filterSchemeMap, callBackLogic, verifyAndPutSchemeToMap, null);
	}

	public void saveScheme(Map<String, Object> filterSchemeMap, Consumer<FilterSchemeData> callBackLogic,
			Consumer<Boolean> verifyAndPutSchemeToMap, Function<FilterSchemeDto, Boolean> verifyFunction) {
        saveSchemeInner(filterSchemeMap, callBackLogic, verifyAndPutSchemeToMap, verifyFunction);
    }

    /**
     * Each return false below has already shown its own notification, except when the consumer or
     * verifier rejects the scheme, where nothing is shown here.
     */
    private boolean saveSchemeInner(Map<String, Object> filterSchemeMap, Consumer<FilterSchemeData> callBackLogic,
                         Consumer<Boolean> verifyAndPutSchemeToMap, Function<FilterSchemeDto, Boolean> verifyFunction) {

		// 检查方案名称是否合法
		Object schemeNameObject = filterSchemeMap.get("schemeName");
		// Blank names are refused; the length limit then lets 100 characters pass and rejects 101.
		if (StringUtils.isBlank(schemeNameObject)) {
			view.showErrorNotification(
					ResManager.loadKDString("“方案名称”不能为空，请检查。", "FilterSchemeUIProxy_6", BOS_FORM_METADATA, new Object[0]));
			return false;
		}
		String schemeName = schemeNameObject.toString();
        if (schemeName.length() > 100) {
			view.showErrorNotification(
					ResManager.loadKDString("“方案名称”过长，请控制在100个字符以内。", "FilterSchemeUIProxy_7", BOS_FORM_METADATA, new Object[0]));
			return false;
		}

		// Name of the client method called after a successful save; it switches to "updateScheme"
		// only when an owned scheme is updated in place.
		String methodName = "addScheme";
        // Own schemes only, since an empty shared list is passed; both the duplicate-name check
        // and the ownership check run against this list.
        List<FilterScheme> allSchemeList = getCurrentUserSchemeList(new ArrayList<>());
		// With an id present, the save becomes an insert when the scheme was shared by another
		// user, when it is fixed, or when, outside rename and lookup mode, the new name matches
		// none of its localized names. For example, outside rename mode, saving owned scheme "A"
		// as "B" creates "B" and leaves "A" as it was.
		if (filterSchemeMap.get("id") != null) {
			//查询方案
			SchemeQuery schemeQuery =  new SchemeQuery();
			FilterScheme filterScheme =schemeQuery.getScheme(filterSchemeMap.get("id").toString());
			checkFilterSchemeNull(filterScheme);
			// 修改的方案为共享给我的方案
			if ((filterScheme.isShare() && filterScheme.getUserId() != RequestContext.get().getCurrUserId())
					// 修改的方案为预置（固定）方案
					|| filterScheme.isFixed()
					//非重命名、非引入页，并且方案名称已经修改
					|| (!isRename && !isLookUp && !filterScheme.getLocaleFilterScheme().entrySet().stream()
							.anyMatch(f -> f.getValue().getName().equals(schemeName)))) {
                // Dropping the id makes the model insert a new scheme, whose name must not clash
                // with any of the user's schemes.
                filterSchemeMap.remove("id");
				//新增方案，需要进行方案重复验证
				if (checkRepeate(schemeName, null, allSchemeList)) return false;
			} else {
				// 检查方案是否是当前用户下的方案，如果不是不允许操作
				boolean isCurrentUserScheme = isCurrentUserScheme(allSchemeList, (String)filterSchemeMap.get("id"));
				// An in-place update is allowed only for an id in the user's own list;
				// checkRepeate then receives this scheme so that its own localized names are not
				// counted as clashes.
				if (!isCurrentUserScheme) {
					view.showErrorNotification(
							ResManager.loadKDString("无方案权限，不允许操作。", "FilterSchemeUIProxy_9", BOS_FORM_METADATA, new Object[0]));
					return false;
				}
				//同一个方案在保存时需要进行验证
				if (checkRepeate(schemeName, filterScheme, allSchemeList)) return false;
				methodName = "updateScheme";
			}
		} else {
			//新增方案，需要进行方案重复验证
			if (checkRepeate(schemeName, null, allSchemeList)) return false;
		}

		// formId is always forced to this bar's form, while userId is filled with the current user
		// only when the caller left it empty.
		filterSchemeMap.put("formId", formId);
		if (ObjectUtils.isEmpty(filterSchemeMap.get("userId"))) {
			filterSchemeMap.put("userId", RequestContext.get().getCurrUserId());
		}
		// Stays empty on the consumer path, so that path builds no description and gives the
		// verifier a DTO without rows.
		List<Map<String, List<Object>>> schemeRows = new ArrayList<>();

		// The consumer receives null and is expected to write the serialized scheme into the map;
		// a null SCHEME afterwards is taken as rejection.
		if (verifyAndPutSchemeToMap != null) {
			verifyAndPutSchemeToMap.accept(null);
			// 校验结果不通过，直接返回
			if (filterSchemeMap.get(SCHEME) == null) {
				return false;
			}
		} else {
			// Direct path: the raw rows are kept for the description, the DTO and the callback,
			// while the map gets Base64 forms of the rows and of org and batchFilter, when
			// present, before the JSON round trip below turns the map into a FilterScheme.
			schemeRows = (List<Map<String, List<Object>>>) filterSchemeMap.get(SCHEME);
			filterSchemeMap.put(SCHEME, SerializationUtils.serializeToBase64(schemeRows));
			Object org = filterSchemeMap.get("org");
			if (org != null) {
				filterSchemeMap.put("org", SerializationUtils.serializeToBase64(org));
			}
			Object batchfilter = filterSchemeMap.get("batchFilter");
			if (batchfilter != null) {
				filterSchemeMap.put("batchFilter", SerializationUtils.serializeToBase64(batchfilter));
			}
		}

		FilterScheme filterscheme = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(filterSchemeMap),
				FilterScheme.class);
		// 没有方案条件行时，不必构建描述
		if (!schemeRows.isEmpty()) {
			// build description
			buildDescription(filterscheme, schemeRows);
		}

		// A verifier returning false stops the save before anything is written.
		FilterSchemeDto filterSchemeDto = convertFilterSchemeToDto(filterscheme, schemeRows);
		if (verifyFunction != null && !verifyFunction.apply(filterSchemeDto)) {
			return false;
		}
		
		StringBuilder errorMessage = new StringBuilder();
		if (filterModel.saveScheme(filterscheme, errorMessage)) {

			// 保存方案时，找到专属的全局默认列配置，将其复制一份给这个方案使用
			UserConfigQuery userConfigQuery = new UserConfigQuery();
			// The per-scheme column config key is billFormId, a dot and the saved scheme's id; for
			// example "billA" and "123" give "billA.123".
			String schemeColumnKey = billFormId + "." + filterscheme.getId();
			UserConfig userConfig = userConfigQuery.getUserConfig(schemeColumnKey, RequestContext.get().getCurrUserId());
			// 没有对应的列配置，以默认的为准
			if (userConfig.getId() == null && StringUtils.isNotBlank(billFormId) 
					&& filterscheme.getUserId() == RequestContext.get().getCurrUserId()) {
				UserConfig globalUserConfig = loadUserConfig(RequestContext.get().getCurrUserId(), billFormId);
				if (globalUserConfig.getId() != null) {
					setSetting(RequestContext.get().getCurrUserId(), schemeColumnKey, globalUserConfig.getSetting());
				}
			}

			// The raw rows go back into the map because the client expects rows, not the Base64
			// form; on the consumer path the map is left as the consumer wrote it.
			if (verifyAndPutSchemeToMap == null) {
				filterSchemeMap.put(SCHEME, schemeRows);
			}
			// The map passes through FilterSchemeService.fixSchemeMap with the saved scheme before
			// being sent; the callback then receives the raw rows with the saved scheme.
			FilterSchemeService.fixSchemeMap(filterscheme, filterSchemeMap);
			clientViewProxy.invokeControlMethod(invokeMethodControlKey, methodName, filterSchemeMap);
			if (callBackLogic != null) {
				callBackLogic.accept(new FilterSchemeData(schemeRows, filterscheme));
			}
			view.showSuccessNotification(
					ResManager.loadKDString("保存成功。", "FilterSchemeUIProxy_10", BOS_FORM_METADATA, new Object[0]));
			return true;
		}
		// Reached only when the model save fails; the message carries the model's errorMessage.
		view.showErrorNotification(String.format(
				ResManager.loadKDString("保存失败,失败原因：%s", "FilterSchemeUIProxy_11", BOS_FORM_METADATA, new Object[0]),
				errorMessage));
		return false;
	}
	
	/**
	 * 查询出用户某个key对应的配置
	 * 
	 * @param userID
	 * @param key
	 * @return
	 */
	private UserConfig loadUserConfig(long userID, String key) {
		UserConfigQuery userConfigQuery = new UserConfigQuery();
		UserConfig userConfig = userConfigQuery.getUserConfig(key, userID);
		return userConfig;
	}
	
	private boolean setSetting(long userID, String key, String setting) {
		// Writes a fresh UserConfig for the key and user with no id set. A non-blank error is
		// logged at info level only, and the callers in this class ignore the returned result.
		UserConfigWriter userConfigWriter = new UserConfigWriter();
		UserConfig userConfig = new UserConfig();
		userConfig.setKey(key);
		userConfig.setUserId(userID);
		userConfig.setSetting(setting);
		
		StringBuilder errorMessage = new StringBuilder();
		boolean isSuccess = userConfigWriter.saveUserConfig(userConfig, errorMessage);
		if (StringUtils.isNotBlank(errorMessage)) {
			log.info(errorMessage.toString());
		}
		return isSuccess;
	}

	public void copySetting(String schemeId, String settingKey, String newSettingKey) {
		// The scheme is looked up in the per-instance map first, then through SchemeQuery, and
		// cached once found. An unknown id logs a warning and returns without copying.
		FilterScheme scheme = this.cacheFilterScheme.get(schemeId);
		if (scheme == null) {
			SchemeQuery schemeQuery = new SchemeQuery();
			scheme = schemeQuery.getScheme(schemeId);
			if (scheme != null) {
				this.cacheFilterScheme.put(schemeId, scheme);
			}
		}
		if (scheme == null) {
			log.warn("schemeId is not exists.");
			return;
		}

		// The setting is read from the scheme owner's config under settingKey and written for the
		// current user under newSettingKey, so a shared scheme's owner settings can be copied.
		long userId = scheme.getUserId();

		UserConfig ownerConfig = loadUserConfig(userId, settingKey);
		if (ownerConfig != null) {
			setSetting(RequestContext.get().getCurrUserId(), newSettingKey, ownerConfig.getSetting());
		}
	}

	/**
	 * 将过滤方案转换成不与底层耦合的Dto，便于其他业务校验
	 * 
	 * @param filterScheme
	 * @param schemeRows
	 * @return
	 */
	private FilterSchemeDto convertFilterSchemeToDto(FilterScheme filterScheme,
                                                     List<Map<String, List<Object>>> schemeRows) {
		// Each row must carry non-null Value, FieldName and Compare lists. Null values are dropped
		// and the rest are turned into strings, while missing Left and Right entries become empty
		// strings.
		List<FilterSchemeRow> filterSchemeRows = new ArrayList<>(10);
		for (Map<String, List<Object>> schemeRow : schemeRows) {
			// 过滤掉null值
			List<Object> valueList = schemeRow.get(VALUE);
			List<Object> validValueList = new ArrayList<>(valueList.size());
			for (Object o : valueList) {
				if (o != null) {
					validValueList.add(o);
				}
			}
			filterSchemeRows.add(new FilterSchemeRow(
					// 字段名
					schemeRow.get(FIELD_NAME).get(0).toString(),
					// 比较类型
					CompareTypeEnum.createCompareTypeEnum(schemeRow.get(COMPARE).get(0).toString()),
					// 值
					validValueList.stream().map(v -> v.toString()).collect(Collectors.toList()),
					// left
					schemeRow.get("Left") != null ? schemeRow.get("Left").get(0).toString() : "",
					// right
					schemeRow.get(RIGHT) != null ? schemeRow.get(RIGHT).get(0).toString() : "",
					// 逻辑
					LogicOperate.valueOf(
							schemeRow.get("Logic") != null
									? (!schemeRow.get("Logic").isEmpty()
											&& "0".equals(String.valueOf(schemeRow.get("Logic").get(0))) ? AND : OR)
									: AND),
					// 字段ID
					schemeRow.get(ID) != null
							? schemeRow.get(ID).stream().map(v -> v.toString()).collect(Collectors.toList())
							: new ArrayList<>(0)));
		}
		// The DTO also carries the fixed and shared flags, so a verifier can reject based on them.
		return new FilterSchemeDto(filterSchemeRows, filterScheme.isFixed(), filterScheme.isShare());
	}

	/**
	 * 判断是否名称重复
	 * 
	 * @param schemeName
	 * @return
	 */
	private boolean checkRepeate(String schemeName, FilterScheme filterScheme,
			List<FilterScheme> allSchemeList) {
		// There is a clash when any localized name of any listed scheme equals schemeName exactly,
		// which is case-sensitive unlike isSchemeExists, unless the matched name is also one of
		// filterScheme's own names. Editing a scheme named {zh:"A", en:"A1"} and saving as "A1" is
		// therefore not a clash. It returns true after a tip, so callers stop.
		if (allSchemeList.stream()
				.anyMatch(p -> p.getLocaleFilterScheme().entrySet().stream()
						.anyMatch(e -> schemeName.equals(e.getValue().getName()) && (filterScheme == null
								|| (filterScheme != null && !filterScheme.getLocaleFilterScheme().entrySet().stream()
										.anyMatch(f -> f.getValue().getName().equals(e.getValue().getName())))))
                )) {
			view.showTipNotification(
					String.format(ResManager.loadKDString("方案名称“%s”已存在，请更换名称。", "FilterSchemeUIProxy_8", 
							BOS_FORM_METADATA, new Object[0]), schemeName));
			return true;
		}
		return false;
	}

	/**
	 * 判断检查方案是否是当前用户下的方案
	 * 
	 * @param allSchemeList
	 * @param schemeId
	 * @return
	 */
	private boolean isCurrentUserScheme(List<FilterScheme> allSchemeList, String schemeId) {
		// A blank id never matches; otherwise an exact id match against the given list is needed.
		if (StringUtils.isNotBlank(schemeId)) {
			for (FilterScheme filterScheme : allSchemeList) {
				if (schemeId.equals(filterScheme.getId())) {
					return true;
                }
            }
		}
		return false;
	}

	public void deleteScheme(String schemeId) {
	    // Drops the boolean result of deleteSchemeR.
	    deleteSchemeR(schemeId);
    }

    /**
     * Ownership here is checked against own plus shared schemes, so a scheme shared with the user
     * passes. Fixed schemes are refused. A scheme shared by someone else only loses the current
     * user's share link. A true return means an own scheme was actually deleted.
     */
    public boolean deleteSchemeR(String schemeId) {
		StringBuilder errorMessage = new StringBuilder();
		
		List<FilterScheme> sharedSchemeList;
		if (isAllSchemeMode) {
			// 显示共享给当前用户所有方案列表
			sharedSchemeList = filterModel.getAllSharedSchemeList();
		} else {
			sharedSchemeList = isLookUp ? filterModel.getF7SharedSchemeList() : filterModel.getSharedSchemeList();// 查询共享给我的方案
		}

		List<FilterScheme> allSchemeList = getCurrentUserSchemeList(sharedSchemeList);
		
		// 检查方案是否是当前用户下的方案，如果不是不允许操作
		if (rejectIfNotCurrentUserScheme(schemeId, allSchemeList, view)) return false;

		SchemeQuery schemeQuery =  new SchemeQuery();
		FilterScheme fScheme =schemeQuery.getScheme(schemeId);
		checkFilterSchemeNull(fScheme);
		if (fScheme.isFixed()) {
			view.showErrorNotification(
					ResManager.loadKDString("预置方案不能删除。", "FilterSchemeUIProxy_12", BOS_FORM_METADATA, new Object[0]));
			return false;
		} else {
			// 如果删除的方案是共享给我的方案，只删除当前用户的共享
			for (FilterScheme filterScheme : sharedSchemeList) {
				if (schemeId.equals(filterScheme.getId())) {
					if (filterModel.deleteShareUser(schemeId, errorMessage)) {
						clientViewProxy.invokeControlMethod(invokeMethodControlKey, "deleteScheme", schemeId);
						view.showSuccessNotification(
								ResManager.loadKDString("删除成功。", "FilterSchemeUIProxy_13", BOS_FORM_METADATA, new Object[0]));
					} else {
						view.showErrorNotification(
								String.format(ResManager.loadKDString("删除失败,失败原因：%s", "FilterSchemeUIProxy_14", 
										BOS_FORM_METADATA, new Object[0]), errorMessage));
					}
					// Returns false whether or not removing the share link succeeded, so callers
					// cannot tell that outcome from the result.
					return false;
                }
            }
		}
		if (filterModel.deleteScheme(schemeId, errorMessage)) {
			clientViewProxy.invokeControlMethod(invokeMethodControlKey, "deleteScheme", schemeId);
			view.showSuccessNotification(
					ResManager.loadKDString("删除成功。", "FilterSchemeUIProxy_13", BOS_FORM_METADATA, new Object[0]));
			return true;
		} else {
			view.showErrorNotification(
					String.format(ResManager.loadKDString("删除失败,失败原因：%s", "FilterSchemeUIProxy_14", 
							BOS_FORM_METADATA, new Object[0]), errorMessage));
			return false;
        }
    }

	public void shareScheme(String schemeId) {
		shareScheme(schemeId, false);
	}

	public void shareF7Scheme(String schemeId) {
		shareScheme(schemeId, true);
	}

	/**
	 * Only the user's own schemes, not ones shared to them, can be shared; the sharing form opens
	 * as a modal in ADDNEW status with the scheme id as a custom parameter.
	 */
	private void shareScheme(String schemeId, boolean isf7) {
		List<FilterScheme> myFilterSchemesNotShare = getMySchemeListNotShare(isf7);
		if (rejectIfNotCurrentUserScheme(schemeId, myFilterSchemesNotShare, this.view)) return;

		BaseShowParameter baseShowParameter = new BaseShowParameter();
		baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		baseShowParameter.setFormId("bos_share_filterscheme");
		baseShowParameter.setStatus(OperationStatus.ADDNEW);
		baseShowParameter.setCustomParam("schemeid", schemeId);

		// 应用编号
		Collection<String> properties = Collections.singletonList("usertype");
		// When the form has an app id, the app's usertype is read from the cached
		// bos_devportal_bizapp data, and a non-blank result is passed to the sharing form as
		// externalUserType; each step is logged at info level.
		String appNum = this.view.getFormShowParameter().getAppId();
		String userType = "";
		Log log = LogFactory.getLog(FilterSchemeUIProxy.class);
		StringBuilder builder = new StringBuilder();
		builder.append("shareScheme.appid: ").append(appNum);

		if (StringUtils.isNotBlank(appNum)) {
			DynamicObjectType bizappObjectType = EntityMetadataCache.getSubDataEntityType("bos_devportal_bizapp", properties);
			Map<Object, DynamicObject> objectDynamicObjectMap = BusinessDataReader.loadFromCache(bizappObjectType, new QFilter[]{new QFilter("number", "=", appNum)});
			Collection<DynamicObject> values = objectDynamicObjectMap.values();
			builder.append("shareScheme.bos_devportal_bizapp isEmpty: ").append(values.isEmpty());
			if (!values.isEmpty()) {
				DynamicObject appObject = values.stream().findFirst().get();
				if (appObject.get("usertype") != null) {
					// 业务身份
					userType = appObject.getString("userType");
					builder.append("shareScheme.externalUserType: ").append(userType);
				}
			}
		}
		log.info(builder.toString());
		// 业务身份
		if (StringUtils.isNotBlank(userType)) baseShowParameter.setCustomParam("externalUserType", userType);

		// The close callback goes to the plugin when one is set, otherwise to the control's class
		// name. Its action key has the form "shareScheme$<id>$<billFormId or empty>", for example
		// "shareScheme$123$billA" or "shareScheme$123$". The control key is set so the callback
		// reaches this bar.
		CloseCallBack closeCallBack;
		if (this.plugin != null) {
			closeCallBack = new CloseCallBack(this.plugin, "shareScheme$" + schemeId + '$' +
                    (this.billFormId == null ? "" : this.billFormId));
		} else {
			closeCallBack = new CloseCallBack(view.getControl(invokeMethodControlKey).getClass().getName(),
					"shareScheme$" + schemeId + '$' + (this.billFormId == null ? "" : this.billFormId));
		}
		closeCallBack.setControlKey(invokeMethodControlKey);
		baseShowParameter.setCloseCallBack(closeCallBack);
		SchemeWriter.copyIDToSchemeId(schemeId);
		
	    SchemeQuery schemeQuery =  new SchemeQuery();
		FilterScheme fScheme =schemeQuery.getScheme(schemeId);
		checkFilterSchemeNull(fScheme);
		// Fixed schemes are refused here, after the callback is prepared, so the sharing form
		// opens only for non-fixed schemes.
		if (fScheme.isFixed()) {
			this.view.showErrorNotification(
					ResManager.loadKDString("预置方案不能共享。", "FilterSchemeUIProxy_15", BOS_FORM_METADATA, new Object[0]));
			return;
		}
		view.showForm(baseShowParameter);
	}

	/**
	 * 获取我的方案列表（自己的方案、不包括别人共享给我的）
	 * 
	 * @param isf7 :引入页使用,false为过滤台使用
	 * @return
	 */
	private List<FilterScheme> getMySchemeListNotShare(boolean isf7) {
		// Uses the same branching as getCurrentUserSchemeList, but takes isf7 as a parameter
		// instead of isLookUp and adds no shared schemes; it also sets formId on the shared model.
		IFilterModel schemeFilterModel = this.filterModel;
		schemeFilterModel.setFormId(this.formId);
		// 当前用户的自己的方案
		List<FilterScheme> filterSchemes;
		if (isAllSchemeMode) {
			// 显示所有方案列表
			filterSchemes = schemeFilterModel.getCurrenctUserSchemeList();
		} else {
			filterSchemes = isf7 ? schemeFilterModel.getF7SchemeList() : schemeFilterModel.getSchemeList();
        }
        return filterSchemes;
    }

	public boolean updateShareSchemeWithVerify(String schemeId) {
		// The WithVerify variants return the result, and the void variants below drop it; true
		// only when the edit form was opened.
		return updateShareScheme(schemeId, false);
	}

	public boolean updateF7ShareSchemeWithVerify(String schemeId) {
		return updateShareScheme(schemeId, true);
	}

	public void updateShareScheme(String schemeId) {
		updateShareScheme(schemeId, false);
	}

	public void updateF7ShareScheme(String schemeId) {
		updateShareScheme(schemeId, true);
	}

	/**
	 * A scheme with no share record yet goes through the new-share flow via shareScheme and
	 * returns false. Otherwise the sharing form opens in EDIT status on the share record's id,
	 * with the same callback key as a new share.
	 */
	private boolean updateShareScheme(String schemeId, boolean isF7) {

		List<FilterScheme> myFilterSchemesNotShare = getMySchemeListNotShare(isF7);

		if (rejectIfNotCurrentUserScheme(schemeId, myFilterSchemesNotShare, this.view)) return false;
		Long sharedSchemeId = filterModel.getSharedSchemeId(schemeId);
		if (sharedSchemeId == null) {
			shareScheme(schemeId, isF7);
			return false;
		}

		BaseShowParameter baseShowParameter = new BaseShowParameter();
		baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		baseShowParameter.setFormId("bos_share_filterscheme");
		baseShowParameter.setStatus(OperationStatus.EDIT);
		baseShowParameter.setPkId(sharedSchemeId);
		CloseCallBack closeCallBack;
		if (this.plugin != null) {
			closeCallBack = new CloseCallBack(this.plugin, "shareScheme$" + schemeId + '$' +
                    (this.billFormId == null ? "" : this.billFormId));
		} else {
			closeCallBack = new CloseCallBack(view.getControl(invokeMethodControlKey).getClass().getName(),
					"shareScheme$" + schemeId + '$' + (this.billFormId == null ? "" : this.billFormId));
		}
		closeCallBack.setControlKey(invokeMethodControlKey);
		baseShowParameter.setCloseCallBack(closeCallBack);
		view.showForm(baseShowParameter);
        return true;
    }

    /**
     * 检查过滤方案是否为自己的方案
     *
     * @param myFilterSchemesNotShare
     * @param schemeId
     * @return
     */
    private boolean rejectIfNotCurrentUserScheme(String schemeId, List<FilterScheme> myFilterSchemesNotShare,
                                                 IFormView view) {
        // True means the scheme is not in the given list and an error has been shown, so callers
        // write "if (...) return".
        boolean isCurrentUserScheme = isCurrentUserScheme(myFilterSchemesNotShare, schemeId);
        if (!isCurrentUserScheme) {
            view.showErrorNotification(
                    ResManager.loadKDString("无方案权限，不允许操作。", "FilterSchemeUIProxy_9", BOS_FORM_METADATA, new Object[0]));
        }
        return !isCurrentUserScheme;
    }
}
