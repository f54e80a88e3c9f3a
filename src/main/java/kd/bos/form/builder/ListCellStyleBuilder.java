/*
 * Turns each CellStyle into a map of row, column key and styles, appended to the shared result
 * list that invokeControlMethod sends as setCellStyle.
 */
package kd.bos.form.builder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.report.CellStyle;
import kd.sdk.annotation.SdkPublic;

/**
 * 单据体或列表中，单元格样式构建类
 *
 */
@SdkPublic
public class ListCellStyleBuilder extends StyleActionBuilder<CellStyle> {

	public String getMethodName() {
		return "setCellStyle";
	}

	/**
	 * A null list or null element throws; entries accumulate across calls.
	 */
	public StyleActionBuilder<CellStyle> addAll(List<CellStyle> list) {
		Map<String, Object> style;
		for (CellStyle cs : list) {
			style = new HashMap<>();
			style.put("r", cs.getRow());
			Map<String, Object> st = cs.setStyles();
			style.put("c", cs.getColumnKey());
			style.put("s", st);
			result.add(style);
		}
		return this;
	}
}
