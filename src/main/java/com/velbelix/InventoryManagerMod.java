/*
 * Sets up a Fabric client mod. At start it loads the config, registers the world icon renderer,
 * registers block-use and block-break hooks that record and forget container positions per
 * dimension, and registers six key mappings. On each client tick it reads those keys in two ways,
 * through each mapping's click queue and through direct GLFW edge detection kept in static
 * last-down flags. It then hands sort, restack, favorite, auto-deposit, auto-refill and
 * auto-deposit-toggle work to the InventorySorter, InventoryConfig and AutoDepositManager helpers,
 * skipping actions while the mod's own screen is open or a text field has focus. It also tries to
 * free the mouse cursor whenever a screen is open, and injects its mappings into the options by
 * reflection until the search key is found there. Public helpers let a settings screen list,
 * display, rebind and clear these keys, and test key events for Ctrl plus the search key.
 */
package com.velbelix;

import com.velbelix.client.ChestIconWorldRenderer;
import com.velbelix.config.InventoryConfig;
import com.velbelix.screen.InventoryManagerScreen;
import com.velbelix.util.AutoDepositManager;
import com.velbelix.util.ChestDataManager;
import com.velbelix.util.InventorySorter;
import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.lwjgl.glfw.GLFW;

public class InventoryManagerMod implements ClientModInitializer {
    public static final String MOD_ID = "inventorymanager";

