package net.pelnonor.komutta.retrofit;

import net.quamevel.transroute.MainMenu;

/**
 * Where the app finds the central server. Each address is a system property that defaults to
 * the address the code names:
 * komutta.central.url (default MainMenu.KOMUTTA_CENTRAL_URL, "http://central.example/"): the
 * base URL of every KcService call;
 * komutta.picture.url (default: unchanged): replaces the picture hosts the code names,
 * "http://192.168.1.9:8080/KomuttaCentral/" and "http://203.0.113.9:8080/KomuttaCentral/".
 */
public class ServerSettings {

    public static final String CENTRAL_URL_KEY = "komutta.central.url";
    public static final String PICTURE_URL_KEY = "komutta.picture.url";

    private static final String[] PICTURE_HOSTS = {
            "http://192.168.1.9:8080/KomuttaCentral/", "http://203.0.113.9:8080/KomuttaCentral/"};

    public static String centralUrl() {
        return System.getProperty(CENTRAL_URL_KEY, MainMenu.KOMUTTA_CENTRAL_URL.toString());
    }

    /** url with a coded picture host replaced by the komutta.picture.url setting, when set. */
    public static String pictureUrl(String url) {
        String host = System.getProperty(PICTURE_URL_KEY);
        if (host != null && url != null) {
            for (String coded : PICTURE_HOSTS) {
                if (url.startsWith(coded)) {
                    return host + url.substring(coded.length());
                }
            }
        }
        return url;
    }
}
