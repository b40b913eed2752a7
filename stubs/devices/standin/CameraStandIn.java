package standin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stands in for the phone's camera under Robolectric (with StandInCameraShadow): a back camera 0
 * with preview sizes, the TextureView's surface (which Robolectric never makes), and preview frames
 * of a picture file, as the camera pointed at that picture would deliver them to the preview
 * callback the app registered. Pictures live in stubs/devices/pictures.
 */
public final class CameraStandIn {

    /** Sensor orientation of the back camera: the frame is the upright picture turned 90 degrees left. */
    private static final int ORIENTATION = 90;
    private static final int[][] PREVIEW_SIZES = {{1920, 1080}, {1280, 720}, {800, 600}, {640, 480}};
    private static final File PICTURES = new File("stubs/devices/pictures");

    private CameraStandIn() {
    }

    /**
     * Declares camera 0, back facing, and its preview sizes. Call before the app opens the camera.
     * ShadowCamera keeps one Parameters object per camera id from the first open(id) on, and every
     * later open(id) shares it, so opening once here lets us fill it in.
     */
    public static void installBackCamera() {
        StandInCameraShadow.reset();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = ORIENTATION;
        ShadowCamera.addCameraInfo(0, info);
        Camera seed = Camera.open(0);
        Camera.Parameters p = seed.getParameters();
        ShadowCamera.ShadowParameters sp = Shadow.extract(p);
        sp.initSupportedPreviewSizes();
        for (int[] s : PREVIEW_SIZES) {
            sp.addSupportedPreviewSize(s[0], s[1]);
        }
        p.setPreviewSize(PREVIEW_SIZES[0][0], PREVIEW_SIZES[0][1]);
        sp.setSupportedFocusModes("auto", "continuous-video", "continuous-picture");
        seed.release();
        StandInCameraShadow.forget(seed);
    }

    /** The user allows the camera (Robolectric denies every runtime permission until granted). */
    public static void grantCameraPermission() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * What a TextureView does on its first hardware draw: make its SurfaceTexture (isAvailable() is
     * then true) and tell its listener. Does nothing if the view has a surface.
     */
    public static void surfaceReady(TextureView view) {
        if (view.isAvailable()) {
            return;
        }
        SurfaceTexture surface = new SurfaceTexture(0);
        surface.setDefaultBufferSize(view.getWidth(), view.getHeight());
        view.setSurfaceTexture(surface);
        TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
        if (listener != null) {
            listener.onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
        }
    }

    /** Every shown, laid-out TextureView of a resumed activity gets its surface before its first draw. */
    public static void surfacesOnFirstDraw(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity activity) {
                final View decor = activity.getWindow().getDecorView();
                decor.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override public boolean onPreDraw() {
                        giveSurfaces(decor);
                        return true;
                    }
                });
            }
            @Override public void onActivityCreated(Activity a, Bundle b) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) {}
        });
    }

    private static void giveSurfaces(View v) {
        if (v instanceof TextureView) {
            TextureView t = (TextureView) v;
            if (t.getWidth() > 0 && t.getHeight() > 0 && t.isShown()) {
                surfaceReady(t);
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                giveSurfaces(g.getChildAt(i));
            }
        }
    }

    /** The camera the app opened last, or null. */
    public static Camera camera() {
        return StandInCameraShadow.lastOpened();
    }

    /**
     * One preview frame of the picture (a file, or a name in stubs/devices/pictures) to the preview
     * callback of the camera the app opened, on the calling (main) thread. The frame has the preview
     * size the app chose, in NV21; upright on the screen the picture fits the frame, centred, on the
     * colour of its top-left pixel.
     */
    public static void deliverPicture(String picture) throws IOException {
        Camera camera = camera();
        if (camera == null) {
            throw new IllegalStateException("the app opened no camera");
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        ShadowCamera shadow = Shadow.extract(camera);
        shadow.invokePreviewCallback(frameOf(read(picture), size.width, size.height));
    }

    private static BufferedImage read(String picture) throws IOException {
        File file = new File(picture);
        BufferedImage image = ImageIO.read(file.exists() ? file : new File(PICTURES, picture));
        if (image == null) {
            throw new IOException("not a picture: " + picture);
        }
        return image;
    }

    /** NV21 (Y plane, then V/U pairs at quarter resolution) of the picture as a w x h frame sees it. */
    private static byte[] frameOf(BufferedImage picture, int w, int h) {
        int pw = picture.getWidth();
        int ph = picture.getHeight();
        // upright, the frame is h wide and w high
        float scale = Math.min((float) h / pw, (float) w / ph);
        float left = (h - pw * scale) / 2;
        float top = (w - ph * scale) / 2;
        int paper = picture.getRGB(0, 0);
        byte[] out = new byte[w * h * 3 / 2];
        int uv = w * h;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int px = (int) Math.floor((h - 1 - y - left) / scale);
                int py = (int) Math.floor((x - top) / scale);
                int c = px >= 0 && px < pw && py >= 0 && py < ph ? picture.getRGB(px, py) : paper;
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                out[y * w + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    out[uv++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    out[uv++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
