/*
 * Stateless ShareResult variant; every use shares the single INSTANCE.
 */
package app.api;

public final class ShareIdle extends ShareResult {
   public static final ShareIdle INSTANCE = new ShareIdle();
}
