/*
 * Converts flexible-field (flex) values arriving through the web API into row values, batching the
 * lookups across rows. During parsing, beginParseValue collects each row's raw flex map under the
 * basedata item that identifies its base record. endParseValue then finds those base records among
 * the context's loaded basedata objects and reads their flex entity types into
 * baseFlexEntityTypes. It also preloads every referenced dimension record and flex value through
 * flexValueReader in grouped queries. execSetValue later resolves each row, using the cached flex
 * type or reading it on demand; setContext must run first because it builds both readers.
 */
package kd.bos.form.operate.webapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.datamodel.BasedataItem;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.IAssistantDataService;
import kd.bos.service.IBaseDataService;
import kd.bos.service.ServiceFactory;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;

class ApiFlexPropConverter extends ApiPropConverter {

	private static Log log = LogFactory.getLog(ApiFlexPropConverter.class);
	private static String flex_log_out = "flex.log.out";
	/**
	 * Read from the system property when the class loads and re-read whenever the configuration
	 * reports a change; it only gates one debug line in getFlexValue.
	 */
	private static boolean enableOutLog = false;
	static {
		enableOutLog = Boolean.parseBoolean(System.getProperty(flex_log_out));
		ConfigurationUtil.observeChange(flex_log_out, new ConfigurationChangeListener() {
			@Override
			public void onChange(Object key, Object newValue) {
				enableOutLog = Boolean.parseBoolean(System.getProperty(flex_log_out));
			}
		});
	}
	/**
	 * Keys inside an incoming flex map: a "flextype" entry equal to "number" means the dimension
	 * keys are dimension numbers rather than names.
	 */
	private static final String NUMBER = "number";
	private static final String FLEXTYPE = "flextype";
	// 1、获取flexItem
	private FlexEntityTypeReader flexEntityTypeReader;

	// 3、获取flexValue
	private FlexValueReader flexValueReader;

	// 2、获取baseObj里的flexType
	Map<Object, FlexEntityType> baseFlexEntityTypes = new HashMap<Object, FlexEntityType>();

	/**
	 * Pending flex maps grouped by the base basedata item they belong to. Filled by
	 * beginParseValue, consumed and cleared by endParseValue. Rows sharing an equal item append to
	 * the same list.
	 */
	private Map<BasedataItem, List<Object>> baseItems = new HashMap<>();

	@Override
	public void setContext(ApiPropConvertContext context) {
		super.setContext(context);
		// The type reader is tied to the name of the model's main entity type.
		this.flexEntityTypeReader = new FlexEntityTypeReader(context.getModel().getDataEntityType().getName());
		this.flexValueReader = new FlexValueReader(context);
	}

	public FlexProp getFlexProp() {
		return (FlexProp) super.getProp();
	}

	@Override
	public int getConvertSeq() {
		// Position of this converter in the conversion order, taken from ApiPropConvertSeq.
		return ApiPropConvertSeq.FlexProp.getValue();
	}

	@Override
	public void beginParseValue(RowMapper rowMapper, Object value) {
		FlexProp fp = this.getFlexProp();

		// 查询基础资料属性
		Object val = rowMapper.getValueFromSourceObj(fp.getBasePropertyKey(), false);
		// The converter registered for the base property key is cast to ApiBasedataPropConverter,
		// so that property must be handled by a basedata converter.
		ApiBasedataPropConverter basePropConverter = (ApiBasedataPropConverter) this.getContext()
				.getPropConverter(fp.getBasePropertyKey());
		// 构造“基础资料数据文本信息”
		BasedataItem bi = basePropConverter.buildBasedataItem(rowMapper, val);
		// Falls back to an id-based item when the base converter could not build one.
		bi = tryBuildFlexBasedataItemIfNull(bi, basePropConverter, rowMapper, val);

		// 批量查询弹性域值集合——步骤1
		Object flexValue = rowMapper.getValueFromSourceObj(fp.getName(), false);
		// Rows lacking a flex value or a resolvable base item stay out of the batch; execSetValue
		// still resolves them one at a time.
		if (flexValue == null || bi == null)
			return;

		List<Object> flexValues = baseItems.get(bi);
		if (flexValues == null) {
			flexValues = new ArrayList<>();
			baseItems.put(bi, flexValues);
		}
		flexValues.add(flexValue);
	}

