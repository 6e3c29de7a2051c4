// Stand-in for Simple Voice Chat's OpusEncoder.
package de.maxhenkel.voicechat.api.opus;

public interface OpusEncoder {
    byte[] encode(short[] rawAudio);

    void close();
}
