/*
 * Pages through the rows of one entry collection, sends unit, currency and organisation time-zone
 * formats to the client, and builds client metadata for flex fields. Paging runs through
 * previous/next, then onFetchPageData, which either loads another batch of rows from the model or
 * asks the user to confirm losing unsaved edits; confirmCallBack finishes the move on Yes and
 * otherwise resyncs the client pager. setRowFmtInfo and setFmtInfo share fmtinfoSet, so each
 * column format, or column-and-value format, is sent at most once per grid instance. Each format
 * either goes into a map from getFmtInfo when one exists or is queued as a client call.
 * getFlexInfo merges the flex property ids used by all given rows into one form layout per flex
 * field.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.EntryInfo;
import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.IIsvFlag;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.flex.CreateFlexMetaArgs;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.flex.FlexService;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IMobileView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.UnitEdit;
import kd.bos.form.flex.AbstractFlexBasedataService;
import kd.bos.form.flex.FlexFormMetaUtils;
import kd.bos.form.flex.IFlexBasedataService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 分录表格控件
 */
@KSObject
@SdkPublic
public class EntryGrid extends AbstractGrid implements ISupportInitialize, IConfirmCallBack, ICloseCallBack, IIsvFlag {


	/** 分录标识 */
	private String entryKey;
	/** 单位、币别格式化缓存 */
	private Set<String> fmtinfoSet;

