/*
 * Draws item icons onto remembered containers during each world render pass. register hooks render
 * into the level render event once; render reads the stored container entries and filters them by
 * dimension, by whether the block still qualifies, by icon id and by distance. For each remaining
 * entry, chestFace picks a face and offsets, and renderIconOnFace places a pose on that face and
 * submits an item render state. Nearly all game access goes through callAny, tryCall and
 * getFieldValue, which try names at runtime and return null or false instead of throwing. The only
 * shared mutable state is the registration flag and the error-log timestamp.
 */
package com.velbelix.client;

import com.velbelix.config.InventoryConfig;
import com.velbelix.util.ChestDataManager;
import com.velbelix.util.InventoryItemCatalog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws a configured item icon on the faces of remembered containers. Most game objects are reached
 * by reflection with several candidate names, so each such lookup can come back null and must be
 * checked.
 */
public final class ChestIconWorldRenderer {
    /**
     * Set by the first register call, so later calls do not add a second render callback.
     */
    private static boolean registered = false;
    /**
     * Time in milliseconds of the last printed error; logRenderError drops messages within 3000 ms
     * of it, so a failure repeated every frame prints at most once every three seconds.
     */
    private static long lastErrorLog = 0L;

    private ChestIconWorldRenderer() {}

    /**
     * Must run before any icon is drawn, since rendering happens only through the callback it
     * registers.
     */
    public static void register() {
        if (registered) return;
        registered = true;
        LevelRenderEvents.COLLECT_SUBMITS.register(ChestIconWorldRenderer::render);
        System.out.println("[Inventory Manager] ChestIconWorldRenderer charge.");
    }

    /**
     * Receives the render context untyped. A missing pose stack or node collector aborts the frame
     * with a logged error, while a missing camera only triggers the player-position fallback.
     */
    private static void render(Object context) {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null || client.level == null) return;

        // Tries each accessor method first and then a field, taking the first non-null result.
        Object matrices = firstNonNull(callAny(context, "poseStack"), callAny(context, "matrixStack"), callAny(context, "matrices"), getFieldValue(context, "poseStack"));
        if (matrices == null) {
            logRenderError("poseStack NULL");
            return;
        }

        Object gameRenderer = firstNonNull(callAny(context, "gameRenderer"), getFieldValue(context, "gameRenderer"));
        // Each lookup in this chain yields null when the previous one did, so one missing link
        // sends control to the player fallback below.
        Object camera = gameRenderer == null ? null : firstNonNull(callAny(gameRenderer, "getMainCamera"), callAny(gameRenderer, "getCamera"), getFieldValue(gameRenderer, "mainCamera"), getFieldValue(gameRenderer, "camera"));
        Object cameraPos = camera == null ? null : firstNonNull(callAny(camera, "getPosition"), callAny(camera, "position"), getFieldValue(camera, "position"));
        double camX;
        double camY;
        double camZ;

        // Missing coordinate components default to 0.0 rather than aborting the frame.
        if (cameraPos != null) {
            camX = doubleValue(cameraPos, "x", 0.0);
            camY = doubleValue(cameraPos, "y", 0.0);
            camZ = doubleValue(cameraPos, "z", 0.0);
        } else {
            camX = playerDouble(client.player, "getX", "x", 0.0);
            // The eye height is tried before the feet height, so the reference point sits at eye
            // level when available.
            camY = playerDouble(client.player, "getEyeY", "getY", "y", 0.0);
            camZ = playerDouble(client.player, "getZ", "z", 0.0);
        }

        Object submitNodeCollector = firstNonNull(callAny(context, "submitNodeCollector"), getFieldValue(context, "nodeCollector"), getFieldValue(context, "submitNodeCollector"));
        if (submitNodeCollector == null) {
            logRenderError("submitNodeCollector NULL");
            return;
        }

