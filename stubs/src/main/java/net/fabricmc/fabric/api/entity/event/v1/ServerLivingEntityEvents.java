// Stand-in for Fabric API's ServerLivingEntityEvents: AFTER_DEATH only.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.LivingEntity;

public final class ServerLivingEntityEvents {
    public static final Event<AfterDeath> AFTER_DEATH = new Event<>(listeners -> (entity, damageSource) ->
            listeners.forEach(listener -> listener.afterDeath(entity, damageSource)));

    public interface AfterDeath {
        /**
         * The damage source is a plain string here, not a DamageSource as in Fabric API.
         */
        void afterDeath(LivingEntity entity, String damageSource);
    }
}
