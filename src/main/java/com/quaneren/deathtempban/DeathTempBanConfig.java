/*
 * Holds the mod's settings and reads and writes them as pretty-printed JSON in death-tempban.json
 * in the Fabric config directory. load() writes a default file when none exists and fixes invalid
 * fields. On a read or parse error it returns defaults, flagged loadFailed if the file is present,
 * and that flag makes save() refuse to write. Exempt players are kept as UUID strings, so the UUID
 * helpers convert with toString before each set operation.
 */
package com.quaneren.deathtempban;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

public final class DeathTempBanConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("death-tempban.json");

    public long tempBanMinutes = 2L;
    public String banMessage = "You died and have been temporarily banned for {minutes} minutes.";
    /**
     * Holds UUID.toString() forms, so a hand-written entry must match that lowercase hyphenated
     * text to be found.
     */
    public Set<String> exemptPlayers = new HashSet<>();
    /**
     * Set when the file exists but could not be loaded, so that save does not overwrite it.
     */
    transient boolean loadFailed;

    public static DeathTempBanConfig load() {
        try {
            // Creating the parent directory first lets the default save below succeed when the
            // directory does not exist yet.
            Files.createDirectories(CONFIG_PATH.getParent());
            if (Files.notExists(CONFIG_PATH)) {
                DeathTempBanConfig defaultConfig = new DeathTempBanConfig();
                defaultConfig.save();
                return defaultConfig;
            }

            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                DeathTempBanConfig loaded = GSON.fromJson(reader, DeathTempBanConfig.class);
                // Gson returns null for an empty file, which is then treated as all defaults.
                if (loaded == null) {
                    loaded = new DeathTempBanConfig();
                }
                loaded.validate();
                return loaded;
            }
        } catch (IOException | JsonParseException exception) {
            DeathTempBanMod.LOGGER.error("Could not load death-tempban.json. Using defaults.", exception);
            DeathTempBanConfig defaults = new DeathTempBanConfig();
            // Files.exists is false when the file is absent, for example if createDirectories
            // failed, so only an existing but unreadable file blocks later saves.
            defaults.loadFailed = Files.exists(CONFIG_PATH);
            return defaults;
        }
    }

    private void validate() {
        // Only a lower bound is enforced here: a file value of 0 becomes 1, while values above the
        // command's 1440 limit are kept.
        if (this.tempBanMinutes < 1L) {
            this.tempBanMinutes = 1L;
        }
        if (this.banMessage == null || this.banMessage.isBlank()) {
            this.banMessage = "You died and have been temporarily banned for {minutes} minutes.";
        }
        if (this.exemptPlayers == null) {
            this.exemptPlayers = new HashSet<>();
        }
    }

    public void save() throws IOException {
        if (this.loadFailed) {
            throw new IOException("death-tempban.json could not be loaded; mend it and reload");
        }
        // newBufferedWriter truncates an existing file, so the whole JSON is rewritten on each
        // save; Gson leaves the transient loadFailed flag out of the output.
        try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
            GSON.toJson(this, writer);
        }
    }

    public boolean isExempt(UUID uuid) {
        return this.exemptPlayers.contains(uuid.toString());
    }

    public boolean addExempt(UUID uuid) {
        return this.exemptPlayers.add(uuid.toString());
    }

    public boolean removeExempt(UUID uuid) {
        return this.exemptPlayers.remove(uuid.toString());
    }
}
