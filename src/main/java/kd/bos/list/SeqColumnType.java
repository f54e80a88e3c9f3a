package kd.bos.list;

/**
 * How a list's row-number column counts: NONE shows no numbers, PAGE restarts at 1 on every page,
 * CONTINUOUS keeps counting across pages.
 */
public enum SeqColumnType {
	NONE, PAGE, CONTINUOUS
}
