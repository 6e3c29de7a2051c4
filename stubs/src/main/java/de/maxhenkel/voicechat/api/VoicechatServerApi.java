// Stand-in for Simple Voice Chat's VoicechatServerApi.
package de.maxhenkel.voicechat.api;

import java.util.*;

import de.maxhenkel.voicechat.api.audiochannel.*;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;

public interface VoicechatServerApi {
    VolumeCategory.Builder volumeCategoryBuilder();

    void registerVolumeCategory(VolumeCategory category);

    /**
     * Takes only a channel id; Simple Voice Chat's also takes the level and a connection.
     */
    StaticAudioChannel createStaticAudioChannel(UUID channelId);

    OpusDecoder createDecoder();

    OpusEncoder createEncoder();

    VoicechatConnection getConnectionOf(UUID playerUuid);
}
