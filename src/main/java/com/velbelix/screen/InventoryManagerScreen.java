/*
 * Draws and runs a full-screen client menu with four tabs (chest auto-deposit setup, favorite
 * slots, quick actions and settings) inside a hand-painted panel, reading and writing state
 * through InventoryConfig, InventorySorter, AutoDepositManager, ChestDataManager and
 * InventoryItemCatalog. Each frame, extractRenderState recomputes the layout from the screen size
 * and paints the active page. After every state change, rebuildWidgets replaces all widgets with
 * invisible Buttons laid over the painted rows, so that clicks reach the matching action. Both
 * paths page through rows with the shared scrollOffset and place rows with the same formulas, so a
 * change to one page's geometry has to be made in its draw method, in rebuildWidgets and in
 * currentVisibleCount together. The chest page is driven by pipe-separated row strings whose
 * prefix (INFO, CHEST, SELECTED, SELECTCAT, SEARCH, CAT, ITEM) decides how each row is drawn and
 * what a click on it does.
 */
package com.velbelix.screen;

import com.velbelix.InventoryManagerMod;
import com.velbelix.config.InventoryConfig;
import com.velbelix.util.AutoDepositManager;
import com.velbelix.util.ChestDataManager;
import com.velbelix.util.InventoryItemCatalog;
import com.velbelix.util.InventorySorter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps all view state in plain fields and redraws from them each frame. Input handlers change
 * fields and then call rebuildWidgets, so hit areas always match the rows currently shown for the
 * active page and scroll position.
 */
public class InventoryManagerScreen extends Screen {
    /**
     * Colours are ARGB ints as taken by fillGradient and the text helpers; the high byte is alpha,
     * so IM_ACCENT_SOFT (0xAA) is partly transparent while the others are opaque.
     */
    private static final int IM_ACCENT = 0xFF55FF55;
    private static final int IM_ACCENT_DARK = 0xFF1F8F35;
    private static final int IM_ACCENT_SOFT = 0xAA39D353;
    private static final int IM_TEXT = 0xFFFFFFFF;
    // Texte blanc, éléments secondaires légèrement grisés.
    private static final int IM_TEXT_SOFT = 0xFFE0E0E0;

    /**
     * The declaration order of the constants is the tab order. rebuildWidgets and drawSidebar both
     * place tab i at sidebarY + i * (tabH + gap), and tabHeight divides the sidebar height by the
     * number of constants.
     */
    private enum Page {
        CHESTS("▣", "inventorymanager.tab.chests"),
        FAVORITES("★", "inventorymanager.tab.favorites"),
        ACTIONS("⚔", "inventorymanager.tab.actions"),
        SETTINGS("⚙", "inventorymanager.tab.settings");

        /**
         * Glyph drawn 12 px into the tab, before the translated label that starts at 32 px.
         */
        final String icon;
        /**
         * Translation key resolved through tr each frame, so a missing translation shows the raw
         * key rather than failing.
         */
        final String labelKey;

        Page(String icon, String labelKey) {
            this.icon = icon;
            this.labelKey = labelKey;
        }
    }

    /**
     * Active tab. It is read by every draw, hit-test and keyboard branch, and is changed only by
     * the sidebar click areas, which also reset scroll and focus.
     */
    private Page page = Page.CHESTS;
    /**
     * Index of the first visible row on the active page, shared by all pages. It is reset to 0 on
     * tab change, selection change and search edits, and is kept within 0..maxScrollForCurrentPage
     * by clampScroll before each draw and rebuild.
     */
    private int scrollOffset = 0;

    /**
     * Panel, sidebar and content rectangles in screen pixels. They are valid only after
     * computeLayout, which both rebuildWidgets and extractRenderState call first, so a resize is
     * picked up on the next frame or rebuild.
     */
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private int sidebarX;
    private int sidebarY;
    private int sidebarW;
    private int contentX;
    private int contentY;
    private int contentW;
    private int contentH;
    /**
     * True from a left click on the scroll track until the mouse is released; while set, drags
     * move scrollOffset and the thumb is painted white.
     */
    private boolean draggingScrollThumb = false;
    /**
     * Whether typed characters go into chestSearch. It only takes effect while the item selector
     * is open on the chest page.
     */
    private boolean chestSearchFocused = false;
    /**
     * Item filter text, limited to 32 characters by charTyped. Each edit resets scrollOffset so
     * the filtered list is shown from its top.
     */
    private String chestSearch = "";

    /**
     * Edit buffers for the two range settings. They hold at most two digits while focused and are
     * replaced with the stored config value after every save or cancel.
     */
    private boolean autoDepositRangeFocused = false;
    private String autoDepositRangeText = "";
    private boolean chestIconRangeFocused = false;
    private String chestIconRangeText = "";
    private String editingKeyBindingId = "";

    private String selectedChestCategory = "Minerais";
    private String selectedChestSubCategory = "";
    /**
     * Key of the chest whose auto-deposit list is edited, as used in ChestDataManager.allChests;
     * empty means no chest is selected. It is matched through chestEntryByKey, which also accepts
     * keys whose dimension part is written differently.
     */
    private String selectedAutoDepositChestKey = "";
    /**
     * Whether the catalogue rows (search field, categories and items) are appended below the
     * selected chest's item list in chestManagerRows.
     */
    private boolean autoDepositItemSelectorOpen = false;
    private final Set<String> expandedChestCategories = new HashSet<>();
    /**
     * Catalogue category ids whose ITEM rows are listed. Clicking a CAT row toggles its id, and
     * while a search is active every matching category is listed as expanded regardless of this
     * set.
     */
    private final Set<String> expandedAutoDepositCategories = new HashSet<>();

    /**
     * Opens on the chest tab with no chest preselected, because an empty key fails the blank check
     * in the other constructor.
     */
    public InventoryManagerScreen() {
        this("");
    }

    /**
     * A non-blank key opens the chest tab with that chest already selected, after surrounding
     * whitespace is trimmed. The key is only checked against the chest map when rows are built; a
     * key that no longer resolves shows the selection prompt instead of the chest's items.
     */
    public InventoryManagerScreen(String preselectedChestKey) {
        super(Component.translatable("inventorymanager.title"));
        // Config is loaded before the range buffers are filled, so the fields start from the
        // persisted values.
        InventoryConfig.load();
        // The Minerais category starts expanded in both sets.
        expandedChestCategories.add("Minerais");
        expandedAutoDepositCategories.add("Minerais");
        autoDepositRangeText = String.valueOf(InventoryConfig.autoDepositRangeBlocks());
        chestIconRangeText = String.valueOf(InventoryConfig.chestIconRenderRangeBlocks());
        // Null or blank keys leave the default state untouched.
        if (preselectedChestKey != null && !preselectedChestKey.isBlank()) {
            page = Page.CHESTS;
            selectedAutoDepositChestKey = preselectedChestKey.trim();
            chestSearchFocused = false;
            chestSearch = "";
            scrollOffset = 0;
        }
    }

    /**
     * Screen calls init when the screen opens and again after a resize, so the hit areas are
     * rebuilt for the new size each time.
     */
    @Override
    protected void init() {
        rebuildWidgets();
    }

    protected void rebuildWidgets() {
        // Removes every previous hit area first; without this, the areas from earlier pages or
        // scroll positions would stay clickable.
        clearWidgets();
        computeLayout();
        // Scroll is clamped before rows are placed, because the list may have shrunk since the
        // last rebuild, for example after a favorite was removed.
        clampScroll();

        int tabH = tabHeight();
        int gap = tabGap();
        Page[] pages = Page.values();
        // One hit area per tab, at the same spot drawSidebar paints it. For example, with tabH 28
        // and gap 5, the third tab (index 2) starts at sidebarY + 66.
        for (int i = 0; i < pages.length; i++) {
            // Copied into a local variable so the lambda captures this iteration's page.
            Page target = pages[i];
            int y = sidebarY + i * (tabH + gap);
            // Switching tabs resets scroll and drops every text focus, so a range field or search
            // focus cannot keep capturing keys on another page.
            addClickArea(sidebarX, y, sidebarW, tabH, () -> {
                page = target;
                scrollOffset = 0;
                chestSearchFocused = false;
                autoDepositRangeFocused = false;
                chestIconRangeFocused = false;
                rebuildWidgets();
            });
        }

        int closeSize = 18;
        // An 18 px area at panel right minus 28 and top plus 10. It sits inside the 20 px close
        // button that extractRenderState paints at right minus 30 and top plus 8.
        addClickArea(panelX + panelW - closeSize - 10, panelY + 10, closeSize, closeSize, this::onClose);

        int maxScroll = maxScrollForCurrentPage();
        // The arrow areas exist only when the page has more rows than fit. They match the 17 px
        // buttons drawn by drawScrollControls at contentY + 8 and contentY + contentH - 25.
        if (maxScroll > 0) {
            addClickArea(contentX + contentW - 23, contentY + 8, 17, 17, () -> {
                // Clamped at 0. Clicking up at the top only rebuilds.
                scrollOffset = Math.max(0, scrollOffset - 1);
                rebuildWidgets();
            });
            addClickArea(contentX + contentW - 23, contentY + contentH - 25, 17, 17, () -> {
                // The limit is re-read at click time because the row count can change between the
                // rebuild and the click.
                scrollOffset = Math.min(maxScrollForCurrentPage(), scrollOffset + 1);
                rebuildWidgets();
            });
        }

        // Same geometry as drawFavoritesPage. The layout counts as compact when the screen is
        // compact or the content area is under 150 px tall.
        if (page == Page.FAVORITES) {
            int x = contentX + 18;
            int y = contentY + (isCompactLayout() ? 10 : 16);
            boolean compact = isCompactLayout() || contentH < 150;

            int clearW = favoriteClearButtonWidth();
            int lockW = favoriteLockButtonWidth();
            int buttonGap = 4;
            // The clear button is right-aligned 34 px inside the content edge, leaving room for
            // the scroll column, and the lock button sits 4 px to its left. For example, with the
            // non-compact widths 96 and 88, clearX is contentX + contentW - 130 and lockX is
            // clearX - 92.
            int clearX = contentX + contentW - 34 - clearW;
            int lockX = clearX - buttonGap - lockW;
            int clearH = compact ? 16 : 18;

            // Areas start 2 px above the title line, as the drawn buttons do. Both act even while
            // the lock is on; the lock only changes the drawn colours here.
            addClickArea(lockX, y - 2, lockW, clearH, () -> {
                InventoryConfig.toggle("favoriteEditLock");
                rebuildWidgets();
            });
            addClickArea(clearX, y - 2, clearW, clearH, () -> {
                // The scroll reset is needed because the favorites list may shrink after clearing.
                InventorySorter.clearFavorites(minecraft);
                scrollOffset = 0;
                rebuildWidgets();
            });

            // List origin, row height and bottom reserve copied from drawFavoritesPage; the 48 px
            // non-compact reserve keeps rows clear of the two hint lines.
            int listY = y + (compact ? 20 : 34);
            int rowH = compact ? 15 : 18;
            int reserve = compact ? 10 : 48;
            int visible = visibleRows(listY, rowH, reserve);
            List<String> lines = safeFavoriteLines();
            int rowW = contentX + contentW - 34 - x;
            int deleteW = favoriteDeleteButtonWidth();
            // Puts the delete area at the row's right end but never closer than 70 px to the row
            // start, so the slot text keeps some width on narrow panels.
            int deleteX = x + Math.max(70, rowW - deleteW);

            for (int i = 0; i < visible; i++) {
                int index = scrollOffset + i;
                // Only the first ten lines (nine hotbar slots and the offhand) can be deleted.
                // Indexes past the list, or past the tenth line, get no area.
                if (index < 0 || index >= lines.size() || index > 9) continue;
                // Resolved outside the lambda so the click uses the slot of this row, with the
                // tenth line mapped to -1.
                int favoriteSlot = favoriteSlotForIndex(index);
                // Empty slots get no delete area, matching drawFavoritesPage, which paints the
                // button only when the line has a value.
                if (!favoriteLineHasValue(lines.get(index))) continue;
                int ry = listY + i * rowH;
                addClickArea(deleteX, ry, deleteW, Math.max(14, rowH - 2), () -> {
                    InventorySorter.removeFavoriteFromSlot(minecraft, favoriteSlot);
                    // Clamped before rebuilding, because removing the last visible favorite can
                    // leave scrollOffset past the new maximum.
                    clampScroll();
                    rebuildWidgets();
                });
            }
        }

        if (page == Page.ACTIONS) {
            int x = contentX + 18;
            // Row origin equals drawActionsPage's title offset plus its gap: 10 + 24 compact, 16 +
            // 40 otherwise.
            int y = contentY + (isCompactLayout() ? 34 : 56);
            int w = Math.min(260, contentW - 50);
            int rowH = 26;
            int visible = visibleRows(y, rowH, 8);
            String[] labels = actionLabels();
            for (int i = 0; i < visible; i++) {
                int index = scrollOffset + i;
                if (index < 0 || index >= labels.length) continue;
                int ry = y + i * rowH;
                // The action is chosen by absolute index, not by visible row, so after scrolling
                // each area still runs the action whose label is painted there. The index order
                // must match actionLabels; an index past 3 gets a no-op.
                Runnable runnable = switch (index) {
                    case 0 -> () -> InventorySorter.sortPlayerInventory(minecraft);
                    case 1 -> () -> InventorySorter.sortCurrentContainer(minecraft);
                    case 2 -> () -> InventorySorter.restackPlayerInventory(minecraft);
                    case 3 -> () -> InventorySorter.applyFavorites(minecraft);
                    default -> () -> {};
                };
                // Each action row is a fixed 21 px high, as drawn by drawActionsPage.
                addActionArea(x, ry, w, runnable);
            }
        }

        if (page == Page.SETTINGS) {
            int x = contentX + 18;
            // Same origin as drawSettingsPage: 10 + 26 compact, 16 + 42 otherwise.
            int y = contentY + (isCompactLayout() ? 36 : 58);
            int w = Math.min(430, contentW - 50);
            int rowH = 22;
            int visible = visibleRows(y, rowH, 12);
            String[] keys = settingKeys();
            for (int i = 0; i < visible; i++) {
                int index = scrollOffset + i;
                if (index < 0 || index >= keys.length) continue;
                String key = keys[index];
                // Empty keys mark rows that are not clickable and get no area.
                if (key.isEmpty()) continue;
                int ry = y + i * rowH;
                addClickArea(x, ry, w, 18, () -> {
                    // A range row takes focus and refills its buffer from config, so stale typed
                    // text is discarded. The other range field loses focus, so at most one field
                    // is active.
                    if ("autoDepositRange".equals(key)) {
                        editingKeyBindingId = "";
                        autoDepositRangeFocused = true;
                        chestIconRangeFocused = false;
                        autoDepositRangeText = String.valueOf(InventoryConfig.autoDepositRangeBlocks());
                    } else if ("chestIconRange".equals(key)) {
                        editingKeyBindingId = "";
                        autoDepositRangeFocused = false;
                        chestIconRangeFocused = true;
                        chestIconRangeText = String.valueOf(InventoryConfig.chestIconRenderRangeBlocks());
                    } else {
                        editingKeyBindingId = "";
                        autoDepositRangeFocused = false;
                        chestIconRangeFocused = false;
                        // Every key other than the two range keys is passed as-is to
                        // InventoryConfig.toggle. The next frame shows the new state through
                        // settingsLines, which reloads config.
                        InventoryConfig.toggle(key);
                    }
                    rebuildWidgets();
                });
            }
        }

        if (page == Page.CHESTS) {
            int x = contentX + 18;
            int y = contentY + (isCompactLayout() ? 10 : 16);
            int selectedY = y + (isCompactLayout() ? 18 : 31);
            // The list starts below the title and the selected-chest box, with the same offsets as
            // drawChestManagerPage.
            int listY = selectedY + (isCompactLayout() ? 24 : 28);
            int rowH = isCompactLayout() ? 17 : 20;
            int visible = visibleRows(listY, rowH, 14);
            int rowW = contentX + contentW - 34 - x;
            String[] rows = chestManagerRows();
            for (int i = 0; i < visible; i++) {
                int index = scrollOffset + i;
                if (index < 0 || index >= rows.length) continue;
                String row = rows[index];
                // INFO rows are labels and get no area; every other row type is handled by
                // selectChestRow.
                if (row == null || row.isEmpty() || row.startsWith("INFO|")) continue;
                int ry = listY + i * rowH;
                // The area is 2 px shorter than the row pitch, matching the drawn button, so
                // neighbouring rows never overlap.
                addClickArea(x, ry, rowW, rowH - 2, () -> {
                    selectChestRow(row);
                    rebuildWidgets();
                });
            }
        }
    }

    private int tabHeight() {
        // Height from the first tab to 10 px above the panel bottom, never below 90, shared among
        // the tabs after the gaps are taken out.
        int available = Math.max(90, panelY + panelH - sidebarY - 10);
        int totalGaps = tabGap() * (Page.values().length - 1);
        int computed = (available - totalGaps) / Page.values().length;
        // Clamped to 20..28 px (17..24 compact). For example, with panelH 340 and header 76,
        // available is 254 and the gaps use 15, so (254 - 15) / 4 = 59, which is clamped to 28.
        return Math.max(isCompactLayout() ? 17 : 20, Math.min(isCompactLayout() ? 24 : 28, computed));
    }

    private int tabGap() {
        return isCompactLayout() ? 3 : 5;
    }

    private boolean isCompactLayout() {
        // Compact as soon as either dimension is small. Many offsets, button widths and labels
        // switch on this.
        return this.height < 360 || this.width < 720;
    }

    private int headerOffset() {
        // Vertical space above the sidebar and content area, shrinking in two steps on short
        // screens.
        if (this.height < 320) return 46;
        if (this.height < 390) return 56;
        return 76;
    }

    private void addActionArea(int x, int y, int w, Runnable action) {
        addClickArea(x, y, w, 21, action);
    }

    private void addClickArea(int x, int y, int w, int h, Runnable action) {
        // Only addWidget is used, which registers the Button for input but not for rendering. The
        // button stays invisible and only routes the click to the action, while the screen paints
        // its own look.
        Button button = Button.builder(Component.literal(""), b -> action.run())
                .bounds(x, y, w, h)
                .build();
        addWidget(button);
    }