	/**
	 * 构造弹性域基础资料数据文本信息。
	 */
	private BasedataItem tryBuildFlexBasedataItemIfNull(BasedataItem bi, ApiBasedataPropConverter basePropConverter,
			RowMapper rowMapper, Object val) {
		if (bi != null)
			return bi;
		if (!(val instanceof Map))
			return null;

		// 构造FlexBasedataItem的唯一条件是含有id属性
		Map<String, String> map = (Map) val;
		// For example, {"id":"100","number":"A01"} yields an item here, while {"number":"A01"}
		// alone yields null.
		if (!map.containsKey("id"))
			return null;

		return this.createFlexBasedataItem(basePropConverter, rowMapper, val);
	}

	/**
	 * 构造FlexBasedataItem。仅当values是一个map，且map对象中存在id属性时，才忽略number和name参数。
	 */
	private FlexBasedataItem createFlexBasedataItem(ApiBasedataPropConverter basePropConverter, RowMapper rowMapper,
			Object val) {

		if (!(val instanceof Map))
			return null;
		// 基础资料类型元数据
		BasedataEntityType bdType = basePropConverter.getRefBDType(rowMapper);
		if (bdType == null)
			return null;

		// 优先使用importprop指定的唯一标识搜索
		// 使用number或name搜索。
		Map<String, String> map = (Map) val;
		String importprop = map.get("importprop");
		String dataType;
		// Without importprop, "number" is chosen if present, otherwise "name", and then mapped to
		// the real field through convertDefaultImportProp. An explicit importprop is used verbatim
		// as the field. For example, {"id":"1","number":"A01"} searches the converted number field
		// for "A01".
		if (StringUtils.isBlank(importprop)) {
			importprop = map.containsKey(NUMBER) ? NUMBER : "name";
			BasedataEntityType refPropType = (BasedataEntityType) basePropConverter.getBasedataProp().getComplexType();
			dataType = basePropConverter.convertDefaultImportProp(refPropType, importprop);
		} else {
			dataType = importprop;
		}
		String searchValue = map.get(importprop);

		MasterBasedataProp masterIdProp = null;// 基础资料主属性
		BasedataEntityType refMasterType = null;// 引用基础资料的主属性类型
		// When masteridType is 2 and the master property is found, the search runs through the
		// master record: with a master property named m, the key becomes "m." plus the field.
		if (bdType.getMasteridType() == 2) {
			masterIdProp = (MasterBasedataProp) bdType.findProperty(bdType.getMasteridPropName());
			if (masterIdProp != null)
				refMasterType = (BasedataEntityType) masterIdProp.getComplexType();
		}

		String searchKey;// 基础资料唯一标识

		if (refMasterType == null) {
			searchKey = dataType;
		} else {
			searchKey = masterIdProp.getName() + "." + dataType;
		}

		if (StringUtils.isBlank(searchKey))
			return null;

		Long useOrgId = basePropConverter.getUseOrgId(rowMapper);
		FlexBasedataItem item = new FlexBasedataItem(basePropConverter.getProp().getName(), bdType.getName(), bdType,
				useOrgId, searchKey, searchValue);
		// The explicit id is what endParseValue and preLoadFlexData use as the primary key for
		// this item, instead of the context's basePKs lookup.
		item.setPkId(map.get("id"));

		return item;
	}

	/**
	 * 进行弹性域批量查询：
	 * 1、获取基础资料对象
	 * 2、获取baseObj里的flexType
	 * 3、重组flexitem批量查询
	 */
	@Override
	public void endParseValue() {

		// 步骤1
		BasedataEntityType bt = this.getBasedataType();
		// Base records loaded earlier for the base entity, keyed by primary key. If none exist,
		// nothing is preloaded and each row is resolved individually later.
		Map<Object, DynamicObject> map = this.getContext().getBaseObjs().get(bt.getName());
		if (map == null) {
			return;
		}
		// Entries stay null when a primary key has no loaded record; the type reader and
		// preLoadFlexData both receive these nulls.
		DynamicObject[] baseObjs = new DynamicObject[baseItems.size()];
		int idx = 0;
		for (BasedataItem item : baseItems.keySet()) {
			Object pk = this.getContext().getBasePKs().get(item);
			if (item instanceof FlexBasedataItem) {
				pk = ((FlexBasedataItem) item).getPkId();
			}
			baseObjs[idx++] = map.get(pk);
		}

		// 1、读取基础资料对应的弹性域类型
		baseFlexEntityTypes.putAll(flexEntityTypeReader.read(this.getFlexProp(), this.getBasedataProp(), baseObjs));

		// 2、批量查询弹性域值集
		preLoadFlexData(baseObjs);

		// Cleared so that a later batch does not reprocess these rows.
		this.baseItems.clear();
	}

