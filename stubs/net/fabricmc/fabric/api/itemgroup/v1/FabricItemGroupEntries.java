// Stand-in for Fabric API's FabricItemGroupEntries: a creative tab's entries, added to its item list.
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.class_1761;
import net.minecraft.class_1935;

public class FabricItemGroupEntries implements class_1761.class_7704 {
    private final class_1761 group;

    public FabricItemGroupEntries(class_1761 group) { this.group = group; }

    @Override public void method_45421(class_1935 item) { group.items.add(item.method_8389()); }
}
