// Stand-in for Minecraft's server-side player.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends LivingEntity {
    public final PlayerConnection field_13987;
    private final GameProfile profile;

    public class_3222(MinecraftServer server, GameProfile profile) {
        this.profile = profile;
        // Kicking drops the player from the online map at once, unlike Minecraft.
        this.field_13987 = reason -> {
            server.method_3760().online.remove(profile.getId());
            server.print(profile.getName() + " lost connection: " + reason.getString());
        };
    }

    public UUID method_5667() {
        return profile.getId();
    }

    public GameProfile method_7334() {
        return profile;
    }
}
