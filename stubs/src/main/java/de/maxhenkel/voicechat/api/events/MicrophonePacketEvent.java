// Stand-in for Simple Voice Chat's MicrophonePacketEvent.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.*;
import de.maxhenkel.voicechat.api.packets.*;

public interface MicrophonePacketEvent {
    VoicechatConnection getSenderConnection();

    MicrophonePacket getPacket();
}