	/**
	 * 给弹性域属性赋值
	 */
	@Override
	protected void execSetValue(RowMapper rowMapper, DynamicObject activeRow, Object value) {
		// Only KDBizException is turned into a row error; any other exception propagates. The
		// shown row number is 1-based: rowIndex 0 is reported as row [1], and a null rowMapper
		// reports 0.
		try {
			Object flexValue = getFlexValue(this.getFlexProp(), value, rowMapper);
			this.getContext().getModel().setFieldValueForWebApi(this.getFlexProp(), activeRow, flexValue,
					this.getContext().isCheckImportable());
		} catch (Exception e) {
			if (!(e instanceof KDBizException)) {
				throw e;
			}
			String tips = ResManager.loadKDString("分录行[%1$s]-%2$s", "ApiFlexPropConverter_3", "bos-form-metadata");
			String message = String.format(tips, rowMapper != null ? (1 + rowMapper.getRowIndex()) : 0, e.getMessage());
			this.getContext().addErrorInfo(rowMapper != null ? rowMapper.getExcelRowIndex() : 0, message);
		}
	}

	/**
	 * 单行弹性域值获取(从缓存获取弹性域类型，如果没有，实时查询)
	 */
	private Object getFlexValue(FlexProp flexProp, Object flexValue, RowMapper rowMapper) {
		// Null values, non-map values and maps that already carry an id pass through unchanged to
		// setFieldValueForWebApi.
		if (flexValue == null) {
			return flexValue;
		}
		if (!(flexValue instanceof Map)) {
			return flexValue;
		}
		if (((Map) flexValue).containsKey("id")) {
			return flexValue;
		}
		Map<String, Object> flexVal = (Map<String, Object>) flexValue;

		IDataEntityProperty refProp = this.getContext().getModel().getProperty(flexProp.getBasePropertyKey());
		if (!(refProp instanceof BasedataProp)) {
			return null;
		}
		BasedataProp baseProp = (BasedataProp) refProp;
		// The base field is read from the target row through a row model, so it sees the base
		// value already set on that row by the earlier basedata converter.
		RowDataModel rowDataModel = new RowDataModel(rowMapper.getTargetObj().getDataEntityType().getName(),
				this.getContext().getModel().getDataEntityType());
		rowDataModel.setRowContext(rowMapper.getTargetObj());
		Object baseObj = rowDataModel.getValue(baseProp.getName());
		if (!(baseObj instanceof DynamicObject)) {
			String errMsg = String.format(ResManager.loadKDString("弹性域字段[%1$s]依赖的基础资料字段[%2$s]未录入",
					"ApiFlexPropConverter_0", "bos-form-metadata"), flexProp.getDisplayName().toString(),
					baseProp.getDisplayName().toString());
			throw new KDBizException(errMsg);
		}

		Object baseId = ((DynamicObject) baseObj).getPkValue();
		BasedataEntityType baseEntityType = (BasedataEntityType) baseProp.getComplexType();
		String relateBDFlexPropertyKey = baseEntityType.getFlexProperty();

		// For master basedata whose type defines no flex property, the master record's primary key
		// replaces baseId. This matches how preLoadFlexData keys its type lookup.
		if (StringUtils.isBlank(relateBDFlexPropertyKey) && baseEntityType.getMasteridType() == 2) {
			DynamicObject refBDMasterVal = ((DynamicObject) baseObj).getDynamicObject(baseEntityType.getMasteridPropName());
			if (refBDMasterVal != null) {
				baseId = refBDMasterVal.getPkValue();
			}
		}

		if (enableOutLog) {
			log.debug("----begin--this.flexEntityTypeReader.read----" + ((DynamicObject) baseObj).getPkValue());
		}

		FlexEntityType flexEntityType = null;
		// Types read during endParseValue are reused. Otherwise a single read is done for this
		// record, and its result is not stored back into the map.
		if (baseFlexEntityTypes.containsKey(baseId)) {
			// 如果缓存中有
			flexEntityType = baseFlexEntityTypes.get(baseId);
		} else {
			// 如果缓存中没有，实时查询
			flexEntityType = this.flexEntityTypeReader.read(flexProp, baseProp, (DynamicObject) baseObj);
			log.debug("kd.bos.form.operate.webapi.ApiFlexPropConverter.getFlexValue----数据>5000或缓存无效！！");
		}

		if (flexEntityType == null) {
			return null;
		}
		// Must run before the match check so that number-keyed dimensions count as matched names.
		preFlexValueNamebyNumber(flexVal, flexEntityType);
		// 校验弹性域值是否匹配
		Map<String, Object> cloneValues = new HashMap<>((flexVal));
		List<String> flexProps = new ArrayList<>(64);
		for (FlexProperty prop : flexEntityType.getFlexProperties()) {
			if (prop.getName() != null) {
				cloneValues.remove(prop.getName().toString());
				flexProps.add(prop.getName().toString());
			} else {
				flexProps.add(ResManager.loadKDString("维度名称当前语言下为空","ApiFlexPropConverter_1", "bos-form-metadata"));
			}
		}
		if (!cloneValues.isEmpty()) {
			log.warn("----end--this.flexEntityTypeReader.read----存在找不到维度的数据--" + cloneValues.keySet() + "--查到的维度" + flexProps);
		}

		// The lookup receives the base record's own primary key, not the master key used to find
		// the type.
		return this.flexValueReader.getFlexValue(baseProp, flexProp, flexEntityType, flexVal,
				((DynamicObject) baseObj).getPkValue());
	}

