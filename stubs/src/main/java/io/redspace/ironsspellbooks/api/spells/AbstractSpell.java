// Stand-in for Iron's Spellbooks' AbstractSpell: a spell known by its id.
package io.redspace.ironsspellbooks.api.spells;

public class AbstractSpell {
    private final String spellId;

    public AbstractSpell(String spellId) { this.spellId = spellId; }

    public String getSpellId() { return spellId; }
}
