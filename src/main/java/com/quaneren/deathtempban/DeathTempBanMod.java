/*
 * Bans a player for a limited time shortly after they die, unless they are in the config's exempt
 * set or LuckPerms grants them the bypass permission. A death event records a pending ban keyed by
 * UUID with a target tick. The end-of-tick handler advances a tick counter kept by the mod and
 * applies every pending ban whose target has been reached. The config and the pending map are
 * static state shared with the command handlers, and each server start resets the counter and the
 * map and reloads the config.
 */
package com.quaneren.deathtempban;

import com.mojang.authlib.GameProfile;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3336;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DeathTempBanMod implements DedicatedServerModInitializer {
    public static final String MOD_ID = "death_tempban";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * A death while the counter is 100 gets target 110 and is applied at the end of the tick that
     * raises the counter to 110.
     */
    private static final long BAN_DELAY_TICKS = 10L;
    /**
     * Keyed by UUID, so a second death before the first ban fires replaces the entry and restarts
     * the delay.
     */
    private static final Map<UUID, PendingBan> PENDING_BANS = new HashMap<>();
    private static DeathTempBanConfig config;
    /**
     * Counts end-of-tick events since the last SERVER_STARTING, independent of any game time.
     */
    private static long currentServerTick;

    private record PendingBan(UUID uuid, GameProfile profile, long executionTick) {
    }

    public static DeathTempBanConfig getConfig() {
        return config;
    }

    public static void setConfig(DeathTempBanConfig newConfig) {
        config = newConfig;
    }

    @Override
    public void onInitializeServer() {
        // Loaded here too so that getConfig() returns a config before the first server start.
        config = DeathTempBanConfig.load();

        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            currentServerTick = 0L;
            // Clearing keeps entries from an earlier server run, whose target ticks used the old
            // counter, from firing early.
            PENDING_BANS.clear();
            config = DeathTempBanConfig.load();
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                DeathTempBanCommands.register(dispatcher));

        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            // Only class_3222 entities are handled; any other dying entity is ignored.
            if (!(entity instanceof class_3222 player)) {
                return;
            }

            // The config exemption is checked first, so exempt players never trigger the LuckPerms
            // lookup.
            if (config.isExempt(player.method_5667())) {
                LOGGER.info("Skipping death tempban for {} (config exempt)", player.method_7334().getName());
                return;
            }

            if (LuckPermsHook.hasBypass(player)) {
                LOGGER.info("Skipping death tempban for {} (LuckPerms bypass)", player.method_7334().getName());
                return;
            }

            UUID playerUuid = player.method_5667();
            GameProfile profile = player.method_7334();
            PENDING_BANS.put(
                    playerUuid,
                    new PendingBan(
                            playerUuid,
                            profile,
                            currentServerTick + BAN_DELAY_TICKS));
            LOGGER.info("Scheduled a death tempban for {} in {} ticks", profile.getName(), BAN_DELAY_TICKS);
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Incrementing before processing means each target tick is compared against the tick
            // just finished.
            currentServerTick++;
            processPendingBans(server);
        });
    }

    private static void processPendingBans(MinecraftServer server) {
        // Entries are removed through the iterator, which allows dropping map values inside this
        // loop without a ConcurrentModificationException.
        Iterator<PendingBan> iterator = PENDING_BANS.values().iterator();
        while (iterator.hasNext()) {
            PendingBan pendingBan = iterator.next();
            if (pendingBan.executionTick() > currentServerTick) {
                continue;
            }

            applyTempBan(server, pendingBan);
            iterator.remove();
        }
    }

    private static void applyTempBan(MinecraftServer server, PendingBan pendingBan) {
        // Clamps again so a value below 1 still gives a one-minute ban; with 2 minutes the expiry
        // is 120000 ms after the creation time.
        long banMinutes = Math.max(1L, config.tempBanMinutes);
        Date creationDate = new Date();
        Date expiryDate = new Date(creationDate.getTime() + (banMinutes * 60_000L));
        String playerName = pendingBan.profile().getName();

        // With the default message and 2 minutes, the rendered text ends "banned for 2 minutes."
        String renderedMessage = config.banMessage
                .replace("{player}", playerName)
                .replace("{minutes}", Long.toString(banMinutes));

        // The entry is built from the profile captured at death, the two dates, MOD_ID and the
        // rendered message.
        class_3336 banEntry = new class_3336(
                pendingBan.profile(),
                creationDate,
                MOD_ID,
                expiryDate,
                renderedMessage);

        server.method_3760().method_14563().method_14633(banEntry);

        // The message also goes through field_13987 of the player returned for the UUID; when none
        // is returned, only the entry above is stored.
        class_3222 onlinePlayer = server.method_3760().method_14602(pendingBan.uuid());
        if (onlinePlayer != null) {
            onlinePlayer.field_13987.method_52396(class_2561.method_43470(renderedMessage));
        }

        LOGGER.info("Temporarily banned {} for {} minutes after death", playerName, banMinutes);
    }
}
