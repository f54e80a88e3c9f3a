/*
 * Moves dragged rows of an entry grid. invokeOperation validates the request, lets
 * initAllformIndexs widen the selection for tree grids, asks the data model to move the rows,
 * rebinds the grid and then re-selects the rows at their new positions. The view and model are
 * shared by every step. allformIndexs is filled by initAllformIndexs and read by resetSelectRows,
 * so that order must be kept. Rejected requests end in a tip notification, not an exception.
 */
package kd.bos.form.control.grid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.TreeEntryProp;
import kd.bos.entity.property.entryfilter.EntryQueryParam;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.DragRowPosition;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.TreeSubEntryGrid;

public class DragEntryRow {
	/**
	 * Resource project used to load the localized tip messages.
	 */
	private static final String BOS_FORM_METADATA = "bos-form-metadata";
	private String entryKey;
	private String key;
	private IFormView view;
	private IDataModel model;
	/**
	 * Indexes of the dragged rows; initAllformIndexs sorts this array in place, which also changes
	 * the caller's array.
	 */
	private int[] formIndexs;
	private int[] allformIndexs;
	/**
	 * Target row index; validation accepts -1 and rejects anything below it.
	 */
	int toIndex;
	/**
	 * Compared with the DragRowPosition TOP and INTO values; the five-argument constructor leaves
	 * it null, and then tree rows must share one parent.
	 */
	private String direct;

	public DragEntryRow() {
	}

	public DragEntryRow(String entryKey, String key, IFormView view, int[] formIndexs, int toIndex) {
		this.entryKey = entryKey;
		this.key = key;
		this.view = view;
		this.formIndexs = formIndexs;
		this.toIndex = toIndex;
		this.model = view.getModel();
	}

	public DragEntryRow(String entryKey, String key, IFormView view, int[] formIndexs, int toIndex, String direct) {
		this(entryKey, key, view, formIndexs, toIndex);
		this.direct = direct;
	}

	public void initAllformIndexs() {
		Control entry = view.getControl(key);
		// For a plain grid allformIndexs is this same sorted array; resetSelectRows takes its
		// first element as the focus row.
		Arrays.sort(formIndexs);
		allformIndexs = formIndexs;
		if (isTreeEntryGrid(entry)) {
			DynamicObjectCollection entryRows = model.getEntryEntity(entryKey);
			allformIndexs = TreeEntryProp.getTreeEntrySubRowsByIndexs(entryRows, formIndexs);
		}
	}

	public void invokeOperation() {
		if (isAllowDragEntryRow(model, formIndexs, toIndex)) {
			initAllformIndexs();
			boolean result = model.togetherMoveEntryRow(entryKey, formIndexs, toIndex, direct);
			if (result) {
				EntryGrid entryGrid = (EntryGrid) view.getControl(key);
				// The selection is read before bindData so that resetSelectRows can remap these
				// pre-move indexes.
				int[] rowIndexs = entryGrid.getEntryState().getSelectedRows();
				// 将拖拽的分录行都置为选中行
				// reset entryGrid setRows
				entryGrid.bindData(null);
				resetSelectRows(entryGrid, rowIndexs);
			}

		}
	}

	private boolean isAllowDragEntryRow(IDataModel model, int[] formIndexs, int toIndex) {
		try (EntityTraceSpan span = EntityTracer.create("DragEntryRow", "isAllowDragEntryRow")) {
			if(span.isRealtime()){
				//trace链路信息
				span.addLocaleTag("formIndexs",formIndexs);
				span.addLocaleTag("toIndex",toIndex);
			}
			// formIndexs
			if (formIndexs.length <= 0) {
				// 请选择要拖拽的分录行。
				view.showTipNotification(
						ResManager.loadKDString("请选择要拖拽的分录行。", "DragEntryRow_0", BOS_FORM_METADATA, new Object[0]),
						3000);
				return false;
			}
			// toIndex
			if (toIndex < -1) {
				// 请选择要拖拽的目标分录行。
				view.showTipNotification(
						ResManager.loadKDString("请选择要拖拽的目标分录行。", "DragEntryRow_1", BOS_FORM_METADATA, new Object[0]),
						3000);
				return false;
			}

			Control entry = view.getControl(key);
			if (isTreeEntryGrid(entry)) {
				DynamicObjectCollection entryEntity = model.getEntryEntity(entryKey);
				if(span.isRealtime() && entryEntity != null){
					//trace链路信息
					span.addLocaleTag("entryEntity.size",entryEntity.size());
				}
				// For tree grids the entry must be non-empty and the target and the first and last
				// dragged indexes must lie inside it.
				if (null == entryEntity || entryEntity.size() <= 0 || entryEntity.size() <= toIndex
						|| entryEntity.size() <= formIndexs[0] || entryEntity.size() <= formIndexs[formIndexs.length-1]) {
					// 请检查行拖拽参数是否有误。
					view.showTipNotification(
							ResManager.loadKDString("请检查行拖拽参数是否有误。", "DragEntryRow_2", BOS_FORM_METADATA, new Object[0]),
							3000);
					return false;
				}
				// 分录树添加拖拽逻辑判断
				if (!TreeEntryProp.isHasSameParentNode(entryEntity, formIndexs, toIndex) && direct == null) {
					view.showTipNotification(
							ResManager.loadKDString("请选择同一父节点的行进行拖拽。", "DragEntryRow_3", BOS_FORM_METADATA,
									new Object[0]),
							3000);
					return false;
				}
			}

			// 判断参数的合法性
			EntryQueryParam queryParam = model.getEntryQueryParam(entryKey);
			// Dragging is refused while the entry's query parameters still need filtering or
			// sorting.
			if (queryParam != null && queryParam.needFilterAndSort()) {
				if(span.isRealtime()){
					//trace链路信息
					span.addLocaleTag("queryParam", SerializationUtils.toJsonString(queryParam));
				}
				//请取消分录排序、过滤后再进行行拖拽操作。
				view.showTipNotification(
						ResManager.loadKDString("请取消分录排序、过滤后再进行行拖拽操作。", "DragEntryRow_4", BOS_FORM_METADATA,
								new Object[0]),
						3000);
				return false;
			}
			
			return true;
		}	
	}

