/*
 * Drives the death temp-ban mod end to end through a console server: each test starts a fresh
 * server with Steve online, types console lines, advances ticks and checks the printed output, the
 * ban list and the JSON config. Server prints and command replies go into one output list. Mod
 * entrypoints run only once per process, so the mod's listeners outlive each server. Each test
 * therefore deletes the config first and expects the server start to write defaults and drop bans
 * still queued from an earlier server.
 */
package com.quaneren.deathtempban;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3336;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DeathTempBanModTest {
    /**
     * Resolved against the working directory, as FabricLoader.getConfigDir() is, so it names
     * death-tempban.json in the loader's config directory.
     */
    private static final Path CONFIG = Path.of("config", "death-tempban.json");
    private static final String STEVE = uuid("Steve").toString();

    private final List<String> output = new ArrayList<>();
    private MinecraftServer server;

    @BeforeEach
    void startServer() throws Exception {
        Files.deleteIfExists(CONFIG);
        server = new MinecraftServer(output::add);
        run("join Steve");
    }

    /**
     * The same name-based UUID that the join console line computes, so ban lookups hit that
     * player's entry.
     */
    private static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private int run(String line) {
        return server.runLine(line);
    }

    private String last() {
        return output.get(output.size() - 1);
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    private class_3336 ban(String name) {
        // Null when there is no ban or it has expired, because the ban list drops expired entries
        // on every lookup.
        return server.method_3760().method_14563().get(uuid(name));
    }

    private void reload(String json) throws IOException {
        Files.writeString(CONFIG, json);
        // Expects success (result 1). The repair test writes its broken file directly because
        // there the reload must return 0.
        assertEquals(1, run("dtb reload"));
    }

    @Test
    void startWritesDefaultsAndServerStartingClearsQueuedBans() throws Exception {
        assertTrue(FabricLoader.getInstance().isModLoaded(DeathTempBanMod.MOD_ID));
        assertTrue(Files.readString(CONFIG).contains("\"tempBanMinutes\": 2"));
        run("kill Steve");
        tick(5);
        // Written after 5 of the 10 delay ticks, so a ban still queued would fall due within 5
        // more ticks. The 9 read back later can only come from the new start.
        Files.writeString(CONFIG, "{\"tempBanMinutes\": 9}");
        server = new MinecraftServer(output::add);
        tick(10);
        // Ten ticks on the new server cover those remaining 5, so null here means the restart
        // dropped the queue.
        assertNull(ban("Steve"));
        run("dtb gettime");
        assertEquals("Death temp-ban time is 9 minute(s).", last());
    }

    @Test
    void deathBansOnTheTenthTickAndKeepsThePlayerOut() {
        run("kill Steve");
        tick(9);
        assertNull(ban("Steve"));
        tick(1);
        class_3336 ban = ban("Steve");
        assertEquals("death_tempban", ban.source());
        // Banning also kicks the online player, whose connection prints this lost-connection line.
        assertEquals("Steve lost connection: You died and have been temporarily banned for 2 minutes.", last());
        assertEquals(0, run("join Steve"));
        assertTrue(last().startsWith("Steve was refused: " + ban.reason()));
    }

    @Test
    void secondDeathRestartsTheDelay() {
        run("kill Steve");
        tick(5);
        // The second death at tick 5 restarts the count: 5 + 9 = 14 ticks after the first death
        // still give no ban, and only the tenth tick after the second death does.
        run("kill Steve");
        tick(9);
        assertNull(ban("Steve"));
        tick(1);
        assertNotNull(ban("Steve"));
    }

    @Test
    void playerWhoLeftMeanwhileIsStillBanned() {
        run("kill Steve");
        // Disconnects Steve before the delay ends, which removes him from the online players.
        server.method_3760().method_14602(uuid("Steve")).field_13987.method_52396(class_2561.method_43470("Quit"));
        tick(10);
        assertNotNull(ban("Steve"));
        // No second lost-connection line follows, so no kick is printed for a player who is
        // already offline.
        assertEquals("Steve lost connection: Quit", last());
    }

    @Test
    void banMessageAndExpiryFollowTheConfig() throws IOException {
        reload("{\"tempBanMinutes\": 5, \"banMessage\": \"{player} is out for {minutes} min\"}");
        run("kill Steve");
        tick(10);
        class_3336 ban = ban("Steve");
        assertEquals("Steve is out for 5 min", ban.reason());
        // 5 minutes × 60,000 ms = 300,000 ms from creation to expiry.
        assertEquals(300_000L, ban.expiry().getTime() - ban.created().getTime());
    }

    @Test
    void exemptPlayerIsNotQueued() {
        run("dtb exempt Steve");
        run("kill Steve");
        tick(10);
        assertNull(ban("Steve"));
    }

    @Test
    void luckPermsBypassOnlyWhenTrue() {
        for (String name : List.of("Bypass", "Denied", "Unset")) {
            run("join " + name);
        }
        // Only an explicit true skips the ban; an explicit false and no node at all (Unset) both
        // lead to a ban.
        run("lp user Bypass permission set deathtempban.bypass true");
        run("lp user Denied permission set deathtempban.bypass false");
        run("kill Bypass");
        run("kill Denied");
        run("kill Unset");
        tick(10);
        assertNull(ban("Bypass"));
        assertNotNull(ban("Denied"));
        assertNotNull(ban("Unset"));
    }

    @Test
    void settimeTakesOneTo1440AndSaves() throws IOException {
        // Bounds are inclusive: 0 and 1441 fail with result 0, while 1440, a full day in minutes,
        // succeeds and is saved.
        assertEquals(0, run("dtb settime 0"));
        assertEquals(0, run("dtb settime 1441"));
        assertEquals(1, run("dtb settime 1440"));
        assertEquals("Death temp-ban time set to 1440 minute(s).", last());
        assertTrue(Files.readString(CONFIG).contains("\"tempBanMinutes\": 1440"));
    }

    @Test
    void gettimeShowsTheTime() {
        assertEquals(1, run("deathtempban gettime"));
        assertEquals("Death temp-ban time is 2 minute(s).", last());
    }

    @Test
    void exemptSavesAndTellsDuplicates() throws IOException {
        assertEquals(1, run("dtb exempt Steve"));
        assertTrue(Files.readString(CONFIG).contains(STEVE));
        assertEquals(0, run("dtb exempt Steve"));
        assertEquals("Player(s) already exempt.", last());
        // Nobody has never joined, so no profile matches the name and the command fails with
        // Unknown player.
        assertEquals(0, run("dtb exempt Nobody"));
        assertEquals("Unknown player", last());
    }

    @Test
    void unexemptSavesAndTellsWhenNoneWasRemoved() throws IOException {
        run("dtb exempt Steve");
        assertEquals(1, run("dtb unexempt Steve"));
        assertFalse(Files.readString(CONFIG).contains(STEVE));
        assertEquals(0, run("dtb unexempt Steve"));
        assertEquals("Player(s) were not exempt.", last());
    }

    @Test
    void exemptlistNamesOnlinePlayersAndShowsOtherEntriesBare() throws IOException {
        assertEquals(0, run("dtb exemptlist"));
        assertEquals("No players are exempt.", last());
        // Steve is online, so his UUID is shown with his name. An entry that is not a UUID stays
        // in the list and is printed as it is.
        reload("{\"exemptPlayers\": [\"" + STEVE + "\", \"not-a-uuid\"]}");
        assertEquals(1, run("dtb exemptlist"));
        assertTrue(output.containsAll(List.of("Exempt players (2):", "  - Steve (" + STEVE + ")", "  - not-a-uuid")));
    }

    @Test
    void reloadRepairsBadValuesAndKeepsTheConfigForABrokenFile() throws IOException {
        // Zero minutes is raised to 1, a blank message falls back to the default text, and a null
        // list becomes empty, which exemptlist reports with result 0.
        reload("{\"tempBanMinutes\": 0, \"banMessage\": \" \", \"exemptPlayers\": null}");
        assertEquals(0, run("dtb exemptlist"));
        run("dtb gettime");
        assertEquals("Death temp-ban time is 1 minute(s).", last());
        run("kill Steve");
        tick(10);
        assertEquals("You died and have been temporarily banned for 1 minutes.", ban("Steve").reason());
        // Unterminated JSON: reload returns 0 and the 1-minute config loaded before stays in
        // force.
        Files.writeString(CONFIG, "{\"tempBanMinutes\": 7, \"exemptPlayers\": {");
        assertEquals(0, run("dtb reload"));
        run("dtb gettime");
        assertEquals("Death temp-ban time is 1 minute(s).", last());
    }

    @Test
    void bothNamesNeedPermissionLevelTwo() {
        List<String> replies = new ArrayList<>();
        // At level 0, both the full name and the dtb alias are refused as if no such command
        // existed.
        class_2168 player = new class_2168(server, 0, replies::add);
        assertEquals(0, server.runCommand(player, "deathtempban gettime"));
        assertEquals(0, server.runCommand(player, "dtb gettime"));
        assertEquals(List.of("Unknown or incomplete command", "Unknown or incomplete command"), replies);
        assertEquals(1, server.runCommand(new class_2168(server, 2, replies::add), "dtb gettime"));
    }
}
