package com.dalmedex.event;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Soft integration with TC World.
 *
 * <p>Resolves TC World's Kotlin event object {@code PokemonAIEvents.ON_AI_FILTER_CHECK}
 * reflectively (no compile-time dependency) and registers a callback that turns TC World's
 * flight AI off while DalmeDex considers the entity mounted. If TC World isn't installed
 * nothing happens; if hooking fails, the failure is logged instead of crashing.
 */
public final class TCWorldFlightBridge {

    private static final Logger LOGGER = LoggerFactory.getLogger("DalmeDex");
    /**
     * These names are resolved at runtime. If one does not match, the code ends in the catch block
     * instead of failing to load.
     */
    private static final String MOD_ID = "tc_reborn";
    private static final String EVENTS_CLASS = "com.toancao.pokemonai.api.PokemonAIEvents";
    private static final String FIELD_NAME = "ON_AI_FILTER_CHECK";

    /**
     * The flag is set before any check, so a missing mod or a failed hook is never retried.
     */
    private static boolean attempted = false;

    private TCWorldFlightBridge() {}

    /** Runs only once; later calls do nothing. */
    public static void tryHook() {
        if (attempted) return;
        attempted = true;
        if (!ModList.get().isLoaded(MOD_ID)) return;

        try {
            Class<?> eventsClass = Class.forName(EVENTS_CLASS);
            Object eventsInstance = kotlinObjectInstance(eventsClass);
            Field field = eventsClass.getField(FIELD_NAME);
            field.setAccessible(true);
            Object eventObj = field.get(eventsInstance);

            Method registerMethod = findSingleParamRegister(eventObj.getClass());
            Class<?> callbackInterface = registerMethod.getParameterTypes()[0];

            InvocationHandler handler = (proxy, method, args) -> {
                // Any method other than onAIFilterCheck gets a harmless default.
                if (!"onAIFilterCheck".equals(method.getName())) {
                    // Other methods get true if they return boolean, otherwise null.
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                }
                // Missing arguments or a non-Pokémon argument answer true, which leaves the other
                // mod's AI running.
                if (args == null || args.length < 1) return true;
                Object first = args[0];
                if (first instanceof PokemonEntity pokemon) {
                    FlightData data = FlightDataProvider.getOrNull(pokemon);
                    // Suppress TC World's AI exactly while DalmeDex considers the entity
                    // mounted; leave it alone otherwise.
                    boolean controlledByUs = data != null && data.mounted;
                    return !controlledByUs;
                }
                return true;
            };
            // The proxy is created in the callback interface's own class loader so that type
            // resolves.
            Object proxy = Proxy.newProxyInstance(
                    callbackInterface.getClassLoader(), new Class<?>[] { callbackInterface }, handler);

            // Registration happens last, so anything that throws earlier leaves nothing
            // registered.
            registerMethod.invoke(eventObj, proxy);
            LOGGER.info("Integracion con TC World activada: su IA de vuelo se desactiva mientras un Pokemon esta montado con Cobble Flight.");
        } catch (Throwable t) {
            // Soft failure only: log and carry on without the hook.
            LOGGER.info("TC World detectado pero no se pudo enganchar su IA de vuelo (\u00bfversion distinta a la analizada?): {}. Si esto persiste, la IA de vuelo de TC World puede seguir interfiriendo brevemente justo al montar.",
                    t.toString());
        }
    }

    private static Object kotlinObjectInstance(Class<?> clazz) throws ReflectiveOperationException {
        // A Kotlin object exposes its singleton through a static INSTANCE field, so get(null)
        // reads it.
        Field instanceField = clazz.getField("INSTANCE");
        return instanceField.get(null);
    }

    private static Method findSingleParamRegister(Class<?> eventClass) throws NoSuchMethodException {
        for (Method m : eventClass.getMethods()) {
            // The first public one-argument register found wins, and its parameter type becomes
            // the callback interface.
            if (m.getName().equals("register") && m.getParameterCount() == 1) {
                return m;
            }
        }
        throw new NoSuchMethodException("register(1 arg) en " + eventClass.getName());
    }
}
