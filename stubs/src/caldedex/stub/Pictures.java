/*
 * Draws in-memory PNGs with java.awt: a captcha of 3x5 block digits with random noise lines and
 * position jitter, and a 240x240 placeholder whose colour follows the name's hashCode.
 */
package caldedex.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * PNGs the stand-in server draws itself (headless, no fonts needed): the sign-in captcha and the
 * pictures behind the seed's image names.
 */
final class Pictures {

    /** 3x5 cell patterns for the digits 0-9, row by row. */
    private static final String[] DIGITS = {
            "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    private Pictures() {
    }

    static byte[] captcha(String digits) {
        Random r = new Random();
        int cell = 6;
        BufferedImage img = new BufferedImage(30 + digits.length() * 26, 56, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(245, 245, 235));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(new Color(190, 190, 200));
        for (int i = 0; i < 6; i++)
            g.drawLine(r.nextInt(img.getWidth()), r.nextInt(56), r.nextInt(img.getWidth()), r.nextInt(56));
        for (int d = 0; d < digits.length(); d++) {
            String p = DIGITS[digits.charAt(d) - '0'];
            int x0 = 15 + d * 26 + r.nextInt(4), y0 = 8 + r.nextInt(10);
            g.setColor(new Color(r.nextInt(90), r.nextInt(90), 60 + r.nextInt(120)));
            for (int i = 0; i < 15; i++)
                if (p.charAt(i) == '1') g.fillRect(x0 + (i % 3) * cell, y0 + (i / 3) * cell, cell, cell);
        }
        g.dispose();
        return png(img);
    }

    static byte[] placeholder(String name) {
        int h = name.hashCode();
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(80 + (h & 0x7F), 80 + ((h >> 8) & 0x7F), 80 + ((h >> 16) & 0x7F)));
        g.fillRect(0, 0, 240, 240);
        g.setColor(Color.WHITE);
        g.fillRect(60, 60, 120, 120);
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
