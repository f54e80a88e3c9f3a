/*
 * Chooses how lists query their data. The system property "list.querytype" set to "SqlQuery"
 * (any case) switches lists to plain SQL queries, which the list client config reports as its
 * "queryType".
 */
package kd.bos.list.query;

import kd.sdk.annotation.SdkInternal;

@SdkInternal
public class QueryFactory {

	public static final String QUERY_TYPE_PROPERTY = "list.querytype";

	private QueryFactory() {
	}

	public static boolean isSqlQuery() {
		return "SqlQuery".equalsIgnoreCase(System.getProperty(QUERY_TYPE_PROPERTY));
	}
}
