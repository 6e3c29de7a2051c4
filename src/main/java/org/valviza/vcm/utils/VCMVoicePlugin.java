/*
 * Forwards the microphone audio of megaphone speakers to every other online player through the
 * voice chat API. The server-start event stores the API handle and registers a volume category,
 * and microphone packets are ignored until then. For each packet from a player whose megaphone is
 * active, a per-player state is looked up or created in a concurrent map keyed by UUID. That state
 * owns a static channel, an Opus decoder and encoder, and its own effects processor, so filter
 * history never mixes between speakers.
 */
package org.valviza.vcm.utils;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.VolumeCategory;
import de.maxhenkel.voicechat.api.audiochannel.StaticAudioChannel;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.valviza.vcm.VCMPlugin;
import org.valviza.vcm.events.MegaphoneListener;

public class VCMVoicePlugin implements VoicechatPlugin {

    public static final String CATEGORY_ID = "vcm_megaphone";

    private VoicechatServerApi serverApi;

    private final Map<UUID, PlayerMegaphoneState> playerStates = new ConcurrentHashMap<>();

    @Override
    public String getPluginId() {
        return "vcm";
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(VoicechatServerStartedEvent.class, this::onServerStarted);
        registration.registerEvent(MicrophonePacketEvent.class, this::onMicrophone);
    }

    private void onServerStarted(VoicechatServerStartedEvent event) {
        this.serverApi = event.getVoicechat();

        VolumeCategory category = serverApi.volumeCategoryBuilder()
                .setId(CATEGORY_ID)
                .setName(VCMPlugin.getPlugin().getConfig().getString("category.name", "Megaphone"))
                .setDescription(VCMPlugin.getPlugin().getConfig().getString("category.description", "Megaphone audio"))
                .build();

        serverApi.registerVolumeCategory(category);
        VCMPlugin.getPlugin().getLogger().info("Megaphone volume category registered.");
    }

    private void onMicrophone(MicrophonePacketEvent event) {
        if (serverApi == null) return;
        if (event.getSenderConnection() == null) return;
        // Skips senders whose platform object is not a Bukkit Player.
        if (!(event.getSenderConnection().getPlayer().getPlayer() instanceof Player player)) return;
        // Activity is checked by player name, while the per-player state is keyed by UUID.
        if (!MegaphoneListener.isActive(player.getName())) return;

        UUID playerId = player.getUniqueId();
        MicrophonePacket packet = event.getPacket();

        // The state is created once per speaker. A state whose channel could not be created stays
        // in the map, so that speaker's packets keep being dropped until resetPlayerState removes
        // it.
        PlayerMegaphoneState state = playerStates.computeIfAbsent(
                playerId, id -> new PlayerMegaphoneState(serverApi, id));
        // No channel could be created for this speaker, so there is nothing to send through.
        if (state.channel == null) return;

        // Targets are rebuilt on every packet, so joins and quits are picked up at the next
        // packet.
        state.refreshTargets(playerId);

        // This is read for every packet, so switching process-voice applies at once. When it is
        // off, the original Opus packet is forwarded unchanged.
        boolean applyEffects = VCMPlugin.getPlugin().getConfig().getBoolean("process-voice", true);
        if (applyEffects) {
            byte[] processedOpus = state.processPacket(packet.getOpusEncodedData());
            // A frame that failed to decode or encode is dropped instead of being sent.
            if (processedOpus == null) return;
            state.channel.send(processedOpus);
        } else {
            state.channel.send(packet);
        }
    }

    /**
     * Closes the codecs, clears the processor and flushes the channel. The player's next packet
     * builds a fresh state.
     */
    public void resetPlayerState(UUID playerId) {
        PlayerMegaphoneState state = playerStates.remove(playerId);
        if (state != null) state.close();
    }

