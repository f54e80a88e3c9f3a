package kd.bos.filter;

/**
 * How the rows of a filter scheme are sent to the client's scheme bar: BASE64 sends the stored
 * Base64 text as it is, JSON sends the decoded rows (a list of row maps).
 */
public enum SchemeCodeType {
	BASE64, JSON
}
