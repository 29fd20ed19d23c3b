package com.dralatec.sync.components;

/**
 * The sync component of Dralatec's level-up module: like the core component, under its own name.
 */
public class LevelUpSyncComponent extends CoreSyncComponent {

    @Override
    public String getComponentName() {
        // Its meta data and state live under "meta.levelup" and "levelup.".
        return "levelup";
    }
}
