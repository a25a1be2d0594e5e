/*
 * Holds the mod's feature flags and two block ranges as static fields, stored in a key=value text
 * file under "config". Every getter and setter calls load() first, so the file is read lazily on
 * first use. When no file exists, the defaults are written out. Setters with persist true rewrite
 * the whole file through save(). Ranges are clamped both when set and when read.
 */
package com.velbelix.config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.LinkedHashMap;
import java.util.Map;

public final class InventoryConfig {
	private InventoryConfig() {
	}

	/**
	 * Each flag is reached by a short key ("sortInventory", "zones", …) that get, set and values
	 * map by hand. A new flag must be added to all three switches and to values().
	 */
	public static boolean sortInventoryEnabled = true;
	public static boolean sortChestEnabled = true;
	public static boolean restackEnabled = true;
	public static boolean storeHotbarEnabled = true;
	public static boolean favoritesEnabled = true;
	public static boolean favoriteEditLockEnabled = false;
	public static boolean applyFavoritesEnabled = true;
	public static boolean autoRefillEnabled = true;
	public static boolean shieldEnabled = true;
	public static boolean zonesEnabled = false;
	public static boolean autoDepositEnabled = false;
	// Rayon max en blocs pour le dépôt automatique.
	// Défaut = 3 blocs, configurable à 1..50.
	public static int autoDepositRangeBlocks = 3;

	// Distance d'affichage des icônes de caisse.
	// Défaut : 12 blocs, réglable de 1 à 64 blocs.
	public static int chestIconRenderRangeBlocks = 12;

	/**
	 * Set before reading, so a failed read is never retried. It also stops save() from recursing:
	 * save() calls the range getters, which call load(). The setters load first, so a value set
	 * before any getter is not overwritten by the file or saved over the other stored settings.
	 */
	private static boolean loaded = false;

