/*
 * Base of the operations a form runs (save, delete, submit, ...): the operation's type, its key
 * within the entity and its display name. Operation events use the key to tell operations apart.
 */
package kd.bos.form.operate;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.operate.IOperate;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public abstract class AbstractOperate implements IOperate {

	private String type;

	private String operateKey;

	private LocaleString operateName;

	@KSMethod
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@KSMethod
	public String getOperateKey() {
		return operateKey;
	}

	public void setOperateKey(String operateKey) {
		this.operateKey = operateKey;
	}

	@KSMethod
	public LocaleString getOperateName() {
		return operateName;
	}

	public void setOperateName(LocaleString operateName) {
		this.operateName = operateName;
	}
}