	/**
	 * Returns the row order of the range minIndex..maxIndex after the move. Example: formIndexs
	 * {1,2}, toIndex 4, range 1..4 gives [3,4,1,2], so old rows 1 and 2 now follow row 4.
	 */
	public List<Integer> getMoveAfterRowKeysList(int[] formIndexs, int toIndex, int minIndex, int maxIndex) {
		List<Integer> rows = new ArrayList<>(maxIndex - minIndex + 1);

		// 初始化
		for (int i = minIndex; i <= maxIndex; i++) {
			rows.add(i);
		}
		Arrays.sort(formIndexs);
		// 先移除
		for (int i = formIndexs.length - 1; i >= 0; i--) {
			// remove(int) removes by position, not by value; working from the highest index down
			// keeps the lower positions valid, and toIndex shifts down once for each removed row
			// at or before it.
			rows.remove(formIndexs[i] - minIndex);
			if (formIndexs[i] <= toIndex) {
				toIndex--;
			}
		}

		// 然后添加
		for (int i = formIndexs.length - 1; i >= 0; i--) {
			// Inserting at the same slot from last to first leaves the moved rows in their
			// original order.
			rows.add(toIndex - minIndex + 1, formIndexs[i]);
		}

		return rows;
	}

	private void resetSelectRows(EntryGrid entryGrid, int[] rowIndexs) {
		int toIndexTemp = toIndex;
		int[] allformIndexsTemp = allformIndexs;
		// 将拖拽的分录行都置为选中行
		if (DragRowPosition.TOP.getValue().equals(direct)) {
			// A TOP drop puts the rows before the target, so the insert point moves up by one.
			toIndexTemp--;
		}
		// The range spans the target and every moved row; rows outside it keep their index.
		int minIndex = toIndexTemp, maxIndex = toIndexTemp;
		//取分录选中行下标的最小值、最大值；01-是否为树分录，是则取树分录所有子节点行开始，02-否则直接拖拽
		for (int i = 0; i < allformIndexsTemp.length; i++) {
			minIndex = Math.min(minIndex, allformIndexsTemp[i]);
			maxIndex = Math.max(maxIndex, allformIndexsTemp[i]);
		}

		// 将选中行设置为移动后的选中行
		List<Integer> moveAfterRowKeysList = getMoveAfterRowKeysList(allformIndexsTemp, toIndexTemp, minIndex, maxIndex);
		int[] newSelectIndexs = new int[rowIndexs.length];
		for (int i = 0; i < rowIndexs.length; i++) {
			int rowIndex = rowIndexs[i];
			if (rowIndex >= minIndex && rowIndex <= maxIndex) {
				// A row's new index is its position in the reordered list plus minIndex; in the
				// example above, old row 3 becomes row 1.
				newSelectIndexs[i] = minIndex + moveAfterRowKeysList.indexOf(rowIndexs[i]);
			} else {
				newSelectIndexs[i] = rowIndexs[i];
			}
		}

		// Focus goes to the first moved row at its new position.
		int focusRowIndex = minIndex + moveAfterRowKeysList.indexOf(allformIndexsTemp[0]);
		entryGrid.selectRows(newSelectIndexs, focusRowIndex);
		// For an INTO drop on a tree grid, the row just above the focus row is expanded.
		if (DragRowPosition.INTO.getValue().equals(direct)) {
			if (entryGrid instanceof TreeEntryGrid) {
				((TreeEntryGrid) entryGrid).expandOne(focusRowIndex - 1);
			} else if (entryGrid instanceof TreeSubEntryGrid) {
				((TreeSubEntryGrid) entryGrid).expandOne(focusRowIndex - 1);
			}
		}
	}

	/**
	 * True only for TreeEntryGrid or TreeSubEntryGrid; a null control gives false.
	 */
	private boolean isTreeEntryGrid(Control control) {
		if (!(control instanceof TreeEntryGrid) && !(control instanceof TreeSubEntryGrid)) {
			return false;
		}
		return true;
	}
}