	public static void load() {
		if (loaded) return;
		loaded = true;
		File file = configFile();
		// A first run writes the current defaults through save(), which also creates the config
		// directory.
		if (!file.exists()) {
			save();
			return;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// Blank lines, "#" comments and lines without "=" are skipped, not treated as
				// errors.
				if (line.isEmpty() || line.startsWith("#") || !line.contains("=")) continue;
				// A limit of 2 keeps later "=" signs in the value: "a=b=c" gives key "a" and value
				// "b=c".
				String[] parts = line.split("=", 2);
				String key = parts[0].trim();
				// Keys other than the two ranges go to set() as booleans. Boolean.parseBoolean
				// accepts only "true" in any case, so "yes" or "1" read as false. Unknown keys
				// fall into set's default branch and are dropped.
				String value = parts[1].trim();
				if ("autoDepositRangeBlocks".equals(key)) {
					// persist false keeps reading from rewriting the file. A value that is not a
					// number keeps the current range, and the setter clamps the rest, so 80
					// becomes 50.
					setAutoDepositRangeBlocks(parseInt(value, autoDepositRangeBlocks), false);
					continue;
				}
				if ("chestIconRenderRangeBlocks".equals(key)) {
					setChestIconRenderRangeBlocks(parseInt(value, chestIconRenderRangeBlocks), false);
					continue;
				}
				set(key, Boolean.parseBoolean(value), false);
			}
		} catch (Throwable throwable) {
			// Only the exception's class name is logged. Lines read before the failure keep their
			// values, and everything after keeps its default.
			System.out.println("[Inventory Manager] Lecture config impossible : " + throwable.getClass().getSimpleName());
		}
	}

	public static void save() {
		File file = configFile();
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) dir.mkdirs();
		// FileWriter truncates the file, so hand-written comments and unknown keys are lost on
		// every save.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
			writer.write("# Inventory Manager settings");
			writer.newLine();
			for (Map.Entry<String, Boolean> entry : values().entrySet()) {
				writer.write(entry.getKey() + "=" + entry.getValue());
				writer.newLine();
			}
			writer.write("autoDepositRangeBlocks=" + autoDepositRangeBlocks());
			writer.newLine();
			writer.write("chestIconRenderRangeBlocks=" + chestIconRenderRangeBlocks());
			writer.newLine();
		} catch (Throwable throwable) {
			System.out.println("[Inventory Manager] Sauvegarde config impossible : " + throwable.getClass().getSimpleName());
		}
	}

	/**
	 * An unknown key reads as false rather than failing.
	 */
	public static boolean get(String key) {
		load();
		return switch (key) {
			case "sortInventory" -> sortInventoryEnabled;
			case "sortChest" -> sortChestEnabled;
			case "restack" -> restackEnabled;
			case "storeHotbar" -> storeHotbarEnabled;
			case "favorites" -> favoritesEnabled;
			case "favoriteEditLock" -> favoriteEditLockEnabled;
			case "applyFavorites" -> applyFavoritesEnabled;
			case "autoRefill" -> autoRefillEnabled;
			case "shield" -> shieldEnabled;
			case "zones" -> zonesEnabled;
			case "autoDeposit" -> autoDepositEnabled;
			default -> false;
		};
	}

	/**
	 * For an unknown key, get gives false and set returns early, so nothing changes and nothing is
	 * saved.
	 */
	public static void toggle(String key) {
		set(key, !get(key), true);
	}

	public static void set(String key, boolean value, boolean persist) {
		load();
		switch (key) {
			case "sortInventory" -> sortInventoryEnabled = value;
			case "sortChest" -> sortChestEnabled = value;
			case "restack" -> restackEnabled = value;
			case "storeHotbar" -> storeHotbarEnabled = value;
			case "favorites" -> favoritesEnabled = value;
			case "favoriteEditLock" -> favoriteEditLockEnabled = value;
			case "applyFavorites" -> applyFavoritesEnabled = value;
			case "autoRefill" -> autoRefillEnabled = value;
			case "shield" -> shieldEnabled = value;
			case "zones" -> zonesEnabled = value;
			case "autoDeposit" -> autoDepositEnabled = value;
			// Returning here skips the save below, so an unknown key never rewrites the file.
			default -> {
				return;
			}
		}
		if (persist) save();
	}

	/**
	 * LinkedHashMap keeps insertion order, so save() writes the flags in the same order every
	 * time. The map is a snapshot: changing it does not change the fields.
	 */
	public static Map<String, Boolean> values() {
		Map<String, Boolean> map = new LinkedHashMap<>();
		map.put("sortInventory", sortInventoryEnabled);
		map.put("sortChest", sortChestEnabled);
		map.put("restack", restackEnabled);
		map.put("storeHotbar", storeHotbarEnabled);
		map.put("favorites", favoritesEnabled);
		map.put("favoriteEditLock", favoriteEditLockEnabled);
		map.put("applyFavorites", applyFavoritesEnabled);
		map.put("autoRefill", autoRefillEnabled);
		map.put("shield", shieldEnabled);
		map.put("zones", zonesEnabled);
		map.put("autoDeposit", autoDepositEnabled);
		return map;
	}


	public static void setAutoDepositRangeBlocks(int value, boolean persist) {
		load();
		// Clamped to 1..50: 0 becomes 1 and 120 becomes 50.
		autoDepositRangeBlocks = Math.max(1, Math.min(50, value));
		if (persist) save();
	}

	public static int autoDepositRangeBlocks() {
		load();
		// The field is public and can be written directly, so the getter clamps again.
		return Math.max(1, Math.min(50, autoDepositRangeBlocks));
	}


	public static void setChestIconRenderRangeBlocks(int value, boolean persist) {
		load();
		// Clamped to 1..64: 100 becomes 64.
		chestIconRenderRangeBlocks = Math.max(1, Math.min(64, value));
		if (persist) save();
	}

	public static int chestIconRenderRangeBlocks() {
		load();
		return Math.max(1, Math.min(64, chestIconRenderRangeBlocks));
	}

	private static int parseInt(String value, int fallback) {
		// The value is trimmed before parsing. Text that is not a number, or a number too big for
		// an int such as "99999999999", returns the fallback.
		try { return Integer.parseInt(value.trim()); } catch (Throwable ignored) { return fallback; }
	}

	private static File configFile() {
		// A relative path, resolved against the process working directory.
		File dir = new File("config");
		return new File(dir, "inventorymanager_settings.properties");
	}
}
