// Stand-in fuer org.bukkit.inventory.meta.ItemMeta der Paper-API: Name und Lore als MiniMessage-Text
package org.bukkit.inventory.meta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

public class ItemMeta implements Serializable {
    private String displayName;
    private ArrayList<String> lore = new ArrayList<>();

    public Component displayName() { return displayName == null ? null : MiniMessage.miniMessage().deserialize(displayName); }
    public void displayName(Component name) { displayName = name == null ? null : MiniMessage.miniMessage().serialize(name); }

    /**
     * An empty list comes back when no lore is set, while Paper returns null.
     */
    public List<Component> lore() { return lore.stream().map(MiniMessage.miniMessage()::deserialize).toList(); }

    public void lore(List<Component> lines) {
        lore = new ArrayList<>();
        if (lines != null) lines.forEach(line -> lore.add(MiniMessage.miniMessage().serialize(line)));
    }

    public ItemMeta copy() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.lore = new ArrayList<>(lore);
        return copy;
    }
}
