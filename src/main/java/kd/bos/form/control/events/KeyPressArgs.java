/*
 * Decodes a list of pressed key codes into shift, ctrl and alt flags plus one main key code.
 */
package kd.bos.form.control.events;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class KeyPressArgs {

	public static final int Key_SHIFT = 16;
	public static final int Key_CTRL = 17;
	public static final int Key_ALT = 18;
	public static final int Key_ESC = 27;

	/**
	 * Shared lookup from modifier key codes to names, filled once in the static block. A code
	 * missing from it is taken as the main key.
	 */
	public static final Map<Integer, String> keyMaps = new HashMap<Integer, String>();

	private Map<String, Boolean> map = new HashMap<String, Boolean>();

	private int keyCode;

	static {
		keyMaps.put(Key_SHIFT, "shift");
		keyMaps.put(Key_CTRL, "ctrl");
		keyMaps.put(Key_ALT, "alt");
		keyMaps.put(Key_ESC, "esc");
	}

	public KeyPressArgs() {
	}

	/**
	 * Each modifier test only checks whether the name was recorded, and the stored value is always
	 * true. The no-argument constructor leaves every test false and keyCode 0.
	 */
	public boolean isShiftKey() {
		return this.map.get("shift") != null;
	}

	public boolean isCtrlKey() {
		return this.map.get("ctrl") != null;
	}

	public boolean isAltKey() {
		return this.map.get("alt") != null;
	}

	public int getKeyCode() {
		return this.keyCode;
	}

	/**
	 * Keys are scanned in order: for [17, 65], ctrl is flagged and keyCode becomes 65. If several
	 * non-modifier codes appear, the last one wins; with none, keyCode stays 0. Escape is flagged
	 * and is also taken as the main key.
	 */
	public KeyPressArgs(List<Integer> keys) {
		for (int key : keys) {
			if (KeyPressArgs.keyMaps.containsKey(key)) {
				this.map.put(KeyPressArgs.keyMaps.get(key), true);
			}
			if (!KeyPressArgs.keyMaps.containsKey(key) || key == Key_ESC) {
				this.keyCode = key;
			}
		}
	}

}
