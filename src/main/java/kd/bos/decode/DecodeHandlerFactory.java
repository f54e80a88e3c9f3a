/*
 * Picks the decode handler for a form's kdEncoding setting. "base64" is the encoding a form config
 * has unless set, and the only one there is a handler for; a blank setting means base64 too, and
 * any other setting is refused.
 */
package kd.bos.decode;

import org.apache.commons.lang3.StringUtils;

public class DecodeHandlerFactory {

	private static final IDecodeHandler BASE64 = new Base64DecodeHandler();

	private DecodeHandlerFactory() {
	}

	public static IDecodeHandler getDecodeHandler(String type) {
		if (StringUtils.isBlank(type) || "base64".equalsIgnoreCase(type.trim())) {
			return BASE64;
		}
		throw new IllegalArgumentException("No decode handler for kdEncoding: " + type);
	}
}
