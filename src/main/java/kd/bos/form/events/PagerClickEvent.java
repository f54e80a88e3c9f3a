package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Raised when a grid's pager moves: the page index now shown and the rows per page.
 */
@KSObject
@SdkPublic
public class PagerClickEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int currentPageIndex;
	private final int pageRows;

	public PagerClickEvent(Object source, int currentPageIndex, int pageRows) {
		super(source);
		this.currentPageIndex = currentPageIndex;
		this.pageRows = pageRows;
	}

	@KSMethod
	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	@KSMethod
	public int getPageRows() {
		return pageRows;
	}
}
