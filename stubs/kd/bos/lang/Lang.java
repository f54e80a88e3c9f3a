// Stand-in for the platform's Lang: languages; the current one is zh_CN.
package kd.bos.lang;

public enum Lang {
    zh_CN, zh_TW, en_US;

    public static Lang get() {
        return zh_CN;
    }
}
