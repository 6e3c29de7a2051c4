// Stand-in for Simple Voice Chat's ServerPlayer.
package de.maxhenkel.voicechat.api;

public interface ServerPlayer {
    Object getPlayer();
}
