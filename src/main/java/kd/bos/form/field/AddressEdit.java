/*
 * Address field editor built on the base-data editor. It opens an address form to create, edit or
 * view an address and writes the returned id back into the model. When data is bound it fills
 * linked zone fields from the address, and it serves type-ahead search that merges enabled address
 * records with suggestions from a configured map tips service. A per-field page cache holds the
 * address format config id and country id; setAddrConfigId writes them before the form opens, and
 * they are cleared once a create or edit form is opened. A map suggestion the user picks is
 * converted through a helper reached by reflection and then committed through IInteService, so the
 * field always ends up holding a stored address id.
 */
package kd.bos.form.field;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.inte.api.IInteService;
import kd.bos.inte.api.address.AddressCommitResult;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.util.HttpUtils;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 地址类型编辑器
 */
@SdkPublic
public class AddressEdit extends BasedataEdit {

	private static final String ADDRESS_INFO_PAGE = "address_info_page";
	/**
	 * Custom parameter names passed to the address form; editAddressId carries the address being
	 * edited or viewed and is omitted when there is none.
	 */
	private static final String EDIT_ADDRESS_ID = "editAddressId";
	private static final String SOURCE_ENTITY_ID = "sourceEntityId";
	private static final String CTS_ADDRESS = "cts_address";
	// 该字段用于从缓存中获取地址配置id和国家id以传入各个地址端
	private static final String COUNTRY_ID = "countryId";
	/**
	 * Cache keys are these prefixes plus the field key, e.g. "addrConfigId_" followed by the field
	 * key, so each address field on a page keeps its own config and country entries.
	 */
	private static final String COUNTRY_ID_PRE = COUNTRY_ID + "_";
	private static final String ADDR_CONFIG_ID = "addrConfigId";
	private static final String ADDR_CONFIG_ID_PRE = ADDR_CONFIG_ID + "_";
	/**
	 * Sent as the source entity id when the view has no entity id, so the parameter is always
	 * present.
	 */
	private static final String EMPTY = " ";
	/**
	 * Country id passed to the map conversion helper and placed on every committed map address.
	 */
	private static final Long COUNTRY_CN_ID = 1000001L;
	private static final Long PRESET_ADDR_CONFIG_ID = 1234851804710225920L;
	private static final String SET_ADDRESS = "setAddress";

	private static final String RESULT = "result";
	private static final String ID = "id";
	private static final String DETAIL = "detail";
	private static final String NAME = "name";
	private static final String CITY = "city";
	private static final String DISTRICT = "district";
	private static final String CONVERT_MAP_ADDRESS = "convertMapAddress";
	// 地址预置参数
	private static final String NUMBER = "number";

	private static final String SYSTEM_PRESET = "SYSTEM_PRESET";
	private static final String CTS_ADVANCE_ADDRESS = "cts_advance_address";
	// 地图配置
	private static final String MAP_CONFIG_ENTRY = "mapconfigentry";
	private static final String MAP_CONFIG_TYPE = "mapconfigtype";
	private static final String MAP_KEY = "mapkey";
	private static final String MAP_URL = "mapurl";

	private static final String UTF_8 = "UTF-8";

	private static final String ADMINDIVISION = "admindivision";

	private static final String FROM_FORM = "fromForm";

	private static final String ADDRESS_CONFIG_ID = "addressConfigId";
	private static final String COUNTRY = "country";

	/**
	 * JSON object mapping target property keys to zone type id strings; the "alias" entry is
	 * skipped in bindData.
	 */
	private String zoneField;

	private static final String ENABLE = "enable";

	// 未指定地址格式配置时缓存的值
	private static final String EMPTY_CONFIG_ID = "0";
	private static final String MOB_ADDRESS_INFO_PAGE = "mob_address_info_page";

	private static final String BOS_FORM_METADATA = "bos-form-metadata";

	private static final String VIEW_DETAIL = "viewDetail";

	@SimplePropertyAttribute
	public String getZoneField() {
		return this.zoneField;
	}

	public void setZoneField(String zoneField) {
		this.zoneField = zoneField;
	}

