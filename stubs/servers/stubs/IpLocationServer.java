package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stand-in for the IP-location server (http://location.weather-service.example/location): the place of the caller's
 * address, from the "ip_networks" of stubs/data/weather_places.json (address/prefix → city), as
 * {"ip", "city", "latitude", "longitude"}; an address in no network gets 404.
 */
final class IpLocationServer {
    private IpLocationServer() {
    }

    static void register(StubServers servers) {
        servers.route("location.weather-service.example", 80, "/location", IpLocationServer::answer);
    }

    static StubServers.Response answer(StubServers.Request request) throws UnknownHostException {
        byte[] ip = InetAddress.getByName(request.remote).getAddress();
        for (JsonElement e : WeatherDataServer.dataArray("ip_networks")) {
            JsonObject net = e.getAsJsonObject();
            String[] cidr = net.get("network").getAsString().split("/");
            if (!contains(InetAddress.getByName(cidr[0]).getAddress(), Integer.parseInt(cidr[1]), ip)) continue;
            for (JsonObject place : WeatherDataServer.places()) {
                if (place.get("city").getAsString().equals(net.get("city").getAsString())) {
                    JsonObject out = new JsonObject();
                    out.addProperty("ip", request.remote);
                    out.addProperty("city", place.get("city").getAsString());
                    out.addProperty("latitude", place.get("lat").getAsDouble());
                    out.addProperty("longitude", place.get("lon").getAsDouble());
                    return StubServers.Response.json(out);
                }
            }
        }
        return StubServers.Response.text(404, "no location for " + request.remote);
    }

    private static boolean contains(byte[] network, int prefix, byte[] ip) {
        if (network.length != ip.length) return false;
        for (int bit = 0; bit < prefix; bit++) {
            int mask = 0x80 >> (bit % 8);
            if ((network[bit / 8] & mask) != (ip[bit / 8] & mask)) return false;
        }
        return true;
    }
}