	/**
	 * flextype为number时，把按维度编码传入的值改为按维度名称存放
	 */
	private void preFlexValueNamebyNumber(Map<String, Object> flexVal, FlexEntityType flexEntityType) {
		// Removing "flextype" also keeps the marker from being treated as a dimension. For
		// example, {"flextype":"number","D01":"x"}, where dimension D01 is named Color, becomes
		// {"Color":"x"}. Keys whose name equals their number stay as they are.
		if (NUMBER.equals(flexVal.remove(FLEXTYPE))) {
			for (FlexProperty prop : flexEntityType.getFlexProperties()) {
				String propNumber = prop.getNumber();
				Object value = flexVal.get(propNumber);
				if (value != null && prop.getName() != null) {
					String propName = prop.getName().toString();
					if (StringUtils.isNotEmpty(propName) && !propName.equals(propNumber)) {
						flexVal.put(propName, value);
						flexVal.remove(prop.getNumber());
					}
				}
			}
		}
	}

	/**
	 * 预加载弹性域维度。
	 */
	private void preLoadFlexEntityType(BasedataProp baseProp) {
		if (baseFlexEntityTypes != null) {
			return;// 已经初始化了
		}
	}

	/**
	 * 批量查询弹性域值集合——步骤2
	 */
	private void preLoadFlexData(DynamicObject[] baseObjs) {
		// 以entity的主键值作为dynamicObj的key
		Map<Object, DynamicObject> baseObjsMap = new HashMap<>(8);
		for (DynamicObject baseObj : baseObjs) {
			// Records that are missing or have no primary key cannot be matched and are skipped.
			if (baseObj == null || baseObj.getPkValue() == null) {
				continue;
			}
			baseObjsMap.put(baseObj.getPkValue(), baseObj);
		}
		Map<String, Map<String, List<FlexValueBasedataItem>>> groupMap = new HashMap<>();
		Set<FlexValueCacheKey> cacheKeyAllList = new HashSet<FlexValueCacheKey>();

		// 遍历baseItems，得到所有弹性域维度基础资料类型数据
		for (Map.Entry<BasedataItem, List<Object>> item : baseItems.entrySet()) {
			// Primary key resolution matches endParseValue: the explicit id of a FlexBasedataItem
			// wins over the context's basePKs entry.
			Object pk = this.getContext().getBasePKs().get(item.getKey());
			if (item.getKey() instanceof FlexBasedataItem) {
				pk = ((FlexBasedataItem) item.getKey()).getPkId();
			}

			// 主基础资料转换为主属性的主键
			Object baseId = pk;
			if (null != baseId) {
				DynamicObject baseDyObj = baseObjsMap.get(baseId);
				if (baseDyObj != null) {
					DynamicObjectType dynamicObjectType = baseDyObj.getDynamicObjectType();
					if (dynamicObjectType instanceof BasedataEntityType) {
						BasedataEntityType baseEntityType = (BasedataEntityType) dynamicObjectType;
						String relateBDFlexPropertyKey = baseEntityType.getFlexProperty();
						// Uses the same master rule as getFlexValue, so the type lookup key
						// matches the key stored in baseFlexEntityTypes.
						boolean isMaster = StringUtils.isBlank(relateBDFlexPropertyKey)
								&& baseEntityType.getMasteridType() == 2;
						// 主基础资料需要通过主属性查询获取主类型
						if (isMaster) {
							String masteridPropName = baseEntityType.getMasteridPropName();
							if (StringUtils.isNotEmpty(masteridPropName)) {
								DynamicObject refBDMasterVal = baseDyObj.getDynamicObject(masteridPropName);
								if (refBDMasterVal != null && refBDMasterVal.getPkValue() != null) {
									baseId = refBDMasterVal.getPkValue();
								}
							}
						}
					}
				}
			}
			// 基础资料主键不存在时跳过
			if (baseId == null) {
				continue;
			}

			// Looked up by the possibly master-converted baseId. The cache key below is still
			// built from the original pk.
			FlexEntityType flexEntityType = baseFlexEntityTypes.get(baseId);

			// 校验数据
			if (flexEntityType == null) {
				log.debug("----preLoadFlexData----pk=" + pk + "----item.key=" + item.getKey() + "----item.value="
						+ item.getValue());
				continue;
			}

			List<Object> flexValues = item.getValue();

			for (Object val : flexValues) {
				// Only map values are batched; beginParseValue does not check their type, and other
				// values are left to getFlexValue.
				if (!(val instanceof Map)) {
					continue;
				}
				Map<String, Object> flexValue = (Map<String, Object>) val;
				// 为了方便从缓存查询，生成key
				FlexValueCacheKey cacheKey = FlexValueCacheKey.create(getBasedataProp(), this.getFlexProp(),
						flexEntityType, flexValue, pk);
				// 合并查询
				cacheKeyAllList.add(cacheKey);
				// 根据标签分组查询
				flexItemGroup(groupMap, cacheKey, flexEntityType);
			}
		}
		Long mainOrgId = this.getContext().getMainOrgId();

		// 通过groupMap，获取查询的基础资料列表baseobjmap
		Map<String, Map<Object, DynamicObject>> baseObjMap = new HashMap<>();
		// groupMap is organised as entity number, then search key, then items. Each pair gives one
		// query for ordinary basedata plus one query per assistant group type.
		for (Map.Entry<String, Map<String, List<FlexValueBasedataItem>>> baseFlexValues : groupMap.entrySet()) {
			String entityName = baseFlexValues.getKey();
			Map<String, List<FlexValueBasedataItem>> searchKeyMap = baseFlexValues.getValue();

			for (Map.Entry<String, List<FlexValueBasedataItem>> searchKeyEntry : searchKeyMap.entrySet()) {
				List<String> searchVal = new ArrayList<>(16);

				Map<String, List<String>> groupAssistList = new HashMap<>(16);
				BasedataProp itemBasedataProp = null;
				AssistantProp assistProp = null;
				BasedataProp itemProp = null;

				for (FlexValueBasedataItem item : searchKeyEntry.getValue()) {

					// 根据是否是辅助资料添加不同过滤条件
					itemBasedataProp = item.getBasedataProp();
					if (itemBasedataProp instanceof AssistantProp) {
						assistProp = (AssistantProp) itemBasedataProp;

						List<String> assSearchVal = groupAssistList.get(assistProp.getAsstTypeId());
						if (assSearchVal == null) {
							assSearchVal = new ArrayList<>(10);
							groupAssistList.put(assistProp.getAsstTypeId(), assSearchVal);
						}

						assSearchVal.add(item.getSearchValue());
						continue;
					}
					// The first non-assistant property decides the org and status filters for the
					// whole group.
					if (itemProp == null) {
						itemProp = itemBasedataProp;
					}

					searchVal.add(item.getSearchValue());
				}

				// A single "in" query covers every non-assistant search value of this entity and
				// search key.
				if (itemProp != null) {
					List<QFilter> filters = new ArrayList<QFilter>(10);
					filters.add(new QFilter(searchKeyEntry.getKey(), "in", searchVal));

					addFilter(filters, entityName, mainOrgId, itemProp);

					// 查询基础资料
					flexValueReader.getBaseValues(baseObjMap, entityName, searchKeyEntry.getKey(),
							filters.toArray(new QFilter[0]));
				}

				// Assistant values are queried per group type id so that each query can carry its
				// own group filter.
				for (Map.Entry<String, List<String>> groupAssist : groupAssistList.entrySet()) {
					List<QFilter> filters = new ArrayList<QFilter>(10);
					filters.add(new QFilter(searchKeyEntry.getKey(), "in", groupAssist.getValue()));

					addAssistPropFilter(filters, entityName, mainOrgId, assistProp,
							Long.parseLong(groupAssist.getKey()));

					// 查询基础资料
					flexValueReader.getAssistBaseValues(baseObjMap, entityName, searchKeyEntry.getKey(),
							groupAssist.getKey(), filters.toArray(new QFilter[0]));
				}
			}
		}

		// 批量查询弹性域：
		flexValueReader.getFlexValues(baseObjMap, cacheKeyAllList);
	}

