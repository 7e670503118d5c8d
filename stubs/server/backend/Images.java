// Stand-in for the app's backend: tiny solid-colour pictures drawn in code (banners, photos, club pictures).
package backend;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

final class Images {
    static { System.setProperty("java.awt.headless", "true"); }

    private Images() { }

    static byte[] png(int w, int h, Color c) { return draw(w, h, c, "png"); }

    static byte[] jpg(int w, int h, Color c) { return draw(w, h, c, "jpg"); }

    private static byte[] draw(int w, int h, Color c, String format) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.setColor(c.darker());
        g.fillRect(0, h - Math.max(2, h / 10), w, Math.max(2, h / 10));
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
