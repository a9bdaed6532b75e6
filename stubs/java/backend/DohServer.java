// Stand-in for the app's DoH filter: a DNS-over-HTTPS (RFC 8484) server on 127.0.0.1 that answers NXDOMAIN for blocked names and a fixed address for the rest.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * GET {@code /dns-query?dns=<base64url message>} or POST {@code /dns-query} with an
 * {@code application/dns-message} body, as okhttp3.dnsoverhttps.DnsOverHttps sends them. One
 * question per message; A and AAAA get an address, other types get an empty answer.
 *
 * <p>A name is blocked when it or one of its parent names is on the block list. The port is
 * chosen on the first {@link #start()} and kept, so {@link #stop()} then {@link #start()} brings
 * the filter back at the same URL (an outage and its end, as the app sees them).
 *
 * <p>Plain HTTP by default. {@link #useHttps()} serves TLS instead, with a self-signed certificate
 * for 127.0.0.1 made by the JDK's keytool; {@link #trustStore()} holds that certificate for a
 * client that is to trust it.
 */
public final class DohServer {
    public static final String PATH = "/dns-query";
    public static final String MEDIA_TYPE = "application/dns-message";

    static final int TYPE_A = 1;
    static final int TYPE_AAAA = 28;
    static final int CLASS_IN = 1;
    static final int RCODE_FORMERR = 1;
    static final int RCODE_NXDOMAIN = 3;
    static final int RCODE_NOTIMP = 4;

    private static final String KEYSTORE_PASSWORD = "doh-stand-in";

    private final Set<String> blocked = Collections.synchronizedSet(new LinkedHashSet<>());
    private final List<String> queries = Collections.synchronizedList(new ArrayList<>());
    private final byte[] address4;
    private final byte[] address6;
    private volatile int ttlSeconds = 0;

    private boolean https;
    private SSLContext sslContext;
    private KeyStore trustStore;
    private final LocalHttpServer listener = new LocalHttpServer("doh-stand-in", 0, this::handle);

    /** Answers 127.0.0.1 for names that aren't blocked, and no AAAA record. */
    public DohServer(Collection<String> blockedNames) {
        this(blockedNames, "127.0.0.1", null);
    }

    /**
     * @param ipv4 the A record for names that aren't blocked
     * @param ipv6 the AAAA record for names that aren't blocked, or null for none
     */
    public DohServer(Collection<String> blockedNames, String ipv4, String ipv6) {
        for (String name : blockedNames) {
            block(name);
        }
        this.address4 = literal(ipv4, 4);
        this.address6 = ipv6 == null ? null : literal(ipv6, 16);
    }

    /** A DoH stand-in with the block list and addresses of the data file's "doh" part. */
    public static DohServer fromData(BackendData data) {
        BackendData.Doh doh = data.doh != null ? data.doh : new BackendData.Doh();
        return new DohServer(doh.blocked, doh.address != null ? doh.address : "127.0.0.1", doh.address6);
    }

    private static byte[] literal(String ip, int length) {
        try {
            byte[] bytes = InetAddress.getByName(ip).getAddress();
            if (bytes.length != length) {
                throw new IllegalArgumentException("Not an IPv" + (length == 4 ? 4 : 6) + " address: " + ip);
            }
            return bytes;
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("Not an IP literal: " + ip, e);
        }
    }

    private static String normalize(String name) {
        String n = name.trim().toLowerCase(Locale.ROOT);
        while (n.startsWith(".")) {
            n = n.substring(1);
        }
        while (n.endsWith(".")) {
            n = n.substring(0, n.length() - 1);
        }
        return n;
    }

    public void block(String name) {
        blocked.add(normalize(name));
    }

    public void unblock(String name) {
        blocked.remove(normalize(name));
    }

    public Set<String> blockedNames() {
        synchronized (blocked) {
            return new LinkedHashSet<>(blocked);
        }
    }

    /** Blocked when the name or any parent of it is on the list: "a.b.example" is caught by "b.example". */
    public boolean isBlocked(String name) {
        String n = normalize(name);
        while (true) {
            if (blocked.contains(n)) {
                return true;
            }
            int dot = n.indexOf('.');
            if (dot < 0) {
                return false;
            }
            n = n.substring(dot + 1);
        }
    }

    /** The TTL of answers and the max-age of responses; 0 (the default) keeps clients from caching. */
    public void setTtlSeconds(int ttlSeconds) {
        this.ttlSeconds = ttlSeconds;
    }

    /** The names asked so far, in order (each as asked, without the trailing dot). */
    public List<String> queries() {
        synchronized (queries) {
            return new ArrayList<>(queries);
        }
    }

    public void clearQueries() {
        queries.clear();
    }

    /** Serve TLS from the next start on, with a self-signed certificate for 127.0.0.1 and localhost. */
    public synchronized DohServer useHttps() {
        if (sslContext == null) {
            try {
                makeCertificate();
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException("Could not make the DoH stand-in's certificate", e);
            }
        }
        https = true;
        return this;
    }

    private void makeCertificate() throws IOException, GeneralSecurityException {
        Path dir = Files.createTempDirectory("doh-stand-in");
        Path keyStoreFile = dir.resolve("doh.p12");
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "doh", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", keyStoreFile.toString(), "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD)
                .redirectErrorStream(true).start();
        byte[] output = process.getInputStream().readAllBytes();
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while running keytool", e);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStoreFile)) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        Files.delete(keyStoreFile);
        Files.delete(dir);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        Certificate certificate = keyStore.getCertificate("doh");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("doh-stand-in", certificate);
        this.sslContext = context;
        this.trustStore = trust;
    }

    /** After {@link #useHttps()}: a key store holding only this server's certificate. */
    public synchronized KeyStore trustStore() {
        if (trustStore == null) {
            throw new IllegalStateException("useHttps() first");
        }
        return trustStore;
    }

    /** After {@link #useHttps()}: writes {@link #trustStore()} as a PKCS12 file (for javax.net.ssl.trustStore). */
    public synchronized Path writeTrustStore(Path file, String password) throws IOException, GeneralSecurityException {
        try (OutputStream out = Files.newOutputStream(file)) {
            trustStore().store(out, password.toCharArray());
        }
        return file;
    }

    /**
     * Starts listening. The first start takes any free port; a later start (after {@link #stop()})
     * takes the same port again.
     */
    public DohServer start() throws IOException {
        listener.start(address -> {
            if (!https) {
                return HttpServer.create(address, 0);
            }
            HttpsServer httpsServer = HttpsServer.create(address, 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            return httpsServer;
        });
        return this;
    }

    /** Stops listening and drops open connections; the port is kept for the next {@link #start()}. */
    public void stop() {
        listener.stop();
    }

    public boolean isRunning() {
        return listener.isRunning();
    }

    public int port() {
        return listener.port();
    }

    /** The URL a DoH client is given, e.g. http://127.0.0.1:41234/dns-query. */
    public synchronized String url() {
        return (https ? "https" : "http") + "://127.0.0.1:" + port() + PATH;
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] query;
            String method = exchange.getRequestMethod();
            if ("GET".equals(method)) {
                String dns = queryParameter(exchange.getRequestURI(), "dns");
                if (dns == null) {
                    send(exchange, 400, "text/plain", "missing dns parameter".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                try {
                    query = Base64.getUrlDecoder().decode(dns);
                } catch (IllegalArgumentException e) {
                    send(exchange, 400, "text/plain", "dns parameter is not base64url".getBytes(StandardCharsets.UTF_8));
                    return;
                }
            } else if ("POST".equals(method)) {
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith(MEDIA_TYPE)) {
                    send(exchange, 415, "text/plain", ("expected " + MEDIA_TYPE).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                query = exchange.getRequestBody().readAllBytes();
            } else {
                exchange.getResponseHeaders().add("Allow", "GET, POST");
                send(exchange, 405, "text/plain", new byte[0]);
                return;
            }
            byte[] answer;
            try {
                answer = answer(query);
            } catch (IllegalArgumentException e) {
                send(exchange, 400, "text/plain", ("malformed DNS message: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
                return;
            }
            exchange.getResponseHeaders().add("Cache-Control", "max-age=" + ttlSeconds);
            send(exchange, 200, MEDIA_TYPE, answer);
        } finally {
            exchange.close();
        }
    }

    private static String queryParameter(URI uri, String name) {
        String raw = uri.getRawQuery();
        if (raw == null) {
            return null;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                // base64url has no characters that need percent-decoding except the padding '='.
                return pair.substring(eq + 1).replace("%3D", "=").replace("%3d", "=");
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /**
     * Answers one DNS query message (wire format, RFC 1035 section 4). Throws
     * IllegalArgumentException when the message can't be read at all.
     */
    public byte[] answer(byte[] query) {
        if (query.length < 12) {
            throw new IllegalArgumentException("shorter than a header");
        }
        int id = u16(query, 0);
        int flags = u16(query, 2);
        if ((flags & 0x8000) != 0) {
            throw new IllegalArgumentException("not a query");
        }
        int opcode = (flags >> 11) & 0xF;
        int questionCount = u16(query, 4);
        int responseFlags = 0x8000 | (opcode << 11) | (flags & 0x0100) | 0x0080;

        if (opcode != 0) {
            return header(id, responseFlags | RCODE_NOTIMP, 0, 0);
        }
        if (questionCount != 1) {
            return header(id, responseFlags | RCODE_FORMERR, 0, 0);
        }
        int[] end = new int[1];
        String name;
        try {
            name = readName(query, 12, end);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            return header(id, responseFlags | RCODE_FORMERR, 0, 0);
        }
        int questionEnd = end[0] + 4;
        if (questionEnd > query.length) {
            return header(id, responseFlags | RCODE_FORMERR, 0, 0);
        }
        int type = u16(query, end[0]);
        int qclass = u16(query, end[0] + 2);
        queries.add(name);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] rdata = null;
        int rcode = 0;
        if (isBlocked(name)) {
            rcode = RCODE_NXDOMAIN;
        } else if (qclass == CLASS_IN && type == TYPE_A) {
            rdata = address4;
        } else if (qclass == CLASS_IN && type == TYPE_AAAA) {
            rdata = address6;
        }
        out.writeBytes(header(id, responseFlags | rcode, 1, rdata == null ? 0 : 1));
        // The question goes back as it was asked.
        out.write(query, 12, questionEnd - 12);
        if (rdata != null) {
            out.write(0xC0); // the name: a pointer to the question's name at offset 12
            out.write(12);
            writeU16(out, type);
            writeU16(out, CLASS_IN);
            int ttl = ttlSeconds;
            out.write((ttl >>> 24) & 0xFF);
            out.write((ttl >>> 16) & 0xFF);
            out.write((ttl >>> 8) & 0xFF);
            out.write(ttl & 0xFF);
            writeU16(out, rdata.length);
            out.writeBytes(rdata);
        }
        return out.toByteArray();
    }

    private static byte[] header(int id, int flags, int questions, int answers) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(12);
        writeU16(out, id);
        writeU16(out, flags);
        writeU16(out, questions);
        writeU16(out, answers);
        writeU16(out, 0);
        writeU16(out, 0);
        return out.toByteArray();
    }

    /** Reads a (possibly compressed) name at offset; end[0] is set to the offset just after it. */
    static String readName(byte[] message, int offset, int[] end) {
        StringBuilder name = new StringBuilder();
        int position = offset;
        int jumps = 0;
        end[0] = -1;
        while (true) {
            int length = message[position] & 0xFF;
            if ((length & 0xC0) == 0xC0) {
                if (end[0] < 0) {
                    end[0] = position + 2;
                }
                if (++jumps > 16) {
                    throw new IllegalArgumentException("compression loop");
                }
                position = ((length & 0x3F) << 8) | (message[position + 1] & 0xFF);
                continue;
            }
            if ((length & 0xC0) != 0) {
                throw new IllegalArgumentException("bad label");
            }
            if (length == 0) {
                if (end[0] < 0) {
                    end[0] = position + 1;
                }
                return name.toString();
            }
            if (name.length() > 0) {
                name.append('.');
            }
            name.append(new String(message, position + 1, length, StandardCharsets.US_ASCII));
            position += 1 + length;
        }
    }

    private static int u16(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
    }

    private static void writeU16(ByteArrayOutputStream out, int value) {
        out.write((value >>> 8) & 0xFF);
        out.write(value & 0xFF);
    }

    /**
     * Starts the DoH stand-in from a data file (a path argument, or stubs/backend-data.json) and
     * prints its URL; "--https" serves TLS.
     */
    public static void main(String[] args) throws Exception {
        String file = BackendData.DEFAULT_FILE;
        boolean useHttps = false;
        for (String arg : args) {
            if ("--https".equals(arg)) {
                useHttps = true;
            } else {
                file = arg;
            }
        }
        DohServer doh = fromData(BackendData.load(Paths.get(file)));
        if (useHttps) {
            doh.useHttps();
        }
        doh.start();
        System.out.println(doh.url());
        Thread.currentThread().join();
    }
}