	/**
	 * 分组查询基础资料维度标签，减少查询次数。
	 */
	private void flexItemGroup(Map<String, Map<String, List<FlexValueBasedataItem>>> filterMap,
							   FlexValueCacheKey cacheKey, FlexEntityType flexEntityType) {

		Long mainOrgId = this.getContext().getMainOrgId();

		// getFlexItems and getFlexItemValues are parallel lists, matched by index i.
		for (int i = 0; i < cacheKey.getFlexItems().size(); i++) {
			String itemPropName = cacheKey.getFlexItems().get(i);
			IDataEntityProperty flexItemProp = flexEntityType.findProperty(itemPropName);
			if (flexItemProp instanceof BasedataProp) {
				// Values have the form key:=value and are split at the first separator. For
				// example, "number:=C01" gives ["number","C01"], while "C01" gives ["C01",""]
				// after the length check below.
				String[] fv = cacheKey.getFlexItemValues().get(i).split(":=", 2);
				if (fv == null) {
					fv = new String[]{"", ""};// 如果标签值为空字符串，则也处理为空字符串
				}
				if (fv != null && fv.length == 1) {
					String temp = fv[0];
					fv = new String[]{temp, ""};// 如果标签值为空字符串，则也处理为空字符串
				}
				BasedataProp flexItemBaseProp = (BasedataProp) flexItemProp;
				FlexValueBasedataItem flexValueBaseItem = new FlexValueBasedataItem(flexItemProp.getName(),
						flexItemBaseProp.getBaseEntityId(), (BasedataEntityType) flexItemBaseProp.getComplexType(),
						mainOrgId, fv[0], fv[1]);
				// 设置其他cacheKey属性
				flexValueBaseItem.setCacheKey(cacheKey);
				flexValueBaseItem.setBasedataProp(flexItemBaseProp);
				// 如果弹性域维度值，能在baseItems中找到，则不用再次查询，如果id，则也不查询
				if (!"id".equals(fv[0]) && !this.getContext().getBasePKs().containsKey(flexValueBaseItem)) {
					Map<String, List<FlexValueBasedataItem>> serchKeyMap = filterMap
							.get(flexValueBaseItem.getEntityNumber());
					if (serchKeyMap == null) {
						serchKeyMap = new HashMap<>();
						filterMap.put(flexValueBaseItem.getEntityNumber(), serchKeyMap);
					}

					List<FlexValueBasedataItem> list = serchKeyMap.get(flexValueBaseItem.getSearchKey());
					if (list == null) {
						list = new ArrayList<>();
						serchKeyMap.put(flexValueBaseItem.getSearchKey(), list);
					}

					list.add(flexValueBaseItem);
				}
				// 是否存在辅助资料，如果存在，需要设置组别id信息，方便进行辅助资料查询
				if (flexItemProp instanceof AssistantProp) {
					AssistantProp assistantProp = (AssistantProp) flexItemProp;
					flexValueBaseItem.setBizTag(assistantProp.getAsstTypeId());
				}
			}
		}
	}

