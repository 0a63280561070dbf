/*
 * Declares one method, through which implementors receive each delivered MusicEvent.
 */
package event;

/**
 * Receives the events published on the EventBus under the ids it is registered for.
 */
public interface MusicPlayerListener {
    void onEvent(MusicEvent event);
}
