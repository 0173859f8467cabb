package unnamed

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

/** The image analysis use case's analyzer: hands each frame to the wrapped one. */
class AnalyzerAdapter(val analyzer: ImageAnalysis.Analyzer) : ImageAnalysis.Analyzer {
    /**
     * The frame is passed on unchanged. Closing the ImageProxy is left to the wrapped analyzer.
     */
    override fun analyze(image: ImageProxy) = analyzer.analyze(image)
}
