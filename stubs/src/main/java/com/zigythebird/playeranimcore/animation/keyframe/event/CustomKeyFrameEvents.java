// Stand-in for PlayerAnimator's CustomKeyFrameEvents (com.zigythebird.playeranimcore.animation.keyframe.event.CustomKeyFrameEvents): listeners called when a controller passes a custom-instruction keyframe.
package com.zigythebird.playeranimcore.animation.keyframe.event;

import com.zigythebird.playeranimcore.animation.AnimationController;
import com.zigythebird.playeranimcore.animation.AnimationData;
import com.zigythebird.playeranimcore.animation.keyframe.event.data.CustomInstructionKeyframeData;
import com.zigythebird.playeranimcore.event.EventResult;

import java.util.ArrayList;
import java.util.List;

public final class CustomKeyFrameEvents {
    public static final Event<CustomInstructionKeyframeData> CUSTOM_INSTRUCTION_KEYFRAME_EVENT = new Event<>();

    private CustomKeyFrameEvents() {
    }

    @FunctionalInterface
    public interface CustomKeyFrameHandler<T> {
        EventResult handle(float animationTick, AnimationController controller, T keyframeData, AnimationData animationData);
    }

    public static final class Event<T> {
        private final List<CustomKeyFrameHandler<T>> handlers = new ArrayList<>();

        public void register(CustomKeyFrameHandler<T> handler) {
            handlers.add(handler);
        }

        /** Calls the handlers in order until one answers something other than PASS. */
        public EventResult invoke(float animationTick, AnimationController controller, T keyframeData, AnimationData animationData) {
            for (CustomKeyFrameHandler<T> handler : handlers) {
                EventResult result = handler.handle(animationTick, controller, keyframeData, animationData);
                if (result != EventResult.PASS) return result;
            }
            return EventResult.PASS;
        }
    }
}
