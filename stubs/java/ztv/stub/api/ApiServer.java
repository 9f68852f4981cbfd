package ztv.stub.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's API, update and file servers, which can't be had. One HTTPS server on
 * 127.0.0.1 answers the config URLs by name (registerDeviceUrl, channelListUrl, channelStreamUrl,
 * licenseUrl, flushUrl, send*Url under any base path) and the ServerUrls paths of the domain's
 * api2/update2/files2 hosts, from the data in stubs/data/api and the request. The account it
 * registers has not paid unless a test calls setPaid; a device's first registration gets the data's
 * register-error.json instead, when it has one. The licence answer always refuses. The stream is
 * served on a loop, as a live one; a source that has a "stream" in the data resolves to it instead
 * (an empty one to no address). Requests are counted by name (requestCount).
 * <p>
 * Start: {@code java ztv.stub.api.ApiServer [port [domain]]} (port 0 = a free one), with
 * -Dztv.stub.keystore (default target/ztv-stub.p12), -Dztv.stub.data (default stubs/data/api) and
 * -Dztv.stub.media (default target/ztv-stub, holding stream.ts and splash.jpg). The app then needs
 * -Dztv.api.0=https://api2.DOMAIN:PORT/api, -Dztv.domain=DOMAIN:PORT, the hosts file and the
 * trust store (see pom.xml's surefire argLine).
 */
public class ApiServer implements HttpHandler
{
    private static final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();
    private static volatile boolean paid;

    private final HttpsServer server;
    private final String domain;
    private final File data = new File(System.getProperty("ztv.stub.data", "stubs/data/api"));
    private final File media = new File(System.getProperty("ztv.stub.media", "target/ztv-stub"));
    private final Set<String> devices = new HashSet<>();
    private final byte[] apk;

    public ApiServer(int port, String domainName) throws Exception
    {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        domain = domainName + ":" + server.getAddress().getPort();
        apk = makeApk();
    }

    public static void main(String[] args) throws Exception
    {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : "ztv.test").start();
        System.out.println("API stand-in on https://api2." + server.getDomain() + " (127.0.0.1:" + server.getPort() + ")");
    }

    public ApiServer start()
    {
        server.start();
        return this;
    }

    public void stop()
    {
        server.stop(0);
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    /**
     * The domain with its port, as ServerUrls takes it.
     */
    public String getDomain()
    {
        return domain;
    }

    /**
     * Only a test's own call makes registrations answer as a paying account.
     */
    public static void setPaid(boolean value)
    {
        paid = value;
    }

    /**
     * How many requests reached a config URL name (e.g. "sendFavUrl") or a ServerUrls path kind
     * (e.g. "get_articles_list", "send_crash").
     */
    public static int requestCount(String name)
    {
        AtomicInteger count = requests.get(name);
        return count == null ? 0 : count.get();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = params(exchange);
            String name = path.substring(path.lastIndexOf('/', path.length() - 2) + 1).replace("/", "");
            if (path.startsWith("/media/"))
                media(exchange, path.substring("/media/".length()));
            else if (path.startsWith("/update/"))
                json(exchange, update());
            else if (path.startsWith("/v5/"))
                v5(exchange, path.split("/")[2], params);
            else
                json(exchange, api(name, params));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private JSONObject api(String name, Map<String, String> params) throws Exception
    {
        String device = params.get("device_id");
        count(name);
        if (name.equals("registerDeviceUrl"))
        {
            if (device == null || device.isEmpty())
                return error(1001, "device id missing");
            synchronized (devices)
            {
                // A registration error in the data (register-error.json) answers the device's first one.
                if (devices.add(device) && new File(data, "register-error.json").exists())
                    return read("register-error.json");
            }
            return register();
        }
        if (name.equals("licenseUrl"))
            return error(1031, "This card cannot be activated");
        if (name.equals("flushUrl"))
            return ok();
        if (name.startsWith("send") && name.endsWith("Url"))
            return ok();
        synchronized (devices)
        {
            if (!devices.contains(device))
                return error(1017, "device not registered");
        }
        if (name.equals("channelListUrl"))
            return channels();
        if (name.equals("channelStreamUrl"))
            return stream(params.get("st_id"));
        return error(404, "unknown request " + name);
    }

    private JSONObject register() throws Exception
    {
        JSONObject account = read("account.json");
        JSONObject sp = account.getJSONObject("sp");
        sp.put("base_url", "https://api2." + domain);
        sp.put("is_paid_user", paid);
        sp.put("is_trial_user", false);
        JSONArray packages = account.getJSONArray("packages");
        for (int i = 0; i < packages.length(); i++)
        {
            // An unpaid account holds its packages with no days left.
            JSONObject item = packages.getJSONObject(i);
            int days = paid ? item.getInt("expiration_days") : 0;
            Calendar end = Calendar.getInstance();
            end.add(Calendar.DAY_OF_MONTH, days);
            item.put("expiration_day", days);
            item.put("expiration_date", paid ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(end.getTime()) : "");
            item.put("is_free_user", !paid);
        }
        return ok().put("sp", sp).put("packages", packages).put("user", account.getJSONObject("user"))
                .put("epg", new JSONArray(text("epg.json")));
    }

    private JSONObject channels() throws Exception
    {
        JSONObject list = read("channels.json");
        JSONArray channels = list.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++)
        {
            JSONArray sources = channels.getJSONObject(i).getJSONArray("sources");
            for (int j = 0; j < sources.length(); j++)
                sources.getJSONObject(j).put("url", streamUrl(sources.getJSONObject(j).getString("st_id")));
        }
        return ok().put("version", list.getInt("version")).put("categories", list.getJSONArray("categories"))
                .put("areas", list.getJSONArray("areas")).put("languages", list.getJSONArray("languages"))
                .put("channels", channels);
    }

    private JSONObject stream(String stId) throws Exception
    {
        JSONArray channels = read("channels.json").getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++)
        {
            JSONArray sources = channels.getJSONObject(i).getJSONArray("sources");
            for (int j = 0; j < sources.length(); j++)
                if (sources.getJSONObject(j).getString("st_id").equals(stId))
                    return ok().put("st_id", stId).put("stream_protocol", 1).put("is_video", true)
                            .put("packages_ids", "").put("stream", sources.getJSONObject(j).optString("stream", streamUrl(stId)));
        }
        return error(1004, "unknown source " + stId);
    }

    private String streamUrl(String stId)
    {
        return "https://files2." + domain + "/media/stream/" + stId + ".ts";
    }

    private JSONObject update() throws Exception
    {
        return read("update.json").put("error_code", 0).put("url", "https://files2." + domain + "/media/update/ztv.apk")
                .put("md5", md5(apk));
    }

    private void v5(HttpExchange exchange, String kind, Map<String, String> params) throws Exception
    {
        count(kind);
        if (kind.equals("get_articles_list"))
        {
            JSONArray list = new JSONArray();
            JSONArray articles = new JSONArray(text("articles.json"));
            for (int i = 0; i < articles.length(); i++)
            {
                JSONObject article = articles.getJSONObject(i);
                if (String.valueOf(article.getInt("category")).equals(params.get("category")))
                    list.put(new JSONObject().put("id", article.getInt("id")).put("title", article.getString("title"))
                            .put("create_date", article.getLong("create_date")));
            }
            json(exchange, ok().put("total_count", list.length()).put("articles", list));
        }
        else if (kind.equals("get_article_detail"))
        {
            JSONArray articles = new JSONArray(text("articles.json"));
            for (int i = 0; i < articles.length(); i++)
                if (String.valueOf(articles.getJSONObject(i).getInt("id")).equals(params.get("id")))
                {
                    json(exchange, ok().put("title", articles.getJSONObject(i).getString("title"))
                            .put("content", articles.getJSONObject(i).getString("content")));
                    return;
                }
            json(exchange, error(1004, "no such article"));
        }
        else if (kind.equals("send_crash") || kind.equals("send_device_info"))
            json(exchange, ok());
        else if (kind.equals("web_payment_qr") || kind.equals("box_login"))
            send(exchange, 200, "text/html; charset=utf-8", ("<html><body><p>ZTV stand-in: online payment and sign-in"
                    + " are not offered here, and the account stays unpaid.</p></body></html>").getBytes("UTF-8"));
        else
            json(exchange, error(404, "unknown request " + kind));
    }

    private void media(HttpExchange exchange, String path) throws IOException
    {
        if (path.equals("update/ztv.apk"))
            send(exchange, 200, "application/vnd.android.package-archive", apk);
        else if (path.startsWith("stream/") && path.endsWith(".ts"))
            live(exchange, Files.readAllBytes(new File(media, "stream.ts").toPath()));
        else if (path.equals("splash.jpg"))
            send(exchange, 200, "image/jpeg", Files.readAllBytes(new File(media, "splash.jpg").toPath()));
        else
            send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
    }

    /**
     * A live stream doesn't end: the clip is sent over and over until the client closes it.
     */
    private static void live(HttpExchange exchange, byte[] clip) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", "video/mp2t");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody())
        {
            while (true)
                out.write(clip);
        }
        catch (IOException closed)
        {
            // the player or ffmpeg has stopped reading
        }
    }

    private static void count(String name)
    {
        requests.computeIfAbsent(name, k -> new AtomicInteger()).incrementAndGet();
    }

    private static JSONObject ok() throws JSONException
    {
        return new JSONObject().put("error_code", 0).put("message", "");
    }

    private static JSONObject error(int code, String message) throws JSONException
    {
        return new JSONObject().put("error_code", code).put("message", message);
    }

    private JSONObject read(String file) throws Exception
    {
        return new JSONObject(text(file));
    }

    /**
     * A data folder other than the default one may hold only the files that differ from it.
     */
    private String text(String file) throws IOException
    {
        File own = new File(data, file);
        return new String(Files.readAllBytes((own.exists() ? own : new File("stubs/data/api", file)).toPath()), "UTF-8");
    }

    /**
     * Query and form fields. A multipart body (an upload) is read and left unparsed.
     */
    private static Map<String, String> params(HttpExchange exchange) throws IOException
    {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
        for (String text : new String[]{query, type != null && type.startsWith("application/x-www-form-urlencoded") ? body : null})
            if (text != null && !text.isEmpty())
                for (String pair : text.split("&"))
                {
                    int eq = pair.indexOf('=');
                    params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void json(HttpExchange exchange, JSONObject json) throws IOException
    {
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    /**
     * The update package: a small archive made at start, so its md5 is computed, not stored.
     */
    private static byte[] makeApk() throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes))
        {
            zip.putNextEntry(new ZipEntry("assets/update.txt"));
            zip.write(("ZTV stand-in update " + System.currentTimeMillis()).getBytes("UTF-8"));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) throws Exception
    {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static SSLContext sslContext() throws Exception
    {
        char[] password = "ztvstub".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("ztv.stub.keystore", "target/ztv-stub.p12")))
        {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }
}