    private void computeLayout() {
        int marginX = isCompactLayout() ? 10 : 17;
        int marginY = isCompactLayout() ? 6 : 14;
        // Panel capped at 650 x 340 and centred. For example, on 854 x 480 (not compact), panelW =
        // 650, panelX = 102, panelH = 340, panelY = max(14, 70) = 70.
        this.panelW = Math.min(650, this.width - marginX * 2);
        this.panelH = Math.min(340, this.height - marginY * 2);
        this.panelX = this.width / 2 - panelW / 2;
        // The top margin is enforced even if centring would push the panel higher.
        this.panelY = Math.max(marginY, this.height / 2 - panelH / 2);

        // The sidebar is a quarter of the panel, kept within 106..150 (130 when compact). In the
        // 854 x 480 case: sidebarW 150, sidebarX 120, sidebarY 146.
        this.sidebarW = Math.min(isCompactLayout() ? 130 : 150, Math.max(106, panelW / 4));
        this.sidebarX = panelX + (isCompactLayout() ? 10 : 18);
        this.sidebarY = panelY + headerOffset();

        // Content fills the rest of the panel after a gutter. In the 854 x 480 case: contentX 288,
        // contentW 446, contentY 146, contentH 242.
        this.contentX = sidebarX + sidebarW + (isCompactLayout() ? 10 : 18);
        this.contentY = panelY + headerOffset();
        this.contentW = panelX + panelW - contentX - (isCompactLayout() ? 10 : 18);
        this.contentH = panelY + panelH - contentY - (isCompactLayout() ? 10 : 22);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Replaces the default background with the panorama plus the darkening overlay.
        drawMinecraftStyleBackground(graphics, partialTick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Layout and scroll are recomputed every frame, because item counts (favorites, chests,
        // catalogue) can change while the screen is open and the window can be resized.
        computeLayout();
        clampScroll();

        // Paint order is frame, title, sidebar, content box, active page, then scroll controls, so
        // later parts overlap earlier ones. The close button comes last so nothing covers it.
        drawVanillaPanel(graphics, panelX, panelY, panelW, panelH);
        drawTitle(graphics);
        drawSidebar(graphics, mouseX, mouseY);
        drawContentPanel(graphics);

        switch (page) {
            case CHESTS -> drawChestManagerPage(graphics, mouseX, mouseY);
            case FAVORITES -> drawFavoritesPage(graphics, mouseX, mouseY);
            case ACTIONS -> drawActionsPage(graphics, mouseX, mouseY);
            case SETTINGS -> drawSettingsPage(graphics, mouseX, mouseY);
        }

        drawScrollControls(graphics);

        int closeX = panelX + panelW - 30;
        int closeY = panelY + 8;
        // Hover uses the drawn 20 px box, which is slightly larger than the 18 px click area.
        boolean closeHover = mouseX >= closeX && mouseX <= closeX + 20
                && mouseY >= closeY && mouseY <= closeY + 20;
        drawVanillaButton(graphics, closeX, closeY, 20, 20, true, closeHover, false);
        drawText(graphics, "✕", closeX + 7, closeY + 6, IM_TEXT);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int maxScroll = maxScrollForCurrentPage();
        if (maxScroll > 0 && isInsideContent(mouseX, mouseY)) {
            // Positive scrollY is a wheel turn upward and moves toward the first row.
            if (scrollY > 0) {
                scrollBy(-1);
                return true;
            }
            if (scrollY < 0) {
                scrollBy(1);
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (page == Page.SETTINGS && editingKeyBindingId != null && !editingKeyBindingId.isBlank()) {
            editingKeyBindingId = "";
            rebuildWidgets();
            return true;
        }

        // While a range field is focused, every key is consumed. Escape therefore cancels the edit
        // instead of closing the screen, and no other binding fires.
        if (page == Page.SETTINGS && (autoDepositRangeFocused || chestIconRangeFocused)) {
            int key = event.key();
            // Captured before the flags are cleared, so Enter saves the field that had focus.
            boolean editingAutoDepositRange = autoDepositRangeFocused;

            // Cancels the edit. Both buffers are restored from config and nothing is saved.
            if (event.isEscape()) {
                autoDepositRangeFocused = false;
                chestIconRangeFocused = false;
                autoDepositRangeText = String.valueOf(InventoryConfig.autoDepositRangeBlocks());
                chestIconRangeText = String.valueOf(InventoryConfig.chestIconRenderRangeBlocks());
                rebuildWidgets();
                return true;
            }

            // GLFW key codes: 257 and 335 are Enter and keypad Enter, 259 is Backspace and 261 is
            // Delete.
            if (key == 257 || key == 335) {
                if (editingAutoDepositRange) {
                    saveAutoDepositRangeFromText();
                } else {
                    saveChestIconRangeFromText();
                }
                autoDepositRangeFocused = false;
                chestIconRangeFocused = false;
                rebuildWidgets();
                return true;
            }

            if (key == 259) {
                if (editingAutoDepositRange) {
                    if (!autoDepositRangeText.isEmpty()) {
                        // Removes the last character. Backspace on an empty buffer does nothing
                        // but is still consumed.
                        autoDepositRangeText = autoDepositRangeText.substring(0, autoDepositRangeText.length() - 1);
                        rebuildWidgets();
                    }
                } else if (!chestIconRangeText.isEmpty()) {
                    chestIconRangeText = chestIconRangeText.substring(0, chestIconRangeText.length() - 1);
                    rebuildWidgets();
                }
                return true;
            }

            if (key == 261) {
                // Delete empties the whole buffer. Saving an empty buffer later falls back to the
                // stored value.
                if (editingAutoDepositRange) autoDepositRangeText = "";
                else chestIconRangeText = "";
                rebuildWidgets();
                return true;
            }

            // On consomme toutes les touches tant qu'un champ de portée est actif.
            return true;
        }

        // Search keys are captured only while the selector is open and the field is focused, so on
        // the chest page Escape otherwise reaches Screen.
        if (page == Page.CHESTS && autoDepositItemSelectorOpen && chestSearchFocused) {
            int key = event.key();
            // Escape and Enter both just drop focus and keep the typed text, so the filter stays
            // applied.
            if (event.isEscape()) {
                chestSearchFocused = false;
                rebuildWidgets();
                return true;
            }
            if (key == 257 || key == 335) {
                chestSearchFocused = false;
                rebuildWidgets();
                return true;
            }
            if (key == 259) {
                if (!chestSearch.isEmpty()) {
                    chestSearch = chestSearch.substring(0, chestSearch.length() - 1);
                    // Edits reset the scroll, because the filtered row list changes length.
                    scrollOffset = 0;
                    rebuildWidgets();
                }
                return true;
            }
            if (key == 261) {
                chestSearch = "";
                scrollOffset = 0;
                rebuildWidgets();
                return true;
            }
            // On consomme aussi toutes les touches pendant la recherche.
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Swallows typed characters while editingKeyBindingId is set.
        if (page == Page.SETTINGS && editingKeyBindingId != null && !editingKeyBindingId.isBlank()) {
            return true;
        }

        // Range fields accept only ASCII digits, at most two, so the buffer holds 0..99 before
        // saving. Non-digits and extra digits are consumed silently.
        if (page == Page.SETTINGS && (autoDepositRangeFocused || chestIconRangeFocused)) {
            char chr = characterFromEvent(event);
            if (chr >= '0' && chr <= '9') {
                if (autoDepositRangeFocused && autoDepositRangeText.length() < 2) {
                    autoDepositRangeText = autoDepositRangeText + chr;
                    rebuildWidgets();
                    return true;
                }
                if (chestIconRangeFocused && chestIconRangeText.length() < 2) {
                    chestIconRangeText = chestIconRangeText + chr;
                    rebuildWidgets();
                    return true;
                }
            }
            return true;
        }

        if (page == Page.CHESTS && autoDepositItemSelectorOpen && chestSearchFocused) {
            char chr = characterFromEvent(event);
            // Any non-control character is appended, up to 32 characters. A 0 from
            // characterFromEvent means no character could be read and is ignored.
            if (chr != 0 && !Character.isISOControl(chr) && chestSearch.length() < 32) {
                chestSearch = chestSearch + chr;
                scrollOffset = 0;
                rebuildWidgets();
                return true;
            }
            return true;
        }
        return super.charTyped(event);
    }

    /**
     * Reads the typed character by reflection, trying a fixed list of public no-argument accessor
     * names in order. The first that returns a Character, a valid code point Number or a non-empty
     * String wins, and any failure moves on to the next name. If none works, a one-character
     * toString is used; otherwise 0 is returned, which callers treat as nothing typed.
     */
    private char characterFromEvent(Object event) {
        if (event == null) return 0;
        String[] methodNames = new String[]{"character", "getCharacter", "chr", "getChar", "codepoint", "codePoint", "getCodepoint", "getCodePoint"};
        for (String methodName : methodNames) {
            try {
                Method method = event.getClass().getMethod(methodName);
                method.setAccessible(true);
                Object value = method.invoke(event);
                if (value instanceof Character character) return character;
                if (value instanceof Number number) {
                    int codePoint = number.intValue();
                    // A code point is cast straight to char, so only characters that fit in one
                    // UTF-16 unit come through intact.
                    if (Character.isValidCodePoint(codePoint)) return (char) codePoint;
                }
                if (value instanceof String string && !string.isEmpty()) return string.charAt(0);
            } catch (Throwable ignored) {
            }
        }

        String fallback = event.toString();
        if (fallback != null && fallback.length() == 1) return fallback.charAt(0);
        return 0;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A left click outside the focused range row commits the typed value, like Enter. This
        // runs before super dispatches to the click areas, so clicking another setting row saves
        // first and then runs that row's action.
        if (event.button() == 0 && page == Page.SETTINGS && autoDepositRangeFocused && !isInsideAutoDepositRangeBox(event.x(), event.y())) {
            saveAutoDepositRangeFromText();
            autoDepositRangeFocused = false;
            rebuildWidgets();
        }

        if (event.button() == 0 && page == Page.SETTINGS && chestIconRangeFocused && !isInsideChestIconRangeBox(event.x(), event.y())) {
            saveChestIconRangeFromText();
            chestIconRangeFocused = false;
            rebuildWidgets();
        }

        // Any left click outside the search rectangle drops search focus. A click on the SEARCH
        // row sets it again afterwards, because super then runs that row's area through
        // selectChestRow.
        if (event.button() == 0 && page == Page.CHESTS && !isInsideChestSearch(event.x(), event.y())) {
            chestSearchFocused = false;
        }

        // A click on the scroll track jumps the list to that position and starts a drag. Returning
        // true keeps any row area under the track from firing.
        if (event.button() == 0 && maxScrollForCurrentPage() > 0 && isInsideScrollTrack(event.x(), event.y())) {
            draggingScrollThumb = true;
            setScrollFromMouseY(event.y());
            rebuildWidgets();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Ends a thumb drag and consumes the release so no widget treats it as its own.
        if (draggingScrollThumb) {
            draggingScrollThumb = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (draggingScrollThumb) {
            // Each drag event maps the pointer to a scroll position and rebuilds, so the hit areas
            // follow the list while dragging.
            setScrollFromMouseY(event.y());
            rebuildWidgets();
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    private boolean isInsideContent(double mouseX, double mouseY) {
        // Inclusive on all four edges.
        return mouseX >= contentX && mouseX <= contentX + contentW
                && mouseY >= contentY && mouseY <= contentY + contentH;
    }

    /**
     * Tests a fixed rectangle relative to the chest page title: 62 px below it (49 compact) and up
     * to 260 px wide, independent of scrolling.
     */
    private boolean isInsideChestSearch(double mouseX, double mouseY) {
        if (page != Page.CHESTS) return false;
        int x = contentX + 18;
        int y = contentY + (isCompactLayout() ? 10 : 16);
        int searchY = y + (isCompactLayout() ? 49 : 62);
        int searchW = Math.min(260, contentW - 54);
        return mouseX >= x && mouseX <= x + searchW
                && mouseY >= searchY && mouseY <= searchY + 18;
    }

    private boolean isInsideScrollTrack(double mouseX, double mouseY) {
        int maxScroll = maxScrollForCurrentPage();
        if (maxScroll <= 0) return false;
        int x = scrollBarX();
        int top = scrollTrackTop();
        int bottom = scrollTrackBottom();
        // Widened 3 px to the left of the scroll column and reaching 17 px right, so the whole
        // arrow-button column between the arrows counts as track.
        return mouseX >= x - 3 && mouseX <= x + 17 && mouseY >= top && mouseY <= bottom;
    }

    private void scrollBy(int amount) {
        int old = scrollOffset;
        // Clamped to 0..max. Rebuilds only when the value changed, so repeated wheel turns at an
        // end cost nothing.
        scrollOffset = Math.max(0, Math.min(maxScrollForCurrentPage(), scrollOffset + amount));
        if (scrollOffset != old) rebuildWidgets();
    }

    /**
     * Centres the thumb on the pointer and converts the thumb's top position along the free track
     * into a row index. For example, with the track from 176 to 357, maxScroll 5 and thumbH 30, a
     * pointer at 266 gives a thumb top of 251. Then (251 - 176) / 151 * 5 = 2.48, which rounds to
     * 2.
     */
    private void setScrollFromMouseY(double mouseY) {
        int maxScroll = maxScrollForCurrentPage();
        if (maxScroll <= 0) {
            scrollOffset = 0;
            return;
        }
        int top = scrollTrackTop();
        int bottom = scrollTrackBottom();
        int thumbH = scrollThumbHeight();
        // At least 1 so a track no taller than the thumb cannot divide by zero.
        int available = Math.max(1, (bottom - top) - thumbH);
        double clamped = Math.max(top, Math.min(bottom - thumbH, mouseY - thumbH / 2.0));
        int newOffset = (int) Math.round(((clamped - top) / available) * maxScroll);
        scrollOffset = Math.max(0, Math.min(maxScroll, newOffset));
    }

    private int scrollBarX() {
        return contentX + contentW - 23;
    }

    /**
     * The track starts 5 px below the up arrow, which occupies contentY + 8 to + 25.
     */
    private int scrollTrackTop() {
        return contentY + 8 + 22;
    }

    private int scrollTrackBottom() {
        // The track ends 6 px above the down arrow, which starts at contentY + contentH - 25.
        return contentY + contentH - 25 - 6;
    }

    private int scrollThumbHeight() {
        int top = scrollTrackTop();
        int bottom = scrollTrackBottom();
        int maxScroll = maxScrollForCurrentPage();
        if (bottom <= top || maxScroll <= 0) return 8;
        // Thumb height is the track split into maxScroll + 1 steps, never under 8 px. For example,
        // 181 px with maxScroll 5 gives 30.
        return Math.max(8, (bottom - top) / (maxScroll + 1));
    }

    private int scrollThumbY() {
        int maxScroll = maxScrollForCurrentPage();
        int top = scrollTrackTop();
        int bottom = scrollTrackBottom();
        int thumbH = scrollThumbHeight();
        if (maxScroll <= 0 || bottom <= top) return top;
        // Thumb top moves linearly from the track top at offset 0 to track bottom minus thumb
        // height at maxScroll. Integer division rounds down.
        return top + ((bottom - top - thumbH) * scrollOffset / maxScroll);
    }

    private void drawTitle(GuiGraphicsExtractor graphics) {
        String title = tr("inventorymanager.title.upper");
        int titleX = this.width / 2 - font.width(title) / 2;
        int titleY = panelY + (isCompactLayout() ? 10 : 16);
        // A black copy 1 px down and right is drawn first as a shadow, then the white title on
        // top.
        drawText(graphics, title, titleX + 1, titleY + 1, 0xFF000000);
        drawText(graphics, title, titleX, titleY, IM_TEXT);

        int lineY = titleY + 17;
        // Two 1 px rules under the title, dark then bright, spanning the panel minus 18 px on each
        // side.
        graphics.fillGradient(panelX + 18, lineY, panelX + panelW - 18, lineY + 1, IM_ACCENT_DARK, IM_ACCENT_DARK);
        graphics.fillGradient(panelX + 18, lineY + 1, panelX + panelW - 18, lineY + 2, IM_ACCENT, IM_ACCENT);
    }

    private void drawSidebar(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        Page[] pages = Page.values();
        int tabH = tabHeight();
        int gap = tabGap();
        for (int i = 0; i < pages.length; i++) {
            Page tab = pages[i];
            int x = sidebarX;
            int y = sidebarY + i * (tabH + gap);
            boolean selected = tab == page;
            // Hover uses inclusive bounds, matching the click area's rectangle.
            boolean hover = mouseX >= x && mouseX <= x + sidebarW && mouseY >= y && mouseY <= y + tabH;
            drawVanillaButton(graphics, x, y, sidebarW, tabH, true, hover, selected);

            int connectorStart = x + sidebarW;
            int connectorEnd = contentX;
            // A short two-tone line joins each tab to the content box. It is bright for the active
            // tab, softer on hover and dim otherwise, and is skipped if the content box does not
            // start right of the sidebar.
            if (connectorEnd > connectorStart) {
                int cy = y + tabH / 2;
                int light = selected ? IM_ACCENT : (hover ? IM_ACCENT_SOFT : 0xFF2F7D3F);
                int dark = selected ? IM_ACCENT_DARK : 0xFF12351B;
                graphics.fillGradient(connectorStart, cy - 1, connectorEnd, cy, light, light);
                graphics.fillGradient(connectorStart, cy, connectorEnd, cy + 1, dark, dark);
            }

            // Text is centred vertically in the tab but never above 6 px from its top.
            int textY = y + Math.max(6, (tabH - 8) / 2);
            drawText(graphics, tab.icon, x + 12, textY, selected || hover ? IM_TEXT : IM_TEXT_SOFT);
            drawText(graphics, tr(tab.labelKey), x + 32, textY, selected || hover ? IM_TEXT : IM_TEXT_SOFT);
        }
    }

    private void drawContentPanel(GuiGraphicsExtractor graphics) {
        drawInsetPanel(graphics, contentX, contentY, contentW, contentH);
    }

    private void drawFavoritesPage(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int x = contentX + 18;
        int y = contentY + (isCompactLayout() ? 10 : 16);
        // Also compact when the content box is under 150 px tall. Then the subtitle and hints are
        // hidden and rows use 15 px.
        boolean compact = isCompactLayout() || contentH < 150;

        drawText(graphics, tr("inventorymanager.page.favorites.title"), x, y, IM_TEXT);
        if (!compact) drawText(graphics, tr("inventorymanager.page.favorites.subtitle"), x, y + 15, 0xFFAAAAAA);

        int clearW = favoriteClearButtonWidth();
        int lockW = favoriteLockButtonWidth();
        int topGap = 4;
        int clearX = contentX + contentW - 34 - clearW;
        int lockX = clearX - topGap - lockW;
        int clearH = compact ? 16 : 18;
        boolean lockHover = mouseX >= lockX && mouseX <= lockX + lockW && mouseY >= y - 2 && mouseY <= y - 2 + clearH;
        boolean clearHover = mouseX >= clearX && mouseX <= clearX + clearW && mouseY >= y - 2 && mouseY <= y - 2 + clearH;
        // The lock button is drawn as selected while the edit lock is on, and its label turns
        // orange.
        drawVanillaButton(graphics, lockX, y - 2, lockW, clearH, true, lockHover, InventoryConfig.favoriteEditLockEnabled);
        drawText(graphics, favoriteLockButtonLabel(), lockX + 7, y + 3, InventoryConfig.favoriteEditLockEnabled ? 0xFFFFAA55 : IM_TEXT);
        drawVanillaButton(graphics, clearX, y - 2, clearW, clearH, true, clearHover, false);
        // While locked, the clear-all and delete labels are greyed. Their click areas still exist
        // in rebuildWidgets.
        drawText(graphics, tr("inventorymanager.favorite.clear_all_button"), clearX + 7, y + 3, InventoryConfig.favoriteEditLockEnabled ? 0xFF888888 : 0xFFFF7777);

        List<String> lines = safeFavoriteLines();
        int listY = y + (compact ? 20 : 34);
        int rowH = compact ? 15 : 18;
        int reserve = compact ? 10 : 48;
        int visible = visibleRows(listY, rowH, reserve);

        for (int i = 0; i < visible; i++) {
            int index = scrollOffset + i;
            if (index < 0 || index >= lines.size()) continue;
            int ry = listY + i * rowH;
            int rowW = contentX + contentW - 34 - x;
            int deleteW = favoriteDeleteButtonWidth();
            int gap = 4;
            // Only the first ten lines can have a delete button, and only when the part after the
            // colon is a real item.
            boolean hasFavorite = index <= 9 && favoriteLineHasValue(lines.get(index));
            // Rows without a delete button take the full width; the rest leave room for the button
            // plus a 4 px gap, keeping at least 70 px for the text.
            int textW = hasFavorite ? Math.max(70, rowW - deleteW - gap) : rowW;
            drawVanillaButton(graphics, x, ry, textW, Math.max(14, rowH - 2), true, false, false);
            // Lines are localised from the sorter's "Slot N: item" form, then stripped of
            // "minecraft:" and underscores.
            drawText(graphics, compactFavoriteLine(translateFavoriteLine(lines.get(index))), x + 8, ry + 3, IM_TEXT);
            if (hasFavorite) {
                int deleteX = x + textW + gap;
                boolean hover = mouseX >= deleteX && mouseX <= deleteX + deleteW && mouseY >= ry && mouseY <= ry + Math.max(14, rowH - 2);
                drawVanillaButton(graphics, deleteX, ry, deleteW, Math.max(14, rowH - 2), true, hover, false);
                // Compact screens show a single cross instead of the translated word, to fit the
                // 22 px button.
                String label = isCompactLayout() ? "✕" : tr("inventorymanager.favorite.delete_button");
                drawText(graphics, label, deleteX + 6, ry + 3, InventoryConfig.favoriteEditLockEnabled ? 0xFF888888 : 0xFFFF7777);
            }
        }

        // The two hints sit in the 48 px bottom reserve, at 35 and 21 px above the content bottom.
        // The first depends on the lock state.
        if (!compact) {
            if (InventoryConfig.favoriteEditLockEnabled) {
                drawText(graphics, tr("inventorymanager.page.favorites.locked_hint"), x, contentY + contentH - 35, 0xFFFFAAAA);
            } else {
                drawText(graphics, tr("inventorymanager.page.favorites.key_v"), x, contentY + contentH - 35, 0xFFAAAAAA);
            }
            drawText(graphics, tr("inventorymanager.page.favorites.key_b"), x, contentY + contentH - 21, 0xFFAAAAAA);
        }
    }

    /**
     * Always gives at least ten lines. If the sorter returns null or an empty list, nine empty
     * hotbar lines and an empty offhand line stand in, so the page layout and delete logic still
     * see ten rows.
     */
    private List<String> safeFavoriteLines() {
        List<String> lines = InventorySorter.favoriteOverviewLines(minecraft);
        if (lines == null || lines.isEmpty()) {
            return List.of(
                    tr("inventorymanager.favorite.slot_empty", 1),
                    tr("inventorymanager.favorite.slot_empty", 2),
                    tr("inventorymanager.favorite.slot_empty", 3),
                    tr("inventorymanager.favorite.slot_empty", 4),
                    tr("inventorymanager.favorite.slot_empty", 5),
                    tr("inventorymanager.favorite.slot_empty", 6),
                    tr("inventorymanager.favorite.slot_empty", 7),
                    tr("inventorymanager.favorite.slot_empty", 8),
                    tr("inventorymanager.favorite.slot_empty", 9),
                    tr("inventorymanager.favorite.offhand_empty")
            );
        }
        return lines;
    }

    private int favoriteSlotForIndex(int index) {
        // The tenth line (index 9) is the offhand and maps to -1. Indexes 0..8 pass through
        // unchanged as hotbar slots.
        return index == 9 ? -1 : index;
    }

    private int favoriteDeleteButtonWidth() {
        return isCompactLayout() ? 22 : 52;
    }

    private int favoriteClearButtonWidth() {
        return isCompactLayout() ? 74 : 96;
    }

    private int favoriteLockButtonWidth() {
        return isCompactLayout() ? 52 : 88;
    }

    private String favoriteLockButtonLabel() {
        if (isCompactLayout()) {
            return InventoryConfig.favoriteEditLockEnabled
                    ? tr("inventorymanager.favorite.lock_short_on")
                    : tr("inventorymanager.favorite.lock_short_off");
        }
        return InventoryConfig.favoriteEditLockEnabled
                ? tr("inventorymanager.favorite.lock_button_on")
                : tr("inventorymanager.favorite.lock_button_off");
    }

    private boolean favoriteLineHasValue(String line) {
        // True only when the text after the first colon is non-empty and is neither "vide" nor
        // "empty" in any case. For example, "Slot 3: minecraft:stone" is true, because the first
        // colon is the one after "Slot 3", while "Slot 3 : vide" is false.
        if (line == null || line.isBlank()) return false;
        String clean = line.trim();
        int separator = clean.indexOf(':');
        if (separator < 0 || separator + 1 >= clean.length()) return false;
        String right = clean.substring(separator + 1).trim();
        return !right.isEmpty() && !right.equalsIgnoreCase("vide") && !right.equalsIgnoreCase("empty");
    }

    private void drawActionsPage(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int x = contentX + 18;
        int y = contentY + (isCompactLayout() ? 10 : 16);
        drawText(graphics, tr("inventorymanager.page.actions.title"), x, y, IM_TEXT);
        if (!isCompactLayout()) drawText(graphics, tr("inventorymanager.page.actions.subtitle"), x, y + 15, 0xFFAAAAAA);

        String[] labels = actionLabels();
        int bx = x;
        // Buttons start 24 px below the title when compact and 40 px otherwise. They are 21 px
        // tall on a 26 px pitch and at most 260 px wide.
        int by = y + (isCompactLayout() ? 24 : 40);
        int bw = Math.min(260, contentW - 50);
        int rowH = 26;
        int visible = visibleRows(by, rowH, 12);
        for (int i = 0; i < visible; i++) {
            int index = scrollOffset + i;
            if (index < 0 || index >= labels.length) continue;
            int ry = by + i * rowH;
            // Hover is tested on the same 21 px box that addActionArea registers.
            boolean hover = mouseX >= bx && mouseX <= bx + bw && mouseY >= ry && mouseY <= ry + 21;
            drawVanillaButton(graphics, bx, ry, bw, 21, true, hover, false);
            drawText(graphics, labels[index], bx + 12, ry + 6, IM_TEXT);
        }
    }

    private void drawAutoRefillPage(GuiGraphicsExtractor graphics) {
        drawInfoPage(graphics,
                tr("inventorymanager.page.auto_refill.title"),
                tr("inventorymanager.page.auto_refill.subtitle"),
                new String[] {
                        tr("inventorymanager.page.auto_refill.line1"),
                        tr("inventorymanager.page.auto_refill.line2"),
                        tr("inventorymanager.page.auto_refill.line3"),
                        tr("inventorymanager.page.auto_refill.line4"),
                        tr("inventorymanager.page.auto_refill.line5"),
                        tr("inventorymanager.page.auto_refill.line6"),
                        tr("inventorymanager.page.auto_refill.line7")
                });
    }

    private void drawSettingsPage(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int x = contentX + 18;
        int y = contentY + (isCompactLayout() ? 10 : 16);
        drawText(graphics, tr("inventorymanager.page.settings.title"), x, y, IM_TEXT);
        if (!isCompactLayout()) drawText(graphics, tr("inventorymanager.page.settings.subtitle"), x, y + 15, 0xFFAAAAAA);

        // lines and keys are aligned by index. A line with no key, or with an empty key, is drawn
        // dimmed and has no click area.
        String[] lines = settingsLines();
        String[] keys = settingKeys();
        int listY = y + (isCompactLayout() ? 26 : 42);
        int rowH = 22;
        int visible = visibleRows(listY, rowH, 14);
        for (int i = 0; i < visible; i++) {
            int index = scrollOffset + i;
            if (index < 0 || index >= lines.length) continue;
            int ry = listY + i * rowH;
            String key = index < keys.length ? keys[index] : "";
            boolean clickable = key != null && !key.isEmpty();
            boolean keyBindingRow = key != null && key.startsWith("keybind:");
            boolean editingThisKey = keyBindingRow && key.substring("keybind:".length()).equals(editingKeyBindingId);
            int rowW = Math.min(430, contentW - 50);
            boolean hover = clickable && mouseX >= x && mouseX <= x + rowW && mouseY >= ry && mouseY <= ry + 18;
            // Empty lines are skipped entirely, so a blank entry leaves a gap in the list.
            if (!lines[index].isEmpty()) {
                drawVanillaButton(graphics, x, ry, rowW, 18, true, hover || editingThisKey, editingThisKey);
                drawText(graphics, lines[index], x + 8, ry + 5, clickable ? IM_TEXT : IM_TEXT_SOFT);
            }
        }
    }

    private void drawChestManagerPage(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int x = contentX + 18;
        int y = contentY + (isCompactLayout() ? 10 : 16);
        drawText(graphics, tr("inventorymanager.page.chests.title"), x, y, IM_TEXT);
        if (!isCompactLayout()) drawText(graphics, tr("inventorymanager.page.chests.subtitle"), x, y + 15, 0xFFAAAAAA);

        // The name is resolved each frame from the stored key, so renaming or removing a chest is
        // reflected at once.
        String selectedName = selectedAutoDepositChestName();
        int selectedY = y + (isCompactLayout() ? 18 : 31);
        int selectedW = Math.min(420, contentW - 54);
        drawVanillaButton(graphics, x, selectedY - 5, selectedW, 18, true, false, false);
        drawText(graphics, tr("inventorymanager.auto_deposit.selected_chest"), x + 8, selectedY, IM_TEXT);
        // Shows a placeholder when the key is empty or no longer resolves to a chest.
        drawText(graphics, selectedName.isBlank() ? tr("inventorymanager.auto_deposit.no_chest_selected") : selectedName, x + 106, selectedY, IM_TEXT);

        String[] rows = chestManagerRows();
        int listY = selectedY + (isCompactLayout() ? 24 : 28);
        int rowH = isCompactLayout() ? 17 : 20;
        int visible = visibleRows(listY, rowH, 14);
        for (int i = 0; i < visible; i++) {
            int index = scrollOffset + i;
            if (index < 0 || index >= rows.length) continue;
            String row = rows[index];
            if (row == null || row.isEmpty()) continue;
            int ry = listY + i * rowH;
            // Row type comes from the prefix; only CHEST rows use the selected look, and only when
            // their key is the current selection.
            boolean chest = row.startsWith("CHEST|");
            boolean header = row.startsWith("CAT|") || row.startsWith("SELECTCAT|");
            boolean item = row.startsWith("ITEM|");
            boolean selectedItem = row.startsWith("SELECTED|");
            boolean info = row.startsWith("INFO|");
            boolean search = row.startsWith("SEARCH|");
            boolean selected = isSelectedChestRow(row);
            int rowW = contentX + contentW - 34 - x;
            // INFO rows never show hover, since they have no click area.
            boolean hover = !info && mouseX >= x && mouseX <= x + rowW && mouseY >= ry && mouseY <= ry + rowH - 2;

            // The search row is a translucent box instead of a button. It turns green while
            // focused and shows a trailing underscore cursor after the text.
            if (search) {
                drawPanel(graphics, x, ry, rowW, rowH - 2,
                        chestSearchFocused ? 0xAA2D5A35 : (hover ? 0x66456648 : 0x66000000),
                        chestSearchFocused ? 0xAA1C3922 : (hover ? 0x66334A36 : 0x44000000),
                        chestSearchFocused ? IM_ACCENT : IM_ACCENT_DARK);
                String searchText = chestSearch.isEmpty() ? tr("inventorymanager.auto_deposit.search_item") : chestSearch;
                drawText(graphics, searchText, x + 8, ry + (isCompactLayout() ? 4 : 5), IM_TEXT);
                if (chestSearchFocused) drawText(graphics, "_", x + 9 + font.width(searchText), ry + (isCompactLayout() ? 4 : 5), IM_ACCENT);
                continue;
            }

            if (!info) {
                drawVanillaButton(graphics, x, ry, rowW, rowH - 2, true, hover, chest && selected);
            }

            int color = IM_TEXT;

            if (item || selectedItem) {
                // The split limit of 4 keeps any further pipes inside the name instead of
                // splitting it again.
                String[] parts = row.split("\\|", 4);
                // ITEM rows are ITEM|category|id|name and SELECTED rows are SELECTED|id|name, so
                // the id and name sit one field further right for ITEM rows. A missing name falls
                // back to the id.
                String itemId = item ? (parts.length > 2 ? parts[2] : "") : (parts.length > 1 ? parts[1] : "");
                String itemName = item ? (parts.length > 3 ? parts[3] : itemId) : (parts.length > 2 ? parts[2] : itemId);
                // The tick is read live from AutoDepositManager for the selected chest, so
                // toggling an item updates the row on the next frame.
                boolean checked = AutoDepositManager.hasItem(minecraft, selectedAutoDepositChestKey, itemId);
                ItemStack iconStack = InventoryItemCatalog.stackForId(itemId);
                // Centres the 16 px icon in the row, 1 px higher. For example, rowH 20 gives ry +
                // 1, and rowH 17 clamps to ry + 0.
                int iconY = ry + Math.max(0, (rowH - 16) / 2 - 1);
                if (selectedItem) {
                    drawText(graphics, "✕", x + 8, ry + (isCompactLayout() ? 4 : 5), IM_TEXT);
                    // When the catalogue has no stack for the id, the name moves left into the
                    // icon's space.
                    if (!iconStack.isEmpty()) {
                        safeDrawItemIcon(graphics, iconStack, x + 24, iconY);
                        drawText(graphics, itemName, x + 45, ry + (isCompactLayout() ? 4 : 5), color);
                    } else {
                        drawText(graphics, itemName, x + 28, ry + (isCompactLayout() ? 4 : 5), color);
                    }
                } else {
                    drawText(graphics, checked ? "✓" : "•", x + 8, ry + (isCompactLayout() ? 4 : 5), IM_TEXT);
                    if (!iconStack.isEmpty()) {
                        safeDrawItemIcon(graphics, iconStack, x + 23, iconY);
                        drawText(graphics, itemName, x + 44, ry + (isCompactLayout() ? 4 : 5), color);
                    } else {
                        drawText(graphics, itemName, x + 24, ry + (isCompactLayout() ? 4 : 5), color);
                    }
                }
            } else {
                // INFO rows are flush with the list edge; every other row is indented 8 px inside
                // its button.
                int textX = info ? x : x + 8;
                drawText(graphics, displayChestRow(row), textX, ry + (isCompactLayout() ? 4 : 5), color);
            }
        }
    }

    private boolean isChestItemRow(String row) {
        if (row == null) return false;
        String clean = row.trim();
        return clean.startsWith("•") || clean.startsWith("◆");
    }

    private String cleanChestItemRow(String row) {
        if (row == null) return "";
        String clean = row.trim();
        if (!clean.startsWith("•") && !clean.startsWith("◆")) return clean;
        return clean.substring(1).trim();
    }

    /**
     * Any failure while rendering an item or its decorations is swallowed, so the row still shows
     * its text.
     */
    private void safeDrawItemIcon(GuiGraphicsExtractor graphics, ItemStack stack, int x, int y) {
        try {
            graphics.item(stack, x, y);
            graphics.itemDecorations(font, stack, x, y);
        } catch (Throwable ignored) {
            // Certaines entrées peuvent ne pas se rendre en GUI :
            // on garde alors simplement le texte.
        }
    }

    private ItemStack iconStackForChestItem(String displayName) {
        try {
            ItemStack stack = InventoryItemCatalog.stackForName(displayName);
            return stack == null ? ItemStack.EMPTY : stack;
        } catch (Throwable ignored) {
            return ItemStack.EMPTY;
        }
    }

    private String itemFieldForChestItem(String displayName) {
        String n = normalizeSearch(displayName);
        return switch (n) {
            // Minerais / matériaux bruts
            case "minerai de charbon" -> "COAL_ORE";
            case "minerai de charbon des abimes" -> "DEEPSLATE_COAL_ORE";
            case "charbon" -> "COAL";
            case "bloc de charbon" -> "COAL_BLOCK";
            case "minerai de fer" -> "IRON_ORE";
            case "minerai de fer des abimes" -> "DEEPSLATE_IRON_ORE";
            case "fer brut" -> "RAW_IRON";
            case "bloc de fer brut" -> "RAW_IRON_BLOCK";
            case "lingot de fer" -> "IRON_INGOT";
            case "bloc de fer" -> "IRON_BLOCK";
            case "minerai de cuivre" -> "COPPER_ORE";
            case "minerai de cuivre des abimes" -> "DEEPSLATE_COPPER_ORE";
            case "cuivre brut" -> "RAW_COPPER";
            case "bloc de cuivre brut" -> "RAW_COPPER_BLOCK";
            case "lingot de cuivre" -> "COPPER_INGOT";
            case "bloc de cuivre" -> "COPPER_BLOCK";
            case "cuivre expose" -> "EXPOSED_COPPER";
            case "cuivre altere" -> "WEATHERED_COPPER";
            case "cuivre oxyde" -> "OXIDIZED_COPPER";
            case "cuivre taille" -> "CUT_COPPER";
            case "ampoule en cuivre" -> "COPPER_BULB";
            case "grille en cuivre" -> "COPPER_GRATE";
            case "porte en cuivre" -> "COPPER_DOOR";
            case "trappe en cuivre" -> "COPPER_TRAPDOOR";
            case "minerai d'or" -> "GOLD_ORE";
            case "minerai d'or des abimes" -> "DEEPSLATE_GOLD_ORE";
            case "minerai d'or du nether" -> "NETHER_GOLD_ORE";
            case "or brut" -> "RAW_GOLD";
            case "bloc d'or brut" -> "RAW_GOLD_BLOCK";
            case "lingot d'or" -> "GOLD_INGOT";
            case "pepite d'or" -> "GOLD_NUGGET";
            case "bloc d'or" -> "GOLD_BLOCK";
            case "minerai de redstone" -> "REDSTONE_ORE";
            case "minerai de redstone des abimes" -> "DEEPSLATE_REDSTONE_ORE";
            case "poudre de redstone" -> "REDSTONE";
            case "bloc de redstone" -> "REDSTONE_BLOCK";
            case "minerai de lapis-lazuli" -> "LAPIS_ORE";
            case "minerai de lapis-lazuli des abimes" -> "DEEPSLATE_LAPIS_ORE";
            case "lapis-lazuli" -> "LAPIS_LAZULI";
            case "bloc de lapis-lazuli" -> "LAPIS_BLOCK";
            case "minerai de diamant" -> "DIAMOND_ORE";
            case "minerai de diamant des abimes" -> "DEEPSLATE_DIAMOND_ORE";
            case "diamant" -> "DIAMOND";
            case "bloc de diamant" -> "DIAMOND_BLOCK";
            case "minerai d'emeraude" -> "EMERALD_ORE";
            case "minerai d'emeraude des abimes" -> "DEEPSLATE_EMERALD_ORE";
            case "emeraude" -> "EMERALD";
            case "bloc d'emeraude" -> "EMERALD_BLOCK";
            case "quartz du nether" -> "QUARTZ";
            case "minerai de quartz du nether" -> "NETHER_QUARTZ_ORE";
            case "bloc de quartz" -> "QUARTZ_BLOCK";
            case "quartz taille" -> "CHISELED_QUARTZ_BLOCK";
            case "quartz lisse" -> "SMOOTH_QUARTZ";
            case "pilier de quartz" -> "QUARTZ_PILLAR";
            case "debris antiques" -> "ANCIENT_DEBRIS";
            case "fragment de netherite" -> "NETHERITE_SCRAP";
            case "lingot de netherite" -> "NETHERITE_INGOT";
            case "bloc de netherite" -> "NETHERITE_BLOCK";
            case "eclat d'amethyste" -> "AMETHYST_SHARD";
            case "bloc d'amethyste" -> "AMETHYST_BLOCK";
            case "amethyste bourgeonnante" -> "BUDDING_AMETHYST";
            case "petit bourgeon d'amethyste" -> "SMALL_AMETHYST_BUD";
            case "bourgeon moyen d'amethyste" -> "MEDIUM_AMETHYST_BUD";
            case "grand bourgeon d'amethyste" -> "LARGE_AMETHYST_BUD";
            case "amas d'amethyste" -> "AMETHYST_CLUSTER";

            // Pierres / blocs naturels
            case "pierre" -> "STONE";
            case "pierre lisse" -> "SMOOTH_STONE";
            case "pave" -> "COBBLESTONE";
            case "pave moussu" -> "MOSSY_COBBLESTONE";
            case "andesite" -> "ANDESITE";
            case "andesite polie" -> "POLISHED_ANDESITE";
            case "diorite" -> "DIORITE";
            case "diorite polie" -> "POLISHED_DIORITE";
            case "granite" -> "GRANITE";
            case "granite poli" -> "POLISHED_GRANITE";
            case "cobblestone" -> "COBBLESTONE";
            case "cobblestone moussu" -> "MOSSY_COBBLESTONE";
            case "ardoise des abimes" -> "DEEPSLATE";
            case "ardoise des abimes taillee" -> "CHISELED_DEEPSLATE";
            case "briques d'ardoise des abimes" -> "DEEPSLATE_BRICKS";
            case "tuiles d'ardoise des abimes" -> "DEEPSLATE_TILES";
            case "ardoise des abimes polie" -> "POLISHED_DEEPSLATE";
            case "ardoise des abimes renforcee" -> "REINFORCED_DEEPSLATE";
            case "tuf" -> "TUFF";
            case "tuf poli" -> "POLISHED_TUFF";
            case "briques de tuf" -> "TUFF_BRICKS";
            case "tuf taille" -> "CHISELED_TUFF";
            case "calcite" -> "CALCITE";
            case "basalte" -> "BASALT";
            case "basalte poli" -> "POLISHED_BASALT";
            case "basalte lisse" -> "SMOOTH_BASALT";
            case "pierre noire" -> "BLACKSTONE";
            case "pierre noire polie" -> "POLISHED_BLACKSTONE";
            case "briques de pierre noire polie" -> "POLISHED_BLACKSTONE_BRICKS";
            case "pierre noire doree" -> "GILDED_BLACKSTONE";
            case "gres" -> "SANDSTONE";
            case "gres taille" -> "CHISELED_SANDSTONE";
            case "gres lisse" -> "SMOOTH_SANDSTONE";
            case "gres rouge" -> "RED_SANDSTONE";
            case "gres rouge taille" -> "CHISELED_RED_SANDSTONE";
            case "gres rouge lisse" -> "SMOOTH_RED_SANDSTONE";
            case "briques" -> "BRICKS";
            case "briques de pierre" -> "STONE_BRICKS";
            case "briques de pierre fissurees" -> "CRACKED_STONE_BRICKS";
            case "briques de pierre sculptees" -> "CHISELED_STONE_BRICKS";
            case "briques de pierre moussues" -> "MOSSY_STONE_BRICKS";
            case "terre" -> "DIRT";
            case "terre sterile" -> "COARSE_DIRT";
            case "terre enracinee" -> "ROOTED_DIRT";
            case "bloc d'herbe" -> "GRASS_BLOCK";
            case "podzol" -> "PODZOL";
            case "mycelium" -> "MYCELIUM";
            case "chemin de terre" -> "DIRT_PATH";
            case "boue" -> "MUD";
            case "boue compacte" -> "PACKED_MUD";
            case "briques de boue" -> "MUD_BRICKS";
            case "sable" -> "SAND";
            case "sable rouge" -> "RED_SAND";
            case "gravier" -> "GRAVEL";
            case "argile" -> "CLAY";
            case "neige" -> "SNOW";
            case "bloc de neige" -> "SNOW_BLOCK";
            case "glace" -> "ICE";
            case "glace compactee" -> "PACKED_ICE";
            case "glace bleue" -> "BLUE_ICE";
            case "netherrack" -> "NETHERRACK";
            case "nylium carmin" -> "CRIMSON_NYLIUM";
            case "nylium biscornu" -> "WARPED_NYLIUM";
            case "bloc de verrues du nether" -> "NETHER_WART_BLOCK";
            case "bloc de verrues biscornues" -> "WARPED_WART_BLOCK";
            case "pierre lumineuse" -> "GLOWSTONE";
            case "sable des ames" -> "SOUL_SAND";
            case "terre des ames" -> "SOUL_SOIL";
            case "magma" -> "MAGMA_BLOCK";
            case "briques du nether" -> "NETHER_BRICKS";
            case "briques rouges du nether" -> "RED_NETHER_BRICKS";
            case "pierre de l'end" -> "END_STONE";
            case "briques de pierre de l'end" -> "END_STONE_BRICKS";
            case "purpur" -> "PURPUR_BLOCK";
            case "pilier de purpur" -> "PURPUR_PILLAR";
            case "obsidienne" -> "OBSIDIAN";
            case "obsidienne pleureuse" -> "CRYING_OBSIDIAN";
            case "bloc de slime" -> "SLIME_BLOCK";
            case "bloc de miel" -> "HONEY_BLOCK";
            case "eponge" -> "SPONGE";
            case "eponge mouillee" -> "WET_SPONGE";
            case "verre" -> "GLASS";
            case "verre teinte" -> "TINTED_GLASS";
            case "vitre" -> "GLASS_PANE";
            case "terre cuite" -> "TERRACOTTA";
            case "bloc de bambou" -> "BAMBOO_BLOCK";
            case "briques de basalte" -> "POLISHED_BASALT";
            case "feuilles d'azalee" -> "AZALEA_LEAVES";
            case "feuilles d'azalee fleurie" -> "FLOWERING_AZALEA_LEAVES";
            case "tige carmin" -> "CRIMSON_STEM";
            case "tige biscornue" -> "WARPED_STEM";
            case "hyphes carmines" -> "CRIMSON_HYPHAE";
            case "hyphes biscornues" -> "WARPED_HYPHAE";

            // Blocs de construction / décoration
            case "escalier en pierre" -> "STONE_STAIRS";
            case "escalier en pave" -> "COBBLESTONE_STAIRS";
            case "escalier en briques" -> "BRICK_STAIRS";
            case "escalier en briques de pierre" -> "STONE_BRICK_STAIRS";
            case "escalier en gres" -> "SANDSTONE_STAIRS";
            case "escalier en gres rouge" -> "RED_SANDSTONE_STAIRS";
            case "escalier en quartz" -> "QUARTZ_STAIRS";
            case "escalier en pierre noire" -> "BLACKSTONE_STAIRS";
            case "escalier en tuf" -> "TUFF_STAIRS";
            case "escalier en briques de tuf" -> "TUFF_BRICK_STAIRS";
            case "escalier en granite" -> "GRANITE_STAIRS";
            case "escalier en granite poli" -> "POLISHED_GRANITE_STAIRS";
            case "escalier en diorite" -> "DIORITE_STAIRS";
            case "escalier en diorite polie" -> "POLISHED_DIORITE_STAIRS";
            case "escalier en andesite" -> "ANDESITE_STAIRS";
            case "escalier en andesite polie" -> "POLISHED_ANDESITE_STAIRS";
            case "escalier en cobblestone" -> "COBBLESTONE_STAIRS";
            case "escalier en cobblestone moussu" -> "MOSSY_COBBLESTONE_STAIRS";
            case "escalier en bois de chene" -> "OAK_STAIRS";
            case "escalier en bois de sapin" -> "SPRUCE_STAIRS";
            case "escalier en bois de bouleau" -> "BIRCH_STAIRS";
            case "escalier en bois d'acajou" -> "JUNGLE_STAIRS";
            case "escalier en bois d'acacia" -> "ACACIA_STAIRS";
            case "escalier en bois de chene noir" -> "DARK_OAK_STAIRS";
            case "escalier en bois de paletuvier" -> "MANGROVE_STAIRS";
            case "escalier en bois de cerisier" -> "CHERRY_STAIRS";
            case "escalier en bambou" -> "BAMBOO_STAIRS";
            case "escalier carmin" -> "CRIMSON_STAIRS";
            case "escalier biscornu" -> "WARPED_STAIRS";

            case "dalle en pierre" -> "STONE_SLAB";
            case "dalle en pierre lisse" -> "SMOOTH_STONE_SLAB";
            case "dalle en pave" -> "COBBLESTONE_SLAB";
            case "dalle en briques" -> "BRICK_SLAB";
            case "dalle en briques de pierre" -> "STONE_BRICK_SLAB";
            case "dalle en gres" -> "SANDSTONE_SLAB";
            case "dalle en gres rouge" -> "RED_SANDSTONE_SLAB";
            case "dalle en quartz" -> "QUARTZ_SLAB";
            case "dalle en pierre noire" -> "BLACKSTONE_SLAB";
            case "dalle en tuf" -> "TUFF_SLAB";
            case "dalle en briques de tuf" -> "TUFF_BRICK_SLAB";
            case "dalle en granite" -> "GRANITE_SLAB";
            case "dalle en granite poli" -> "POLISHED_GRANITE_SLAB";
            case "dalle en diorite" -> "DIORITE_SLAB";
            case "dalle en diorite polie" -> "POLISHED_DIORITE_SLAB";
            case "dalle en andesite" -> "ANDESITE_SLAB";
            case "dalle en andesite polie" -> "POLISHED_ANDESITE_SLAB";
            case "dalle en cobblestone" -> "COBBLESTONE_SLAB";
            case "dalle en cobblestone moussu" -> "MOSSY_COBBLESTONE_SLAB";
            case "dalle en bois de chene" -> "OAK_SLAB";
            case "dalle en bois de sapin" -> "SPRUCE_SLAB";
            case "dalle en bois de bouleau" -> "BIRCH_SLAB";
            case "dalle en bois d'acajou" -> "JUNGLE_SLAB";
            case "dalle en bois d'acacia" -> "ACACIA_SLAB";
            case "dalle en bois de chene noir" -> "DARK_OAK_SLAB";
            case "dalle en bois de paletuvier" -> "MANGROVE_SLAB";
            case "dalle en bois de cerisier" -> "CHERRY_SLAB";
            case "dalle en bambou" -> "BAMBOO_SLAB";
            case "dalle carmin" -> "CRIMSON_SLAB";
            case "dalle biscornue" -> "WARPED_SLAB";

            case "muret en pave" -> "COBBLESTONE_WALL";
            case "muret en pave moussu" -> "MOSSY_COBBLESTONE_WALL";
            case "muret en briques" -> "BRICK_WALL";
            case "muret en briques de pierre" -> "STONE_BRICK_WALL";
            case "muret en briques de pierre moussues" -> "MOSSY_STONE_BRICK_WALL";
            case "muret en gres" -> "SANDSTONE_WALL";
            case "muret en gres rouge" -> "RED_SANDSTONE_WALL";
            case "muret en granite" -> "GRANITE_WALL";
            case "muret en diorite" -> "DIORITE_WALL";
            case "muret en andesite" -> "ANDESITE_WALL";
            case "muret en briques du nether" -> "NETHER_BRICK_WALL";
            case "muret en briques rouges du nether" -> "RED_NETHER_BRICK_WALL";
            case "muret en pierre de l'end" -> "END_STONE_BRICK_WALL";
            case "muret en pierre noire" -> "BLACKSTONE_WALL";
            case "muret en pierre noire polie" -> "POLISHED_BLACKSTONE_WALL";
            case "muret en briques de pierre noire polie" -> "POLISHED_BLACKSTONE_BRICK_WALL";
            case "muret en ardoise des abimes" -> "COBBLED_DEEPSLATE_WALL";
            case "muret en ardoise des abimes polie" -> "POLISHED_DEEPSLATE_WALL";
            case "muret en briques d'ardoise des abimes" -> "DEEPSLATE_BRICK_WALL";
            case "muret en tuiles d'ardoise des abimes" -> "DEEPSLATE_TILE_WALL";
            case "muret en tuf" -> "TUFF_WALL";
            case "muret en tuf poli" -> "POLISHED_TUFF_WALL";
            case "muret en briques de tuf" -> "TUFF_BRICK_WALL";
            case "muret en briques de boue" -> "MUD_BRICK_WALL";

            case "barriere en chene" -> "OAK_FENCE";
            case "barriere en sapin" -> "SPRUCE_FENCE";
            case "barriere en bouleau" -> "BIRCH_FENCE";
            case "barriere d'acajou" -> "JUNGLE_FENCE";
            case "barriere d'acacia" -> "ACACIA_FENCE";
            case "barriere en chene noir" -> "DARK_OAK_FENCE";
            case "barriere de paletuvier" -> "MANGROVE_FENCE";
            case "barriere de cerisier" -> "CHERRY_FENCE";
            case "barriere en bambou" -> "BAMBOO_FENCE";
            case "barriere carmin" -> "CRIMSON_FENCE";
            case "barriere biscornue" -> "WARPED_FENCE";
            case "barriere en briques du nether" -> "NETHER_BRICK_FENCE";

            case "portillon en chene" -> "OAK_FENCE_GATE";
            case "portillon en sapin" -> "SPRUCE_FENCE_GATE";
            case "portillon en bouleau" -> "BIRCH_FENCE_GATE";
            case "portillon d'acajou" -> "JUNGLE_FENCE_GATE";
            case "portillon d'acacia" -> "ACACIA_FENCE_GATE";
            case "portillon en chene noir" -> "DARK_OAK_FENCE_GATE";
            case "portillon de paletuvier" -> "MANGROVE_FENCE_GATE";
            case "portillon de cerisier" -> "CHERRY_FENCE_GATE";
            case "portillon en bambou" -> "BAMBOO_FENCE_GATE";
            case "portillon carmin" -> "CRIMSON_FENCE_GATE";
            case "portillon biscornu" -> "WARPED_FENCE_GATE";

            case "porte en chene" -> "OAK_DOOR";
            case "porte en sapin" -> "SPRUCE_DOOR";
            case "porte en bouleau" -> "BIRCH_DOOR";
            case "porte d'acajou" -> "JUNGLE_DOOR";
            case "porte d'acacia" -> "ACACIA_DOOR";
            case "porte de chene noir" -> "DARK_OAK_DOOR";
            case "porte de paletuvier" -> "MANGROVE_DOOR";
            case "porte de cerisier" -> "CHERRY_DOOR";
            case "porte en bambou" -> "BAMBOO_DOOR";
            case "porte carmin" -> "CRIMSON_DOOR";
            case "porte biscornue" -> "WARPED_DOOR";
            case "trappe en chene" -> "OAK_TRAPDOOR";
            case "trappe en sapin" -> "SPRUCE_TRAPDOOR";
            case "trappe en bouleau" -> "BIRCH_TRAPDOOR";
            case "trappe d'acajou" -> "JUNGLE_TRAPDOOR";
            case "trappe d'acacia" -> "ACACIA_TRAPDOOR";
            case "trappe de chene noir" -> "DARK_OAK_TRAPDOOR";
            case "trappe de paletuvier" -> "MANGROVE_TRAPDOOR";
            case "trappe de cerisier" -> "CHERRY_TRAPDOOR";
            case "trappe en bambou" -> "BAMBOO_TRAPDOOR";
            case "trappe carmin" -> "CRIMSON_TRAPDOOR";
            case "trappe biscornue" -> "WARPED_TRAPDOOR";

            // Nourriture
            case "pomme" -> "APPLE";
            case "pomme doree" -> "GOLDEN_APPLE";
            case "pomme doree enchantee" -> "ENCHANTED_GOLDEN_APPLE";
            case "pain" -> "BREAD";
            case "cookie" -> "COOKIE";
            case "tarte a la citrouille" -> "PUMPKIN_PIE";
            case "gateau" -> "CAKE";
            case "carotte" -> "CARROT";
            case "carotte doree" -> "GOLDEN_CARROT";
            case "pomme de terre" -> "POTATO";
            case "pomme de terre cuite" -> "BAKED_POTATO";
            case "pomme de terre empoisonnee" -> "POISONOUS_POTATO";
            case "betterave" -> "BEETROOT";
            case "soupe de betterave" -> "BEETROOT_SOUP";
            case "ble" -> "WHEAT";
            case "graines de ble" -> "WHEAT_SEEDS";
            case "melon" -> "MELON";
            case "tranche de melon" -> "MELON_SLICE";
            case "baies sucrees" -> "SWEET_BERRIES";
            case "baies lumineuses" -> "GLOW_BERRIES";
            case "boeuf cru" -> "BEEF";
            case "steak" -> "COOKED_BEEF";
            case "porc cru" -> "PORKCHOP";
            case "cotelette de porc cuite" -> "COOKED_PORKCHOP";
            case "poulet cru" -> "CHICKEN";
            case "poulet cuit" -> "COOKED_CHICKEN";
            case "mouton cru" -> "MUTTON";
            case "mouton cuit" -> "COOKED_MUTTON";
            case "lapin cru" -> "RABBIT";
            case "lapin cuit" -> "COOKED_RABBIT";
            case "morue crue" -> "COD";
            case "morue cuite" -> "COOKED_COD";
            case "saumon cru" -> "SALMON";
            case "saumon cuit" -> "COOKED_SALMON";
            case "poisson tropical" -> "TROPICAL_FISH";
            case "poisson-globe" -> "PUFFERFISH";
            case "soupe de champignons" -> "MUSHROOM_STEW";
            case "soupe suspecte" -> "SUSPICIOUS_STEW";
            case "ragout de lapin" -> "RABBIT_STEW";
            case "bol" -> "BOWL";
            case "algues sechees" -> "DRIED_KELP";
            case "bloc d'algues sechees" -> "DRIED_KELP_BLOCK";
            case "miel" -> "HONEYCOMB";
            case "bouteille de miel" -> "HONEY_BOTTLE";
            case "sucre" -> "SUGAR";
            case "oeuf" -> "EGG";
            case "lait", "seau de lait" -> "MILK_BUCKET";

            // Outils / armures
            case "pioche en bois" -> "WOODEN_PICKAXE";
            case "pioche en pierre" -> "STONE_PICKAXE";
            case "pioche en fer" -> "IRON_PICKAXE";
            case "pioche en or" -> "GOLDEN_PICKAXE";
            case "pioche en diamant" -> "DIAMOND_PICKAXE";
            case "pioche en netherite" -> "NETHERITE_PICKAXE";
            case "hache en bois" -> "WOODEN_AXE";
            case "hache en pierre" -> "STONE_AXE";
            case "hache en fer" -> "IRON_AXE";
            case "hache en or" -> "GOLDEN_AXE";
            case "hache en diamant" -> "DIAMOND_AXE";
            case "hache en netherite" -> "NETHERITE_AXE";
            case "pelle en bois" -> "WOODEN_SHOVEL";
            case "pelle en pierre" -> "STONE_SHOVEL";
            case "pelle en fer" -> "IRON_SHOVEL";
            case "pelle en or" -> "GOLDEN_SHOVEL";
            case "pelle en diamant" -> "DIAMOND_SHOVEL";
            case "pelle en netherite" -> "NETHERITE_SHOVEL";
            case "houe en bois" -> "WOODEN_HOE";
            case "houe en pierre" -> "STONE_HOE";
            case "houe en fer" -> "IRON_HOE";
            case "houe en or" -> "GOLDEN_HOE";
            case "houe en diamant" -> "DIAMOND_HOE";
            case "houe en netherite" -> "NETHERITE_HOE";
            case "cisailles" -> "SHEARS";
            case "briquet" -> "FLINT_AND_STEEL";
            case "brosse" -> "BRUSH";
            case "canne a peche" -> "FISHING_ROD";
            case "carotte sur un baton" -> "CARROT_ON_A_STICK";
            case "champignon biscornu sur un baton" -> "WARPED_FUNGUS_ON_A_STICK";
            case "boussole" -> "COMPASS";
            case "boussole de recuperation" -> "RECOVERY_COMPASS";
            case "horloge" -> "CLOCK";
            case "longue-vue" -> "SPYGLASS";
            case "carte" -> "MAP";
            case "carte vierge" -> "FILLED_MAP";
            case "etiquette" -> "NAME_TAG";
            case "laisse" -> "LEAD";
            case "seau" -> "BUCKET";
            case "seau d'eau" -> "WATER_BUCKET";
            case "seau de lave" -> "LAVA_BUCKET";
            case "seau de neige poudreuse" -> "POWDER_SNOW_BUCKET";
            case "seau d'axolotl" -> "AXOLOTL_BUCKET";
            case "seau de tetard" -> "TADPOLE_BUCKET";
            case "seau de morue", "seau de moru" -> "COD_BUCKET";
            case "seau de saumon" -> "SALMON_BUCKET";
            case "seau de poisson tropical" -> "TROPICAL_FISH_BUCKET";
            case "seau de poisson-globe" -> "PUFFERFISH_BUCKET";
            case "epee en bois" -> "WOODEN_SWORD";
            case "epee en pierre" -> "STONE_SWORD";
            case "epee en fer" -> "IRON_SWORD";
            case "epee en or" -> "GOLDEN_SWORD";
            case "epee en diamant" -> "DIAMOND_SWORD";
            case "epee en netherite" -> "NETHERITE_SWORD";

            case "arc" -> "BOW";
            case "arbalete" -> "CROSSBOW";
            case "trident" -> "TRIDENT";
            case "masse" -> "MACE";
            case "bouclier" -> "SHIELD";
            case "totem d'immortalite" -> "TOTEM_OF_UNDYING";
            case "fleche" -> "ARROW";
            case "fleche spectrale" -> "SPECTRAL_ARROW";
            case "fleche a effet" -> "TIPPED_ARROW";
            case "charge de vent" -> "WIND_CHARGE";
            case "boule de neige" -> "SNOWBALL";
            case "perle de l'ender" -> "ENDER_PEARL";
            case "potion de soin" -> "POTION";
            case "potion de degats" -> "POTION";
            case "potion de force" -> "POTION";
            case "potion de rapidite" -> "POTION";
            case "potion de lenteur" -> "POTION";
            case "potion de poison" -> "POTION";
            case "potion de regeneration" -> "POTION";
            case "potion de resistance au feu" -> "POTION";
            case "casque en cuir" -> "LEATHER_HELMET";
            case "plastron en cuir" -> "LEATHER_CHESTPLATE";
            case "jambieres en cuir" -> "LEATHER_LEGGINGS";
            case "bottes en cuir" -> "LEATHER_BOOTS";
            case "casque en mailles" -> "CHAINMAIL_HELMET";
            case "plastron en mailles" -> "CHAINMAIL_CHESTPLATE";
            case "jambieres en mailles" -> "CHAINMAIL_LEGGINGS";
            case "bottes en mailles" -> "CHAINMAIL_BOOTS";
            case "casque en fer" -> "IRON_HELMET";
            case "plastron en fer" -> "IRON_CHESTPLATE";
            case "jambieres en fer" -> "IRON_LEGGINGS";
            case "bottes en fer" -> "IRON_BOOTS";
            case "casque en or" -> "GOLDEN_HELMET";
            case "plastron en or" -> "GOLDEN_CHESTPLATE";
            case "jambieres en or" -> "GOLDEN_LEGGINGS";
            case "bottes en or" -> "GOLDEN_BOOTS";
            case "casque en diamant" -> "DIAMOND_HELMET";
            case "plastron en diamant" -> "DIAMOND_CHESTPLATE";
            case "jambieres en diamant" -> "DIAMOND_LEGGINGS";
            case "bottes en diamant" -> "DIAMOND_BOOTS";
            case "casque en netherite" -> "NETHERITE_HELMET";
            case "plastron en netherite" -> "NETHERITE_CHESTPLATE";
            case "jambieres en netherite" -> "NETHERITE_LEGGINGS";
            case "bottes en netherite" -> "NETHERITE_BOOTS";

            // Redstone / transport
            case "torche de redstone" -> "REDSTONE_TORCH";
            case "repeteur" -> "REPEATER";
            case "comparateur" -> "COMPARATOR";
            case "levier" -> "LEVER";
            case "bouton", "bouton en pierre" -> "STONE_BUTTON";
            case "bouton en pierre noire polie" -> "POLISHED_BLACKSTONE_BUTTON";
            case "bouton en chene" -> "OAK_BUTTON";
            case "bouton en sapin" -> "SPRUCE_BUTTON";
            case "bouton en bouleau" -> "BIRCH_BUTTON";
            case "bouton d'acajou" -> "JUNGLE_BUTTON";
            case "bouton d'acacia" -> "ACACIA_BUTTON";
            case "bouton en chene noir" -> "DARK_OAK_BUTTON";
            case "bouton de paletuvier" -> "MANGROVE_BUTTON";
            case "bouton de cerisier" -> "CHERRY_BUTTON";
            case "bouton en bambou" -> "BAMBOO_BUTTON";
            case "bouton carmin" -> "CRIMSON_BUTTON";
            case "bouton biscornu" -> "WARPED_BUTTON";
            case "plaque de pression", "plaque de pression en pierre" -> "STONE_PRESSURE_PLATE";
            case "plaque de pression en pierre noire polie" -> "POLISHED_BLACKSTONE_PRESSURE_PLATE";
            case "plaque de pression ponderee legere" -> "LIGHT_WEIGHTED_PRESSURE_PLATE";
            case "plaque de pression ponderee lourde" -> "HEAVY_WEIGHTED_PRESSURE_PLATE";
            case "plaque de pression en chene" -> "OAK_PRESSURE_PLATE";
            case "plaque de pression en sapin" -> "SPRUCE_PRESSURE_PLATE";
            case "plaque de pression en bouleau" -> "BIRCH_PRESSURE_PLATE";
            case "plaque de pression d'acajou" -> "JUNGLE_PRESSURE_PLATE";
            case "plaque de pression d'acacia" -> "ACACIA_PRESSURE_PLATE";
            case "plaque de pression en chene noir" -> "DARK_OAK_PRESSURE_PLATE";
            case "plaque de pression de paletuvier" -> "MANGROVE_PRESSURE_PLATE";
            case "plaque de pression de cerisier" -> "CHERRY_PRESSURE_PLATE";
            case "plaque de pression en bambou" -> "BAMBOO_PRESSURE_PLATE";
            case "plaque de pression carmin" -> "CRIMSON_PRESSURE_PLATE";
            case "plaque de pression biscornue" -> "WARPED_PRESSURE_PLATE";

            case "piston" -> "PISTON";
            case "piston collant" -> "STICKY_PISTON";
            case "observateur" -> "OBSERVER";
            case "distributeur" -> "DISPENSER";
            case "dropper" -> "DROPPER";
            case "entonnoir" -> "HOPPER";
            case "coffre piege" -> "TRAPPED_CHEST";
            case "cible" -> "TARGET";
            case "rail" -> "RAIL";
            case "rail propulseur" -> "POWERED_RAIL";
            case "rail detecteur" -> "DETECTOR_RAIL";
            case "rail activateur" -> "ACTIVATOR_RAIL";
            case "wagonnet" -> "MINECART";
            case "wagonnet a coffre" -> "CHEST_MINECART";
            case "wagonnet a entonnoir" -> "HOPPER_MINECART";
            case "wagonnet a tnt" -> "TNT_MINECART";
            case "wagonnet a fourneau" -> "FURNACE_MINECART";
            case "lampe de redstone" -> "REDSTONE_LAMP";
            case "capteur sculk", "capteur de sculk" -> "SCULK_SENSOR";
            case "capteur sculk calibre", "capteur de sculk calibre" -> "CALIBRATED_SCULK_SENSOR";
            case "detecteur de lumiere" -> "DAYLIGHT_DETECTOR";
            case "crochet" -> "TRIPWIRE_HOOK";
            case "fil de declenchement" -> "STRING";
            case "porte en fer" -> "IRON_DOOR";
            case "trappe en fer" -> "IRON_TRAPDOOR";
            case "tnt" -> "TNT";

            // Agriculture / matières végétales
            case "graines de citrouille" -> "PUMPKIN_SEEDS";
            case "graines de melon" -> "MELON_SEEDS";
            case "graines de betterave" -> "BEETROOT_SEEDS";
            case "foin" -> "HAY_BLOCK";
            case "canne a sucre" -> "SUGAR_CANE";
            case "cactus" -> "CACTUS";
            case "bambou" -> "BAMBOO";
            case "algue" -> "KELP";
            case "varech" -> "DRIED_KELP";
            case "cacao" -> "COCOA_BEANS";
            case "verrue du nether" -> "NETHER_WART";
            case "champignon brun" -> "BROWN_MUSHROOM";
            case "champignon rouge" -> "RED_MUSHROOM";
            case "champignon carmin" -> "CRIMSON_FUNGUS";
            case "champignon biscornu" -> "WARPED_FUNGUS";
            case "propagule de paletuvier" -> "MANGROVE_PROPAGULE";

            // Fleurs
            case "fleur" -> "POPPY";
            case "pissenlit" -> "DANDELION";
            case "coquelicot" -> "POPPY";
            case "orchidee bleue" -> "BLUE_ORCHID";
            case "allium" -> "ALLIUM";
            case "houstonie bleue" -> "AZURE_BLUET";
            case "tulipe" -> "RED_TULIP";
            case "marguerite" -> "OXEYE_DAISY";
            case "bleuet" -> "CORNFLOWER";
            case "muguet" -> "LILY_OF_THE_VALLEY";
            case "tournesol" -> "SUNFLOWER";
            case "lilas" -> "LILAC";
            case "rosier" -> "ROSE_BUSH";
            case "pivoine" -> "PEONY";

            // Éléments rares / crafts
            case "ecaille de tortue" -> "TURTLE_SCUTE";
            case "ecaille de tatou" -> "ARMADILLO_SCUTE";
            case "os" -> "BONE";
            case "poudre d'os" -> "BONE_MEAL";
            case "cuir" -> "LEATHER";
            case "plume" -> "FEATHER";
            case "laine" -> "WHITE_WOOL";
            case "rayon de miel" -> "HONEYCOMB";
            case "fiole" -> "GLASS_BOTTLE";
            case "fiole d'eau" -> "POTION";
            case "potion" -> "POTION";
            case "potion jetable" -> "SPLASH_POTION";
            case "potion persistante" -> "LINGERING_POTION";
            case "poudre de blaze" -> "BLAZE_POWDER";
            case "baton de blaze" -> "BLAZE_ROD";
            case "oeil d'araignee" -> "SPIDER_EYE";
            case "oeil d'araignee fermente" -> "FERMENTED_SPIDER_EYE";
            case "larme de ghast" -> "GHAST_TEAR";
            case "creme de magma" -> "MAGMA_CREAM";
            case "poudre lumineuse" -> "GLOWSTONE_DUST";
            case "poudre a canon" -> "GUNPOWDER";
            case "souffle de dragon" -> "DRAGON_BREATH";
            case "melon scintillant" -> "GLISTERING_MELON_SLICE";
            case "patte de lapin" -> "RABBIT_FOOT";
            case "membrane de phantom" -> "PHANTOM_MEMBRANE";
            case "livre" -> "BOOK";
            case "livre enchante" -> "ENCHANTED_BOOK";
            case "table d'enchantement" -> "ENCHANTING_TABLE";
            case "enclume" -> "ANVIL";
            case "enclume ebrechee" -> "CHIPPED_ANVIL";
            case "enclume tres abimee" -> "DAMAGED_ANVIL";
            case "meule" -> "GRINDSTONE";
            case "bibliotheque" -> "BOOKSHELF";
            case "bibliotheque sculptee" -> "CHISELED_BOOKSHELF";
            case "fiole d'experience" -> "EXPERIENCE_BOTTLE";
            case "oeil de l'ender" -> "ENDER_EYE";

            // Templates de forge
            case "modele de forge", "amelioration netherite", "template amelioration netherite" -> "NETHERITE_UPGRADE_SMITHING_TEMPLATE";
            case "ornement sentinelle" -> "SENTRY_ARMOR_TRIM_SMITHING_TEMPLATE";
            case "ornement des dunes" -> "DUNE_ARMOR_TRIM_SMITHING_TEMPLATE";
            case "ornement cotier" -> "COAST_ARMOR_TRIM_SMITHING_TEMPLATE";
            case "ornement sauvage" -> "WILD_ARMOR_TRIM_SMITHING_TEMPLATE";
            case "ornement de gardien" -> "WARD_ARMOR_TRIM_SMITHING_TEMPLATE";
            case "ornement de l'oeil" -> "EYE_ARMOR_TRIM_SMITHING_TEMPLATE";
            case "ornement de vex" -> "VEX_ARMOR_TRIM_SMITHING_TEMPLATE";
            case "ornement de maree" -> "TIDE_ARMOR_TRIM_SMITHING_TEMPLATE";
            case "ornement du museau" -> "SNOUT_ARMOR_TRIM_SMITHING_TEMPLATE";
            case "ornement de cote" -> "RIB_ARMOR_TRIM_SMITHING_TEMPLATE";
            case "ornement de fleche" -> "SPIRE_ARMOR_TRIM_SMITHING_TEMPLATE";
            case "ornement de pisteur" -> "WAYFINDER_ARMOR_TRIM_SMITHING_TEMPLATE";
            case "ornement de faconneur" -> "SHAPER_ARMOR_TRIM_SMITHING_TEMPLATE";
            case "ornement de silence" -> "SILENCE_ARMOR_TRIM_SMITHING_TEMPLATE";
            case "ornement d'eleveur" -> "RAISER_ARMOR_TRIM_SMITHING_TEMPLATE";
            case "ornement d'hote" -> "HOST_ARMOR_TRIM_SMITHING_TEMPLATE";
            case "ornement de flux" -> "FLOW_ARMOR_TRIM_SMITHING_TEMPLATE";
            case "ornement d'eclair" -> "BOLT_ARMOR_TRIM_SMITHING_TEMPLATE";

            // Stockage / conteneurs
            case "coffre" -> "CHEST";
            case "baril" -> "BARREL";
            case "shulker box" -> "SHULKER_BOX";
            case "sac" -> "BUNDLE";
            case "lit" -> "WHITE_BED";
            case "echelle" -> "LADDER";
            case "torche" -> "TORCH";
            case "torche des ames" -> "SOUL_TORCH";
            case "lanterne" -> "LANTERN";
            case "lanterne des ames" -> "SOUL_LANTERN";

            // Stations / utilitaires
            case "table de craft" -> "CRAFTING_TABLE";
            case "four" -> "FURNACE";
            case "haut fourneau" -> "BLAST_FURNACE";
            case "fumoir" -> "SMOKER";
            case "tailleur de pierre" -> "STONECUTTER";
            case "metier a tisser" -> "LOOM";
            case "table d'archerie" -> "FLETCHING_TABLE";
            case "table de forgeron" -> "SMITHING_TABLE";
            case "alambic" -> "BREWING_STAND";
            case "chaudron" -> "CAULDRON";

            // Transport / montures / équipement animal
            case "bateau" -> "OAK_BOAT";
            case "bateau a coffre" -> "OAK_CHEST_BOAT";
            case "selle" -> "SADDLE";
            case "armure de cheval en cuir" -> "LEATHER_HORSE_ARMOR";
            case "armure de cheval en fer" -> "IRON_HORSE_ARMOR";
            case "armure de cheval en or" -> "GOLDEN_HORSE_ARMOR";
            case "armure de cheval en diamant" -> "DIAMOND_HORSE_ARMOR";
            case "minecart" -> "MINECART";
            case "elytra" -> "ELYTRA";
            case "fusee de feu d'artifice" -> "FIREWORK_ROCKET";
            case "feu d'artifice" -> "FIREWORK_STAR";

            // Papier, décoration, têtes
            case "papier" -> "PAPER";
            case "banniere" -> "WHITE_BANNER";
            case "peinture" -> "PAINTING";
            case "cadre" -> "ITEM_FRAME";
            case "cadre lumineux" -> "GLOW_ITEM_FRAME";
            case "pot decore" -> "DECORATED_POT";
            case "tesson de poterie" -> "BRICK";
            case "crane" -> "SKELETON_SKULL";
            case "tete" -> "PLAYER_HEAD";
            case "disque de musique" -> "MUSIC_DISC_13";

            // Mousse pâle et chêne pâle
            case "bloc de mousse pale" -> "PALE_MOSS_BLOCK";
            case "tapis de mousse pale" -> "PALE_MOSS_CARPET";
            case "etagere en chene pale" -> "PALE_OAK_SHELF";
            default -> colorOrWoodFallback(n);
        };
    }

    private String colorOrWoodFallback(String n) {
        String color = colorPrefix(n);
        if (!color.isEmpty()) {
            if (n.startsWith("verre ")) return color + "_STAINED_GLASS";
            if (n.startsWith("terre cuite ")) return color + "_TERRACOTTA";
            if (n.startsWith("beton ")) return color + "_CONCRETE";
            if (n.startsWith("poudre de beton ")) return color + "_CONCRETE_POWDER";
            if (n.startsWith("laine ")) return color + "_WOOL";
        }

        String wood = woodPrefix(n);
        if (!wood.isEmpty()) {
            if (n.startsWith("planche ")) return wood + "_PLANKS";
            if (n.startsWith("buche ")) return wood + "_LOG";
            if (n.startsWith("bois ")) return wood + "_WOOD";
            if (n.startsWith("feuilles ")) return wood + "_LEAVES";
            if (n.startsWith("pousse ")) return wood + "_SAPLING";
            if (n.startsWith("porte ")) return wood + "_DOOR";
            if (n.startsWith("trappe ")) return wood + "_TRAPDOOR";
            if (n.startsWith("barriere ")) return wood + "_FENCE";
            if (n.startsWith("portillon ")) return wood + "_FENCE_GATE";
            if (n.startsWith("bouton ")) return wood + "_BUTTON";
            if (n.startsWith("plaque de pression ")) return wood + "_PRESSURE_PLATE";
            if (n.startsWith("pancarte suspendue ")) return wood + "_HANGING_SIGN";
            if (n.startsWith("pancarte ")) return wood + "_SIGN";
            if (n.startsWith("bateau de stockage ")) return wood + "_CHEST_BOAT";
            if (n.startsWith("bateau ")) return wood + "_BOAT";
            if (n.startsWith("etagere ")) return wood + "_SHELF";
            if (n.startsWith("escalier ")) return wood + "_STAIRS";
            if (n.startsWith("dalle ")) return wood + "_SLAB";
            if (n.startsWith("buche ") && n.contains("ecorcee")) return "STRIPPED_" + wood + "_LOG";
            if (n.startsWith("bois ") && (n.contains("ecorce") || n.contains("ecorcee"))) return "STRIPPED_" + wood + "_WOOD";
            if (n.startsWith("tige ") && n.contains("ecorcee")) return "STRIPPED_" + wood + "_STEM";
            if (n.startsWith("tige ")) return wood + "_STEM";
            if (n.startsWith("hyphes ") && (n.contains("ecorce") || n.contains("ecorcees"))) return "STRIPPED_" + wood + "_HYPHAE";
            if (n.startsWith("hyphes ")) return wood + "_HYPHAE";
        }

        return switch (n) {
            case "buche de chene pale ecorcee" -> "STRIPPED_PALE_OAK_LOG";
            case "bois de chene pale ecorce" -> "STRIPPED_PALE_OAK_WOOD";
            default -> "";
        };
    }

    private String colorPrefix(String n) {
        if (n.endsWith("blanc") || n.endsWith("blanche")) return "WHITE";
        if (n.endsWith("orange")) return "ORANGE";
        if (n.endsWith("magenta")) return "MAGENTA";
        if (n.endsWith("bleu clair") || n.endsWith("bleue claire")) return "LIGHT_BLUE";
        if (n.endsWith("jaune")) return "YELLOW";
        if (n.endsWith("vert clair") || n.endsWith("verte claire")) return "LIME";
        if (n.endsWith("rose")) return "PINK";
        if (n.endsWith("gris clair") || n.endsWith("grise claire")) return "LIGHT_GRAY";
        if (n.endsWith("gris") || n.endsWith("grise")) return "GRAY";
        if (n.endsWith("cyan")) return "CYAN";
        if (n.endsWith("violet") || n.endsWith("violette")) return "PURPLE";
        if (n.endsWith("bleu") || n.endsWith("bleue")) return "BLUE";
        if (n.endsWith("marron") || n.endsWith("brun") || n.endsWith("brune")) return "BROWN";
        if (n.endsWith("vert") || n.endsWith("verte")) return "GREEN";
        if (n.endsWith("rouge")) return "RED";
        if (n.endsWith("noir") || n.endsWith("noire")) return "BLACK";
        return "";
    }

    private String woodPrefix(String n) {
        if (n.contains("chene pale")) return "PALE_OAK";
        if (n.contains("chene noir")) return "DARK_OAK";
        if (n.contains("chene")) return "OAK";
        if (n.contains("sapin")) return "SPRUCE";
        if (n.contains("bouleau")) return "BIRCH";
        if (n.contains("acajou")) return "JUNGLE";
        if (n.contains("acacia")) return "ACACIA";
        if (n.contains("paletuvier")) return "MANGROVE";
        if (n.contains("cerisier")) return "CHERRY";
        if (n.contains("bambou")) return "BAMBOO";
        if (n.contains("carmin")) return "CRIMSON";
        if (n.contains("biscornu")) return "WARPED";
        return "";
    }

    /**
     * Rebuilds the full chest page as encoded row strings on every call. It is called from
     * rebuildWidgets, from the draw method and from the scroll limit, so several times per frame.
     * The list is the header, then one CHEST row per nearby chest, then, for a resolvable
     * selection, its SELECTED items, the SELECTCAT toggle and, if open, the SEARCH row and CAT and
     * ITEM rows. Any Throwable replaces the list with an error message and the exception's class
     * name.
     */
    private String[] chestManagerRows() {
        List<String> rows = new ArrayList<>();
        try {
            List<ChestDataManager.ChestEntry> chests = nearbyDetectedChests();
            rows.add("INFO|" + tr("inventorymanager.auto_deposit.detected_chests"));
            // With no chest in range, three INFO rows are returned and nothing further is built.
            if (chests.isEmpty()) {
                rows.add("INFO|" + tr("inventorymanager.auto_deposit.no_detected_chest"));
                rows.add("INFO|" + tr("inventorymanager.auto_deposit.rename_chest_first"));
                return rows.toArray(new String[0]);
            }

            for (ChestDataManager.ChestEntry entry : chests) {
                rows.add("CHEST|" + entry.key() + "|" + chestDisplayName(entry));
            }

            // The item section needs the stored key to still match a known chest; otherwise a
            // literal prompt row is shown.
            if (!selectedAutoDepositChestKey.isBlank() && chestEntryByKey(selectedAutoDepositChestKey) != null) {
                rows.add("INFO|" + tr("inventorymanager.auto_deposit.selected_items"));
                // Copied before sorting, so the collection returned by AutoDepositManager is not
                // reordered.
                List<String> selectedItems = new ArrayList<>(AutoDepositManager.itemsForChest(minecraft, selectedAutoDepositChestKey));
                if (selectedItems.isEmpty()) {
                    rows.add("INFO|" + tr("inventorymanager.auto_deposit.no_selected_item"));
                } else {
                    // Selected ids are listed case-insensitively by id, not by display name.
                    selectedItems.sort(String.CASE_INSENSITIVE_ORDER);
                    for (String itemId : selectedItems) rows.add("SELECTED|" + itemId + "|" + autoDepositItemName(itemId));
                }
                rows.add("SELECTCAT|" + (autoDepositItemSelectorOpen ? "▾ " : "▶ ") + tr("inventorymanager.auto_deposit.select_item_category"));
                if (autoDepositItemSelectorOpen) {
                    rows.add("SEARCH|" + tr("inventorymanager.auto_deposit.search_item"));
                    String query = normalizeSearch(chestSearch);
                    // Search text is normalised with accents removed for matching category names.
                    // Item filtering receives the raw text through itemsForCategory.
                    boolean searching = !query.isEmpty();
                    List<String> categories = InventoryItemCatalog.categories();
                    int addedSelectableRows = 0;

                    if (categories.isEmpty()) {
                        rows.add("INFO|" + tr("inventorymanager.catalog.no_item_detected"));
                        return rows.toArray(new String[0]);
                    }

                    for (String category : categories) {
                        List<InventoryItemCatalog.CatalogItem> items = InventoryItemCatalog.itemsForCategory(category, chestSearch);
                        // A category matches the query by its id or its display name, after both
                        // are normalised.
                        boolean categoryMatch = searching && (normalizeSearch(category).contains(query) || normalizeSearch(InventoryItemCatalog.categoryDisplayName(category)).contains(query));
                        // While searching, a category is dropped only when it has no matching
                        // items and its own name does not match either.
                        if (searching && items.isEmpty() && !categoryMatch) continue;

                        // An active search lists every shown category as expanded, whatever the
                        // stored expansion set holds.
                        boolean expanded = expandedAutoDepositCategories.contains(category) || searching;
                        // The count in parentheses is the number of items after filtering, so it
                        // shows how many ITEM rows expanding would list.
                        rows.add("CAT|" + category + "|" + (expanded ? "▾ " : "▶ ") + InventoryItemCatalog.categoryDisplayName(category) + " (" + items.size() + ")");
                        addedSelectableRows++;
                        if (expanded) {
                            for (InventoryItemCatalog.CatalogItem item : items) {
                                rows.add("ITEM|" + category + "|" + item.id() + "|" + item.name());
                                addedSelectableRows++;
                            }
                        }
                    }
                    // The counter includes CAT and ITEM rows, so zero means the search filtered
                    // out every category and a hint to clear it is shown.
                    if (addedSelectableRows == 0) {
                        rows.add("INFO|" + tr("inventorymanager.catalog.no_result"));
                        rows.add("INFO|" + tr("inventorymanager.catalog.clear_search"));
                    }
                }
            } else {
                rows.add("INFO|Sélectionner un coffre");
            }
        } catch (Throwable e) {
            rows.clear();
            rows.add("INFO|" + tr("inventorymanager.catalog.unavailable"));
            rows.add("INFO|" + e.getClass().getSimpleName());
            System.out.println("[Inventory Manager AUTO DEPOSIT] Erreur interface : " + e.getClass().getSimpleName() + " - " + e.getMessage());
        }
        return rows.toArray(new String[0]);
    }

    /**
     * Finds a display name with a linear scan of the whole catalogue, falling back to the id
     * itself when nothing matches or the catalogue throws.
     */
    private String autoDepositItemName(String itemId) {
        if (itemId == null || itemId.isBlank()) return "";
        try {
            for (InventoryItemCatalog.CatalogItem item : InventoryItemCatalog.allItems()) {
                if (item != null && item.id().equals(itemId)) return item.name();
            }
        } catch (Throwable ignored) {
        }
        return itemId;
    }

    /**
     * Returns the chests to list. It keeps those in the current dimension when that is known and
     * within the auto-deposit range when the player position is known, then sorts by distance,
     * name (case-insensitive) and key. If either lookup fails, that filter is skipped; any
     * exception returns whatever was collected so far.
     */
    private List<ChestDataManager.ChestEntry> nearbyDetectedChests() {
        List<ChestDataManager.ChestEntry> result = new ArrayList<>();
        try {
            Map<String, ChestDataManager.ChestEntry> all = ChestDataManager.allChests(minecraft);
            if (all == null || all.isEmpty()) return result;

            String dimension = normalizeDimension(currentDimension());
            int[] playerPos = currentPlayerBlockPos();

            for (ChestDataManager.ChestEntry entry : all.values()) {
                if (entry == null) continue;

                // N'affiche que les coffres associés à la dimension actuelle.
                // Les coffres sans dimension sont ignorés.
                if (dimension != null && !sameDimension(dimension, entry.dimension())) continue;

                if (playerPos != null) {
                    int dx = entry.x() - playerPos[0];
                    int dy = entry.y() - playerPos[1];
                    int dz = entry.z() - playerPos[2];
                    // Squares are summed as long values so large coordinate differences cannot
                    // overflow. For example, with range 8 the limit is 64, and a chest at dx 5, dy
                    // 1, dz 6 (distance squared 62) is kept.
                    long distSq = (long) dx * dx + (long) dy * dy + (long) dz * dz;
                    int range = InventoryConfig.autoDepositRangeBlocks();
                    if (distSq > range * range) continue;
                }
                result.add(entry);
            }

            result.sort(Comparator
                    .comparingInt((ChestDataManager.ChestEntry e) -> chestDistanceSq(e, currentPlayerBlockPos()))
                    .thenComparing(ChestDataManager.ChestEntry::name, String.CASE_INSENSITIVE_ORDER)
                    .thenComparing(ChestDataManager.ChestEntry::key));
        } catch (Throwable ignored) {
        }
        return result;
    }

    private int chestDistanceSq(ChestDataManager.ChestEntry entry, int[] pos) {
        // 999999 stands in for an unknown distance, so such entries sort after all measured ones.
        if (entry == null || pos == null) return 999999;
        int dx = entry.x() - pos[0];
        int dy = entry.y() - pos[1];
        int dz = entry.z() - pos[2];
        return dx * dx + dy * dy + dz * dz;
    }

    private ChestDataManager.ChestEntry chestEntryByKey(String key) {
        if (key == null || key.isBlank()) return null;
        try {
            Map<String, ChestDataManager.ChestEntry> all = ChestDataManager.allChests(minecraft);
            if (all == null || all.isEmpty()) return null;
            // An exact key match wins; the scan below handles keys that write the same dimension
            // differently.
            ChestDataManager.ChestEntry direct = all.get(key);
            if (direct != null) return direct;

            // Repli : compare les clés normalisées (dimension + coordonnées).
            String normalizedKey = normalizeChestKey(key);
            for (ChestDataManager.ChestEntry entry : all.values()) {
                if (entry == null) continue;
                // Matches either the stored key after normalisation or a key rebuilt from the
                // entry's dimension and coordinates.
                if (normalizeChestKey(entry.key()).equals(normalizedKey)) return entry;
                if (chestKey(entry).equals(normalizedKey)) return entry;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private String chestKey(ChestDataManager.ChestEntry entry) {
        if (entry == null) return "";
        // Builds a canonical "dimension:x:y:z" key with the same dimension normalisation used for
        // lookups.
        return normalizeDimension(entry.dimension()) + ":" + entry.x() + ":" + entry.y() + ":" + entry.z();
    }

    /**
     * Treats the last three colon-separated parts as coordinates and everything before them as the
     * dimension, which may itself contain colons. For example, "K[a /
     * minecraft:overworld]:10:64:-3" becomes "minecraft:overworld:10:64:-3". Keys with fewer than
     * four parts are returned trimmed.
     */
    private String normalizeChestKey(String key) {
        if (key == null) return "";
        String[] parts = key.trim().split(":");
        if (parts.length < 4) return key.trim();
        String x = parts[parts.length - 3];
        String y = parts[parts.length - 2];
        String z = parts[parts.length - 1];
        // The dimension is cut by length: the three coordinate texts plus their three separating
        // colons are removed from the end.
        String dimension = key.substring(0, Math.max(0, key.length() - (x.length() + y.length() + z.length() + 3)));
        return normalizeDimension(dimension) + ":" + x + ":" + y + ":" + z;
    }

    /**
     * Extracts the text between the last '/' and a later ']', so "K[a / minecraft:the_nether]"
     * becomes "minecraft:the_nether". Text without that shape is only trimmed, and null stays
     * null.
     */
    private String normalizeDimension(String dimension) {
        if (dimension == null) return null;
        String d = dimension.trim();
        int slash = d.lastIndexOf('/');
        int bracket = d.lastIndexOf(']');
        if (slash >= 0 && bracket > slash) d = d.substring(slash + 1, bracket).trim();
        return d;
    }

    /**
     * A loose match after normalisation: two dimensions are the same if they are equal, if one
     * ends with "/" plus the other, or if either contains the other. For example,
     * "minecraft:overworld" matches "overworld". Null on either side never matches.
     */
    private boolean sameDimension(String a, String b) {
        String da = normalizeDimension(a);
        String db = normalizeDimension(b);
        if (da == null || db == null) return false;
        if (da.equals(db)) return true;
        return da.endsWith("/" + db)
                || db.endsWith("/" + da)
                || da.contains(db)
                || db.contains(da);
    }

    private String selectedAutoDepositChestName() {
        ChestDataManager.ChestEntry entry = chestEntryByKey(selectedAutoDepositChestKey);
        return entry == null ? "" : chestDisplayName(entry);
    }

    private String chestDisplayName(ChestDataManager.ChestEntry entry) {
        if (entry == null) return "";
        // Blank or missing names show the translated unnamed-chest label.
        String name = entry.name() == null ? "" : entry.name().trim();
        if (name.isBlank()) name = tr("inventorymanager.auto_deposit.unnamed_chest");
        return name;
    }

    /**
     * Reads the current dimension from minecraft.level, or by reflection from the player's level,
     * and prefers the text of dimension().location(). It returns null whenever the lookup fails,
     * which turns off the dimension filter in nearbyDetectedChests.
     */
    private String currentDimension() {
        try {
            Object level = minecraft == null ? null : minecraft.level;
            if (level == null && minecraft != null && minecraft.player != null) {
                level = callNoArg(minecraft.player, "level");
                if (level == null) level = getFieldValue(minecraft.player, "level");
            }
            if (level == null) return null;
            Object dimension = callNoArg(level, "dimension");
            Object location = callNoArg(dimension, "location");
            if (location != null) return String.valueOf(location);
            return dimension == null ? null : String.valueOf(dimension);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Reads the player's block position by reflection, trying blockPosition and then getBlockPos,
     * and reads each coordinate by getter or field. Integer.MIN_VALUE marks a coordinate that
     * could not be read, and any such coordinate makes the whole result null.
     */
    private int[] currentPlayerBlockPos() {
        try {
            Object player = minecraft == null ? null : minecraft.player;
            Object pos = callNoArg(player, "blockPosition");
            if (pos == null) pos = callNoArg(player, "getBlockPos");
            if (pos == null) return null;

            int x = intCallOrField(pos, "getX", "x", Integer.MIN_VALUE);
            int y = intCallOrField(pos, "getY", "y", Integer.MIN_VALUE);
            int z = intCallOrField(pos, "getZ", "z", Integer.MIN_VALUE);
            if (x == Integer.MIN_VALUE || y == Integer.MIN_VALUE || z == Integer.MIN_VALUE) return null;
            return new int[]{x, y, z};
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Tries the getter first, then the field, and accepts any Number; anything else returns the
     * fallback.
     */
    private int intCallOrField(Object target, String methodName, String fieldName, int fallback) {
        Object value = callNoArg(target, methodName);
        if (value instanceof Number number) return number.intValue();
        value = getFieldValue(target, fieldName);
        if (value instanceof Number fieldNumber) return fieldNumber.intValue();
        return fallback;
    }

    /**
     * Invokes a public no-argument method found through getMethod, so inherited public methods
     * count. Any lookup or invocation failure returns null instead of throwing.
     */
    private Object callNoArg(Object target, String methodName) {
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
     * Reads a field of any visibility found on the class or a superclass. A failed lookup or
     * access returns null.
     */
    private Object getFieldValue(Object target, String name) {
        if (target == null || name == null || name.isBlank()) return null;
        try {
            Field field = findField(target.getClass(), name);
            if (field == null) return null;
            field.setAccessible(true);
            return field.get(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Walks up the superclass chain, because getDeclaredField only sees fields declared on that
     * exact class.
     */
    private Field findField(Class<?> type, String name) {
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

    private void addChestCategory(List<String> rows, String query, String category, String[] subCategories) {
        // Inutilisé : le catalogue est construit dans chestManagerRows().
    }

    /**
     * Folds text for matching: it lowercases with the default locale, turns œ into oe, removes the
     * listed French accents and trims. For example, "Épée " becomes "epee".
     */
    private String normalizeSearch(String text) {
        if (text == null) return "";
        String clean = text.toLowerCase();
        clean = clean.replace("œ", "oe");
        clean = clean.replace('é', 'e').replace('è', 'e').replace('ê', 'e').replace('ë', 'e');
        clean = clean.replace('à', 'a').replace('â', 'a');
        clean = clean.replace('î', 'i').replace('ï', 'i');
        clean = clean.replace('ô', 'o');
        clean = clean.replace('ù', 'u').replace('û', 'u');
        clean = clean.replace('ç', 'c');
        return clean.trim();
    }

    /**
     * Turns an encoded row into the text drawn for non-item rows. A CHEST row gets a filled
     * diamond when its key is the selection and an outline otherwise; SELECTED rows get a cross
     * and ITEM rows a tick or bullet. Rows without a known prefix pass through the regex at the
     * end.
     */
    private String displayChestRow(String row) {
        if (row == null) return "";
        if (row.startsWith("INFO|")) return row.substring("INFO|".length());
        if (row.startsWith("SEARCH|")) return chestSearch.isEmpty() ? tr("inventorymanager.auto_deposit.search_item") : chestSearch;

        if (row.startsWith("CHEST|")) {
            String[] parts = row.split("\\|", 3);
            // Falls back to the whole raw row when the name field is missing.
            return (selectedAutoDepositChestKey.equals(parts.length > 1 ? parts[1] : "") ? "◆ " : "◇ ")
                    + (parts.length > 2 ? parts[2] : row);
        }
        if (row.startsWith("SELECTCAT|")) {
            String[] parts = row.split("\\|", 2);
            return parts.length > 1 ? parts[1] : tr("inventorymanager.auto_deposit.select_item_category");
        }
        if (row.startsWith("CAT|")) {
            String[] parts = row.split("\\|", 3);
            return parts.length > 2 ? parts[2] : row;
        }
        if (row.startsWith("SELECTED|")) {
            String[] parts = row.split("\\|", 3);
            return "✕ " + (parts.length > 2 ? parts[2] : row);
        }
        if (row.startsWith("ITEM|")) {
            String[] parts = row.split("\\|", 4);
            String itemId = parts.length > 2 ? parts[2] : "";
            String itemName = parts.length > 3 ? parts[3] : itemId;
            boolean selected = AutoDepositManager.hasItem(minecraft, selectedAutoDepositChestKey, itemId);
            return (selected ? "✓ " : "• ") + itemName;
        }
        // Removes a bracketed tag right before a trailing count. For example, "Ores [ORES] (12)"
        // becomes "Ores (12)".
        return row.replaceAll(" \\[[^\\]]+\\](?= \\([0-9]+\\)$)", "");
    }

    /**
     * Applies a click on an encoded chest-page row by prefix; each branch returns, so only one
     * applies. The caller rebuilds afterwards, so the new row list and hit areas follow at once.
     */
    private void selectChestRow(String row) {
        if (row == null) return;

        if (row.startsWith("CHEST|")) {
            String[] parts = row.split("\\|", 3);
            if (parts.length >= 2) {
                // Picking a chest closes the item selector, clears the search and returns to the
                // top, so the next chest starts from a clean list.
                selectedAutoDepositChestKey = parts[1];
                chestSearchFocused = false;
                chestSearch = "";
                autoDepositItemSelectorOpen = false;
                scrollOffset = 0;
            }
            return;
        }

        if (row.startsWith("SEARCH|")) {
            // Focus is granted only while the selector is open and a chest is chosen, since search
            // keys are captured only then.
            if (autoDepositItemSelectorOpen && !selectedAutoDepositChestKey.isBlank()) chestSearchFocused = true;
            return;
        }

        if (row.startsWith("SELECTED|")) {
            String[] parts = row.split("\\|", 3);
            if (parts.length >= 2 && !selectedAutoDepositChestKey.isBlank()) {
                // Clicking a listed item toggles it in the selected chest through
                // AutoDepositManager, with the id taken from the second field.
                AutoDepositManager.toggleItem(minecraft, selectedAutoDepositChestKey, parts[1]);
            }
            return;
        }

        if (row.startsWith("SELECTCAT|")) {
            autoDepositItemSelectorOpen = !autoDepositItemSelectorOpen;
            chestSearchFocused = false;
            // Closing the selector also clears the search text, so reopening shows the full
            // catalogue.
            if (!autoDepositItemSelectorOpen) chestSearch = "";
            scrollOffset = 0;
            return;
        }

        if (row.startsWith("CAT|")) {
            String[] parts = row.split("\\|", 3);
            if (parts.length >= 2) {
                String category = parts[1];
                // Toggles whether this category's items are listed, using the category id from the
                // second field rather than the display label.
                if (expandedAutoDepositCategories.contains(category)) expandedAutoDepositCategories.remove(category);
                else expandedAutoDepositCategories.add(category);
                selectedChestCategory = category;
                selectedChestSubCategory = "";
            }
            return;
        }

        if (row.startsWith("ITEM|")) {
            String[] parts = row.split("\\|", 4);
            // Needs all four fields and a selected chest; shorter rows are ignored.
            if (parts.length >= 4 && !selectedAutoDepositChestKey.isBlank()) {
                selectedChestCategory = parts[1];
                selectedChestSubCategory = parts[3];
                AutoDepositManager.toggleItem(minecraft, selectedAutoDepositChestKey, parts[2]);
            }
            return;
        }

        // Plain rows without a prefix are matched on their leading glyph: an arrow toggles the
        // category named in the label, a bullet or diamond records the text after it.
        String clean = row.trim();
        if (clean.startsWith("▶") || clean.startsWith("▾")) {
            String category = extractInternalCategory(clean.substring(1).trim());
            if (expandedAutoDepositCategories.contains(category)) expandedAutoDepositCategories.remove(category);
            else expandedAutoDepositCategories.add(category);
            selectedChestCategory = category;
            selectedChestSubCategory = "";
        } else if (clean.startsWith("•") || clean.startsWith("◆")) {
            selectedChestSubCategory = clean.substring(1).trim();
        }
    }

    /**
     * Used by drawChestManagerPage for the selected look. CHEST rows compare their key with the
     * selection, ITEM rows ask AutoDepositManager whether the chest holds the item, and every
     * other row returns false.
     */
    private boolean isSelectedChestRow(String row) {
        if (row == null) return false;
        if (row.startsWith("CHEST|")) {
            String[] parts = row.split("\\|", 3);
            return parts.length >= 2 && parts[1].equals(selectedAutoDepositChestKey);
        }
        if (row.startsWith("ITEM|")) {
            String[] parts = row.split("\\|", 4);
            return parts.length >= 4 && AutoDepositManager.hasItem(minecraft, selectedAutoDepositChestKey, parts[2]);
        }
        return false;
    }

    /**
     * Prefers the text inside the last square brackets, else strips a trailing count. For example,
     * "Ores [ORES] (12)" gives "ORES" and "Ores (12)" gives "Ores".
     */
    private String extractInternalCategory(String text) {
        if (text == null) return "";
        String clean = text.trim();
        int start = clean.lastIndexOf("[");
        int end = clean.lastIndexOf("]");
        if (start >= 0 && end > start) return clean.substring(start + 1, end).trim();
        return removeCategoryCount(clean);
    }

    private String removeCategoryCount(String text) {
        if (text == null) return "";
        String clean = text.trim();
        int paren = clean.lastIndexOf(" (");
        // Only a " (" after the first character and a closing ")" at the end count as a count
        // suffix.
        if (paren > 0 && clean.endsWith(")")) return clean.substring(0, paren).trim();
        return clean;
    }

    private void drawInfoPage(GuiGraphicsExtractor graphics, String title, String subtitle, String[] lines) {
        int x = contentX + 18;
        int y = contentY + (isCompactLayout() ? 10 : 16);
        drawText(graphics, title, x, y, IM_TEXT);
        if (!isCompactLayout()) drawText(graphics, subtitle, x, y + 15, 0xFFAAAAAA);
        int listY = y + (isCompactLayout() ? 26 : 42);
        int rowH = 21;
        int visible = visibleRows(listY, rowH, 14);
        for (int i = 0; i < visible; i++) {
            int index = scrollOffset + i;
            if (index < 0 || index >= lines.length) continue;
            int ry = listY + i * rowH;
            graphics.fillGradient(x, ry, contentX + contentW - 34, ry + 17, 0x12000000, 0x0A000000);
            drawText(graphics, lines[index], x + 8, ry + 5, 0xFFE6E6E6);
        }
    }

    /**
     * Resolves a translation key through Component, returning the key itself if resolution throws.
     */
    private String tr(String key) {
        try {
            return Component.translatable(key).getString();
        } catch (Throwable ignored) {
            return key;
        }
    }

    /**
     * Same as the one-argument form, with the arguments substituted into the translated pattern.
     */
    private String tr(String key, Object... args) {
        try {
            return Component.translatable(key, args).getString();
        } catch (Throwable ignored) {
            return key;
        }
    }

    /**
     * Reloads config on every call, and this runs every frame through drawing and scroll counting,
     * so changes made elsewhere show at once. The order of the four labels must match the index
     * switch in rebuildWidgets.
     */
    private String[] actionLabels() {
        InventoryConfig.load();
        return new String[] {
                enabledPrefix(InventoryConfig.sortInventoryEnabled) + tr("inventorymanager.action.sort_inventory"),
                enabledPrefix(InventoryConfig.sortChestEnabled) + tr("inventorymanager.action.sort_chest"),
                enabledPrefix(InventoryConfig.restackEnabled) + tr("inventorymanager.action.restack"),
                enabledPrefix(InventoryConfig.applyFavoritesEnabled) + tr("inventorymanager.action.apply_favorites")
        };
    }

    private String enabledPrefix(boolean enabled) {
        // Enabled actions get no prefix; disabled ones are marked with the translated off prefix.
        return enabled ? "" : tr("inventorymanager.off_prefix");
    }

    private String[] settingKeys() {
        // Aligned by index with settingsLines, so the rows must stay in the same order in both.
        // Every key except the two range keys is sent to InventoryConfig.toggle when clicked.
        return new String[] { "sortInventory", "sortChest", "restack", "favorites", "applyFavorites", "autoRefill", "autoDeposit", "shield", "autoDepositRange", "chestIconRange" };
    }

    private String[] settingsLines() {
        // Reloads config so each toggle row reflects the stored value after a click.
        InventoryConfig.load();
        return new String[] {
                toggleLine(tr("inventorymanager.setting.sort_inventory"), InventoryConfig.sortInventoryEnabled),
                toggleLine(tr("inventorymanager.setting.sort_chest"), InventoryConfig.sortChestEnabled),
                toggleLine(tr("inventorymanager.setting.restack"), InventoryConfig.restackEnabled),
                toggleLine(tr("inventorymanager.setting.favorites"), InventoryConfig.favoritesEnabled),
                toggleLine(tr("inventorymanager.setting.apply_favorites"), InventoryConfig.applyFavoritesEnabled),
                toggleLine(tr("inventorymanager.setting.auto_refill"), InventoryConfig.autoRefillEnabled),
                toggleLine(tr("inventorymanager.setting.auto_deposit"), InventoryConfig.autoDepositEnabled),
                toggleLine(tr("inventorymanager.setting.shield"), InventoryConfig.shieldEnabled),
                autoDepositRangeLine(),
                chestIconRangeLine()
        };
    }

    private String keyBindingLine(String id) {
        if (id != null && id.equals(editingKeyBindingId)) {
            return tr(InventoryManagerMod.editableKeyBindingTranslationKey(id)) + " : " + tr("inventorymanager.keybind.waiting");
        }
        return tr(InventoryManagerMod.editableKeyBindingTranslationKey(id)) + " : " + InventoryManagerMod.keyBindingDisplayName(id);
    }

    private String autoDepositRangeLine() {
        // Shows the edit buffer while focused and the stored value otherwise, with "_" for an
        // empty buffer. The cursor blinks on every other 500 ms interval, giving for example
        // "[1_/50]" while typing "1".
        String value = autoDepositRangeFocused ? autoDepositRangeText : String.valueOf(InventoryConfig.autoDepositRangeBlocks());
        if (value == null || value.isBlank()) value = "_";
        String cursor = (autoDepositRangeFocused && ((System.currentTimeMillis() / 500L) % 2L == 0L)) ? "_" : "";
        return tr("inventorymanager.setting.auto_deposit_range") + " [" + value + cursor + "/50]";
    }

    private String chestIconRangeLine() {
        // Same as the auto-deposit line, with the chest icon buffer and a "/64" suffix.
        String value = chestIconRangeFocused ? chestIconRangeText : String.valueOf(InventoryConfig.chestIconRenderRangeBlocks());
        if (value == null || value.isBlank()) value = "_";
        String cursor = (chestIconRangeFocused && ((System.currentTimeMillis() / 500L) % 2L == 0L)) ? "_" : "";
        return tr("inventorymanager.setting.chest_icon_range") + " [" + value + cursor + "/64]";
    }

    /**
     * Parses the buffer; empty or non-numeric text keeps the stored range. The buffer is then
     * refilled from config, so it shows the value InventoryConfig actually kept.
     */
    private void saveAutoDepositRangeFromText() {
        int value;
        try {
            value = Integer.parseInt(autoDepositRangeText.trim());
        } catch (Throwable ignored) {
            value = InventoryConfig.autoDepositRangeBlocks();
        }
        InventoryConfig.setAutoDepositRangeBlocks(value, true);
        autoDepositRangeText = String.valueOf(InventoryConfig.autoDepositRangeBlocks());
    }

    /**
     * Same commit as saveAutoDepositRangeFromText, applied to the chest icon range.
     */
    private void saveChestIconRangeFromText() {
        int value;
        try {
            value = Integer.parseInt(chestIconRangeText.trim());
        } catch (Throwable ignored) {
            value = InventoryConfig.chestIconRenderRangeBlocks();
        }
        InventoryConfig.setChestIconRenderRangeBlocks(value, true);
        chestIconRangeText = String.valueOf(InventoryConfig.chestIconRenderRangeBlocks());
    }

    private boolean isInsideAutoDepositRangeBox(double mouseX, double mouseY) {
        return isInsideSettingRow(mouseX, mouseY, "autoDepositRange");
    }

    private boolean isInsideChestIconRangeBox(double mouseX, double mouseY) {
        return isInsideSettingRow(mouseX, mouseY, "chestIconRange");
    }

    /**
     * Tests whether the pointer is on the given setting's row with the same geometry as
     * rebuildWidgets, returning false when that row is scrolled out of view or another tab is
     * active.
     */
    private boolean isInsideSettingRow(double mouseX, double mouseY, String targetKey) {
        if (page != Page.SETTINGS) return false;
        int x = contentX + 18;
        int y = contentY + (isCompactLayout() ? 36 : 58);
        int rowH = 22;
        String[] keys = settingKeys();
        int visible = visibleRows(y, rowH, 12);
        for (int i = 0; i < visible; i++) {
            int index = scrollOffset + i;
            if (index < 0 || index >= keys.length || !targetKey.equals(keys[index])) continue;
            int ry = y + i * rowH;
            return mouseX >= x && mouseX <= x + Math.min(430, contentW - 50)
                    && mouseY >= ry && mouseY <= ry + 18;
        }
        return false;
    }

    private String toggleLine(String label, boolean enabled) {
        // Formats a toggle row as "[" + on or off label + "] " + the setting's label.
        return "[" + (enabled ? tr("inventorymanager.on") : tr("inventorymanager.off")) + "] " + label;
    }

    /**
     * Counts whole rows that fit between the first row and the bottom reserve. For example, with
     * contentY 146, contentH 242, reserve 14 and first row at 204, bottom is 374 and 170 / 22
     * gives 7 rows; a list starting at or below the bottom gives 0.
     */
    private int visibleRows(int firstRowY, int rowH, int bottomReserve) {
        int bottom = contentY + contentH - bottomReserve;
        if (bottom <= firstRowY) return 0;
        return Math.max(0, (bottom - firstRowY) / rowH);
    }

    /**
     * Row count of the active page, taken from the same builders the draw methods use, so the
     * scroll limit follows the rows actually drawn.
     */
    private int currentItemCount() {
        return switch (page) {
            case FAVORITES -> safeFavoriteLines().size();
            case ACTIONS -> actionLabels().length;
            case SETTINGS -> settingsLines().length;
            case CHESTS -> chestManagerRows().length;
        };
    }

    /**
     * Recomputes each page's first row, row height and bottom reserve for the scroll limit.
     * Compact here also covers a content box under 150 px tall, the rule drawFavoritesPage uses.
     */
    private int currentVisibleCount() {
        boolean compact = isCompactLayout() || contentH < 150;
        int firstY;
        int rowH;
        int bottomReserve;
        if (page == Page.FAVORITES) {
            firstY = contentY + (compact ? 10 : 16) + (compact ? 20 : 34);
            rowH = compact ? 15 : 18;
            bottomReserve = compact ? 10 : 48;
        } else if (page == Page.ACTIONS) {
            firstY = contentY + (compact ? 34 : 56);
            rowH = 26;
            bottomReserve = 12;
        } else if (page == Page.CHESTS) {
            int y = contentY + (compact ? 10 : 16);
            int selectedY = y + (compact ? 18 : 31);
            firstY = selectedY + (compact ? 24 : 28);
            rowH = compact ? 17 : 20;
            bottomReserve = 14;
        } else {
            firstY = contentY + (compact ? 36 : 58);
            rowH = 22;
            bottomReserve = 14;
        }
        return visibleRows(firstY, rowH, bottomReserve);
    }

    private int maxScrollForCurrentPage() {
        // Scroll limit is rows minus visible rows, treating zero visible as one. For example, 10
        // settings with 7 visible allow offsets 0..3.
        return Math.max(0, currentItemCount() - Math.max(1, currentVisibleCount()));
    }

    private void clampScroll() {
        // Brings scrollOffset back into 0..max after the list shrinks or the window changes size.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScrollForCurrentPage()));
    }

    private void drawScrollControls(GuiGraphicsExtractor graphics) {
        int maxScroll = maxScrollForCurrentPage();
        // Nothing is drawn when the page fits, matching the arrow areas that rebuildWidgets adds
        // only in that case.
        if (maxScroll <= 0) return;
        int x = scrollBarX();
        int upY = contentY + 8;
        int downY = contentY + contentH - 25;
        // An arrow is drawn disabled and its glyph greyed when the list is already at that end.
        drawVanillaButton(graphics, x, upY, 17, 17, scrollOffset > 0, false, false);
        drawVanillaButton(graphics, x, downY, 17, 17, scrollOffset < maxScroll, false, false);
        drawText(graphics, "▲", x + 4, upY + 5, scrollOffset > 0 ? IM_TEXT : 0xFF777777);
        drawText(graphics, "▼", x + 4, downY + 5, scrollOffset < maxScroll ? IM_TEXT : 0xFF777777);

        int trackTop = scrollTrackTop();
        int trackBottom = scrollTrackBottom();
        if (trackBottom > trackTop) {
            // A 1 px track line in the middle of the 17 px column, then a 9 px wide thumb at the
            // position given by scrollThumbY.
            graphics.fillGradient(x + 8, trackTop, x + 9, trackBottom, 0x44555555, 0x44555555);
            int thumbH = scrollThumbHeight();
            int thumbY = scrollThumbY();
            int thumbTop = draggingScrollThumb ? IM_TEXT : 0xAA999999;
            int thumbBottom = draggingScrollThumb ? IM_TEXT : 0xAA707070;
            graphics.fillGradient(x + 4, thumbY, x + 13, thumbY + thumbH, thumbTop, thumbBottom);
        }
    }


    private void drawMinecraftStyleBackground(GuiGraphicsExtractor graphics, float partialTick) {
        // Panorama vanilla (fond de menu en repli), puis léger assombrissement.
        try {
            // Falls back to the plain menu background if drawing the panorama throws.
            this.extractPanorama(graphics, partialTick);
        } catch (Throwable ignored) {
            this.extractMenuBackground(graphics);
        }
        // A full-screen overlay from light to heavier shade toward the bottom, plus a faint shade
        // on the top quarter.
        graphics.fillGradient(0, 0, this.width, this.height, 0x33000000, 0x99000000);
        graphics.fillGradient(0, 0, this.width, Math.max(1, this.height / 4), 0x11000000, 0x00000000);
    }

    /**
     * A 2 px black border with a 1 px bevel inside: bright accent on the top and left, dark accent
     * on the bottom and right.
     */
    private void drawVanillaPanel(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        graphics.fillGradient(x, y, x + w, y + 2, 0xFF000000, 0xFF000000);
        graphics.fillGradient(x, y + h - 2, x + w, y + h, 0xFF000000, 0xFF000000);
        graphics.fillGradient(x, y, x + 2, y + h, 0xFF000000, 0xFF000000);
        graphics.fillGradient(x + w - 2, y, x + w, y + h, 0xFF000000, 0xFF000000);
        graphics.fillGradient(x + 2, y + 2, x + w - 2, y + 3, IM_ACCENT, IM_ACCENT);
        graphics.fillGradient(x + 2, y + 2, x + 3, y + h - 2, IM_ACCENT, IM_ACCENT);
        graphics.fillGradient(x + 2, y + h - 3, x + w - 2, y + h - 2, IM_ACCENT_DARK, IM_ACCENT_DARK);
        graphics.fillGradient(x + w - 3, y + 2, x + w - 2, y + h - 2, IM_ACCENT_DARK, IM_ACCENT_DARK);
    }

    /**
     * A 2 px black border with a 1 px dark accent line just inside it on all four sides.
     */
    private void drawInsetPanel(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        graphics.fillGradient(x, y, x + w, y + 2, 0xFF000000, 0xFF000000);
        graphics.fillGradient(x, y + h - 2, x + w, y + h, 0xFF000000, 0xFF000000);
        graphics.fillGradient(x, y, x + 2, y + h, 0xFF000000, 0xFF000000);
        graphics.fillGradient(x + w - 2, y, x + w, y + h, 0xFF000000, 0xFF000000);
        graphics.fillGradient(x + 1, y + 1, x + w - 1, y + 2, IM_ACCENT_DARK, IM_ACCENT_DARK);
        graphics.fillGradient(x + 1, y + 1, x + 2, y + h - 1, IM_ACCENT_DARK, IM_ACCENT_DARK);
        graphics.fillGradient(x + 1, y + h - 2, x + w - 1, y + h - 1, IM_ACCENT_DARK, IM_ACCENT_DARK);
        graphics.fillGradient(x + w - 2, y + 1, x + w - 1, y + h - 1, IM_ACCENT_DARK, IM_ACCENT_DARK);
    }

    /**
     * Paints a button in one of three states. Disabled is grey with dim edges. Hover or selected
     * brightens the fill and top-left highlight. Selected also adds a 2 px accent bar along the
     * left side.
     */
    private void drawVanillaButton(GuiGraphicsExtractor graphics, int x, int y, int w, int h, boolean enabled, boolean hover, boolean selected) {
        int outer = enabled ? 0xFF000000 : 0xFF111111;
        int fillTop = !enabled ? 0xFF555555 : (hover || selected ? 0xFFBDBDBD : 0xFF8C8C8C);
        int fillBottom = !enabled ? 0xFF3D3D3D : (hover || selected ? 0xFF8F8F8F : 0xFF666666);
        int light = !enabled ? 0xFF777777 : (hover || selected ? 0xFFFFFFFF : 0xFFCFCFCF);
        int dark = !enabled ? 0xFF222222 : 0xFF373737;
        graphics.fillGradient(x, y, x + w, y + h, outer, outer);
        graphics.fillGradient(x + 1, y + 1, x + w - 1, y + h - 1, fillTop, fillBottom);
        graphics.fillGradient(x + 1, y + 1, x + w - 1, y + 2, light, light);
        graphics.fillGradient(x + 1, y + 1, x + 2, y + h - 1, light, light);
        graphics.fillGradient(x + 1, y + h - 2, x + w - 1, y + h - 1, dark, dark);
        graphics.fillGradient(x + w - 2, y + 1, x + w - 1, y + h - 1, dark, dark);
        if (selected) {
            graphics.fillGradient(x + 3, y + 3, x + 5, y + h - 3, IM_ACCENT, IM_ACCENT);
        }
    }

    /**
     * Fills a rectangle with a vertical gradient and outlines it with a 1 px border.
     */
    private void drawPanel(GuiGraphicsExtractor graphics, int x, int y, int w, int h, int top, int bottom, int border) {
        graphics.fillGradient(x, y, x + w, y + h, top, bottom);
        graphics.fillGradient(x, y, x + w, y + 1, border, border);
        graphics.fillGradient(x, y + h - 1, x + w, y + h, border, border);
        graphics.fillGradient(x, y, x + 1, y + h, border, border);
        graphics.fillGradient(x + w - 1, y, x + w, y + h, border, border);
    }

    /**
     * Turns a sorter line of the form "left: right" into a translated line. A left part starting
     * with "slot" uses the number found in it, and an offhand label uses the offhand strings; an
     * empty right part picks the empty variant. For example, "Slot 4: minecraft:iron_pickaxe"
     * becomes the slot item string for 4 and "iron pickaxe". Lines without a colon or with another
     * label are returned trimmed.
     */
    private String translateFavoriteLine(String line) {
        if (line == null || line.isEmpty()) return "";
        String clean = line.trim();
        int separator = clean.indexOf(':');
        if (separator < 0) return clean;
        String left = clean.substring(0, separator).trim();
        String right = clean.substring(separator + 1).trim();
        boolean empty = right.isEmpty() || right.equalsIgnoreCase("vide") || right.equalsIgnoreCase("empty");
        String leftLower = left.toLowerCase();
        if (leftLower.startsWith("slot")) {
            // Keeps only the digits, so "Slot 10" gives 10. With no digits the parse fails, slot
            // stays 0 and the line goes on to the offhand test.
            String numberText = left.replaceAll("[^0-9]", "");
            int slot = 0;
            try {
                slot = Integer.parseInt(numberText);
            } catch (Throwable ignored) {
            }
            if (slot > 0) {
                return empty
                        ? tr("inventorymanager.favorite.slot_empty", slot)
                        : tr("inventorymanager.favorite.slot_item", slot, compactFavoriteLine(right));
            }
        }
        if (!leftLower.contains("main secondaire") && !leftLower.contains("offhand")) return clean;
        return empty
                ? tr("inventorymanager.favorite.offhand_empty")
                : tr("inventorymanager.favorite.offhand_item", compactFavoriteLine(right));
    }

    private String compactFavoriteLine(String line) {
        if (line == null || line.isEmpty()) return "";
        // Drops every "minecraft:" and turns underscores into spaces, so "minecraft:oak_log"
        // becomes "oak log".
        String clean = line.replace("minecraft:", "");
        clean = clean.replace('_', ' ');
        return clean;
    }

    private void drawText(GuiGraphicsExtractor graphics, String text, int x, int y, int color) {
        // Null or empty text is skipped before any reflective lookup is attempted.
        if (text == null || text.isEmpty()) return;
        tryAnyTextMethod(graphics, text, x, y, color);
    }

    // Cherche par réflexion une méthode de rendu de texte compatible avec la version du jeu.
    private boolean tryAnyTextMethod(GuiGraphicsExtractor graphics, String text, int x, int y, int color) {
        // A public method is a candidate when its lowercased name contains "string", "text" or
        // "font" but no centred, word-wrapped or backdrop form, and candidates come in whatever
        // order getMethods returns them. The first one whose arguments can be built and whose call
        // does not throw counts as having drawn the text, and the search stops there.
        for (Method method : graphics.getClass().getMethods()) {
            String name = method.getName().toLowerCase();
            if (!name.contains("string") && !name.contains("text") && !name.contains("font")) continue;
            if (name.contains("center") || name.contains("wrap") || name.contains("backdrop")) continue;
            Object[] args = buildTextArguments(method.getParameterTypes(), text, x, y, color);
            if (args == null) continue;
            try {
                method.setAccessible(true);
                method.invoke(graphics, args);
                return true;
            } catch (Throwable ignored) {
            }
        }
        // If the broad search draws nothing, exact method names are tried with int coordinates,
        // then float ones, each first with String text and then with a Component.
        if (tryDrawText(graphics, "drawString", font, text, x, y, color)) return true;
        if (tryDrawText(graphics, "drawString", font, Component.literal(text), x, y, color)) return true;
        if (tryDrawText(graphics, "drawString", font, text, (float) x, (float) y, color)) return true;
        if (tryDrawText(graphics, "drawString", font, Component.literal(text), (float) x, (float) y, color)) return true;
        if (tryDrawText(graphics, "extractText", font, text, x, y, color)) return true;
        if (tryDrawText(graphics, "extractText", font, Component.literal(text), x, y, color)) return true;
        if (tryDrawText(graphics, "drawText", font, text, x, y, color)) return true;
        return tryDrawText(graphics, "drawText", font, Component.literal(text), x, y, color);
    }

    // Remplit les paramètres : police, texte, puis x, y, couleur dans l'ordre des numériques.
    private Object[] buildTextArguments(Class<?>[] types, String text, int x, int y, int color) {
        // Builds arguments for a method taking 4 to 7 parameters. Font and text parameters get the
        // font and text, booleans get false, and numeric parameters get x, y and then the colour
        // in the order they appear. For example, (Font, String, int, int, int, boolean) receives
        // font, text, x, y, color and false. Any other parameter type rejects the method.
        if (types.length < 4 || types.length > 7) return null;
        Object[] args = new Object[types.length];
        int numericIndex = 0;
        boolean hasText = false;
        boolean hasFont = false;
        boolean hasColor = false;
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (Font.class.isAssignableFrom(type)) {
                args[i] = font;
                hasFont = true;
            } else if (Component.class.isAssignableFrom(type)) {
                args[i] = Component.literal(text);
                hasText = true;
            } else if (type == String.class || CharSequence.class.isAssignableFrom(type)) {
                args[i] = text;
                hasText = true;
            } else if (type == int.class || type == Integer.class) {
                if (numericIndex == 0) {
                    args[i] = x;
                } else if (numericIndex == 1) {
                    args[i] = y;
                } else {
                    // Every numeric parameter after the second receives the colour, so a fourth
                    // number also gets it.
                    args[i] = color;
                    hasColor = true;
                }
                numericIndex++;
            } else if (type == float.class || type == Float.class) {
                if (numericIndex == 0) {
                    args[i] = (float) x;
                } else if (numericIndex == 1) {
                    args[i] = (float) y;
                } else {
                    args[i] = (float) color;
                    hasColor = true;
                }
                numericIndex++;
            } else if (type == double.class || type == Double.class) {
                if (numericIndex == 0) {
                    args[i] = (double) x;
                } else if (numericIndex == 1) {
                    args[i] = (double) y;
                } else {
                    args[i] = (double) color;
                    hasColor = true;
                }
                numericIndex++;
            } else if (type == boolean.class || type == Boolean.class) {
                args[i] = false;
            } else {
                return null;
            }
        }
        // Accepted only with both text and a font and at least two numbers; a method without a
        // colour parameter still qualifies.
        return hasText && hasFont && numericIndex >= 2 ? args : null;
    }

    /**
     * Calls the first public method with this exact name and parameter count whose parameters can
     * all take the given values after convertArg. Returns false when none matches or every
     * matching call throws.
     */
    private boolean tryDrawText(GuiGraphicsExtractor graphics, String methodName, Object... args) {
        for (Method method : graphics.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || method.getParameterCount() != args.length) continue;
            Class<?>[] types = method.getParameterTypes();
            Object[] converted = new Object[args.length];
            boolean compatible = true;
            for (int i = 0; i < types.length; i++) {
                Object convertedArg = convertArg(types[i], args[i]);
                if (convertedArg == Unsupported.INSTANCE) {
                    compatible = false;
                    break;
                }
                converted[i] = convertedArg;
            }
            if (!compatible) continue;
            try {
                method.setAccessible(true);
                method.invoke(graphics, converted);
                return true;
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    /**
     * Converts one value to a parameter type, turning Numbers into the requested primitive width
     * and converting between String and Component. Null fits only reference types.
     * Unsupported.INSTANCE marks a value that cannot be passed, kept apart from a real null
     * argument.
     */
    private Object convertArg(Class<?> type, Object value) {
        if (value == null) return type.isPrimitive() ? Unsupported.INSTANCE : null;
        if (type.isInstance(value)) return value;
        if ((type == int.class || type == Integer.class) && value instanceof Number intNumber) return intNumber.intValue();
        if ((type == float.class || type == Float.class) && value instanceof Number floatNumber) return floatNumber.floatValue();
        if ((type == double.class || type == Double.class) && value instanceof Number doubleNumber) return doubleNumber.doubleValue();
        if ((type == long.class || type == Long.class) && value instanceof Number longNumber) return longNumber.longValue();
        if ((type == boolean.class || type == Boolean.class) && value instanceof Boolean bool) return bool;
        if (Component.class.isAssignableFrom(type) && value instanceof String string) return Component.literal(string);
        if (type == String.class && value instanceof Component component) return component.getString();
        return Unsupported.INSTANCE;
    }

    /**
     * Sentinel returned by convertArg; tryDrawText checks for it by identity, so null can still be
     * a valid argument value.
     */
    private enum Unsupported {
        INSTANCE
    }
}