    /**
     * If the section is missing, the defaults apply: every stage is on except reverb, whose wet
     * mix defaults to 0. A false enable flag zeroes the stage's parameter, which the processor
     * treats as off. Peak gain and Q are left as they are, because the peak frequency alone
     * switches that stage. The sample rate is fixed at 48000 Hz.
     */
    static MegaphoneAudioProcessor buildProcessor() {
        FileConfiguration cfg = VCMPlugin.getPlugin().getConfig();
        ConfigurationSection fx = cfg.getConfigurationSection("effects");

        float hpFreq = fx != null ? (float) fx.getDouble("highpass-freq", 300.0) : 300f;
        float lpFreq = fx != null ? (float) fx.getDouble("lowpass-freq", 4500.0) : 4500f;
        float pkFreq = fx != null ? (float) fx.getDouble("peak-freq", 2000.0) : 2000f;
        float pkGain = fx != null ? (float) fx.getDouble("peak-gain-db", 8.0) : 8f;
        float pkQ = fx != null ? (float) fx.getDouble("peak-q", 1.0) : 1f;
        float drive = fx != null ? (float) fx.getDouble("distortion-drive", 2.2) : 2.2f;
        float noise = fx != null ? (float) fx.getDouble("noise-level", 0.008) : 0.008f;
        float reverb = fx != null ? (float) fx.getDouble("reverb-wet", 0.0) : 0f;

        if (fx != null) {
            if (!fx.getBoolean("highpass-enabled", true)) hpFreq = 0f;
            if (!fx.getBoolean("lowpass-enabled", true)) lpFreq = 0f;
            if (!fx.getBoolean("peak-enabled", true)) pkFreq = 0f;
            if (!fx.getBoolean("distortion-enabled", true)) drive = 0f;
            if (!fx.getBoolean("noise-enabled", true)) noise = 0f;
            if (!fx.getBoolean("reverb-enabled", false)) reverb = 0f;
        }

        return new MegaphoneAudioProcessor(hpFreq, lpFreq, pkFreq, pkGain, pkQ, drive, noise, reverb, 48000f);
    }

    private static class PlayerMegaphoneState {

        final StaticAudioChannel channel;
        private final OpusDecoder  decoder;
        private final OpusEncoder  encoder;
        private final MegaphoneAudioProcessor processor;
        private final VoicechatServerApi api;

        PlayerMegaphoneState(VoicechatServerApi api, UUID ownerId) {
            this.api     = api;
            // Each speaker gets a channel with a new random id. The channel is tagged with the
            // megaphone volume category and allowed to reach players across group isolation.
            this.channel = api.createStaticAudioChannel(UUID.randomUUID());
            if (channel != null) {
                channel.setCategory(CATEGORY_ID);
                channel.setBypassGroupIsolation(true);
            }
            this.decoder = api.createDecoder();
            this.encoder = api.createEncoder();
            this.processor = VCMVoicePlugin.buildProcessor();
        }

        void refreshTargets(UUID ownerId) {
            if (channel == null) return;
            channel.clearTargets();
            for (Player online : Bukkit.getOnlinePlayers()) {
                // The speaker is left out so they do not hear their own megaphone, and players
                // without a voice connection are skipped.
                if (online.getUniqueId().equals(ownerId)) continue;
                VoicechatConnection conn = api.getConnectionOf(online.getUniqueId());
                if (conn != null) channel.addTarget(conn);
            }
        }

        /**
         * Returns null when the decoder yields nothing or any step throws, and the caller then
         * drops the frame.
         */
        byte[] processPacket(byte[] opusData) {
            try {
                short[] pcm = decoder.decode(opusData);
                if (pcm == null) return null;
                short[] processed = processor.process(pcm);
                return encoder.encode(processed);
            } catch (Exception e) {
                return null;
            }
        }

        void close() {
            // Each close has its own try, so a failure in one still lets the remaining steps run.
            try { decoder.close(); } catch (Exception ignored) {}
            try { encoder.close(); } catch (Exception ignored) {}
            processor.reset();
            if (channel != null) {
                try { channel.flush(); } catch (Exception ignored) {}
            }
        }
    }
}
