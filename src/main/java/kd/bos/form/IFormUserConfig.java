package kd.bos.form;

import kd.bos.entity.userconfig.UserConfig;

/**
 * A view service that keeps the current user's settings of a form (grid column layouts and the
 * like) by key. A view without it stores them through the platform's own DAOs.
 */
public interface IFormUserConfig {

	/**
	 * The user's setting stored under the key, or null when none is stored.
	 */
	UserConfig loadUserConfig(String key);
}
