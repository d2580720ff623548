// Stand-in for Iron's Spellbooks' SpellRegistry: spells by id; unknown ids give none().
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import java.util.HashMap;
import java.util.Map;

public class SpellRegistry {
    private static final AbstractSpell NONE = new AbstractSpell("irons_spellbooks:none");
    private static final Map<String, AbstractSpell> SPELLS = new HashMap<>();

    public static AbstractSpell none() { return NONE; }

    public static AbstractSpell getSpell(String id) { return SPELLS.getOrDefault(id, NONE); }

    public static AbstractSpell register(AbstractSpell spell) {
        SPELLS.put(spell.getSpellId(), spell);
        return spell;
    }
}
