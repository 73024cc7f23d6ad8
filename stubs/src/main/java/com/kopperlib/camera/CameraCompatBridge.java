// Stand-in for KopperLib: CameraCompatBridge.
package com.kopperlib.camera;

public class CameraCompatBridge {
}
