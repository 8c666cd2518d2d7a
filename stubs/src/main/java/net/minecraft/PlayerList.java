// Stand-in for Minecraft's player list: who is online, who has joined before, and the ban list.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PlayerList {
    public final Map<UUID, class_3222> online = new LinkedHashMap<>();
    private final Map<String, GameProfile> known = new HashMap<>();
    private final BanList bans = new BanList();

    public class_3222 method_14602(UUID uuid) {
        return online.get(uuid);
    }

    public BanList method_14563() {
        return bans;
    }

    public void add(class_3222 player) {
        online.put(player.method_5667(), player);
        known.put(player.method_7334().getName().toLowerCase(Locale.ROOT), player.method_7334());
    }

    // A player who is online or has joined before, by name in any case, or null.
    public GameProfile profile(String name) {
        return known.get(name.toLowerCase(Locale.ROOT));
    }
}
