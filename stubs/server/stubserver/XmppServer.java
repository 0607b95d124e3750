/*
 * Stand-in for the app's XMPP chat server, which can't be had here (the served ones insist on
 * TLS, which the app turns off). A small server on this machine: SASL PLAIN against the backend
 * stand-in's accounts (each with the password 123456), resource binding, session, presence,
 * routing of messages between the bound sessions, offline storage with XEP-0013 fetch and purge
 * (each stored message carries the UTC time it was stored as its item node), ping, an empty
 * roster and disco.
 */
package stubserver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;

/**
 * Listens on the loopback address and gives each client connection its own thread, which splits
 * the stream into pieces with next, parses each stanza and then answers it or routes it. Unlike a
 * standard XMPP server, it offers no TLS and keeps no roster or presence subscriptions, so a
 * client's presence is never forwarded to anyone.
 */
public class XmppServer {

    static final String DOMAIN = "yuezhan";
    private static final String OFFLINE = "http://jabber.org/protocol/offline";

    private final ServerSocket serverSocket;
    private final BackendServer accounts;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    /** Messages kept for accounts that were not available, by account name. */
    private final Map<String, List<Element>> offline = new HashMap<>();

    public static XmppServer start(BackendServer accounts, int port) throws IOException {
        return new XmppServer(accounts, port);
    }

