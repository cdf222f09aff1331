// Stand-in for the shop backend's picture storage: every picture it names
// (https://app.shop-backend.example/pic/<name>.png) is a small solid-colour PNG made on the fly,
// its colour taken from the name, so different names give different colours.
package shopbackend;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Pictures {
    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();

    static {
        System.setProperty("java.awt.headless", "true");
    }

    static byte[] png(String name) {
        return CACHE.computeIfAbsent(name, n -> {
            boolean wide = n.startsWith("banner");
            BufferedImage img = new BufferedImage(wide ? 320 : 96, wide ? 120 : 96, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((n.hashCode() & 0xffff) / 65536f, 0.5f, 0.85f);
            for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }
}
