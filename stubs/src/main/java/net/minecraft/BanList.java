// Stand-in for Minecraft's player ban list, kept in memory.
package net.minecraft;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BanList {
    private final Map<UUID, class_3336> entries = new LinkedHashMap<>();

    public void method_14633(class_3336 entry) {
        entries.put(entry.profile().getId(), entry);
    }

    // Expired entries are dropped.
    public Collection<class_3336> entries() {
        entries.values().removeIf(entry -> !entry.expiry().after(new Date()));
        return entries.values();
    }

    public class_3336 get(UUID uuid) {
        entries();
        return entries.get(uuid);
    }
}
