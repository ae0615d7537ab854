/*
 * Adds no members, so it behaves exactly as Latch.
 */
package ch.cydarel.iam.mcast.router.pastry;

public class ExceptionLatch extends Latch {
}
