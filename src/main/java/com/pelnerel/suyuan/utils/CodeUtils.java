/*
 * Keeps one lazily made instance. Each createBitmap call draws a fresh 200 by 70 captcha on a
 * light grey ground and stores its text, which getCode returns until the next draw.
 */
package com.pelnerel.suyuan.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Draws an image captcha: four random letters and digits over noise lines.
 */
public class CodeUtils {

    private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
    private static final int WIDTH = 200;
    private static final int HEIGHT = 70;
    private static CodeUtils instance;
    private final Random random = new Random();
    private String code;

    public static CodeUtils getInstance() {
        if (instance == null) {
            instance = new CodeUtils();
        }
        return instance;
    }

    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(48);
        // Reset here so the stored text always matches the bitmap being drawn.
        code = "";
        for (int i = 0; i < 4; i++) {
            paint.setColor(randomColor());
            paint.setFakeBoldText(random.nextBoolean());
            code += CHARS[random.nextInt(CHARS.length)];
            // code is i+1 characters long here, so substring(i) is just the new character. x steps
            // by 45 from 20 (20, 65, 110, 155), and the baseline varies from 50 to 61.
            canvas.drawText(code.substring(i), 20 + i * 45, 50 + random.nextInt(12), paint);
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < 5; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    /** The text of the last captcha drawn. */
    public String getCode() {
        return code;
    }

    private int randomColor() {
        // Each channel stays below 160, so the letters and lines are darker than the 238
        // background.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
