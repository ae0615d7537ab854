/*
 * Empty abstract base type that SessionProgressEvent and SessionRingingEvent extend; it declares
 * no members of its own.
 */
package org.valrolix.client.common;

public abstract class SessionEvent
{

}
