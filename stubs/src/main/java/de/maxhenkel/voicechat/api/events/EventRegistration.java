// Stand-in for Simple Voice Chat's EventRegistration.
package de.maxhenkel.voicechat.api.events;

import java.util.function.*;

public interface EventRegistration {
    <T> void registerEvent(Class<T> eventClass, Consumer<T> onEvent);
}
