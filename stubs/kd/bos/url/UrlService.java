// Stand-in for the platform's UrlService: URLs built from the base in System property domain.contextUrl (default http://localhost).
package kd.bos.url;

public class UrlService {
    public static String getDomainContextUrl() {
        String base = System.getProperty("domain.contextUrl", "http://localhost");
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    public static String getMobileDomainContextUrl() {
        return getDomainContextUrl();
    }

    public static String getCheckAuthImageUrl(String path) {
        return getDomainContextUrl() + "/image/" + path;
    }

    public static String getAttachmentFullUrl(String path) {
        return getDomainContextUrl() + "/attachment/" + path;
    }

    public static String getWebSocketPreUrl() {
        return getDomainContextUrl().replaceFirst("^http", "ws") + "/websocket";
    }
}
