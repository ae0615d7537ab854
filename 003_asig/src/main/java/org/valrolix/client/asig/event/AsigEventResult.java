package org.valrolix.client.asig.event;

/**
 * Base class for request results
 */
public abstract class AsigEventResult {
}
