// Stand-in for the Simple Voice Chat server and its clients, with Opus at 48 kHz mono.
package standin;

import java.util.*;
import java.util.function.*;

import de.maxhenkel.voicechat.api.*;
import de.maxhenkel.voicechat.api.audiochannel.*;
import de.maxhenkel.voicechat.api.events.*;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;
import de.maxhenkel.voicechat.api.packets.*;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusException;

public class StandInVoicechat implements BukkitVoicechatService, VoicechatServerApi, EventRegistration {
    private static final int FRAME = 960;
    private final StandInServer server;
    // One handler an event class, as the plug-in registers
    private final Map<Class<?>, Consumer<Object>> handlers = new HashMap<>();

    StandInVoicechat(StandInServer server) {
        this.server = server;
    }

    public void registerPlugin(VoicechatPlugin plugin) {
        plugin.registerEvents(this);
    }

    @SuppressWarnings("unchecked")
    public <T> void registerEvent(Class<T> eventClass, Consumer<T> onEvent) {
        handlers.put(eventClass, (Consumer<Object>) onEvent);
    }

    private void fire(Class<?> eventClass, Object event) {
        handlers.getOrDefault(eventClass, e -> { }).accept(event);
    }

    void start() {
        fire(VoicechatServerStartedEvent.class, (VoicechatServerStartedEvent) () -> this);
    }

    private record MicrophoneEvent(VoicechatConnection getSenderConnection, MicrophonePacket getPacket)
            implements MicrophonePacketEvent {
    }

    // The client sends a sine tone at half of full scale.
    void talk(StandInPlayer player, double hz, int frames) {
        OpusEncoder microphone = createEncoder();
        for (int f = 0; f < frames; f++) {
            short[] pcm = new short[FRAME];
            for (int i = 0; i < FRAME; i++) {
                pcm[i] = (short) (16384 * Math.sin(2 * Math.PI * hz * (f * FRAME + i) / 48000));
            }
            byte[] data = microphone.encode(pcm);
            fire(MicrophonePacketEvent.class, new MicrophoneEvent(getConnectionOf(player.getUniqueId()), () -> data));
        }
    }

    private record Category(String id, String name, String description) implements VolumeCategory, VolumeCategory.Builder {
        public Builder setId(String id) {
            return new Category(id, name, description);
        }

        public Builder setName(String name) {
            return new Category(id, name, description);
        }

        public Builder setDescription(String description) {
            return new Category(id, name, description);
        }

        public VolumeCategory build() {
            return this;
        }
    }

    public VolumeCategory.Builder volumeCategoryBuilder() {
        return new Category(null, null, null);
    }

    public void registerVolumeCategory(VolumeCategory category) {
        // Only prints; no client ever sees the category.
        server.out.println("Voice chat registered " + category);
    }

    // Every online player is connected.
    public VoicechatConnection getConnectionOf(UUID playerUuid) {
        StandInPlayer player = server.player(playerUuid);
        return player == null ? null : () -> () -> player;
    }

    public StaticAudioChannel createStaticAudioChannel(UUID channelId) {
        return new StaticAudioChannel() {
            private final List<VoicechatConnection> targets = new ArrayList<>();
            // Each listening client decodes the stream with its own decoder.
            private final Map<Object, OpusDecoder> clients = new HashMap<>();
            private String category;

            public void setCategory(String category) {
                this.category = category;
            }

            // There are no groups here to bypass.
            public void setBypassGroupIsolation(boolean bypass) {
            }

            public void addTarget(VoicechatConnection connection) {
                targets.add(connection);
            }

            public void clearTargets() {
                targets.clear();
            }

            public void send(MicrophonePacket packet) {
                send(packet.getOpusEncodedData());
            }

            public void send(byte[] opusData) {
                // Nothing goes over a network: each target's own decoder turns the frame back into
                // samples, and their RMS, as a fraction of the full scale of 32768, is printed.
                for (VoicechatConnection target : targets) {
                    StandInPlayer player = (StandInPlayer) target.getPlayer().getPlayer();
                    short[] pcm = clients.computeIfAbsent(player, p -> createDecoder()).decode(opusData);
                    double sum = 0;
                    for (short sample : pcm) sum += (double) sample * sample;
                    server.out.printf("%s hears: %d samples, rms %.3f (category %s)%n",
                            player.getName(), pcm.length, Math.sqrt(sum / pcm.length) / 32768, category);
                }
            }

            // Frames go out as they are sent.
            public void flush() {
            }
        };
    }

    public OpusEncoder createEncoder() {
        return new Codec();
    }

    public OpusDecoder createDecoder() {
        return new Codec();
    }

    // Opus through concentus, one 20 ms frame a packet
    private static final class Codec implements OpusEncoder, OpusDecoder {
        private final io.github.jaredmdobson.concentus.OpusEncoder encoder;
        private final io.github.jaredmdobson.concentus.OpusDecoder decoder;

        Codec() {
            try {
                encoder = new io.github.jaredmdobson.concentus.OpusEncoder(48000, 1, OpusApplication.OPUS_APPLICATION_VOIP);
                decoder = new io.github.jaredmdobson.concentus.OpusDecoder(48000, 1);
            } catch (OpusException e) {
                throw new IllegalStateException(e);
            }
        }

        public byte[] encode(short[] rawAudio) {
            byte[] packet = new byte[1275];
            try {
                return Arrays.copyOf(packet, encoder.encode(rawAudio, 0, FRAME, packet, 0, packet.length));
            } catch (OpusException e) {
                throw new IllegalStateException(e);
            }
        }

        public short[] decode(byte[] data) {
            short[] pcm = new short[FRAME];
            try {
                return Arrays.copyOf(pcm, decoder.decode(data, 0, data.length, pcm, 0, FRAME, false));
            } catch (OpusException e) {
                throw new IllegalStateException(e);
            }
        }

        // The Java codec holds no native memory.
        public void close() {
        }
    }
}
