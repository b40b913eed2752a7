package com.priberio.decode.camera.configuration;

/**
 * 相机 API: the authorization answer's cameraType "2" selects Camera2.
 */
public class CameraConfiguration {
    public static boolean isUseCamera2 = false;
}
