/*
 * Carries the data of an event raised before an operation runs, so that handlers can cancel it,
 * give a cancel message, swap the selected list rows or turn off background running. The source is
 * the operation that raised the event. getVarMap exposes that operation's key under the same name
 * used in @ResolveKey, which lets condition matching pick handlers per operation.
 * setEnableRunBackGround can only ever lower the flag, so once any handler opts out, later
 * handlers cannot opt back in.
 */
package kd.bos.form.events;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.annotation.ResolveKey;
import kd.bos.entity.plugin.manager.IConditionEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@KSObject
@ResolveKey("source.operateKey")
@SdkPublic
public class BeforeDoOperationEventArgs extends EventObject implements IConditionEvent {

	private static final long serialVersionUID = -3661644104292492874L;

	OperationResult operationResult;

	/**
	 * Public and also writable through setCancel; both paths change the same value, which the
	 * constructor starts at false.
	 */
	public boolean cancel;

	private String cancelMessage;
	
    /**
     * Starts true and is only ever lowered by setEnableRunBackGround.
     */
    private boolean enableRunBackGround = true;

	/**
	 * Starts as an empty collection, so getListSelectedData returns non-null unless
	 * setListSelectedData is given null.
	 */
	ListSelectedRowCollection listSelectedData = new ListSelectedRowCollection();

	/**
	 * Instantiates a new before do operation event args.
	 *
	 * @param source
	 *            the source
	 */
	public BeforeDoOperationEventArgs(Object source) {
		super(source);
		this.cancel = false;
	}

	/**
	 * Gets the source.
	 *
	 * @return the source
	 */
	@Override
	@KSMethod
	public Object getSource() {
		return super.getSource();
	}

	/**
	 * Checks if is cancel.
	 *
	 * @return true, if is cancel
	 */
	public boolean isCancel() {
		return this.cancel;
	}

	/**
	 * Sets the cancel.
	 *
	 * @param cancel
	 *            the new cancel
	 */
	@KSMethod
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	/**
	 * Gets the cancel message.
	 *
	 * @return the cancel message
	 */
	public String getCancelMessage() {
		return cancelMessage;
	}

	/**
	 * Sets the cancel message.
	 *
	 * @param cancelMessage
	 *            the new cancel message
	 */
	@KSMethod
	public void setCancelMessage(String cancelMessage) {
		this.cancelMessage = cancelMessage;
	}

	/**
	 * Gets the list selected data.
	 *
	 * @return the list selected data
	 */
	public ListSelectedRowCollection getListSelectedData() {
		return listSelectedData;
	}

	/**
	 * Sets the list selected data.
	 *
	 * @param listSelectedData
	 *            the new list selected data
	 */
	public void setListSelectedData(ListSelectedRowCollection listSelectedData) {
		this.listSelectedData = listSelectedData;
	}

	/**
	 * Gets the var map.
	 *
	 * @return the var map
	 */
	@Override
	@SdkInternal
	public Map<String, Object> getVarMap() {
		// Builds a new map on every call; when the source is not an AbstractOperate the map is
		// empty and the key cannot be resolved.
		Map<String, Object> varMap = new HashMap<>();
		if (getSource() instanceof AbstractOperate) {
			varMap.put("source.operateKey", ((AbstractOperate) getSource()).getOperateKey());
		}
		return varMap;
	}
	
	/**
	 * 是否会执行后台运行等操作事件
	 */
	public boolean isEnableRunBackGround() {
		return enableRunBackGround;
	}
	
	/**
	 * 设置是否会执行后台运行等操作事件，默认值为true；一旦设为false，不能再改回true
	 */
	public void setEnableRunBackGround(boolean enableRunBackGround) {
		// Logical AND makes the change one-way: true && false gives false, and after that false &&
		// true stays false.
		this.enableRunBackGround = this.enableRunBackGround && enableRunBackGround;
	}

}
