/*
 * Listener told of the script code editor's actions (config requests, debug protocol messages and
 * other named actions), see KingScriptEdit.
 */
package kd.bos.form.control;

import kd.bos.form.control.events.KingScriptEditorEvent;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface KingScriptEditorListener {

	void codeEditorAction(KingScriptEditorEvent e);
}
