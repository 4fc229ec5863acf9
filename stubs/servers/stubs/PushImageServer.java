package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the image host that push messages name as their large icon (http://img.push-cdn.example/icons/NAME.png):
 * the icons of stubs/data/push-icons.json, each a square of its colour at its size (?size= asks for another size);
 * an unknown name is a 404.
 */
final class PushImageServer {
    private PushImageServer() {
    }

    static void register(StubServers servers) {
        servers.route("img.push-cdn.example", 80, "/icons/", PushImageServer::answer);
    }

    static StubServers.Response answer(StubServers.Request request) throws IOException {
        String name = request.path.substring("/icons/".length()).replaceFirst("\\.png$", "");
        for (JsonElement e : JsonParser.parseString(StubServers.readData("push-icons.json")).getAsJsonArray()) {
            JsonObject icon = e.getAsJsonObject();
            if (!name.equals(icon.get("name").getAsString())) continue;
            int size = request.intParam("size", icon.get("size").getAsInt());
            int rgb = Integer.parseInt(icon.get("color").getAsString().substring(1), 16);
            BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) image.setRGB(x, y, rgb);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return StubServers.Response.png(out.toByteArray());
        }
        return StubServers.Response.text(404, "no icon " + name);
    }
}
