// Stand-in for Simple Voice Chat's StaticAudioChannel.
package de.maxhenkel.voicechat.api.audiochannel;

import de.maxhenkel.voicechat.api.*;
import de.maxhenkel.voicechat.api.packets.*;

public interface StaticAudioChannel {
    void setCategory(String category);

    void setBypassGroupIsolation(boolean bypass);

    void addTarget(VoicechatConnection connection);

    void clearTargets();

    void send(byte[] opusData);

    void send(MicrophonePacket packet);

    void flush();
}
