/*
 * One process-wide map held in a ConcurrentHashMap, so the game, UI and watchdog threads can read
 * and write it at the same time.
 */
package host;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's registry of the running game: managers by type, and the current activity and the
 * application context, which the activity registers as Activity.class and Context.class.
 */
public final class AppHost {
    private static final AppHost INSTANCE = new AppHost();

    private final Map<Class<?>, Object> registered = new ConcurrentHashMap<>();

    public static AppHost instance() {
        return INSTANCE;
    }

    /**
     * A null instance removes the registration.
     */
    public <T> void register(Class<T> type, T instance) {
        // ConcurrentHashMap accepts no null values, so a null instance has to become a removal.
        if (instance == null) {
            registered.remove(type);
        } else {
            registered.put(type, instance);
        }
    }

    public <T> T lookup(Class<T> type) {
        // The key must be the exact class used at registration, so lookup(GameActivity.class) is
        // null even though the activity is registered as Activity.class. An absent key gives null,
        // which cast passes through.
        return type.cast(registered.get(type));
    }

    public Context applicationContext() {
        return lookup(Context.class);
    }

    public Activity currentActivity() {
        return lookup(Activity.class);
    }
}
