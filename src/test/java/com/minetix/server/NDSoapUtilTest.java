/*
 * Checks the error results of NDSoapUtil.TurnOnLamp: -100 with "返回结果为空" when no reply is in within
 * the timeout, -200 with a "发生错误：" toast for a reply that lacks the result fields, and -100 with a
 * connect error in the StringBuilder once nothing listens.
 */
package com.minetix.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minetix.server.socket.NDSoapUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public class NDSoapUtilTest extends AppTest {

    @Test
    public void emptyBadAndFailedReplies() throws Exception {
        StringBuilder err = new StringBuilder();
        NDSoapUtil.mTimeout = 0;  // no wait: the reply cannot be in yet
        assertEquals(-100, new NDSoapUtil().TurnOnLamp("L001", err));
        assertEquals("返回结果为空", toast());
        assertEquals("返回结果为空", err.toString());

        NDSoapUtil.mTimeout = 120000;
        // Loopback on port 0 takes a free port, which is read back for NDSoapUtil.port.
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", ex -> {
            // A well-formed SOAP 1.2 envelope whose response element has no child fields at all.
            byte[] b = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body><TurnOnLampResponse/></s:Body></s:Envelope>".getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        other.start();
        // port is static, so each NDSoapUtil created afterwards calls this server.
        NDSoapUtil.port = "" + other.getAddress().getPort();
        assertEquals(-200, new NDSoapUtil().TurnOnLamp("L001", new StringBuilder()));
        assertTrue(toast(), toast().startsWith("发生错误："));

        other.stop(0);  // nothing listens there now
        err.setLength(0);
        assertEquals(-100, new NDSoapUtil().TurnOnLamp("L001", err));
        assertEquals("请检查网络是否正常", toast());
        assertTrue(err.toString(), err.toString().contains("Connect"));
    }
}
