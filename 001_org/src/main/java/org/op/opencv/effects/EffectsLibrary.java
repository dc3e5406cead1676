/*
 * Keeps a name-to-effect registry that the constructor fills once with one instance of each listed
 * effect, keyed by that effect's getName(). Lookups return the shared registered instance, or a
 * new EffectNone when the name is not registered. The name list is a sorted snapshot of the
 * registered keys.
 */
package org.op.opencv.effects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.op.tools.misc.ListTools;

public class EffectsLibrary {
    private final HashMap<String,Effect> effectsByName = new HashMap<>();

    public EffectsLibrary() {
        register( new EffectDesert() );
        register( new EffectFairy() );
        register( new EffectFog() );
        register( new EffectGlow() );
        register( new EffectPiano() );
        register( new EffectHeat() );
        register( new EffectSummer() );
        register( new EffectSandblasted() );
        register( new EffectRiver() );
        register( new EffectDust() );
        register( new EffectSteel() );
        register( new EffectVelvet() );
        register( new EffectJungle() );
        register( new EffectMono1() );
        register( new EffectAutumn() );
        register( new EffectBone() );
        register( new EffectJet() );
        register( new EffectParula() );
        register( new EffectLava() );
        register( new Effect50s() );
        register( new EffectBlossom() );
        register( new EffectWinter() );
        register( new EffectRainbow() );
    }

    /**
     * If two effects report the same name, put replaces the earlier entry, so only the later one
     * stays registered.
     */
    private void register( final Effect effect ) {
        effectsByName.put( effect.getName(), effect );
    }

    /**
     * Unknown names, including null, fall back to a fresh EffectNone, so callers never receive
     * null; any exception from the lookup gives the same fallback.
     */
    public Effect getEffect( final String effectName ) {
        try {
            Effect effect;
            return (effect=effectsByName.get( effectName )) == null ? new EffectNone() : effect;
        } catch( final Exception ex ) {
            return new EffectNone();
        }
    }

    /**
     * A new list is built on each call, so callers may change it without touching the registry.
     */
    public List<String> getEffectNames() {
        final ArrayList<String> names;
        (names=new ArrayList<>()).addAll( effectsByName.keySet() );
        ListTools.sort(names);
        return names;
    }
}
