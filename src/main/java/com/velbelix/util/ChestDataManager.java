/*
 * Keeps a table of chest labels (name, icon id, icon rotation, icon placement) keyed by dimension
 * and block coordinates. The table is read once from a semicolon-separated text file and the whole
 * file is rewritten after every change. Lookups first call load, then pick a position: the
 * container remembered as last opened, else the block under the crosshair, else the player's own
 * block. At that position an exact key match wins, then a labelled west/east/north/south
 * neighbour, and otherwise a blank entry that is not stored. The save methods rebuild the key,
 * drop entries with neither name nor icon, and persist. Game objects are read by reflection, and
 * any failure falls back to a default.
 */
package com.velbelix.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class ChestDataManager {
    /**
     * Every member is static, so all callers share the one map and the remembered-container fields
     * below.
     */
    private ChestDataManager() {
    }

    /**
     * key has the form built by key(), "dimension:x:y:z". An empty name and an empty iconId
     * together mean the entry has no data. After normalization, rotation is a multiple of 45 from
     * 0 to 315 and iconPlacement is one of the eight placement words.
     */
    public record ChestEntry(
            String key,
            String dimension,
            int x,
            int y,
            int z,
            String name,
            String iconId,
            int rotation,
            String iconPlacement
    ) {
    }

    /**
     * Insertion-ordered, so save writes lines in the order they were loaded or first added, and
     * allChests keeps that order. load keeps every parsed line, but save writes only entries with
     * a name or an icon.
     */
    private static final Map<String, ChestEntry> CHESTS = new LinkedHashMap<>();
    /**
     * Set to true before the file is read, so a missing or unreadable file is not retried until
     * clearCache resets it.
     */
    private static boolean loaded = false;
    /**
     * An empty value means "use the current dimension" wherever the remembered container is
     * resolved.
     */
    private static String lastOpenedContainerDimension = "";
    /**
     * Set by rememberOpenedContainer and by the positional currentOpenedContainerEntry. Cleared by
     * clearCache and by removeChestAt on a matching position. currentChestEntry prefers it over
     * the crosshair.
     */
    private static BlockPos lastOpenedContainerPos = null;


    /**
     * Does not call load and only updates the remembered container. When the block entity check
     * fails or throws, the previous values are kept or overwritten as described at each step.
     */
    public static void rememberOpenedContainer(Minecraft minecraft, String dimension, BlockPos pos) {
        if (minecraft == null || pos == null) {
            return;
        }

        // A null or blank dimension is replaced by the current one before normalizing, so the
        // stored dimension is never blank when a level or player can be read.
        String cleanDimension = normalizeDimension(dimension == null || dimension.isBlank() ? currentDimension(minecraft) : dimension.trim());
        try {
            if (minecraft.level != null) {
                BlockEntity blockEntity = minecraft.level.getBlockEntity(pos);
                // Opening a non-container block returns early, so the previously remembered
                // container stays in place. If the level is null, the check is skipped and the
                // position is recorded.
                if (!(blockEntity instanceof Container)) {
                    return;
                }
            }
        } catch (Throwable ignored) {
            // Anti-crash : si l'API change, on garde quand même la dernière position ouverte.
        }

        lastOpenedContainerDimension = cleanDimension;
        // immutable() keeps the remembered position stable even if the caller later moves a
        // mutable position object.
        lastOpenedContainerPos = pos.immutable();
    }

    /**
     * Returns null when there is no player or when a loaded level shows something other than a
     * Container at pos. Otherwise it remembers pos as the opened container and resolves an entry
     * for it.
     */
    public static ChestEntry currentOpenedContainerEntry(Minecraft minecraft, String dimension, BlockPos pos) {
        if (minecraft == null || minecraft.player == null || pos == null) {
            return null;
        }

        load(minecraft);

        String cleanDimension = normalizeDimension(dimension == null || dimension.isBlank() ? currentDimension(minecraft) : dimension.trim());
        String cleanKey = key(cleanDimension, pos.getX(), pos.getY(), pos.getZ());

        try {
            if (minecraft.level != null) {
                BlockEntity blockEntity = minecraft.level.getBlockEntity(pos);
                if (!(blockEntity instanceof Container)) {
                    return null;
                }
            }
        } catch (Throwable ignored) {
            // Anti-crash : si l'API block entity change, on permet quand même l'enregistrement.
        }

        lastOpenedContainerDimension = cleanDimension;
        lastOpenedContainerPos = pos.immutable();

        // An exact key match wins, so a labelled half of a double chest keeps its own data even
        // when its neighbour is also labelled.
        ChestEntry existing = CHESTS.get(cleanKey);
        if (existing != null) {
            return existing;
        }

        ChestEntry adjacent = adjacentChestEntry(cleanDimension, pos.getX(), pos.getY(), pos.getZ());
        if (adjacent != null) {
            return adjacent;
        }

        // The blank entry is not put in CHESTS. Nothing is stored until one of the save methods
        // receives it with a name or an icon.
        return new ChestEntry(cleanKey, cleanDimension, pos.getX(), pos.getY(), pos.getZ(), "", "", 0, defaultIconPlacement());
    }

    /**
     * Resolves only the remembered container. It returns null when nothing is remembered, when the
     * level is null, when the block is no longer a Container, or when anything throws, and it
     * never falls back to the crosshair.
     */
    public static ChestEntry currentOpenedContainerEntry(Minecraft minecraft) {
        if (minecraft == null || minecraft.player == null) {
            return null;
        }
        load(minecraft);
        if (lastOpenedContainerPos == null || minecraft.level == null) {
            return null;
        }

        // A blank remembered dimension, as left by rememberOpenedContainer when no dimension could
        // be read, resolves to the current dimension here.
        String dimension = normalizeDimension(lastOpenedContainerDimension == null || lastOpenedContainerDimension.isBlank()
                ? currentDimension(minecraft)
                : lastOpenedContainerDimension);

        try {
            BlockEntity blockEntity = minecraft.level.getBlockEntity(lastOpenedContainerPos);
            if (!(blockEntity instanceof Container)) {
                return null;
            }
            String key = key(dimension, lastOpenedContainerPos.getX(), lastOpenedContainerPos.getY(), lastOpenedContainerPos.getZ());
            ChestEntry existing = CHESTS.get(key);
            if (existing != null) {
                return existing;
            }
            ChestEntry adjacent = adjacentChestEntry(dimension, lastOpenedContainerPos.getX(), lastOpenedContainerPos.getY(), lastOpenedContainerPos.getZ());
            if (adjacent != null) {
                return adjacent;
            }
            return new ChestEntry(key, dimension, lastOpenedContainerPos.getX(), lastOpenedContainerPos.getY(), lastOpenedContainerPos.getZ(), "", "", 0, defaultIconPlacement());
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Resolution order: the remembered container if it is still a Container, then the crosshair
     * block, then the block the player stands in. Returns null only without a player or when no
     * position can be read.
     */
    public static ChestEntry currentChestEntry(Minecraft minecraft) {
        if (minecraft == null || minecraft.player == null) {
            return null;
        }

        load(minecraft);
        cleanupMissingNearbyChests(minecraft);

        if (lastOpenedContainerPos != null && minecraft.level != null) {
            try {
                BlockEntity opened = minecraft.level.getBlockEntity(lastOpenedContainerPos);
                // If the remembered block is gone or replaced, control drops to the crosshair
                // lookup instead of returning null.
                if (opened instanceof Container) {
                    String openedDimension = normalizeDimension(lastOpenedContainerDimension == null || lastOpenedContainerDimension.isBlank()
                            ? currentDimension(minecraft)
                            : lastOpenedContainerDimension);
                    String openedKey = key(openedDimension, lastOpenedContainerPos.getX(), lastOpenedContainerPos.getY(), lastOpenedContainerPos.getZ());
                    ChestEntry openedExisting = CHESTS.get(openedKey);
                    if (openedExisting != null) {
                        return openedExisting;
                    }
                    ChestEntry openedAdjacent = adjacentChestEntry(openedDimension, lastOpenedContainerPos.getX(), lastOpenedContainerPos.getY(), lastOpenedContainerPos.getZ());
                    if (openedAdjacent != null) {
                        return openedAdjacent;
                    }
                    return new ChestEntry(openedKey, openedDimension, lastOpenedContainerPos.getX(), lastOpenedContainerPos.getY(), lastOpenedContainerPos.getZ(), "", "", 0, defaultIconPlacement());
                }
            } catch (Throwable ignored) {
                // Anti-crash : si l'API block entity change, on retombe sur le bloc visé ou la position du joueur.
            }
        }

        String dimension = normalizeDimension(currentDimension(minecraft));
        // Null when there is no hit or reflection fails. In that case the player's own block
        // position is used instead.
        int[] pos = currentLookedBlockPos(minecraft);
        if (pos == null) {
            pos = fallbackPlayerBlockPos(minecraft);
        }
        if (pos == null) {
            return null;
        }

        String key = key(dimension, pos[0], pos[1], pos[2]);
        ChestEntry existing = CHESTS.get(key);
        if (existing != null) {
            return existing;
        }

        // The same neighbour rule as for an opened container applies, so aiming at the unlabelled
        // half of a double chest shows the labelled half's data.
        ChestEntry adjacent = adjacentChestEntry(dimension, pos[0], pos[1], pos[2]);
        if (adjacent != null) {
            return adjacent;
        }

        // Aucune donnée enregistrée : entrée vide à cette position.
        return new ChestEntry(key, dimension, pos[0], pos[1], pos[2], "", "", 0, defaultIconPlacement());
    }

    /**
     * Gère les coffres doubles : si un coffre voisin (ouest, est, nord, sud) a des données
     * personnalisées (nom ou icône), on réutilise ce coffre voisin.
     */
    private static ChestEntry adjacentChestEntry(String dimension, int x, int y, int z) {
        // Only the same y level is checked, and the first neighbour with data wins in the order
        // west, east, north, south. Example: the chest at (10,64,5) is labelled and (11,64,5) has
        // no entry. Looking up (11,64,5) finds the west key at x=10 and returns that entry, with
        // its key and coordinates, so a later save updates (10,64,5).
        dimension = normalizeDimension(dimension);

        ChestEntry west = CHESTS.get(key(dimension, x - 1, y, z));
        if (hasData(west)) {
            return west;
        }
        ChestEntry east = CHESTS.get(key(dimension, x + 1, y, z));
        if (hasData(east)) {
            return east;
        }
        ChestEntry north = CHESTS.get(key(dimension, x, y, z - 1));
        if (hasData(north)) {
            return north;
        }
        ChestEntry south = CHESTS.get(key(dimension, x, y, z + 1));
        if (hasData(south)) {
            return south;
        }
        return null;
    }

    /**
     * Whitespace-only names and icons count as empty, matching the trim applied by the save
     * methods.
     */
    private static boolean hasData(ChestEntry entry) {
        return entry != null && (!safe(entry.name()).trim().isBlank() || !safe(entry.iconId()).trim().isBlank());
    }

    /**
     * Each accessor runs the full currentChestEntry lookup again. A null entry gives "", 0 or the
     * default placement.
     */
    public static String currentChestName(Minecraft minecraft) {
        ChestEntry entry = currentChestEntry(minecraft);
        return entry == null ? "" : safe(entry.name());
    }

    public static String currentChestIconId(Minecraft minecraft) {
        ChestEntry entry = currentChestEntry(minecraft);
        return entry == null ? "" : safe(entry.iconId());
    }

    public static int currentChestIconRotation(Minecraft minecraft) {
        ChestEntry entry = currentChestEntry(minecraft);
        return entry == null ? 0 : normalizeRotation(entry.rotation());
    }

    public static String currentChestIconPlacement(Minecraft minecraft) {
        ChestEntry entry = currentChestEntry(minecraft);
        return entry == null ? defaultIconPlacement() : normalizeIconPlacement(entry.iconPlacement());
    }

    /**
     * Replaces only the icon. The name, rotation and placement are taken from the entry and
     * normalized.
     */
    public static void saveChestIconId(Minecraft minecraft, ChestEntry entry, String iconId) {
        if (minecraft == null || entry == null) {
            return;
        }

        load(minecraft);

        String cleanedIcon = iconId == null ? "" : iconId.trim();
        String dimension = normalizeDimension(entry.dimension() == null || entry.dimension().isBlank() ? currentDimension(minecraft) : entry.dimension());
        // The key is rebuilt from the normalized dimension and coordinates, so an entry carrying
        // an odd or stale key is filed under its canonical key.
        String canonicalKey = key(dimension, entry.x(), entry.y(), entry.z());

        ChestEntry updated = new ChestEntry(
                canonicalKey,
                dimension,
                entry.x(),
                entry.y(),
                entry.z(),
                safe(entry.name()).trim(),
                cleanedIcon,
                normalizeRotation(entry.rotation()),
                normalizeIconPlacement(entry.iconPlacement())
        );

        // The old key is dropped when it differs, so the same chest is not stored under two keys.
        if (entry.key() != null && !entry.key().equals(canonicalKey)) {
            CHESTS.remove(entry.key());
        }

        // Clearing both name and icon deletes the entry instead of storing an empty one.
        if (updated.name().isBlank() && cleanedIcon.isBlank()) {
            CHESTS.remove(updated.key());
        } else {
            CHESTS.put(updated.key(), updated);
        }

        // save rewrites the whole file synchronously on every call.
        save(minecraft);
    }

    /**
     * Replaces both name and icon. Rotation and placement are kept from the entry.
     */
    public static void saveChestNameAndIcon(Minecraft minecraft, ChestEntry entry, String name, String iconId) {
        if (minecraft == null || entry == null) {
            return;
        }

        load(minecraft);

        String cleanedName = name == null ? "" : name.trim();
        String cleanedIcon = iconId == null ? "" : iconId.trim();
        String dimension = normalizeDimension(entry.dimension() == null || entry.dimension().isBlank() ? currentDimension(minecraft) : entry.dimension());
        String canonicalKey = key(dimension, entry.x(), entry.y(), entry.z());

        ChestEntry updated = new ChestEntry(
                canonicalKey,
                dimension,
                entry.x(),
                entry.y(),
                entry.z(),
                cleanedName,
                cleanedIcon,
                normalizeRotation(entry.rotation()),
                normalizeIconPlacement(entry.iconPlacement())
        );

        if (entry.key() != null && !entry.key().equals(canonicalKey)) {
            CHESTS.remove(entry.key());
        }

        if (cleanedName.isBlank() && cleanedIcon.isBlank()) {
            CHESTS.remove(updated.key());
        } else {
            CHESTS.put(updated.key(), updated);
        }

        save(minecraft);
    }



    /**
     * Also replaces the rotation. For example, 100 is stored as 90 and -30 as 315.
     */
    public static void saveChestNameAndIcon(Minecraft minecraft, ChestEntry entry, String name, String iconId, int rotation) {
        if (minecraft == null || entry == null) {
            return;
        }

        load(minecraft);

        String cleanedName = name == null ? "" : name.trim();
        String cleanedIcon = iconId == null ? "" : iconId.trim();
        String dimension = normalizeDimension(entry.dimension() == null || entry.dimension().isBlank() ? currentDimension(minecraft) : entry.dimension());
        String canonicalKey = key(dimension, entry.x(), entry.y(), entry.z());

        ChestEntry updated = new ChestEntry(
                canonicalKey,
                dimension,
                entry.x(),
                entry.y(),
                entry.z(),
                cleanedName,
                cleanedIcon,
                normalizeRotation(rotation),
                normalizeIconPlacement(entry.iconPlacement())
        );

        if (entry.key() != null && !entry.key().equals(canonicalKey)) {
            CHESTS.remove(entry.key());
        }

        if (cleanedName.isBlank() && cleanedIcon.isBlank()) {
            CHESTS.remove(updated.key());
        } else {
            CHESTS.put(updated.key(), updated);
        }

        save(minecraft);
    }

    /**
     * Also replaces the placement. Unknown placement words become "front".
     */
    public static void saveChestNameAndIcon(Minecraft minecraft, ChestEntry entry, String name, String iconId, int rotation, String iconPlacement) {
        if (minecraft == null || entry == null) {
            return;
        }

        load(minecraft);

        String cleanedName = name == null ? "" : name.trim();
        String cleanedIcon = iconId == null ? "" : iconId.trim();
        String cleanedPlacement = normalizeIconPlacement(iconPlacement);
        String dimension = normalizeDimension(entry.dimension() == null || entry.dimension().isBlank() ? currentDimension(minecraft) : entry.dimension());
        String canonicalKey = key(dimension, entry.x(), entry.y(), entry.z());

        ChestEntry updated = new ChestEntry(
                canonicalKey,
                dimension,
                entry.x(),
                entry.y(),
                entry.z(),
                cleanedName,
                cleanedIcon,
                normalizeRotation(rotation),
                cleanedPlacement
        );

        if (entry.key() != null && !entry.key().equals(canonicalKey)) {
            CHESTS.remove(entry.key());
        }

        if (cleanedName.isBlank() && cleanedIcon.isBlank()) {
            CHESTS.remove(updated.key());
        } else {
            CHESTS.put(updated.key(), updated);
        }

        save(minecraft);
    }

    /**
     * Replaces only the name and keeps the entry's icon. The emptiness check below therefore uses
     * the same trimmed icon that goes into updated.
     */
    public static void saveChestName(Minecraft minecraft, ChestEntry entry, String name) {
        if (minecraft == null || entry == null) {
            return;
        }

        load(minecraft);

        String cleaned = name == null ? "" : name.trim();
        String dimension = normalizeDimension(entry.dimension() == null || entry.dimension().isBlank() ? currentDimension(minecraft) : entry.dimension());
        String canonicalKey = key(dimension, entry.x(), entry.y(), entry.z());

        ChestEntry updated = new ChestEntry(
                canonicalKey,
                dimension,
                entry.x(),
                entry.y(),
                entry.z(),
                cleaned,
                safe(entry.iconId()).trim(),
                normalizeRotation(entry.rotation()),
                normalizeIconPlacement(entry.iconPlacement())
        );

        if (entry.key() != null && !entry.key().equals(canonicalKey)) {
            CHESTS.remove(entry.key());
        }

        if (cleaned.isBlank() && safe(entry.iconId()).trim().isBlank()) {
            CHESTS.remove(updated.key());
        } else {
            CHESTS.put(updated.key(), updated);
        }

        save(minecraft);
    }

    /**
     * Returns a copy, so callers can iterate it while save methods change CHESTS, and edits to the
     * copy are not stored.
     */
    public static Map<String, ChestEntry> allChests(Minecraft minecraft) {
        load(minecraft);
        cleanupMissingNearbyChests(minecraft);
        return new LinkedHashMap<>(CHESTS);
    }

    /**
     * Removes both the stored key and the recomputed canonical key, which covers an entry whose
     * key was built differently. It saves even when nothing was removed.
     */
    public static void removeChest(Minecraft minecraft, ChestEntry entry) {
        if (minecraft == null || entry == null) {
            return;
        }

        load(minecraft);

        CHESTS.remove(entry.key());
        CHESTS.remove(key(entry.dimension(), entry.x(), entry.y(), entry.z()));

        save(minecraft);
    }

    /**
     * Removes the exact key, then any entry at the same coordinates whose dimension loosely
     * matches. It writes the file only if something was removed.
     */
    public static void removeChestAt(Minecraft minecraft, String dimension, BlockPos pos) {
        if (minecraft == null || pos == null) {
            return;
        }

        load(minecraft);

        String cleanDimension = normalizeDimension(dimension == null || dimension.isBlank() ? currentDimension(minecraft) : dimension);
        boolean changed = false;

        String exactKey = key(cleanDimension, pos.getX(), pos.getY(), pos.getZ());
        if (CHESTS.remove(exactKey) != null) {
            changed = true;
        }

        // Iterates over a copy of the keys so entries can be removed from CHESTS inside the loop.
        for (String existingKey : new ArrayList<>(CHESTS.keySet())) {
            ChestEntry entry = CHESTS.get(existingKey);
            if (entry == null) {
                continue;
            }
            // sameDimension also accepts a short id, so "overworld" matches entries stored as
            // "minecraft:overworld".
            if (sameDimension(cleanDimension, normalizeDimension(entry.dimension()))
                    && entry.x() == pos.getX()
                    && entry.y() == pos.getY()
                    && entry.z() == pos.getZ()) {
                CHESTS.remove(existingKey);
                changed = true;
            }
        }

        // Compares coordinates only, so the remembered container is forgotten whenever its
        // coordinates equal pos in any dimension.
        if (lastOpenedContainerPos != null && lastOpenedContainerPos.equals(pos)) {
            lastOpenedContainerDimension = "";
            lastOpenedContainerPos = null;
        }

        if (changed) {
            save(minecraft);
        }
    }

    /**
     * The next call that runs load rereads the file. Every change has already been saved, so
     * nothing is lost here.
     */
    public static void clearCache() {
        loaded = false;
        CHESTS.clear();
        lastOpenedContainerDimension = "";
        lastOpenedContainerPos = null;
    }

    private static void cleanupMissingNearbyChests(Minecraft minecraft) {
        // Volontairement vide : la suppression passe par removeChestAt().
    }

    /**
     * Keeps only the id from a bracketed key string. Example: "ResourceKey[minecraft:dimension /
     * minecraft:the_nether]" becomes "minecraft:the_nether". A plain "minecraft:overworld" has no
     * slash and is returned trimmed.
     */
    private static String normalizeDimension(String dimension) {
        if (dimension == null) {
            return "";
        }
        String d = dimension.trim();
        // Forme "...[registre / id]" : on garde seulement l'id entre le dernier '/' et le ']'.
        int slash = d.lastIndexOf('/');
        int endBracket = d.lastIndexOf(']');
        if (slash >= 0 && endBracket > slash) {
            d = d.substring(slash + 1, endBracket).trim();
        }
        return d;
    }

    /**
     * Matches in three steps: exact equality, then a namespace suffix (for example
     * "minecraft:overworld" against "overworld"), then either string containing the other. Null on
     * either side never matches.
     */
    private static boolean sameDimension(String first, String second) {
        if (first == null || second == null) {
            return false;
        }
        if (first.equals(second)) {
            return true;
        }
        if (first.endsWith(":" + second) || second.endsWith(":" + first)) {
            return true;
        }
        return first.contains(second) || second.contains(first);
    }

    /**
     * Line format is "dimension;x;y;z;name[;iconId[;rotation[;iconPlacement]]]". Blank lines and
     * lines starting with '#' are skipped. Lines with fewer than five fields are skipped.
     * Unreadable numbers become 0. A later line with the same key replaces the earlier value but
     * keeps the earlier map position.
     */
    private static void load(Minecraft minecraft) {
        if (loaded) {
            return;
        }
        loaded = true;
        // Starting from an empty map keeps earlier in-memory entries from mixing with the file's
        // contents.
        CHESTS.clear();

        File file = dataFile(minecraft);
        if (!file.exists()) {
            return;
        }

        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }

                // The limit of 8 leaves any extra semicolons in the eighth field. That placement
                // then fails normalization and becomes "front".
                String[] parts = line.split(";", 8);
                if (parts.length < 5) {
                    continue;
                }

                String dimension = normalizeDimension(parts[0].trim());
                int x = parseInt(parts[1], 0);
                int y = parseInt(parts[2], 0);
                int z = parseInt(parts[3], 0);
                String name = parts[4].trim();
                String iconId = parts.length >= 6 ? parts[5].trim() : "";
                int rotation = parts.length >= 7 ? normalizeRotation(parseInt(parts[6], 0)) : 0;
                String iconPlacement = parts.length >= 8 ? normalizeIconPlacement(parts[7]) : defaultIconPlacement();
                String key = key(dimension, x, y, z);
                CHESTS.put(key, new ChestEntry(key, dimension, x, y, z, name, iconId, rotation, iconPlacement));
            }
        } catch (Throwable throwable) {
            System.out.println("[Inventory Manager CHESTS] Lecture impossible : " + throwable.getClass().getSimpleName());
        }
    }

    /**
     * Overwrites the file with two header lines and then one line per entry that has a name or an
     * icon. If writing fails, the change remains in memory only.
     */
    private static void save(Minecraft minecraft) {
        File file = dataFile(minecraft);
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writer.write("# Inventory Manager named chests");
            writer.newLine();
            writer.write("# dimension;x;y;z;name;iconId;rotation;iconPlacement");
            writer.newLine();
            for (ChestEntry entry : CHESTS.values()) {
                if ((entry.name() == null || entry.name().isBlank())
                        && (entry.iconId() == null || entry.iconId().isBlank())) {
                    continue;
                }

                writer.write(entry.dimension());
                writer.write(';');
                writer.write(Integer.toString(entry.x()));
                writer.write(';');
                writer.write(Integer.toString(entry.y()));
                writer.write(';');
                writer.write(Integer.toString(entry.z()));
                writer.write(';');
                // Newlines become spaces and ';' becomes ',', so each name or icon stays on one
                // line and does not shift the fields that load splits.
                writer.write(safe(entry.name()).replace('\n', ' ').replace('\r', ' ').replace(';', ','));
                writer.write(';');
                writer.write(safe(entry.iconId()).replace('\n', ' ').replace('\r', ' ').replace(';', ','));
                writer.write(';');
                writer.write(Integer.toString(normalizeRotation(entry.rotation())));
                writer.write(';');
                writer.write(normalizeIconPlacement(entry.iconPlacement()));
                writer.newLine();
            }
        } catch (Throwable throwable) {
            System.out.println("[Inventory Manager CHESTS] Sauvegarde impossible : " + throwable.getClass().getSimpleName());
        }
    }

    /**
     * Prefers the loader's config directory and falls back to the client's gameDirectory field,
     * then the working directory, each with a "config" subfolder.
     */
    private static File dataFile(Minecraft minecraft) {
        // Fichier stocké dans config/ ; repli sur gameDirectory/config si FabricLoader n'est pas accessible.
        try {
            File configDir = FabricLoader.getInstance().getConfigDir().toFile();
            if (!configDir.exists()) {
                configDir.mkdirs();
            }
            return new File(configDir, "inventorymanager_chests.txt");
        } catch (Throwable ignored) {
            // Anti-crash : fallback sur le dossier du jeu si FabricLoader n'est pas accessible.
        }

        File gameDir = null;
        try {
            Object value = getFieldValue(minecraft, "gameDirectory");
            if (value instanceof File file) {
                gameDir = file;
            }
        } catch (Throwable ignored) {
            // Anti-crash
        }

        if (gameDir == null) {
            gameDir = new File(".");
        }
        File configDir = new File(gameDir, "config");
        if (!configDir.exists()) {
            configDir.mkdirs();
        }
        return new File(configDir, "inventorymanager_chests.txt");
    }

    /**
     * The dimension is normalized again here, so callers may pass a raw or null dimension.
     * Example: ("minecraft:overworld", 10, 64, -3) gives "minecraft:overworld:10:64:-3".
     */
    private static String key(String dimension, int x, int y, int z) {
        return normalizeDimension(safe(dimension)) + ":" + x + ":" + y + ":" + z;
    }

    /**
     * Takes the level from the client, else from the player's level() method or level field. It
     * returns the dimension's location(), or the dimension's toString() when no location can be
     * read. It returns "unknown_dimension" when there is no level or reflection throws.
     */
    private static String currentDimension(Minecraft minecraft) {
        // Anti-crash : lecture de la dimension par réflexion via le niveau ou le joueur.
        try {
            Object level = minecraft.level;
            if (level == null && minecraft.player != null) {
                level = callNoArg(minecraft.player, "level");
                if (level == null) {
                    level = getFieldValue(minecraft.player, "level");
                }
            }
            if (level == null) {
                return "unknown_dimension";
            }
            Object dimension = callNoArg(level, "dimension");
            Object location = callNoArg(dimension, "location");
            if (location != null) {
                return location.toString();
            }
            if (dimension != null) {
                return dimension.toString();
            }
        } catch (Throwable ignored) {
            // Anti-crash
        }
        return "unknown_dimension";
    }

    /**
     * Reads the hitResult field, else crosshairPickEntity, and asks it for getBlockPos. Returns
     * null when either step yields nothing.
     */
    private static int[] currentLookedBlockPos(Minecraft minecraft) {
        // Anti-crash : lecture par réflexion de la position du bloc visé.
        try {
            Object hit = getFieldValue(minecraft, "hitResult");
            if (hit == null) {
                hit = getFieldValue(minecraft, "crosshairPickEntity");
            }
            if (hit == null) {
                return null;
            }

            Object pos = callNoArg(hit, "getBlockPos");
            if (pos == null) {
                return null;
            }

            int x = intCallOrField(pos, "getX", "x", Integer.MIN_VALUE);
            int y = intCallOrField(pos, "getY", "y", Integer.MIN_VALUE);
            int z = intCallOrField(pos, "getZ", "z", Integer.MIN_VALUE);
            // Integer.MIN_VALUE marks an unreadable coordinate. One such coordinate rejects the
            // whole position rather than letting it default to a wrong block.
            if (x == Integer.MIN_VALUE || y == Integer.MIN_VALUE || z == Integer.MIN_VALUE) {
                return null;
            }
            return new int[]{x, y, z};
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Tries blockPosition() and then getBlockPos() on the player. Returns null when neither yields
     * coordinates or anything throws.
     */
    private static int[] fallbackPlayerBlockPos(Minecraft minecraft) {
        try {
            Object player = minecraft.player;
            Object pos = callNoArg(player, "blockPosition");
            if (pos == null) {
                pos = callNoArg(player, "getBlockPos");
            }
            if (pos == null) {
                return null;
            }
            int x = intCallOrField(pos, "getX", "x", Integer.MIN_VALUE);
            int y = intCallOrField(pos, "getY", "y", Integer.MIN_VALUE);
            int z = intCallOrField(pos, "getZ", "z", Integer.MIN_VALUE);
            if (x == Integer.MIN_VALUE || y == Integer.MIN_VALUE || z == Integer.MIN_VALUE) {
                return null;
            }
            return new int[]{x, y, z};
        } catch (Throwable ignored) {
            // Anti-crash
        }
        return null;
    }

    /**
     * Tries the no-argument method first, then the field of the given name. It returns fallback
     * only when neither gives a Number.
     */
    private static int intCallOrField(Object target, String methodName, String fieldName, int fallback) {
        Object value = callNoArg(target, methodName);
        if (value instanceof Number number) {
            return number.intValue();
        }
        value = getFieldValue(target, fieldName);
        if (value instanceof Number fieldNumber) {
            return fieldNumber.intValue();
        }
        return fallback;
    }

    private static String defaultIconPlacement() {
        return "front";
    }

    /**
     * Lowercases the text and turns spaces and hyphens into underscores before matching. For
     * example, "Front-Left" becomes "front_left". The listed French words map to the four main
     * sides, and anything else, null included, becomes "front".
     */
    private static String normalizeIconPlacement(String placement) {
        if (placement == null) {
            return defaultIconPlacement();
        }
        String clean = placement.trim().toLowerCase().replace(' ', '_').replace('-', '_');
        return switch (clean) {
            case "front", "back", "left", "right", "front_left", "front_right", "back_left", "back_right" -> clean;
            case "avant" -> "front";
            case "arriere", "arrière" -> "back";
            case "gauche" -> "left";
            case "droite" -> "right";
            default -> defaultIconPlacement();
        };
    }

    /**
     * Wraps the value into 0..359 and rounds down to a multiple of 45. For example, 405 gives 45,
     * 100 gives 90, and -30 gives 330 and then 315.
     */
    private static int normalizeRotation(int rotation) {
        int value = rotation % 360;
        if (value < 0) {
            value += 360;
        }
        return (value / 45) * 45;
    }

    /**
     * Returns fallback for null, non-numeric or out-of-range text.
     */
    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static String safe(String text) {
        return text == null ? "" : text;
    }

    /**
     * getMethod finds only public methods, inherited ones included. Any failure, including an
     * exception thrown by the method itself, returns null, so null does not tell a missing method
     * from a null result.
     */
    private static Object callNoArg(Object target, String methodName) {
        if (target == null || methodName == null || methodName.isBlank()) {
            return null;
        }
        try {
            Method method = target.getClass().getMethod(methodName);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Uses findField, so private and inherited fields are reachable. Any failure, including an
     * access error from setAccessible, returns null.
     */
    private static Object getFieldValue(Object target, String name) {
        if (target == null || name == null || name.isBlank()) {
            return null;
        }
        try {
            Field field = findField(target.getClass(), name);
            if (field == null) {
                return null;
            }
            field.setAccessible(true);
            return field.get(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Walks from the given class up through its superclasses, so the nearest declaration wins.
     * Returns null once the chain is exhausted.
     */
    private static Field findField(Class<?> type, String name) {
        Class<?> current = type;
        while (current != null) {
            try {
                return current.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }
}
