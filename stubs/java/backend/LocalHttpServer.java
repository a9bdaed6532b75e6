// Part of the stand-ins: the listening side that BackendServer and DohServer share.
package backend;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * One HTTP (or HTTPS) server on 127.0.0.1 with its own daemon threads. The first start takes the
 * port given (0: any free one); a start after {@link #stop()} takes the same port again.
 */
final class LocalHttpServer {
    /** Makes the server for an address: plain HTTP, or HTTPS with its configurator. */
    interface Factory {
        HttpServer create(InetSocketAddress address) throws IOException;
    }

    private final String threadName;
    private final HttpHandler handler;
    private HttpServer server;
    private ExecutorService executor;
    private int port;

    LocalHttpServer(String threadName, int port, HttpHandler handler) {
        this.threadName = threadName;
        this.port = port;
        this.handler = handler;
    }

    synchronized void start(Factory factory) throws IOException {
        if (server != null) {
            return;
        }
        HttpServer created = factory.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        created.createContext("/", handler);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, threadName);
            thread.setDaemon(true);
            return thread;
        });
        created.setExecutor(executor);
        created.start();
        server = created;
        port = created.getAddress().getPort();
    }

    /** Stops listening and drops open connections. */
    synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        try {
            executor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = null;
        executor = null;
    }

    synchronized boolean isRunning() {
        return server != null;
    }

    /** The port listened on, once started. */
    synchronized int port() {
        if (port == 0) {
            throw new IllegalStateException("start() first");
        }
        return port;
    }
}