	/**
	 * 根据实体上基础资料属性，限定过滤条件
	 */
	private void addFilter(List<QFilter> filters, String entityName, Long mainOrgId, BasedataProp flexItemProp) {
		// Builds the filters for a non-assistant dimension query; the caller adds the "in" filter.
		IBaseDataService baseDataService = this.getContext().getModel()
				.getService(IBaseDataService.class);
		BasedataEntityType type = (BasedataEntityType) flexItemProp.getComplexType();
		String forbidStatusKey = type.getForbidStatus();
		// 业务单元
		if (mainOrgId != null && mainOrgId != 0L) {
			filters.add(baseDataService.getBaseDataFilter(entityName, mainOrgId));
		}

		// 数据状态
		if (StringUtils.isNotBlank(forbidStatusKey)) {
			// 查询数据状态
			if (!type.getProperty(forbidStatusKey).isDbIgnore()) {
				filters.add(new QFilter(forbidStatusKey, "!=", "0"));
			}
		}
	}

	/**
	 * 根据实体上基础资料属性，限定过滤条件-控制辅助资料
	 */
	private void addAssistPropFilter(List<QFilter> filters, String entityName, Long mainOrgId,
			BasedataProp flexItemProp, long assisTypeId) {
		// Org and status filters are shared with addAssistFilter; the group filter restricts
		// assistant data to one group type.
		addAssistFilter(filters, entityName, mainOrgId, flexItemProp, assisTypeId);

		if (flexItemProp instanceof AssistantProp) {
			// 辅助资料分组条件
			filters.add(new QFilter("group", "=", assisTypeId));
		}
	}