	/*
	 * 根据当前地址为区域字段赋值，无地址时清空区域字段
	 */
	@Override
	public void bindData(BindingContext bctx) {
		// The current entry row for an entry field, or -1 for a header field.
		Object addressPkId = this.getPkId(getCurrentRowIndex());
		if (this.getZoneField() != null) {
			// Each zone type id is parsed with Long.valueOf, so a non-numeric value throws
			// NumberFormatException out of bindData.
			Map<String, String> value = (Map<String, String>) SerializationUtils.fromJsonString(
					this.getZoneField(), HashMap.class);
			value.forEach((k, v) -> {
				if (!"alias".equals(k)) {
					IDataEntityProperty targetProperty = this.getModel().getProperty(k);
					if (addressPkId != null) {
						// getTheZone returns null on any reflective failure, and then the target
						// field is left untouched rather than cleared.
						Set<Object> theZone = getTheZone(Long.valueOf(v),
								Long.valueOf(addressPkId.toString()), new Date());
						if (theZone != null && !theZone.isEmpty()) {
							if (targetProperty instanceof BasedataProp) {
								// A single base-data field takes only the first zone from the set,
								// while a multi base-data field takes all of them.
								this.getModel().setValue(k, theZone.iterator().next());
							}
							if (targetProperty instanceof MulBasedataProp) {
								this.getModel().setValue(k, theZone.toArray());
							}
						}
					} else {
						// With no address, both kinds of zone field are cleared to null.
						if (targetProperty instanceof BasedataProp) {
							this.getModel().setValue(k, null);
						}
						if (targetProperty instanceof MulBasedataProp) {
							this.getModel().setValue(k, null);
						}
					}
				}
			});
		}
		super.bindData(bctx);
	}

	/**
	 * Returns -1 for a header field, otherwise the current row of the parent entry.
	 */
	private int getCurrentRowIndex() {
		int rowIndex = -1;
		if (this.isEntryProperty(this.getProperty())) {
			rowIndex = this.getModel().getEntryCurrentRowIndex(
					this.getProperty().getParent().getName());
		}
		return rowIndex;
	}

	/**
	 * 弹出地址新增页面
	 */
	@Override
	public void click() {
		this.showAddressForm(null);
	}

	private void showAddressForm(Map<String, Object> param) {
		FormShowParameter showParameter = null;
		// Mobile bill and form views get the mobile page shown floating; all others get the
		// desktop page shown modally.
		if ((this.getView().getFormShowParameter() instanceof MobileBillShowParameter)
				|| (this.getView().getFormShowParameter() instanceof MobileFormShowParameter)) {
			showParameter = new MobileFormShowParameter();
			showParameter.setFormId(MOB_ADDRESS_INFO_PAGE);
			showParameter.getOpenStyle().setShowType(ShowType.Floating);
		} else {
			showParameter = new FormShowParameter();
			showParameter.setFormId(ADDRESS_INFO_PAGE);
			showParameter.getOpenStyle().setShowType(ShowType.Modal);
		}

		// Both cached values must be non-blank for either one to be passed; if only one is
		// present, neither is sent.
		String addrConfigId = this.getView().getPageCache().get(this.getAddrConfigIdCacheKey());
		String countryId = this.getView().getPageCache().get(this.getCountryIdCacheKey());

		if (!StringUtils.isBlank(addrConfigId) && !StringUtils.isBlank(countryId)) {
			// 从缓存中获取数据
			showParameter.setCustomParam(COUNTRY_ID, countryId);
			showParameter.setCustomParam(ADDR_CONFIG_ID, addrConfigId);
		}

		String entityId = this.getView().getEntityId();
		if (!StringUtils.isBlank(entityId)) {
			showParameter.setCustomParam(SOURCE_ENTITY_ID, entityId);
		} else {
			showParameter.setCustomParam(SOURCE_ENTITY_ID, EMPTY);
		}
		// A non-null param means the view-detail path, where viewDetail has already put pkId;
		// otherwise the id comes from the current row.
		Object addressPkId = param == null ? this.getPkId(getCurrentRowIndex()) : param
				.get("pkId");
		if (addressPkId != null) {
			showParameter.setCustomParam(EDIT_ADDRESS_ID, addressPkId);
		}
		// Only the create/edit path registers a close callback keyed by this control, so
		// closedCallBack receives the saved address id. It also clears the cached config, so
		// setAddrConfigId must be called again before the next opening. The detail path opens
		// read-only with no callback.
		if (param == null) {
			CloseCallBack closeCallBack = new CloseCallBack();
			closeCallBack.setControlKey(this.getKey());
			showParameter.setCloseCallBack(closeCallBack);
			this.clearAddrConfigId();
		} else {
			showParameter.setCustomParam(VIEW_DETAIL, "true");
			showParameter.setStatus(OperationStatus.VIEW);
		}
		this.getView().showForm(showParameter);
	}

