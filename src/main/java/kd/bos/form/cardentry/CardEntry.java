/*
 * Card-style entry control built on the entry grid. It loads page rows together with flex layout
 * and number format info, keeps embedded sub-entry grids' selections in step with its focused row,
 * and forwards card, long-press and group actions to the view or to listeners. On a mobile view, a
 * focus change resets child card entries and sets a per-control flag in the model context, which
 * setNextpageData checks.
 */
package kd.bos.form.cardentry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.entity.rule.RaiseEventSource;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IMobileView;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EmbedSubEntryGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.PullRefreshEvent;
import kd.bos.form.control.events.PullRefreshListener;
import kd.bos.form.rule.FormRuleExecuteContext;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 多列卡片样式的实体控件。
 * <p>
 * <strong>继承自EntryGrid。</strong>
 */
@KSObject
@SdkPublic
public class CardEntry extends EntryGrid {

	/**
	 * Prefix for the model context variable; the control key is appended so each card entry has
	 * its own flag.
	 */
	private static final String ISNEED_SETNEXTPAGEDATA = "needNextPage_";
	/**
	 * Created on first registration; null means no listener has been added.
	 */
	private List<PullRefreshListener> pullRefreshlisteners;
	private List<ClickListener> cardGroupOpslisteners;

	/**
	 * 操作项点击事件
	 * 
	 * @param itemKey      操作项key
	 * @param operationKey 操作key
	 */
	@Override
	public void itemClick(String itemKey, String operationKey) {
		// Only the operation key decides what runs; itemKey is ignored.
		this.getView().invokeOperation(operationKey);
	}

	/**
	 * 前端回传数据，处理后重置嵌入式子单据体的选中行
	 * 
	 * @param value
	 *            前端数据json对象
	 */
	@Override
	public void postBack(Object value){
		super.postBack(value);
		// Runs after the base handling, so the sub-grid selection is rebuilt from the grid state
		// once the posted value has been processed.
		resetEmbedSubEntryGridSelRows();
	}

	/**
	 * <p>
	 * 1、加载模型数据到单据体 <br>
	 * 2、加载嵌入式单据体的表头
	 * </p>
	 * 
	 * @param bctx
	 */
	@Override
	@SdkInternal
	public void bindData(BindingContext bctx){
		super.bindData(bctx);
		if (getSubEntryGrids() == null) {
			return;
		}
		// Only embedded sub-entry grids are bound here, with the same context.
		for(String subEntryKey : this.getSubEntryGrids()) {
			Control ctl = this.getView().getControl(subEntryKey);
			if (ctl instanceof EmbedSubEntryGrid) {
				ctl.bindData(bctx);
			}
		}
	}

	@Override
	protected void focusedRowChanged(int newRow, int oldRow) {
		if (getSubEntryGrids() == null) {
			return;
		}
		for (String subEntryKey : getSubEntryGrids()) {
			Control control = getView().getControl(subEntryKey);
			if(control instanceof EmbedSubEntryGrid) {
				// 内嵌的子单据体跳过
				continue;
			}
			if(!(this.getView() instanceof IMobileView) || !(control instanceof CardEntry)) {
				// 非移动端卡片的其它情况都直接updateView
				getView().updateView(subEntryKey);
				continue;
			}
			// Reached only for a card entry child on a mobile view: it is scrolled to the top, set
			// back to page 0, and flagged so that its setNextpageData call is skipped.
			CardEntry cardEntry = (CardEntry)control;
			cardEntry.setCardScrollBarToTop();
			cardEntry.setPageIndex(0);
			getModel().putContextVariable(ISNEED_SETNEXTPAGEDATA + cardEntry.getKey(), true);
		}
	}

	@Override
	@KSMethod
	public void setNextpageData(int rows) {
		// Paging goes ahead unless the flag is exactly Boolean true.
		Object isNeedSetNextpageData = getModel().getContextVariable(ISNEED_SETNEXTPAGEDATA + getKey());
		if (isNeedSetNextpageData instanceof Boolean && (boolean)isNeedSetNextpageData) {
			getModel().putContextVariable(ISNEED_SETNEXTPAGEDATA + getKey(), false);
			return;
		}
		super.setNextpageData(rows);
	}

