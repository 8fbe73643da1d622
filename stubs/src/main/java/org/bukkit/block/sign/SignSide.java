// Stand-in fuer org.bukkit.block.sign.SignSide der Paper-API
package org.bukkit.block.sign;

import net.kyori.adventure.text.Component;

public interface SignSide {
    void line(int index, Component line);
}
