// Stand-in for the app's socket.io chat server (not to be had here): netty-socketio, polling only,
// one worker thread, so that a client's events are handled in the order it sent them.
package stubs;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * "login" names a socket's user; "check_status" answers "get_status" with whether the other user
 * is connected; "msg_input" goes on to the receiver as "msg_output".
 */
public class ChatServer {
    private final Map<String, SocketIOClient> users = new ConcurrentHashMap<>();

    public ChatServer(int port) {
        Configuration config = new Configuration();
        config.setHostname("localhost");
        config.setPort(port);
        config.setTransports(Transport.POLLING);
        config.setWorkerThreads(1);
        config.getSocketConfig().setReuseAddress(true); // a rerun binds while old connections wait to close
        SocketIOServer server = new SocketIOServer(config);
        server.addEventListener("login", Map.class, (client, data, ack) -> users.put(String.valueOf(data.get("sender_id")), client));
        server.addEventListener("check_status", Map.class, (client, data, ack) -> {
            Map<String, String> status = new HashMap<>();
            status.put("id", String.valueOf(data.get("receiver_id")));
            status.put("status", users.containsKey(status.get("id")) ? "1" : "0");
            client.sendEvent("get_status", status);
        });
        server.addEventListener("msg_input", Map.class, (client, data, ack) -> {
            SocketIOClient receiver = users.get(String.valueOf(data.get("receiver_id")));
            if (receiver != null) {
                receiver.sendEvent("msg_output", data);
            }
        });
        server.addDisconnectListener(client -> users.values().remove(client));
        server.start();
    }
}
