/*
 * Single query: GameActivity answers true while resumed and removes its registration when
 * destroyed.
 */
package host;

/**
 * Registered with AppHost by whoever may hold notifications back, such as the game while it is in
 * the foreground.
 */
public interface NotificationGate {
    boolean isSuppressed();
}
