// Stand-in trading server for local runs and tests (the real server can't be had here): the frame codec, connections and listening ports.
package standin;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Message;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.*;

import ML.Models.RspBaseInfoOuterClass.RspBaseInfo;
import ML.Models.RspErrInfoOuterClass.RspErrInfo;

/**
 * Frames, all channels, big-endian: {@code u32 bodyLength | u16 nameLength | name | i32 requestId | payload}.
 * Requests are named by route, replies and pushes by the message's simple class name.
 */
final class Frames {

    private Frames() {
    }

    /** A refused request: the code and Chinese text go into the reply's ErrInfo. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        void handle(Conn conn, String name, int requestId, byte[] body) throws Exception;

        default void opened(Conn conn) {
        }

        default void closed(Conn conn) {
        }
    }

    static RspBaseInfo info(int requestId, boolean last, String message) {
        return RspBaseInfo.newBuilder().setRequestId(requestId).setBlsLast(last)
                .setErrInfo(RspErrInfo.newBuilder().setErrorID(0).setErrorMsg(message)).build();
    }

    static RspBaseInfo info(int requestId, boolean last) {
        return info(requestId, last, "success");
    }

    static RspBaseInfo error(int requestId, int code, String message) {
        return RspBaseInfo.newBuilder().setRequestId(requestId).setBlsLast(true)
                .setErrInfo(RspErrInfo.newBuilder().setErrorID(code).setErrorMsg(message)).build();
    }

    /** The message with its BaseInfo field replaced; messages without one are returned unchanged. */
    @SuppressWarnings("unchecked")
    static <T extends Message> T with(T message, RspBaseInfo info) {
        FieldDescriptor field = message.getDescriptorForType().findFieldByName("BaseInfo");
        return field == null ? message : (T) message.toBuilder().setField(field, info).build();
    }

    /** Converts between twin messages with the same field numbers (RspOrder and RtnOrder, ...). */
    @SuppressWarnings("unchecked")
    static <T extends Message> T as(Message message, T type) {
        try {
            return (T) type.getParserForType().parseFrom(message.toByteString());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One client connection: frames are queued and written by the connection's own writer thread. */
    static final class Conn {
        final Socket socket;
        private static final byte[] CLOSED = new byte[0];
        private final BlockingQueue<byte[]> queue = new LinkedBlockingQueue<>(50_000);
        /** Trade channel: the logged-in user and the token handed out for this connection. */
        volatile Accounts.User user;
        volatile String token;
        /** Market channel: subscribed contract keys. */
        final Set<String> subscriptions = ConcurrentHashMap.newKeySet();

        Conn(Socket socket) {
            this.socket = socket;
        }

        void send(Message message, int requestId) {
            byte[] name = message.getDescriptorForType().getName().getBytes(StandardCharsets.UTF_8);
            byte[] payload = message.toByteArray();
            byte[] frame = new byte[4 + 2 + name.length + 4 + payload.length];
            java.nio.ByteBuffer.wrap(frame).putInt(frame.length - 4).putShort((short) name.length)
                    .put(name).putInt(requestId).put(payload);
            if (!queue.offer(frame)) {
                close(); // the client stopped reading
            }
        }

        void reply(int requestId, Message message, boolean last) {
            send(with(message, info(requestId, last)), requestId);
        }

        void push(Message message) {
            send(with(message, info(0, false)), 0);
        }

        /** Records as non-last replies, then an empty terminator of the same type. */
        void stream(int requestId, Iterable<? extends Message> records, Message type) {
            for (Message record : records) {
                reply(requestId, record, false);
            }
            reply(requestId, type.getDefaultInstanceForType(), true);
        }

        void fail(int requestId, Message type, Fail fail) {
            send(with(type.getDefaultInstanceForType(), error(requestId, fail.code, fail.getMessage())), requestId);
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            queue.clear();
            queue.offer(CLOSED); // wakes the writer
        }

        private void writeLoop() {
            try {
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                while (true) {
                    byte[] frame = queue.take();
                    if (frame == CLOSED) break;
                    out.write(frame);
                    if (queue.isEmpty()) {
                        out.flush();
                    }
                }
            } catch (IOException | InterruptedException e) {
                close();
            }
        }
    }

    /** A listening port on 127.0.0.1 whose connections each get a reader and a writer thread from the pool. */
    static final class Port {
        final ServerSocket server;
        private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
        private final Handler handler;
        private final String label;

        Port(String label, int port, Handler handler, ExecutorService pool) throws IOException {
            this.label = label;
            this.handler = handler;
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            pool.execute(() -> {
                while (!server.isClosed()) {
                    try {
                        Conn conn = new Conn(server.accept());
                        conn.socket.setTcpNoDelay(true);
                        conns.add(conn);
                        pool.execute(conn::writeLoop);
                        pool.execute(() -> readLoop(conn));
                    } catch (IOException | RejectedExecutionException e) {
                        if (!server.isClosed()) {
                            System.err.println("[standin] " + label + " accept failed: " + e);
                        }
                    }
                }
            });
        }

        int port() {
            return server.getLocalPort();
        }

        private void readLoop(Conn conn) {
            handler.opened(conn);
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(conn.socket.getInputStream()));
                while (true) {
                    int length = in.readInt();
                    byte[] name = new byte[in.readUnsignedShort()];
                    in.readFully(name);
                    int requestId = in.readInt();
                    if (length < 6 + name.length) throw new IOException("bad frame length " + length);
                    byte[] body = new byte[length - 6 - name.length];
                    in.readFully(body);
                    String route = new String(name, StandardCharsets.UTF_8);
                    try {
                        handler.handle(conn, route, requestId, body);
                    } catch (Exception e) {
                        System.err.println("[standin] " + label + " " + route + " failed: " + e);
                    }
                }
            } catch (EOFException e) {
                // client closed
            } catch (IOException e) {
                // dropped or closed by stop()
            } finally {
                conns.remove(conn);
                conn.close();
                handler.closed(conn);
            }
        }

        void close() {
            try {
                server.close();
            } catch (IOException ignored) {
            }
            conns.forEach(Conn::close);
        }
    }
}