	/**
	 * 查看详情
	 * 
	 * @param param
	 */
	@Override
	public void viewDetail(Map<String, Object> param) {
		// 参数校验
		int rowKey = (int) param.get("rowKey");
		// rowKey must be present as an Integer; a missing value fails on unboxing.
		Object pkObject = this.getPkId(rowKey);

		if (pkObject == null) {
			this.getView().showTipNotification(
					ResManager.loadKDString("请先输入基础资料。", "BasedataEdit_7", BOS_FORM_METADATA));
			return;
		}

		// pkId is stored before the listeners run, so a non-cancelled event reaches
		// showAddressForm on its detail branch.
		param.put("pkId", pkObject);
		// 触发事件
		BeforeF7ViewDetailEvent beforeF7ViewDetailEvent = new BeforeF7ViewDetailEvent(this,
				rowKey, pkObject);
		// Each listener runs inside its own trace span, which try-with-resources closes; any
		// listener may cancel the event.
		for (Consumer<BeforeF7ViewDetailEvent> consumer : this.beforeF7ViewDetailListeners) {
			try (EntityTraceSpan span = EntityTracer.create("plugin",
					consumer.getClass().getName() + ".accept")) {

				consumer.accept(beforeF7ViewDetailEvent);
			}

		}
		if (beforeF7ViewDetailEvent.isCancel()) {
			// 已取消
			return;
		}
		this.showAddressForm(param);
	}

	/**
	 * 将地址格式配置id和国家id写入页面缓存，打开地址页面时作为参数传入
	 * 
	 * @param addrConfigId 地址格式配置基础资料id
	 * @param countryId 国家id
	 */

	public void setAddrConfigId(Long addrConfigId, Long countryId) {
		// A null config id is cached as "0" so that showAddressForm still sees a non-blank value
		// and passes the country. countryId must be non-null, because toString is called on it.
		this.getView().getPageCache()
				.put(this.getAddrConfigIdCacheKey(),
						Optional.ofNullable(addrConfigId).map(Objects::toString)
								.orElse(EMPTY_CONFIG_ID));
		this.getView().getPageCache().put(this.getCountryIdCacheKey(), countryId.toString());

	}

	/**
	 * Country-only variant; it caches "0" as the config id.
	 */
	public void setAddrConfigId(Long countryId) {
		this.setAddrConfigId(null, countryId);
	}

	/**
	 * 清除缓存中的地址格式配置基础资料id和国家id
	 * 
	 */
	public void clearAddrConfigId() {
		this.getView().getPageCache().remove(this.getAddrConfigIdCacheKey());
		this.getView().getPageCache().remove(this.getCountryIdCacheKey());
	}

	/**
	 * 获取地址格式配置id的缓存键
	 * 
	 * @return 地址格式配置id在页面缓存中的键
	 */
	private String getAddrConfigIdCacheKey() {
		return ADDR_CONFIG_ID_PRE + this.getFieldKey();
	}

	/**
	 * 获取国家id的缓存键
	 * 
	 * @return 国家id在页面缓存中的键
	 */
	private String getCountryIdCacheKey() {
		return COUNTRY_ID_PRE + this.getFieldKey();
	}

	@Override
	public void setItemByNumber(String number, int rowKey) {
		// Ignores the number it receives and always passes null to the base implementation.
		super.setItemByNumber(null, rowKey);
	}

