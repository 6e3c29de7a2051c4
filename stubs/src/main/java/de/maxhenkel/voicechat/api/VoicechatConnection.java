// Stand-in for Simple Voice Chat's VoicechatConnection.
package de.maxhenkel.voicechat.api;

public interface VoicechatConnection {
    ServerPlayer getPlayer();
}
