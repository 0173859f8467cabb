/*
 * Builds a CaptureBundle holding a single default capture stage; the nested provider copies any
 * non-empty stage list into an unmodifiable list and returns it unchanged from getCaptureStages.
 */
package unnamed;

import androidx.camera.core.impl.CaptureBundle;
import androidx.camera.core.impl.CaptureStage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class CaptureStages {
    public CaptureStages() {
    }

    /**
     * Wraps one DefaultCaptureStage, so the returned bundle has exactly one stage.
     */
    public static CaptureBundle createDefaultProvider() {
        CaptureStage[] stages = new CaptureStage[]{new androidx.camera.core.impl.CaptureStage.DefaultCaptureStage()};
        return new CaptureStages.DefaultCaptureStageProvider(Arrays.asList(stages));
    }

    public static final class DefaultCaptureStageProvider implements CaptureBundle {
        public final List<CaptureStage> stages;

        public DefaultCaptureStageProvider(List<CaptureStage> list) {
            if(list != null && !list.isEmpty()) {
                // Copying first keeps later changes to the caller's list out of the stored stages;
                // null or empty input is rejected instead.
                this.stages = Collections.unmodifiableList(new ArrayList<>(list));
            } else {
                throw new IllegalArgumentException("Cannot set an empty CaptureStage list.");
            }
        }

        @Override
        public final List<CaptureStage> getCaptureStages() {
            return this.stages;
        }
    }
}
