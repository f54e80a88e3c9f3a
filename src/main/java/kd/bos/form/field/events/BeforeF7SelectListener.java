/*
 * Callback contract for basic-data selection. beforeF7Select must be implemented, while
 * beforeF7PrepareUserOrgs has an empty default, so implementers may leave it out.
 */
package kd.bos.form.field.events;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface BeforeF7SelectListener {
    /**
     * 基础资料选择列表展示前
     * 
     * @param evt 上下文对象
     */
    public void beforeF7Select(BeforeF7SelectEvent evt);
    
    /**
	 * 基础资料选择前准备用户组织
	 *
	 * @param evt 上下文对象
	 */
	public default  void beforeF7PrepareUserOrgs(BeforeF7PrepareUserOrgsEvent evt) {

	}

}
