package standin;

import android.hardware.Camera;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stands in for the device's camera driver (android.hardware.Camera) together with CameraStandIn:
 * Robolectric's ShadowCamera plus a record of every Camera that Camera.open returned, so that the
 * stand-in reaches the camera the app opened (ShadowCamera keeps only its id). Registered for all
 * tests in src/test/resources/robolectric.properties.
 */
@Implements(Camera.class)
public class StandInCameraShadow extends ShadowCamera {
    private static final List<Camera> opened = new ArrayList<>();

    @Implementation
    protected static Camera open(int cameraId) {
        Camera camera = ShadowCamera.open(cameraId);
        opened.add(camera);
        return camera;
    }

    @Implementation
    protected static Camera open() {
        return open(0); // ShadowCamera.open() would call ShadowCamera.open(0) directly and skip the record
    }

    /** The Camera most recently returned by Camera.open, or null. */
    static Camera lastOpened() {
        return opened.isEmpty() ? null : opened.get(opened.size() - 1);
    }

    static void forget(Camera camera) {
        opened.remove(camera);
    }

    /** Robolectric calls no @Resetter of a custom shadow: CameraStandIn.installBackCamera calls this. */
    static void reset() {
        opened.clear();
        ShadowCamera.clearCameraInfo();
    }
}
