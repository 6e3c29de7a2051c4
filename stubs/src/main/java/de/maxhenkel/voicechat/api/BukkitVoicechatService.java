// Stand-in for Simple Voice Chat's BukkitVoicechatService.
package de.maxhenkel.voicechat.api;

public interface BukkitVoicechatService {
    void registerPlugin(VoicechatPlugin plugin);
}
