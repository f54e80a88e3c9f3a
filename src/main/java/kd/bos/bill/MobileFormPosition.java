/*
 * Where a form opened on a mobile client appears: in the client's default place, or sliding up from
 * the bottom of the screen.
 */
package kd.bos.bill;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum MobileFormPosition {
	Default, Bottom
}
