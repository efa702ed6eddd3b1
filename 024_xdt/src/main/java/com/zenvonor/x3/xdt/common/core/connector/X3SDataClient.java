/*
 * Opens a TCP connection to the configured server and port, sends a fixed four-byte handshake and
 * reads a big-endian int back as the server process id. The constructor only builds the address
 * and an unconnected socket. connect must run before any read, because it creates the streams and
 * context that readInt uses. A failed connect closes the socket, and a closed socket cannot be
 * connected again, so a new client is needed to retry. _outBuffer builds length-prefixed frames
 * for sending.
 */
package com.zenvonor.x3.xdt.common.core.connector;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class X3SDataClient {
    private final X3ConnectionConfig config;
    private final SocketAddress endpoint;
    private final Socket client;
    private DataOutputStream out;
    private DataInputStream in;
    private static class Context {
        int pid;
        String connectionUrl;
        String connectionId;
        String auth;
    }
    private Context context;

    public X3SDataClient(X3ConnectionConfig config) {
        this.config = config;
        endpoint = new InetSocketAddress(config.getServerName(), config.getPort());
        client = new Socket();
    }

    public boolean connect() throws IOException {
        // Connection Parameters
        config.getServerName();
        config.getDataset();
        config.getOption("locale");
        // The timeout is 30000 ms (30 seconds) and limits only the connect call; later reads get
        // no timeout here.
        int timeout = 30000;
        try {
            client.connect(endpoint, timeout);
            context = new Context();
            out = new DataOutputStream(client.getOutputStream());
            in = new DataInputStream(client.getInputStream());
            // Handshake header
            out.write(new byte[] { 0, 7, 3, 0 });
            // Process id sent back by the server
            context.pid = readInt();
        } catch (IOException e) {
            client.close();
            throw e;
        }
        return true;
    }

    public void close() throws IOException {
        client.close();
    }

    private int readInt() throws IOException {
        byte[ ]buf = new byte[4];
        // Blocks until all 4 bytes arrive; throws if the stream ends first.
        in.readFully(buf);
        // Masking each byte with 0xff stops a negative byte from sign-extending before the shift;
        // bytes 0,0,1,2 give 258.
        return (buf[0] & 0xff) << 24
        | (buf[1] & 0xff) << 16
        | (buf[2] & 0xff) << 8
        | (buf[3] & 0xff);
    }

    private void jsonSend(Object obj){
    }

    // Frame layout: 4-byte big-endian length (payload + header byte), header byte, UTF-8 payload
    private byte[] _outBuffer(byte header, String value) {
        byte[] data;
        try {
            data = value.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            data = new byte[0];
            e.printStackTrace();
        }
        // The length counts the header byte plus the payload but not the four length bytes, so a
        // 3-byte payload gives len 4 and an 8-byte buffer.
        int len = data.length + 1;
        byte[] buf = new byte[4 + len];
        buf[0] = (byte)((len >> 24) & 0xff);
        buf[1] = (byte)((len >> 16) & 0xff);
        buf[2] = (byte)((len >> 8) & 0xff);
        buf[3] = (byte)(len & 0xff);
        buf[4] = header;
        System.arraycopy(data, 0, buf, 5, data.length);
        return buf;
    }
}