	/**
	 * 按分页获取行数据，同时设置弹性布局信息及数字格式信息
	 */
	@Override
	protected List<Object> getAppendRows(){
		// 获取分页信息
		Boolean needPaged = this.isNeedPaged();
		AbstractGrid.GridState entryState = this.getEntryState();
		int startIndex = 0, endIndex = 0;
		int rowCount = this.getRowCount();
		int pageCount =  0;

		// With 45 rows at 20 per page, 45/20 = 2 plus 1 for the remainder gives 3 pages.
		if (needPaged) {
			//总页数
			pageCount =  rowCount / entryState.getPageRows() + (rowCount % entryState.getPageRows() > 0 ? 1 : 0);

			// The page index is 1-based, so page 3 at 20 rows starts at 40; endIndex is capped at
			// rowCount, e.g. min(40 + 20, 45) = 45 when getPageRow() returns 20.
			startIndex = (entryState.getCurrentPageIndex() - 1) * entryState.getPageRows();
			endIndex = Math.min(startIndex + this.getPageRow(), rowCount);
			// If startIndex lies past the last row, endIndex is raised to it, giving an empty
			// range instead of a negative one.
			endIndex = startIndex > endIndex ? startIndex : endIndex;
		}
		else {
			// Without paging all rows are loaded and pageCount stays 0.
			endIndex = rowCount;
		}
		List<RowDataEntity> objs = new ArrayList<>();
		List<Object> rows = new ArrayList<>();
		DynamicObject[] dataEntitys = this.getEntryDataEntities(startIndex, endIndex);
		if (dataEntitys != null && dataEntitys.length > 0) {
			// Flex info is computed from the fetched rows and pushed to the client before the row
			// values; nothing is sent when no rows were fetched.
			Map<String,Object> flexMeta = this.getFlexInfo(dataEntitys);
			this.clientViewProxy.setEntryProperty(this.getKey(),"flexMeta",flexMeta);
			IDataEntityType entityType = dataEntitys[0].getDataEntityType();
			// Indexes are made absolute by adding startIndex, so row 0 of page 3 above is row 40.
			for (int rowIndex = 0; rowIndex < (endIndex - startIndex); rowIndex++) {
				objs.add(new RowDataEntity(rowIndex + startIndex, dataEntitys[rowIndex]));
			}
			//重新加载时，保存的Rule要加载
			IClientViewProxy clientViewProxy = this.view.getService(IClientViewProxy.class);
			// Entry rule actions already queued on the proxy are cleared with row argument -1
			// before the Initialized rules are raised for the loaded rows.
			clientViewProxy.clearEntryRuleActions(this.getKey(),-1);
			RuleContainer<FormRuleExecuteContext> ruleContainer = (RuleContainer<FormRuleExecuteContext>)this.view.getService(RuleContainer.class);
			ruleContainer.raise(new RaiseEventSource(RaiseEventType.Initialized,objs,entityType),new FormRuleExecuteContext(this.view));
			for(RowDataEntity obj : objs){
				BindingContext bindCtx = new BindingContext(entityType,obj.getDataEntity(),obj.getRowIndex());
				// After the rules, each row's bound values and its currency or unit number formats
				// are produced in row order.
				rows.add(getRowBindValue(bindCtx));
				setNumFmtInfo(obj);
			}
		}
		Map<String,Object> data = new HashMap<>();
		data.put("rowcount",rowCount);
		data.put("rows",rows);
		data.put("pagerows",entryState.getPageRows());
		data.put("pageindex",entryState.getCurrentPageIndex());
		data.put("isSplitPage",needPaged);
		data.put("pagecount",pageCount);
		data.put("datacount",rowCount);
		data.put("dataindex",getDataIndex());
		// Rows are read back from the map after the event, so if the rows are replaced in the map
		// during the event, the replacement is what gets returned.
		fireBindEntryGridDataEvent(objs, data, startIndex);
		return (List<Object>) data.get("rows");
	}


	/**
	 * For each currency or unit field with a value, sends number format info once per key made of
	 * the control key, property class and the referenced object's number; the set is local, so
	 * duplicates are removed within one row only.
	 */
	private  void setNumFmtInfo(RowDataEntity rowObj){
		EntryProp entryProp = (EntryProp)this.getModel().getProperty(this.getEntryKey());
		Set<String> sentFmtKeys = new HashSet<>();
		for(IDataEntityProperty entryproperty : entryProp.getItemType().getProperties()){
			if(!(entryproperty instanceof CurrencyProp || entryproperty instanceof UnitProp)){
				continue;
			}
			DynamicObject o = (DynamicObject) entryproperty.getValueFast(rowObj.getDataEntity());
			if(o!=null){
				String key = this.getKey() + "." + entryproperty.getClass().getName() + "." + o.get("number");
				if(sentFmtKeys.add(key)){
					setNumFmtInfo(entryproperty, o);
				}
			}
		}
	}

	/**
	 * 添加下拉刷新事件
	 * 
	 * @param listener
	 *            下拉刷新监听器
	 */
	public void addPullRefreshlisteners(PullRefreshListener listener) {
		if (pullRefreshlisteners == null) {
			pullRefreshlisteners = new ArrayList<PullRefreshListener>();
		}
		pullRefreshlisteners.add(listener);
	}

