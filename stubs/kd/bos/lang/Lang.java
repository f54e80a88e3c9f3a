// Stand-in for the platform's Lang: languages, with the current one bound to the thread (zh_CN by default).
package kd.bos.lang;

public enum Lang {
    zh_CN, zh_TW, en_US;

    private static final ThreadLocal<Lang> current = new ThreadLocal<>();

    public static Lang get() {
        Lang lang = current.get();
        return lang == null ? zh_CN : lang;
    }

    public static void set(Lang lang) {
        current.set(lang);
    }
}