    private XmppServer(BackendServer accounts, int port) throws IOException {
        this.accounts = accounts;
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Session session = new Session(serverSocket.accept());
                    Thread t = new Thread(session::run, "xmpp-stand-in-session");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "xmpp-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** True when a session of this account has sent its available presence. */
    public boolean isAvailable(String name) {
        for (Session s : sessions) {
            if (name.equals(s.user) && s.available) {
                return true;
            }
        }
        return false;
    }

    /** The open sessions that this account has logged in. */
    public int sessionCount(String name) {
        int n = 0;
        for (Session s : sessions) {
            n += name.equals(s.user) ? 1 : 0;
        }
        return n;
    }

    /** Drops this account's connections without closing their streams, as a lost network does. */
    public void drop(String name) {
        for (Session s : sessions) {
            if (name.equals(s.user)) {
                s.close();
            }
        }
    }

    /** Stored offline messages waiting for this account. */
    public synchronized int offlineCount(String name) {
        List<Element> stored = offline.get(name);
        return stored == null ? 0 : stored.size();
    }

    public void stop() throws IOException {
        serverSocket.close();
        for (Session s : sessions) {
            s.close();
        }
    }

    private synchronized void deliver(Element message, String toName) throws IOException {
        boolean delivered = false;
        for (Session s : sessions) {
            if (toName.equals(s.user) && s.available) {
                s.send(message);
                delivered = true;
            }
        }
        if (!delivered && accounts.hasAccount(toName)) {
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            Element info = message.getOwnerDocument().createElement("offline");
            info.setAttribute("xmlns", OFFLINE);
            Element item = message.getOwnerDocument().createElement("item");
            item.setAttribute("node", utc.format(new Date()));
            info.appendChild(item);
            message.appendChild(info);
            List<Element> stored = offline.get(toName);
            if (stored == null) {
                offline.put(toName, stored = new ArrayList<>());
            }
            stored.add(message);
        }
    }

    private static String serialize(Node node) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(node), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    private class Session {
        final Socket socket;
        final OutputStream out;
        String user;
        String resource;
        boolean available;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        String jid() {
            return user + "@" + DOMAIN + "/" + resource;
        }

        synchronized void write(String xml) throws IOException {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        void send(Element stanza) throws IOException {
            write(serialize(stanza));
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }

        void run() {
            sessions.add(this);
            try {
                Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
                String stanza;
                while ((stanza = next(in)) != null) {
                    if (stanza.startsWith("<stream:stream")) {
                        openStream();
                    } else if (stanza.startsWith("</stream:stream")) {
                        write("</stream:stream>");
                        break;
                    } else if (!stanza.startsWith("<?")) {
                        handle(parse(stanza));
                    }
                }
            } catch (Exception e) {
                // the client went away
            } finally {
                sessions.remove(this);
                close();
            }
        }

        void openStream() throws IOException {
            write("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client' "
                    + "xmlns:stream='http://etherx.jabber.org/streams' id='" + Long.toHexString(System.nanoTime())
                    + "' from='" + DOMAIN + "' version='1.0' xml:lang='en'>");
            if (user == null) {
                write("<stream:features><mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>"
                        + "<mechanism>PLAIN</mechanism></mechanisms></stream:features>");
            } else {
                write("<stream:features><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>"
                        + "<session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></stream:features>");
            }
        }

        void handle(Element stanza) throws IOException {
            switch (stanza.getNodeName()) {
                case "auth":
                    String[] plain = new String(Base64.getDecoder().decode(stanza.getTextContent().trim()),
                            StandardCharsets.UTF_8).split("\0", -1);
                    // The authorization identity in plain[0] is never checked, and every account
                    // shares one fixed password. RFC 4616 instead has the server check that the
                    // authenticated identity may act as a given authzid.
                    if (plain.length == 3 && accounts.hasAccount(plain[1]) && BackendServer.XMPP_PASSWORD.equals(plain[2])) {
                        user = plain[1];
                        write("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
                    } else {
                        write("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
                    }
                    break;
                case "iq":
                    iq(stanza);
                    break;
                case "presence":
                    presence(stanza);
                    break;
                case "message":
                    if (resource != null && stanza.hasAttribute("to")) {
                        stanza.setAttribute("from", jid());
                        String to = stanza.getAttribute("to");
                        // Only the part before @ chooses the recipient, and the domain and any
                        // resource are ignored. A message sent to one full JID therefore reaches
                        // every available session of that account, whereas RFC 6121 routes it to
                        // the named resource.
                        deliver(stanza, to.contains("@") ? to.substring(0, to.indexOf('@')) : to);
                    }
                    break;
                default:
                    break;
            }
        }

        void presence(Element stanza) throws IOException {
            boolean wasAvailable = available;
            available = resource != null && !"unavailable".equals(stanza.getAttribute("type"));
            if (available && !wasAvailable) {
                // what arrived between the offline fetch and this presence
                List<Element> left;
                synchronized (XmppServer.this) {
                    left = offline.remove(user);
                }
                for (int i = 0; left != null && i < left.size(); i++) {
                    send(left.get(i));
                }
            }
        }

        void iq(Element iq) throws IOException {
            String id = escape(iq.getAttribute("id"));
            String type = iq.getAttribute("type");
            Element query = null;
            for (Node n = iq.getFirstChild(); n != null && query == null; n = n.getNextSibling()) {
                query = n instanceof Element ? (Element) n : null;
            }
            String ns = query == null ? "" : query.getAttribute("xmlns");
            // Result and error IQs are dropped here even when they carry a 'to' address, whereas
            // RFC 6120 has a server route any addressed stanza to its recipient.
            if (type.equals("result") || type.equals("error")) {
                return;
            }
            String to = iq.getAttribute("to");
            if (!to.isEmpty() && !to.equals(DOMAIN) && resource != null && to.contains("@")) {
                iq.setAttribute("from", jid());
                deliver(iq, to.substring(0, to.indexOf('@')));
                return;
            }
            String result = "<iq type='result' id='" + id + "'" + (resource == null ? "" : " to='" + escape(jid()) + "'") + ">";
            switch (ns) {
                case "urn:ietf:params:xml:ns:xmpp-bind":
                    Element wanted = child(query, "resource");
                    // A requested resource is accepted as given even when another session of the
                    // same account has already bound it. RFC 6120 has the server resolve such a
                    // conflict, for example by refusing the bind or ending the older session.
                    resource = wanted == null || wanted.getTextContent().trim().isEmpty()
                            ? Long.toHexString(System.nanoTime()) : wanted.getTextContent().trim();
                    write(result + "<bind xmlns='" + ns + "'><jid>" + escape(jid()) + "</jid></bind></iq>");
                    break;
                case "urn:ietf:params:xml:ns:xmpp-session":
                case "urn:xmpp:ping":
                    write(result + "</iq>");
                    break;
                case "jabber:iq:roster":
                    write(result + (type.equals("get") ? "<query xmlns='jabber:iq:roster'/>" : "") + "</iq>");
                    break;
                case "http://jabber.org/protocol/disco#info":
                    write(result + "<query xmlns='" + ns + "'><identity category='server' type='im' name='stand-in'/>"
                            + "<feature var='" + OFFLINE + "'/><feature var='urn:xmpp:ping'/>"
                            + "<feature var='http://jabber.org/protocol/disco#info'/></query></iq>");
                    break;
                case "http://jabber.org/protocol/disco#items":
                    write(result + "<query xmlns='" + ns + "'/></iq>");
                    break;
                case OFFLINE:
                    List<Element> stored;
                    synchronized (XmppServer.this) {
                        stored = offline.get(user);
                        stored = stored == null ? new ArrayList<Element>() : new ArrayList<>(stored);
                        if (child(query, "purge") != null) {
                            offline.remove(user);
                        }
                    }
                    if (child(query, "fetch") != null) {
                        pause();
                        for (Element m : stored) {
                            send(m);
                        }
                    }
                    write(result + "</iq>");
                    break;
                default:
                    write("<iq type='error' id='" + id + "'><error type='cancel'>"
                            + "<service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
                    break;
            }
        }
    }

    /** Smack sets up its collector for fetched messages just after it sends the fetch. */
    private static void pause() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static Element parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        return doc.getDocumentElement();
    }

    /**
     * The next top-level piece of the stream: the stream's opening or closing tag, a processing
     * instruction, or one whole stanza; null at the end.
     */
    private static String next(Reader in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int depth = 0;
        int c;
        while ((c = in.read()) != -1) {
            if (c != '<') {
                if (depth > 0) {
                    sb.append((char) c);
                }
                continue;
            }
            StringBuilder tag = new StringBuilder("<");
            char quote = 0;
            while ((c = in.read()) != -1) {
                tag.append((char) c);
                if (quote != 0) {
                    quote = c == quote ? 0 : quote;
                } else if (c == '\'' || c == '"') {
                    quote = (char) c;
                } else if (c == '>') {
                    break;
                }
            }
            String t = tag.toString();
            if (depth == 0 && (t.startsWith("<?") || t.startsWith("<stream:stream") || t.startsWith("</stream:stream"))) {
                return t;
            }
            sb.append(t);
            if (t.startsWith("</")) {
                depth--;
            } else if (!t.endsWith("/>")) {
                depth++;
            }
            if (depth == 0) {
                return sb.toString();
            }
        }
        return null;
    }
}
