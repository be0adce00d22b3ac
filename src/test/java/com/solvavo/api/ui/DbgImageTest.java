package com.solvavo.api.ui;

import com.quaranex.token.AppHost;
import com.quaranex.token.ApacheHttpRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(ApacheHttpRunner.class)
public class DbgImageTest {
    @Test
    public void dbg() throws Exception {
        AppHost.start();
        final byte[] png = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/res/drawable/icon.png"));
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logo.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png";
        app.animation.HttpConnection c = new app.animation.HttpConnection(url, true);
        c.setUseCaches(true); c.setFollowRedirects(true); c.setReadTimeout(1); c.setConnectTimeout(1);
        c.connect();
        int code = c.getResponseCode();
        java.io.InputStream in = c.getErrorStream();
        byte[] data = in == null ? null : WidgetStyle.readAllBytes(in);
        System.out.println("DBG code=" + code + " data=" + (data == null ? null : data.length) + " png=" + png.length);
        if (data != null) System.out.println("DBG bmp=" + android.graphics.BitmapFactory.decodeStream(new java.io.ByteArrayInputStream(data)));
        System.out.println("DBG load=" + WidgetStyle.loadImage(url + "?x", true));
        server.stop(0);
    }
}
