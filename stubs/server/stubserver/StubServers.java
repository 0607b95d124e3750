/*
 * Starts the stand-ins of the backend and chat servers once per JVM on ports of this machine and
 * points the app's settings (laizhan.server.url, laizhan.xmpp.host, laizhan.xmpp.port) at them,
 * before the app reads PublicDefine. Used by the tests and by the start command.
 */
package stubserver;

public class StubServers {

    private static BackendServer backend;
    private static XmppServer xmpp;

    public static synchronized BackendServer backend() {
        if (backend == null) {
            try {
                backend = BackendServer.start(0);
                xmpp = XmppServer.start(backend, 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("laizhan.server.url", backend.url());
            System.setProperty("laizhan.xmpp.host", "127.0.0.1");
            System.setProperty("laizhan.xmpp.port", String.valueOf(xmpp.port()));
        }
        return backend;
    }

    public static synchronized XmppServer xmpp() {
        backend();
        return xmpp;
    }
}