    /**
     * Registers a key category with the id inventorymanager:main when the class loads, so every
     * mapping below is grouped under it.
     */
    private static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath(MOD_ID, "main"));

    /**
     * Each mapping field stays null until onInitializeClient assigns it, which is why the helpers
     * below check for null before using one.
     */
    private static KeyMapping openMenuKey;
    private static KeyMapping sortInventoryKey;
    private static KeyMapping toggleFavoriteKey;
    private static KeyMapping applyFavoritesKey;
    private static KeyMapping toggleAutoDepositKey;
    private static KeyMapping toggleItemSearchKey;

    // Etat precedent de chaque touche pour la lecture directe GLFW de secours,
    // independante du menu officiel.
    private static boolean lastRDown = false;
    private static boolean lastVDown = false;
    private static boolean lastBDown = false;
    private static boolean lastDDown = false;
    private static boolean lastFDown = false;
    /**
     * Set once the item search mapping is found in the options. From then on the per-tick
     * injection returns at its first line, and nothing resets this flag.
     */
    private static boolean keyMappingsVisibleInMinecraftOptions = false;

    @Override
    public void onInitializeClient() {
        // Loaded before anything is registered, so the first reads of the InventoryConfig flags in
        // the tick handlers follow a load.
        InventoryConfig.load();
        ChestIconWorldRenderer.register();
        // Both block hooks use dimensionId, so a container recorded on use is removed under the
        // same dimension string when it is broken.
        registerOpenedContainerCapture();
        registerBrokenContainerCleanup();

        openMenuKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.inventorymanager.open_menu",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_I,
                CATEGORY
        ));

        sortInventoryKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.inventorymanager.sort_inventory",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_R,
                CATEGORY
        ));

        toggleFavoriteKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.inventorymanager.toggle_favorite",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_V,
                CATEGORY
        ));

        applyFavoritesKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.inventorymanager.apply_favorites",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_B,
                CATEGORY
        ));

        // Unbound by default, so its click queue and its direct read both stay idle until the
        // player assigns a key; directPress returns false for an UNKNOWN code.
        toggleAutoDepositKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.inventorymanager.toggle_auto_deposit",
                InputConstants.Type.KEYSYM,
                InputConstants.UNKNOWN.getValue(),
                CATEGORY
        ));

        toggleItemSearchKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.inventorymanager.toggle_item_search",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_F,
                CATEGORY
        ));

        // Runs once here with the mappings just assigned. If the options object is not ready yet,
        // both tick handlers repeat the call until the search key is found.
        forceKeyMappingsVisibleInMinecraftOptions(Minecraft.getInstance());
        migrateOpenMenuKeyFromOToI();

        // At the start of each tick the options injection is retried and the cursor is released
        // again, before the game's own tick work.
        ClientTickEvents.START_CLIENT_TICK.register(client -> {
            forceKeyMappingsVisibleInMinecraftOptions(client);
            ensureMouseCursorVisibleOnScreens(client);
        });

        // The order matters in this handler. The typing flag is read first, queued clicks are
        // drained even when no action will run, and the early returns come after the reads so the
        // edge flags stay current.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            InventoryConfig.load();
            forceKeyMappingsVisibleInMinecraftOptions(client);
            ensureMouseCursorVisibleOnScreens(client);
            // Read before any key is read. Presses made while typing are still consumed below and
            // then dropped by the typing return, so they do not fire on a later tick.
            boolean typing = isTypingInTextField(client);

            if (client.player != null) {
                // Runs on every tick with a player, ahead of the screen and typing returns, so a
                // sort scheduled earlier keeps advancing even while the mod's screen is open or a
                // text field has focus.
                InventorySorter.tickScheduledSort(client);
            }

            // On évite d'ouvrir le menu pendant la saisie dans un champ texte (chat, recherche...).
            while (openMenuKey.consumeClick()) {
                // The loop drains every queued click. Each click that passes this check sets a
                // fresh screen, and a click made while typing is discarded rather than kept for
                // later.
                if (client.player != null && !typing) {
                    client.setScreen(new InventoryManagerScreen());
                    // Releases the cursor at once instead of waiting for the next tick's handlers.
                    ensureMouseCursorVisibleOnScreens(client);
                }
            }

            // Sur l'interface mod, on coupe strictement les raccourcis en jeu.
            // On vide aussi les clics et on met a jour l'etat direct des touches.
            boolean inventoryManagerScreenOpen = client.screen instanceof InventoryManagerScreen;
            // While the mod's screen is open, each queue is drained and each direct state is still
            // sampled. A key held while the screen closes then does not count as a new press on
            // the next tick.
            if (inventoryManagerScreenOpen) {
                consumeAll(sortInventoryKey);
                directPress(client, sortInventoryKey, GLFW.GLFW_KEY_R, 'R');

                consumeAll(toggleFavoriteKey);
                directPress(client, toggleFavoriteKey, GLFW.GLFW_KEY_V, 'V');

                consumeAll(applyFavoritesKey);
                directPress(client, applyFavoritesKey, GLFW.GLFW_KEY_B, 'B');

                consumeAll(toggleAutoDepositKey);
                directPress(client, toggleAutoDepositKey, -1, 'D');

                consumeAll(toggleItemSearchKey);
                directPress(client, toggleItemSearchKey, -1, 'F');
                // Returning here also stops auto refill and auto deposit from ticking for as long
                // as the mod's screen is open.
                return;
            }

            // R dans une interface de conteneur de Minecraft : consumeClick() + lecture directe GLFW.
            boolean sortScreenOpen = isSortScreenOpen(client);
            // Read even when no sort screen is open, so the R queue and its edge flag stay in step
            // with the keyboard; the press only counts when isSortScreenOpen agrees.
            boolean rawSortPressed = keyPressedOnce(client, sortInventoryKey, GLFW.GLFW_KEY_R, 'R');
            boolean sortPressed = sortScreenOpen && rawSortPressed;

            // V, B et D agissent sans ouvrir une interface.
            // Leurs entrees sont consommees meme si ces raccourcis sont desactives dans la config.
            boolean toggleFavoritePressed = keyPressedOnce(client, toggleFavoriteKey, GLFW.GLFW_KEY_V, 'V');
            boolean applyFavoritesPressed = keyPressedOnce(client, applyFavoritesKey, GLFW.GLFW_KEY_B, 'B');
            boolean toggleAutoDepositPressed =
                    keyPressedOnce(client, toggleAutoDepositKey, -1, 'D');

            // Garantie supplementaire : aucune autre fonction ne peut s'activer pendant que notre Screen est ouverte.
            if (inventoryManagerScreenOpen) {
                toggleFavoritePressed = false;
                applyFavoritesPressed = false;
            }

            // On bloque strictement les actions en jeu si le joueur ecrit dans chat/recherche/etc.
            if (typing) return;

            // R trie l'ecran ouvert ; avec Maj (et le restack active), on regroupe l'inventaire du joueur.
            if (sortPressed && client.player != null && InventoryConfig.sortInventoryEnabled && !InventorySorter.shouldBlockCreativeSorting(client)) {
                // Holding Shift with restack on regroups the player inventory instead of sorting
                // the screen. The creative check above covers both branches. The sort is only
                // scheduled here, and tickScheduledSort runs on each tick above.
                if (isShiftDown(client) && InventoryConfig.restackEnabled) {
                    InventorySorter.restackPlayerInventory(client);
                } else {
                    InventorySorter.scheduleSortCurrentScreen(client);
                }
            }

            // Unlike sorting and applying favorites, toggling a favorite has no creative check.
            if (toggleFavoritePressed && client.player != null && InventoryConfig.favoritesEnabled) {
                InventorySorter.toggleFavorite(client);
            }

            if (applyFavoritesPressed && client.player != null && InventoryConfig.applyFavoritesEnabled && !InventorySorter.shouldBlockCreativeSorting(client)) {
                InventorySorter.applyFavorites(client);
            }

            // Toggled whether or not a screen is open. The chat message is chosen from the flag's
            // value read after the toggle.
            if (toggleAutoDepositPressed && client.player != null) {
                InventoryConfig.toggle("autoDeposit");

                client.player.sendSystemMessage(Component.translatable(
                        InventoryConfig.autoDepositEnabled
                                ? "inventorymanager.auto_deposit.enabled"
                                : "inventorymanager.auto_deposit.disabled"
                ));
            }

            // Hors menu, la Réserve auto tourne directement si elle est activée dans la config.
            if (client.player != null && InventoryConfig.autoRefillEnabled) {
                // Runs on every tick outside the mod's screen while the config flag is on, whether
                // or not a key was pressed.
                InventorySorter.tickAutoRefill(client);
            }

            // Le depot auto fonctionne lui aussi sans interface, s'il est active.
            if (client.player != null && InventoryConfig.autoDepositEnabled) {
                // Reads autoDepositEnabled after any toggle earlier in this tick, so switching it
                // on starts the ticking in the same tick.
                AutoDepositManager.tick(client);
            }
        });

        System.out.println("[Inventory Manager] Client charge.");
    }

    // Quand un écran est ouvert, le curseur souris doit etre vraiment libre.

    private static void ensureMouseCursorVisibleOnScreens(Minecraft client) {
        // Called from both tick phases and after opening the menu. In game, with no screen open,
        // it does nothing and leaves the cursor to the game.
        if (client == null || client.screen == null) return;

        // Ordre volontaire : d'abord on relache l'état logique de Minecraft.
        // Ensuite seulement on force GLFW en curseur normal par compatibilité.
        releaseMouseHandler(client);
        forceGlfwCursorNormal(client);
    }

    /**
     * Looks for the handler first in a field named mouseHandler anywhere in the class chain, then
     * through three possible getter names. It gives up silently if none of them yields an object.
     */
    private static void releaseMouseHandler(Minecraft client) {
        if (client == null || client.screen == null) return;

        Object mouseHandler = null;

        // On cherche d'abord le champ mouseHandler de Minecraft, puis quelques noms de méthodes possibles.
        try {
            Field mouseHandlerField = findField(client.getClass(), "mouseHandler");
            if (mouseHandlerField != null) {
                mouseHandlerField.setAccessible(true);
                mouseHandler = mouseHandlerField.get(client);
            }
        } catch (Throwable ignored) {
        }

        if (mouseHandler == null) {
            mouseHandler = firstNonNull(
                    callNoArg(client, "mouseHandler"),
                    callNoArg(client, "getMouseHandler"),
                    callNoArg(client, "mouse")
            );
        }

        if (mouseHandler == null) return;

        // The first release method that exists and runs without throwing ends the method. Only
        // when all three fail are the grab flags cleared directly.
        if (callNoArgVoid(mouseHandler, "releaseMouse")) return;
        if (callNoArgVoid(mouseHandler, "ungrabMouse")) return;
        if (callNoArgVoid(mouseHandler, "unlockCursor")) return;

        // Plan de secours 100 % Java, sans mixin :
        // on passe les booléens connus à false si la version de Minecraft les expose sous ces noms.
        forceBooleanField(mouseHandler, "mouseGrabbed", false);
        forceBooleanField(mouseHandler, "grabbed", false);
        forceBooleanField(mouseHandler, "isMouseGrabbed", false);
    }

    /**
     * Reads the current cursor mode and writes only when it differs. A handle of 0 means no window
     * was found, and then nothing is touched.
     */
    private static void forceGlfwCursorNormal(Minecraft client) {
        try {
            long handle = windowHandle(client);
            if (handle == 0L) return;

            int current = GLFW.glfwGetInputMode(handle, GLFW.GLFW_CURSOR);
            if (current != GLFW.GLFW_CURSOR_NORMAL) {
                GLFW.glfwSetInputMode(handle, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns true only when a no-argument method was found and invoked without throwing, which
     * lets callers chain alternatives until one succeeds.
     */
    private static boolean callNoArgVoid(Object target, String methodName) {
        if (target == null || methodName == null || methodName.isBlank()) return false;

        Method method = findNoArgMethod(target.getClass(), methodName);
        if (method == null) return false;

        try {
            method.setAccessible(true);
            method.invoke(target);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Searches declared methods from the runtime class up to, but not including, Object, so
     * private and inherited non-public methods are found. The public lookup afterwards also covers
     * interface methods, and every miss returns null.
     */
    private static Method findNoArgMethod(Class<?> type, String name) {
        if (type == null || name == null) return null;

        Class<?> current = type;
        while (current != null && current != Object.class) {
            try {
                Method method = current.getDeclaredMethod(name);
                if (method.getParameterCount() == 0) return method;
            } catch (Throwable ignored) {
            }
            current = current.getSuperclass();
        }

        try {
            Method method = type.getMethod(name);
            return method.getParameterCount() == 0 ? method : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Only writes a field declared as primitive boolean. A missing field, a Boolean wrapper or any
     * access error leaves the target unchanged.
     */
    private static void forceBooleanField(Object target, String name, boolean value) {
        if (target == null || name == null) return;

        try {
            Field field = findField(target.getClass(), name);
            if (field == null || field.getType() != boolean.class) return;
            field.setAccessible(true);
            field.setBoolean(target, value);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the first non-null argument in order, or null for an empty or null array. The caller
     * evaluates every argument beforehand, so every lookup still runs.
     */
    private static Object firstNonNull(Object... values) {
        if (values == null) return null;
        for (Object value : values) {
            if (value != null) return value;
        }
        return null;
    }

    /**
     * Returns 0 when there is no client or when getWindow throws; callers treat 0 as no window.
     */
    private static long windowHandle(Minecraft client) {
        if (client == null) return 0L;

        Object window;
        try {
            window = client.getWindow();
        } catch (Throwable ignored) {
            return 0L;
        }

        return windowHandleFromObject(window);
    }

    /**
     * A raw number is taken as the handle itself. Otherwise it tries five public no-argument
     * methods and then three fields in order, keeping the first numeric result that is not 0. For
     * example, a method that returns 0 is skipped and the next name is tried.
     */
    private static long windowHandleFromObject(Object window) {
        if (window == null) return 0L;
        if (window instanceof Number number) return number.longValue();

        String[] methodNames = new String[] {
                "getWindow",
                "getWindowHandle",
                "getHandle",
                "window",
                "handle"
        };

        for (String methodName : methodNames) {
            try {
                Method method = window.getClass().getMethod(methodName);
                method.setAccessible(true);
                Object value = method.invoke(window);
                long handle = longValue(value);
                if (handle != 0L) return handle;
            } catch (Throwable ignored) {
            }
        }

        for (String fieldName : new String[] {"window", "handle", "windowHandle"}) {
            try {
                Field field = findField(window.getClass(), fieldName);
                if (field == null) continue;
                field.setAccessible(true);
                Object value = field.get(window);
                long handle = longValue(value);
                if (handle != 0L) return handle;
            } catch (Throwable ignored) {
            }
        }

        return 0L;
    }

    /**
     * Non-numeric values, including null, map to 0, the same value used for no handle.
     */
    private static long longValue(Object value) {
        if (value instanceof Number number) return number.longValue();
        return 0L;
    }

    /**
     * Walks up from the given class and returns the first declaration found, so a subclass field
     * wins over a superclass field of the same name. Object's own fields are never searched.
     */
    private static Field findField(Class<?> type, String name) {
        if (type == null || name == null) return null;

        Class<?> current = type;
        while (current != null && current != Object.class) {
            try {
                return current.getDeclaredField(name);
            } catch (Throwable ignored) {
            }
            current = current.getSuperclass();
        }
        return null;
    }

    // On ajoute nos touches Fabric aux tableaux/listes de KeyMapping d'Options
    // pour qu'elles apparaissent dans Options > Touches.
    // On recommence à chaque tick tant que la touche de recherche n'y est pas visible.

    private static void forceKeyMappingsVisibleInMinecraftOptions(Minecraft client) {
        // After success this returns at once. Before then the options object may be missing, in
        // which case the call does nothing and is retried on the next tick.
        if (keyMappingsVisibleInMinecraftOptions) return;
        if (client == null || client.options == null) return;

        // Null entries are skipped below, so a call made before every mapping is assigned still
        // adds the ones that exist.
        KeyMapping[] wanted = new KeyMapping[] {
                openMenuKey,
                sortInventoryKey,
                toggleFavoriteKey,
                applyFavoritesKey,
                toggleAutoDepositKey,
                toggleItemSearchKey
        };

        boolean changed = false;

        for (Field field : allFields(client.options.getClass())) {
            try {
                field.setAccessible(true);
                Class<?> type = field.getType();

                if (type.isArray() && KeyMapping.class.isAssignableFrom(type.getComponentType())) {
                    Object value = field.get(client.options);
                    if (!(value instanceof KeyMapping[] current)) continue;

                    // An array cannot grow in place, so its entries are copied into a list in
                    // their existing order, new mappings are appended, and the field is replaced
                    // with the longer array.
                    ArrayList<KeyMapping> list = new ArrayList<>(Arrays.asList(current));
                    boolean localChanged = false;

                    for (KeyMapping keyMapping : wanted) {
                        if (keyMapping == null) continue;
                        if (!containsKeyMapping(list, keyMapping)) {
                            list.add(keyMapping);
                            localChanged = true;
                        }
                    }

                    if (localChanged) {
                        field.set(client.options, list.toArray(new KeyMapping[0]));
                        changed = true;
                    }
                } else if (List.class.isAssignableFrom(type)) {
                    Object value = field.get(client.options);
                    if (!(value instanceof List<?> rawList)) continue;

                    @SuppressWarnings("unchecked")
                    List<Object> list = (List<Object>) rawList;
                    boolean looksLikeKeyMappingList = false;

                    for (Object entry : list) {
                        if (entry instanceof KeyMapping) {
                            looksLikeKeyMappingList = true;
                            break;
                        }
                    }

                    // A list counts as a key mapping list only if it already holds at least one
                    // KeyMapping, so empty lists and lists of other objects are left alone.
                    if (!looksLikeKeyMappingList) continue;

                    for (KeyMapping keyMapping : wanted) {
                        if (keyMapping == null) continue;
                        if (!containsKeyMappingObjectList(list, keyMapping)) {
                            list.add(keyMapping);
                            changed = true;
                        }
                    }
                }
            } catch (Throwable ignored) {
                // Jamais de crash : on ignore simplement les champs inaccessibles.
            }
        }

        // Called only when something was added, so the game's key lookup is rebuilt to include the
        // new entries.
        if (changed) {
            try {
                KeyMapping.resetMapping();
            } catch (Throwable ignored) {
            }
        }

        // Only the search key is checked. Finding it in any array or list field stops the
        // injection for good.
        keyMappingsVisibleInMinecraftOptions = keyMappingVisibleInOptions(client, toggleItemSearchKey);
    }

    /**
     * Scans every field of the options object, arrays and lists alike, and succeeds on the first
     * entry that matches by identity or by name.
     */
    private static boolean keyMappingVisibleInOptions(Minecraft client, KeyMapping target) {
        if (client == null || client.options == null || target == null) return false;
        for (Field field : allFields(client.options.getClass())) {
            try {
                field.setAccessible(true);
                Object value = field.get(client.options);
                if (value instanceof KeyMapping[] array) {
                    for (KeyMapping keyMapping : array) {
                        if (sameKeyMapping(keyMapping, target)) return true;
                    }
                } else if (value instanceof List<?> list) {
                    for (Object item : list) {
                        if (item instanceof KeyMapping keyMapping && sameKeyMapping(keyMapping, target)) return true;
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    private static boolean containsKeyMapping(List<KeyMapping> list, KeyMapping target) {
        for (KeyMapping keyMapping : list) {
            if (sameKeyMapping(keyMapping, target)) return true;
        }
        return false;
    }

    private static boolean containsKeyMappingObjectList(List<Object> list, KeyMapping target) {
        for (Object entry : list) {
            if (entry instanceof KeyMapping keyMapping && sameKeyMapping(keyMapping, target)) return true;
        }
        return false;
    }

    /**
     * Two mappings match when they are the same object or share a non-blank name. Two mappings
     * whose names cannot be read never match unless they are the same object.
     */
    private static boolean sameKeyMapping(KeyMapping a, KeyMapping b) {
        if (a == b) return true;
        String aName = keyMappingName(a);
        String bName = keyMappingName(b);
        return !aName.isBlank() && aName.equals(bName);
    }

    /**
     * Tries three getter names, then every field in class order, and returns the first String
     * starting with "key.", for example key.inventorymanager.open_menu. Returns an empty string
     * when nothing matches.
     */
    private static String keyMappingName(KeyMapping keyMapping) {
        if (keyMapping == null) return "";
        String[] methods = new String[] {"getName", "getTranslationKey", "getKeyDescription"};
        for (String methodName : methods) {
            try {
                Method method = keyMapping.getClass().getMethod(methodName);
                method.setAccessible(true);
                Object value = method.invoke(keyMapping);
                if (value instanceof String text && text.startsWith("key.")) return text;
            } catch (Throwable ignored) {
            }
        }

        for (Field field : allFields(keyMapping.getClass())) {
            try {
                field.setAccessible(true);
                Object value = field.get(keyMapping);
                if (value instanceof String text && text.startsWith("key.")) return text;
            } catch (Throwable ignored) {
            }
        }

        return "";
    }

    // Compatibilité : si la touche d'ouverture du menu est sur O, on la migre automatiquement vers I.
    private static void migrateOpenMenuKeyFromOToI() {
        if (openMenuKey == null) return;

        int currentKey = keyCodeFor(openMenuKey, InputConstants.UNKNOWN.getValue());
        if (currentKey == GLFW.GLFW_KEY_O) {
            setKeyBinding("open_menu", GLFW.GLFW_KEY_I);
        }
    }

    /**
     * After a block is broken, the data stored for that position in that dimension is removed from
     * both the chest store and the auto-deposit store. Every error is swallowed so block breaking
     * goes on.
     */
    private static void registerBrokenContainerCleanup() {
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            try {
                Minecraft minecraft = Minecraft.getInstance();
                if (minecraft == null || world == null || pos == null) return;

                String dimensionId = dimensionId(world);
                ChestDataManager.removeChestAt(minecraft, dimensionId, pos);
                AutoDepositManager.clearChestAt(minecraft, dimensionId, pos);
            } catch (Throwable ignored) {
                // Nettoyage silencieux volontaire : ne doit jamais casser le minage.
            }
        });
    }

    /**
     * Records the position of any clicked block that has a block entity, not only chests. It
     * always returns PASS so the normal interaction still takes place.
     */
    private static void registerOpenedContainerCapture() {
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            try {
                Minecraft minecraft = Minecraft.getInstance();
                if (minecraft == null || player == null || world == null || hitResult == null) return InteractionResult.PASS;

                BlockEntity blockEntity = world.getBlockEntity(hitResult.getBlockPos());
                if (blockEntity != null) {
                    ChestDataManager.rememberOpenedContainer(
                            minecraft,
                            dimensionId(world),
                            hitResult.getBlockPos()
                    );
                }
            } catch (Throwable ignored) {
                // La capture ne doit jamais bloquer l'interaction normale.
            }
            return InteractionResult.PASS;
        });
    }

    /**
     * Uses the dimension's location string when it can be read, and the raw dimension text
     * otherwise. Every world that is not a Level shares "unknown_dimension".
     */
    private static String dimensionId(Object world) {
        try {
            ResourceKey<Level> dimension = world instanceof Level level ? level.dimension() : null;
            Object location = dimension == null ? null : dimension.location();
            if (location != null) return location.toString();

            // Repli : representation brute de la dimension.
            if (dimension == null) return "unknown_dimension";
            return dimension.toString();
        } catch (Throwable ignored) {
            return "unknown_dimension";
        }
    }

    /**
     * Screen class names are lowercased and matched by substring, so any container screen whose
     * class name contains chat, options, controls or pause is also excluded.
     */
    private static boolean isSortScreenOpen(Minecraft client) {
        if (client == null || client.player == null || client.screen == null) return false;

        try {
            String screenClass = client.screen.getClass().getName().toLowerCase();

            // On coupe strictement tout raccourci de tri tant que notre écran est ouvert.
            if (screenClass.contains("inventorymanagerscreen")) return false;

            // Ne jamais trier avec R depuis chat/options/controles/menu pause.
            if (screenClass.contains("chat")
                    || screenClass.contains("options")
                    || screenClass.contains("controls")
                    || screenClass.contains("pause")) return false;

            // Inventaire joueur, coffres, furnace, barrel, shulker, etc.
            return client.screen instanceof AbstractContainerScreen<?>;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Drains every queued click so none carries over into later ticks, and returns whether at
     * least one was queued.
     */
    private static boolean consumeAll(KeyMapping keyMapping) {
        if (keyMapping == null) return false;

        boolean pressed = false;
        while (keyMapping.consumeClick()) {
            pressed = true;
        }
        return pressed;
    }

    /**
     * Both results are stored before they are combined, so directPress always runs and its
     * last-down flag updates even when a queued click already counted. A press seen by both paths
     * in the same tick still yields a single true.
     */
    private static boolean keyPressedOnce(Minecraft client, KeyMapping keyMapping, int fallbackKey, char stateKey) {
        boolean consumed = consumeAll(keyMapping);
        boolean direct = directPress(client, keyMapping, fallbackKey, stateKey);
        return consumed || direct;
    }

    /**
     * Edge detection against the flag chosen by stateKey: a key down on two ticks in a row returns
     * true, then false, and a release clears the flag so the next press counts again. A char
     * without a flag compares against false. A missing player, an unbound mapping or a failed read
     * returns false and leaves the flag untouched.
     */
    private static boolean directPress(Minecraft client, KeyMapping keyMapping, int fallbackKey, char stateKey) {
        if (client == null || client.player == null || keyMapping == null) return false;

        int glfwKey = keyCodeFor(keyMapping, InputConstants.UNKNOWN.getValue());
        if (glfwKey == InputConstants.UNKNOWN.getValue()) return false;

        boolean down;
        try {
            down = InputConstants.isKeyDown(client.getWindow(), glfwKey);
        } catch (Throwable ignored) {
            return false;
        }

        boolean last = switch (stateKey) {
            case 'B' -> lastBDown;
            case 'D' -> lastDDown;
            case 'F' -> lastFDown;
            case 'R' -> lastRDown;
            case 'V' -> lastVDown;
            default -> false;
        };

        switch (stateKey) {
            case 'B' -> lastBDown = down;
            case 'D' -> lastDDown = down;
            case 'F' -> lastFDown = down;
            case 'R' -> lastRDown = down;
            case 'V' -> lastVDown = down;
            default -> {
            }
        }

        return down && !last;
    }

    /**
     * True only when the event's key code equals the search mapping's binding and Ctrl is held.
     * Ctrl is taken from the event's modifiers or else from the live keyboard; for example, F with
     * modifiers 2 matches because GLFW_MOD_CONTROL is 2. An unbound search key never matches.
     */
    public static boolean isToggleItemSearchKeyEvent(Object keyEvent) {
        if (keyEvent == null || toggleItemSearchKey == null) return false;

        // Touche reservee au menu : par defaut F. Si le joueur change cette touche dans
        // Minecraft/Fabric, le listener utilise automatiquement la nouvelle valeur.
        int mappedKey = keyCodeFor(toggleItemSearchKey, InputConstants.UNKNOWN.getValue());
        if (mappedKey == InputConstants.UNKNOWN.getValue()) return false;

        int eventKey = keyCodeFromEvent(keyEvent);
        if (eventKey != mappedKey) return false;

        // On accepte seulement Ctrl + touche : modificateur de l'evenement ou etat du clavier.
        if (keyEventHasControl(keyEvent)) return true;

        Minecraft minecraft = Minecraft.getInstance();
        return isControlDown(minecraft);
    }

    /**
     * Tries four getter names and then two fields, returning the first numeric value, or -1 when
     * none is found.
     */
    private static int keyCodeFromEvent(Object keyEvent) {
        if (keyEvent == null) return -1;

        String[] methodNames = new String[] {"key", "getKey", "keyCode", "getKeyCode"};
        for (String methodName : methodNames) {
            try {
                Method method = keyEvent.getClass().getMethod(methodName);
                method.setAccessible(true);
                Object value = method.invoke(keyEvent);
                if (value instanceof Number number) return number.intValue();
            } catch (Throwable ignored) {
            }
        }

        String[] fieldNames = new String[] {"key", "keyCode"};
        for (String fieldName : fieldNames) {
            try {
                Field field = findField(keyEvent.getClass(), fieldName);
                if (field == null) continue;
                field.setAccessible(true);
                Object value = field.get(keyEvent);
                if (value instanceof Number number) return number.intValue();
            } catch (Throwable ignored) {
            }
        }

        return -1;
    }

    private static boolean keyEventHasControl(Object keyEvent) {
        int modifiers = keyEventModifiers(keyEvent);
        return (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
    }

    /**
     * Uses the same lookup order as keyCodeFromEvent. A result of 0 means no Ctrl bit, so a
     * missing modifier value falls through to the live keyboard check.
     */
    private static int keyEventModifiers(Object keyEvent) {
        if (keyEvent == null) return 0;

        String[] methodNames = new String[] {"modifiers", "getModifiers", "mods", "getMods"};
        for (String methodName : methodNames) {
            try {
                Method method = keyEvent.getClass().getMethod(methodName);
                method.setAccessible(true);
                Object value = method.invoke(keyEvent);
                if (value instanceof Number number) return number.intValue();
            } catch (Throwable ignored) {
            }
        }

        String[] fieldNames = new String[] {"modifiers", "mods"};
        for (String fieldName : fieldNames) {
            try {
                Field field = findField(keyEvent.getClass(), fieldName);
                if (field == null) continue;
                field.setAccessible(true);
                Object value = field.get(keyEvent);
                if (value instanceof Number number) return number.intValue();
            } catch (Throwable ignored) {
            }
        }

        return 0;
    }

    // Nom affiché de la touche associée à une action éditable.
    public static String keyBindingDisplayName(String id) {
        KeyMapping keyMapping = keyMappingById(id);
        if (keyMapping == null) return "-";

        // La recherche d'objets s'affiche en Ctrl + touche.
        if ("toggle_item_search".equals(id)) {
            int code = keyCodeFor(keyMapping, InputConstants.UNKNOWN.getValue());
            String name = keyNameForCode(code);
            return "-".equals(name) ? name : "Ctrl + " + name;
        }

        try {
            Object component = callNoArg(keyMapping, "getTranslatedKeyMessage");
            if (component instanceof Component text) return text.getString();
            if (component != null) return component.toString();
        } catch (Throwable ignored) {
            // Fallback ci-dessous.
        }

        int code = keyCodeFor(keyMapping, InputConstants.UNKNOWN.getValue());
        return keyNameForCode(code);
    }

    /**
     * Tries setKey by reflection with the exact runtime type of the new key, then a direct call.
     * Either way the edge flags are cleared and the options saved, even if both attempts failed;
     * passing UNKNOWN's value unbinds the key.
     */
    public static void setKeyBinding(String id, int glfwKey) {
        KeyMapping keyMapping = keyMappingById(id);
        if (keyMapping == null) return;

        // On utilise la meme API que Minecraft avec le nouveau code clavier capté.
        try {
            Object key = InputConstants.Type.KEYSYM.getOrCreate(glfwKey);
            Method setKey = keyMapping.getClass().getMethod("setKey", key.getClass());
            setKey.setAccessible(true);
            setKey.invoke(keyMapping, key);
        } catch (Throwable ignored) {
            try {
                keyMapping.setKey(InputConstants.Type.KEYSYM.getOrCreate(glfwKey));
            } catch (Throwable throwable) {
                // On évite de casser l'interface si la version du mapping change encore.
                System.out.println("[Inventory Manager] Modification touche impossible : " + throwable.getClass().getSimpleName());
            }
        }

        resetDirectKeyStates();
        saveKeyMappings();
    }

    /**
     * Clearing the flags stops a key held under the old binding from hiding the first press of the
     * new one. A key still held can then count as pressed once more on the next tick.
     */
    private static void resetDirectKeyStates() {
        lastRDown = false;
        lastVDown = false;
        lastBDown = false;
        lastDDown = false;
        lastFDown = false;
    }

    /**
     * Unbinding goes through setKeyBinding, so it also resets the edge flags and saves.
     */
    public static void clearKeyBinding(String id) {
        setKeyBinding(id, InputConstants.UNKNOWN.getValue());
    }

    /**
     * Returns a fresh array on each call. The ids match the cases in keyMappingById and
     * editableKeyBindingTranslationKey.
     */
    public static String[] editableKeyBindingIds() {
        return new String[]{
                "open_menu",
                "sort_inventory",
                "toggle_favorite",
                "apply_favorites",
                "toggle_auto_deposit",
                "toggle_item_search"
        };
    }

    /**
     * Unknown ids share a fallback translation key. A null id throws, as any switch on a null
     * String does.
     */
    public static String editableKeyBindingTranslationKey(String id) {
        return switch (id) {
            case "open_menu" -> "inventorymanager.keybind.open_menu";
            case "sort_inventory" -> "inventorymanager.keybind.sort_inventory";
            case "toggle_favorite" -> "inventorymanager.keybind.toggle_favorite";
            case "apply_favorites" -> "inventorymanager.keybind.apply_favorites";
            case "toggle_auto_deposit" -> "inventorymanager.keybind.toggle_auto_deposit";
            case "toggle_item_search" -> "inventorymanager.keybind.toggle_item_search";
            default -> "inventorymanager.keybind.unknown";
        };
    }

    /**
     * A null or unknown id gives null, which the public callers treat as nothing to change, or
     * display as "-".
     */
    private static KeyMapping keyMappingById(String id) {
        if (id == null) return null;
        return switch (id) {
            case "open_menu" -> openMenuKey;
            case "sort_inventory" -> sortInventoryKey;
            case "toggle_favorite" -> toggleFavoriteKey;
            case "apply_favorites" -> applyFavoritesKey;
            case "toggle_auto_deposit" -> toggleAutoDepositKey;
            case "toggle_item_search" -> toggleItemSearchKey;
            default -> null;
        };
    }

    /**
     * Rebuilds the key lookup, then writes the options. Each step fails silently on its own, so a
     * failed rebuild does not prevent the save.
     */
    private static void saveKeyMappings() {
        try {
            KeyMapping.resetMapping();
        } catch (Throwable ignored) {
        }

        try {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft != null && minecraft.options != null) {
                minecraft.options.save();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Tries getKey first, whose key, UNKNOWN included, is the answer; only when it gives none
     * falls back to the first field holding an object whose getValue or value gives a known code.
     * Returns fallbackCode only when nothing readable is found, and UNKNOWN when keyMapping is null.
     */
    private static int keyCodeFor(KeyMapping keyMapping, int fallbackCode) {
        if (keyMapping == null) return InputConstants.UNKNOWN.getValue();

        Object key = callNoArg(keyMapping, "getKey");
        int value = inputKeyValue(key);
        // A non-null key object ends the search even when its code is UNKNOWN. An unbound mapping
        // is therefore reported as unbound rather than read from another field.
        if (key != null) return value;

        for (Field field : allFields(keyMapping.getClass())) {
            try {
                field.setAccessible(true);
                Object fieldValue = field.get(keyMapping);
                int fieldKey = inputKeyValue(fieldValue);
                if (fieldKey != InputConstants.UNKNOWN.getValue()) return fieldKey;
            } catch (Throwable ignored) {
            }
        }

        return fallbackCode;
    }

    /**
     * Reads getValue, then value, through public methods; anything else, including null, counts as
     * UNKNOWN.
     */
    private static int inputKeyValue(Object key) {
        if (key == null) return InputConstants.UNKNOWN.getValue();

        Object value = callNoArg(key, "getValue");
        if (value instanceof Number number) return number.intValue();

        value = callNoArg(key, "value");
        if (value instanceof Number number) return number.intValue();

        return InputConstants.UNKNOWN.getValue();
    }

    /**
     * Returns subclass fields first, then each superclass in turn, excluding Object's.
     */
    private static Field[] allFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        Class<?> current = type;
        while (current != null && current != Object.class) {
            for (Field field : current.getDeclaredFields()) {
                fields.add(field);
            }
            current = current.getSuperclass();
        }
        return fields.toArray(new Field[0]);
    }

    /**
     * Printable keys use GLFW's layout-aware name in upper case, so a key named "f" shows as F. A
     * few other keys get fixed French labels, every remaining code shows as KEY followed by the
     * number, and an unbound key shows as "-".
     */
    private static String keyNameForCode(int code) {
        if (code == InputConstants.UNKNOWN.getValue()) return "-";

        try {
            String name = GLFW.glfwGetKeyName(code, 0);
            if (name != null && !name.isBlank()) return name.toUpperCase();
        } catch (Throwable ignored) {
        }

        return switch (code) {
            case GLFW.GLFW_KEY_SPACE -> "ESPACE";
            case GLFW.GLFW_KEY_ESCAPE -> "ÉCHAP";
            case GLFW.GLFW_KEY_ENTER -> "ENTRÉE";
            case GLFW.GLFW_KEY_TAB -> "TAB";
            case GLFW.GLFW_KEY_BACKSPACE -> "RETOUR";
            case GLFW.GLFW_KEY_DELETE -> "SUPPR";
            case GLFW.GLFW_KEY_LEFT_SHIFT -> "MAJ GAUCHE";
            case GLFW.GLFW_KEY_RIGHT_SHIFT -> "MAJ DROITE";
            case GLFW.GLFW_KEY_LEFT_CONTROL -> "CTRL GAUCHE";
            case GLFW.GLFW_KEY_RIGHT_CONTROL -> "CTRL DROITE";
            case GLFW.GLFW_KEY_LEFT_ALT -> "ALT GAUCHE";
            case GLFW.GLFW_KEY_RIGHT_ALT -> "ALT DROITE";
            default -> "KEY " + code;
        };
    }

    /**
     * Treats a screen as text entry when its focused element's class name contains one of four
     * substrings, so any focused widget with "search" in its name counts. Any failure means not
     * typing.
     */
    private static boolean isTypingInTextField(Minecraft client) {
        if (client == null || client.screen == null) return false;

        try {
            Object focused = callNoArg(client.screen, "getFocused");
            if (focused == null) return false;

            String className = focused.getClass().getName().toLowerCase();
            return className.contains("editbox")
                    || className.contains("textfield")
                    || className.contains("textinput")
                    || className.contains("search");
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Only public methods, inherited ones included, are found. A missing method, a null return and
     * a thrown exception all give null, so callers cannot tell them apart.
     */
    private static Object callNoArg(Object target, String methodName) {
        if (target == null || methodName == null || methodName.isBlank()) return null;
        try {
            Method method = target.getClass().getMethod(methodName);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Reads the live keyboard state of either Ctrl key, not the event. Returns false when the
     * client is missing or the read throws.
     */
    private static boolean isControlDown(Minecraft client) {
        try {
            return client != null
                    && (InputConstants.isKeyDown(client.getWindow(), GLFW.GLFW_KEY_LEFT_CONTROL)
                    || InputConstants.isKeyDown(client.getWindow(), GLFW.GLFW_KEY_RIGHT_CONTROL));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Same live read for either Shift key; a null client throws inside the try and yields false.
     */
    private static boolean isShiftDown(Minecraft client) {
        try {
            return InputConstants.isKeyDown(client.getWindow(), GLFW.GLFW_KEY_LEFT_SHIFT)
                    || InputConstants.isKeyDown(client.getWindow(), GLFW.GLFW_KEY_RIGHT_SHIFT);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
