package io.pelradex.sdk.events;

/**
 * Passed along with an event on its way to the backend, so the sender of an event can be told
 * about its outcome.
 */
public interface EventActionListener {
}
