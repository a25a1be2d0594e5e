package com.velbelix.mixin;

import com.velbelix.InventoryManagerMod;
import com.velbelix.screen.InventoryManagerScreen;
import com.velbelix.util.ChestButtonActions;
import com.velbelix.util.ChestDataManager;
import com.velbelix.util.InventoryItemCatalog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AbstractContainerScreen.class, priority = 2000)
public abstract class ChestScreenMixin extends Screen {
    @Shadow protected int leftPos;
    @Shadow protected int topPos;
    @Shadow protected int imageWidth;

    /**
     * Each small button is a 10 px square, and consecutive buttons sit one step of 10 + 2 = 12 px
     * apart, both when they are registered and when they are drawn and hit-tested.
     */
    @Unique private static final int IM_BUTTON_SIZE = 10;
    @Unique private static final int IM_BUTTON_GAP = 2;

    /**
     * The item search box is 78 x 12 px and is placed one pixel right of leftPos, above the
     * container; searchBoxY computes its vertical position from SEARCH_HEIGHT.
     */
    @Unique private static final int SEARCH_WIDTH = 78;

    @Unique private static final int SEARCH_HEIGHT = 12;

    @Unique private static final int SEARCH_X_OFFSET = 1;

    @Unique private static final int SEARCH_Y_OFFSET = -16;

    /**
     * The menu is 92 px wide, and three 16 px rows plus 4 px of padding above and below give a
     * height of 56 px.
     */
    @Unique private static final int MENU_WIDTH = 92;

    @Unique private static final int MENU_ROW_HEIGHT = 16;

    @Unique private static final int MENU_PADDING = 4;

    /**
     * The rename panel is 135 x 218 px; its scrolling viewport runs from 64 px below the panel top
     * to 24 px above its bottom, which leaves 130 px for the scrolled sections.
     */
    @Unique private static final int RENAME_WIDTH = 135;

    @Unique private static final int RENAME_HEIGHT = 218;

    /**
     * The name box is 110 x 16 px at the fixed panel offset (8, 24); it is not part of the
     * scrolled area.
     */
    @Unique private static final int RENAME_BOX_WIDTH = 110;

    @Unique private static final int RENAME_BOX_HEIGHT = 16;

    /**
     * The icon filter box is 110 x 15 px and, unlike the name box, moves with the page scroll.
     */
    @Unique private static final int ICON_SEARCH_WIDTH = 110;

    @Unique private static final int ICON_SEARCH_HEIGHT = 15;

    /**
     * The icon grid shows 6 columns by 3 rows of 18 px cells, so 18 catalog items are visible at
     * once, and one wheel notch moves the list by one row of 6.
     */
    @Unique private static final int ICON_GRID_COLS = 6;

    @Unique private static final int ICON_GRID_ROWS = 3;

    @Unique private static final int ICON_CELL = 18;

    /**
     * Colours for the custom widgets, all passed to fillGradient through rect: the green pair
     * marks active or hovered controls and IM_DARK fills the menu, panel and banner backgrounds.
     */
    @Unique private static final int IM_GREEN = 0xFF44AA33;

    @Unique private static final int IM_GREEN_HOVER = 0xFF55C244;

    @Unique private static final int IM_DARK = 0xEE101010;

    /**
     * Item search box; it is never registered with the screen, so its focus, keys and clicks
     * arrive only through the keyPressed and mouseClicked injections below.
     */
    @Unique private EditBox inventorymanager$searchBox;
    /**
     * Flipped by the mod's toggle key; while false the search query is empty, so no slot is
     * highlighted or dimmed and clicks in the box area go to vanilla.
     */
    @Unique private boolean inventorymanager$searchVisible = true;
    /**
     * Name box of the rename panel; it is registered with addWidget so vanilla can pass typed
     * characters to it when focused, but its text is painted by drawRenameTextAndCursor.
     */
    @Unique private EditBox inventorymanager$renameBox;

    // Champ de recherche dédié à la petite liste d'icônes, pour ne jamais écraser le nom de coffre.
    @Unique private EditBox inventorymanager$iconSearchBox;
    /**
     * Which overlay is showing; openRename, the dots button and activateMenuRow each close one
     * before opening the other, and most click and draw paths branch on these two flags.
     */
    @Unique private boolean inventorymanager$menuOpen;
    @Unique private boolean inventorymanager$renameOpen;

    /**
     * Wall-clock deadline in milliseconds up to which the confirmation banner is drawn; it starts
     * at 0, so no banner shows until saveRename sets it to now + 2000.
     */
    @Unique private long inventorymanager$confirmationUntilMs;

    // Sert de sauvegarde visuelle quand Minecraft vide le champ pendant le clic souris.
    @Unique private static String inventorymanager$renameTextCache = "";
    /**
     * Local copy of the opened container's saved entry (key, trimmed name, trimmed icon id) read
     * by drawCustomChestTitle; empty strings mean no entry is known and no custom title is drawn.
     */
    @Unique private String inventorymanager$liveChestKey = "";
    @Unique private String inventorymanager$liveChestName = "";
    @Unique private String inventorymanager$liveChestIconId = "";
    /**
     * Panel edits held until saveRename writes them: the selected icon id (empty for none), its
     * rotation in 45-degree steps, and a placement name from the current container's option list.
     */
    @Unique private String inventorymanager$selectedIconId = "";
    @Unique private int inventorymanager$selectedIconRotation = 0;
    @Unique private String inventorymanager$selectedIconPlacement = "front_left";
    /**
     * Expanded state of the panel's two sections; each one changes the content height and
     * therefore the largest allowed page scroll.
     */
    @Unique private boolean inventorymanager$previewExpanded = true;
    @Unique private boolean inventorymanager$itemsExpanded = true;

    // Défilement de toute la page renommage.
    @Unique private int inventorymanager$renameScroll = 0;
    /**
     * Index into the filtered catalog of the first item shown in the grid, kept between 0 and the
     * filtered count minus 18 by clampIconScroll.
     */
    @Unique private int inventorymanager$iconScroll = 0;
    /**
     * Grid item under the pointer, recorded while drawIconGrid runs and read by drawIconTooltip
     * later in the same frame; both are reset at the start of every grid draw.
     */
    @Unique private ItemStack inventorymanager$hoveredIconStack = ItemStack.EMPTY;
    @Unique private String inventorymanager$hoveredIconName = "";

    // Maintien SHIFT + clic gauche pour transférer en glissant les items des slots survolés.
    @Unique private boolean inventorymanager$shiftDragTransfer = false;
    /**
     * Menu slot index last quick-moved during the current drag, so that several drag events over
     * the same slot move it just once; -1 means no slot yet.
     */
    @Unique private int inventorymanager$lastTransferredMenuIndex = -1;

    /**
     * Required because Screen's constructor takes a title; it has no other role here.
     */
    protected ChestScreenMixin(Component title) {
        super(title);
    }

