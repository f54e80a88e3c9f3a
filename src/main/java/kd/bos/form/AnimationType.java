/*
 * Animation the client plays when it opens a form; none plays no animation and is not sent.
 */
package kd.bos.form;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum AnimationType {
	none
}
