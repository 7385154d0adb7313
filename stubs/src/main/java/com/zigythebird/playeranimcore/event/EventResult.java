// Stand-in for PlayerAnimator's EventResult (com.zigythebird.playeranimcore.event.EventResult): what an event listener answers.
package com.zigythebird.playeranimcore.event;

public enum EventResult {
    PASS,
    SUCCESS,
    FAIL
}
