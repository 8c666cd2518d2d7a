/*
 * Asks LuckPerms whether a player holds deathtempban.bypass, answering false when the LuckPerms
 * mod is not loaded, when the user is not loaded in LuckPerms, or when the check throws.
 */
package com.quaneren.deathtempban;

import net.fabricmc.loader.api.FabricLoader;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.minecraft.class_3222;

public final class LuckPermsHook {
    /**
     * Read once, when this class initializes.
     */
    private static final boolean LUCKPERMS_LOADED = FabricLoader.getInstance().isModLoaded("luckperms");

    private LuckPermsHook() {
    }

    public static boolean hasBypass(class_3222 player) {
        if (!LUCKPERMS_LOADED) {
            return false;
        }

        // LuckPerms API types appear only in the nested class, which is reached only after the
        // loaded check passes.
        try {
            return LuckPermsCheck.hasBypass(player);
        } catch (Exception exception) {
            DeathTempBanMod.LOGGER.warn("LuckPerms bypass check failed for {}", player.method_7334().getName(), exception);
            return false;
        }
    }

    private static final class LuckPermsCheck {
        private static final String BYPASS_PERMISSION = "deathtempban.bypass";

        static boolean hasBypass(class_3222 player) {
            LuckPerms luckPerms = LuckPermsProvider.get();
            User user = luckPerms.getUserManager().getUser(player.method_5667());
            if (user == null) {
                return false;
            }
            // asBoolean maps an undefined permission to false, so the bypass holds only when the
            // permission resolves to true.
            return user.getCachedData().getPermissionData().checkPermission(BYPASS_PERMISSION).asBoolean();
        }
    }
}
