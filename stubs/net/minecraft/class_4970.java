// Stand-in for Minecraft 1.20.1 AbstractBlock (class_4970) and its AbstractBlockState.
package net.minecraft;

import java.util.Map;

public abstract class class_4970 {
    public abstract static class class_4971 extends class_2688<class_2248, class_2680> {
        protected class_4971(class_2248 owner, Map<String, Object> entries) { super(owner, entries); }

        public class_2248 method_26204() { return owner; }
        public boolean method_27852(class_2248 block) { return owner == block; }
        /**
         * Only plain air counts here; in Minecraft cave air and void air count too.
         */
        public boolean method_26215() { return owner == class_2246.field_10124; }
    }
}
