package unnamed

/** The camera CameraUtil binds. */
typealias BoundCamera = androidx.camera.core.Camera
