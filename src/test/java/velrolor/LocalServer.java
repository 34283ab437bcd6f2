package velrolor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import velrolor.helpers.Helpers;

/** A JDK HttpServer on 127.0.0.1 with a free port for the library's network tests, and a wait that runs the main looper. */
public final class LocalServer {

    public interface Answer {
        /** The reply to a request with this body; sent with 200 unless the answer sent another status. */
        String to(HttpExchange ex, String body) throws IOException;
    }

    public static HttpServer start(Answer answer) throws IOException {
        // Port 0 lets the system pick a free port, and url() reads back the one chosen.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] reply = answer.to(ex, Helpers.inputStreamAsString(ex.getRequestBody()).trim()).getBytes("UTF-8");
            // The response code stays -1 until headers are sent. An answer that sent its own
            // status and headers is therefore not given a second set, which the exchange would
            // refuse.
            if (ex.getResponseCode() == -1)
                ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Runs the main looper, letting the server answer in real time, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            // idleFor runs the main looper's posted work over 50 ms. The sleep gives the server
            // and fetch threads real time to run.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }
}
