/*
 * Base of the classes that run an entity operation for a web API call; the metadata names the
 * class, and the operation number says which operation it runs.
 */
package kd.bos.form.operate.webapi;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public abstract class AbstractOperateWebApi {

	private String operationNumber;

	public String getOperationNumber() {
		return operationNumber;
	}

	public void setOperationNumber(String operationNumber) {
		this.operationNumber = operationNumber;
	}
}
