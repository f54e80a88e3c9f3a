package kd.bos.form.control.grid;

import kd.sdk.annotation.SdkPublic;

/**
 * The instant-sync setting of an entry grid in its metadata: the grid sends each cell edit to the
 * server as it is made. The grid only keeps the setting it was given.
 */
@SdkPublic
public class InstantSync {
}
