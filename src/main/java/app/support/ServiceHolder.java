/*
 * Carries one service object, stored once at construction and never changed, to whatever code
 * receives this holder.
 */
package app.support;

/**
 * Hands the service to ActionRunnable 28 (the WeChat call-window check).
 */
public final class ServiceHolder {
    public final Object service;

    public ServiceHolder(Object service) {
        this.service = service;
    }
}
