package org.valrolix.client.asig.event;

/**
 * Base class for events related with sessions
 */
public abstract class AsigSessionEvent {
}