	/**
	 *@exclude
	 */
	@SdkInternal
	public void setRowFmtInfo(IDataEntityProperty prop, DynamicObject value, int rowIndex) {
		// The set is created lazily and never cleared here, so the "send once" checks below last
		// for the life of this control.
		if (fmtinfoSet == null) {
			fmtinfoSet = new HashSet<>(16);
		}
		// Row-level fmtinfo is stored against the row's position on the current page. With 50 rows
		// per page on page 3, row 120 becomes 20; getRowFmtInfo below still receives the absolute
		// rowIndex.
		int relativeIndex = rowIndex;
		if (isSplitPage()) {
			int pageRows = this.getEntryState().getPageRows();
			int pageIndex = this.getEntryState().getCurrentPageIndex();
			relativeIndex = rowIndex - pageRows * (pageIndex - 1);
		}
		IClientViewProxy clientViewProxy = (IClientViewProxy) this.view.getService(IClientViewProxy.class);
		String fmtkey = prop.getName();
		// This branch is taken when the property name also exists on the head entity type. Only
		// unit columns are handled there, with the material read from the model by its field name.
		if (this.getModel().getDataEntityType().getProperty(fmtkey) != null) {
			if (prop instanceof UnitProp) {
				String materielKey = ((UnitProp) prop).getMaterielField();
				DynamicObject materiel = null;
				if (StringUtils.isNotBlank(materielKey)) {
					materiel = (DynamicObject) this.getModel().getValue(materielKey);
				}
				// add returns false for a name already recorded, either by this method or by
				// setFmtInfo's non-entry branch. The column format is therefore sent only for the
				// first value seen.
				if (this.fmtinfoSet.add(fmtkey)) {
					Map<String, Object> colfmt = this.getFmtInfo("colfmt");
					// When no collected "colfmt" map exists, the format is queued as a client
					// call. Otherwise it is written into the map.
					if (colfmt == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), "setColFmtInfo", prop.getName(),
								FmtInfoUtils.getUnitFmt((UnitProp) prop, value, materiel));
					} else {
						colfmt.put(prop.getName(), FmtInfoUtils.getUnitFmt((UnitProp) prop, value, materiel));
					}
				}
			}
		} else {
			// The property belongs to another entity, such as a sub-entry, but is shown in this
			// grid. Its unit format is sent once per column.
			if (!this.getEntryKey().equals(prop.getParent().getName())) {
				if (prop instanceof UnitProp) {
					String materielKey = ((UnitProp) prop).getMaterielField();
					DynamicObject materiel = null;
					if (StringUtils.isNotBlank(materielKey)) {
						// The material is resolved in order: none when there is no value; the
						// sibling field on the value's parent when that entity declares the
						// material key; otherwise the model's current value for that key.
						if (value == null) {
							materiel = null;
						} else if (prop.getParent().getProperties().containsKey(materielKey)) {
							materiel = value.getParent() == null ? null
									: (DynamicObject) ((IDataEntityProperty) prop.getParent().getProperties().get(materielKey))
											.getValueFast(value.getParent());
						} else {
							materiel = (DynamicObject) this.getModel().getValue(materielKey);
						}
					}
					if (this.fmtinfoSet.add(fmtkey)) {
						Map<String, Object> colfmt = this.getFmtInfo("colfmt");
						if (colfmt == null) {
							clientViewProxy.preInvokeControlMethod(this.getKey(), "setColFmtInfo", prop.getName(),
									FmtInfoUtils.getUnitFmt((UnitProp) prop, value, materiel));
						} else {
							colfmt.put(prop.getName(), FmtInfoUtils.getUnitFmt((UnitProp) prop, value, materiel));
						}
					}
				}
			} else if (this.getEntryKey().equals(prop.getParent().getName())) {
				if (prop instanceof UnitProp) {
					String materiel = ((UnitProp) prop).getMaterielField();
					// A unit with no material field is formatted by its own number, keyed by that
					// number. This path does not check fmtinfoSet, so it repeats on every call.
					if (StringUtils.isBlank(materiel)) {
						if (value == null) {
							return;
						}
						String number = (String) value.get("number");
						Map<String, Object> unitfmt = this.getFmtInfo("unitfmt");
						if (unitfmt == null) {
							clientViewProxy.preInvokeControlMethod(this.getKey(), "setUnitFmtInfo", number,
									FmtInfoUtils.getUnitFmt((UnitProp) prop, value, null));
						} else {
							unitfmt.put(number, FmtInfoUtils.getUnitFmt((UnitProp) prop, value, null));
						}
					} else if (!(this.getModel().getProperty(materiel) instanceof MaterielProp)) {
						return;
					} else {
						this.getModel().getProperty(materiel);
						// When the unit depends on a material, the format differs per row, so the
						// whole row's fmtinfo is rebuilt and attached as a custom property.
						this.setCustomProperties("fmtinfo", relativeIndex, this.getRowFmtInfo(rowIndex));
					}
				} else if (prop instanceof MaterielProp) {
					// Changing a material refreshes row fmtinfo once for each UnitEdit child of
					// that material that sits in this grid's entry.
					java.util.List<FieldEdit> fieldEdits = this.getChildEdits(prop.getName());
					for (FieldEdit fieldEdit : fieldEdits) {
						if (fieldEdit instanceof UnitEdit && fieldEdit.getEntryKey().equalsIgnoreCase(this.entryKey)) {
							this.setCustomProperties("fmtinfo", relativeIndex, this.getRowFmtInfo(rowIndex));
						}
					}
				} else if (prop instanceof BasedataProp) {
					// Any other basedata field in this entry also rebuilds the row's fmtinfo.
					this.setCustomProperties("fmtinfo", relativeIndex, this.getRowFmtInfo(rowIndex));
				}
			}
		}
	}

	/**
	 * @exclude
	 */
	@SdkInternal
	public void setFmtInfo(IDataEntityProperty prop, DynamicObject value) {
		// This shares fmtinfoSet with setRowFmtInfo. A column name recorded by either method
		// blocks the column-level format in the other.
		if (this.fmtinfoSet == null) {
			this.fmtinfoSet = new HashSet();
		}
		IClientViewProxy clientViewProxy = (IClientViewProxy)this.view.getService(IClientViewProxy.class);
		// For fields of this entry the cache key is "field.number", e.g. "currency.CNY". Each
		// distinct value gets its own format, keyed by its number in the client map.
		if (this.getEntryKey().equals(prop.getParent().getName())) {
			// A null value has no number to key on, so nothing is sent.
			if (value == null) {
				return;
			}

			String number = (String)value.get("number");
			String fmtkey = prop.getName() + "." + number;
			if (this.fmtinfoSet.add(fmtkey)) {
				Map colfmt;
				// Each property kind has its own client map and method:
				// currencyfmt/setCurrencyFmtInfo, unitfmt/setUnitFmtInfo and
				// timezone/setOrgTimeZone.
				if (prop instanceof CurrencyProp) {
					colfmt = this.getFmtInfo("currencyfmt");
					if (colfmt == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), "setCurrencyFmtInfo", number, FmtInfoUtils.getCurrencyFmt(value));
					} else {
						colfmt.put(number, FmtInfoUtils.getCurrencyFmt(value));
					}
				} else if (prop instanceof UnitProp) {
					colfmt = this.getFmtInfo("unitfmt");
					if (colfmt == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), "setUnitFmtInfo", number, FmtInfoUtils.getUnitFmt(value));
					} else {
						colfmt.put(number, FmtInfoUtils.getUnitFmt(value));
					}
				} else if (prop instanceof OrgProp) {
					colfmt = this.getFmtInfo("timezone");
					if (colfmt == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), "setOrgTimeZone", number, FmtInfoUtils.getTimeZone(value));
					} else {
						colfmt.put(number, FmtInfoUtils.getTimeZone(value));
					}
				}
			}
		} else {
			// Fields outside this entry have a single value for the whole grid, so one column
			// format keyed by the field name is enough, whatever the value.
			String fmtkey = prop.getName();
			if (this.fmtinfoSet.add(fmtkey)) {
				Map colfmt = this.getFmtInfo("colfmt");
				if (prop instanceof CurrencyProp) {
					if (colfmt == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), "setColFmtInfo", prop.getName(), FmtInfoUtils.getCurrencyFmt(value));
					} else {
						colfmt.put(prop.getName(), FmtInfoUtils.getCurrencyFmt(value));
					}
				} else if (prop instanceof UnitProp) {
					if (colfmt == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), "setColFmtInfo", prop.getName(), FmtInfoUtils.getUnitFmt(value));
					} else {
						colfmt.put(prop.getName(), FmtInfoUtils.getUnitFmt(value));
					}
				} else if (prop instanceof OrgProp) {
					if (colfmt == null) {
						clientViewProxy.preInvokeControlMethod(this.getKey(), "setColFmtInfo", prop.getName(), FmtInfoUtils.getTimeZone(value));
					} else {
						colfmt.put(prop.getName(), FmtInfoUtils.getTimeZone(value));
					}
				}
			}
		}

	}

	/**
	 * 获取弹性域相关客户端UI信息
	 */
	protected Map<String, Object> getFlexInfo(DynamicObject[] dataEntitys) {
		IDataModel model = this.view.getModel();
		// Scans the entry's item type once and indexes flex fields and basedata fields, so each
		// flex field can find its base field by key.
		IDataEntityType entryType = ((ICollectionProperty) model.getProperty(this.getEntryKey())).getItemType();
		Map<FlexProp, java.util.List<Long>> flexControlPropMap = new HashMap<>();
		Map<String, BasedataProp> basedataProps = new HashMap<>();
		for (IDataEntityProperty prop : entryType.getProperties()) {
			if (prop instanceof FlexProp) {
				flexControlPropMap.put((FlexProp) prop, new ArrayList<>());
			} else if (prop instanceof BasedataProp) {
				basedataProps.put(prop.getName(), (BasedataProp) prop);

			}
		}
		Map<FlexProp, Set<Long>> flexPropertyIds = new HashMap<>();
		// 遍历所有弹性域字段，计算每个弹性域字段需要读取的具体弹性域属性
		for (FlexProp flexProp : flexControlPropMap.keySet()) {
			// The map is still empty at this point, so a new id set is always created for each
			// flex field.
			Set<Long> ids = flexPropertyIds.get(flexProp);
			if (ids == null || ids.isEmpty()) {
				ids = new HashSet<>();
				flexPropertyIds.put(flexProp, ids);
			}

			// The flex field names its basedata field through getBasePropertyKey. The flex
			// property key comes from that basedata type.
			BasedataProp baseProp = basedataProps.get(flexProp.getBasePropertyKey());
			BasedataEntityType bdType = (BasedataEntityType) baseProp.getComplexType();
			// 如果是主数据的弹性域，取主数据；否则，取当前基础资料的弹性域
			BasedataEntityType masterBDType = null;
			String flexPropertyKey = bdType.getFlexProperty();
			// When the basedata type defines no flex property and its master-id type is 2, the key
			// and the lookup type are taken from the master basedata type.
			if (StringUtils.isBlank(flexPropertyKey) && bdType.getMasteridType() == 2) {
				MasterBasedataProp masterProp = (MasterBasedataProp) bdType.getProperty(bdType.getMasteridPropName());
				masterBDType = (BasedataEntityType) masterProp.getComplexType();
				flexPropertyKey = masterBDType.getFlexProperty();
			}

			// A missing flex property only raises a notification. The loop carries on with a blank
			// key.
			if (StringUtils.isBlank(flexPropertyKey)) {
				this.getView().showErrorNotification(String.format(
						ResManager.loadKDString("基础资料“%1$s（%2$s）”未定义弹性域属性。", "EntryGrid_1", "bos-form-metadata", new Object[0]),
						bdType.getDisplayName(), bdType.getName()));
			}

			// 遍历所有行数据
			for (DynamicObject rowData : dataEntitys) {
				// Rows with no basedata value add no ids. A flex field whose rows are all empty
				// still gets metadata built from an empty id list.
				Object baseData = baseProp.getValue(rowData);
				if (baseData == null) {
					continue;
				}

				java.util.List<Long> flexProperties = null;
				if (masterBDType == null) {
					// 当前基础资料是主数据
					flexProperties = FlexService.getBaseUseFlexProperties(baseProp.getBaseEntityId(),
							((DynamicObject) baseData).getPkValue(), flexPropertyKey);
				} else {
					// 当前基础资料是副本，读取主数据的弹性域
					Object masterObj = ((DynamicObject) baseData).get(bdType.getMasteridPropName());
					if (masterObj != null) {
						flexProperties = FlexService.getBaseUseFlexProperties(masterBDType.getName(),
								((DynamicObject) masterObj).getPkValue(), flexPropertyKey);
					}
				}

				// 将这些弹性域属性记录到弹性域字段需要加载的弹性域属性集合中
				if (flexProperties != null) {
					// Ids from all rows are merged into one set, so the client layout covers every
					// flex property used on any row.
					for (Long propId : flexProperties) {
						ids.add(propId);
					}
				}
			}
		}

		String formId = this.getView().getFormShowParameter().getFormId();
		Map<String, Object> flexUI = new HashMap<>(16);
		for (Map.Entry<FlexProp, Set<Long>> entry : flexPropertyIds.entrySet()) {
			Set<Long> properties = entry.getValue();
			// The metadata is built per flex field from the form id, the field name, its flex type
			// and the merged ids.
			CreateFlexMetaArgs args = new CreateFlexMetaArgs(formId, entry.getKey().getName(),
					entry.getKey().getFlexTypeId(), new ArrayList<>(properties));
			Map<String, Object> map = FlexFormMetaUtils.getClientFormMeta(args);
			// Mobile card lists nest their columns as items[0].items. Each child is renamed into
			// card form: type "cardfield", header copied from caption, dataIndex copied from id.
			if (this.getView() instanceof IMobileView) {
				// 卡片列表，columns属性名称是items，一行只有一个元素（元素下面才是子元素），子元素名称是items
				java.util.List<Map<String, Object>> items = (java.util.List<Map<String, Object>>) ((Map<String, Object>) ((java.util.List<Map<String, Object>>) map
						.get("items")).get(0)).get("items");
				// 卡片列表的子元素：type设为cardfield，同时把caption转为header，id转为dataIndex
				for (Map<String, Object> map2 : items) {
					map2.put("type", "cardfield");
					map2.put("header", map2.get("caption"));
					map2.put("dataIndex", map2.get("id"));
				}
			}
			flexUI.put(entry.getKey().getName(), map);
		}
		return flexUI;
	}

	// 获取弹性域相关服务信息
	private IFlexBasedataService getFlexBasedataService(FlexProp flexProp) {
		// A flex type with no basedata service class name gets the default
		// AbstractFlexBasedataService. Otherwise the named class is resolved through
		// TypesContainer and a new instance is created on every call.
		FlexType flexType = FlexEntityMetaUtils.getFlexType(flexProp.getFlexTypeId());
		if (StringUtils.isBlank(flexType.getBasedataService())) {
			return new AbstractFlexBasedataService();
		} else {
			Class<?> cls = TypesContainer.getOrRegister(flexType.getBasedataService());
			IFlexBasedataService service = (IFlexBasedataService) TypesContainer.createInstance(cls);
			return service;
		}
	}

	/**
	 * 上一页移动
	 */
	@KSMethod
	public void previous() {

		AbstractGrid.GridState entryState = this.getEntryState();
		// No lower bound is checked here. The move happens only if onFetchPageData returns true;
		// on false, for example while a save confirmation is pending, the page index stays
		// unchanged.
		int currentPageIndex = entryState.getCurrentPageIndex() - 1;
		if (this.onFetchPageData(currentPageIndex, entryState.getPageRows())) {
			entryState.setCurrentPageIndex(currentPageIndex);
			this.bindPageData(null);
		}

	}

	/**
	 * 下一页移动
	 */
	@KSMethod
	public void next() {

		AbstractGrid.GridState entryState = this.getEntryState();
		// Same flow as previous with the index one higher. The page index and bound data change
		// only when the fetch is accepted.
		int currentPageIndex = entryState.getCurrentPageIndex() + 1;
		if (this.onFetchPageData(currentPageIndex, entryState.getPageRows())) {
			entryState.setCurrentPageIndex(currentPageIndex);
			this.bindPageData(null);
		}

	}

	/**
	 * 获取分页后数据 该方法执行分录集合fetchEntryRows(int,int)方法
	 */
	protected boolean onFetchPageData(int pageIndex, int pageRows) {

		// Captured before any fetch, so it describes the batch currently loaded. rowCount is the
		// entry's total row count as the grid reports it.
		EntryInfo entryInfo = this.getModel().getEntryPageInfo(this.entryKey);
		// 当前分录行数
		int rowCount = this.getRowCount();
		//subentrygrid的本地分页逻辑和grid不同
		java.util.List<String> subEntrys = this.getSubEntryGrids();
		boolean hasSubEntry = subEntrys!=null && !subEntrys.isEmpty();
		// Sub-entry grids skip all batch loading and only scroll.
		if (!(this instanceof SubEntryGrid)) {
			// Reloading is needed only when the model does not use the table cache and the target
			// page lies outside the loaded batch.
			if (!this.getModel().useTableCache() && !(new EntryGridPageHelper()).inCurrentPageIndex(entryInfo,
					rowCount, pageIndex, pageRows)) {
				// 目标页不在当前数据包里，需重新获取数据
				this.getModel().getDataEntity(true);
				// Loading a new batch would discard unsaved edits. The user is asked first, with
				// callback id "cp" plus the page number, and false is returned so the caller does
				// not move the page yet.
				if (this.getModel().getDataChanged()) {
					// 提示是否保存
					ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("cp" + pageIndex,
							(Control) this);
					Map<Integer, String> btnNameMaps = new HashMap<>();
					btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
							ResManager.loadKDString("返回编辑", "EntryGrid_2", "bos-form-metadata", new Object[0]));
					btnNameMaps.put(MessageBoxResult.Yes.getValue(),
							ResManager.loadKDString("继续操作", "EntryGrid_3", "bos-form-metadata", new Object[0]));
					MessageBoxOptions options = MessageBoxOptions.OKCancel;
					String msg = String.format(ResManager.loadKDString(
							"检测到您有更改内容，请先保存再进行操作%s(由于大分录分批处理机制，跨批次编辑将会丢失数据)", "EntryGrid_4",
							"bos-form-metadata", new Object[0]), "\r\n");
					this.getView().showConfirm(msg, this.getModel().getChangeDesc(), options, ConfirmTypes.Save,
							confirmCallBacks, btnNameMaps);
					return false;
				} else {
					DynamicObjectCollection coll = this.getModel().getEntryEntity(this.entryKey);
					// An empty collection is accepted without fetching unless the page info shows
					// a positive start row equal to its row count.
					if (coll.isEmpty() && (entryInfo == null || entryInfo.getRowCount() == null
							|| entryInfo.getStartRowIndex() <= 0 || entryInfo.getRowCount() != entryInfo.getStartRowIndex())) {
						this.setTableScroll();
						return true;
					}
					// 根据页码计算分页数据，当页码对应的行索引大于实际总行数，修正页码，获取最后一页
					int startIndex = (pageIndex - 1) * pageRows;
					if (rowCount <= startIndex) {
						startIndex = Math.max(rowCount - pageRows, 0);
					}
					// Loads a batch of the model's entry page size starting at the computed row,
					// which can be larger than one grid page.
					coll.fetchEntryRows(startIndex, this.getModel().getEntryPageSize());
					EntryInfo newEntryInfo = getModel().getEntryPageInfo(entryKey);
					if (newEntryInfo != null) {
						// 清除合计信息
						newEntryInfo.setDbSummaryMap(null);
						newEntryInfo.setCurrencyCountInfo(null);
					}
					this.fireEntryGridFetchEntryRowsEvent(coll, startIndex);
					getModel().putContextVariable("justfetchpage", true);
				}
			} else if(this.isServerFilterModle() && hasSubEntry){
				// 服务端过滤模式且有子分录时，记录目标页首行索引
				int lastPage = this.getEntryState().getCurrentPageIndex();
				if(pageIndex != lastPage){
					//只有跳页才需要重新计算
					int currentPageFirstRow = Math.min(rowCount - 1,(pageIndex-1)*pageRows);
					getModel().putContextVariable("justfetchpage", true);
					getModel().putContextVariable("fetchpagerowindex", currentPageFirstRow);
				}
			}
		}
		this.setTableScroll();
		return true;
	}

	/**@see IConfirmCallBack#confirmCallBack(MessageBoxClosedEvent)*/
	@Override
	@SdkInternal
	public void confirmCallBack(MessageBoxClosedEvent e) {

		// Only a Yes on a page-change confirmation reloads. The page number is parsed from the
		// text after "cp".
		if (e.getCallBackId().startsWith("cp") && e.getResult() == MessageBoxResult.Yes) {
			int pageIndex = Integer.parseInt(e.getCallBackId().replace("cp", ""));
			AbstractGrid.GridState entryState = this.getEntryState();
			IDataEntityProperty property = this.getModel().getProperty(this.entryKey);
			DynamicObjectCollection coll;
			// Sub-entry rows are read through the model's entry lookup, other entries straight
			// from the head data entity.
			if (property instanceof SubEntryProp) {
				coll = this.getModel().getEntryEntity(this.entryKey);
			} else {
				coll = (DynamicObjectCollection) property
						.getValueFast(this.getModel().getDataEntity());
			}
			// 没有分录数据，直接更新页码信息即可
			if (coll.isEmpty() && !coll.getRootEntity().getDataEntityState().isSplitPage()) {
				entryState.setCurrentPageIndex(pageIndex);
				this.bindPageData(null);
				return;
			}
			// 根据用户页码获取正确的页码索引
			int rowCount = this.getRowCount();
			int pageRows = entryState.getPageRows();
			// The page count is rounded up: 120 rows at 50 per page gives 2 + 1 = 3 pages. A
			// larger requested page is clamped to the last page. pageRows must be non-zero.
			int pageCount = (rowCount / pageRows) + (rowCount % pageRows > 0 ? 1 : 0);
			if (pageIndex > pageCount) {
				pageIndex = pageCount;
			}

			int startIndex = (pageIndex - 1) * entryState.getPageRows();
			EntryInfo entryInfo = this.getModel().getEntryPageInfo(this.entryKey);
			// Unlike onFetchPageData, the start row here is not clamped further. The page info
			// must exist, because it supplies the batch size.
			coll.fetchEntryRows(startIndex, entryInfo.getPageSize());
			// 清除合计信息
			entryInfo.setDbSummaryMap(null);
			entryInfo.setCurrencyCountInfo(null);
			this.fireEntryGridFetchEntryRowsEvent(coll, startIndex);
			getModel().putContextVariable("justfetchpage", true);
			// 设置父实体脏标记并更新缓存
			if (property instanceof SubEntryProp) {
				((DynamicObject) coll.getParent()).getLastDirty().set(0, true);
				this.getModel().updateCache();
			} else {
				this.getModel().getDataEntity().getLastDirty().set(0, true);
				this.getModel().updateEntryCache(coll);
			}
			entryState.setCurrentPageIndex(pageIndex);
			this.bindPageData(null);
		} else {
			// 触发前端更新分页信息
			updateEntryPaginationInfo();
		}

	}

	private void updateEntryPaginationInfo() {
		EntryData entrydata = getEntryData();
		if (entrydata == null) {
			return;
		}
		Map<String, Object> dataInfo = entrydata.getData();
		if (dataInfo == null) {
			return;
		}
		Map<String, Object> data = new HashMap<>();
		// Any value missing from the entry data is sent as 0. This call goes to the client at
		// once, not through preInvokeControlMethod.
		data.put("datacount", dataInfo.get("datacount") == null ? 0 : dataInfo.get("datacount"));
		data.put("pagecount", dataInfo.get("pagecount") == null ? 0 : dataInfo.get("pagecount"));
		data.put("pageindex", dataInfo.get("pageindex") == null ? 0 : dataInfo.get("pageindex"));
		data.put("pagerows", dataInfo.get("pagerows") == null ? 0 : dataInfo.get("pagerows"));
		clientViewProxy.invokeControlMethod(this.getKey(), "updatePaginationInfo", data);
	}


}