	/**
	 * 新增地址后将基础资料的值设为该地址
	 * 
	 * @param e 带返回的关闭事件
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		// Null return data means the form was closed without saving an address.
		if (e.getReturnData() == null) {
			return;
		}
		IDataEntityProperty property = this.getProperty();
		IDataModel model = this.getModel();
		// The return data must be a Long; any other type throws ClassCastException.
		Long pkId = (Long) e.getReturnData();

		// In an entry, the base-data type is resolved for the current row and the referenced
		// object is loaded, so the full object is set at that row. An id that cannot be loaded
		// leaves the row unchanged.
		if (this.isEntryProperty(property)) {
			String entryKey = this.getEntryKey();
			if (entryKey != null) {
				int rowIndex = model.getEntryCurrentRowIndex(entryKey);
				DynamicObject rowDy = model.getEntryRowEntity(property.getParent().getName(),
						rowIndex);
				DynamicObjectType bdType = ((BasedataProp) property)
						.getComplexType(rowDy);

				Map<Object, DynamicObject> bdObjs = model.loadReferenceDataBatch(bdType,
						new Object[] { pkId });
				DynamicObject refDy = bdObjs.get(pkId);
				if (refDy != null) {
					model.setValue(property.getName(), refDy, rowIndex);
				}
			}
		} else {
			String fieldKey = this.getFieldKey();
			// A header field is set by id alone.
			model.setValue(fieldKey, pkId);
		}
	}

	/**
	 * 获取可勾选的地址列表（内部地址与地图地址）
	 * 
	 * @param keyword 输入词
	 */
	public void getAddressSearchList(String keyword) {
		// 获取系统内地址信息
		// 获取地图地址信息
		List<Map<String, Object>> list = new ArrayList<>();
		// Up to five internal records come first, followed by map suggestions when map search is
		// enabled.
		list.addAll(this.getAddressBasedataSearchList(keyword));
		if (this.isEnabledMap()) {
			list.addAll(this.getMapSearchList(keyword));
		}
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		IDataEntityType parentType = this.getProperty().getParent();
		// For an entry field, the list goes to the entry grid together with the field key "k" and
		// current row "r"; a header field sends the bare list to its own control.
		if (parentType instanceof EntryType) {
			Map<String, Object> map = new HashMap<>();
			map.put("k", key);
			map.put("r", this.getModel().getEntryCurrentRowIndex(parentType.getName()));
			map.put("data", list);
			proxy.invokeControlMethod(this.getEntryGrid().getKey(), SET_ADDRESS, map);
		} else {
			proxy.invokeControlMethod(this.getKey(), SET_ADDRESS, list);
		}

	}

	private List<Map<String, Object>> getAddressBasedataSearchList(String keyword) {
		ArrayList<Map<String, Object>> result = new ArrayList<>();
		// Matches enabled records whose name contains the keyword, capped at five rows; a null
		// keyword is concatenated into the pattern as "%null%".
		DB.query(DBRoute.base,
				"select top 5 fid,fname from t_cts_address where fenable = ? and fname like ? ",
				new Object[] { "1", "%" + keyword + "%" }, (ResultSet rs) -> {
					while (rs.next()) {
						HashMap<String, Object> addressMap = new HashMap<>();
						addressMap.put(ID, rs.getString("fid"));
						addressMap.put(DETAIL, rs.getString("fname"));
						result.add(addressMap);
					}
					return null;
				});

		return result;
	}

	/**
	 * True only when the SYSTEM_PRESET advanced address record has enablemap set and a default
	 * format config exists for the country; both queries run on every call.
	 */
	private boolean isEnabledMap() {
		String selectProperties = "id,enablemap";
		QFilter advanceAddressQFilter = new QFilter(NUMBER, "=", SYSTEM_PRESET);
		DynamicObject advanceAddress = ORM.create().queryOne(CTS_ADVANCE_ADDRESS,
				selectProperties, advanceAddressQFilter.toArray());
		if (advanceAddress != null && advanceAddress.getBoolean("enablemap")) {
			// 判断默认国家地址格式
			if (getDefaultChinaFormatId() != null) {
				return true;
			}
		}
		return false;
	}

