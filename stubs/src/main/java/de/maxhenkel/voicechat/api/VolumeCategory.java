// Stand-in for Simple Voice Chat's VolumeCategory.
package de.maxhenkel.voicechat.api;

public interface VolumeCategory {
    interface Builder {
        Builder setId(String id);

        Builder setName(String name);

        Builder setDescription(String description);

        VolumeCategory build();
    }
}
