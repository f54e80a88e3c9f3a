/*
 * Grid for a sub-entry shown under its parent entry, tracking which parent row (pr) is current.
 * Selections are remembered per parent row in a selRowMap kept in grid state, fed both by client
 * postBacks and by selectRows. bindPageData preloads the sub-entry data of every parent row at
 * once.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.form.BindingContext;

public class EmbedSubEntryGrid extends SubEntryGrid {

	@SuppressWarnings("unchecked")
	@Override
	public void postBack(Object value) {
		super.postBack(value);
		Map<String, Object> state = (Map<String, Object>) value;
		for (Entry<String, Object> entry : state.entrySet()) {
			// When the client reports a parent row, the parent entry's current row is moved to it
			// and the posted selRows are stored under that row.
			if ("pr".equals(entry.getKey())) {
				IDataEntityProperty property = getModel().getProperty(getEntryKey());
				if (property instanceof SubEntryProp) {
					// 同步主单据分录当前pr
					getModel().setEntryCurrentRowIndex(((SubEntryProp) property).getParent().getName(),
							(Integer) entry.getValue());
				}
				setSelRowMap((Integer) entry.getValue(), (List<Integer>) state.get("selRows"));
			}
		}

	}

	/**
	 * 逐行切换主分录当前行，收集各行的子分录数据
	 */
	@Override
	protected void bindPageData(BindingContext bctx) {
		List<Map<String, Object>> subdata = new ArrayList<Map<String, Object>>(10);
		int rowCount = 0;
		IDataEntityProperty property = getModel().getProperty(getEntryKey());
		// Preloading happens only for a SubEntryProp with no parent row index (-1, or no context
		// at all); in any other case an empty subdata list is still sent.
		if (property instanceof SubEntryProp) {
			if (bctx == null || bctx.getParentRowIndex() == -1) {
				rowCount = getModel().getFilterEntryRowCount(((SubEntryProp) property).getParent().getName());

				// Rows are visited from last to first, and each is inserted at the front, so subdata
				// holds them in row order. With 3 parent rows, index 0 is row 0 and index 2 is row 2,
				// and the parent's current row ends at 0.
				for (int i = rowCount - 1; i >= 0; i--) {
					getModel().setEntryCurrentRowIndex(((SubEntryProp) property).getParent().getName(), i);
					EntryData entryData = getEntryData();
					Map<String, Object> m = new HashMap<String, Object>();
					m.put("data", entryData.getData());
					m.put("fmtinfo", entryData.getFmtInfo());
					subdata.add(0, m);
					selectRows(-1);
				}
			}
		}
		EmbedSubEntryViewProxy embedEntryViewProxy = (EmbedSubEntryViewProxy) clientViewProxy
				.getControlViewProxy(this.getClass());
		embedEntryViewProxy.setEntryProperty(this.getKey(), "subdata", subdata);
	}

	@Override
	protected void selectRows(int[] rowIndex, int focusRowIndex, boolean forceRefocus) {
		if (isStopSelectRow()) {
			return;
		}
		IDataEntityProperty prop = getModel().getProperty(getEntryKey());
		// Only applies when the sub-entry's parent is an entry; otherwise the call does nothing.
		if (prop.getParent() instanceof EntryType) {
			Integer currentEntryPr = getCurrentEntryPr();
			int oldfocusRow = this.getEntryState().getFocusRow();
			this.clientViewProxy.selectRows(getEntryKey(), rowIndex, focusRowIndex, currentEntryPr);
			Map<String, Object> selectedDataInfo = new HashMap<>();
			selectedDataInfo.put("selectedRowsCount", getSelectedRowsCount(rowIndex.length));
			this.clientViewProxy.invokeControlMethod(this.getKey(), "setSelectedDataInfo", selectedDataInfo);
			// The focus-change handler runs only when the focus row actually moved or a refocus is
			// forced.
			if (forceRefocus || oldfocusRow != focusRowIndex) {
				super.focusedRowChanged(focusRowIndex, oldfocusRow);
			}
			List<Integer> selRows = new ArrayList<Integer>(rowIndex.length);
			for (int i : rowIndex) {
				selRows.add(i);
			}
			setSelRowMap(currentEntryPr, selRows);
		}
	}

	public Integer getCurrentEntryPr() {
		IDataEntityProperty prop = getModel().getProperty(getEntryKey());
		// Returns null when the parent is not an entry, and setSelRowMap then ignores that value.
		if (prop.getParent() instanceof EntryType) {
			String parentName = prop.getParent().getName();
			return getModel().getEntryCurrentRowIndex(parentName);
		}
		return null;
	}

	public EmbedSubEntryViewProxy getControlViewProxy() {
		return (EmbedSubEntryViewProxy) clientViewProxy.getControlViewProxy(this.getClass());

	}

	private void setSelRowMap(Integer pr, List<Integer> selRows) {
		// A null or negative parent row is ignored, so nothing is recorded.
		if (pr == null || pr < 0) {
			return;
		}
		GridState gridState = getEntryState();
		Map<String, List<Integer>> selRowMap = null;
		if (gridState.get("selRowMap") == null) {
			selRowMap = new HashMap<String, List<Integer>>(16);

			gridState.put("selRowMap", selRowMap);
		} else {
			selRowMap = (Map<String, List<Integer>>) gridState.get("selRowMap");
		}
		// Keys are the row index as text, e.g. pr 2 is stored under "2"; a later call for the same
		// row replaces its list.
		selRowMap.put(String.valueOf(pr), selRows);
	}
}