	private List<Map<String, Object>> getMapSearchList(String keyword) {
		ArrayList<Map<String, Object>> result = new ArrayList<>();
		String url = this.getMapTipsUrl(keyword);
		if (StringUtils.isEmpty(url)) {
			return result;
		}
		// The response must be a JSON object with a "result" array; each item is serialized back
		// to JSON and converted, and items that convert to null or empty are skipped.
		try {
			String queryResult = HttpUtils.request(url);
			ObjectMapper objectMapper = new ObjectMapper();
			Map<String, ObjectMapper> queryResultMap = objectMapper.readValue(queryResult,
					Map.class);
			if (queryResultMap.containsKey(RESULT)) {
				List<Map> resultList = (List<Map>) queryResultMap.get(RESULT);
				if (resultList != null && resultList.size() > 0) {

					Long formatId = (Long) getDefaultChinaFormatId();
					for (Map item : resultList) {
						Map<String, Object> address = this.convertMapAddress(
								objectMapper.writeValueAsString(item), formatId);
						if (address != null && address.size() > 0) {
							address.put(ADDRESS_CONFIG_ID, formatId);
							// The whole converted address, including its format id, is serialized
							// into the suggestion id. Picking it therefore sends a JSON string
							// that setItemByIdFromClient recognizes by its leading brace.
							String id = objectMapper.writeValueAsString(address);
							HashMap<String, Object> addressMap = new HashMap<>();
							addressMap.put(ID, id);
							// Display text joins name, a space, then city and district with no
							// gap, e.g. "A", "B", "C" gives "A BC".
							addressMap.put(DETAIL, item.get(NAME) + " " + item.get(CITY)
									+ item.get(DISTRICT));
							result.add(addressMap);
						}
					}
				}
			}
		} catch (IOException e) {
			// Any request or parse failure yields an empty list, so internal records are still
			// returned.
			result = new ArrayList<>();
		}
		return result;
	}

