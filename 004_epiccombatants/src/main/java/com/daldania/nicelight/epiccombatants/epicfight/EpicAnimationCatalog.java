/*
 * Maps each CombatStyle to a fixed list of Epic Fight attack animation accessors.
 * getAttacksForStyle selects the list by switching on the style and falls back to the sword list
 * when the style is null. The six lists are static constants that are built once and shared by
 * every caller.
 */
package com.daldania.nicelight.epiccombatants.epicfight;

import com.daldania.nicelight.epiccombatants.entity.CombatStyle;

import java.util.List;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.gameasset.Animations;

/**
 * EpicAnimationCatalog -- Static mapping of combat styles to animation sets.
 */
public class EpicAnimationCatalog {

    /**
     * Each list is created with List.of, so it cannot be modified and every caller receives the
     * same instance.
     */
    public static final List<AnimationManager.AnimationAccessor<AttackAnimation>> SWORD_ATTACKS = List.of(
            Animations.BIPED_MOB_ONEHAND1,
            Animations.BIPED_MOB_ONEHAND2
    );

    public static final List<AnimationManager.AnimationAccessor<AttackAnimation>> LONGSWORD_ATTACKS = List.of(
            Animations.BIPED_MOB_LONGSWORD1,
            Animations.BIPED_MOB_LONGSWORD2
    );

    public static final List<AnimationManager.AnimationAccessor<AttackAnimation>> UCHIGATANA_ATTACKS = List.of(
            Animations.BIPED_MOB_UCHIGATANA1,
            Animations.BIPED_MOB_UCHIGATANA2,
            Animations.BIPED_MOB_UCHIGATANA3
    );

    public static final List<AnimationManager.AnimationAccessor<AttackAnimation>> SPEAR_ATTACKS = List.of(
            Animations.BIPED_MOB_SPEAR_TWOHAND1,
            Animations.BIPED_MOB_SPEAR_TWOHAND2,
            Animations.BIPED_MOB_SPEAR_TWOHAND3
    );

    /**
     * This list has a single entry, so any pick made from it always returns the same attack.
     */
    public static final List<AnimationManager.AnimationAccessor<AttackAnimation>> GREATSWORD_ATTACKS = List.of(
            Animations.BIPED_MOB_GREATSWORD
    );

    public static final List<AnimationManager.AnimationAccessor<AttackAnimation>> DAGGER_ATTACKS = List.of(
            Animations.BIPED_MOB_DAGGER_ONEHAND1,
            Animations.BIPED_MOB_DAGGER_ONEHAND2,
            Animations.BIPED_MOB_DAGGER_ONEHAND3
    );

    /**
     * For example, UCHIGATANA returns the three-entry UCHIGATANA_ATTACKS and GREATSWORD returns a
     * one-entry list. A null style returns the two-entry SWORD_ATTACKS instead of failing.
     */
    public static List<AnimationManager.AnimationAccessor<AttackAnimation>> getAttacksForStyle(CombatStyle style) {
        if (style == null) return SWORD_ATTACKS;
        // The switch expression has no default branch, so it compiles only while these six cases
        // cover every CombatStyle constant. A newly added constant needs its own case here.
        return switch (style) {
            case SWORD -> SWORD_ATTACKS;
            case LONGSWORD -> LONGSWORD_ATTACKS;
            case UCHIGATANA -> UCHIGATANA_ATTACKS;
            case SPEAR -> SPEAR_ATTACKS;
            case GREATSWORD -> GREATSWORD_ATTACKS;
            case DAGGER -> DAGGER_ATTACKS;
        };
    }
}
