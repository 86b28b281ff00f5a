package tcplog;

/**
 * One recorded frame or connection event of a channel: when, the request id, the message or
 * route name, what happened (send, receive, connect, disconnect), its status and the message text.
 */
public class TcpLogEntry {

    private final String time;
    private final int id;
    private final String name;
    private final String event;
    private final String status;
    private final String message;

    public TcpLogEntry(String time, int id, String name, String event, String status, String message) {
        this.time = time;
        this.id = id;
        this.name = name;
        this.event = event;
        this.status = status;
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEvent() {
        return event;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