        // Config is reloaded on every call; the range is squared so it can be compared with
        // squared distances without a square root, e.g. a range of 32 gives 1024.
        InventoryConfig.load();
        int renderRange = InventoryConfig.chestIconRenderRangeBlocks();
        double maxDistanceSq = (double) renderRange * (double) renderRange;
        // Normalized once here and compared against each entry's dimension in the loop.
        String currentDimension = normalizeDimension(currentDimension(client));

        Map<String, ChestDataManager.ChestEntry> entries = ChestDataManager.allChests(client);
        // An empty store ends the frame before any per-entry work.
        if (entries.isEmpty()) return;

        for (ChestDataManager.ChestEntry entry : entries.values()) {
            if (entry == null || !sameDimension(currentDimension, entry.dimension())) continue;

            // Entries whose block, in a loaded chunk, no longer qualifies are removed from the store
            // while it is being iterated.
            if (client.level.isLoaded(new BlockPos(entry.x(), entry.y(), entry.z())) && !isStillChest(client, entry.x(), entry.y(), entry.z())) {
                // Only positions in loaded chunks are checked, so entries in unloaded chunks stay
                // in the store. Because isStillChest returns false on any exception, a reflection
                // failure also leads to removal here.
                ChestDataManager.removeChest(client, entry);
                continue;
            }

            // safe turns a null id into an empty string, so entries without an icon are skipped
            // rather than failing.
            String iconId = safe(entry.iconId()).trim();
            if (iconId.isBlank()) continue;

            // Distance is measured from the block's horizontal center, 0.55 above its base.
            // Example: block (10, 64, -3) gives (10.5, 64.55, -2.5); a camera at (10.5, 66.55,
            // 5.5) gives dy -2 and dz 8, so 68 squared, which is inside a range of 16 (256).
            double cx = entry.x() + 0.5D;
            double cy = entry.y() + 0.55D;
            double cz = entry.z() + 0.5D;
            double dx = cx - camX;
            double dy = cy - camY;
            double dz = cz - camZ;
            if ((dx * dx) + (dy * dy) + (dz * dz) > maxDistanceSq) continue;

            // Ids the catalog cannot turn into a non-empty stack are skipped silently.
            ItemStack stack = InventoryItemCatalog.stackForId(iconId);
            if (stack == null || stack.isEmpty()) continue;

            // The shulker flag only changes how chestFace treats an up or down facing.
            boolean shulker = isShulkerBlock(client, entry.x(), entry.y(), entry.z());
            DirectionInfo face = chestFace(client, entry.x(), entry.y(), entry.z(), camX, camZ, shulker, entry.iconPlacement());
            renderIconOnFace(client, matrices, submitNodeCollector, stack, entry.x(), entry.y(), entry.z(), camX, camY, camZ, face, entry.rotation(), shulker);
        }
    }

    /**
     * The pose is pushed once and popped in finally only when the push was reached, so an
     * exception in the transforms or the submit still leaves the stack balanced for the rest of
     * the frame.
     */
    private static void renderIconOnFace(Minecraft client, Object matrices, Object submitNodeCollector, ItemStack stack, int blockX, int blockY, int blockZ, double camX, double camY, double camZ, DirectionInfo face, int iconRotation, boolean shulker) {
        boolean pushed = false;
        try {
            double leftOffset = face.lateralOffset;
            // World point = block center + double-chest base offset + outward normal ×
            // normalDistance + left vector × lateralOffset. Example: single chest facing north,
            // placement front_left: normal (0, -1), distance 0.49, left vector (1, 0), lateral
            // 0.16, giving px = x + 0.66 and pz = z + 0.01.
            double px = blockX + 0.5D + face.baseOffsetX + face.offsetX * face.normalDistance + face.leftX * leftOffset;
            // directionInfo always sets offsetY to 0, so the icon sits 0.48 above the block base.
            double py = face.offsetY == 0.0D ? blockY + 0.48D : blockY + 0.5D + (face.offsetY * face.normalDistance);
            double pz = blockZ + 0.5D + face.baseOffsetZ + face.offsetZ * face.normalDistance + face.leftZ * leftOffset;

            push(matrices);
            pushed = true;
            // Translation is relative to the camera position, because the pose stack is applied in
            // camera-relative space.
            translate(matrices, px - camX, py - camY, pz - camZ);
            // Yaw turns the icon to face outward first, then pitch (always 0 here), then the
            // player's chosen roll about Z, snapped to 45-degree steps.
            rotateY(matrices, face.yawDegrees);
            rotateX(matrices, face.pitchDegrees);
            rotateZ(matrices, normalizeRotation(iconRotation));

            float scale = 0.50F;
            scale(matrices, scale, scale, scale);

            // A failed submit is logged rather than thrown, so the other icons in the frame still
            // render.
            if (!submitItem(client, matrices, submitNodeCollector, stack)) {
                logRenderError("submit item impossible");
            }
        } catch (Throwable t) {
            // Only the exception's class name is logged, and it goes through the same three-second
            // throttle.
            logRenderError("erreur rendu " + t.getClass().getSimpleName());
        } finally {
            if (pushed) pop(matrices);
        }
    }

    /**
     * Fills a fresh render state for the FIXED display context. If that leaves it empty, it
     * retries with the player as holder, then submits the state with the given pose and collector,
     * no overlay and a final 0 argument. Returns false when any step is unavailable.
     */
    private static boolean submitItem(Minecraft client, Object matrices, Object submitNodeCollector, ItemStack stack) {
        try {
            Object resolver = firstNonNull(callAny(client, "getItemModelResolver"), getFieldValue(client, "itemModelResolver"));
            if (resolver == null) return false;

            ItemStackRenderState renderState = new ItemStackRenderState();
            // callAny matches arguments by type: the null holder fits any object parameter, and
            // the boxed 0 fits only an int parameter.
            callAny(resolver, "updateForTopItem", renderState, stack, ItemDisplayContext.FIXED, client.level, null, 0);
            if (renderState.isEmpty()) callAny(resolver, "updateForTopItem", renderState, stack, ItemDisplayContext.FIXED, client.level, client.player, 0);
            // A state still empty after both attempts has nothing to draw, so the caller logs a
            // failure.
            if (renderState.isEmpty()) return false;

            // 15728880 = full-bright packed light
            return tryCall(renderState, "submit", matrices, submitNodeCollector, 15728880, OverlayTexture.NO_OVERLAY, 0);
        } catch (Throwable t) {
            logRenderError("submitItem " + t.getClass().getSimpleName());
            return false;
        }
    }

    /**
     * The front comes from the block's facing property. Shulker up or down facings, and any
     * non-horizontal or absent facing, are replaced by the side nearest the camera, so the front
     * is always one of the four horizontal directions.
     */
    private static DirectionInfo chestFace(Minecraft client, int x, int y, int z, double camX, double camZ, boolean shulker, String placement) {
        String front = blockFacing(client, x, y, z);
        if (shulker && ("up".equalsIgnoreCase(front) || "down".equalsIgnoreCase(front))) front = "";
        if (!isHorizontalFacing(front)) front = cameraFacing(x, z, camX, camZ);

        int[] pair = doubleChestPairOffset(client, x, y, z, front);
        // For a double chest, the base offset moves the anchor half a block toward the partner,
        // onto the seam between the halves. Example: partner step (1, 0) gives baseOffsetX 0.5, so
        // the front icon is centered at x + 1.0.
        boolean doubleChest = pair[0] != 0 || pair[1] != 0;
        double baseOffsetX = doubleChest ? pair[0] * 0.5D : 0.0D;
        double baseOffsetZ = doubleChest ? pair[1] * 0.5D : 0.0D;

        String cleanPlacement = normalizeIconPlacementForRender(placement);

        String face = front;
        String yawFace = front;
        double normalDistance = 0.49D;
        double lateralOffset = 0.0D;
        // With the anchor on the seam, a lateral offset of 0.50 centers the icon on one half of a
        // double chest. Side placements move out 0.975 from the anchor for a double chest and
        // 0.505 for a single one.
        double halfWidthOffset = doubleChest ? 0.50D : 0.16D;
        double sideDistance = doubleChest ? 0.975D : 0.505D;

        // A positive lateral offset moves toward the viewer's left, along the left vector; back
        // variants use the opposite face, so their left and right are judged from behind.
        switch (cleanPlacement) {
            case "back" -> { face = oppositeFacing(front); yawFace = face; }
            case "left" -> { face = leftFacing(front); yawFace = face; normalDistance = sideDistance; }
            case "right" -> { face = rightFacing(front); yawFace = face; normalDistance = sideDistance; }
            case "front_left" -> { face = front; yawFace = front; lateralOffset = halfWidthOffset; }
            case "front_right" -> { face = front; yawFace = front; lateralOffset = -halfWidthOffset; }
            case "back_left" -> { face = oppositeFacing(front); yawFace = face; lateralOffset = halfWidthOffset; }
            case "back_right" -> { face = oppositeFacing(front); yawFace = face; lateralOffset = -halfWidthOffset; }
            case "front" -> { face = front; yawFace = front; }
            default -> { face = front; yawFace = front; }
        }

        return directionInfo(face, baseOffsetX, baseOffsetZ, normalDistance, lateralOffset, yawFace);
    }

    /**
     * The face fixes the outward normal and left vector, while yawFace fixes the rotation; every
     * caller passes the same face for both.
     */
    private static DirectionInfo directionInfo(String face, double baseOffsetX, double baseOffsetZ, double normalDistance, double lateralOffset, String yawFace) {
        return new DirectionInfo(baseOffsetX, baseOffsetZ, normalX(face), 0.0D, normalZ(face), leftVectorX(face), leftVectorZ(face), normalDistance, lateralOffset, yawDegrees(yawFace), 0.0F);
    }

    /**
     * Returns the {dx, dz} step to the other half of a double chest, or {0, 0} for a single chest
     * or on any failure. The match relies on the block state's text containing "chest" and not
     * "type=single"; a state with chest type and facing then names the side itself.
     */
    private static int[] doubleChestPairOffset(Minecraft client, int x, int y, int z, String front) {
        // Any exception in the lookup falls through to {0, 0}, so the icon is treated as being on
        // a single chest.
        try {
            Object level = client.level;
            if (level == null) return new int[]{0, 0};
            Object currentPos = newBlockPos(x, y, z);
            Object currentState = currentPos == null ? null : callAny(level, "getBlockState", currentPos);
            String currentText = currentState == null ? "" : currentState.toString().toLowerCase(Locale.ROOT);
            // A state whose text lacks "chest", or that reports type=single, has no partner.
            if (!currentText.contains("chest") || currentText.contains("type=single")) return new int[]{0, 0};
            // When the typed properties exist, the game's own connected direction decides the
            // partner, and the neighbour scan is skipped.
            if (currentState instanceof BlockState state && state.hasProperty(ChestBlock.TYPE) && state.hasProperty(ChestBlock.FACING)) {
                Direction partner = ChestBlock.getConnectedDirection(state);
                return new int[]{partner.getStepX(), partner.getStepZ()};
            }

            // Fallback scan order is +x, -x, +z, -z. The first neighbour whose state text marks it
            // as a paired chest wins, unless both facings are horizontal and differ.
            int[][] dirs = new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
            for (int[] dir : dirs) {
                int nx = x + dir[0];
                int nz = z + dir[1];
                Object otherPos = newBlockPos(nx, y, nz);
                if (otherPos == null) continue;
                Object otherState = callAny(level, "getBlockState", otherPos);
                if (otherState == null) continue;
                String otherText = otherState.toString().toLowerCase(Locale.ROOT);
                if (!otherText.contains("chest") || otherText.contains("type=single")) continue;
                String otherFacing = blockFacing(client, nx, y, nz);
                if (isHorizontalFacing(front) && isHorizontalFacing(otherFacing) && !front.equalsIgnoreCase(otherFacing)) continue;
                return new int[]{dir[0], dir[1]};
            }
        } catch (Throwable ignored) {}
        return new int[]{0, 0};
    }

    /**
     * Picks the axis with the larger camera offset; ties go to the z axis. Example: block at x 0,
     * z 0 with the camera at (3.5, 1.0) gives dx 3 and dz 0.5, so "east".
     */
    private static String cameraFacing(int x, int z, double camX, double camZ) {
        double dx = camX - (x + 0.5D);
        double dz = camZ - (z + 0.5D);
        if (Math.abs(dx) > Math.abs(dz)) return dx > 0 ? "east" : "west";
        return dz > 0 ? "south" : "north";
    }

    private static boolean isHorizontalFacing(String facing) {
        if (facing == null) return false;
        String f = facing.toLowerCase(Locale.ROOT);
        return "north".equals(f) || "south".equals(f) || "east".equals(f) || "west".equals(f);
    }

    /**
     * Unknown or empty facings map to "south".
     */
    private static String oppositeFacing(String facing) {
        return switch (facing == null ? "" : facing.toLowerCase(Locale.ROOT)) {
            case "north" -> "south";
            case "south" -> "north";
            case "east" -> "west";
            case "west" -> "east";
            default -> "south";
        };
    }

    /**
     * Left as seen by someone standing in front of the face looking at it: a north face puts the
     * viewer's left toward east. Unknown input maps to "west".
     */
    private static String leftFacing(String facing) {
        return switch (facing == null ? "" : facing.toLowerCase(Locale.ROOT)) {
            case "north" -> "east";
            case "south" -> "west";
            case "east" -> "south";
            case "west" -> "north";
            default -> "west";
        };
    }

    /**
     * Right is the opposite of left, so it inherits the "west" default and becomes "east" for
     * unknown input.
     */
    private static String rightFacing(String facing) { return oppositeFacing(leftFacing(facing)); }

    /**
     * normalX and normalZ give the outward unit normal; for a non-horizontal facing both are 0, so
     * the icon stays at the anchor.
     */
    private static double normalX(String facing) {
        return switch (facing == null ? "" : facing.toLowerCase(Locale.ROOT)) {
            case "west" -> -1.0D;
            case "east" -> 1.0D;
            default -> 0.0D;
        };
    }

    private static double normalZ(String facing) {
        return switch (facing == null ? "" : facing.toLowerCase(Locale.ROOT)) {
            case "north" -> -1.0D;
            case "south" -> 1.0D;
            default -> 0.0D;
        };
    }

    /**
     * The left vector agrees with leftFacing: north gives (+1, 0), which is east, and east gives
     * (0, +1), which is south.
     */
    private static double leftVectorX(String facing) {
        return switch (facing == null ? "" : facing.toLowerCase(Locale.ROOT)) {
            case "north" -> 1.0D;
            case "south" -> -1.0D;
            default -> 0.0D;
        };
    }

    private static double leftVectorZ(String facing) {
        return switch (facing == null ? "" : facing.toLowerCase(Locale.ROOT)) {
            case "west" -> -1.0D;
            case "east" -> 1.0D;
            default -> 0.0D;
        };
    }

    /**
     * South maps to 0 and each quarter turn differs by 90 degrees, following the facing around the
     * vertical axis.
     */
    private static float yawDegrees(String facing) {
        return switch (facing == null ? "" : facing.toLowerCase(Locale.ROOT)) {
            case "north" -> 180.0F;
            case "south" -> 0.0F;
            case "west" -> 90.0F;
            case "east" -> -90.0F;
            default -> 0.0F;
        };
    }

    /**
     * Lowercases the value and turns spaces and hyphens into underscores, so "Front Left" and
     * "back-right" are accepted; null or unknown values become "front".
     */
    private static String normalizeIconPlacementForRender(String placement) {
        if (placement == null) return "front";
        String clean = placement.trim().toLowerCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
        return switch (clean) {
            case "front", "back", "left", "right", "front_left", "front_right", "back_left", "back_right" -> clean;
            default -> "front";
        };
    }

    /**
     * Checks the block entity's class name and text first, then the block's; any exception means
     * not a shulker.
     */
    private static boolean isShulkerBlock(Minecraft client, int x, int y, int z) {
        try {
            Object level = client.level;
            Object pos = newBlockPos(x, y, z);
            if (level == null || pos == null) return false;
            Object blockEntity = callAny(level, "getBlockEntity", pos);
            if (blockEntity != null) {
                String beClass = blockEntity.getClass().getSimpleName().toLowerCase(Locale.ROOT);
                String beText = blockEntity.toString().toLowerCase(Locale.ROOT);
                if (beClass.contains("shulker") || beText.contains("shulker")) return true;
            }
            Object state = callAny(level, "getBlockState", pos);
            Object block = state == null ? null : callAny(state, "getBlock");
            if (block == null) return false;
            String className = block.getClass().getSimpleName().toLowerCase(Locale.ROOT);
            String text = block.toString().toLowerCase(Locale.ROOT);
            return className.contains("shulker") || text.contains("shulker");
        } catch (Throwable ignored) { return false; }
    }

    /**
     * Any Container block entity qualifies; otherwise the name tests on the block entity and then
     * the block decide. A null level or position, or any exception, returns false, which makes
     * render drop the entry.
     */
    private static boolean isStillChest(Minecraft client, int x, int y, int z) {
        try {
            Object level = client.level;
            Object pos = newBlockPos(x, y, z);
            if (level == null || pos == null) return false;
            Object blockEntity = callAny(level, "getBlockEntity", pos);
            if (blockEntity instanceof Container) return true;
            if (blockEntity != null) {
                String beClass = blockEntity.getClass().getSimpleName().toLowerCase(Locale.ROOT);
                String beText = blockEntity.toString().toLowerCase(Locale.ROOT);
                if (beClass.contains("chest") || beClass.contains("shulker") || beClass.contains("barrel") || beText.contains("chest") || beText.contains("shulker") || beText.contains("barrel")) return true;
            }
            Object state = callAny(level, "getBlockState", pos);
            if (state == null) return false;
            Object block = callAny(state, "getBlock");
            if (block == null) return false;
            String className = block.getClass().getSimpleName().toLowerCase(Locale.ROOT);
            String text = block.toString().toLowerCase(Locale.ROOT);
            return className.contains("chest") || className.contains("shulker") || className.contains("barrel") || text.contains("chest") || text.contains("shulker") || text.contains("barrel") || text.contains("coffre");
        } catch (Throwable ignored) { return false; }
    }

    /**
     * Returns the lowercase value of the first state property named "facing", or "" when there is
     * none or the lookup fails.
     */
    private static String blockFacing(Minecraft client, int x, int y, int z) {
        try {
            Object level = client.level;
            Object pos = newBlockPos(x, y, z);
            if (level == null || pos == null) return "";
            Object state = callAny(level, "getBlockState", pos);
            if (state == null) return "";
            Object properties = callAny(state, "getProperties");
            if (!(properties instanceof Iterable<?> iterable)) return "";
            for (Object property : iterable) {
                Object name = callAny(property, "getName");
                if (name != null && "facing".equals(name.toString())) {
                    Object value = callAny(state, "getValue", property);
                    return value == null ? "" : value.toString().toLowerCase(Locale.ROOT);
                }
            }
        } catch (Throwable ignored) {}
        return "";
    }

    /**
     * Returns null on any failure; every caller treats a null position as "no data".
     */
    private static Object newBlockPos(int x, int y, int z) {
        try {
            Class<?> blockPosClass = Class.forName("net.minecraft.core.BlockPos");
            Constructor<?> constructor = blockPosClass.getConstructor(int.class, int.class, int.class);
            return constructor.newInstance(x, y, z);
        } catch (Throwable ignored) { return null; }
    }

    /**
     * When the text has a '/' followed later by a ']', keeps what lies between them, so "[a /
     * ns:path]" becomes "ns:path"; other text is only trimmed.
     */
    private static String normalizeDimension(String dimension) {
        if (dimension == null) return "";
        String d = dimension.trim();
        int slash = d.lastIndexOf('/');
        int bracket = d.lastIndexOf(']');
        if (slash >= 0 && bracket > slash) d = d.substring(slash + 1, bracket).trim();
        return d;
    }

    /**
     * Empty names never match. Otherwise equality, a slash suffix or containment in either
     * direction counts, so "overworld" matches "minecraft:overworld".
     */
    private static boolean sameDimension(String first, String second) {
        String da = normalizeDimension(first);
        String db = normalizeDimension(second);
        if (da.isEmpty() || db.isEmpty()) return false;
        if (da.equals(db)) return true;
        return da.endsWith("/" + db) || db.endsWith("/" + da) || da.contains(db) || db.contains(da);
    }

    /**
     * Prefers the dimension key's location, then its text, and falls back to "unknown_dimension"
     * on failure.
     */
    private static String currentDimension(Minecraft client) {
        try {
            Object level = client.level;
            Object dimension = callAny(level, "dimension");
            Object location = callAny(dimension, "location");
            if (location != null) return location.toString();
            return dimension == null ? "unknown_dimension" : dimension.toString();
        } catch (Throwable ignored) { return "unknown_dimension"; }
    }

    /**
     * Each pose helper tries a primary method name and then an alternative. translate tries double
     * arguments before float ones, because isCompatible does not widen float to double.
     */
    private static void push(Object matrices) { if (tryCall(matrices, "pushPose")) return; tryCall(matrices, "pushMatrix"); }
    private static void pop(Object matrices) { if (tryCall(matrices, "popPose")) return; tryCall(matrices, "popMatrix"); }
    private static void translate(Object matrices, double x, double y, double z) { if (tryCall(matrices, "translate", x, y, z)) return; tryCall(matrices, "translate", (float) x, (float) y, (float) z); }
    private static void scale(Object matrices, float x, float y, float z) { tryCall(matrices, "scale", x, y, z); }
    /**
     * Builds the rotation from the named axis constant and applies it through the first of three
     * method names that accepts it; when no rotation can be built, the step is skipped.
     */
    private static void rotateY(Object matrices, float degrees) { Object q = axisRotation("YP", degrees); if (q == null) return; if (tryCall(matrices, "mulPose", q)) return; if (tryCall(matrices, "multiply", q)) return; tryCall(matrices, "rotate", q); }
    private static void rotateX(Object matrices, float degrees) { Object q = axisRotation("XP", degrees); if (q == null) return; if (tryCall(matrices, "mulPose", q)) return; if (tryCall(matrices, "multiply", q)) return; tryCall(matrices, "rotate", q); }
    private static void rotateZ(Object matrices, float degrees) { Object q = axisRotation("ZP", degrees); if (q == null) return; if (tryCall(matrices, "mulPose", q)) return; if (tryCall(matrices, "multiply", q)) return; tryCall(matrices, "rotate", q); }
    // Snaps the rotation to 45-degree steps in [0, 360)
    private static int normalizeRotation(int rotation) { int value = rotation % 360; if (value < 0) value += 360; return (value / 45) * 45; }
    /**
     * Reads a static field of the axis class and asks it for a rotation in degrees; any failure
     * yields null.
     */
    private static Object axisRotation(String field, float degrees) { try { Class<?> axisClass = Class.forName("com.mojang.math.Axis"); Object axis = axisClass.getField(field).get(null); return callAny(axis, "rotationDegrees", degrees); } catch (Throwable ignored) { return null; } }
    private static Object firstNonNull(Object... values) { for (Object v : values) if (v != null) return v; return null; }
    private static double doubleValue(Object target, String name, double fallback) { Object value = callAny(target, name); if (value instanceof Number n) return n.doubleValue(); value = getFieldValue(target, name); if (value instanceof Number n) return n.doubleValue(); return fallback; }
    private static double playerDouble(Object player, String methodName, String fieldName, double fallback) { Object value = callAny(player, methodName); if (value instanceof Number n) return n.doubleValue(); value = getFieldValue(player, fieldName); if (value instanceof Number n) return n.doubleValue(); return fallback; }
    private static double playerDouble(Object player, String m1, String m2, String field, double fallback) { Object value = callAny(player, m1); if (value instanceof Number n) return n.doubleValue(); value = callAny(player, m2); if (value instanceof Number n) return n.doubleValue(); value = getFieldValue(player, field); if (value instanceof Number n) return n.doubleValue(); return fallback; }
    /**
     * Scans public methods for the first one whose name, argument count and argument types fit,
     * and tries the next candidate if invocation throws. A null result therefore means not found,
     * a failure or a null or void return alike; tryCall reports success separately.
     */
    private static Object callAny(Object target, String methodName, Object... args) { if (target == null || methodName == null) return null; for (Method method : target.getClass().getMethods()) { if (!method.getName().equals(methodName)) continue; if (method.getParameterCount() != args.length || !compatible(method.getParameterTypes(), args)) continue; try { method.setAccessible(true); return method.invoke(target, args); } catch (Throwable ignored) {} } return null; }
    private static boolean tryCall(Object target, String methodName, Object... args) { if (target == null || methodName == null) return false; for (Method method : target.getClass().getMethods()) { if (!method.getName().equals(methodName)) continue; if (method.getParameterCount() != args.length || !compatible(method.getParameterTypes(), args)) continue; try { method.setAccessible(true); method.invoke(target, args); return true; } catch (Throwable ignored) {} } return false; }
    private static boolean compatible(Class<?>[] types, Object[] args) { if (types.length != args.length) return false; for (int i = 0; i < types.length; i++) if (!isCompatible(types[i], args[i])) return false; return true; }
    /**
     * Primitive parameters accept only the exact boxed type, so a Float never fits a double
     * parameter, and short, byte and char parameters never match. Null fits any non-primitive
     * parameter.
     */
    private static boolean isCompatible(Class<?> type, Object value) { if (value == null) return !type.isPrimitive(); if (type.isPrimitive()) { if (type == int.class) return value instanceof Integer; if (type == boolean.class) return value instanceof Boolean; if (type == float.class) return value instanceof Float; if (type == double.class) return value instanceof Double; if (type == long.class) return value instanceof Long; return false; } return type.isInstance(value); }
    /**
     * Walks up the superclass chain, so private fields declared in parents are found too; returns
     * null when no class declares the name.
     */
    private static Object getFieldValue(Object target, String name) { if (target == null || name == null) return null; Class<?> current = target.getClass(); while (current != null) { try { Field field = current.getDeclaredField(name); field.setAccessible(true); return field.get(target); } catch (Throwable ignored) {} current = current.getSuperclass(); } return null; }
    private static String safe(String text) { return text == null ? "" : text; }
    private static void logRenderError(String text) { long now = System.currentTimeMillis(); if (now - lastErrorLog < 3000L) return; lastErrorLog = now; System.out.println("[Inventory Manager CHEST ICON] " + text); }

    /**
     * Holds everything renderIconOnFace needs to place one icon: base offset, outward normal, left
     * vector, normal distance, lateral shift and the two rotation angles.
     */
    private record DirectionInfo(double baseOffsetX, double baseOffsetZ, double offsetX, double offsetY, double offsetZ, double leftX, double leftZ, double normalDistance, double lateralOffset, float yawDegrees, float pitchDegrees) {}
}
