/*
 * Base for ShareIdle, ShareSuccess and ShareError; callers tell them apart with instanceof.
 */
package app.api;

public abstract class ShareResult {
}
