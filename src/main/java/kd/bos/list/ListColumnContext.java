package kd.bos.list;

/**
 * What the columns of one list share while they build their client settings: here whether the
 * platform runs in single-organisation mode, in which organisation columns are hidden.
 */
public class ListColumnContext {

	private final boolean singleOrgMode;

	public ListColumnContext(boolean singleOrgMode) {
		this.singleOrgMode = singleOrgMode;
	}

	public boolean isSingleOrgMode() {
		return singleOrgMode;
	}
}
