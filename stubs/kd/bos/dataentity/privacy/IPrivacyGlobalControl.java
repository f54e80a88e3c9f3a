// Stand-in for the platform's IPrivacyGlobalControl: the tenant-wide privacy switches (here whether users may toggle a masked field to plain text with the eye button).
package kd.bos.dataentity.privacy;

public interface IPrivacyGlobalControl {
    boolean isEyeSwitch();
}
