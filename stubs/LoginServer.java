// A stand-in for the account server that LoginActivity signs in against.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;

public class LoginServer {
    public static void main(String[] args) throws Exception {
        var devices = new HashMap<String, Integer>();
        var server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/login", exchange -> {
            var form = new HashMap<String, String>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes()).split("&"))
                form.put(pair.split("=")[0], URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
            String login = form.get("userName") + ":" + form.get("password") + ":";
            int status = 400;
            for (String account : args)
                if (account.startsWith(login))
                    status = devices.merge(account, 1, Integer::sum) > Integer.parseInt(account.substring(login.length())) ? 402 : 200;
            exchange.sendResponseHeaders(status, 0);
            if (status == 200) exchange.getResponseBody().write(UUID.randomUUID().toString().getBytes());
            exchange.close();
        });
        server.start();
    }
}