	/**
	 * 获取地图地址提示接口地址
	 * 
	 * @return 返回地图地址提示接口
	 */
	private String getMapTipsUrl(String keyword) {
		// 读取系统地图配置
		String selectProperties = "id,mapconfigentry.id," + "mapconfigentry." + MAP_KEY + ","
				+ "mapconfigentry." + MAP_URL + "," + "mapconfigentry." + MAP_CONFIG_TYPE;
		QFilter advanceAddressQFilter = new QFilter(NUMBER, "=", SYSTEM_PRESET);
		ORM.create().queryOne(CTS_ADVANCE_ADDRESS, selectProperties,
				advanceAddressQFilter.toArray());
		DynamicObject advanceAddress = ORM.create().queryOne(CTS_ADVANCE_ADDRESS,
				selectProperties, advanceAddressQFilter.toArray());
		// 查找提示类型的地图配置
		DynamicObject mapTipsConfig = null;
		// Only entries of config type "2" are tips configs; if several match, the last one wins.
		for (DynamicObject dynamicObject : advanceAddress.getDynamicObjectCollection(MAP_CONFIG_ENTRY)) {
			if ("2".equals(dynamicObject.getString(MAP_CONFIG_TYPE))) {
				// 提示
				mapTipsConfig = dynamicObject;
			}
		}
		// With no tips config, or a blank key or URL, null is returned and map search yields
		// nothing.
		if (mapTipsConfig == null) {
			return null;
		}
		String mapTipsKey = mapTipsConfig.getString(MAP_KEY);
		String mapTipsUrl = mapTipsConfig.getString(MAP_URL);
		if (StringUtils.isBlank(mapTipsKey) || StringUtils.isBlank(mapTipsUrl)) {
			return null;
		}
		try {
			// The keyword and region are URL-encoded as UTF-8, e.g. "a b" becomes "a+b", then
			// substituted into the query and region placeholders.
			return String.format(mapTipsUrl + "?ak=" + mapTipsKey
					+ "&query=%s&region=%s&city_limit=false&output=json",
					URLEncoder.encode(keyword, UTF_8),
					URLEncoder.encode(ResManager.loadKDString("全国", "AddressEdit_1", BOS_FORM_METADATA), UTF_8));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * 将地图地址解析结果转换为内部地址
	 * 
	 * @param map 地图地址解析结果
	 * @param formatId 地址格式配置id
	 * @return 内部地址
	 */
	public static Map<String, Object> convertMapAddress(String map, Long formatId) {
		try {
			// The helper is resolved at runtime. Any failure, including an absent class or an
			// exception thrown inside it, returns null, which getMapSearchList skips.
			Class clazz = Class.forName("kd.bos.address.util.AddressUtil");
			Method method = clazz.getDeclaredMethod(CONVERT_MAP_ADDRESS, String.class, Long.class,
					Long.class);
			makeAccessible(method);
			return (Map<String, Object>) method.invoke(null, map, COUNTRY_CN_ID, formatId);
		} catch (Exception e) {
			return null;
		}
	}

	@SdkInternal
	public static void makeAccessible(Method method) {
		// setAccessible is called only when the method or its declaring class is non-public and
		// the method is not already accessible.
		if ((!Modifier.isPublic(method.getModifiers()) || !Modifier.isPublic(method
				.getDeclaringClass().getModifiers())) && !method.isAccessible()) {
			method.setAccessible(true);
		}
	}

	/**
	 * 通过前端客户端来设置值.
	 * 
	 * @param args 参数
	 */
	@Override
	public void setItemByIdFromClient(List<Object> args) {
		String item = (String) args.get(0);
		// A value starting with "{" is a serialized map suggestion from getMapSearchList; anything
		// else is a plain id handled by the base editor.
		if (item.startsWith("{")) {
			try {
				ObjectMapper objectMapper = new ObjectMapper();
				Map<String, ObjectMapper> map = objectMapper.readValue(item, Map.class);
				Map<String, Object> address = new HashMap<>();
				String fromForm = this.getView().getFormShowParameter().getFormId();
				 address.put(FROM_FORM, fromForm);
				address.put(COUNTRY, COUNTRY_CN_ID);
				// putAll runs after the defaults, so a fromForm or country value inside the
				// suggestion overrides them.
				address.putAll(map);
				// admindivision must be a String so it can be parsed to Long; if it is missing or
				// of another type, the field is cleared.
				if (!address.containsKey(ADMINDIVISION)
						|| !(address.get(ADMINDIVISION) instanceof String)) {
					// 如果不含有行政地区
					this.getView().showErrorNotification(
							ResManager.loadKDString(
									"地址数据与格式要求不符，请联系管理员检查接口、格式配置，或尝试选择其他地址。",
									"AddressEdit_0", BOS_FORM_METADATA));
					this.getModel().setItemValueByID(getKey(), null);
					return;
				}
				address.put(ADMINDIVISION, Long.valueOf((String) address.get(ADMINDIVISION)));
				IInteService inteService = ServiceFactory
						.getService(IInteService.class);
				// The commit stores the address. On failure an error is shown, but the id carried
				// by the result is still written to the field.
				AddressCommitResult result = inteService.commitAddressInfo(address);
				if (!result.getSuccess()) {
					this.getView().showErrorNotification(
							ResManager.loadKDString(
									"地址数据与格式要求不符，请联系管理员检查接口、格式配置，或尝试选择其他地址。",
									"AddressEdit_0", BOS_FORM_METADATA));
				}

				this.getModel().setItemValueByID(this.getKey(), result.getId());
			} catch (Exception e) {
				this.getView().showErrorNotification(
						ResManager.loadKDString("地址数据与格式要求不符，请联系管理员检查接口、格式配置，或尝试选择其他地址。",
								"AddressEdit_0", BOS_FORM_METADATA));
				this.getModel().setItemValueByID(this.getKey(), null);
			}
		} else {
			super.setItemByIdFromClient(args);
		}
	}

	/**
	 * Returns the id of the first default format config linked to the country id, or null when
	 * there is none; isEnabledMap depends on that null.
	 */
	private static Object getDefaultChinaFormatId() {
		String sql = "SELECT m.fid id FROM t_cts_addressconfig m LEFT JOIN t_cts_addrconfigcountry n ON m.fid = n.fid WHERE n.fbasedataid = ? and m.fisdefault = '1'";
		return DB.query(DBRoute.basedata, sql, new Object[] { COUNTRY_CN_ID }, (ResultSet rs) -> {
			if (rs.next()) {
				return rs.getLong("id");
			}
			return null;
		});
	}

	@SdkInternal
	public static Set<Object> getTheZone(Long zoneTypeId, Long addrId, Date date) {
		try {
			Class<?> clazz = Class.forName("kd.bos.i18n.mservice.I18nServiceHelper");
			Method method = clazz.getDeclaredMethod("getTheZone", Long.class, Long.class,
					Date.class);
			return (Set<Object>) method.invoke(null, zoneTypeId, addrId, date);
		} catch (Exception e) {
			return null;
		}
	}

}