	// 局部缓存，定时刷新为5分钟
	private static LocalMemoryCache getLocalCache() {
		// Sets a 300 timeout and a 5000 memory limit on the cluster-wide cache named
		// "ApiFlexPropConvert-LocalMemoryCache", creating the cache if it is missing.
		CacheConfigInfo info = new CacheConfigInfo();
		info.setTimeout(300);
		info.setMaxMemSize(5000);
		return CacheFactory.getCommonCacheFactory()
				.$getOrCreateLocalMemoryCache(Instance.getClusterName(), "ApiFlexPropConvert-LocalMemoryCache", info);
	}

	/**
	 * Each converter instance asks the factory for the same named cache, so cached filters outlive
	 * a single conversion.
	 */
	private final LocalMemoryCache localMemoryCache = getLocalCache();

	/**
	 * 根据实体上基础资料属性，限定过滤条件-控制辅助资料
	 */
	private void addAssistFilter(List<QFilter> filters, String entityName, Long mainOrgId, BasedataProp flexItemProp,
			long assisTypeId) {
		BasedataEntityType type = (BasedataEntityType) flexItemProp.getComplexType();

		String forbidStatusKey = type.getForbidStatus();
		// 业务单元
		if (mainOrgId != null && mainOrgId != 0L) {
			// 辅助资料分组条件，增加缓存
			String cacheKey = assisTypeId + "_" + mainOrgId;
			QFilter filter = (QFilter) this.localMemoryCache.get(cacheKey);
			if (filter == null) {
				IAssistantDataService assistantDataService = ServiceFactory
						.getService(IAssistantDataService.class);

				// 获取辅助资料查询过滤条件
				filter = assistantDataService.getAssistantDataFilter(assisTypeId, mainOrgId);
				// A null filter is not cached, so the service is asked again on the next call.
				if (filter != null) {
					this.localMemoryCache.put(cacheKey, filter);
				}
			}
			if (filter != null) {
				filters.add(filter);
			}
		}

		// 数据状态
		if (StringUtils.isNotBlank(forbidStatusKey)) {
			// 查询数据状态
			if (!type.getProperty(forbidStatusKey).isDbIgnore()) {
				filters.add(new QFilter(forbidStatusKey, "!=", "0"));
			}
		}
	}

	/**
	 * Resolves the type through getBasedataProp, so it throws the same business error when the
	 * base field is not basedata.
	 */
	private BasedataEntityType getBasedataType() {
		BasedataProp baseProp = getBasedataProp();
		return (BasedataEntityType) baseProp.getComplexType();
	}

	private BasedataProp getBasedataProp() {
		FlexProp fp = this.getFlexProp();
		IDataEntityProperty refProp = this.getContext().getModel().getProperty(fp.getBasePropertyKey());
		// Thrown when the property named by the flex field's base property key is missing or is
		// not basedata; in endParseValue this error is not caught per row.
		if (!(refProp instanceof BasedataProp)) {
			String errMsg = String.format(ResManager.loadKDString("弹性域字段[%s]依赖的基础资料字段未定义",
					"ApiFlexPropConverter_2", "bos-form-metadata"), fp.getDisplayName().toString());
			throw new KDBizException(errMsg);
		}
		return (BasedataProp) refProp;
	}
}
