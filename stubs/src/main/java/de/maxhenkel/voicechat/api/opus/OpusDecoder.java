// Stand-in for Simple Voice Chat's OpusDecoder.
package de.maxhenkel.voicechat.api.opus;

public interface OpusDecoder {
    short[] decode(byte[] data);

    void close();
}
