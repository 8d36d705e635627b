// Starts the stand-in servers: the backend at the app's base_url (http://localhost:8095) and the
// chat server at the address Chat names (chat.example:7295, mapped to this machine).
package stubs;

public class Servers {
    public static Backend backend;

    /** Once for each JVM (and each Robolectric sandbox). */
    public static synchronized void start() throws Exception {
        if (backend == null) {
            backend = new Backend(8095);
            new ChatServer(7295);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend on http://localhost:8095, chat on localhost:7295");
    }
}
