// Stand-in for the ad server, on loopback: java stubs/AdServer.java [port, 8080 by default]
// GET /banner?adUnitId=..&width=..&height=.. answers a creative; 204 (no fill) for a blank adUnitId.
import com.sun.net.httpserver.HttpServer;
import java.net.*;

public class AdServer {
    public static void main(String[] args) throws Exception {
        var port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        var server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/banner", exchange -> {
            var query = exchange.getRequestURI().getQuery() + "";
            var unit = query.replaceAll("^(.*&)?adUnitId=([^&]*).*$|.*", "$2");
            var html = ("<a href='http://ads.example.com/click?adUnitId=" + unit + "'>" + query + "</a>").getBytes();
            var status = unit.isEmpty() ? 204 : 200;
            exchange.sendResponseHeaders(status, status == 200 ? html.length : -1);
            if (status == 200) exchange.getResponseBody().write(html);
            exchange.close();
            System.out.println(exchange.getRequestURI() + " -> " + status);
        });
        server.start();
    }
}
