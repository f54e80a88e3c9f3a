// Stand-in for the platform's ShareMetaUtil: shared-metadata switch read from a System property (off by default).
package kd.bos.sharemeta;

public class ShareMetaUtil {
    public static boolean enableShareMeta() {
        return Boolean.parseBoolean(System.getProperty("meta.share.enable", "false"));
    }
}
