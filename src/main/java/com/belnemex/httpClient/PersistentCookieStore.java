/*
 * Implements java.net.CookieStore on top of one SharedPreferences string. Every call loads all
 * entries from that string and works on the list; add and remove then write the whole list back.
 * The methods are synchronized on the store, so each load-modify-save runs as one step for callers
 * in this process. Expired entries are dropped while loading, so any add or remove also removes
 * them from storage. Only the host, name, value, domain, path and expiry survive storage.
 */
package com.belnemex.httpClient;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 保存在SharedPreferences中的cookie, 包括会话cookie, 在客户端实例之间和应用重启之后保持不变.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String PREFS_NAME = "CookiePrefsFile";
    private static final String KEY_COOKIES = "cookies";

    private final SharedPreferences mPreferences;

    /**
     * host is the host that set the cookie and is used when the cookie has no domain. expiresAt is
     * an absolute time in milliseconds, or -1 for a session cookie.
     */
    private static class Entry {
        String host;
        HttpCookie cookie;
        long expiresAt;
    }

    public PersistentCookieStore(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        List<Entry> entries = load();
        // Cookies added with a null URI are stored with an empty host.
        String host = uri == null ? "" : uri.getHost();
        for (Iterator<Entry> it = entries.iterator(); it.hasNext(); ) {
            Entry entry = it.next();
            // HttpCookie.equals compares name, domain and path but not value, so a new value for
            // the same cookie replaces the old entry.
            if (entry.cookie.equals(cookie) && entry.host.equalsIgnoreCase(host)) {
                it.remove();
            }
        }
        // A max-age of 0 means delete: the matching entry was removed above and nothing is added
        // back.
        if (cookie.getMaxAge() != 0) {
            Entry entry = new Entry();
            entry.host = host;
            entry.cookie = cookie;
            // For example, a max-age of 3600 gives the current time plus 3,600,000 ms. A negative
            // max-age is stored as a -1 session cookie.
            entry.expiresAt = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000;
            entries.add(entry);
        }
        save(entries);
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        List<HttpCookie> result = new ArrayList<HttpCookie>();
        String host = uri.getHost();
        for (Entry entry : load()) {
            String domain = entry.cookie.getDomain();
            // A cookie with a domain is matched by domain rules. A cookie without one is matched
            // only against the exact host that set it. Paths are not checked here.
            if (domain != null ? HttpCookie.domainMatches(domain, host) : entry.host.equalsIgnoreCase(host)) {
                result.add(entry.cookie);
            }
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> result = new ArrayList<HttpCookie>();
        for (Entry entry : load()) {
            result.add(entry.cookie);
        }
        return result;
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> result = new ArrayList<URI>();
        for (Entry entry : load()) {
            // Each URI is rebuilt from the stored host with an http scheme.
            result.add(URI.create("http://" + entry.host));
        }
        return result;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        List<Entry> entries = load();
        boolean removed = false;
        for (Iterator<Entry> it = entries.iterator(); it.hasNext(); ) {
            // The URI argument is ignored: every equal entry is removed, whatever its host.
            if (it.next().cookie.equals(cookie)) {
                it.remove();
                removed = true;
            }
        }
        save(entries);
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        // Returns true even when nothing was stored.
        mPreferences.edit().remove(KEY_COOKIES).commit();
        return true;
    }

    /** 每行一个cookie: host, name, value, domain, path, 过期时间(-1表示会话cookie) */
    private List<Entry> load() {
        // Returns only the cookies that are still valid, in storage order.
        List<Entry> entries = new ArrayList<Entry>();
        // An empty store splits into a single empty line, which has fewer than six fields and is
        // skipped.
        String stored = mPreferences.getString(KEY_COOKIES, "");
        for (String line : stored.split("\n")) {
            // The limit of -1 keeps empty fields, so a cookie with an empty domain or path still
            // yields six fields.
            String[] fields = line.split("\t", -1);
            if (fields.length != 6) {
                continue;
            }
            long expiresAt = Long.parseLong(fields[5]);
            // Session entries (-1) are never dropped here, so they last across restarts.
            if (expiresAt != -1 && expiresAt < System.currentTimeMillis()) {
                continue;
            }
            Entry entry = new Entry();
            entry.host = fields[0];
            entry.cookie = new HttpCookie(fields[1], fields[2]);
            // An empty field stands for null, matching what save writes.
            entry.cookie.setDomain(fields[3].length() == 0 ? null : fields[3]);
            entry.cookie.setPath(fields[4].length() == 0 ? null : fields[4]);
            // Every loaded cookie is given version 0.
            entry.cookie.setVersion(0);
            entry.expiresAt = expiresAt;
            entries.add(entry);
        }
        return entries;
    }

    private void save(List<Entry> entries) {
        StringBuilder sb = new StringBuilder();
        for (Entry entry : entries) {
            HttpCookie cookie = entry.cookie;
            sb.append(entry.host).append('\t').append(cookie.getName()).append('\t').append(cookie.getValue())
                    .append('\t').append(cookie.getDomain() == null ? "" : cookie.getDomain())
                    .append('\t').append(cookie.getPath() == null ? "" : cookie.getPath())
                    .append('\t').append(entry.expiresAt).append('\n');
        }
        // commit writes synchronously, so save returns only after the data is stored.
        mPreferences.edit().putString(KEY_COOKIES, sb.toString()).commit();
    }
}