	/**
	 * 手动触发下拉刷新事件
	 */
	public void refreshData() {
		// All listeners share one event and run in registration order; with none registered,
		// nothing happens.
		PullRefreshEvent evt = new PullRefreshEvent(this);
		if (pullRefreshlisteners != null) {
			for (PullRefreshListener l : pullRefreshlisteners) {
				l.pullRefesh(evt);
			}
		}
	}

	/**
	 * 回到页/滚动到页顶
	 */
	@KSMethod
	public void setCardScrollBarToTop() {
		clientViewProxy.invokeControlMethod(this.key, "setCardScrollBartoTop", true);
	}

	/**
	 * 设置卡片中子控件的可见性，后台方法。
	 * <p/>
	 *
	 * @param value
	 *            ：true->可见，false->不可见
	 * @param rowIndex
	 *            卡片所在行
	 * @param ctlKeys
	 *            : 卡片中子控件标识
	 */
	public void setChildVisible(boolean value, int rowIndex, String... ctlKeys) {
		// One visibility request covers all keys with an empty policy, e.g. keys a and b on row 2
		// give k [a, b], r 2.
		String policy = "";
		List<String> keys = new ArrayList<>(10);
		for (String k : ctlKeys) {
			keys.add(k);
		}
		Map<String, Object> fieldMap = new HashMap<>();
		fieldMap.put("o", policy);
		fieldMap.put("k", keys);
		fieldMap.put("r", rowIndex);
		fieldMap.put("vi", value);
		clientViewProxy.setVisibleState(this.key, fieldMap);
	}

	/**
	 * 设置卡片中子控件的可用性，后台方法。
	 * <p/>
	 *
	 * @param value
	 *            ：true->可用，false->不可用
	 * @param rowIndex
	 *            卡片所在行
	 * @param ctlKeys
	 *            ：卡片中子控件标识
	 */
	public void setChildEnable(boolean value, int rowIndex, String... ctlKeys) {
		String policy = "";
		// Unlike setChildVisible, a separate lock request goes out for each key.
		for (String k : ctlKeys) {
			Map<String, Object> fieldMap = new HashMap<>();
			fieldMap.put("o", policy);
			fieldMap.put("k", k);
			fieldMap.put("r", rowIndex);
			fieldMap.put("l", !value);
			clientViewProxy.setLockState(this.key, fieldMap);
		}
	}

	/**
	 * 选中指定卡片
	 * 
	 * @param row
	 */
	public void selectCard(Integer row) {
		// Unboxing means a null row throws NullPointerException.
		selectRows(row.intValue());
	}

	@Override
	protected void selectRows(int[] rowIndex, int focusRowIndex, boolean forceRefocus) {
		// The client selection is cleared first, then the base selection runs, then embedded
		// sub-grid selections are restored from the new focus row.
		this.clientViewProxy.invokeControlMethod(this.getEntryKey(), "clearSelRows");
		super.selectRows(rowIndex, focusRowIndex, forceRefocus);
		resetEmbedSubEntryGridSelRows();
	}

	@Override
	public void setMustInput(final String fieldKey, final boolean value) {
		// The mi flag goes on both the field and its nested item editor, through the view's
		// metadata update.
		final Map<String, Object> prop = new HashMap<String, Object>(1);
		prop.put("mi", value);
		final Map<String, Object> editor = new HashMap<String, Object>(1);
		editor.put("mi", value);
		prop.put("item", editor);
		this.view.updateControlMetadata(fieldKey, prop);
	}

	/**
	 * 设置长按操作项的元数据<br>
	 * 1.visible为false，则移动端不显示该长按菜单<br>
	 * 2.key值为空时，属性设置失效
	 * @param index 卡片中操作项索引值
	 * @param key   长按菜单栏key
	 * @param visible 移动端是否显示
	 * @param lock 是否可用
	 */
	public void setLongPressItemProp(final int index, final String key, boolean visible, boolean lock){
		// Blank keys are ignored; otherwise one long-press entry goes to setCustomProperties with
		// the operation index as an extra argument.
		if (StringUtils.isBlank(key)) {
			return;
		}
		List<Map<String, Object>> props = new ArrayList<>();
		Map<String, Object> map = new HashMap<>();
		map.put("key", key);
		map.put("visible", visible ? Boolean.TRUE : Boolean.FALSE);
		map.put("lock", lock ? Boolean.TRUE : Boolean.FALSE);
		props.add(map);
		Map<String, Object> data = new HashMap<>();
		data.put("longPressInvokeAction", props);
		clientViewProxy.invokeControlMethod(this.key, "setCustomProperties", index, data);
	}

