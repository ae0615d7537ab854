/*
 * Empty abstract base type that SessionProgressResult and SessionRingingResult extend; it declares
 * no members.
 */
package org.valrolix.client.common;

public abstract class EventResult
{

}
