/*
 * Records column, row and operation keys, as the hide builder does, but sends them under
 * showOperateItems to make those items visible.
 */
package kd.bos.form.builder;

import java.util.List;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ShowOpItemBuilder extends ActionBuilder {

	public String getMethodName() {
		return "showOperateItems";
	}

	/**
	 * 指定单据体中操作列信息
	 * 
	 * @param column
	 * @return
	 */
	public ShowOpItemBuilder setColumn(String column) {
		setProperty("colId", column);
		return this;
	}

	/**
	 * 指定行号
	 * 
	 * @param rowIndex
	 * @return
	 */
	public ShowOpItemBuilder setRowKey(int rowIndex) {
		setProperty("rowKey", rowIndex);
		return this;
	}

	/**
	 * 指定某一行，需要显示的操作项
	 * 
	 * @param operationKeys
	 * @return
	 */
	public ShowOpItemBuilder setOperationKeys(List<String> operationKeys) {
		// Replaces any operation keys set earlier for this builder.
		setProperty("opks", operationKeys);
		return this;
	}
}
