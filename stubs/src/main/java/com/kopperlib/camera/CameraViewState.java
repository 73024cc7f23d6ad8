// Stand-in for KopperLib: CameraViewState.
package com.kopperlib.camera;

public class CameraViewState {
}
