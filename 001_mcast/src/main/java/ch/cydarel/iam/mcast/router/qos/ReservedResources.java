/*
 * Handle to reserved resources, which releaseResources gives back.
 */
package ch.cydarel.iam.mcast.router.qos;

public interface ReservedResources {
    public void releaseResources();
}