	/**
	 * 设置长按操作项元数据-显隐
	 * @param index
	 * @param key
	 * @param visible
	 */
	public void setLongPressItemVisible(final int index, final String key, boolean visible){
		// Sends only the visible flag, so the lock state is not part of the request.
		if (StringUtils.isBlank(key)) {
			return;
		}
		List<Map<String, Object>> props = new ArrayList<>();
		Map<String, Object> map = new HashMap<>();
		map.put("key", key);
		map.put("visible", visible ? Boolean.TRUE : Boolean.FALSE);
		props.add(map);
		Map<String, Object> data = new HashMap<>();
		data.put("longPressInvokeAction", props);
		clientViewProxy.invokeControlMethod(this.key, "setCustomProperties", index, data);
	}

	/**
	 * 设置操作项可用
	 * @param index 控件中操作项索引值
	 * @param key  长按菜单栏key
	 * @param lock 是否可用
	 */
	public void setLongPressItemLock(final int index, String key, boolean lock){
		if (StringUtils.isBlank(key)) {
			return;
		}
		List<Map<String, Object>> props = new ArrayList<>();
		Map<String, Object> map = new HashMap<>();
		map.put("key", key);
		map.put("lock", lock ? Boolean.TRUE : Boolean.FALSE);
		props.add(map);
		Map<String, Object> data = new HashMap<>();
		data.put("longPressInvokeAction", props);
		clientViewProxy.invokeControlMethod(this.key, "setCustomProperties", index, data);
	}

	/**
	 * 执行卡片上按钮对应的操作，操作key为空时不处理
	 * @param id 卡片上按钮对应的key
	 * @param operationKey 按钮对应的操作
	 **/
	public void cardOperations(String id, String operationKey) {
		// The id argument is not used.
		if(StringUtils.isNotBlank(operationKey)) {
			this.getView().invokeOperation(operationKey);
		}
	}

	/**
	 * 执行分录行上按钮对应的操作
	 * @ignoreDoc
	 **/
	public void entryRowOperations(String key, String opKey) {
		// Unlike cardOperations, opKey is passed on without a blank check.
		this.getView().invokeOperation(opKey);
	}

	/**
	 * 添加卡片组操作事件
	 * @param listener
	 **/
	public void addCardGroupOpsListeners(ClickListener listener) {
		if(cardGroupOpslisteners == null) {
			cardGroupOpslisteners = new ArrayList<>(10);
		}
		cardGroupOpslisteners.add(listener);
	}

	/**
	 * 触发卡片组操作事件监听
	 * @param groupId
	 * @param operateId
	 **/
	public void cardGroupOpsClick(String groupId, String operateId) {
		if (cardGroupOpslisteners != null) {
			// Nothing is built when no listener is registered.
			Map<String, Object> params = new HashMap<>(6);
			params.put("groupId", groupId);
			params.put("operateId", operateId);
			ClickEvent evt = new ClickEvent(this, params);
			for(ClickListener l : cardGroupOpslisteners) {
				l.click(evt);
			}
		}
	}

	/**
	 * 按当前焦点行，恢复嵌入式子单据体中记录的选中行
	 */
	private void resetEmbedSubEntryGridSelRows(){
		List<String> subEntryGrids = getSubEntryGrids();
		if(subEntryGrids == null || subEntryGrids.isEmpty()){
			return;
		}
		for(String subEntryGrid : subEntryGrids){
			Control entryGrid = getView().getControl(subEntryGrid);
			if(entryGrid instanceof EmbedSubEntryGrid){
				AbstractGrid.GridState entryState = ((EmbedSubEntryGrid) entryGrid).getEntryState();
				// selRowMap maps the parent's focus row, as a string, to this sub-grid's selected
				// rows; e.g. focus 2 with "2" -> [0, 3] selects rows 0 and 3 and focuses row 0.
				Map<String, List<Integer>> selRowMap = (Map<String, List<Integer>>) entryState.get("selRowMap");
				int focusRow = getEntryState().getFocusRow();
				// With no map or no parent focus, the selection is cleared and the sub-grid focus
				// is set to -1; a missing or empty list below is handled the same way.
				if(selRowMap == null || focusRow < 0){
					entryState.selectRow(new int[0]);
					entryState.setFocusRow(-1);
					continue;
				}
				List<Integer> selRowList = selRowMap.get(String.valueOf(focusRow));
				if(selRowList == null || selRowList.isEmpty()){
					entryState.selectRow(new int[0]);
					entryState.setFocusRow(-1);
					continue;
				}
				int[] selRowArr = new int[selRowList.size()];
				for(int i = 0; i < selRowArr.length; i ++){
					selRowArr[i] = selRowList.get(i);
				}
				entryState.selectRow(selRowArr);
				entryState.setFocusRow(selRowArr[0]);
			}
		}
	}
}
