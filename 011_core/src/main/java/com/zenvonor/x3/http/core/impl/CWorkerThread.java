/*
 * Serves one accepted connection on its own thread. Each incoming request goes to the shared
 * HttpService until the thread is interrupted or the connection closes, and then the connection is
 * shut down.
 */
package com.zenvonor.x3.http.core.impl;

import java.io.IOException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpService;

public class CWorkerThread extends Thread {
    private final HttpService httpservice;
    private final HttpServerConnection conn;

    public CWorkerThread(final HttpService httpservice, final HttpServerConnection conn) {
        super();
        this.httpservice = httpservice;
        this.conn = conn;
    }

    @Override
    public void run() {
        System.out.println("===== > New connection thread");
        // One context is reused for every request on this connection, so attributes set while
        // handling one request stay visible to the next.
        HttpContext context = new BasicHttpContext(null);
        try {
            while (!Thread.interrupted() && this.conn.isOpen()) {
                this.httpservice.handleRequest(this.conn, context);
            }
        } catch (ConnectionClosedException ex) {
            System.err.println("===== > Client closed connection");
        } catch (IOException ex) {
            System.err.println("===== > I/O error: " + ex.getMessage());
        } catch (HttpException ex) {
            System.err.println("===== > Unrecoverable HTTP protocol violation: " + ex.getMessage());
        } finally {
            try {
                // This runs on every exit path, including a normal end of the loop; errors from
                // the shutdown itself are ignored.
                this.conn.shutdown();
            } catch (IOException ignore) {}
        }
    }

}
