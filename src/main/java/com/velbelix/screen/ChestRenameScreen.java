/*
 * Shows a small centred panel where the player edits a chest entry's name, prefilled from the
 * entry, then either saves it through ChestDataManager with a chat confirmation or cancels; every
 * exit returns to the screen that opened it.
 */
package com.velbelix.screen;

import com.velbelix.util.ChestDataManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ChestRenameScreen extends Screen {
    private final Screen parent;
    private final ChestDataManager.ChestEntry entry;
    private EditBox nameField;

    public ChestRenameScreen(Screen parent, ChestDataManager.ChestEntry entry) {
        super(Component.literal("Gestion du coffre"));
        this.parent = parent;
        this.entry = entry;
    }

    @Override
    protected void init() {
        // Drops widgets from any earlier init so a repeated call does not stack a second field and
        // button pair; the field is refilled from the entry, so unsaved typing is reset.
        this.clearWidgets();

        int panelW = 220;
        int panelH = 92;
        // Centres the 220x92 panel: on a 480-wide screen panelX is (480 - 220) / 2 = 130, giving a
        // 184-wide field starting at x 148.
        int panelX = (this.width - panelW) / 2;
        int panelY = (this.height - panelH) / 2;

        nameField = new EditBox(this.font, panelX + 18, panelY + 18, panelW - 36, 20, Component.literal("Nom du coffre"));
        nameField.setMaxLength(40);
        nameField.setValue(entry == null || entry.name() == null ? "" : entry.name());
        this.addRenderableWidget(nameField);
        this.setInitialFocus(nameField);

        this.addRenderableWidget(Button.builder(Component.literal("Sauvegarder"), button -> saveAndClose())
                .bounds(panelX + 18, panelY + 52, 88, 20)
                .build());

        // Starting at panelW - 106 makes the 88-pixel button end 18 pixels from the right edge,
        // mirroring the save button's left margin.
        this.addRenderableWidget(Button.builder(Component.literal("Annuler"), button -> closeToParent())
                .bounds(panelX + panelW - 106, panelY + 52, 88, 20)
                .build());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // Closing this way takes the cancel path, so nothing is saved.
        closeToParent();
    }

    private void saveAndClose() {
        Minecraft minecraft = Minecraft.getInstance();
        if (entry != null && nameField != null) {
            // Input is trimmed before saving; an empty or all-space name is still passed on and
            // reported as a removal.
            String name = nameField.getValue() == null ? "" : nameField.getValue().trim();
            ChestDataManager.saveChestName(minecraft, entry, name);
            if (minecraft != null && minecraft.player != null) {
                if (name.isBlank()) {
                    minecraft.player.sendSystemMessage(Component.literal("[Inventory Manager] Nom du coffre supprimé."));
                } else {
                    minecraft.player.sendSystemMessage(Component.literal("[Inventory Manager] Coffre nommé : " + name));
                }
            }
        }
        closeToParent();
    }

    private void closeToParent() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }
}
