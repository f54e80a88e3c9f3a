/*
 * Fills the property map with the column, row and operation keys of the items to hide in a grid's
 * operation column, sent under the hideOperateItems method.
 */
package kd.bos.form.builder;

import java.util.List;

import kd.sdk.annotation.SdkPublic;

/**
 * 隐藏单据体中操作列中的操作项
 *
 */
@SdkPublic
public class HideOpItemBuilder extends ActionBuilder {

	public String getMethodName() {
		return "hideOperateItems";
	}

	/**
	 * 指定单据体中操作列信息
	 * 
	 * @param column 列key
	 * @return
	 */
	public HideOpItemBuilder setColumn(String column) {
		setProperty("colId", column);
		return this;
	}

	/**
	 * 指定行号
	 * 
	 * @param rowIndex
	 * @return
	 */
	public HideOpItemBuilder setRowKey(int rowIndex) {
		// The row is boxed and stored under rowKey, and a second call replaces the first.
		setProperty("rowKey", rowIndex);
		return this;
	}

	/**
	 * 指定某一行，需要隐藏的操作项
	 * 
	 * @param operationKeys 操作项Key集合
	 * @return
	 */
	public HideOpItemBuilder setOperationKeys(List<String> operationKeys) {
		setProperty("opks", operationKeys);
		return this;
	}
}
