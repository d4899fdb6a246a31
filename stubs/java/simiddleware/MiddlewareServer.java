// Stand-in for the social-insurance middleware (a server that can't be had here). A plain HTTP server
// that speaks com.lannovia.BaseSocket's protocol: a GzipUtils-compressed GBK SOAP envelope in, a
// compressed reply out. It serves the one function the app names, SI.01.01.01: persons from a CSV
// file looked up by aac001 or aac002, paged by rows and cpage.
// Start: java -cp target/classes simiddleware.MiddlewareServer PORT [persons.csv]
package simiddleware;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.util.GzipUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class MiddlewareServer {
    private static final String NS = "http://www.molss.gov.cn/";

    private final HttpServer server;
    private final List<Map<String, String>> persons = new ArrayList<>();

    public MiddlewareServer(int port, String csvPath) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(csvPath), StandardCharsets.UTF_8);
        String[] columns = lines.get(0).split(",");
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split(",", -1);
            Map<String, String> person = new HashMap<>();
            for (int i = 0; i < columns.length; i++) {
                person.put(columns[i], values[i]);
            }
            persons.add(person);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        try {
            String request = GzipUtils.readCompressObject(exchange.getRequestBody().readAllBytes());
            reply = GzipUtils.writeCompressObject(answer(request));
        } catch (Exception e) {
            reply = GzipUtils.writeCompressObject(failure("请求报文错误: " + e.getMessage()));
        }
        // Errors also go out with status 200; only result -1 and err_msg inside the envelope mark
        // the failure.
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(reply);
        }
    }

    private String answer(String request) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(request.getBytes("GBK"))).getDocumentElement();
        Map<String, String> header = paras(((Element) envelope.getElementsByTagNameNS(NS, "system").item(0))
                .getElementsByTagName("para"));
        Map<String, String> in = paras(((Element) envelope.getElementsByTagNameNS(NS, "business").item(0))
                .getElementsByTagName("para"));
        String funid = header.get("funid");
        if (!"SI.01.01.01".equals(funid)) {
            return failure("不支持的功能号: " + funid);
        }
        // aac001 wins when both are given, and an empty value counts as absent.
        String key = !in.getOrDefault("aac001", "").isEmpty() ? "aac001"
                : !in.getOrDefault("aac002", "").isEmpty() ? "aac002" : null;
        if (key == null) {
            return failure("缺少查询条件: aac001 或 aac002");
        }
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> person : persons) {
            // Matching is exact string equality on the chosen column; if the CSV lacks that
            // column, person.get gives null and the call throws, which handle turns into a failure
            // reply.
            if (person.get(key).equals(in.get(key))) {
                found.add(person);
            }
        }
        int rows = Integer.parseInt(in.getOrDefault("rows", "10"));
        // cpage counts from 1: with rows 10 and cpage 3, from is 20, clipped to found.size(), so a
        // page past the end gives an empty paralist while count still reports every match.
        int from = Math.min(found.size(), (Integer.parseInt(in.getOrDefault("cpage", "1")) - 1) * rows);
        StringBuilder body = new StringBuilder("<para count=\"" + found.size() + "\"/><paralist name=\"retrieve\">");
        for (Map<String, String> person : found.subList(from, Math.min(found.size(), from + rows))) {
            body.append("<row");
            person.forEach((column, value) -> body.append(' ').append(column).append("=\"").append(value).append('"'));
            body.append("/>");
        }
        return envelope("0", "", body.append("</paralist>").toString());
    }

    private static Map<String, String> paras(NodeList elements) {
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < elements.getLength(); i++) {
            NamedNodeMap attrs = elements.item(i).getAttributes();
            for (int j = 0; j < attrs.getLength(); j++) {
                values.put(attrs.item(j).getNodeName(), attrs.item(j).getNodeValue());
            }
        }
        return values;
    }

    private static String failure(String errMsg) {
        return envelope("-1", errMsg, "");
    }

    private static String envelope(String result, String errMsg, String body) {
        return "<?xml version=\"1.0\" encoding=\"GBK\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Header><out:system xmlns:out=\"" + NS + "\"><para result=\"" + result + "\"/><para err_msg=\""
                + errMsg + "\"/></out:system></soap:Header><soap:Body><out:business xmlns:out=\"" + NS + "\">"
                + body + "</out:business></soap:Body></soap:Envelope>";
    }

    public static void main(String[] args) throws IOException {
        String csv = args.length > 1 ? args[1] : "stubs/java/simiddleware/persons.csv";
        int port = new MiddlewareServer(Integer.parseInt(args[0]), csv).start();
        System.out.println("SI middleware stand-in listening on 127.0.0.1:" + port);
    }
}
