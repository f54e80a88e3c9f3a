/*
 * Builds row style entries for a grid or list, each pairing rows (and optionally a field key) with
 * a style map; build() moves the current entry into the list sent as setRowStyle. Styles come
 * either from the setters followed by buildStyle, or from RowStyle objects through addAll, which
 * merges rows with identical styles.
 */
package kd.bos.form.builder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.report.RowStyle;
import kd.sdk.annotation.SdkPublic;

/**
 * 单据体或列表，整行样式构建类
 * 
 */
@SdkPublic
public class ListRowStyleBuilder extends ActionListBuilder {

	/**
	 * Pending style map that holds setter values until buildStyle moves it into the current entry.
	 */
	private Map<String, Object> style = new HashMap<>();

	/**
	 * 指定背景色
	 * 
	 * @param color
	 * @return
	 */
	public ListRowStyleBuilder setBackColor(String color) {
		style.put("bc", color);
		return this;
	}

	/**
	 * 指定前景色
	 * 
	 * @param color
	 * @return
	 */
	public ListRowStyleBuilder setForeColor(String color) {
		style.put("fc", color);
		return this;
	}

	/**
	 * 指定字体大小
	 * 
	 * @param fontSize
	 * @return
	 */
	public ListRowStyleBuilder setFontSize(int fontSize) {
		style.put("fs", fontSize);
		return this;
	}

	/**
	 * 创建样式
	 * 
	 * @return
	 */
	public ListRowStyleBuilder buildStyle() {
		setProperty("s", style);
		// A new map is needed so later setter calls cannot change the style already stored in the
		// entry.
		style = new HashMap<>();
		return this;
	}

	/**
	 * 指定行
	 * 
	 * @param rows
	 * @return
	 */
	public ListRowStyleBuilder setRows(int[] rows) {
		setProperty("r", rows);
		return this;
	}

	public String getMethodName() {
		return "setRowStyle";
	}

	/**
	 * 为哪个列或属性设置样式，为空则为整行设置样式
	 * 
	 * @param fieldKey
	 * @return
	 */
	public ListRowStyleBuilder setField(String fieldKey) {
		setProperty("k", fieldKey);
		return this;
	}

	/**
	 * 添加行样式对象
	 *
	 * @param rowStyles
	 * @return
	 */
	public ListRowStyleBuilder addAll(List<RowStyle> rowStyles) {
		if (rowStyles == null || rowStyles.isEmpty()) {
			return this;
		}
		// 相同的样式将使用List表示
		Map<Map<String, Object>, List<Integer>> groupedStyles = new HashMap<>(rowStyles.size());
		for (RowStyle rowStyle : rowStyles) {
			if (rowStyle == null || rowStyle.getRows() == null || rowStyle.getRows().isEmpty()) {
				continue;
			}
			Map<String, Object> styles = rowStyle.getStyles();
			if (styles.isEmpty()) {
				continue;
			}
			List<Integer> rows = groupedStyles.computeIfAbsent(styles, k -> new ArrayList<>(10));
			rows.addAll(rowStyle.getRows());
		}
		for (Map.Entry<Map<String, Object>, List<Integer>> entry : groupedStyles.entrySet()) {
			this.setProperty("r", entry.getValue());
			this.setProperty("s", entry.getKey());
			// Each group becomes its own entry; r and s are set per group, but a k set before this
			// call ends up only in the first group's entry, because build() starts a fresh map.
			build();
		}
		return this;
	}

}