    /**
     * Runs after vanilla init, which rebuilds the widgets whenever the screen opens or is resized.
     * The order matters: the container must be remembered before its title can be read, and
     * restoreRenameBoxAfterResize needs the freshly built boxes.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void inventorymanager$init(CallbackInfo ci) {
        Minecraft minecraft = Minecraft.getInstance();
        Screen screen = (Screen) (Object) this;
        // For unsupported screens the boxes are nulled and both overlays closed, which makes the
        // null and flag checks in the handlers below skip all custom input and drawing.
        if (!ChestButtonActions.isSupportedChestScreen(minecraft, screen)) {
            inventorymanager$searchBox = null;
            inventorymanager$renameBox = null;
            inventorymanager$iconSearchBox = null;
            inventorymanager$menuOpen = false;
            inventorymanager$renameOpen = false;
            return;
        }
        inventorymanager$captureOpenedContainer();
        inventorymanager$refreshLiveChestTitle(minecraft);
        inventorymanager$addSearchBox();
        inventorymanager$addRenameBox();
        inventorymanager$addIconSearchBox();
        inventorymanager$restoreRenameBoxAfterResize();
        inventorymanager$addChestButtons();
    }

    /**
     * Works out which block was opened and records it with ChestDataManager under the current
     * dimension: first from the menu's own slots, otherwise from the block the crosshair was on.
     * Every failure is swallowed, so the screen still opens when no container can be recorded.
     */
    @Unique
    private void inventorymanager$captureOpenedContainer() {
        try {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft == null || minecraft.level == null) return;

            BlockPos pos = inventorymanager$openedContainerPosFromMenu();
            Object hit = null;
            // Fallback path: read hitResult directly, then through reflection over the Minecraft
            // class chain; getBlockPos is then looked up by name, so any hit object exposing that
            // method supplies the position.
            if (pos == null) {
                try { hit = minecraft.hitResult; } catch (Throwable ignored) {}
                if (hit == null) {
                    try {
                        Field field = inventorymanager$findField(minecraft.getClass(), "hitResult");
                        if (field != null) {
                            field.setAccessible(true);
                            hit = field.get(minecraft);
                        }
                    } catch (Throwable ignored) {}
                }

                if (hit != null) {
                    try {
                        Method method = hit.getClass().getMethod("getBlockPos");
                        method.setAccessible(true);
                        Object value = method.invoke(hit);
                        if (value instanceof BlockPos foundPos) {
                            pos = foundPos;
                        }
                    } catch (Throwable ignored) {}
                }
            }

            // Nothing is remembered without a position or when the level has no block entity
            // there; an exception thrown by that lookup is ignored and the position is still used.
            if (pos == null) return;

            try {
                if (minecraft.level.getBlockEntity(pos) == null) return;
            } catch (Throwable ignored) {}

            // The entry is remembered before the title refresh so the refresh can already see it.
            String dimension = inventorymanager$currentDimension(minecraft);
            ChestDataManager.rememberOpenedContainer(minecraft, dimension, pos);
            inventorymanager$refreshLiveChestTitle(minecraft);
        } catch (Throwable ignored) {}
    }

    /**
     * Returns the position of the first slot container that is both a block entity and a Container
     * among the non-player slots. With 63 slots only indices 0 to 26 are scanned, because the last
     * 36 are taken as the player's inventory; with 36 or fewer slots all of them are scanned.
     * Returns null when none qualifies or on error.
     */
    @Unique
    private BlockPos inventorymanager$openedContainerPosFromMenu() {
        try {
            List<Slot> slots = inventorymanager$slots();
            if (slots.isEmpty()) return null;

            int externalEnd = slots.size() > 36 ? slots.size() - 36 : slots.size();
            for (int i = 0; i < externalEnd; i++) {
                Object container = inventorymanager$slotContainer(slots.get(i));
                if (container instanceof BlockEntity blockEntity && container instanceof Container) {
                    return blockEntity.getBlockPos();
                }
            }
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Finds the Container behind a slot: first through fields named container or inventory
     * anywhere in its class chain, then through any field whose current value is a Container; null
     * when nothing is found.
     */
    @Unique
    private Object inventorymanager$slotContainer(Slot slot) {
        if (slot == null) return null;

        for (String name : new String[] { "container", "inventory" }) {
            try {
                Field field = inventorymanager$findField(slot.getClass(), name);
                if (field == null) continue;
                field.setAccessible(true);
                Object value = field.get(slot);
                if (value instanceof Container) return value;
            } catch (Throwable ignored) {}
        }

        // Broad fallback: fields are scanned subclass first, so the most specific field holding a
        // Container wins.
        for (Field field : inventorymanager$allFields(slot.getClass())) {
            try {
                field.setAccessible(true);
                Object value = field.get(slot);
                if (value instanceof Container) return value;
            } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * Builds the dimension id used with the block position to identify a container; it prefers the
     * text of the dimension key's location(), then the key's own text, and uses unknown_dimension
     * when there is no level or something fails.
     */
    @Unique
    private String inventorymanager$currentDimension(Minecraft minecraft) {
        try {
            if (minecraft == null || minecraft.level == null) return "unknown_dimension";
            Object dimension = minecraft.level.dimension();
            Object location = inventorymanager$callNoArg(dimension, "location");
            if (location != null) return location.toString();
            return dimension == null ? "unknown_dimension" : dimension.toString();
        } catch (Throwable ignored) {
            return "unknown_dimension";
        }
    }

    /**
     * Copies the opened container's saved entry into the live fields, trimming name and icon id;
     * with no entry all three become empty, which hides the custom title. An exception leaves the
     * previous values in place.
     */
    @Unique
    private void inventorymanager$refreshLiveChestTitle(Minecraft minecraft) {
        try {
            ChestDataManager.ChestEntry entry = ChestDataManager.currentOpenedContainerEntry(minecraft);
            if (entry == null) {
                inventorymanager$liveChestKey = "";
                inventorymanager$liveChestName = "";
                inventorymanager$liveChestIconId = "";
                return;
            }
            inventorymanager$liveChestKey = entry.key() == null ? "" : entry.key();
            inventorymanager$liveChestName = entry.name() == null ? "" : entry.name().trim();
            inventorymanager$liveChestIconId = entry.iconId() == null ? "" : entry.iconId().trim();
        } catch (Throwable ignored) {}
    }

    /**
     * Builds the search box at the container's top-left with a 50-character limit, white text and
     * a translated hint, unfocused; its position is re-applied before every draw and hit test.
     */
    @Unique
    private void inventorymanager$addSearchBox() {
        int x = leftPos + SEARCH_X_OFFSET;
        int y = inventorymanager$searchBoxY();

        // Le champ n'est pas ajouté comme widget : son cadre est dessiné à la main pendant le rendu.
        inventorymanager$searchBox = new EditBox(font, x, y, SEARCH_WIDTH, SEARCH_HEIGHT, inventorymanager$tc("inventorymanager.search_label"));
        inventorymanager$searchBox.setTextColor(0xFFFFFFFF);
        inventorymanager$searchBox.setVisible(true);
        inventorymanager$searchBox.setMaxLength(50);
        inventorymanager$searchBox.setBordered(true);
        inventorymanager$searchBox.setCanLoseFocus(true);
        inventorymanager$searchBox.setFocused(false);
        inventorymanager$searchBox.setHint(inventorymanager$tc("inventorymanager.search_hint"));
    }

    /**
     * Puts the box 4 px above the container when there is room. Example: topPos 50 gives 50 - 12 -
     * 4 = 34. With topPos 15 the wanted value 1 is under 4, so max(4, 15 - 13 = 2) returns 4,
     * keeping the box on screen even if it then overlaps the container's top.
     */
    @Unique
    private int inventorymanager$searchBoxY() {
        int wanted = topPos - SEARCH_HEIGHT - 4;
        if (wanted < 4) {
            return Math.max(4, topPos - SEARCH_HEIGHT - 1);
        }
        return wanted;
    }

    /**
     * Re-applies the box position from the current leftPos and topPos so the box follows the
     * container's layout.
     */
    @Unique
    private void inventorymanager$syncSearchBoxPosition() {
        if (inventorymanager$searchBox == null) return;
        int x = leftPos + SEARCH_X_OFFSET;
        int y = inventorymanager$searchBoxY();
        inventorymanager$forceWidgetPosition(inventorymanager$searchBox, x, y);
    }

    /**
     * Draws the box in its own stratum: a dark fill, a frame with light top and left edges and
     * dark bottom and right edges, and then the EditBox's own rendering of text and caret over it.
     */
    @Unique
    private void inventorymanager$renderSearchBoxOverlay(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!inventorymanager$searchVisible || inventorymanager$searchBox == null) return;

        int x = leftPos + SEARCH_X_OFFSET;
        int y = inventorymanager$searchBoxY();
        inventorymanager$forceWidgetPosition(inventorymanager$searchBox, x, y);

        graphics.nextStratum();
        inventorymanager$rect(graphics, x, y, SEARCH_WIDTH, SEARCH_HEIGHT, 0xFF050505);
        inventorymanager$rect(graphics, x - 1, y - 1, SEARCH_WIDTH + 2, 1, 0xFF888888);
        inventorymanager$rect(graphics, x - 1, y + SEARCH_HEIGHT, SEARCH_WIDTH + 2, 1, 0xFF222222);
        inventorymanager$rect(graphics, x - 1, y - 1, 1, SEARCH_HEIGHT + 2, 0xFF888888);
        inventorymanager$rect(graphics, x + SEARCH_WIDTH, y - 1, 1, SEARCH_HEIGHT + 2, 0xFF222222);

        inventorymanager$renderEditBox(inventorymanager$searchBox, graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Creates the borderless name box at panel offset (8, 24), hidden until openRename, limited to
     * 40 characters, with white text for both editable and uneditable states.
     */
    @Unique
    private void inventorymanager$addRenameBox() {
        int x = inventorymanager$renameX() + 8;
        int y = inventorymanager$renameY() + 24;
        // Champ sans bordure : le cadre et le texte sont dessinés à la main dans le panneau.
        inventorymanager$renameBox = new EditBox(font, x, y, RENAME_BOX_WIDTH, RENAME_BOX_HEIGHT, inventorymanager$tc("inventorymanager.chest_name"));
        inventorymanager$renameBox.setTextColor(0xFFFFFFFF);
        inventorymanager$setEditBoxTextColorUneditable(inventorymanager$renameBox, 0xFFFFFFFF);
        inventorymanager$renameBox.setVisible(false);
        inventorymanager$renameBox.setMaxLength(40);
        inventorymanager$renameBox.setBordered(false);
        inventorymanager$renameBox.setCanLoseFocus(true);
        inventorymanager$renameBox.setFocused(false);
        inventorymanager$renameBox.setHint(inventorymanager$tc("inventorymanager.chest_name"));
        // addWidget puts the box in the screen's children for focus and typing but not in the
        // renderable list, so vanilla never paints it and drawRenameTextAndCursor does.
        addWidget(inventorymanager$renameBox);
    }

    /**
     * Creates the icon filter with a frame and a 50-character limit, hidden until the panel opens;
     * syncIconSearchBoxPosition later moves it with the page scroll.
     */
    @Unique
    private void inventorymanager$addIconSearchBox() {
        int x = inventorymanager$renameX() + 8;
        int y = inventorymanager$renameY() + 62;
        // Recherche d'icônes, repositionnée à chaque rendu selon le défilement de la page.
        inventorymanager$iconSearchBox = new EditBox(font, x, y, ICON_SEARCH_WIDTH, ICON_SEARCH_HEIGHT, inventorymanager$tc("inventorymanager.search_icon"));
        inventorymanager$iconSearchBox.setTextColor(0xFFFFFFFF);
        inventorymanager$setEditBoxTextColorUneditable(inventorymanager$iconSearchBox, 0xFFFFFFFF);
        inventorymanager$iconSearchBox.setVisible(false);
        inventorymanager$iconSearchBox.setMaxLength(50);
        inventorymanager$iconSearchBox.setBordered(true);
        inventorymanager$iconSearchBox.setCanLoseFocus(true);
        inventorymanager$iconSearchBox.setFocused(false);
        inventorymanager$iconSearchBox.setHint(inventorymanager$tc("inventorymanager.search_item"));
        // Registered as renderable, so vanilla draws it too whenever it is visible; its visibility
        // follows the panel and the items section.
        addRenderableWidget(inventorymanager$iconSearchBox);
    }

    /**
     * Registers five click targets: row sort, column sort and the menu button along the top-right,
     * plus chest-to-inventory beside the chest slots and inventory-to-chest beside the player
     * slots. They are added with addWidget, so vanilla handles their clicks but drawSmallButton
     * draws them.
     */
    @Unique
    private void inventorymanager$addChestButtons() {
        int x = inventorymanager$buttonsX();
        int y = inventorymanager$buttonsY();
        int step = IM_BUTTON_SIZE + IM_BUTTON_GAP;

        addWidget(Button.builder(Component.empty(), button -> ChestButtonActions.sortContainerRows()).bounds(x, y, IM_BUTTON_SIZE, IM_BUTTON_SIZE).build());
        addWidget(Button.builder(Component.empty(), button -> ChestButtonActions.sortContainerColumns()).bounds(x + step, y, IM_BUTTON_SIZE, IM_BUTTON_SIZE).build());
        // Its action is empty because the mouseClicked injection consumes clicks on this spot
        // before vanilla dispatches them to widgets.
        addWidget(Button.builder(Component.empty(), button -> { /* Le menu est géré dans mouseClicked. */ }).bounds(x + step * 2, y, IM_BUTTON_SIZE, IM_BUTTON_SIZE).build());
        addWidget(Button.builder(Component.empty(), button -> ChestButtonActions.moveContainerToInventory()).bounds(inventorymanager$chestTransferButtonX(), inventorymanager$chestTransferButtonY(), IM_BUTTON_SIZE, IM_BUTTON_SIZE).build());
        addWidget(Button.builder(Component.empty(), button -> ChestButtonActions.moveInventoryToContainer()).bounds(inventorymanager$inventoryTransferButtonX(), inventorymanager$inventoryTransferButtonY(), IM_BUTTON_SIZE, IM_BUTTON_SIZE).build());
    }

    /**
     * Runs before vanilla key handling; setting a return value cancels vanilla, which keeps
     * letters typed into a box, including the inventory key, from closing the screen or acting on
     * slots.
     */
    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void inventorymanager$keyPressed(KeyEvent keyEvent, CallbackInfoReturnable<Boolean> cir) {
        int key = keyEvent.key();

        // The toggle key works even while a box is focused; hiding the search box also drops its
        // focus so later keys go back to vanilla.
        if (InventoryManagerMod.isToggleItemSearchKeyEvent(keyEvent)) {
            inventorymanager$searchVisible = !inventorymanager$searchVisible;
            if (!inventorymanager$searchVisible && inventorymanager$searchBox != null) {
                inventorymanager$searchBox.setFocused(false);
                if (getFocused() == inventorymanager$searchBox) {
                    setFocused(null);
                }
            }
            cir.setReturnValue(true);
            return;
        }

        // With the panel open, keys are checked in this order: Escape, Enter, Delete on the
        // focused filter, Delete on the focused name box, icon removal, then routing to whichever
        // box has focus.
        if (inventorymanager$renameOpen) {
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                inventorymanager$closeRename(false);
                cir.setReturnValue(true);
                return;
            }

            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                inventorymanager$saveRename();
                cir.setReturnValue(true);
                return;
            }

            // Delete wipes the icon filter and returns the grid to its first row, since the old
            // scroll may lie past the end of the new list.
            if (key == GLFW.GLFW_KEY_DELETE && inventorymanager$iconSearchBox != null && inventorymanager$iconSearchBox.isFocused()) {
                inventorymanager$iconSearchBox.setValue("");
                inventorymanager$iconScroll = 0;
                cir.setReturnValue(true);
                return;
            }

            // The cache is cleared too because drawRenameTextAndCursor refills an empty box from a
            // non-empty cache; without it the old name would come back on the next frame.
            if (key == GLFW.GLFW_KEY_DELETE && inventorymanager$renameBox != null && inventorymanager$renameBox.isFocused()) {
                inventorymanager$renameBox.setValue("");
                inventorymanager$renameTextCache = "";
                cir.setReturnValue(true);
                return;
            }

            // With neither box focused, Delete or Backspace removes the selected icon; with no
            // icon selected the key falls through to the menu and search checks below.
            if ((key == GLFW.GLFW_KEY_DELETE || key == GLFW.GLFW_KEY_BACKSPACE)
                    && (inventorymanager$renameBox == null || !inventorymanager$renameBox.isFocused())
                    && (inventorymanager$iconSearchBox == null || !inventorymanager$iconSearchBox.isFocused())
                    && inventorymanager$selectedIconId != null
                    && !inventorymanager$selectedIconId.isBlank()) {
                inventorymanager$clearSelectedIcon();
                cir.setReturnValue(true);
                return;
            }

            // Sans cette interception, Minecraft peut rediriger les lettres vers le nom du coffre.
            if (inventorymanager$iconSearchBox != null && inventorymanager$iconSearchBox.isFocused()) {
                // Any key may change the filter text, so the grid goes back to its first row after
                // each one.
                boolean handled = inventorymanager$iconSearchBox.keyPressed(keyEvent);
                inventorymanager$iconScroll = 0;
                cir.setReturnValue(handled);
                return;
            }

            if (inventorymanager$renameBox != null && inventorymanager$renameBox.isFocused()) {
                // The cache is refreshed after the box has processed the key, so the restore logic
                // in the draw path holds the text as it now is.
                boolean handled = inventorymanager$renameBox.keyPressed(keyEvent);
                inventorymanager$syncRenameTextCache();
                cir.setReturnValue(handled);
                return;
            }
        }

        // Escape with the menu open closes only the menu; the screen stays open.
        if (inventorymanager$menuOpen && key == GLFW.GLFW_KEY_ESCAPE) {
            inventorymanager$menuOpen = false;
            cir.setReturnValue(true);
            return;
        }

        // While the search box is focused, Escape and Enter leave the box, Delete empties it and
        // every other key goes to the box; a return value is set in each case, so vanilla does not
        // handle the key too.
        if (inventorymanager$searchVisible && inventorymanager$searchBox != null && inventorymanager$searchBox.isFocused()) {
            if (key == GLFW.GLFW_KEY_ESCAPE || key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                inventorymanager$searchBox.setFocused(false);
                setFocused(null);
                cir.setReturnValue(true);
                return;
            }

            if (key == GLFW.GLFW_KEY_DELETE) {
                inventorymanager$searchBox.setValue("");
                cir.setReturnValue(true);
                return;
            }

            cir.setReturnValue(inventorymanager$searchBox.keyPressed(keyEvent));
        }
    }

    /**
     * Runs before vanilla click handling; branches that set a return value cancel vanilla, the
     * others let the click go on to slots and widgets.
     */
    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void inventorymanager$mouseClicked(MouseButtonEvent mouseButtonEvent, boolean isDoubleClick, CallbackInfoReturnable<Boolean> cir) {
        double mouseX = mouseButtonEvent.x();
        double mouseY = mouseButtonEvent.y();

        // A Shift-held left click outside the search box and the menu button arms drag-transfer;
        // the click is not consumed here, so with both overlays closed vanilla still treats it as
        // a normal shift-click on the slot under the pointer.
        if (ChestButtonActions.isSupportedChestScreen(Minecraft.getInstance(), (Screen) (Object) this)
                && !inventorymanager$renameOpen
                && !inventorymanager$menuOpen
                && inventorymanager$mouseButton(mouseButtonEvent) == 0
                && inventorymanager$hasShiftDown()
                && !inventorymanager$insideSearch(mouseX, mouseY)
                && !inventorymanager$insideDotsButton(mouseX, mouseY)) {
            inventorymanager$shiftDragTransfer = true;
            inventorymanager$lastTransferredMenuIndex = -1;
        }

        if (ChestButtonActions.isSupportedChestScreen(Minecraft.getInstance(), (Screen) (Object) this)) {
            // With the panel open, the tests run from the scroll arrows and track through the
            // section headers, filter, clear button, grid, rotation and placement arrows, name box
            // and Save/Cancel; the first hit consumes the click.
            if (inventorymanager$renameOpen) {
                int renameScrollButton = inventorymanager$renameScrollButtonAt(mouseX, mouseY);
                // The arrows move the page by one 18 px cell, and the result is clamped to
                // 0..maxRenameScroll.
                if (renameScrollButton == 0) {
                    inventorymanager$renameScroll -= ICON_CELL;
                    inventorymanager$clampRenameScroll();
                    cir.setReturnValue(true);
                    return;
                }
                if (renameScrollButton == 1) {
                    inventorymanager$renameScroll += ICON_CELL;
                    inventorymanager$clampRenameScroll();
                    cir.setReturnValue(true);
                    return;
                }
                // A click on the track jumps the page to the matching proportional position.
                if (inventorymanager$insideRenameScrollbar(mouseX, mouseY)) {
                    inventorymanager$setRenameScrollFromMouse(mouseY);
                    cir.setReturnValue(true);
                    return;
                }

                // Headers toggle their section, then the scroll is clamped because the content may
                // have shrunk. Example: collapsing the preview at scroll 98 drops the content
                // height to 116, the maximum to 0, and the scroll to 0.
                int clickedSection = inventorymanager$renameSectionHeaderAt(mouseX, mouseY);
                if (clickedSection == 0) {
                    inventorymanager$previewExpanded = !inventorymanager$previewExpanded;
                    inventorymanager$clampRenameScroll();
                    cir.setReturnValue(true);
                    return;
                }
                if (clickedSection == 1) {
                    inventorymanager$itemsExpanded = !inventorymanager$itemsExpanded;
                    // Collapsing the items section also hides and unfocuses the icon filter so
                    // vanilla neither draws it nor sends it keys.
                    if (!inventorymanager$itemsExpanded && inventorymanager$iconSearchBox != null) {
                        inventorymanager$iconSearchBox.setFocused(false);
                        inventorymanager$iconSearchBox.setVisible(false);
                    }
                    inventorymanager$clampRenameScroll();
                    cir.setReturnValue(true);
                    return;
                }

                // Focus is set on both the screen and the box so typed characters reach it, and
                // the name box loses focus so keyPressed routes keys to the filter.
                if (inventorymanager$insideIconSearch(mouseX, mouseY)) {
                    setFocused(inventorymanager$iconSearchBox);
                    inventorymanager$iconSearchBox.setFocused(true);
                    if (inventorymanager$renameBox != null) {
                        inventorymanager$renameBox.setFocused(false);
                    }
                    inventorymanager$iconSearchBox.mouseClicked(mouseButtonEvent, isDoubleClick);
                    cir.setReturnValue(true);
                    return;
                }

                // The close square, or a right click anywhere on the preview, removes the icon;
                // this test comes before the grid test so the close square wins where both could
                // apply.
                if (inventorymanager$insideClearSelectedIconButton(mouseX, mouseY)
                        || (inventorymanager$mouseButton(mouseButtonEvent) == 1 && inventorymanager$insideIconPreview(mouseX, mouseY))) {
                    inventorymanager$clearSelectedIcon();
                    cir.setReturnValue(true);
                    return;
                }

                // A grid cell selects that catalog id, held only until the panel is saved, and
                // unfocuses both boxes so that Delete and Backspace act on the icon.
                String clickedIcon = inventorymanager$iconIdAt(mouseX, mouseY);
                if (!clickedIcon.isEmpty()) {
                    inventorymanager$selectedIconId = clickedIcon;
                    if (inventorymanager$renameBox != null) {
                        inventorymanager$renameBox.setFocused(false);
                    }
                    if (inventorymanager$iconSearchBox != null) {
                        inventorymanager$iconSearchBox.setFocused(false);
                    }
                    setFocused(null);
                    cir.setReturnValue(true);
                    return;
                }

                // Rotation changes by 45 degrees and wraps through normalizeRotation; for example
                // 0 - 45 becomes 315.
                int rotationButton = inventorymanager$rotationButtonAt(mouseX, mouseY);
                if (rotationButton == 0) {
                    inventorymanager$selectedIconRotation = inventorymanager$normalizeRotation(inventorymanager$selectedIconRotation - 45);
                    cir.setReturnValue(true);
                    return;
                }
                if (rotationButton == 1) {
                    inventorymanager$selectedIconRotation = inventorymanager$normalizeRotation(inventorymanager$selectedIconRotation + 45);
                    cir.setReturnValue(true);
                    return;
                }

                // The placement arrows step backward or forward through the current container's
                // placement list.
                int placementButton = inventorymanager$iconPlacementButtonAt(mouseX, mouseY);
                if (placementButton == 0) {
                    inventorymanager$cycleIconPlacement(-1);
                    cir.setReturnValue(true);
                    return;
                }
                if (placementButton == 1) {
                    inventorymanager$cycleIconPlacement(1);
                    cir.setReturnValue(true);
                    return;
                }

                // The click is forwarded to the box to place the caret, and the cache is refreshed
                // afterwards so the restore logic keeps the text the box now holds.
                if (inventorymanager$insideRenameBox(mouseX, mouseY)) {
                    setFocused(inventorymanager$renameBox);
                    inventorymanager$renameBox.setFocused(true);
                    inventorymanager$renameBox.mouseClicked(mouseButtonEvent, isDoubleClick);
                    inventorymanager$syncRenameTextCache();
                    cir.setReturnValue(true);
                    return;
                }

                // Save writes and closes the panel; Cancel closes it and drops the panel edits,
                // which openRename reloads from saved data next time.
                int renameButton = inventorymanager$renameButtonAt(mouseX, mouseY);
                if (renameButton == 0) {
                    inventorymanager$saveRename();
                    cir.setReturnValue(true);
                    return;
                }
                if (renameButton == 1) {
                    inventorymanager$closeRename(false);
                    cir.setReturnValue(true);
                    return;
                }

                if (inventorymanager$insideRename(mouseX, mouseY)) {
                    // Clic ailleurs dans le panneau : il reste ouvert et le clic est consommé.
                    cir.setReturnValue(true);
                    return;
                }

                // A click outside the panel closes it and then continues through the menu button,
                // menu and search checks and on to vanilla.
                inventorymanager$closeRename(false);
            }

            // The menu button closes the rename panel, resets its scroll and unfocuses both panel
            // boxes before toggling the menu.
            if (inventorymanager$insideDotsButton(mouseX, mouseY)) {
                inventorymanager$renameOpen = false;
                inventorymanager$renameScroll = 0;
                if (inventorymanager$renameBox != null) {
                    inventorymanager$renameBox.setFocused(false);
                }
                if (inventorymanager$iconSearchBox != null) {
                    inventorymanager$iconSearchBox.setFocused(false);
                }
                inventorymanager$menuOpen = !inventorymanager$menuOpen;
                cir.setReturnValue(true);
                return;
            }

            // With the menu open, a row click runs that row; a click outside the menu closes it
            // without consuming the click, so it still reaches the slots. Clicks on the menu's
            // padding do nothing.
            if (inventorymanager$menuOpen) {
                int row = inventorymanager$menuRowAt(mouseX, mouseY);
                if (row >= 0) {
                    inventorymanager$activateMenuRow(row);
                    cir.setReturnValue(true);
                    return;
                }

                if (!inventorymanager$insideMenu(mouseX, mouseY)) {
                    inventorymanager$menuOpen = false;
                }
            }
        }

        // Unsupported screens have no search box and stop here, leaving the click to vanilla.
        if (inventorymanager$searchBox == null) return;

        // closeRename(true) keeps the focus just given to the search box, because passing false
        // would reset the screen's focus to null.
        boolean clickedSearch = inventorymanager$searchVisible && inventorymanager$insideSearch(mouseX, mouseY);
        if (clickedSearch) {
            setFocused(inventorymanager$searchBox);
            inventorymanager$searchBox.setFocused(true);
            inventorymanager$menuOpen = false;
            inventorymanager$closeRename(true);
            cir.setReturnValue(inventorymanager$searchBox.mouseClicked(mouseButtonEvent, isDoubleClick));
            return;
        }

        // A click elsewhere unfocuses the search box but is not consumed.
        if (inventorymanager$searchBox.isFocused()) {
            inventorymanager$searchBox.setFocused(false);
            setFocused(null);
        }
    }

    /**
     * Shift-drag transfer takes precedence; then dragging along the panel's scroll track moves the
     * page; other drags inside the panel are consumed and reach the name box only when it is
     * focused and under the pointer, which lets text be selected by dragging.
     */
    @Inject(method = "mouseDragged", at = @At("HEAD"), cancellable = true)
    private void inventorymanager$mouseDragged(MouseButtonEvent mouseButtonEvent, double dragX, double dragY, CallbackInfoReturnable<Boolean> cir) {
        if (inventorymanager$handleShiftDragTransfer(mouseButtonEvent)) {
            cir.setReturnValue(true);
            return;
        }

        if (inventorymanager$renameOpen && inventorymanager$insideRenameScrollbar(mouseButtonEvent.x(), mouseButtonEvent.y())) {
            inventorymanager$setRenameScrollFromMouse(mouseButtonEvent.y());
            cir.setReturnValue(true);
            return;
        }

        if (inventorymanager$renameOpen && inventorymanager$insideRename(mouseButtonEvent.x(), mouseButtonEvent.y())) {
            if (inventorymanager$renameBox != null && inventorymanager$renameBox.isFocused() && inventorymanager$insideRenameBox(mouseButtonEvent.x(), mouseButtonEvent.y())) {
                inventorymanager$tryMouseDragged(inventorymanager$renameBox, mouseButtonEvent, dragX, dragY);
                inventorymanager$syncRenameTextCache();
            }
            cir.setReturnValue(true);
            return;
        }

        if (inventorymanager$renameOpen && inventorymanager$renameBox != null && inventorymanager$renameBox.isFocused()) {
            return;
        }
    }

    /**
     * A release of any button ends the shift-drag; releases over the open panel are consumed so
     * vanilla does not act on them.
     */
    @Inject(method = "mouseReleased", at = @At("HEAD"), cancellable = true)
    private void inventorymanager$mouseReleased(MouseButtonEvent mouseButtonEvent, CallbackInfoReturnable<Boolean> cir) {
        inventorymanager$shiftDragTransfer = false;
        inventorymanager$lastTransferredMenuIndex = -1;

        if (inventorymanager$renameOpen && inventorymanager$insideRename(mouseButtonEvent.x(), mouseButtonEvent.y())) {
            cir.setReturnValue(true);
        }
    }

    /**
     * The wheel is handled only with the panel open. Over the grid each notch moves one row of 6
     * items whatever the size of verticalAmount; elsewhere in the viewport it moves the page by 18
     * px when the page can scroll; any other wheel event over the panel is swallowed.
     */
    @Inject(method = "mouseScrolled", at = @At("HEAD"), cancellable = true)
    private void inventorymanager$mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount, CallbackInfoReturnable<Boolean> cir) {
        if (!inventorymanager$renameOpen) return;

        if (inventorymanager$itemsExpanded && inventorymanager$insideIconGrid(mouseX, mouseY)) {
            if (verticalAmount > 0.0) inventorymanager$iconScroll -= ICON_GRID_COLS;
            else if (verticalAmount < 0.0) inventorymanager$iconScroll += ICON_GRID_COLS;
            inventorymanager$iconScroll = inventorymanager$clampIconScroll(inventorymanager$iconScroll);
            cir.setReturnValue(true);
            return;
        }

        if (inventorymanager$insideRenameViewport(mouseX, mouseY) && inventorymanager$maxRenameScroll() > 0) {
            if (verticalAmount > 0.0) inventorymanager$renameScroll -= ICON_CELL;
            else if (verticalAmount < 0.0) inventorymanager$renameScroll += ICON_CELL;
            inventorymanager$clampRenameScroll();
            cir.setReturnValue(true);
            return;
        }

        if (inventorymanager$insideRename(mouseX, mouseY)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * Runs after vanilla has extracted the screen's render state, so all of this lands on top.
     * Order: the five buttons, their tooltip, the custom title, the confirmation banner, then the
     * open overlay, and finally the search box so neither overlay can cover it.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void inventorymanager$drawChestButtons(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        Minecraft minecraft = Minecraft.getInstance();
        Screen screen = (Screen) (Object) this;
        if (!ChestButtonActions.isSupportedChestScreen(minecraft, screen)) {
            return;
        }

        int x = inventorymanager$buttonsX();
        int y = inventorymanager$buttonsY();
        int step = IM_BUTTON_SIZE + IM_BUTTON_GAP;
        inventorymanager$drawSmallButton(graphics, x, y, 0, mouseX, mouseY);
        inventorymanager$drawSmallButton(graphics, x + step, y, 2, mouseX, mouseY);
        inventorymanager$drawSmallButton(graphics, x + step * 2, y, 3, mouseX, mouseY);

        inventorymanager$drawSmallButton(graphics, inventorymanager$chestTransferButtonX(), inventorymanager$chestTransferButtonY(), 1, mouseX, mouseY);
        inventorymanager$drawSmallButton(graphics, inventorymanager$inventoryTransferButtonX(), inventorymanager$inventoryTransferButtonY(), 4, mouseX, mouseY);

        inventorymanager$drawButtonTooltip(graphics, mouseX, mouseY);
        inventorymanager$drawCustomChestTitle(graphics);
        inventorymanager$drawRenameConfirmation(graphics);

        if (inventorymanager$menuOpen || inventorymanager$renameOpen) {
            // On ferme le scissor vanilla puis on change de couche.
            try { graphics.disableScissor(); } catch (Throwable ignored) {}
            try { graphics.nextStratum(); } catch (Throwable ignored) {}
        }
        if (inventorymanager$menuOpen) inventorymanager$drawChestMenu(graphics, mouseX, mouseY);
        if (inventorymanager$renameOpen) inventorymanager$drawRenameMenu(graphics, mouseX, mouseY, partialTick);
        // The search box position is re-synced before it is drawn, because its y depends on
        // topPos.
        inventorymanager$syncSearchBoxPosition();
        if (inventorymanager$searchVisible && inventorymanager$searchBox != null) {
            inventorymanager$searchBox.setVisible(true);
            try { graphics.nextStratum(); } catch (Throwable ignored) {}
            inventorymanager$renderSearchBoxOverlay(graphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Injected just before vanilla draws the slots, so the white 18 x 18 frames around slots
     * holding matching items end up beneath the item icons.
     */
    @Inject(
            method = "extractContents",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/screens/inventory/AbstractContainerScreen;extractSlots(Lnet/minecraft/client/gui/GuiGraphicsExtractor;II)V"
            )
    )
    private void inventorymanager$drawMatchingSlotBack(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        String query = inventorymanager$searchQuery();
        if (query.isEmpty()) return;

        for (Slot slot : inventorymanager$slots()) {
            if (!slot.hasItem() || !inventorymanager$matches(slot.getItem(), query)) continue;
            inventorymanager$highlightSlot(graphics, slot.x, slot.y);
        }
    }

    /**
     * Injected right after vanilla's front slot-highlight pass, so the dark veil covers item
     * icons; every slot that is empty or does not match is dimmed, player slots included.
     */
    @Inject(
            method = "extractContents",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/screens/inventory/AbstractContainerScreen;extractSlotHighlightFront(Lnet/minecraft/client/gui/GuiGraphicsExtractor;)V",
                    shift = At.Shift.AFTER
            )
    )
    private void inventorymanager$drawDimmedSlotFront(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        String query = inventorymanager$searchQuery();
        if (query.isEmpty()) return;

        for (Slot slot : inventorymanager$slots()) {
            if (slot.hasItem() && inventorymanager$matches(slot.getItem(), query)) continue;
            // Ce voile est dessiné après les items : les slots non filtrés deviennent plus gris
            // au lieu de rester brillants par-dessus le voile.
            inventorymanager$dimSlot(graphics, slot.x, slot.y);
        }
    }

    /**
     * Draws the search box again at the end of the contents pass, in a new stratum, so it sits
     * above the slots and items before the later overlays are drawn.
     */
    @Inject(method = "extractContents", at = @At("TAIL"))
    private void inventorymanager$drawSearchBoxAfterChest(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        Minecraft minecraft = Minecraft.getInstance();
        Screen screen = (Screen) (Object) this;
        if (!ChestButtonActions.isSupportedChestScreen(minecraft, screen)) return;

        if (inventorymanager$searchVisible && inventorymanager$searchBox != null) {
            inventorymanager$syncSearchBoxPosition();
            try { graphics.nextStratum(); } catch (Throwable ignored) {}
            inventorymanager$renderSearchBoxOverlay(graphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Called for each drag event and returns true to consume it. The transfer ends when the left
     * button or Shift is no longer held or the screen is unsupported. While an overlay is open, or
     * the pointer is over the search box or the menu button, the drag is consumed without moving
     * anything. Otherwise a non-empty slot under the pointer is quick-moved once and remembered,
     * so it is not moved again until the pointer has reached a different slot.
     */
    @Unique
    private boolean inventorymanager$handleShiftDragTransfer(MouseButtonEvent mouseButtonEvent) {
        if (!inventorymanager$shiftDragTransfer) return false;

        if (inventorymanager$mouseButton(mouseButtonEvent) != 0 || !inventorymanager$hasShiftDown()) {
            inventorymanager$shiftDragTransfer = false;
            inventorymanager$lastTransferredMenuIndex = -1;
            return false;
        }

        if (!ChestButtonActions.isSupportedChestScreen(Minecraft.getInstance(), (Screen) (Object) this)) {
            inventorymanager$shiftDragTransfer = false;
            inventorymanager$lastTransferredMenuIndex = -1;
            return false;
        }

        if (inventorymanager$renameOpen || inventorymanager$menuOpen) return true;
        if (inventorymanager$insideSearch(mouseButtonEvent.x(), mouseButtonEvent.y())) return true;
        if (inventorymanager$insideDotsButton(mouseButtonEvent.x(), mouseButtonEvent.y())) return true;

        int menuIndex = inventorymanager$slotMenuIndexAt(mouseButtonEvent.x(), mouseButtonEvent.y());
        if (menuIndex < 0 || menuIndex == inventorymanager$lastTransferredMenuIndex) {
            return true;
        }

        List<Slot> slots = inventorymanager$slots();
        if (menuIndex >= slots.size()) return true;
        Slot slot = slots.get(menuIndex);
        if (slot == null || !slot.hasItem()) return true;

        inventorymanager$lastTransferredMenuIndex = menuIndex;
        inventorymanager$quickMoveSlot(menuIndex);
        return true;
    }

    /**
     * Returns the index in menu.slots of the slot whose 16 x 16 area, in screen coordinates
     * (leftPos and topPos plus the slot offset), contains the pointer; -1 when none does.
     */
    @Unique
    private int inventorymanager$slotMenuIndexAt(double mouseX, double mouseY) {
        List<Slot> slots = inventorymanager$slots();
        for (int i = 0; i < slots.size(); i++) {
            Slot slot = slots.get(i);
            if (slot == null) continue;
            int x = leftPos + slot.x;
            int y = topPos + slot.y;
            if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sends a QUICK_MOVE click for one slot through the game-mode object, the same click type that
     * a vanilla shift-click sends. The container id is read from the menu's containerId field, 0
     * when it is missing. Candidates are found by reflection: first methods named
     * handleInventoryMouseClick, then any public method with a fitting parameter shape. Failures
     * are printed to standard output.
     */
    @Unique
    private void inventorymanager$quickMoveSlot(int menuIndex) {
        try {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft == null || minecraft.player == null || minecraft.gameMode == null) return;

            Object menu = ((AbstractContainerScreen<?>) (Object) this).getMenu();
            int containerId = inventorymanager$intField(menu, "containerId", 0);

            // 1) Cherche d'abord handleInventoryMouseClick avec un clickType QUICK_MOVE.
            for (Method method : minecraft.gameMode.getClass().getMethods()) {
                if (!method.getName().equals("handleInventoryMouseClick")) continue;
                if (inventorymanager$tryInvokeQuickMove(method, minecraft, containerId, menuIndex)) return;
            }

            // 2) Sinon, essaie toute méthode de signature compatible.
            for (Method method : minecraft.gameMode.getClass().getMethods()) {
                if (inventorymanager$tryInvokeQuickMove(method, minecraft, containerId, menuIndex)) return;
            }
        } catch (Throwable throwable) {
            System.out.println("[Inventory Manager SHIFT DRAG] Transfert impossible : " + throwable.getClass().getSimpleName() + " - " + throwable.getMessage());
        }
    }

    /**
     * Accepts only five-parameter methods shaped (int, int, int, enum, player type) whose enum has
     * a QUICK_MOVE constant, then invokes them with containerId, the slot index, button 0,
     * QUICK_MOVE and the player. Any mismatch or exception returns false so the caller tries the
     * next method.
     */
    @Unique
    private boolean inventorymanager$tryInvokeQuickMove(Method method, Minecraft minecraft, int containerId, int menuIndex) {
        try {
            if (method.getParameterCount() != 5) return false;
            Class<?>[] p = method.getParameterTypes();
            if (p[0] != int.class || p[1] != int.class || p[2] != int.class || !p[3].isEnum()) return false;
            if (!p[4].isInstance(minecraft.player)) return false;

            Object clickType = inventorymanager$enumValue(p[3], "QUICK_MOVE");
            if (clickType == null) return false;

            method.setAccessible(true);
            method.invoke(minecraft.gameMode, containerId, menuIndex, 0, clickType, minecraft.player);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Finds an enum constant by exact name; null when the class is not an enum, because
     * getEnumConstants then returns null, or when no constant has that name.
     */
    @Unique
    private Object inventorymanager$enumValue(Class<?> enumClass, String name) {
        Object[] constants = enumClass.getEnumConstants();
        if (constants == null) return null;
        for (Object constant : constants) {
            if (((Enum<?>) constant).name().equals(name)) return constant;
        }
        return null;
    }

    /**
     * Reads the live state of both Shift keys from GLFW instead of the event's modifiers, so it
     * reflects the keyboard at the moment of the call; false when no window handle is found.
     */
    @Unique
    private boolean inventorymanager$hasShiftDown() {
        try {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft == null) return false;
            Object window = minecraft.getWindow();
            long handle = inventorymanager$windowHandle(window);
            if (handle == 0L) return false;
            return GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
                    || GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Finds the native GLFW window handle by trying no-arg methods under several names and then
     * fields, taking the first numeric value; 0 means nothing was found.
     */
    @Unique
    private long inventorymanager$windowHandle(Object window) {
        if (window == null) return 0L;
        for (String name : new String[] { "getWindow", "getWindowHandle", "getHandle", "window", "handle" }) {
            try {
                Method method = window.getClass().getMethod(name);
                if (method.getParameterCount() != 0) continue;
                method.setAccessible(true);
                Object value = method.invoke(window);
                if (value instanceof Number number) return number.longValue();
            } catch (Throwable ignored) {}
        }
        for (String name : new String[] { "window", "windowHandle", "handle" }) {
            try {
                Field field = inventorymanager$findField(window.getClass(), name);
                if (field == null) continue;
                field.setAccessible(true);
                Object value = field.get(window);
                if (value instanceof Number number) return number.longValue();
            } catch (Throwable ignored) {}
        }
        return 0L;
    }

    /**
     * Reads the mouse button through a no-arg method named button or getButton; -1 for a null
     * event, and 0, the left button, when no method yields a number, so an unreadable event counts
     * as a left click.
     */
    @Unique
    private int inventorymanager$mouseButton(MouseButtonEvent event) {
        if (event == null) return -1;
        try {
            for (String name : new String[] { "button", "getButton" }) {
                for (Method method : event.getClass().getMethods()) {
                    if (!method.getName().equals(name) || method.getParameterCount() != 0) continue;
                    method.setAccessible(true);
                    Object value = method.invoke(event);
                    if (value instanceof Number number) return number.intValue();
                }
            }
        } catch (Throwable ignored) {}
        return 0;
    }

    /**
     * Reads a numeric field anywhere in the target's class chain as an int, returning fallback for
     * a null target, a missing or non-numeric field, or an error.
     */
    @Unique
    private int inventorymanager$intField(Object target, String name, int fallback) {
        if (target == null) return fallback;
        try {
            Field field = inventorymanager$findField(target.getClass(), name);
            if (field == null) return fallback;
            field.setAccessible(true);
            Object value = field.get(target);
            return value instanceof Number number ? number.intValue() : fallback;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * The menu's live slot list in menu index order; on failure an empty list, so the callers'
     * loops simply do nothing.
     */
    @Unique
    private List<Slot> inventorymanager$slots() {
        try {
            return ((AbstractContainerScreen<?>) (Object) this).getMenu().slots;
        } catch (Throwable ignored) {
            return List.of();
        }
    }

    /**
     * Normalized search text, or an empty string while the box is hidden or missing; both slot
     * passes treat the empty string as no filter.
     */
    @Unique
    private String inventorymanager$searchQuery() {
        if (!inventorymanager$searchVisible || inventorymanager$searchBox == null) return "";
        return inventorymanager$normalize(inventorymanager$searchBox.getValue());
    }

    /**
     * A stack matches when the normalized query is a substring of its hover name, its item name,
     * or its item's toString text, tried in that order; any of the three failing moves on to the
     * next. Empty stacks and blank queries never match.
     */
    @Unique
    private boolean inventorymanager$matches(ItemStack stack, String query) {
        if (stack == null || stack.isEmpty() || query == null || query.isBlank()) return false;

        try {
            String hover = inventorymanager$normalize(stack.getHoverName().getString());
            if (hover.contains(query)) return true;
        } catch (Throwable ignored) {}

        try {
            String name = inventorymanager$normalize(stack.getItemName().getString());
            if (name.contains(query)) return true;
        } catch (Throwable ignored) {}

        try {
            String id = inventorymanager$normalize(stack.getItem().toString());
            return id.contains(query);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Lowercases, trims, replaces the œ and æ ligatures with two letters and folds the listed
     * accented vowels and ç to plain letters, so "Épée" and "epee" both become "epee"; other
     * characters are kept as they are.
     */
    @Unique
    private String inventorymanager$normalize(String text) {
        if (text == null) return "";
        String clean = text.toLowerCase().trim();
        clean = clean.replace("œ", "oe").replace("æ", "ae");
        clean = clean.replace('é', 'e').replace('è', 'e').replace('ê', 'e').replace('ë', 'e');
        clean = clean.replace('à', 'a').replace('â', 'a').replace('ä', 'a');
        clean = clean.replace('î', 'i').replace('ï', 'i');
        clean = clean.replace('ô', 'o').replace('ö', 'o');
        clean = clean.replace('ù', 'u').replace('û', 'u').replace('ü', 'u');
        clean = clean.replace('ç', 'c');
        return clean;
    }

    /**
     * Moves the widget to its current place as a side effect before testing the 78 x 12 rectangle;
     * false while the box is hidden.
     */
    @Unique
    private boolean inventorymanager$insideSearch(double mouseX, double mouseY) {
        if (!inventorymanager$searchVisible || inventorymanager$searchBox == null) return false;
        int x = leftPos + SEARCH_X_OFFSET;
        int y = inventorymanager$searchBoxY();
        inventorymanager$forceWidgetPosition(inventorymanager$searchBox, x, y);
        return mouseX >= x && mouseX < x + SEARCH_WIDTH && mouseY >= y && mouseY < y + SEARCH_HEIGHT;
    }

    /**
     * Right-aligns the three top buttons 5 px inside the container's right edge. Total width is 3
     * x 10 + 2 x 2 = 34, so with leftPos 100 and imageWidth 176 they start at 100 + 176 - 34 - 5 =
     * 237, followed by 249 and 261.
     */
    @Unique
    private int inventorymanager$buttonsX() {
        int totalW = IM_BUTTON_SIZE * 3 + IM_BUTTON_GAP * 2;
        return leftPos + imageWidth - totalW - 5;
    }

    @Unique
    private int inventorymanager$buttonsY() {
        return topPos + 5;
    }

    /**
     * Each transfer button is placed beside the bounding box of its own slot group: the chest
     * slots for chest-to-inventory, the player slots for inventory-to-chest.
     */
    @Unique
    private int inventorymanager$chestTransferButtonX() {
        int[] bounds = inventorymanager$slotBounds(false);
        return inventorymanager$sideButtonX(bounds);
    }

    @Unique
    private int inventorymanager$chestTransferButtonY() {
        int[] bounds = inventorymanager$slotBounds(false);
        return inventorymanager$sideButtonY(bounds);
    }

    @Unique
    private int inventorymanager$inventoryTransferButtonX() {
        int[] bounds = inventorymanager$slotBounds(true);
        return inventorymanager$sideButtonX(bounds);
    }

    @Unique
    private int inventorymanager$inventoryTransferButtonY() {
        int[] bounds = inventorymanager$slotBounds(true);
        return inventorymanager$sideButtonY(bounds);
    }

    /**
     * Prefers 4 px right of the slot group; if the button would then end past width - 2, tries 4
     * px left of it; if that starts before x = 2, clamps the right-hand spot into the screen.
     * Example: maxX 270 on a 300 px wide screen gives 274, since 274 + 10 = 284 fits under 298.
     * Without slots it goes 4 px right of the container.
     */
    @Unique
    private int inventorymanager$sideButtonX(int[] bounds) {
        if (bounds == null) return leftPos + imageWidth + 4;
        int preferredRight = bounds[2] + 4;
        if (preferredRight + IM_BUTTON_SIZE <= width - 2) return preferredRight;

        int fallbackLeft = bounds[0] - IM_BUTTON_SIZE - 4;
        if (fallbackLeft >= 2) return fallbackLeft;

        return Math.max(2, Math.min(width - IM_BUTTON_SIZE - 2, preferredRight));
    }

    /**
     * Centres the 10 px button on the slot group's height: minY 30 and maxY 84 give a centre of 57
     * and a top of 52. Without slots it sits 18 px below the container top.
     */
    @Unique
    private int inventorymanager$sideButtonY(int[] bounds) {
        if (bounds == null) return topPos + 18;
        int center = (bounds[1] + bounds[3]) / 2;
        return center - IM_BUTTON_SIZE / 2;
    }

    /**
     * Returns {minX, minY, maxX, maxY} in screen coordinates, each slot counting as 16 x 16, for
     * either the player's slots (the last 36 when there are more than 36) or the others. With 36
     * or fewer slots the player range is empty and null is returned, as it is when no slot is
     * found or on error.
     */
    @Unique
    private int[] inventorymanager$slotBounds(boolean playerInventory) {
        try {
            List<Slot> slots = inventorymanager$slots();
            if (slots == null || slots.isEmpty()) return null;

            int externalEnd = slots.size() > 36 ? slots.size() - 36 : slots.size();
            int start = playerInventory ? externalEnd : 0;
            int end = playerInventory ? slots.size() : externalEnd;

            int minX = Integer.MAX_VALUE;
            int minY = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int maxY = Integer.MIN_VALUE;

            for (int i = start; i < end; i++) {
                Slot slot = slots.get(i);
                if (slot == null) continue;
                minX = Math.min(minX, leftPos + slot.x);
                minY = Math.min(minY, topPos + slot.y);
                maxX = Math.max(maxX, leftPos + slot.x + 16);
                maxY = Math.max(maxY, topPos + slot.y + 16);
            }

            if (minX == Integer.MAX_VALUE) return null;
            return new int[] { minX, minY, maxX, maxY };
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * The menu and the rename panel share the same anchor, 6 px right of the container and 18 px
     * below its top, so the two overlays occupy the same place.
     */
    @Unique
    private int inventorymanager$menuX() {
        return leftPos + imageWidth + 6;
    }

    @Unique
    private int inventorymanager$menuY() {
        return topPos + 18;
    }

    /**
     * Two paddings plus three rows: 4 + 3 x 16 + 4 = 56 px.
     */
    @Unique
    private int inventorymanager$menuHeight() {
        return MENU_PADDING * 2 + MENU_ROW_HEIGHT * 3;
    }

    /**
     * Hit test for the menu button, the third of the top buttons at buttonsX + 2 steps.
     */
    @Unique
    private boolean inventorymanager$insideDotsButton(double mouseX, double mouseY) {
        int step = IM_BUTTON_SIZE + IM_BUTTON_GAP;
        int x = inventorymanager$buttonsX() + step * 2;
        int y = inventorymanager$buttonsY();
        return mouseX >= x && mouseX < x + IM_BUTTON_SIZE && mouseY >= y && mouseY < y + IM_BUTTON_SIZE;
    }

    @Unique
    private boolean inventorymanager$insideMenu(double mouseX, double mouseY) {
        if (!inventorymanager$menuOpen) return false;
        int x = inventorymanager$menuX();
        int y = inventorymanager$menuY();
        return mouseX >= x && mouseX < x + MENU_WIDTH && mouseY >= y && mouseY < y + inventorymanager$menuHeight();
    }

    /**
     * Converts the pointer to a row with localY = mouseY - menuY - 4 and row = localY / 16.
     * Example: 25 px below the menu top gives 21 / 16 = row 1; 54 px below gives 50 / 16 = 3,
     * which is the bottom padding and returns -1.
     */
    @Unique
    private int inventorymanager$menuRowAt(double mouseX, double mouseY) {
        if (!inventorymanager$insideMenu(mouseX, mouseY)) return -1;
        int localY = (int) mouseY - inventorymanager$menuY() - MENU_PADDING;
        if (localY < 0) return -1;
        int row = localY / MENU_ROW_HEIGHT;
        return row >= 0 && row < 3 ? row : -1;
    }

    /**
     * Row 0 opens the rename panel, row 1 the manager on this chest, row 2 the manager's default
     * view; the menu is closed first in every case.
     */
    @Unique
    private void inventorymanager$activateMenuRow(int row) {
        inventorymanager$menuOpen = false;

        if (row == 0) {
            inventorymanager$openRename();
        } else if (row == 1) {
            inventorymanager$openAutoDepositForCurrentChest();
        } else if (row == 2) {
            try {
                Minecraft minecraft = Minecraft.getInstance();
                minecraft.setScreen(new InventoryManagerScreen());
            } catch (Throwable throwable) {
                System.out.println("[Inventory Manager CHEST MENU] Ouverture Gestionnaire impossible : " + throwable.getClass().getSimpleName());
            }
        }
    }

    /**
     * Opens InventoryManagerScreen directly on the current chest's key; without an entry or a key
     * it opens the screen without one. Overlays are closed and all three boxes unfocused before
     * switching, and an exception is printed and followed by an attempt to open the default
     * screen.
     */
    @Unique
    private void inventorymanager$openAutoDepositForCurrentChest() {
        try {
            Minecraft minecraft = Minecraft.getInstance();
            ChestDataManager.ChestEntry entry = ChestDataManager.currentOpenedContainerEntry(minecraft);
            if (entry == null) {
                minecraft.setScreen(new InventoryManagerScreen());
                return;
            }

            String key = entry.key();
            if (key == null || key.isBlank()) {
                minecraft.setScreen(new InventoryManagerScreen());
                return;
            }

            inventorymanager$menuOpen = false;
            inventorymanager$renameOpen = false;
            if (inventorymanager$searchBox != null) inventorymanager$searchBox.setFocused(false);
            if (inventorymanager$renameBox != null) inventorymanager$renameBox.setFocused(false);
            if (inventorymanager$iconSearchBox != null) inventorymanager$iconSearchBox.setFocused(false);

            // Ouvre le gestionnaire directement sur le coffre courant.
            minecraft.setScreen(new InventoryManagerScreen(key));
        } catch (Throwable throwable) {
            System.out.println("[Inventory Manager CHEST MENU] Ouverture Dépôt automatique impossible : " + throwable.getClass().getSimpleName() + " - " + throwable.getMessage());
            try {
                Minecraft.getInstance().setScreen(new InventoryManagerScreen());
            } catch (Throwable ignored) {}
        }
    }

    @Unique
    private int inventorymanager$renameX() {
        return leftPos + imageWidth + 6;
    }

    @Unique
    private int inventorymanager$renameY() {
        return topPos + 18;
    }

    /**
     * Hit test for the whole 135 x 218 panel; it returns false while the panel is closed, so
     * handlers can call it without checking the flag first.
     */
    @Unique
    private boolean inventorymanager$insideRename(double mouseX, double mouseY) {
        if (!inventorymanager$renameOpen) return false;
        int x = inventorymanager$renameX();
        int y = inventorymanager$renameY();
        return mouseX >= x && mouseX < x + RENAME_WIDTH && mouseY >= y && mouseY < y + RENAME_HEIGHT;
    }

    /**
     * The box position is re-synced first so the test uses the same spot the draw uses.
     */
    @Unique
    private boolean inventorymanager$insideRenameBox(double mouseX, double mouseY) {
        if (inventorymanager$renameBox == null || !inventorymanager$renameOpen) return false;
        inventorymanager$syncRenameBoxPosition();
        int x = inventorymanager$renameBox.getX();
        int y = inventorymanager$renameBox.getY();
        return mouseX >= x && mouseX < x + RENAME_BOX_WIDTH && mouseY >= y && mouseY < y + RENAME_BOX_HEIGHT;
    }

    @Unique
    private int inventorymanager$renameButtonsY() {
        return inventorymanager$renameY() + 44;
    }

    /**
     * Save (0) and Cancel (1) are 48 x 14 buttons at panel x + 8 and x + 64, 44 px below the panel
     * top; any other point returns -1.
     */
    @Unique
    private int inventorymanager$renameButtonAt(double mouseX, double mouseY) {
        if (!inventorymanager$renameOpen) return -1;

        int y = inventorymanager$renameButtonsY();
        int saveX = inventorymanager$renameX() + 8;
        int cancelX = inventorymanager$renameX() + 64;

        if (mouseY < y || mouseY >= y + 14) return -1;
        if (mouseX >= saveX && mouseX < saveX + 48) return 0;
        if (mouseX >= cancelX && mouseX < cancelX + 48) return 1;
        return -1;
    }

    /**
     * Opens the panel loaded with the opened container's saved state: the name from the live
     * fields, the icon id, rotation and placement from ChestDataManager, with the placement
     * normalized for a single or double container. Scroll, section states and the icon filter are
     * reset, and the name box gets focus holding the saved name.
     */
    @Unique
    private void inventorymanager$openRename() {
        inventorymanager$menuOpen = false;
        inventorymanager$renameOpen = true;
        inventorymanager$refreshLiveChestTitle(Minecraft.getInstance());
        if (inventorymanager$searchBox != null) inventorymanager$searchBox.setFocused(false);
        inventorymanager$selectedIconId = ChestDataManager.currentChestIconId(Minecraft.getInstance());
        inventorymanager$selectedIconRotation = ChestDataManager.currentChestIconRotation(Minecraft.getInstance());
        inventorymanager$selectedIconPlacement = inventorymanager$normalizeIconPlacementForCurrentContainer(ChestDataManager.currentChestIconPlacement(Minecraft.getInstance()));
        inventorymanager$renameScroll = 0;
        inventorymanager$previewExpanded = true;
        inventorymanager$itemsExpanded = true;
        inventorymanager$iconScroll = 0;
        if (inventorymanager$iconSearchBox != null) {
            inventorymanager$iconSearchBox.setVisible(true);
            inventorymanager$iconSearchBox.setFocused(false);
            inventorymanager$iconSearchBox.setValue("");
            inventorymanager$syncIconSearchBoxPosition();
        }

        if (inventorymanager$renameBox != null) {
            inventorymanager$renameBox.setVisible(true);
            inventorymanager$renameBox.setBordered(false);
            inventorymanager$renameBox.setTextColor(0xFFFFFFFF);
            inventorymanager$setEditBoxTextColorUneditable(inventorymanager$renameBox, 0xFFFFFFFF);
            inventorymanager$syncRenameBoxPosition();
            // The cache is set before the box value so that if the box is later emptied, the draw
            // path puts this name back.
            inventorymanager$renameTextCache = inventorymanager$liveChestName;
            inventorymanager$renameBox.setValue(inventorymanager$renameTextCache);
            inventorymanager$renameBox.setFocused(true);
            setFocused(inventorymanager$renameBox);
        }
    }

    /**
     * Hides and unfocuses both panel boxes; keepFocus leaves the screen's focus alone for a caller
     * that has just given it to another widget.
     */
    @Unique
    private void inventorymanager$closeRename(boolean keepFocus) {
        inventorymanager$renameOpen = false;
        if (inventorymanager$renameBox != null) {
            inventorymanager$renameBox.setFocused(false);
            inventorymanager$renameBox.setVisible(false);
        }
        if (inventorymanager$iconSearchBox != null) {
            inventorymanager$iconSearchBox.setFocused(false);
            inventorymanager$iconSearchBox.setVisible(false);
        }
        if (!keepFocus) setFocused(null);
    }

    /**
     * Saves name, icon, rotation and placement for the opened container, taking the name from the
     * box or, without a box, from the cache. The panel is closed afterwards in every outcome,
     * including exceptions.
     */
    @Unique
    private void inventorymanager$saveRename() {
        try {
            Minecraft minecraft = Minecraft.getInstance();
            inventorymanager$syncRenameTextCache();
            String value = inventorymanager$renameBox == null ? inventorymanager$renameTextCache : inventorymanager$renameBox.getValue();
            ChestDataManager.ChestEntry entry = ChestDataManager.currentOpenedContainerEntry(minecraft);
            if (entry == null) {
                // No entry yet: the container is captured again and looked up once more; if it is
                // still missing nothing is saved and a message is printed.
                inventorymanager$captureOpenedContainer();
                entry = ChestDataManager.currentOpenedContainerEntry(minecraft);
            }
            if (entry != null) {
                inventorymanager$selectedIconPlacement = inventorymanager$normalizeIconPlacementForCurrentContainer(inventorymanager$selectedIconPlacement);
                ChestDataManager.saveChestNameAndIcon(minecraft, entry, value, inventorymanager$selectedIconId, inventorymanager$selectedIconRotation, inventorymanager$selectedIconPlacement);
                inventorymanager$refreshLiveChestTitle(minecraft);
                // The live fields are overwritten with the values just saved, right after the
                // refresh, so the title shows them; the cache follows the trimmed name and the
                // banner is timed for 2 seconds.
                inventorymanager$liveChestName = value == null ? "" : value.trim();
                inventorymanager$liveChestIconId = inventorymanager$selectedIconId == null ? "" : inventorymanager$selectedIconId.trim();
                inventorymanager$renameTextCache = inventorymanager$liveChestName;
                if (inventorymanager$renameBox != null) inventorymanager$renameBox.setFocused(false);
                setFocused(null);
                inventorymanager$confirmationUntilMs = System.currentTimeMillis() + 2_000L;
            } else {
                System.out.println("[Inventory Manager CHEST MENU] Sauvegarde nom coffre ignoree : conteneur ouvert introuvable");
            }
        } catch (Throwable throwable) {
            System.out.println("[Inventory Manager CHEST MENU] Sauvegarde nom coffre impossible : " + throwable.getClass().getSimpleName());
        }
        inventorymanager$closeRename(false);
    }

    /**
     * Returns the translated text for a key, or the key itself on error; tc is the Component
     * counterpart and falls back to a literal of the key.
     */
    @Unique
    private String inventorymanager$tr(String key) {
        try { return Component.translatable(key).getString(); } catch (Throwable ignored) { return key; }
    }

    @Unique
    private Component inventorymanager$tc(String key) {
        try { return Component.translatable(key); } catch (Throwable ignored) { return Component.literal(key); }
    }

    /**
     * Tests the five button rectangles and draws a framed tooltip for the first hit. The local
     * width holds the tooltip's width, so this.width is used for the screen edge. The tooltip
     * moves left of the pointer when it would cross the right edge, and below it when its top
     * would be under y = 2.
     */
    @Unique
    private void inventorymanager$drawButtonTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int x = inventorymanager$buttonsX();
        int y = inventorymanager$buttonsY();
        int step = IM_BUTTON_SIZE + IM_BUTTON_GAP;
        Component text = null;

        int chestButtonX = inventorymanager$chestTransferButtonX();
        int chestButtonY = inventorymanager$chestTransferButtonY();
        int inventoryButtonX = inventorymanager$inventoryTransferButtonX();
        int inventoryButtonY = inventorymanager$inventoryTransferButtonY();

        if (mouseX >= x && mouseX < x + IM_BUTTON_SIZE && mouseY >= y && mouseY < y + IM_BUTTON_SIZE) {
            text = Component.translatable("tooltip.inventorymanager.sort");
        } else if (mouseX >= x + step && mouseX < x + step + IM_BUTTON_SIZE && mouseY >= y && mouseY < y + IM_BUTTON_SIZE) {
            text = Component.translatable("tooltip.inventorymanager.column_sort");
        } else if (mouseX >= x + step * 2 && mouseX < x + step * 2 + IM_BUTTON_SIZE && mouseY >= y && mouseY < y + IM_BUTTON_SIZE) {
            text = Component.translatable("tooltip.inventorymanager.menu");
        } else if (mouseX >= chestButtonX && mouseX < chestButtonX + IM_BUTTON_SIZE && mouseY >= chestButtonY && mouseY < chestButtonY + IM_BUTTON_SIZE) {
            text = Component.translatable("tooltip.inventorymanager.move_to_inventory");
        } else if (mouseX >= inventoryButtonX && mouseX < inventoryButtonX + IM_BUTTON_SIZE && mouseY >= inventoryButtonY && mouseY < inventoryButtonY + IM_BUTTON_SIZE) {
            text = Component.translatable("tooltip.inventorymanager.move_to_chest");
        }
        if (text == null) return;

        String translated = text.getString();
        int width = inventorymanager$textWidth(translated) + 8;
        int height = 15;
        int tooltipX = mouseX + 10;
        int tooltipY = mouseY - 6;
        if (tooltipX + width > this.width - 2) tooltipX = mouseX - width - 10;
        if (tooltipY < 2) tooltipY = mouseY + 12;

        try { graphics.nextStratum(); } catch (Throwable ignored) {}
        inventorymanager$rect(graphics, tooltipX, tooltipY, width, height, 0xF0100010);
        inventorymanager$rect(graphics, tooltipX, tooltipY, width, 1, IM_GREEN_HOVER);
        inventorymanager$rect(graphics, tooltipX, tooltipY + height - 1, width, 1, 0xFF225522);
        inventorymanager$rect(graphics, tooltipX, tooltipY, 1, height, IM_GREEN_HOVER);
        inventorymanager$rect(graphics, tooltipX + width - 1, tooltipY, 1, height, 0xFF225522);
        inventorymanager$drawText(graphics, translated, tooltipX + 4, tooltipY + 4, 0xFFFFFFFF);
    }

    /**
     * Paints over the vanilla title area and draws the saved name with its optional icon. While no
     * key is known the entry is looked up again on every frame. The cover reaches to 5 px before
     * the buttons and is at least 86 px wide: with imageWidth 176 it is 176 - 39 - 7 - 5 = 125 px.
     * With an icon, the text starts 18 px further right.
     */
    @Unique
    private void inventorymanager$drawCustomChestTitle(GuiGraphicsExtractor graphics) {
        if (inventorymanager$liveChestKey == null || inventorymanager$liveChestKey.isBlank()) {
            inventorymanager$refreshLiveChestTitle(Minecraft.getInstance());
        }
        String name = inventorymanager$liveChestName == null ? "" : inventorymanager$liveChestName.trim();
        if (name.isEmpty()) return;

        int x = leftPos + 7;
        int y = topPos + 5;
        String iconId = inventorymanager$liveChestIconId == null ? "" : inventorymanager$liveChestIconId.trim();
        ItemStack icon = iconId.isEmpty() ? ItemStack.EMPTY : InventoryItemCatalog.stackForId(iconId);
        int textX = icon.isEmpty() ? x : x + 18;
        int coverWidth = Math.max(86, inventorymanager$buttonsX() - x - 5);

        // Masque complètement le titre vanilla "Conteneur" en repeignant juste sa zone.
        inventorymanager$rect(graphics, x - 3, y - 4, coverWidth, 16, 0xFFC6C6C6);
        if (!icon.isEmpty()) {
            inventorymanager$drawItemIcon(graphics, icon, x, y - 4);
        }
        graphics.text(font, Component.literal(name), textX, y, 0xFF404040, false);
    }

    /**
     * Draws the confirmation banner until the deadline, 24 px above the menu anchor but no higher
     * than y = 4, using the translated chest_renamed text.
     */
    @Unique
    private void inventorymanager$drawRenameConfirmation(GuiGraphicsExtractor graphics) {
        if (System.currentTimeMillis() > inventorymanager$confirmationUntilMs) return;

        int x = inventorymanager$menuX();
        int y = Math.max(4, inventorymanager$menuY() - 24);
        int w = 118;
        int h = 20;
        inventorymanager$rect(graphics, x, y, w, h, IM_DARK);
        inventorymanager$rect(graphics, x, y, w, 1, IM_GREEN);
        inventorymanager$rect(graphics, x, y + h - 1, w, 1, 0xFF225522);
        inventorymanager$rect(graphics, x, y, 1, h, IM_GREEN);
        inventorymanager$rect(graphics, x + w - 1, y, 1, h, 0xFF225522);
        inventorymanager$drawText(graphics, inventorymanager$tr("inventorymanager.chest_renamed"), x + 8, y + 6, IM_GREEN_HOVER);
    }

    /**
     * Re-applies position, visibility and colours on every frame and restores lost text before
     * drawing the frame and the text by hand.
     */
    @Unique
    private void inventorymanager$drawRenameInputFrame(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (inventorymanager$renameBox == null || !inventorymanager$renameOpen) return;
        inventorymanager$syncRenameBoxPosition();
        inventorymanager$renameBox.setVisible(true);
        inventorymanager$renameBox.setTextColor(0xFFFFFFFF);
        inventorymanager$setEditBoxTextColorUneditable(inventorymanager$renameBox, 0xFFFFFFFF);
        inventorymanager$restoreRenameTextIfLost();

        int x = inventorymanager$renameBox.getX();
        int y = inventorymanager$renameBox.getY();
        int w = RENAME_BOX_WIDTH;
        int h = RENAME_BOX_HEIGHT;
        inventorymanager$rect(graphics, x, y, w, h, 0xFF050505);
        inventorymanager$rect(graphics, x - 1, y - 1, w + 2, 1, IM_GREEN_HOVER);
        inventorymanager$rect(graphics, x - 1, y + h, w + 2, 1, IM_GREEN_HOVER);
        inventorymanager$rect(graphics, x - 1, y - 1, 1, h + 2, IM_GREEN_HOVER);
        inventorymanager$rect(graphics, x + w, y - 1, 1, h + 2, IM_GREEN_HOVER);

        // Dessin manuel : même si Minecraft renvoie "" pendant le clic, le rectangle reste visible.
        inventorymanager$drawRenameTextAndCursor(graphics, x, y, w, h);
    }

    /**
     * Paints the name text, selection and caret by hand. About (w - 8) / 6 = 17 characters fit,
     * and renameTextStart decides which 17 are shown. An empty unfocused box shows the translated
     * placeholder in grey.
     */
    @Unique
    private void inventorymanager$drawRenameTextAndCursor(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        if (inventorymanager$renameBox == null) return;

        String value = inventorymanager$renameBox.getValue();
        if (value == null) value = "";
        // An empty value with a non-empty cache is put back into the box, and any other value
        // becomes the new cache; clearing the name therefore needs the cache cleared too, as the
        // Delete handling in keyPressed does.
        if (value.isEmpty() && !inventorymanager$renameTextCache.isEmpty()) {
            inventorymanager$renameBox.setValue(inventorymanager$renameTextCache);
            value = inventorymanager$renameTextCache;
        } else {
            inventorymanager$renameTextCache = value;
        }

        int cursor = inventorymanager$editBoxCursor(inventorymanager$renameBox, value.length());
        int highlight = inventorymanager$editBoxHighlight(inventorymanager$renameBox, cursor);
        // Both positions are clamped into 0..length so the substring calls below stay within the
        // string.
        cursor = inventorymanager$clamp(cursor, 0, value.length());
        highlight = inventorymanager$clamp(highlight, 0, value.length());

        int maxChars = Math.max(1, (w - 8) / 6);
        int start = inventorymanager$renameTextStart(value.length(), cursor, highlight, maxChars);
        int end = Math.min(value.length(), start + maxChars);
        String shown = value.substring(start, end);
        int textX = x + 4;
        int textY = y + 4;

        if (value.isEmpty() && !inventorymanager$renameBox.isFocused()) {
            inventorymanager$drawText(graphics, inventorymanager$tr("inventorymanager.chest_name"), textX, textY, 0xFF777777);
            return;
        }

        // The selection runs from the smaller to the larger of cursor and highlight, cut to the
        // visible window, and is drawn before the text so the text lies over it.
        if (cursor != highlight) {
            int a = Math.min(cursor, highlight);
            int b = Math.max(cursor, highlight);
            int visibleA = inventorymanager$clamp(a - start, 0, shown.length());
            int visibleB = inventorymanager$clamp(b - start, 0, shown.length());
            if (visibleB > visibleA) {
                int sx = textX + inventorymanager$textWidth(shown.substring(0, visibleA));
                int sw = Math.max(1, inventorymanager$textWidth(shown.substring(visibleA, visibleB)));
                inventorymanager$rect(graphics, sx, y + 3, sw, h - 6, 0xAA2F6FFF);
            }
        }

        inventorymanager$drawText(graphics, shown, textX, textY, 0xFFFFFFFF);

        // The caret blinks, shown during even 500 ms periods, which is half of every second; its x
        // is held at least 5 px inside the box's right edge.
        if (inventorymanager$renameBox.isFocused() && (System.currentTimeMillis() / 500L) % 2L == 0L) {
            int localCursor = inventorymanager$clamp(cursor - start, 0, shown.length());
            int cursorX = Math.min(x + w - 5, textX + inventorymanager$textWidth(shown.substring(0, localCursor)));
            inventorymanager$rect(graphics, cursorX, y + 3, 1, h - 6, IM_GREEN_HOVER);
        }
    }

    /**
     * Picks the first visible character so the caret, or the selection end further right, stays in
     * view. Example: length 30, 17 visible, caret 25 gives start 25 - 16 = 9, showing 9 to 25.
     * With the caret at 30 the start would be 14, but 14 + 17 passes 30, so it becomes 13 and the
     * last 17 characters are shown.
     */
    @Unique
    private int inventorymanager$renameTextStart(int length, int cursor, int highlight, int maxChars) {
        if (length <= maxChars) return 0;
        int focus = cursor == highlight ? cursor : Math.max(cursor, highlight);
        int start = Math.max(0, focus - maxChars + 1);
        if (cursor < start) start = cursor;
        if (highlight < start) start = Math.min(cursor, highlight);
        if (start + maxChars > length) start = length - maxChars;
        return Math.max(0, start);
    }

    /**
     * The caret index is read through several method names and then field names; the fallback is
     * the text length, which puts the caret at the end.
     */
    @Unique
    private int inventorymanager$editBoxCursor(EditBox box, int fallback) {
        Integer byMethod = inventorymanager$tryIntNoArg(box, "getCursorPosition", "getCursorPos", "getCursor", "cursorPosition", "cursorPos");
        if (byMethod != null) return byMethod;
        Integer byField = inventorymanager$tryIntField(box, "cursorPos", "cursorPosition", "cursor", "caretPos", "caretPosition");
        return byField == null ? fallback : byField;
    }

    /**
     * The selection end is read the same way; the fallback equals the caret, which means no
     * selection.
     */
    @Unique
    private int inventorymanager$editBoxHighlight(EditBox box, int fallback) {
        Integer byMethod = inventorymanager$tryIntNoArg(box, "getHighlightPos", "getSelectionPos", "getSelectionEnd", "highlightPos", "selectionEnd");
        if (byMethod != null) return byMethod;
        Integer byField = inventorymanager$tryIntField(box, "highlightPos", "selectionPos", "selectionEnd", "highlightPosition");
        return byField == null ? fallback : byField;
    }

    /**
     * Invokes public no-arg methods in the order of the given names and returns the first Number
     * result as an int; null when none yields one.
     */
    @Unique
    private Integer inventorymanager$tryIntNoArg(Object target, String... names) {
        if (target == null) return null;
        for (String name : names) {
            for (Method method : target.getClass().getMethods()) {
                if (!method.getName().equals(name) || method.getParameterCount() != 0) continue;
                try {
                    method.setAccessible(true);
                    Object value = method.invoke(target);
                    if (value instanceof Number number) return number.intValue();
                } catch (Throwable ignored) {}
            }
        }
        return null;
    }

    /**
     * Returns the first field, among the given names and searched up the class chain, that holds a
     * Number; null when none does.
     */
    @Unique
    private Integer inventorymanager$tryIntField(Object target, String... names) {
        if (target == null) return null;
        for (String name : names) {
            Field field = inventorymanager$findField(target.getClass(), name);
            if (field == null) continue;
            try {
                field.setAccessible(true);
                Object value = field.get(target);
                if (value instanceof Number number) return number.intValue();
            } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * Searches declared fields from the given class upward, so private fields of superclasses are
     * found as well; the nearest class's match wins.
     */
    @Unique
    private Field inventorymanager$findField(Class<?> type, String name) {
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

    /**
     * Collects every declared field, those of the class itself first and then each superclass in
     * turn.
     */
    @Unique
    private List<Field> inventorymanager$allFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        Class<?> current = type;
        while (current != null) {
            for (Field field : current.getDeclaredFields()) fields.add(field);
            current = current.getSuperclass();
        }
        return fields;
    }

    /**
     * Invokes a public no-arg method by name; null for a null target, a blank name, a missing
     * method or an exception.
     */
    @Unique
    private Object inventorymanager$callNoArg(Object target, String methodName) {
        if (target == null || methodName == null || methodName.isBlank()) return null;
        try {
            Method method = target.getClass().getMethod(methodName);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Unique
    private int inventorymanager$clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Moves the icon filter to panel x + 8 and to the y of the items section, which follows the
     * page scroll and the preview section's state.
     */
    @Unique
    private void inventorymanager$syncIconSearchBoxPosition() {
        if (inventorymanager$iconSearchBox == null) return;
        int wantedX = inventorymanager$renameX() + 8;
        int wantedY = inventorymanager$iconSearchY();
        inventorymanager$tryCall(inventorymanager$iconSearchBox, "setX", wantedX);
        inventorymanager$tryCall(inventorymanager$iconSearchBox, "setY", wantedY);
    }

    /**
     * Clickable only while the items section is open and only inside the viewport, so a filter
     * scrolled out of view cannot take clicks.
     */
    @Unique
    private boolean inventorymanager$insideIconSearch(double mouseX, double mouseY) {
        if (inventorymanager$iconSearchBox == null || !inventorymanager$renameOpen || !inventorymanager$itemsExpanded) return false;
        inventorymanager$syncIconSearchBoxPosition();
        int x = inventorymanager$iconSearchBox.getX();
        int y = inventorymanager$iconSearchBox.getY();
        return inventorymanager$insideRenameViewport(mouseX, mouseY)
                && mouseX >= x && mouseX < x + ICON_SEARCH_WIDTH
                && mouseY >= y && mouseY < y + ICON_SEARCH_HEIGHT;
    }

    /**
     * The grid starts 7 px inside the panel and 15 + 7 px below the top of the filter box.
     */
    @Unique
    private int inventorymanager$iconGridX() {
        return inventorymanager$renameX() + 7;
    }

    @Unique
    private int inventorymanager$iconGridY() {
        return inventorymanager$iconSearchY() + ICON_SEARCH_HEIGHT + 7;
    }

    /**
     * Maps a pointer in the grid to a catalog id with index = iconScroll + row x 6 + col. Example:
     * scroll 12 and a pointer 40 px right of and 20 px below the grid origin give col 2, row 1,
     * index 20. Returns an empty string outside the grid or the viewport, or past the end of the
     * filtered list.
     */
    @Unique
    private String inventorymanager$iconIdAt(double mouseX, double mouseY) {
        if (!inventorymanager$renameOpen || !inventorymanager$itemsExpanded || !inventorymanager$insideRenameViewport(mouseX, mouseY)) return "";
        int gx = inventorymanager$iconGridX();
        int gy = inventorymanager$iconGridY();
        int w = ICON_GRID_COLS * ICON_CELL;
        int h = ICON_GRID_ROWS * ICON_CELL;
        if (mouseX < gx || mouseX >= gx + w || mouseY < gy || mouseY >= gy + h) return "";

        int col = ((int) mouseX - gx) / ICON_CELL;
        int row = ((int) mouseY - gy) / ICON_CELL;
        int index = inventorymanager$iconScroll + row * ICON_GRID_COLS + col;
        List<InventoryItemCatalog.CatalogItem> items = inventorymanager$filteredIconItems();
        inventorymanager$iconScroll = inventorymanager$clampIconScroll(inventorymanager$iconScroll);
        if (index < 0 || index >= items.size()) return "";
        return items.get(index).id();
    }

    /**
     * Builds the filtered list afresh on every call: items without a stack are skipped, the rest
     * are kept when the normalized "name id" text contains the normalized filter, and the result
     * is sorted by name ignoring case, then by id, so equal names keep a fixed order.
     */
    @Unique
    private List<InventoryItemCatalog.CatalogItem> inventorymanager$filteredIconItems() {
        String search = inventorymanager$iconSearchBox == null ? "" : inventorymanager$iconSearchBox.getValue();
        String normalized = InventoryItemCatalog.normalize(search);
        List<InventoryItemCatalog.CatalogItem> result = new ArrayList<>();
        for (InventoryItemCatalog.CatalogItem item : InventoryItemCatalog.allItems()) {
            if (item == null || item.stack() == null || item.stack().isEmpty()) continue;
            if (!normalized.isEmpty()) {
                String haystack = InventoryItemCatalog.normalize(item.name() + " " + item.id());
                if (!haystack.contains(normalized)) continue;
            }
            result.add(item);
        }
        result.sort(Comparator
                .comparing(InventoryItemCatalog.CatalogItem::name, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(InventoryItemCatalog.CatalogItem::id));
        return result;
    }

    /**
     * Hides the filter while the panel or the items section is closed; otherwise positions it,
     * draws a green frame and renders the box over it.
     */
    @Unique
    private void inventorymanager$drawIconSearchFrame(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (inventorymanager$iconSearchBox == null || !inventorymanager$renameOpen || !inventorymanager$itemsExpanded) {
            if (inventorymanager$iconSearchBox != null) inventorymanager$iconSearchBox.setVisible(false);
            return;
        }
        inventorymanager$syncIconSearchBoxPosition();
        inventorymanager$iconSearchBox.setVisible(true);
        inventorymanager$iconSearchBox.setTextColor(0xFFFFFFFF);
        inventorymanager$setEditBoxTextColorUneditable(inventorymanager$iconSearchBox, 0xFFFFFFFF);
        int x = inventorymanager$iconSearchBox.getX();
        int y = inventorymanager$iconSearchBox.getY();
        inventorymanager$rect(graphics, x, y, ICON_SEARCH_WIDTH, ICON_SEARCH_HEIGHT, 0xFF050505);
        inventorymanager$rect(graphics, x - 1, y - 1, ICON_SEARCH_WIDTH + 2, 1, IM_GREEN_HOVER);
        inventorymanager$rect(graphics, x - 1, y + ICON_SEARCH_HEIGHT, ICON_SEARCH_WIDTH + 2, 1, IM_GREEN_HOVER);
        inventorymanager$rect(graphics, x - 1, y - 1, 1, ICON_SEARCH_HEIGHT + 2, IM_GREEN_HOVER);
        inventorymanager$rect(graphics, x + ICON_SEARCH_WIDTH, y - 1, 1, ICON_SEARCH_HEIGHT + 2, IM_GREEN_HOVER);
        inventorymanager$renderEditBox(inventorymanager$iconSearchBox, graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws the grid frame and up to 18 items starting at iconScroll, row by row: the selected
     * item gets a green frame, a hovered one a grey fill. Hover counts only inside the viewport,
     * so cells under the fixed parts of the panel cannot be hovered.
     */
    @Unique
    private void inventorymanager$drawIconGrid(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int gx = inventorymanager$iconGridX();
        int gy = inventorymanager$iconGridY();
        int gw = ICON_GRID_COLS * ICON_CELL;
        int gh = ICON_GRID_ROWS * ICON_CELL;
        inventorymanager$rect(graphics, gx - 2, gy - 2, gw + 4, gh + 4, 0xDD050505);
        inventorymanager$rect(graphics, gx - 2, gy - 2, gw + 4, 1, 0xFF555555);
        inventorymanager$rect(graphics, gx - 2, gy + gh + 1, gw + 4, 1, 0xFF222222);
        inventorymanager$rect(graphics, gx - 2, gy - 2, 1, gh + 4, 0xFF555555);
        inventorymanager$rect(graphics, gx + gw + 1, gy - 2, 1, gh + 4, 0xFF222222);

        inventorymanager$hoveredIconStack = ItemStack.EMPTY;
        inventorymanager$hoveredIconName = "";
        List<InventoryItemCatalog.CatalogItem> items = inventorymanager$filteredIconItems();
        inventorymanager$iconScroll = inventorymanager$clampIconScroll(inventorymanager$iconScroll);
        // After clamping, items.size() - iconScroll is never negative, so the loop stays inside
        // the list, and an empty list draws the translated no_item text instead.
        int max = Math.min(items.size() - inventorymanager$iconScroll, ICON_GRID_COLS * ICON_GRID_ROWS);
        for (int i = 0; i < max; i++) {
            InventoryItemCatalog.CatalogItem item = items.get(inventorymanager$iconScroll + i);
            int col = i % ICON_GRID_COLS;
            int row = i / ICON_GRID_COLS;
            int x = gx + col * ICON_CELL;
            int y = gy + row * ICON_CELL;
            boolean selected = item.id().equals(inventorymanager$selectedIconId);
            boolean hover = inventorymanager$insideRenameViewport(mouseX, mouseY) && mouseX >= x && mouseX < x + ICON_CELL && mouseY >= y && mouseY < y + ICON_CELL;
            if (selected) {
                inventorymanager$rect(graphics, x, y, ICON_CELL, ICON_CELL, 0x6633AA33);
                inventorymanager$rect(graphics, x, y, ICON_CELL, 1, IM_GREEN_HOVER);
                inventorymanager$rect(graphics, x, y + ICON_CELL - 1, ICON_CELL, 1, IM_GREEN_HOVER);
                inventorymanager$rect(graphics, x, y, 1, ICON_CELL, IM_GREEN_HOVER);
                inventorymanager$rect(graphics, x + ICON_CELL - 1, y, 1, ICON_CELL, IM_GREEN_HOVER);
            } else if (hover) {
                inventorymanager$rect(graphics, x, y, ICON_CELL, ICON_CELL, 0x664A4A4A);
            }
            if (hover) {
                inventorymanager$hoveredIconStack = item.stack().copy();
                inventorymanager$hoveredIconName = item.name();
            }
            inventorymanager$drawItemIcon(graphics, item.stack(), x + 1, y + 1);
        }

        if (items.isEmpty()) {
            inventorymanager$drawText(graphics, inventorymanager$tr("inventorymanager.no_item"), gx + 8, gy + 28, 0xFFAAAAAA);
        }

        inventorymanager$drawIconScrollbar(graphics, gx, gy, gh, items.size());
    }

    /**
     * Hit test for the grid's 108 x 54 area, limited to the viewport and to an open items section.
     */
    @Unique
    private boolean inventorymanager$insideIconGrid(double mouseX, double mouseY) {
        if (!inventorymanager$renameOpen || !inventorymanager$itemsExpanded) return false;
        int gx = inventorymanager$iconGridX();
        int gy = inventorymanager$iconGridY();
        int w = ICON_GRID_COLS * ICON_CELL;
        int h = ICON_GRID_ROWS * ICON_CELL;
        return inventorymanager$insideRenameViewport(mouseX, mouseY) && mouseX >= gx && mouseX < gx + w && mouseY >= gy && mouseY < gy + h;
    }

    /**
     * Clamps to 0..max(0, count - 18). Example: 100 items give a maximum of 82, so stepping one
     * row of 6 from 78 lands on 82, which shows the last 18 items.
     */
    @Unique
    private int inventorymanager$clampIconScroll(int value) {
        int total = inventorymanager$filteredIconItems().size();
        int visible = ICON_GRID_COLS * ICON_GRID_ROWS;
        int max = Math.max(0, total - visible);
        if (value < 0) return 0;
        if (value > max) return max;
        return value;
    }

    /**
     * Drawn only with more than 18 items. Thumb height is 54 x 18 / total, at least 8: 100 items
     * give round(9.72) = 10 px, and the thumb slides over the remaining 44 px in proportion to
     * iconScroll / (total - 18).
     */
    @Unique
    private void inventorymanager$drawIconScrollbar(GuiGraphicsExtractor graphics, int gx, int gy, int gh, int totalItems) {
        int visible = ICON_GRID_COLS * ICON_GRID_ROWS;
        if (totalItems <= visible) return;
        int barX = gx + ICON_GRID_COLS * ICON_CELL + 3;
        inventorymanager$rect(graphics, barX, gy, 2, gh, 0xFF202020);
        float ratio = (float) visible / (float) totalItems;
        int thumbH = Math.max(8, Math.round(gh * ratio));
        int maxScroll = Math.max(1, totalItems - visible);
        int thumbY = gy + Math.round((gh - thumbH) * ((float) inventorymanager$iconScroll / (float) maxScroll));
        inventorymanager$rect(graphics, barX, thumbY, 2, thumbH, IM_GREEN_HOVER);
    }

    /**
     * Framed tooltip for the hovered grid item; the name falls back to the stack's hover name,
     * then to "Item", and the box is at least 24 px wide.
     */
    @Unique
    private void inventorymanager$drawIconTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (inventorymanager$hoveredIconStack == null || inventorymanager$hoveredIconStack.isEmpty()) return;
        String text = inventorymanager$hoveredIconName;
        if (text == null || text.isBlank()) {
            try { text = inventorymanager$hoveredIconStack.getHoverName().getString(); } catch (Throwable ignored) { text = "Item"; }
        }
        int w = Math.max(24, inventorymanager$textWidth(text) + 8);
        int h = 16;
        int x = mouseX + 10;
        int y = mouseY - 6;
        inventorymanager$rect(graphics, x, y, w, h, 0xF0100010);
        inventorymanager$rect(graphics, x, y, w, 1, 0xFF555555);
        inventorymanager$rect(graphics, x, y + h - 1, w, 1, 0xFF222222);
        inventorymanager$rect(graphics, x, y, 1, h, 0xFF555555);
        inventorymanager$rect(graphics, x + w - 1, y, 1, h, 0xFF222222);
        inventorymanager$drawText(graphics, text, x + 4, y + 4, 0xFFFFFFFF);
    }

    /**
     * Font width of the text, or 6 px per character when the font call fails; 0 for null or empty
     * text.
     */
    @Unique
    private int inventorymanager$textWidth(String text) {
        if (text == null || text.isEmpty()) return 0;
        try { return font.width(text); } catch (Throwable ignored) { return text.length() * 6; }
    }

    /**
     * Draws the item, then its decorations such as the stack count; any failure is ignored.
     */
    @Unique
    private void inventorymanager$drawItemIcon(GuiGraphicsExtractor graphics, ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) return;
        try {
            graphics.item(stack, x, y);
            graphics.itemDecorations(font, stack, x, y);
        } catch (Throwable ignored) {}
    }

    /**
     * Tries the widget's render entry points by name, with and without partialTick, and stops at
     * the first that runs.
     */
    @Unique
    private void inventorymanager$renderEditBox(EditBox box, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (box == null) return;
        if (inventorymanager$tryCall(box, "extractRenderState", graphics, mouseX, mouseY, partialTick)) return;
        if (inventorymanager$tryCall(box, "render", graphics, mouseX, mouseY, partialTick)) return;
        if (inventorymanager$tryCall(box, "renderWidget", graphics, mouseX, mouseY, partialTick)) return;
        if (inventorymanager$tryCall(box, "extractRenderState", graphics, mouseX, mouseY)) return;
        if (inventorymanager$tryCall(box, "render", graphics, mouseX, mouseY)) return;
        inventorymanager$tryCall(box, "renderWidget", graphics, mouseX, mouseY);
    }

    /**
     * The viewport starts 64 px below the panel top, below the fixed name box and Save/Cancel row,
     * and ends 24 px above the panel bottom; with a 218 px panel it is 130 px tall.
     */
    @Unique
    private int inventorymanager$renameViewportTop() {
        return inventorymanager$renameY() + 64;
    }

    @Unique
    private int inventorymanager$renameViewportBottom() {
        return inventorymanager$renameY() + RENAME_HEIGHT - 24;
    }

    @Unique
    private int inventorymanager$renameViewportHeight() {
        return Math.max(1, inventorymanager$renameViewportBottom() - inventorymanager$renameViewportTop());
    }

    @Unique
    private boolean inventorymanager$insideRenameViewport(double mouseX, double mouseY) {
        int x = inventorymanager$renameX();
        return inventorymanager$renameOpen
                && mouseX >= x && mouseX < x + RENAME_WIDTH
                && mouseY >= inventorymanager$renameViewportTop()
                && mouseY < inventorymanager$renameViewportBottom();
    }

    /**
     * Section layout, relative to the viewport top minus renameScroll: preview header at 0,
     * preview box at 20, rotation row at 62, placement label at 80 with its arrows 16 px lower,
     * items header at 16 + 112 = 128 while the preview is open or 16 when it is closed, and the
     * filter 20 px below that.
     */
    @Unique
    private int inventorymanager$previewSectionHeaderY() {
        return inventorymanager$renameViewportTop() - inventorymanager$renameScroll;
    }

    @Unique
    private int inventorymanager$previewBoxY() {
        return inventorymanager$previewSectionHeaderY() + 20;
    }

    @Unique
    private int inventorymanager$rotationY() {
        return inventorymanager$previewSectionHeaderY() + 62;
    }

    @Unique
    private int inventorymanager$iconPlacementY() {
        return inventorymanager$previewSectionHeaderY() + 80;
    }

    @Unique
    private int inventorymanager$itemsSectionHeaderY() {
        return inventorymanager$previewSectionHeaderY() + 16 + (inventorymanager$previewExpanded ? 112 : 0);
    }

    @Unique
    private int inventorymanager$iconSearchY() {
        return inventorymanager$itemsSectionHeaderY() + 20;
    }

    /**
     * Content height is 16 per header, plus 112 for an open preview and 84 for an open item list.
     * Both open give 228, so the maximum scroll is 228 - 130 = 98; preview only gives 144 and 14;
     * items only gives 116 and 0.
     */
    @Unique
    private int inventorymanager$renameContentHeight() {
        int height = 16;
        if (inventorymanager$previewExpanded) height += 112;
        height += 16;
        if (inventorymanager$itemsExpanded) height += 84;
        return height;
    }

    @Unique
    private int inventorymanager$maxRenameScroll() {
        return Math.max(0, inventorymanager$renameContentHeight() - inventorymanager$renameViewportHeight());
    }

    @Unique
    private void inventorymanager$clampRenameScroll() {
        inventorymanager$renameScroll = inventorymanager$clamp(inventorymanager$renameScroll, 0, inventorymanager$maxRenameScroll());
    }

    /**
     * Returns 0 or 1 for the 14 px tall preview or items header under the pointer, or -1; only
     * points inside the viewport count.
     */
    @Unique
    private int inventorymanager$renameSectionHeaderAt(double mouseX, double mouseY) {
        if (!inventorymanager$insideRenameViewport(mouseX, mouseY)) return -1;
        int x = inventorymanager$renameX() + 6;
        int w = RENAME_WIDTH - 16;
        int py = inventorymanager$previewSectionHeaderY();
        int iy = inventorymanager$itemsSectionHeaderY();
        if (mouseX < x || mouseX >= x + w) return -1;
        if (mouseY >= py && mouseY < py + 14) return 0;
        if (mouseY >= iy && mouseY < iy + 14) return 1;
        return -1;
    }

    /**
     * Up (0) and down (1) arrows are 6 x 8 px at the top and bottom of the viewport, 8 px in from
     * the panel's right edge; they exist only while the page can scroll.
     */
    @Unique
    private int inventorymanager$renameScrollButtonAt(double mouseX, double mouseY) {
        if (!inventorymanager$renameOpen || inventorymanager$maxRenameScroll() <= 0) return -1;
        int x = inventorymanager$renameX() + RENAME_WIDTH - 8;
        int top = inventorymanager$renameViewportTop();
        int bottom = inventorymanager$renameViewportBottom();
        if (mouseX < x || mouseX >= x + 6) return -1;
        if (mouseY >= top && mouseY < top + 8) return 0;
        if (mouseY >= bottom - 8 && mouseY < bottom) return 1;
        return -1;
    }

    /**
     * The track is the strip between the two arrows, inset 9 px from each end of the viewport.
     */
    @Unique
    private boolean inventorymanager$insideRenameScrollbar(double mouseX, double mouseY) {
        if (!inventorymanager$renameOpen || inventorymanager$maxRenameScroll() <= 0) return false;
        int x = inventorymanager$renameX() + RENAME_WIDTH - 8;
        return mouseX >= x && mouseX < x + 6
                && mouseY >= inventorymanager$renameViewportTop() + 9
                && mouseY < inventorymanager$renameViewportBottom() - 9;
    }

    /**
     * Maps the pointer linearly onto 0..max over the track. Example: max 98 and a 130 - 18 = 112
     * px track, with the pointer 56 px below the track top, give round(0.5 x 98) = 49.
     */
    @Unique
    private void inventorymanager$setRenameScrollFromMouse(double mouseY) {
        int top = inventorymanager$renameViewportTop() + 9;
        int bottom = inventorymanager$renameViewportBottom() - 9;
        int h = Math.max(1, bottom - top);
        int max = inventorymanager$maxRenameScroll();
        int value = Math.round((float) (mouseY - top) / (float) h * max);
        inventorymanager$renameScroll = inventorymanager$clamp(value, 0, max);
    }

    /**
     * Draws a 14 px header bar, lighter while hovered, with a green top line when expanded, and
     * the title prefixed with a down or right arrow to show its state.
     */
    @Unique
    private void inventorymanager$drawSectionHeader(GuiGraphicsExtractor graphics, int x, int y, int w, String title, boolean expanded, int mouseX, int mouseY) {
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + 14;
        inventorymanager$rect(graphics, x, y, w, 14, hover ? 0xFF2A2A2A : 0xFF1A1A1A);
        inventorymanager$rect(graphics, x, y, w, 1, expanded ? IM_GREEN_HOVER : 0xFF555555);
        inventorymanager$rect(graphics, x, y + 13, w, 1, 0xFF111111);
        inventorymanager$drawText(graphics, (expanded ? "▼ " : "▶ ") + title, x + 4, y + 3, 0xFFEDEDED);
    }

    /**
     * Draws the arrows and the track; the thumb takes the viewport-to-content share of the track,
     * at least 10 px: 112 x 130 / 228 gives about 64 px, which slides over the remaining 48 px as
     * renameScroll goes from 0 to 98.
     */
    @Unique
    private void inventorymanager$drawRenamePageScrollbar(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int max = inventorymanager$maxRenameScroll();
        if (max <= 0) return;
        int x = inventorymanager$renameX() + RENAME_WIDTH - 8;
        int top = inventorymanager$renameViewportTop();
        int bottom = inventorymanager$renameViewportBottom();
        int trackTop = top + 9;
        int trackBottom = bottom - 9;
        int trackH = Math.max(1, trackBottom - trackTop);

        inventorymanager$rect(graphics, x, top, 6, 8, inventorymanager$renameScrollButtonAt(mouseX, mouseY) == 0 ? IM_GREEN_HOVER : 0xFF2A2A2A);
        inventorymanager$drawText(graphics, "▲", x, top, 0xFFFFFFFF);
        inventorymanager$rect(graphics, x, bottom - 8, 6, 8, inventorymanager$renameScrollButtonAt(mouseX, mouseY) == 1 ? IM_GREEN_HOVER : 0xFF2A2A2A);
        inventorymanager$drawText(graphics, "▼", x, bottom - 8, 0xFFFFFFFF);
        inventorymanager$rect(graphics, x + 2, trackTop, 2, trackH, 0xFF202020);
        int thumbH = Math.max(10, Math.round(trackH * ((float) inventorymanager$renameViewportHeight() / (float) inventorymanager$renameContentHeight())));
        int thumbY = trackTop + Math.round((trackH - thumbH) * ((float) inventorymanager$renameScroll / (float) max));
        inventorymanager$rect(graphics, x + 1, thumbY, 4, thumbH, IM_GREEN_HOVER);
    }

    /**
     * Draws the panel in fixed and scrolled parts. Scroll is clamped first because section toggles
     * can shrink the content. The name label, name box and Save/Cancel stay fixed; headers,
     * preview controls, filter and grid are shifted by renameScroll and clipped to the viewport.
     * The icon tooltip is drawn last so it covers the grid.
     */
    @Unique
    private void inventorymanager$drawRenameMenu(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = inventorymanager$renameX();
        int y = inventorymanager$renameY();
        inventorymanager$clampRenameScroll();
        inventorymanager$rect(graphics, x, y, RENAME_WIDTH, RENAME_HEIGHT, IM_DARK);
        inventorymanager$rect(graphics, x, y, RENAME_WIDTH, 1, 0xFFFFFFFF);
        inventorymanager$rect(graphics, x, y + RENAME_HEIGHT - 1, RENAME_WIDTH, 1, 0xFF555555);
        inventorymanager$rect(graphics, x, y, 1, RENAME_HEIGHT, 0xFFFFFFFF);
        inventorymanager$rect(graphics, x + RENAME_WIDTH - 1, y, 1, RENAME_HEIGHT, 0xFF555555);
        inventorymanager$syncRenameBoxPosition();
        inventorymanager$syncIconSearchBoxPosition();

        inventorymanager$drawText(graphics, inventorymanager$tr("inventorymanager.chest_name"), x + 8, y + 8, 0xFFEDEDED);
        inventorymanager$drawRenameInputFrame(graphics, mouseX, mouseY, partialTick);

        int viewTop = inventorymanager$renameViewportTop();
        int viewBottom = inventorymanager$renameViewportBottom();
        try {
            // The clip stops 10 px before the panel's right edge, leaving the page scrollbar
            // outside it.
            graphics.enableScissor(x + 3, viewTop, x + RENAME_WIDTH - 10, viewBottom);
        } catch (Throwable ignored) {}

        int headerX = x + 6;
        int headerW = RENAME_WIDTH - 18;
        int previewHeaderY = inventorymanager$previewSectionHeaderY();
        int itemsHeaderY = inventorymanager$itemsSectionHeaderY();
        inventorymanager$drawSectionHeader(graphics, headerX, previewHeaderY, headerW, inventorymanager$tr("inventorymanager.preview"), inventorymanager$previewExpanded, mouseX, mouseY);
        if (inventorymanager$previewExpanded) {
            inventorymanager$drawIconPreview(graphics);
            int ry = inventorymanager$rotationY();
            inventorymanager$drawText(graphics, inventorymanager$tr("inventorymanager.rotation"), x + 8, ry + 3, 0xFFEDEDED);
            inventorymanager$drawRotationButton(graphics, x + 50, ry, 14, 14, mouseX, mouseY, "<", 0);
            inventorymanager$drawText(graphics, inventorymanager$selectedIconRotation + "°", x + 68, ry + 4, 0xFFFFFFFF);
            inventorymanager$drawRotationButton(graphics, x + 98, ry, 14, 14, mouseX, mouseY, ">", 1);
            int py = inventorymanager$iconPlacementY();
            int faceControlY = py + 16;
            inventorymanager$drawText(graphics, inventorymanager$tr("inventorymanager.icon_position"), x + 8, py + 3, 0xFFEDEDED);
            inventorymanager$drawRotationButton(graphics, x + 18, faceControlY, 14, 14, mouseX, mouseY, "<", 2);
            inventorymanager$drawText(graphics, inventorymanager$shortIconPlacementLabel(), x + 42, faceControlY + 4, 0xFFFFFFFF);
            inventorymanager$drawRotationButton(graphics, x + 104, faceControlY, 14, 14, mouseX, mouseY, ">", 3);
        }
        inventorymanager$drawSectionHeader(graphics, headerX, itemsHeaderY, headerW, inventorymanager$tr("inventorymanager.item_selection"), inventorymanager$itemsExpanded, mouseX, mouseY);
        if (inventorymanager$itemsExpanded) {
            inventorymanager$drawIconSearchFrame(graphics, mouseX, mouseY, partialTick);
            inventorymanager$drawIconGrid(graphics, mouseX, mouseY);
        } else if (inventorymanager$iconSearchBox != null) {
            inventorymanager$iconSearchBox.setVisible(false);
        }

        // The clip is removed before the scrollbar and the fixed buttons so they are drawn in
        // full.
        try { graphics.disableScissor(); } catch (Throwable ignored) {}
        inventorymanager$drawRenamePageScrollbar(graphics, mouseX, mouseY);

        inventorymanager$drawRenameButton(graphics, x + 8, inventorymanager$renameButtonsY(), 48, 14, mouseX, mouseY, inventorymanager$tr("inventorymanager.validate"), 0);
        inventorymanager$drawRenameButton(graphics, x + 64, inventorymanager$renameButtonsY(), 48, 14, mouseX, mouseY, inventorymanager$tr("inventorymanager.cancel"), 1);

        inventorymanager$drawIconTooltip(graphics, mouseX, mouseY);
    }

    /**
     * Hit test for the 36 px preview square at panel x + 42, limited to the viewport and an open
     * preview section.
     */
    @Unique
    private boolean inventorymanager$insideIconPreview(double mouseX, double mouseY) {
        if (!inventorymanager$renameOpen || !inventorymanager$previewExpanded) return false;
        int x = inventorymanager$renameX() + 42;
        int y = inventorymanager$previewBoxY();
        int size = 36;
        return inventorymanager$insideRenameViewport(mouseX, mouseY)
                && mouseX >= x && mouseX < x + size
                && mouseY >= y && mouseY < y + size;
    }

    /**
     * The 8 px close square sits in the preview's top-right corner and responds only while an icon
     * is selected.
     */
    @Unique
    private boolean inventorymanager$insideClearSelectedIconButton(double mouseX, double mouseY) {
        if (!inventorymanager$insideIconPreview(mouseX, mouseY)) return false;
        if (inventorymanager$selectedIconId == null || inventorymanager$selectedIconId.isBlank()) return false;
        int x = inventorymanager$renameX() + 42 + 36 - 10;
        int y = inventorymanager$previewBoxY() + 2;
        return mouseX >= x && mouseX < x + 8 && mouseY >= y && mouseY < y + 8;
    }

    /**
     * Drops the icon, resets the rotation to 0 and the placement to the container's default, and
     * unfocuses both boxes so the next keys go elsewhere.
     */
    @Unique
    private void inventorymanager$clearSelectedIcon() {
        inventorymanager$selectedIconId = "";
        inventorymanager$selectedIconRotation = 0;
        inventorymanager$selectedIconPlacement = inventorymanager$defaultIconPlacementForCurrentContainer();
        if (inventorymanager$renameBox != null) {
            inventorymanager$renameBox.setFocused(false);
        }
        if (inventorymanager$iconSearchBox != null) {
            inventorymanager$iconSearchBox.setFocused(false);
        }
        setFocused(null);
    }

    /**
     * Rotation arrows are 14 x 14 px at panel x + 50 (left, 0) and x + 98 (right, 1) on the
     * rotation row, inside the viewport only.
     */
    @Unique
    private int inventorymanager$rotationButtonAt(double mouseX, double mouseY) {
        if (!inventorymanager$renameOpen || !inventorymanager$previewExpanded) return -1;
        int y = inventorymanager$rotationY();
        int leftX = inventorymanager$renameX() + 50;
        int rightX = inventorymanager$renameX() + 98;
        if (!inventorymanager$insideRenameViewport(mouseX, mouseY)) return -1;
        if (mouseY < y || mouseY >= y + 14) return -1;
        if (mouseX >= leftX && mouseX < leftX + 14) return 0;
        if (mouseX >= rightX && mouseX < rightX + 14) return 1;
        return -1;
    }

    /**
     * Placement arrows are 14 x 14 px, 16 px below the placement label, at panel x + 18 (0) and x
     * + 104 (1), inside the viewport only.
     */
    @Unique
    private int inventorymanager$iconPlacementButtonAt(double mouseX, double mouseY) {
        if (!inventorymanager$renameOpen || !inventorymanager$previewExpanded) return -1;
        int y = inventorymanager$iconPlacementY() + 16;
        int leftX = inventorymanager$renameX() + 18;
        int rightX = inventorymanager$renameX() + 104;
        if (!inventorymanager$insideRenameViewport(mouseX, mouseY)) return -1;
        if (mouseY < y || mouseY >= y + 14) return -1;
        if (mouseX >= leftX && mouseX < leftX + 14) return 0;
        if (mouseX >= rightX && mouseX < rightX + 14) return 1;
        return -1;
    }

    /**
     * Steps through the placement list with wraparound; an unknown current value counts as index
     * 0. Example with the four single options: from back (1) going -1 gives front; from front (0)
     * going -1 gives -1 % 4 = -1, plus 4 = 3, right.
     */
    @Unique
    private void inventorymanager$cycleIconPlacement(int direction) {
        String[] options = inventorymanager$iconPlacementOptionsForCurrentContainer();
        if (options.length == 0) return;
        String current = inventorymanager$normalizeIconPlacementForCurrentContainer(inventorymanager$selectedIconPlacement);
        int index = 0;
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(current)) {
                index = i;
                break;
            }
        }
        int next = (index + direction) % options.length;
        if (next < 0) next += options.length;
        inventorymanager$selectedIconPlacement = options[next];
    }

    /**
     * Writes the normalized placement back to the field as a side effect, then builds the label's
     * translation key from it.
     */
    @Unique
    private String inventorymanager$shortIconPlacementLabel() {
        inventorymanager$selectedIconPlacement = inventorymanager$normalizeIconPlacementForCurrentContainer(inventorymanager$selectedIconPlacement);
        return inventorymanager$tr("inventorymanager.icon_position." + inventorymanager$selectedIconPlacement);
    }

    /**
     * Lowercases, trims and turns spaces and dashes into underscores, then keeps the result when
     * it is an option. Example: "Front-Left" becomes front_left, accepted as is for a double
     * container; values that match nothing fall back to the default.
     */
    @Unique
    private String inventorymanager$normalizeIconPlacementForCurrentContainer(String placement) {
        String clean = placement == null ? "" : placement.trim().toLowerCase().replace(' ', '_').replace('-', '_');
        String[] options = inventorymanager$iconPlacementOptionsForCurrentContainer();
        for (String option : options) {
            if (option.equals(clean)) return option;
        }
        if (!inventorymanager$currentOpenedContainerIsDouble()) {
            // Compatibilité avec les anciennes données : on ramène les valeurs détaillées vers la seule position du coffre simple.
            if ("front_left".equals(clean) || "front_right".equals(clean)) return "front";
            if ("back_left".equals(clean) || "back_right".equals(clean)) return "back";
        }
        return inventorymanager$defaultIconPlacementForCurrentContainer();
    }

    @Unique
    private String inventorymanager$defaultIconPlacementForCurrentContainer() {
        return inventorymanager$currentOpenedContainerIsDouble() ? "front_left" : "front";
    }

    /**
     * Double containers offer six placements and single ones four.
     */
    @Unique
    private String[] inventorymanager$iconPlacementOptionsForCurrentContainer() {
        if (inventorymanager$currentOpenedContainerIsDouble()) {
            return new String[] { "front_left", "front_right", "left", "right", "back_left", "back_right" };
        }
        return new String[] { "front", "back", "left", "right" };
    }

    /**
     * A container counts as double when more than 27 slots remain after setting aside the 36
     * player slots: 90 slots leave 54, double; 63 leave 27, single.
     */
    @Unique
    private boolean inventorymanager$currentOpenedContainerIsDouble() {
        try {
            List<Slot> slots = inventorymanager$slots();
            int externalEnd = slots.size() > 36 ? slots.size() - 36 : slots.size();
            return externalEnd > 27;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Wraps into 0..359 and rounds down to a multiple of 45: -45 becomes 315 and 100 becomes 90.
     */
    @Unique
    private int inventorymanager$normalizeRotation(int rotation) {
        int value = rotation % 360;
        if (value < 0) value += 360;
        return (value / 45) * 45;
    }

    /**
     * Draws the 36 px preview frame, then either a grey "?" when no icon is selected or the
     * catalog has no stack for it, or the rotated item with the close square.
     */
    @Unique
    private void inventorymanager$drawIconPreview(GuiGraphicsExtractor graphics) {
        int x = inventorymanager$renameX() + 42;
        int y = inventorymanager$previewBoxY();
        int size = 36;
        inventorymanager$rect(graphics, x, y, size, size, 0xDD050505);
        inventorymanager$rect(graphics, x, y, size, 1, 0xFF555555);
        inventorymanager$rect(graphics, x, y + size - 1, size, 1, 0xFF222222);
        inventorymanager$rect(graphics, x, y, 1, size, 0xFF555555);
        inventorymanager$rect(graphics, x + size - 1, y, 1, size, 0xFF222222);

        ItemStack preview = inventorymanager$selectedIconId == null || inventorymanager$selectedIconId.isBlank()
                ? ItemStack.EMPTY
                : InventoryItemCatalog.stackForId(inventorymanager$selectedIconId);
        if (preview == null || preview.isEmpty()) {
            inventorymanager$drawText(graphics, "?", x + 15, y + 14, 0xFFAAAAAA);
            return;
        }

        inventorymanager$drawPreviewItemRotated(graphics, preview, x + 18, y + 18, inventorymanager$selectedIconRotation);
        inventorymanager$drawClearSelectedIconButton(graphics, x + size - 10, y + 2);
    }

    /**
     * Draws the 8 x 8 close square with a light top edge, a dark bottom edge and a cross glyph.
     */
    @Unique
    private void inventorymanager$drawClearSelectedIconButton(GuiGraphicsExtractor graphics, int x, int y) {
        inventorymanager$rect(graphics, x, y, 8, 8, 0xEE303030);
        inventorymanager$rect(graphics, x, y, 8, 1, 0xFF888888);
        inventorymanager$rect(graphics, x, y + 7, 8, 1, 0xFF111111);
        inventorymanager$drawText(graphics, "×", x + 1, y - 1, 0xFFFFFFFF);
    }

    /**
     * Transforms the pose: translate to the centre, rotate by the normalized angle in radians,
     * scale by 1.25, shift by -8 so the 16 px item is centred, then draw at the origin; finally
     * pops the matrix even after the early return. If pose() returns null or fails before the
     * push, the item is drawn unrotated at centre - 8.
     */
    @Unique
    private void inventorymanager$drawPreviewItemRotated(GuiGraphicsExtractor graphics, ItemStack stack, int centerX, int centerY, int rotation) {
        boolean pushed = false;
        Object pose = null;
        try {
            pose = graphics.pose();
            if (pose != null) {
                inventorymanager$tryCall(pose, "pushMatrix");
                pushed = true;
                inventorymanager$tryCall(pose, "translate", (float) centerX, (float) centerY);
                inventorymanager$tryCall(pose, "rotate", (float) Math.toRadians(inventorymanager$normalizeRotation(rotation)));
                inventorymanager$tryCall(pose, "scale", 1.25F, 1.25F);
                inventorymanager$tryCall(pose, "translate", -8.0F, -8.0F);
                inventorymanager$drawItemIcon(graphics, stack, 0, 0);
                return;
            }
        } catch (Throwable ignored) {
        } finally {
            if (pushed && pose != null) inventorymanager$tryCall(pose, "popMatrix");
        }
        inventorymanager$drawItemIcon(graphics, stack, centerX - 8, centerY - 8);
    }

    /**
     * Indices 0 and 1 are the rotation arrows, 2 and 3 the placement arrows, shifted down by 2 for
     * the placement hit test; hovered buttons get the lighter green.
     */
    @Unique
    private void inventorymanager$drawRotationButton(GuiGraphicsExtractor graphics, int x, int y, int w, int h, int mouseX, int mouseY, String text, int buttonIndex) {
        boolean hover = buttonIndex <= 1
                ? inventorymanager$rotationButtonAt(mouseX, mouseY) == buttonIndex
                : inventorymanager$iconPlacementButtonAt(mouseX, mouseY) == buttonIndex - 2;
        int fill = hover ? IM_GREEN_HOVER : IM_GREEN;
        int top = hover ? 0xFF77DD66 : 0xFF55BB44;
        int bottom = 0xFF225522;
        inventorymanager$rect(graphics, x, y, w, h, fill);
        inventorymanager$rect(graphics, x, y, w, 1, top);
        inventorymanager$rect(graphics, x, y + h - 1, w, 1, bottom);
        inventorymanager$rect(graphics, x, y, 1, h, top);
        inventorymanager$rect(graphics, x + w - 1, y, 1, h, bottom);
        inventorymanager$drawText(graphics, text, x + 4, y + 3, 0xFFFFFFFF);
    }

    /**
     * Save (index 0) is green and Cancel grey, each lighter while hovered, with a light top-left
     * and a dark bottom-right edge.
     */
    @Unique
    private void inventorymanager$drawRenameButton(GuiGraphicsExtractor graphics, int x, int y, int w, int h, int mouseX, int mouseY, String text, int buttonIndex) {
        boolean hover = inventorymanager$renameButtonAt(mouseX, mouseY) == buttonIndex;
        boolean validate = buttonIndex == 0;
        int fill = validate ? (hover ? IM_GREEN_HOVER : IM_GREEN) : (hover ? 0xFF4A4A4A : 0xFF2A2A2A);
        int top = validate ? 0xFF77DD66 : 0xFF777777;
        int bottom = validate ? 0xFF225522 : 0xFF111111;
        inventorymanager$rect(graphics, x, y, w, h, fill);
        inventorymanager$rect(graphics, x, y, w, 1, top);
        inventorymanager$rect(graphics, x, y + h - 1, w, 1, bottom);
        inventorymanager$rect(graphics, x, y, 1, h, top);
        inventorymanager$rect(graphics, x + w - 1, y, 1, h, bottom);
        inventorymanager$drawText(graphics, text, x + 5, y + 3, 0xFFFFFFFF);
    }

    /**
     * Reports whether the opened container is a shulker box by looking for "shulker" in the block
     * entity's class name, the block state's text, or the block's class name and text; false
     * without a level or an entry, or on error.
     */
    @Unique
    private boolean inventorymanager$currentOpenedContainerIsShulker() {
        try {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft == null || minecraft.level == null) return false;

            ChestDataManager.ChestEntry entry = ChestDataManager.currentOpenedContainerEntry(minecraft);
            if (entry == null) return false;

            BlockPos pos = new BlockPos(entry.x(), entry.y(), entry.z());
            BlockEntity blockEntity = minecraft.level.getBlockEntity(pos);
            if (blockEntity != null && blockEntity.getClass().getName().toLowerCase().contains("shulker")) return true;

            Object state = minecraft.level.getBlockState(pos);
            if (state == null) return false;
            String stateText = state.toString().toLowerCase();
            if (stateText.contains("shulker")) return true;
            Object block = inventorymanager$callNoArg(state, "getBlock");
            if (block == null) return false;
            String blockClass = block.getClass().getName().toLowerCase();
            String blockText = block.toString().toLowerCase();
            return blockClass.contains("shulker") || blockText.contains("shulker");
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * The name box has a fixed spot at panel offset (8, 24), set through setX and setY when they
     * can be called.
     */
    @Unique
    private void inventorymanager$syncRenameBoxPosition() {
        if (inventorymanager$renameBox == null) return;
        int wantedX = inventorymanager$renameX() + 8;
        int wantedY = inventorymanager$renameY() + 24;
        inventorymanager$tryCall(inventorymanager$renameBox, "setX", wantedX);
        inventorymanager$tryCall(inventorymanager$renameBox, "setY", wantedY);
    }

    /**
     * Applies a position through every route it finds: setX, setY, setPosition and raw x and y
     * fields; each route is skipped quietly when absent.
     */
    @Unique
    private void inventorymanager$forceWidgetPosition(Object widget, int x, int y) {
        if (widget == null) return;
        inventorymanager$tryCall(widget, "setX", x);
        inventorymanager$tryCall(widget, "setY", y);
        inventorymanager$tryCall(widget, "setPosition", x, y);
        inventorymanager$setIntField(widget, "x", x);
        inventorymanager$setIntField(widget, "y", y);
    }

    /**
     * Writes the value only into a field of type int or Integer found up the class chain; anything
     * else is left untouched.
     */
    @Unique
    private void inventorymanager$setIntField(Object target, String fieldName, int value) {
        if (target == null || fieldName == null) return;
        try {
            Field field = inventorymanager$findField(target.getClass(), fieldName);
            if (field == null) return;
            field.setAccessible(true);
            if (field.getType() == int.class || field.getType() == Integer.class) {
                field.set(target, value);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * The colour is set through reflection, so the call is skipped quietly when the box has no
     * such method.
     */
    @Unique
    private void inventorymanager$setEditBoxTextColorUneditable(EditBox editBox, int color) {
        if (editBox == null) return;
        inventorymanager$tryCall(editBox, "setTextColorUneditable", color);
        inventorymanager$tryCall(editBox, "setTextColorUneditable", color);
    }

    /**
     * Invokes the first public method with the name and argument count whose parameters accept the
     * arguments, as isCompatible judges, and returns true once one runs. Primitive parameters need
     * the exact wrapper type: an Integer argument does not match a float parameter.
     */
    @Unique
    private boolean inventorymanager$tryCall(Object target, String methodName, Object... args) {
        if (target == null || methodName == null) return false;
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || method.getParameterCount() != args.length) continue;
            Class<?>[] types = method.getParameterTypes();
            boolean compatible = true;
            for (int i = 0; i < types.length; i++) {
                if (!inventorymanager$isCompatible(types[i], args[i])) {
                    compatible = false;
                    break;
                }
            }
            if (!compatible) continue;
            try {
                method.setAccessible(true);
                method.invoke(target, args);
                return true;
            } catch (Throwable ignored) {}
        }
        return false;
    }

    /**
     * Garde seulement les derniers caractères du texte pour qu'il tienne dans le champ.
     */
    @Unique
    private String inventorymanager$fitRenameText(String text) {
        if (text == null) return "";
        // Example: a 20-character text returns its last 16 characters, starting at index 4.
        int maxChars = Math.max(1, 16);
        if (text.length() <= maxChars) return text;
        return text.substring(Math.max(0, text.length() - maxChars));
    }

    /**
     * Dessine le champ de nom en essayant les différentes méthodes de rendu disponibles.
     */
    @Unique
    private void inventorymanager$renderEditBoxAfterPanel(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (inventorymanager$renameBox == null) return;

        if (inventorymanager$tryCall(inventorymanager$renameBox, "extractRenderState", graphics, mouseX, mouseY, partialTick)) return;
        if (inventorymanager$tryCall(inventorymanager$renameBox, "render", graphics, mouseX, mouseY, partialTick)) return;
        if (inventorymanager$tryCall(inventorymanager$renameBox, "renderWidget", graphics, mouseX, mouseY, partialTick)) return;
        if (inventorymanager$tryCall(inventorymanager$renameBox, "extractRenderState", graphics, mouseX, mouseY)) return;
        if (inventorymanager$tryCall(inventorymanager$renameBox, "render", graphics, mouseX, mouseY)) return;
        if (inventorymanager$tryCall(inventorymanager$renameBox, "renderWidget", graphics, mouseX, mouseY)) return;

        // Last resort: any public method whose name contains render or extract and whose parameter
        // list buildRenderWidgetArguments can fill; the order from getMethods decides which one
        // runs.
        for (Method method : inventorymanager$renameBox.getClass().getMethods()) {
            String name = method.getName().toLowerCase();
            if (!name.contains("render") && !name.contains("extract")) continue;
            Object[] args = inventorymanager$buildRenderWidgetArguments(method.getParameterTypes(), graphics, mouseX, mouseY, partialTick);
            if (args == null) continue;
            try {
                method.setAccessible(true);
                method.invoke(inventorymanager$renameBox, args);
                return;
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Construit les arguments d'une méthode de rendu à partir des types de paramètres qu'elle demande.
     */
    @Unique
    private Object[] inventorymanager$buildRenderWidgetArguments(Class<?>[] types, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Accepts one to five parameters and needs one that takes the graphics object. Ints and
        // doubles get mouseX and then mouseY, floats get partialTick, booleans get false, and any
        // other type rejects the method. Example: (graphics, int, int, float) becomes (graphics,
        // mouseX, mouseY, partialTick).
        if (types.length < 1 || types.length > 5) return null;

        Object[] args = new Object[types.length];
        boolean usedGraphics = false;
        int ints = 0;
        boolean usedFloat = false;

        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (!usedGraphics && type.isInstance(graphics)) {
                args[i] = graphics;
                usedGraphics = true;
            } else if (type == int.class || type == Integer.class) {
                args[i] = ints == 0 ? mouseX : mouseY;
                ints++;
            } else if (type == float.class || type == Float.class) {
                args[i] = partialTick;
                usedFloat = true;
            } else if (type == double.class || type == Double.class) {
                args[i] = ints == 0 ? (double) mouseX : (double) mouseY;
                ints++;
            } else if (type == boolean.class || type == Boolean.class) {
                args[i] = false;
            } else {
                return null;
            }
        }

        return usedGraphics ? args : null;
    }

    /**
     * Transmet un glissement de souris à l'EditBox en adaptant les types de paramètres.
     */
    @Unique
    private Boolean inventorymanager$tryMouseDragged(EditBox editBox, MouseButtonEvent mouseButtonEvent, double dragX, double dragY) {
        if (editBox == null) return null;
        // Only three-parameter mouseDragged methods whose first parameter accepts the event are
        // tried, with the drag deltas narrowed to float when needed; a non-Boolean result counts
        // as handled, and null means no method ran.
        for (Method method : editBox.getClass().getMethods()) {
            if (!method.getName().equals("mouseDragged") || method.getParameterCount() != 3) continue;
            Class<?>[] types = method.getParameterTypes();
            if (!types[0].isInstance(mouseButtonEvent)) continue;

            Object[] args = new Object[] { mouseButtonEvent, dragX, dragY };
            if (types[1] == float.class || types[1] == Float.class) args[1] = (float) dragX;
            if (types[2] == float.class || types[2] == Float.class) args[2] = (float) dragY;
            try {
                method.setAccessible(true);
                Object result = method.invoke(editBox, args);
                return result instanceof Boolean bool ? bool : true;
            } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * Copies the box text into the cache, with null stored as an empty string.
     */
    @Unique
    private void inventorymanager$syncRenameTextCache() {
        if (inventorymanager$renameBox == null) return;
        String value = inventorymanager$renameBox.getValue();
        inventorymanager$renameTextCache = value == null ? "" : value;
    }

    /**
     * Puts the cached text back into an empty box and refocuses it, but only while the panel is
     * open and the cache has text.
     */
    @Unique
    private void inventorymanager$restoreRenameTextIfLost() {
        if (inventorymanager$renameBox == null || !inventorymanager$renameOpen) return;
        String value = inventorymanager$renameBox.getValue();
        if ((value == null || value.isEmpty()) && inventorymanager$renameTextCache != null && !inventorymanager$renameTextCache.isEmpty()) {
            inventorymanager$renameBox.setValue(inventorymanager$renameTextCache);
            inventorymanager$renameBox.setFocused(true);
            setFocused(inventorymanager$renameBox);
        }
    }

    /**
     * init rebuilds the edit boxes on every resize; renameOpen lives on the screen object and the
     * cache is static, so the panel comes back with its text, with the filter visible and the name
     * box focused.
     */
    @Unique
    private void inventorymanager$restoreRenameBoxAfterResize() {
        if (!inventorymanager$renameOpen || inventorymanager$renameBox == null) return;
        inventorymanager$renameBox.setVisible(true);
        inventorymanager$renameBox.setBordered(false);
        inventorymanager$renameBox.setTextColor(0xFFFFFFFF);
        inventorymanager$setEditBoxTextColorUneditable(inventorymanager$renameBox, 0xFFFFFFFF);
        inventorymanager$syncRenameBoxPosition();
        if (inventorymanager$renameTextCache != null && !inventorymanager$renameTextCache.isEmpty()) {
            inventorymanager$renameBox.setValue(inventorymanager$renameTextCache);
        }
        if (inventorymanager$iconSearchBox != null) {
            inventorymanager$iconSearchBox.setVisible(true);
            inventorymanager$iconSearchBox.setFocused(false);
            inventorymanager$syncIconSearchBoxPosition();
        }
        inventorymanager$renameBox.setFocused(true);
        setFocused(inventorymanager$renameBox);
    }

    /**
     * Draws the menu background and frame, then its three rows with translated labels for rename,
     * auto-deposit and the manager.
     */
    @Unique
    private void inventorymanager$drawChestMenu(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int x = inventorymanager$menuX();
        int y = inventorymanager$menuY();
        int h = inventorymanager$menuHeight();
        try { graphics.disableScissor(); } catch (Throwable ignored) {}
        inventorymanager$rect(graphics, x, y, MENU_WIDTH, h, IM_DARK);
        inventorymanager$rect(graphics, x, y, MENU_WIDTH, 1, 0xFFFFFFFF);
        inventorymanager$rect(graphics, x, y + h - 1, MENU_WIDTH, 1, 0xFF555555);
        inventorymanager$rect(graphics, x, y, 1, h, 0xFFFFFFFF);
        inventorymanager$rect(graphics, x + MENU_WIDTH - 1, y, 1, h, 0xFF555555);

        inventorymanager$drawMenuRow(graphics, x, y + MENU_PADDING, 0, mouseX, mouseY, inventorymanager$tr("inventorymanager.rename"));
        inventorymanager$drawMenuRow(graphics, x, y + MENU_PADDING + MENU_ROW_HEIGHT, 1, mouseX, mouseY, inventorymanager$tr("inventorymanager.auto_deposit_short"));
        inventorymanager$drawMenuRow(graphics, x, y + MENU_PADDING + MENU_ROW_HEIGHT * 2, 2, mouseX, mouseY, inventorymanager$tr("inventorymanager.manager"));
    }

    /**
     * Each row fills its 16 px band, lighter while hovered, with a dark underline; the stratum
     * change before the label keeps the text above the row fill.
     */
    @Unique
    private void inventorymanager$drawMenuRow(GuiGraphicsExtractor graphics, int x, int y, int row, int mouseX, int mouseY, String text) {
        boolean hover = inventorymanager$menuRowAt(mouseX, mouseY) == row;
        inventorymanager$rect(graphics, x + 3, y + 1, MENU_WIDTH - 6, MENU_ROW_HEIGHT - 2, hover ? 0xFF4A4A4A : 0xFF2A2A2A);
        inventorymanager$rect(graphics, x + 4, y + MENU_ROW_HEIGHT - 1, MENU_WIDTH - 8, 1, 0xFF111111);
        try { graphics.nextStratum(); } catch (Throwable ignored) {}
        inventorymanager$drawText(graphics, text, x + 8, y + 4, hover ? 0xFFFFFFFF : 0xFFEDEDED);
    }

    /**
     * Draws plain text through whatever text method the graphics object offers; nothing is drawn
     * for null or empty text or when no method works.
     */
    @Unique
    private void inventorymanager$drawText(GuiGraphicsExtractor graphics, String text, int x, int y, int color) {
        if (text == null || text.isEmpty()) return;

        if (inventorymanager$tryAnyTextMethod(graphics, text, x, y, color)) return;
    }

    /**
     * Uses the first public method whose name mentions string, text or font, but not centred,
     * word-wrapped or backdrop text, and whose parameters buildTextArguments can fill; getMethods
     * order decides which one. Named overloads are only tried if none of those ran.
     */
    @Unique
    private boolean inventorymanager$tryAnyTextMethod(GuiGraphicsExtractor graphics, String text, int x, int y, int color) {
        // Essaie d'abord toute méthode de texte dont les paramètres peuvent être remplis.
        for (Method method : graphics.getClass().getMethods()) {
            String name = method.getName().toLowerCase();
            if (!name.contains("string") && !name.contains("text") && !name.contains("font")) continue;
            if (name.contains("center") || name.contains("wrap") || name.contains("backdrop")) continue;

            Object[] args = inventorymanager$buildTextArguments(method.getParameterTypes(), text, x, y, color);
            if (args == null) continue;

            try {
                method.setAccessible(true);
                method.invoke(graphics, args);
                return true;
            } catch (Throwable ignored) {
                // On continue avec les autres signatures compatibles.
            }
        }

        // Puis des signatures connues, par nom.
        if (inventorymanager$tryDrawText(graphics, "drawString", font, text, x, y, color)) return true;
        if (inventorymanager$tryDrawText(graphics, "drawString", font, Component.literal(text), x, y, color)) return true;
        if (inventorymanager$tryDrawText(graphics, "drawString", font, text, (float) x, (float) y, color)) return true;
        if (inventorymanager$tryDrawText(graphics, "drawString", font, Component.literal(text), (float) x, (float) y, color)) return true;

        // Variantes avec ombre : textX, textY, textColor, shadow.
        if (inventorymanager$tryDrawText(graphics, "drawString", font, text, x, y, color, false)) return true;
        if (inventorymanager$tryDrawText(graphics, "drawString", font, Component.literal(text), x, y, color, false)) return true;

        // Autres noms possibles.
        if (inventorymanager$tryDrawText(graphics, "extractText", font, text, x, y, color)) return true;
        if (inventorymanager$tryDrawText(graphics, "extractText", font, Component.literal(text), x, y, color)) return true;
        if (inventorymanager$tryDrawText(graphics, "drawText", font, text, x, y, color)) return true;
        if (inventorymanager$tryDrawText(graphics, "drawText", font, Component.literal(text), x, y, color)) return true;

        return false;
    }

    /**
     * Accepts four to seven parameters. A font-typed parameter before the text gets the font, the
     * first String or Component parameter gets the text, ints fill x, y, colour and then 0, floats
     * fill x, y and then 0, booleans get false. The method is used only when text, x, y and colour
     * were all placed. Example: (Font, String, int, int, int, boolean) becomes (font, text, x, y,
     * color, false).
     */
    @Unique
    private Object[] inventorymanager$buildTextArguments(Class<?>[] types, String text, int x, int y, int color) {
        if (types.length < 4 || types.length > 7) return null;

        Object[] args = new Object[types.length];
        boolean usedText = false;
        boolean usedX = false;
        boolean usedY = false;
        boolean usedColor = false;

        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];

            if (!usedText && type.isInstance(font)) {
                args[i] = font;
            } else if (!usedText && type == String.class) {
                args[i] = text;
                usedText = true;
            } else if (!usedText && type.isInstance(Component.literal(text))) {
                args[i] = Component.literal(text);
                usedText = true;
            } else if (type == int.class || type == Integer.class) {
                if (!usedX) { args[i] = x; usedX = true; }
                else if (!usedY) { args[i] = y; usedY = true; }
                else if (!usedColor) { args[i] = color; usedColor = true; }
                else args[i] = 0;
            } else if (type == float.class || type == Float.class) {
                if (!usedX) { args[i] = (float) x; usedX = true; }
                else if (!usedY) { args[i] = (float) y; usedY = true; }
                else args[i] = 0F;
            } else if (type == boolean.class || type == Boolean.class) {
                args[i] = false;
            } else {
                return null;
            }
        }

        return usedText && usedX && usedY && usedColor ? args : null;
    }

    /**
     * Invokes the first public method with this name and argument count whose parameters accept
     * the arguments; false when none runs.
     */
    @Unique
    private boolean inventorymanager$tryDrawText(GuiGraphicsExtractor graphics, String methodName, Object... args) {
        for (Method method : graphics.getClass().getMethods()) {
            if (!method.getName().equals(methodName)) continue;
            if (method.getParameterCount() != args.length) continue;

            Class<?>[] types = method.getParameterTypes();
            boolean compatible = true;

            for (int i = 0; i < types.length; i++) {
                if (!inventorymanager$isCompatible(types[i], args[i])) {
                    compatible = false;
                    break;
                }
            }
            if (!compatible) continue;

            try {
                method.setAccessible(true);
                method.invoke(graphics, args);
                return true;
            } catch (Throwable ignored) {
                // On essaie la méthode suivante.
            }
        }
        return false;
    }

    /**
     * A null argument fits any reference parameter; a primitive parameter needs the matching
     * wrapper object, with no widening, and the primitive types not listed never match.
     */
    @Unique
    private boolean inventorymanager$isCompatible(Class<?> parameterType, Object value) {
        if (value == null) return !parameterType.isPrimitive();
        if (parameterType.isPrimitive()) {
            if (parameterType == int.class) return value instanceof Integer;
            if (parameterType == boolean.class) return value instanceof Boolean;
            if (parameterType == float.class) return value instanceof Float;
            if (parameterType == double.class) return value instanceof Double;
            if (parameterType == long.class) return value instanceof Long;
            return false;
        }
        return parameterType.isInstance(value);
    }

    /**
     * Four one-pixel white lines form an 18 x 18 frame around the 16 x 16 slot area.
     */
    @Unique
    private void inventorymanager$highlightSlot(GuiGraphicsExtractor graphics, int x, int y) {
        inventorymanager$rect(graphics, x - 1, y - 1, 18, 1, 0xFFFFFFFF);
        inventorymanager$rect(graphics, x - 1, y + 16, 18, 1, 0xFFFFFFFF);
        inventorymanager$rect(graphics, x - 1, y - 1, 1, 18, 0xFFFFFFFF);
        inventorymanager$rect(graphics, x + 16, y - 1, 1, 18, 0xFFFFFFFF);
    }

    /**
     * A translucent dark square over the 16 x 16 slot area.
     */
    @Unique
    private void inventorymanager$dimSlot(GuiGraphicsExtractor graphics, int x, int y) {
        inventorymanager$rect(graphics, x, y, 16, 16, 0xAA000000);
    }

    /**
     * Draws a bevelled 10 px button, lighter while hovered, then its glyph: 0 the translated sort
     * letter, 1 the down glyph, 2 the letter C, 3 three dots, 4 the up glyph.
     */
    @Unique
    private void inventorymanager$drawSmallButton(GuiGraphicsExtractor graphics, int x, int y, int icon, int mouseX, int mouseY) {
        boolean hover = mouseX >= x && mouseX < x + IM_BUTTON_SIZE && mouseY >= y && mouseY < y + IM_BUTTON_SIZE;

        int fill = hover ? 0xFFB2B2B2 : 0xFFA6A6A6;
        int topLeft = hover ? 0xFFD0D0D0 : 0xFFC2C2C2;
        int bottomRight = hover ? 0xFF777777 : 0xFF6F6F6F;
        int inner = hover ? 0xFFBDBDBD : 0xFFAEAEAE;
        int glyph = 0xFFFFFFFF;

        graphics.fillGradient(x, y, x + IM_BUTTON_SIZE, y + IM_BUTTON_SIZE, fill, fill);
        graphics.fillGradient(x, y, x + IM_BUTTON_SIZE, y + 1, topLeft, topLeft);
        graphics.fillGradient(x, y, x + 1, y + IM_BUTTON_SIZE, topLeft, topLeft);
        graphics.fillGradient(x + 1, y + 1, x + IM_BUTTON_SIZE - 1, y + IM_BUTTON_SIZE - 1, inner, inner);
        graphics.fillGradient(x, y + IM_BUTTON_SIZE - 1, x + IM_BUTTON_SIZE, y + IM_BUTTON_SIZE, bottomRight, bottomRight);
        graphics.fillGradient(x + IM_BUTTON_SIZE - 1, y, x + IM_BUTTON_SIZE, y + IM_BUTTON_SIZE, bottomRight, bottomRight);

        switch (icon) {
            case 0 -> inventorymanager$drawLetterIcon(graphics, x, y, inventorymanager$tr("inventorymanager.chest_button.sort_icon"), glyph);
            case 1 -> inventorymanager$drawDownIcon(graphics, x, y, glyph);
            case 2 -> inventorymanager$drawLetterIcon(graphics, x, y, "C", glyph);
            case 3 -> inventorymanager$drawDotsIcon(graphics, x, y, glyph);
            case 4 -> inventorymanager$drawUpIcon(graphics, x, y, glyph);
        }
    }

    /**
     * The first letter of the trimmed text, uppercased, selects a pixel pattern, and any other
     * letter or blank text gets the default pattern. The pattern is centred with at least 1 px
     * margin: a 5-wide one starts 2 px in, a 4-wide one 3 px in.
     */
    @Unique
    private void inventorymanager$drawLetterIcon(GuiGraphicsExtractor graphics, int x, int y, String text, int color) {
        String label = text == null || text.isBlank() ? "?" : text.trim().substring(0, 1).toUpperCase();
        String[] rows = switch (label) {
            case "T" -> new String[] { "11111", "00100", "00100", "00100", "00100" };
            case "S" -> new String[] { "1111", "1000", "1110", "0001", "1111" };
            case "C" -> new String[] { "1111", "1000", "1000", "1000", "1111" };
            default -> new String[] { "111", "001", "011", "000", "010" };
        };
        int patternW = rows.length == 0 ? 0 : rows[0].length();
        int patternH = rows.length;
        int ox = x + Math.max(1, (IM_BUTTON_SIZE - patternW) / 2);
        int oy = y + Math.max(1, (IM_BUTTON_SIZE - patternH) / 2);
        inventorymanager$drawPixelPattern(graphics, ox, oy, rows, color);
    }

    /**
     * Each '1' in a row string becomes a 1 x 1 rectangle at that column and row offset; other
     * characters and null rows leave gaps.
     */
    @Unique
    private void inventorymanager$drawPixelPattern(GuiGraphicsExtractor graphics, int x, int y, String[] rows, int color) {
        if (rows == null) return;
        for (int row = 0; row < rows.length; row++) {
            String line = rows[row];
            if (line == null) continue;
            for (int col = 0; col < line.length(); col++) {
                if (line.charAt(col) == '1') {
                    inventorymanager$rect(graphics, x + col, y + row, 1, 1, color);
                }
            }
        }
    }

    /**
     * Down glyph: a 4 px vertical stem from y + 2 and rows of 5, 3 and 1 pixels narrowing below
     * it.
     */
    @Unique
    private void inventorymanager$drawDownIcon(GuiGraphicsExtractor graphics, int x, int y, int c) {
        inventorymanager$rect(graphics, x + 5, y + 2, 1, 4, c);
        inventorymanager$rect(graphics, x + 3, y + 5, 5, 1, c);
        inventorymanager$rect(graphics, x + 4, y + 6, 3, 1, c);
        inventorymanager$rect(graphics, x + 5, y + 7, 1, 1, c);
    }

    /**
     * Up glyph: the mirror of the down glyph, with the narrow rows above a stem that starts at y +
     * 4.
     */
    @Unique
    private void inventorymanager$drawUpIcon(GuiGraphicsExtractor graphics, int x, int y, int c) {
        inventorymanager$rect(graphics, x + 5, y + 4, 1, 4, c);
        inventorymanager$rect(graphics, x + 3, y + 4, 5, 1, c);
        inventorymanager$rect(graphics, x + 4, y + 3, 3, 1, c);
        inventorymanager$rect(graphics, x + 5, y + 2, 1, 1, c);
    }

    /**
     * Columns glyph: two 5 px vertical bars at x + 4 and x + 6.
     */
    @Unique
    private void inventorymanager$drawColumnsIcon(GuiGraphicsExtractor graphics, int x, int y, int c) {
        inventorymanager$rect(graphics, x + 4, y + 3, 1, 5, c);
        inventorymanager$rect(graphics, x + 6, y + 3, 1, 5, c);
    }

    /**
     * Lines glyph: three 4 px horizontal bars at y + 3, y + 5 and y + 7.
     */
    @Unique
    private void inventorymanager$drawLinesIcon(GuiGraphicsExtractor graphics, int x, int y, int c) {
        inventorymanager$rect(graphics, x + 3, y + 3, 4, 1, c);
        inventorymanager$rect(graphics, x + 3, y + 5, 4, 1, c);
        inventorymanager$rect(graphics, x + 3, y + 7, 4, 1, c);
    }

    /**
     * Menu glyph: three single pixels 2 px apart on row y + 5.
     */
    @Unique
    private void inventorymanager$drawDotsIcon(GuiGraphicsExtractor graphics, int x, int y, int c) {
        inventorymanager$rect(graphics, x + 3, y + 5, 1, 1, c);
        inventorymanager$rect(graphics, x + 5, y + 5, 1, 1, c);
        inventorymanager$rect(graphics, x + 7, y + 5, 1, 1, c);
    }

    /**
     * Tests the Control bit of the event's GLFW modifier mask.
     */
    @Unique
    private boolean inventorymanager$keyEventHasControl(KeyEvent keyEvent) {
        int modifiers = inventorymanager$keyEventModifiers(keyEvent);
        return (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
    }

    /**
     * Reads the modifier mask through no-arg methods under several names, then fields; 0 when none
     * is found or the event is null.
     */
    @Unique
    private int inventorymanager$keyEventModifiers(KeyEvent keyEvent) {
        if (keyEvent == null) return 0;
        for (String methodName : new String[] { "modifiers", "getModifiers", "mods", "getMods" }) {
            try {
                Method method = keyEvent.getClass().getMethod(methodName);
                method.setAccessible(true);
                Object value = method.invoke(keyEvent);
                if (value instanceof Number number) return number.intValue();
            } catch (Throwable ignored) {}
        }
        for (String fieldName : new String[] { "modifiers", "mods" }) {
            try {
                Field field = inventorymanager$findField(keyEvent.getClass(), fieldName);
                if (field == null) continue;
                field.setAccessible(true);
                Object value = field.get(keyEvent);
                if (value instanceof Number number) return number.intValue();
            } catch (Throwable ignored) {}
        }
        return 0;
    }

    /**
     * Flat fill from (x, y) up to but not including (x + w, y + h), done with fillGradient using
     * the same colour at both ends.
     */
    @Unique
    private void inventorymanager$rect(GuiGraphicsExtractor graphics, int x, int y, int w, int h, int color) {
        graphics.fillGradient(x, y, x + w, y + h, color, color);
    }
}
