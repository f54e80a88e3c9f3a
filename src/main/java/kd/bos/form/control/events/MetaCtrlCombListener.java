/*
 * Listener for creating, collecting and managing control combinations in metadata design.
 */
package kd.bos.form.control.events;

import java.util.Map;

public interface MetaCtrlCombListener {
	
	void beforeNewCtrlComb(Map<String, Object> params);
	
	void newCtrlComb(Map<String, Object> params);
	
	void collectCtrlComb(CollectCtrlCombArgs args);
	
	void openMetaTplManage();

}
