/*
 * Stand-in for the browser engine's page cache (the engine can't be had): a java.net.ResponseCache,
 * so that every load through the JDK's URLConnection goes through it, with a memory part and a
 * file part of at most their size in bytes each (0 turns a part off). It keeps the answer to an
 * HTTP GET (status 200) while its Cache-Control max-age, else its Expires header, says it is
 * fresh; when a part is full, the entries used longest ago leave it first.
 */
package ice.storm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.HttpURLConnection;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PageCache extends ResponseCache {

    private static PageCache instance;

    private long memorySize;

    private long memoryUsed;

    private LinkedHashMap memory = new LinkedHashMap(16, 0.75f, true);

    private long fileSize;

    private File directory;

    /**
     * The engine's cache, installed as the JVM's response cache on the first call.
     */
    public static synchronized PageCache getInstance() {
        if (instance == null) {
            instance = new PageCache();
            ResponseCache.setDefault(instance);
        }
        return instance;
    }

    public synchronized void setMemoryCacheSize(long size) {
        memorySize = size;
        trimMemory();
    }

    /**
     * @param dir the folder of the file part's entries
     */
    public synchronized void setFileCache(File dir, long size) {
        directory = dir;
        fileSize = size;
        trimFiles();
    }

    public synchronized void clearMemoryCache() {
        memory.clear();
        memoryUsed = 0;
    }

    public synchronized void clearFileCache() {
        File[] fs = files();
        for (int i = 0; i < fs.length; i++) {
            fs[i].delete();
        }
    }

    // One kept answer.

    private static class Entry {
        String uri;
        long expires;
        Map headers = new LinkedHashMap();
        byte[] body;
    }

    public synchronized CacheResponse get(URI uri, String method, Map requestHeaders) {
        if (!"GET".equals(method)) {
            return null;
        }
        Entry e = (Entry) memory.get(uri.toString());
        if (e == null) {
            e = readFile(uri.toString());
        }
        if (e == null || e.expires < System.currentTimeMillis()) {
            return null;
        }
        final Entry found = e;
        return new CacheResponse() {
            public Map getHeaders() {
                return found.headers;
            }

            public InputStream getBody() {
                return new ByteArrayInputStream(found.body);
            }
        };
    }

    public synchronized CacheRequest put(URI uri, URLConnection conn) throws IOException {
        if ((memorySize <= 0 && (fileSize <= 0 || directory == null))
                || !"http".equalsIgnoreCase(uri.getScheme())
                || !(conn instanceof HttpURLConnection)
                || !"GET".equals(((HttpURLConnection) conn).getRequestMethod())
                || ((HttpURLConnection) conn).getResponseCode() != 200) {
            return null;
        }
        final Entry e = new Entry();
        e.uri = uri.toString();
        e.expires = expires(conn);
        if (e.expires <= System.currentTimeMillis()) {
            return null;
        }
        e.headers.putAll(conn.getHeaderFields());
        final ByteArrayOutputStream body = new ByteArrayOutputStream() {
            public void close() {
                e.body = toByteArray();
                keep(e);
            }
        };
        return new CacheRequest() {
            public OutputStream getBody() {
                return body;
            }

            public void abort() {
            }
        };
    }

    /**
     * Until when the answer is fresh: now plus max-age, else Expires; 0 when it may not be kept.
     */
    private static long expires(URLConnection conn) {
        String cc = conn.getHeaderField("Cache-Control");
        if (cc != null) {
            if (cc.contains("no-store") || cc.contains("no-cache")) {
                return 0;
            }
            Matcher m = Pattern.compile("max-age\\s*=\\s*(\\d+)").matcher(cc);
            if (m.find()) {
                return System.currentTimeMillis() + 1000L * Long.parseLong(m.group(1));
            }
        }
        return conn.getHeaderFieldDate("Expires", 0);
    }

    private synchronized void keep(Entry e) {
        if (e.body.length <= memorySize) {
            Entry old = (Entry) memory.put(e.uri, e);
            memoryUsed += e.body.length - (old != null ? old.body.length : 0);
            trimMemory();
        }
        if (directory != null && e.body.length <= fileSize) {
            writeFile(e);
            trimFiles();
        }
    }

    private void trimMemory() {
        Iterator it = memory.values().iterator();
        while (memoryUsed > memorySize && it.hasNext()) {
            memoryUsed -= ((Entry) it.next()).body.length;
            it.remove();
        }
    }

    // The file part: one file an entry, named after its address.

    private File[] files() {
        File[] fs = directory != null ? directory.listFiles() : null;
        return fs != null ? fs : new File[0];
    }

    private File fileOf(String uri) {
        return new File(directory, Integer.toHexString(uri.hashCode()) + ".entry");
    }

    private void trimFiles() {
        File[] fs = files();
        long used = 0;
        for (int i = 0; i < fs.length; i++) {
            used += fs[i].length();
        }
        Arrays.sort(fs, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (int i = 0; i < fs.length && used > fileSize; i++) {
            used -= fs[i].length();
            fs[i].delete();
        }
    }

    private void writeFile(Entry e) {
        directory.mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(fileOf(e.uri)))) {
            out.writeUTF(e.uri);
            out.writeLong(e.expires);
            out.writeInt(e.headers.size());
            for (Iterator it = e.headers.entrySet().iterator(); it.hasNext();) {
                Map.Entry h = (Map.Entry) it.next();
                List values = (List) h.getValue();
                out.writeUTF(h.getKey() == null ? "" : (String) h.getKey());
                out.writeInt(values.size());
                for (int i = 0; i < values.size(); i++) {
                    out.writeUTF((String) values.get(i));
                }
            }
            out.write(e.body);
        } catch (IOException ex) {
            fileOf(e.uri).delete();
        }
    }

    private Entry readFile(String uri) {
        File f = fileOf(uri);
        if (directory == null || fileSize <= 0 || !f.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            Entry e = new Entry();
            e.uri = in.readUTF();
            e.expires = in.readLong();
            for (int n = in.readInt(); n > 0; n--) {
                String key = in.readUTF();
                List values = new ArrayList();
                for (int i = in.readInt(); i > 0; i--) {
                    values.add(in.readUTF());
                }
                e.headers.put(key.length() == 0 ? null : key, values);
            }
            e.body = in.readAllBytes();
            f.setLastModified(System.currentTimeMillis());
            return uri.equals(e.uri) ? e : null;
        } catch (IOException ex) {
            return null;
        }
    }
}
