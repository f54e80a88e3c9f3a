/*
 * Mutable argument for MetaCtrlCombListener.collectCtrlComb, holding a control combination key and
 * whether it is collected. Setters can change both values after construction.
 */
package kd.bos.form.control.events;

public class CollectCtrlCombArgs {
	
	private String ctrlCombKey;
	private boolean collected;
	
	public CollectCtrlCombArgs(String key, boolean isCollected) {
		this.ctrlCombKey = key;
		this.collected = isCollected;
	}

	public String getCtrlCombKey() {
		return ctrlCombKey;
	}

	public void setCtrlCombKey(String ctrlCombKey) {
		this.ctrlCombKey = ctrlCombKey;
	}

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}
}
