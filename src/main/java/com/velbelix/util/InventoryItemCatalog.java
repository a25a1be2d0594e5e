/*
 * Builds, caches and queries a sorted catalog of the game's items: every entry of the built-in
 * item registry that passes the hide filters, plus generated enchanted-book and coloured potion
 * entries. Each entry gets an internal French category string and a display name. allItems fills
 * the static cache on its first call. categories, itemsForCategory, stackForName and stackForId
 * all read through it, so clearCache is the only way to force a rebuild. Classification passes the
 * lowercased id through an ordered chain of substring and equality predicates in which the first
 * match wins. Search and lookups compare text through normalize, which lowercases, folds common
 * French accents and trims.
 */
package com.velbelix.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class InventoryItemCatalog {
    /**
     * Null before the first allItems call and after clearCache; otherwise it holds the same list
     * object that allItems returns to every caller, not a copy.
     */
    private static List<CatalogItem> cachedItems;

    private InventoryItemCatalog() {}

    /**
     * Category is one of the internal French names produced by categoryFor or by the generators.
     * The id is either a registry key such as "minecraft:stone" or a "generated:" path for
     * synthetic books and potions. The stack is a template: the two stack lookups hand out copies
     * of it.
     */
    public record CatalogItem(String category, String name, String id, ItemStack stack) {}

    /**
     * Builds the catalog on first use: registry items pass the id filter, stack creation and the
     * name filter, then get a category. Generated books and potions are appended next, and the
     * whole list is sorted once before being cached.
     */
    public static List<CatalogItem> allItems() {
        if (cachedItems != null) return cachedItems;

        List<CatalogItem> result = new ArrayList<>();
        // Counts every skipped registry entry whatever the reason; it is used only in the log
        // output below.
        int filtered = 0;
        System.out.println("[Inventory Manager CATALOG] Lecture du registre Minecraft...");

        for (Item item : BuiltInRegistries.ITEM) {
            // The key renders as "namespace:path", for example "minecraft:iron_sword"; every id
            // filter and category rule works on this string.
            String id = BuiltInRegistries.ITEM.getKey(item).toString();
            // The hidden ids include enchanted_book and the three base potion items, which are
            // replaced later by generated variants carrying per-level names and colours.
            if (shouldHideFromCatalog(id)) {
                filtered++;
                continue;
            }

            ItemStack stack;
            // Constructing a stack can throw for some registry entries; such an entry is counted
            // as filtered instead of aborting the whole build.
            try {
                stack = new ItemStack(item);
            } catch (Throwable ignored) {
                filtered++;
                continue;
            }
            if (stack.isEmpty()) {
                filtered++;
                continue;
            }

            // The hover name is the localized name; displayNameFor overrides it only for music
            // discs, the disc fragment and harness ids, and cleanName turns a null or blank name
            // into "Objet inconnu".
            String name = displayNameFor(id, cleanName(stack.getHoverName()));
            // The name check catches entries whose id passed the id filter but whose localized
            // name contains test, debug, command or structure wording.
            if (name.isBlank() || shouldHideFromCatalogName(name)) {
                filtered++;
                continue;
            }

            String category = categoryFor(item, id);
            result.add(new CatalogItem(category, name, id, stack));
        }

        // Generated entries are added before the sort so they are ordered together with registry
        // items of the same category.
        addGeneratedEnchantedBooks(result);
        addGeneratedPotions(result);

        // Sorts by category rank, then by itemSortKey, then by id. The id breaks ties between
        // entries with equal names, so the order does not depend on registry iteration. Example: a
        // "Blocs" item (rank 1) always precedes an "Outils" item (rank 2).
        result.sort(Comparator
                .comparing((CatalogItem i) -> categoryOrder(i.category()))
                .thenComparing(InventoryItemCatalog::itemSortKey)
                .thenComparing(CatalogItem::id));

        // The cache is assigned before logging, so the counts below describe exactly the list that
        // callers receive.
        cachedItems = result;
        System.out.println("[Inventory Manager CATALOG] Items detectes : " + cachedItems.size());
        System.out.println("[Inventory Manager CATALOG] Items filtres : " + filtered);

        // Insertion order is the sorted order, so the per-category log lines come out in
        // categoryOrder sequence.
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (CatalogItem item : cachedItems) counts.put(item.category(), counts.getOrDefault(item.category(), 0) + 1);
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            System.out.println("[Inventory Manager CATALOG] " + entry.getKey() + " : " + entry.getValue());
        }
        return cachedItems;
    }

    /**
     * Clé de traduction de la catégorie.
     * Les catégories internes restent en français, mais l'affichage est traduit.
     */
    public static String categoryTranslationKey(String category) {
        // A null category maps to the unknown key; any string not listed below does too.
        if (category == null) return "inventorymanager.category.unknown";
        return switch (category) {
            // "Tous" is the all-items pseudo-category that itemsForCategory accepts; categoryFor
            // never assigns it to an item.
            case "Tous" -> "inventorymanager.category.all";
            case "Minerais" -> "inventorymanager.category.ores";
            case "Blocs" -> "inventorymanager.category.blocks";
            case "Outils" -> "inventorymanager.category.tools";
            case "Combat" -> "inventorymanager.category.combat";
            case "Déplacement" -> "inventorymanager.category.movement";
            case "Nourriture" -> "inventorymanager.category.food";
            case "Agriculture" -> "inventorymanager.category.agriculture";
            case "Fleurs & teintures" -> "inventorymanager.category.flowers_dyes";
            case "Redstone" -> "inventorymanager.category.redstone";
            case "Lumière" -> "inventorymanager.category.light";
            case "Potions" -> "inventorymanager.category.potions";
            case "Enchantement" -> "inventorymanager.category.enchanting";
            case "Motifs & ornements" -> "inventorymanager.category.patterns_trims";
            case "Musique" -> "inventorymanager.category.music";
            case "Poterie" -> "inventorymanager.category.pottery";
            case "Décoration" -> "inventorymanager.category.decoration";
            case "Drops hostiles" -> "inventorymanager.category.hostile_drops";
            case "Trésors & raretés" -> "inventorymanager.category.treasures";
            case "Divers" -> "inventorymanager.category.misc";
            default -> "inventorymanager.category.unknown";
        };
    }

    /**
     * Resolves the category's translation key to text. If the translation call throws, it falls
     * back to the raw internal name, or to "" for null.
     */
    public static String categoryDisplayName(String category) {
        try {
            return Component.translatable(categoryTranslationKey(category)).getString();
        } catch (Throwable ignored) {
            return category == null ? "" : category;
        }
    }

    /**
     * The next allItems call re-reads the registry and recomputes all names, so translated names
     * follow the language in effect at that moment.
     */
    public static void clearCache() {
        cachedItems = null;
    }

    /**
     * Collects the distinct categories of the cached items, using the map as an insertion-ordered
     * set, then ranks them by categoryOrder. The case-insensitive name only decides between
     * categories that share a rank value. "Tous" is never returned here.
     */
    public static List<String> categories() {
        Map<String, Boolean> map = new LinkedHashMap<>();
        for (CatalogItem item : allItems()) map.put(item.category(), true);
        List<String> categories = new ArrayList<>(map.keySet());
        categories.sort(Comparator
                .comparingInt(InventoryItemCatalog::categoryOrder)
                .thenComparing(String::toString, String.CASE_INSENSITIVE_ORDER));
        return categories;
    }

    /**
     * Filters the cached, already sorted list by category and by a normalized substring search.
     * The result is re-sorted with the same comparator as allItems, so it keeps that order.
     */
    public static List<CatalogItem> itemsForCategory(String category, String search) {
        String normalizedSearch = normalize(search);
        List<CatalogItem> result = new ArrayList<>();
        for (CatalogItem item : allItems()) {
            // Null, blank or any casing of "Tous" selects every category; any other value must
            // equal the internal category string exactly, including accents and case.
            boolean categoryMatches = category == null || category.isBlank() || "Tous".equalsIgnoreCase(category) || item.category().equals(category);
            if (!categoryMatches) continue;
            if (!normalizedSearch.isEmpty()) {
                // Joining name and id lets one query match either. Example: "Épée" normalizes to
                // "epee", and "iron_sword" matches through the id part "minecraft:iron_sword".
                String haystack = normalize(item.name() + " " + item.id());
                if (!haystack.contains(normalizedSearch)) continue;
            }
            result.add(item);
        }
        result.sort(Comparator
                .comparing((CatalogItem i) -> categoryOrder(i.category()))
                .thenComparing(InventoryItemCatalog::itemSortKey)
                .thenComparing(CatalogItem::id));
        return result;
    }

    /**
     * Compares normalized display names in sorted order, so if two entries share a name the first
     * in catalog order wins. A miss returns ItemStack.EMPTY rather than null.
     */
    public static ItemStack stackForName(String name) {
        String target = normalize(name);
        for (CatalogItem item : allItems()) {
            // Returning a copy keeps callers' changes to count or components away from the cached
            // template stack.
            if (normalize(item.name()).equals(target)) return item.stack().copy();
        }
        return ItemStack.EMPTY;
    }

    /**
     * Also resolves generated ids: "generated:potion/healing" yields the coloured potion stack,
     * and "generated:enchanted_book/fortune/2" yields a plain enchanted-book stack, since the
     * generator stores no enchantment on it.
     */
    public static ItemStack stackForId(String id) {
        String target = normalize(id);
        for (CatalogItem item : allItems()) {
            if (normalize(item.id()).equals(target)) return item.stack().copy();
        }
        return ItemStack.EMPTY;
    }

    /**
     * Picks the category from the first rule that matches, so order decides overlaps. Example:
     * "minecraft:totem_of_undying" is in both isTreasure and isCombat, but isTreasure runs first,
     * so it lands in "Trésors & raretés".
     */
    private static String categoryFor(Item item, String id) {
        String clean = id.toLowerCase();

        // Cas particuliers traités avant la classification générique.
        if (clean.equals("minecraft:bedrock")) return "Blocs";
        // Overrides checked before any predicate. "minecraft:nether_wart" would otherwise reach
        // isPotion, and "minecraft:jack_o_lantern" would reach isLight through its "lantern"
        // substring.
        if (clean.equals("minecraft:enchanted_golden_apple")) return "Nourriture";
        if (clean.equals("minecraft:sea_lantern")) return "Blocs";
        if (clean.equals("minecraft:nether_wart")) return "Divers";
        if (clean.equals("minecraft:jack_o_lantern")) return "Décoration";

        // Treasure runs first, so "minecraft:echo_shard" also skips the mineral list that contains
        // it.
        if (isTreasure(clean)) return "Trésors & raretés";
        if (isMusic(clean)) return "Musique";
        if (isMotifOrOrnament(clean)) return "Motifs & ornements";
        // Hostile drops precede combat, so "minecraft:wind_charge", listed in both, is classed as
        // a drop.
        if (isHostileDrop(clean)) return "Drops hostiles";
        // Movement precedes tools and redstone: the six listed minecarts and both on-a-stick items
        // land in "Déplacement" even though isRedstone and isTool would accept them.
        if (isMovement(clean)) return "Déplacement";
        if (isTool(clean)) return "Outils";
        if (isCombat(clean)) return "Combat";
        if (isFood(clean)) return "Nourriture";
        if (isPotion(clean)) return "Potions";
        if (isEnchant(clean)) return "Enchantement";
        // Minerals precede redstone, so "minecraft:redstone" and "minecraft:redstone_block",
        // listed in both, land in "Minerais".
        if (isOreOrMineral(clean)) return "Minerais";
        if (isRedstone(clean)) return "Redstone";
        if (isLight(clean)) return "Lumière";
        if (isFlowerOrDye(clean)) return "Fleurs & teintures";
        if (isPottery(clean)) return "Poterie";
        if (isDecoration(clean)) return "Décoration";
        if (isAgriculture(clean)) return "Agriculture";
        // The BlockItem test runs after every name rule, so a block already claimed by one of them
        // keeps that category. Block items that nothing matched fall to "Blocs", and isBlockLike
        // then catches non-BlockItem ids by word.
        if (item instanceof BlockItem) return "Blocs";
        if (isBlockLike(clean)) return "Blocs";
        return "Divers";
    }

    /**
     * Gives the sort rank of a category. Ranks 0 to 18 cover the internal names; any other string
     * gets 900 and null gets 999, so both sort after "Divers".
     */
    private static int categoryOrder(String category) {
        if (category == null) return 999;
        return switch (category) {
            case "Minerais" -> 0;
            case "Blocs" -> 1;
            case "Outils" -> 2;
            case "Combat" -> 3;
            case "Déplacement" -> 4;
            case "Nourriture" -> 5;
            case "Agriculture" -> 6;
            case "Fleurs & teintures" -> 7;
            case "Redstone" -> 8;
            case "Lumière" -> 9;
            case "Potions" -> 10;
            case "Enchantement" -> 11;
            case "Motifs & ornements" -> 12;
            case "Musique" -> 13;
            case "Poterie" -> 14;
            case "Décoration" -> 15;
            case "Drops hostiles" -> 16;
            case "Trésors & raretés" -> 17;
            case "Divers" -> 18;
            default -> 900;
        };
    }

    /**
     * Null or blank ids are hidden outright. Matching is mostly by substring, so the test, debug,
     * command-block and spawn-egg patterns hide every id containing those fragments.
     */
    private static boolean shouldHideFromCatalog(String id) {
        if (id == null || id.isBlank()) return true;
        String clean = id.toLowerCase();
        if (clean.equals("minecraft:air")) return true;
        if (clean.equals("minecraft:enchanted_book")) return true;
        if (clean.equals("minecraft:potion") || clean.equals("minecraft:splash_potion") || clean.equals("minecraft:lingering_potion")) return true;
        return clean.contains("command_block")
                || clean.contains("structure_block")
                || clean.contains("structure_void")
                || clean.contains("jigsaw")
                || clean.contains("debug_stick")
                || clean.equals("minecraft:barrier")
                || clean.equals("minecraft:light")
                || clean.contains("test_block")
                || clean.contains("test_instance")
                || clean.contains("test_environment")
                || clean.contains("test_")
                || clean.contains("_test")
                || clean.contains("developer")
                || clean.contains("debug")
                || clean.contains("spawn_egg")
                || clean.contains("knowledge_book");
    }

    /**
     * Works on the normalized localized name and lists phrases in both French and English, because
     * the text depends on the active language.
     */
    private static boolean shouldHideFromCatalogName(String name) {
        String clean = normalize(name);
        return clean.contains("instance de test")
                || clean.contains("bloc de test")
                || clean.contains("test instance")
                || clean.contains("test block")
                || clean.contains("debug")
                || clean.contains("commande")
                || clean.contains("structure void")
                || clean.contains("bloc de structure");
    }

    /**
     * Rejects ids claimed by most other predicates, then accepts ore, raw, ingot and nugget
     * fragments plus the listed minerals and storage blocks. Example: "minecraft:iron_ingot"
     * contains "_ingot" and passes none of the vetoes, so it is accepted.
     */
    private static boolean isOreOrMineral(String id) {
        if (id.contains("music_disc")) return false;
        if (isTool(id) || isCombat(id) || isFood(id) || isPotion(id) || isMovement(id) || isHostileDrop(id) || isTreasure(id) || isMotifOrOrnament(id) || isLight(id) || isPottery(id)) return false;
        return id.contains("_ore")
                || id.contains("raw_")
                || id.contains("_ingot")
                || id.contains("_nugget")
                || id.equals("minecraft:coal")
                || id.equals("minecraft:charcoal")
                || id.equals("minecraft:diamond")
                || id.equals("minecraft:emerald")
                || id.equals("minecraft:lapis_lazuli")
                || id.equals("minecraft:redstone")
                || id.equals("minecraft:netherite_scrap")
                || id.equals("minecraft:netherite_ingot")
                || id.equals("minecraft:quartz")
                || id.equals("minecraft:amethyst_shard")
                || id.equals("minecraft:echo_shard")
                || id.equals("minecraft:prismarine_shard")
                || id.equals("minecraft:prismarine_crystals")
                || id.equals("minecraft:iron_block")
                || id.equals("minecraft:gold_block")
                || id.equals("minecraft:copper_block")
                || id.equals("minecraft:diamond_block")
                || id.equals("minecraft:emerald_block")
                || id.equals("minecraft:coal_block")
                || id.equals("minecraft:lapis_block")
                || id.equals("minecraft:redstone_block")
                || id.equals("minecraft:netherite_block")
                || id.equals("minecraft:raw_iron_block")
                || id.equals("minecraft:raw_gold_block")
                || id.equals("minecraft:raw_copper_block")
                || id.equals("minecraft:ancient_debris")
                || id.equals("minecraft:amethyst_block")
                || id.equals("minecraft:budding_amethyst")
                || id.endsWith("_amethyst_bud")
                || id.equals("minecraft:amethyst_cluster");
    }

    /**
     * Music discs, movement items and the two on-a-stick items are vetoed first. The "apple"
     * substring also covers golden and enchanted golden apples. This predicate doubles as a veto
     * inside the mineral, flower, agriculture and block-like checks.
     */
    private static boolean isFood(String id) {
        if (id.contains("music_disc")) return false;
        if (isMovement(id)) return false;
        if (id.contains("carrot_on_a_stick") || id.contains("warped_fungus_on_a_stick")) return false;
        return id.contains("apple")
                || id.contains("bread")
                || id.contains("beef")
                || id.contains("porkchop")
                || id.contains("chicken")
                || id.contains("mutton")
                || id.contains("rabbit")
                || id.equals("minecraft:cod")
                || id.equals("minecraft:cooked_cod")
                || id.equals("minecraft:salmon")
                || id.equals("minecraft:cooked_salmon")
                || id.equals("minecraft:tropical_fish")
                || id.equals("minecraft:pufferfish")
                || id.equals("minecraft:carrot")
                || id.equals("minecraft:golden_carrot")
                || id.equals("minecraft:enchanted_golden_apple")
                || id.contains("potato")
                || id.contains("beetroot")
                || id.contains("melon_slice")
                || id.contains("cookie")
                || id.contains("pie")
                || id.contains("stew")
                || id.equals("minecraft:cake")
                || id.equals("minecraft:honey_bottle")
                || id.equals("minecraft:dried_kelp")
                || id.equals("minecraft:sweet_berries")
                || id.equals("minecraft:glow_berries");
    }

    /**
     * Plain "minecraft:bucket" is listed separately because it lacks the "_bucket" suffix that
     * matches filled buckets such as "minecraft:water_bucket".
     */
    private static boolean isTool(String id) {
        return id.endsWith("_pickaxe")
                || (id.endsWith("_axe") && !id.endsWith("_waxed_copper_grate"))
                || id.endsWith("_shovel")
                || id.endsWith("_hoe")
                || id.contains("shears")
                || id.contains("flint_and_steel")
                || id.contains("brush")
                || id.contains("fishing_rod")
                || id.endsWith("_bucket")
                || id.equals("minecraft:bucket")
                || id.contains("compass")
                || id.contains("clock")
                || id.contains("spyglass")
                || id.equals("minecraft:map")
                || id.equals("minecraft:filled_map")
                || id.contains("lead")
                || id.contains("name_tag")
                || id.contains("carrot_on_a_stick")
                || id.contains("warped_fungus_on_a_stick");
    }

    /**
     * Templates, trims and patterns are vetoed because ids like "..._armor_trim_smithing_template"
     * contain "_armor". "minecraft:armor_stand" is listed explicitly because its "armor" follows
     * the colon, not an underscore.
     */
    private static boolean isCombat(String id) {
        if (id.contains("smithing_template") || id.contains("armor_trim") || id.contains("banner_pattern")) return false;
        if (id.equals("minecraft:nautilus_shell") || id.equals("minecraft:ender_pearl")) return false;
        return id.endsWith("_sword")
                || id.equals("minecraft:bow")
                || id.equals("minecraft:crossbow")
                || id.equals("minecraft:trident")
                || id.equals("minecraft:mace")
                || id.equals("minecraft:shield")
                || id.endsWith("_helmet")
                || id.endsWith("_chestplate")
                || id.endsWith("_leggings")
                || id.endsWith("_boots")
                || id.endsWith("_horse_armor")
                || id.contains("_armor")
                || id.contains("spear")
                || id.contains("dagger")
                || id.contains("hammer")
                || id.endsWith("_arrow")
                || id.equals("minecraft:arrow")
                || id.equals("minecraft:totem_of_undying")
                || id.equals("minecraft:wind_charge")
                || id.equals("minecraft:snowball")
                || id.equals("minecraft:armor_stand");
    }

    /**
     * Called after isOreOrMineral and isMovement in categoryFor, so its redstone, redstone_block
     * and minecart entries never decide a category there. "minecraft:string" is taken earlier by
     * isHostileDrop.
     */
    private static boolean isRedstone(String id) {
        return id.equals("minecraft:redstone")
                || id.equals("minecraft:redstone_torch")
                || id.equals("minecraft:redstone_block")
                || id.equals("minecraft:redstone_lamp")
                || id.contains("repeater")
                || id.contains("comparator")
                || id.contains("piston")
                || id.contains("observer")
                || id.contains("dispenser")
                || id.contains("dropper")
                || id.contains("hopper")
                || id.contains("rail")
                || id.contains("minecart")
                || id.equals("minecraft:lever")
                || id.endsWith("_button")
                || id.endsWith("_pressure_plate")
                || id.contains("tripwire")
                || id.equals("minecraft:string")
                || id.contains("sculk_sensor")
                || id.contains("daylight_detector")
                || id.equals("minecraft:tnt")
                || id.equals("minecraft:target")
                || id.equals("minecraft:trapped_chest")
                || id.equals("minecraft:iron_door")
                || id.equals("minecraft:iron_trapdoor");
    }

    /**
     * The "_torch" suffix covers torch variants and the "lantern" substring covers lantern
     * variants. Redstone torch and sea lantern are excluded, so they are not counted as lights
     * even when this predicate serves as a veto elsewhere.
     */
    private static boolean isLight(String id) {
        if (id.equals("minecraft:redstone_torch")) return false;
        if (id.equals("minecraft:sea_lantern")) return false;
        return id.equals("minecraft:torch")
                || id.equals("minecraft:soul_torch")
                || id.endsWith("_torch")
                || id.equals("minecraft:lantern")
                || id.equals("minecraft:soul_lantern")
                || (id.contains("lantern") && !id.equals("minecraft:sea_lantern"));
    }

    /**
     * Accepts the decorated pot and any sherd by suffix; the flower pot is rejected first so it
     * can reach isDecoration.
     */
    private static boolean isPottery(String id) {
        if (id.equals("minecraft:flower_pot")) return false;
        return id.equals("minecraft:decorated_pot")
                || id.contains("pottery_sherd")
                || id.endsWith("_sherd");
    }

    /**
     * Several entries never decide a category because earlier rules claim them. The spider eyes,
     * blaze powder, ghast tear, magma cream and phantom membrane go to hostile drops.
     * "glistering_melon_slice" contains "melon_slice" and "rabbit_foot" contains "rabbit", so both
     * go to food.
     */
    private static boolean isPotion(String id) {
        return id.equals("minecraft:potion")
                || id.equals("minecraft:splash_potion")
                || id.equals("minecraft:lingering_potion")
                || id.equals("minecraft:glass_bottle")
                || id.equals("minecraft:dragon_breath")
                || id.equals("minecraft:nether_wart")
                || id.equals("minecraft:blaze_powder")
                || id.equals("minecraft:fermented_spider_eye")
                || id.equals("minecraft:spider_eye")
                || id.equals("minecraft:ghast_tear")
                || id.equals("minecraft:magma_cream")
                || id.equals("minecraft:phantom_membrane")
                || id.equals("minecraft:glistering_melon_slice")
                || id.equals("minecraft:rabbit_foot");
    }

    /**
     * Boats and rafts are matched by suffix; chest variants also end in "_boat" or "_raft", so
     * their extra checks change nothing.
     */
    private static boolean isMovement(String id) {
        return id.endsWith("_boat")
                || id.endsWith("_chest_boat")
                || id.endsWith("_raft")
                || id.endsWith("_chest_raft")
                || id.equals("minecraft:saddle")
                || id.equals("minecraft:elytra")
                || id.contains("harness")
                || id.contains("happy_ghast")
                || id.equals("minecraft:minecart")
                || id.equals("minecraft:chest_minecart")
                || id.equals("minecraft:furnace_minecart")
                || id.equals("minecraft:hopper_minecart")
                || id.equals("minecraft:tnt_minecart")
                || id.equals("minecraft:command_block_minecart")
                || id.equals("minecraft:carrot_on_a_stick")
                || id.equals("minecraft:warped_fungus_on_a_stick");
    }

    /**
     * Besides discs, it claims the fifth disc fragment, the jukebox and the note block.
     */
    private static boolean isMusic(String id) {
        return id.contains("music_disc")
                || id.equals("minecraft:disc_fragment_5")
                || id.equals("minecraft:jukebox")
                || id.equals("minecraft:note_block");
    }

    /**
     * Shared veto for isCombat, isDecoration and others, because these ids contain words such as
     * "armor" or "banner".
     */
    private static boolean isMotifOrOrnament(String id) {
        return id.contains("banner_pattern")
                || id.contains("smithing_template")
                || id.contains("armor_trim");
    }

    /**
     * Arrows and the nautilus shell are excluded first. The listed mob heads are claimed here
     * before isDecoration, whose "head" and "skull" substrings then catch only the remaining ones.
     */
    private static boolean isHostileDrop(String id) {
        if (id.equals("minecraft:arrow") || id.equals("minecraft:spectral_arrow") || id.equals("minecraft:tipped_arrow")) return false;
        if (id.equals("minecraft:nautilus_shell")) return false;
        return id.equals("minecraft:rotten_flesh")
                || id.equals("minecraft:bone")
                || id.equals("minecraft:string")
                || id.equals("minecraft:gunpowder")
                || id.equals("minecraft:spider_eye")
                || id.equals("minecraft:fermented_spider_eye")
                || id.equals("minecraft:ender_pearl")
                || id.equals("minecraft:ender_eye")
                || id.equals("minecraft:blaze_rod")
                || id.equals("minecraft:blaze_powder")
                || id.equals("minecraft:breeze_rod")
                || id.equals("minecraft:ghast_tear")
                || id.equals("minecraft:magma_cream")
                || id.equals("minecraft:phantom_membrane")
                || id.equals("minecraft:prismarine_shard")
                || id.equals("minecraft:prismarine_crystals")
                || id.equals("minecraft:slime_ball")
                || id.equals("minecraft:shulker_shell")
                || id.equals("minecraft:wind_charge")
                || id.equals("minecraft:creeper_head")
                || id.equals("minecraft:zombie_head")
                || id.equals("minecraft:skeleton_skull")
                || id.equals("minecraft:wither_skeleton_skull")
                || id.equals("minecraft:piglin_head")
                || id.equals("minecraft:dragon_head");
    }

    /**
     * First predicate in categoryFor, so every id listed here is a treasure even where another
     * list also names it.
     */
    private static boolean isTreasure(String id) {
        return id.equals("minecraft:nautilus_shell")
                || id.equals("minecraft:heart_of_the_sea")
                || id.equals("minecraft:nether_star")
                || id.equals("minecraft:echo_shard")
                || id.equals("minecraft:goat_horn")
                || id.equals("minecraft:totem_of_undying")
                || id.equals("minecraft:dragon_egg")
                || id.equals("minecraft:trial_key")
                || id.equals("minecraft:ominous_trial_key")
                || id.equals("minecraft:crying_obsidian")
                || id.equals("minecraft:end_crystal");
    }

    /**
     * The "anvil" and "bookshelf" substrings also match their variants. "minecraft:enchanted_book"
     * never reaches this check because the registry entry is hidden; generated books are assigned
     * "Enchantement" directly.
     */
    private static boolean isEnchant(String id) {
        return id.equals("minecraft:enchanted_book")
                || id.equals("minecraft:book")
                || id.equals("minecraft:enchanting_table")
                || id.contains("anvil")
                || id.equals("minecraft:grindstone")
                || id.contains("bookshelf")
                || id.equals("minecraft:experience_bottle");
    }

    /**
     * Vetoed ids lose first; then any "_dye" suffix or flower word matches. Example:
     * "minecraft:red_tulip" contains "tulip".
     */
    private static boolean isFlowerOrDye(String id) {
        if (isFood(id) || isPotion(id) || isMusic(id) || isMovement(id) || isHostileDrop(id) || isTreasure(id) || isMotifOrOrnament(id) || isLight(id) || isPottery(id)) return false;
        return id.endsWith("_dye")
                || id.contains("flower")
                || id.contains("tulip")
                || id.contains("daisy")
                || id.contains("orchid")
                || id.contains("allium")
                || id.contains("poppy")
                || id.contains("dandelion")
                || id.contains("lily")
                || id.contains("rose")
                || id.contains("peony")
                || id.contains("sunflower")
                || id.contains("azure_bluet")
                || id.contains("cornflower")
                || id.contains("lilac")
                || id.contains("wither_rose")
                || id.contains("spore_blossom")
                || id.contains("pitcher_plant")
                || id.contains("torchflower");
    }

    /**
     * Excludes ids that categoryFor overrides or that belong to motifs, lights or pottery. Banners
     * count here only when the id is not a banner pattern.
     */
    private static boolean isDecoration(String id) {
        if (id.equals("minecraft:bedrock") || id.equals("minecraft:sea_lantern") || id.equals("minecraft:jukebox") || id.equals("minecraft:note_block")) return false;
        if (id.equals("minecraft:armor_stand") || isMotifOrOrnament(id) || isLight(id) || isPottery(id)) return false;
        return id.contains("painting")
                || id.contains("item_frame")
                || (id.contains("banner") && !id.contains("banner_pattern"))
                || id.contains("head")
                || id.contains("skull")
                || id.contains("candle")
                || id.contains("campfire")
                || id.contains("flower_pot")
                || id.contains("sign")
                || id.contains("hanging_sign")
                || id.endsWith("_bed")
                || id.contains("carpet")
                || id.contains("painting");
    }

    /**
     * Runs late in categoryFor, after flowers and decoration. It accepts seeds, saplings,
     * propagules, the listed crops, and animal products such as leather, feather, egg, honeycomb
     * and scutes.
     */
    private static boolean isAgriculture(String id) {
        if (isFood(id) || isPotion(id) || isMovement(id) || isFlowerOrDye(id) || isHostileDrop(id) || isTreasure(id) || isMotifOrOrnament(id) || isLight(id) || isPottery(id)) return false;
        if (id.contains("music_disc")) return false;
        return id.contains("seed")
                || id.contains("sapling")
                || id.contains("propagule")
                || id.contains("flower")
                || id.contains("tulip")
                || id.contains("daisy")
                || id.contains("orchid")
                || id.contains("allium")
                || id.contains("poppy")
                || id.contains("dandelion")
                || id.contains("lily")
                || id.contains("rose")
                || id.contains("peony")
                || id.contains("sunflower")
                || id.equals("minecraft:wheat")
                || id.equals("minecraft:sugar_cane")
                || id.equals("minecraft:cactus")
                || id.equals("minecraft:bamboo")
                || id.equals("minecraft:kelp")
                || id.equals("minecraft:leather")
                || id.equals("minecraft:feather")
                || id.equals("minecraft:egg")
                || id.equals("minecraft:honeycomb")
                || id.contains("scute")
                || id.contains("armadillo_scute")
                || id.contains("turtle_scute");
    }

    /**
     * Reached only for items that are not BlockItem instances; after its vetoes it accepts ids
     * containing common building-material words.
     */
    private static boolean isBlockLike(String id) {
        if (isTool(id) || isCombat(id) || isFood(id) || isPotion(id) || isMusic(id) || isMovement(id) || isMotifOrOrnament(id) || isHostileDrop(id) || isTreasure(id) || isLight(id) || isPottery(id)) return false;
        return id.equals("minecraft:bedrock")
                || id.contains("block")
                || id.contains("stone")
                || id.contains("dirt")
                || id.contains("grass")
                || id.contains("sand")
                || id.contains("gravel")
                || id.contains("wood")
                || id.contains("log")
                || id.contains("stem")
                || id.contains("hyphae")
                || id.contains("planks")
                || id.contains("leaves")
                || id.contains("slab")
                || id.contains("stairs")
                || id.contains("wall")
                || id.contains("fence")
                || id.contains("gate")
                || id.contains("door")
                || id.contains("trapdoor")
                || id.contains("glass")
                || id.contains("wool")
                || id.contains("terracotta")
                || id.contains("concrete")
                || id.contains("brick")
                || id.contains("mud")
                || id.contains("ice")
                || id.contains("snow")
                || id.contains("obsidian")
                || id.contains("netherrack")
                || id.contains("basalt")
                || id.contains("blackstone")
                || id.contains("purpur")
                || id.contains("end_stone")
                || id.contains("moss")
                || id.contains("pale_oak")
                || id.contains("resin")
                || id.contains("creaking")
                || id.contains("copper")
                || id.contains("prismarine")
                || id.contains("deepslate")
                || id.contains("tuff")
                || id.contains("calcite")
                || id.contains("dripstone")
                || id.contains("nylium")
                || id.contains("netherrack")
                || id.contains("soul_sand")
                || id.contains("soul_soil")
                || id.contains("magma")
                || id.contains("glowstone")
                || id.contains("sponge")
                || id.contains("coral")
                || id.contains("shulker_box")
                || id.contains("chest")
                || id.contains("barrel")
                || id.contains("furnace")
                || id.contains("crafting_table");
    }

    /**
     * For ids starting "minecraft:music_disc_", the suffix becomes the title argument:
     * "minecraft:music_disc_pigstep" gives "Pigstep", which is passed to the generated music-disc
     * key. For a harness id, the path is prettified, so "white_harness" becomes "White Harness".
     * Every other id keeps the localized fallback.
     */
    private static String displayNameFor(String id, String fallback) {
        if (id == null) return fallback;
        String clean = id.toLowerCase();
        if (clean.startsWith("minecraft:music_disc_")) {
            String disc = clean.substring("minecraft:music_disc_".length());
            return Component.translatable("inventorymanager.generated.music_disc", musicDiscName(disc)).getString();
        }
        if (clean.equals("minecraft:disc_fragment_5")) {
            return Component.translatable("inventorymanager.generated.disc_fragment", "5").getString();
        }
        if (clean.contains("harness")) return prettifyIdName(clean.substring(clean.indexOf(':') + 1));
        return fallback;
    }

    /**
     * Known disc ids map to fixed capitalisation; any other id falls back to prettifyIdName, so
     * "creator_music_box" and an unlisted "some_disc" both become title-cased words.
     */
    private static String musicDiscName(String discId) {
        return switch (discId) {
            case "13" -> "13";
            case "cat" -> "Cat";
            case "blocks" -> "Blocks";
            case "chirp" -> "Chirp";
            case "far" -> "Far";
            case "mall" -> "Mall";
            case "mellohi" -> "Mellohi";
            case "stal" -> "Stal";
            case "strad" -> "Strad";
            case "ward" -> "Ward";
            case "11" -> "11";
            case "wait" -> "Wait";
            case "pigstep" -> "Pigstep";
            case "otherside" -> "Otherside";
            case "5" -> "5";
            case "relic" -> "Relic";
            case "creator" -> "Creator";
            case "creator_music_box" -> "Creator Music Box";
            case "precipice" -> "Precipice";
            case "tears" -> "Tears";
            case "lava_chicken" -> "Lava Chicken";
            default -> prettifyIdName(discId);
        };
    }

    /**
     * Hyphens become underscores, then each non-empty part gets a capital first letter. Example:
     * "creator_music_box" becomes "Creator Music Box". Input with no usable part, such as "___",
     * splits to nothing and is returned unchanged.
     */
    private static String prettifyIdName(String idPart) {
        if (idPart == null || idPart.isBlank()) return "Objet inconnu";
        String[] parts = idPart.replace('-', '_').split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank()) continue;
            if (!builder.isEmpty()) builder.append(' ');
            builder.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) builder.append(part.substring(1));
        }
        return builder.isEmpty() ? idPart : builder.toString();
    }

    /**
     * The fallback is used only when the translation call throws; any text the call returns is
     * used as is.
     */
    private static String generatedName(String key, String fallback) {
        try {
            return Component.translatable(key).getString();
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Each call adds maxLevel entries. The call order here does not matter, because the final sort
     * groups books by enchantmentFamilyOrder.
     */
    private static void addGeneratedEnchantedBooks(List<CatalogItem> result) {
        addBookSet(result, "Affinité aquatique", 1);
        addBookSet(result, "Agilité aquatique", 3);
        addBookSet(result, "Appât", 3);
        addBookSet(result, "Aura de feu", 2);
        addBookSet(result, "Butin", 3);
        addBookSet(result, "Canalisation", 1);
        addBookSet(result, "Charge rapide", 3);
        addBookSet(result, "Châtiment", 5);
        addBookSet(result, "Chute amortie", 4);
        addBookSet(result, "Contre-courant", 3);
        addBookSet(result, "Densité", 5);
        addBookSet(result, "Délicatesse", 1);
        addBookSet(result, "Empalement", 5);
        addBookSet(result, "Efficacité", 5);
        addBookSet(result, "Épines", 3);
        addBookSet(result, "Flamme", 1);
        addBookSet(result, "Fléau des arthropodes", 5);
        addBookSet(result, "Fortune", 3);
        addBookSet(result, "Frappe", 2);
        addBookSet(result, "Impulsion", 2);
        addBookSet(result, "Infinité", 1);
        addBookSet(result, "Malédiction de disparition", 1);
        addBookSet(result, "Malédiction du lien éternel", 1);
        addBookSet(result, "Marche sur l'eau", 2);
        addBookSet(result, "Multishot", 1);
        addBookSet(result, "Perforation", 4);
        addBookSet(result, "Poids", 3);
        addBookSet(result, "Portée", 3);
        addBookSet(result, "Protection", 4);
        addBookSet(result, "Protection contre le feu", 4);
        addBookSet(result, "Protection contre les explosions", 4);
        addBookSet(result, "Protection contre les projectiles", 4);
        addBookSet(result, "Puissance", 5);
        addBookSet(result, "Raccommodage", 1);
        addBookSet(result, "Recul", 2);
        addBookSet(result, "Respiration", 3);
        addBookSet(result, "Solidité", 3);
        addBookSet(result, "Tranchant", 5);
        addBookSet(result, "Vitesse des âmes", 3);
        addBookSet(result, "Volée", 1);
    }

    private static void addBookSet(List<CatalogItem> result, String enchantName, int maxLevel) {
        // Math.max guarantees at least one entry when maxLevel is zero or negative.
        for (int level = 1; level <= Math.max(1, maxLevel); level++) {
            // Example: "Protection contre le feu" becomes "protection_contre_le_feu". Apostrophes
            // and hyphens survive, so "Marche sur l'eau" becomes "marche_sur_l'eau".
            String normalized = normalize(enchantName).replace(' ', '_');
            String baseName = generatedName("inventorymanager.enchantment." + normalized, enchantName);
            // Single-level enchantments get no numeral; otherwise level 4 of Protection reads
            // "Protection IV".
            String name = maxLevel == 1 ? baseName : baseName + " " + roman(level);
            // Example id: "generated:enchanted_book/fortune/3"; the level keeps ids unique within
            // one enchantment.
            String id = "generated:enchanted_book/" + normalized + "/" + level;
            result.add(new CatalogItem("Enchantement", name, id, new ItemStack(Items.ENCHANTED_BOOK)));
        }
    }

    /**
     * Each call adds three entries (normal, splash, lingering). Level variants are separate calls
     * with their own idName, such as "healing_2". The colour is an RGB int handed to
     * coloredPotionStack.
     */
    private static void addGeneratedPotions(List<CatalogItem> result) {
        addPotionSet(result, "Soin", "healing", 0xF82423);
        addPotionSet(result, "Soin II", "healing_2", 0xF82423);
        addPotionSet(result, "Dégâts", "harming", 0x430A09);
        addPotionSet(result, "Dégâts II", "harming_2", 0x430A09);
        addPotionSet(result, "Force", "strength", 0x932423);
        addPotionSet(result, "Force II", "strength_2", 0x932423);
        addPotionSet(result, "Lenteur", "slowness", 0x5A6C81);
        addPotionSet(result, "Lenteur IV", "slowness_4", 0x5A6C81);
        addPotionSet(result, "Poison", "poison", 0x4E9331);
        addPotionSet(result, "Poison II", "poison_2", 0x4E9331);
        addPotionSet(result, "Rapidité", "swiftness", 0x7CAFC6);
        addPotionSet(result, "Rapidité II", "swiftness_2", 0x7CAFC6);
        addPotionSet(result, "Régénération", "regeneration", 0xCD5CAB);
        addPotionSet(result, "Régénération II", "regeneration_2", 0xCD5CAB);
        addPotionSet(result, "Résistance au feu", "fire_resistance", 0xE49A3A);
        addPotionSet(result, "Vision nocturne", "night_vision", 0x1F1FA1);
        addPotionSet(result, "Invisibilité", "invisibility", 0x7F8392);
        addPotionSet(result, "Respiration aquatique", "water_breathing", 0x2E5299);
        addPotionSet(result, "Chute lente", "slow_falling", 0xF7F8E0);
        addPotionSet(result, "Bond", "leaping", 0x22FF4C);
        addPotionSet(result, "Bond II", "leaping_2", 0x22FF4C);
        addPotionSet(result, "Faiblesse", "weakness", 0x484D48);
        addPotionSet(result, "Maître tortue", "turtle_master", 0x214F36);
        addPotionSet(result, "Maître tortue II", "turtle_master_2", 0x214F36);
        addPotionSet(result, "Infestation", "infested", 0x8C774C);
        addPotionSet(result, "Suintement", "oozing", 0x9BCB58);
        addPotionSet(result, "Tissage", "weaving", 0xB9B9B9);
        addPotionSet(result, "Charge de vent", "wind_charged", 0xDDEBF5);
    }

    private static void addPotionSet(List<CatalogItem> result, String name, String idName, int color) {
        String displayName = generatedName("inventorymanager.potion." + idName, name);
        // The potion-type key receives the translated or fallback effect name as its argument, so
        // one effect name is reused for all three variants.
        result.add(new CatalogItem("Potions", Component.translatable("inventorymanager.potion_type.normal", displayName).getString(), "generated:potion/" + idName, coloredPotionStack(Items.POTION, color)));
        result.add(new CatalogItem("Potions", Component.translatable("inventorymanager.potion_type.splash", displayName).getString(), "generated:splash_potion/" + idName, coloredPotionStack(Items.SPLASH_POTION, color)));
        result.add(new CatalogItem("Potions", Component.translatable("inventorymanager.potion_type.lingering", displayName).getString(), "generated:lingering_potion/" + idName, coloredPotionStack(Items.LINGERING_POTION, color)));
    }

    // Applique la couleur par réflexion, en essayant les constructeurs de PotionContents à 4 puis 3 paramètres.
    private static ItemStack coloredPotionStack(Item potionItem, int color) {
        // Every lookup is by class, field and method name. If any class or field is missing, the
        // outer catch returns this stack without a colour.
        ItemStack stack = new ItemStack(potionItem);
        try {
            Class<?> dataComponentsClass = Class.forName("net.minecraft.core.component.DataComponents");
            Object potionContentsComponent = dataComponentsClass.getField("POTION_CONTENTS").get(null);
            Class<?> potionContentsClass = Class.forName("net.minecraft.world.item.alchemy.PotionContents");
            Object potionContents = null;
            for (Constructor<?> constructor : potionContentsClass.getDeclaredConstructors()) {
                try {
                    // Needed so a non-public constructor can still be called; failures for one
                    // constructor are swallowed and the loop tries the next.
                    constructor.setAccessible(true);
                    if (constructor.getParameterCount() == 4) {
                        // Passes an empty first Optional, the colour as the second argument, an
                        // empty list and an empty Optional; the first 4- or 3-parameter
                        // constructor that accepts them wins.
                        potionContents = constructor.newInstance(Optional.empty(), Optional.of(color), List.of(), Optional.empty());
                        break;
                    }
                    if (constructor.getParameterCount() == 3) {
                        potionContents = constructor.newInstance(Optional.empty(), Optional.of(color), List.of());
                        break;
                    }
                } catch (Throwable ignored) {
                }
            }
            // No constructor accepted the arguments, so the potion keeps its default look.
            if (potionContents == null) return stack;
            // Tries every public two-parameter method named "set"; an overload that rejects the
            // component or value throws and is skipped, and the first successful call returns the
            // coloured stack.
            for (Method method : ItemStack.class.getMethods()) {
                if (!"set".equals(method.getName()) || method.getParameterCount() != 2) continue;
                try {
                    method.invoke(stack, potionContentsComponent, potionContents);
                    return stack;
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
        return stack;
    }

    /**
     * Generated books get a two-digit family prefix before the normalized name. Example:
     * "Tranchant III" becomes "01_tranchant iii". Numerals I, II, III, IV, V also sort correctly
     * as plain text.
     */
    private static String itemSortKey(CatalogItem item) {
        if (item == null) return "";
        if ("Enchantement".equals(item.category()) && item.id() != null && item.id().startsWith("generated:enchanted_book/")) {
            int family = enchantmentFamilyOrder(item.name());
            return String.format("%02d_%s", family, normalize(item.name()));
        }
        return normalize(item.name());
    }

    /**
     * Tests French normalized name prefixes, so with another active language most books fall to
     * family 9 unless the words match, as "protection" or "fortune" do. The "protection" prefix
     * groups all four protection enchantments.
     */
    private static int enchantmentFamilyOrder(String name) {
        String n = normalize(name);
        if (n.startsWith("protection") || n.startsWith("epines") || n.startsWith("respiration") || n.startsWith("affinite aquatique") || n.startsWith("agilite aquatique") || n.startsWith("chute amortie") || n.startsWith("marche sur l'eau") || n.startsWith("vitesse des ames") || n.startsWith("malediction du lien eternel")) return 0;
        if (n.startsWith("tranchant") || n.startsWith("chatiment") || n.startsWith("fleau des arthropodes") || n.startsWith("aura de feu") || n.startsWith("butin") || n.startsWith("recul")) return 1;
        if (n.startsWith("efficacite") || n.startsWith("fortune") || n.startsWith("delicatesse")) return 2;
        if (n.startsWith("puissance") || n.startsWith("flamme") || n.startsWith("impulsion") || n.startsWith("infinite")) return 3;
        if (n.startsWith("charge rapide") || n.startsWith("multishot") || n.startsWith("perforation")) return 4;
        if (n.startsWith("empalement") || n.startsWith("canalisation") || n.startsWith("contre-courant")) return 5;
        if (n.startsWith("densite") || n.startsWith("poids") || n.startsWith("portee") || n.startsWith("frappe")) return 6;
        if (n.startsWith("appat")) return 7;
        if (n.startsWith("raccommodage") || n.startsWith("solidite") || n.startsWith("malediction de disparition") || n.startsWith("volee")) return 8;
        return 9;
    }

    /**
     * Covers levels 1 to 5, the highest used by the generator; larger values fall back to decimal
     * digits.
     */
    private static String roman(int value) {
        return switch (value) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            default -> String.valueOf(value);
        };
    }

    /**
     * Null components and blank text both become "Objet inconnu", which keeps the blank-name
     * filter in allItems from firing for them.
     */
    private static String cleanName(Component component) {
        if (component == null) return "Objet inconnu";
        String text = component.getString();
        if (text == null || text.isBlank()) return "Objet inconnu";
        return text;
    }

    /**
     * Lowercases first, so uppercase accented letters are folded too. Example: "  Épée " becomes
     * "epee". Only the listed accents and ligatures are replaced; other characters pass through.
     * Null returns "".
     */
    public static String normalize(String text) {
        if (text == null) return "";
        String clean = text.toLowerCase();
        clean = clean.replace("œ", "oe").replace("æ", "ae");
        clean = clean.replace('é', 'e').replace('è', 'e').replace('ê', 'e').replace('ë', 'e');
        clean = clean.replace('à', 'a').replace('â', 'a').replace('ä', 'a');
        clean = clean.replace('î', 'i').replace('ï', 'i');
        clean = clean.replace('ô', 'o').replace('ö', 'o');
        clean = clean.replace('ù', 'u').replace('û', 'u').replace('ü', 'u');
        clean = clean.replace('ç', 'c');
        return clean.trim();
    }
}
