// Backend stand-in: the app's REST backend on 127.0.0.1 (free port), in memory, seeded from seed.json.
package com.mimevo.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves POST/GET /api/&lt;method&gt; (form or multipart), statement PDFs under /api/User/ and uploaded
 * files under /uploads/. Every API answer is HTTP 200 with a JSON envelope.
 */
public final class BackendServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Store store;
    private final Api api;
    private final HttpServer http;
    private final ExecutorService pool;

    private BackendServer(Store store) throws IOException {
        this.store = store;
        this.api = new Api(store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "backend-stand-in"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        Thread starter = new Thread(http::start);   // the dispatcher thread inherits daemon status, so a forgotten stop() can't hold the JVM
        starter.setDaemon(true);
        starter.start();
        try { starter.join(); } catch (InterruptedException e) { throw new IOException(e); }
        store.host = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public static BackendServer start() {
        try { return new BackendServer(Store.load()); } catch (IOException e) { throw new IllegalStateException(e); }
    }
    public String baseUrl() { return store.host + "api/"; }
    public String pdfBaseUrl() { return store.host + "api/User/"; }
    public Store store() { return store; }
    public void stop() { http.stop(0); pool.shutdownNow(); }

    private void serve(HttpExchange x) throws IOException {
        try (x) {
            String path = x.getRequestURI().getPath();
            if (path.startsWith("/api/User/statement/")) {
                String[] st;
                synchronized (store) { st = store.statements.get(path.substring(20).replace(".pdf", "")); }
                if (st == null) { send(x, 404, "text/plain", "not found".getBytes()); return; }
                send(x, 200, "application/pdf", statementPdf(st));
            } else if (path.startsWith("/uploads/")) {
                byte[] b;
                synchronized (store) { b = store.files.get(path.substring(1)); }
                send(x, 200, b == null ? "image/png" : "application/octet-stream", b == null ? png(Color.LIGHT_GRAY) : b);
            } else if (path.startsWith("/api/")) {
                Map<String, String> params = new HashMap<>();
                Map<String, Api.Upload> files = new HashMap<>();
                form(x.getRequestURI().getRawQuery(), params);
                byte[] body = x.getRequestBody().readAllBytes();
                String type = Optional.ofNullable(x.getRequestHeaders().getFirst("Content-Type")).orElse("");
                if (type.startsWith("multipart/")) multipart(body, type, params, files);
                else form(new String(body, StandardCharsets.UTF_8), params);
                Map<String, Object> env;
                synchronized (store) { env = api.handle(path.substring(5), params, files); }
                send(x, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
            } else send(x, 404, "text/plain", "not found".getBytes());
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length);
        try (OutputStream o = x.getResponseBody()) { o.write(b); }
    }

    private static void form(String s, Map<String, String> out) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) out.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

    private static void multipart(byte[] body, String type, Map<String, String> params, Map<String, Api.Upload> files) {
        String boundary = type.replaceAll(".*boundary=", "").replace("\"", "").trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);   // one char per byte, so file bytes survive
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            Matcher n = NAME.matcher(head), f = FILE.matcher(head);
            if (!n.find()) continue;
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (f.find()) files.put(n.group(1), new Api.Upload(f.group(1), bytes));
            else params.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private byte[] statementPdf(String[] st) {
        List<String> lines = new ArrayList<>();
        synchronized (store) {
            Store.User u = store.userById(Integer.parseInt(st[0]));
            lines.add("Donation statement for " + u.name());
            lines.add("From " + st[1] + " to " + st[2]);
            lines.add("");
            double total = 0;
            for (Store.Donation d : api.statement(u, LocalDate.parse(st[1]), LocalDate.parse(st[2]))) {
                lines.add(d.at.toLocalDate() + "   " + store.hbcu(d.hbcuId).title + "   $" + Api.money(d.amount));
                total += d.amount;
            }
            lines.add("");
            lines.add("Total donations: $" + Api.money(total));
        }
        return pdf(lines);
    }

    /** A PDF (Helvetica) holding the lines, 60 to a page. */
    static byte[] pdf(List<String> lines) {
        List<String> objs = new ArrayList<>(List.of("<< /Type /Catalog /Pages 2 0 R >>", "", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"));
        StringBuilder kids = new StringBuilder();
        for (int from = 0; from < Math.max(lines.size(), 1); from += 60) {
            StringBuilder c = new StringBuilder("BT /F1 11 Tf 50 800 Td 13 TL\n");
            for (String l : lines.subList(from, Math.min(from + 60, lines.size())))
                c.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
            c.append("ET");
            objs.add("<< /Length " + c.length() + " >>\nstream\n" + c + "\nendstream");
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (objs.size()) + " 0 R >>");
            kids.append(objs.size()).append(" 0 R ");
        }
        objs.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + (objs.size() - 3) / 2 + " >>");
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] off = new int[objs.size()];
        for (int i = 0; i < objs.size(); i++) {
            off[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
        for (int o : off) out.append(String.format("%010d 00000 n \n", o));
        out.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A small solid PNG, as a placeholder picture. */
    static byte[] png(Color color) {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) img.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", b); } catch (IOException e) { throw new IllegalStateException(e); }
        return b.toByteArray();
    }
    /** A bank logo for the seed: a PNG of the colour "#rrggbb", in Base64 as the bank-link service gives it. */
    static String base64Png(String hex) {
        return hex.isEmpty() ? "" : Base64.getEncoder().encodeToString(png(Color.decode(hex)));
    }
}
