// Stand-in for the font vendor's server, for tests and the example: answers from a folder of .ttf
// files. Runs reach the vendor's fixed hosts through it with http.proxyHost / http.proxyPort.
package fontserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Paths: the font list (a JSON array, "new" lists the newest files first), /font/NAME.zip (zh.ttf
 * and en.ttf), /thumbnail/NAME.zip (one .ttf), and any other path as a file of the folder. Ranges
 * "bytes=N-" are honoured.
 */
public class FontServer {

    private final File folder;
    private final HttpServer server;

    public FontServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/cdndata/sdkfontlist/sdkfontlist")) {
                String query = String.valueOf(exchange.getRequestURI().getQuery());
                send(exchange, list(query.contains("type=new")).getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/(font|thumbnail)/[^/]+\\.zip")) {
                String name = path.substring(path.lastIndexOf('/') + 1).replace(".zip", ".ttf");
                File ttf = new File(folder, name);
                send(exchange, path.startsWith("/font/") ? zip(ttf, "zh.ttf", "en.ttf") : zip(ttf, name));
            } else {
                File file = new File(folder, path).getCanonicalFile();
                if (!file.isFile() || !file.getPath().startsWith(folder.getCanonicalPath())) {
                    throw new IOException(path);
                }
                send(exchange, Files.readAllBytes(file.toPath()));
            }
        } catch (IOException | JSONException e) {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    private String list(boolean newestFirst) throws JSONException {
        List<File> byName = new ArrayList<>(Arrays.asList(folder.listFiles((dir, name) -> name.endsWith(".ttf"))));
        byName.sort(Comparator.comparing(File::getName));
        List<File> order = new ArrayList<>(byName);
        if (newestFirst) {
            order.sort(Comparator.comparingLong(File::lastModified).reversed());
        }
        String base = "http://localhost:" + getPort();
        JSONArray array = new JSONArray();
        for (File font : order) {
            String name = font.getName().replace(".ttf", "");
            array.put(new JSONObject()
                    .put("fontId", byName.indexOf(font) + 1)
                    .put("fontName", name)
                    .put("fontKey", name)
                    .put("flag", name)
                    .put("downloadUrl", base + "/font/" + name + ".zip")
                    .put("thumbnailUrl", base + "/thumbnail/" + name + ".zip"));
        }
        return array.toString();
    }

    /**
     * The entries take the file's time, so the same file always gives the same bytes (a resumed
     * download fits).
     */
    private static byte[] zip(File ttf, String... entries) throws IOException {
        byte[] content = Files.readAllBytes(ttf.toPath());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String entry : entries) {
                ZipEntry zipEntry = new ZipEntry(entry);
                zipEntry.setTime(ttf.lastModified());
                zip.putNextEntry(zipEntry);
                zip.write(content);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (from >= body.length && from > 0) {
            exchange.sendResponseHeaders(416, -1);
            return;
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body, from, body.length - from);
        }
    }
}
