/*
 * Listener for creating, collecting and managing control combinations in metadata design.
 */
package kd.bos.form.control.events;

import java.util.Map;

public interface MetaCtrlCombListener {
	
	void beforeNewCtrlComb(Map<String, Object> parames);
	
	void newCtrlComb(Map<String, Object> parmes);
	
	void collectCtrlComb(CollectCtrlCombArgs args);
	
	void openMetaTplManage();

}
