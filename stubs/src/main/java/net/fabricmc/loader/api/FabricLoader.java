// Stand-in for Fabric Loader: finds every fabric.mod.json on the classpath and starts their server entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.DedicatedServerModInitializer;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final List<ModJson> mods = new ArrayList<>();
    private boolean started;

    private record ModJson(String id, Map<String, List<String>> entrypoints) {
    }

    private FabricLoader() {
        try {
            for (URL file : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(new Gson().fromJson(reader, ModJson.class));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return Path.of("config").toAbsolutePath();
    }

    public boolean isModLoaded(String id) {
        // Only ids from fabric.mod.json files count here, so built-in ids such as minecraft or
        // java are not reported as loaded, unlike in Fabric Loader.
        return mods.stream().anyMatch(mod -> mod.id().equals(id));
    }

    // Entrypoints run once per process, as on a real server.
    public synchronized void startServerMods() throws ReflectiveOperationException {
        if (started) {
            return;
        }
        started = true;
        for (ModJson mod : mods) {
            // Only server entrypoints run here; Fabric Loader would run main ones first.
            for (String name : mod.entrypoints().getOrDefault("server", List.of())) {
                ((DedicatedServerModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitializeServer();
            }
        }
    }
}
