/*
 * Picks and fits armor onto living entities, choosing between named armor sets that ask for items
 * from optional armor mods and a few sets built from fixed items with trims and enchantments. Each
 * ArmorSet holds, per slot, an ordered list of registry ids plus a fallback supplier; a slot's
 * stack is resolved on demand by taking the first id present in the Forge item registry and
 * otherwise calling the fallback. Sets are static constants grouped into shared read-only lists,
 * and the active list depends on which of the three checked mod ids ModList reports as loaded.
 * NPCs get a set chosen by their config entity id, other mobs a random set at a fixed chance, and
 * every equip path writes all four armor slots.
 */
package com.daldania.nicelight.epiccombatants.entity;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Manages Epic Knights and vanilla armored entities.
 */
public class KnightArmorManager {

	/**
	 * Immutable description of one armor set: for each slot, a candidate id list tried in order
	 * and a supplier used when none resolves. Stacks are never cached here, so each getter call
	 * builds its stack afresh from the registry or the supplier.
	 */
	public record ArmorSet(String id,
			List<String> helmets,
			List<String> chestplates,
			List<String> leggings,
			List<String> boots,
			Supplier<ItemStack> fallbackHelmet,
			Supplier<ItemStack> fallbackChestplate,
			Supplier<ItemStack> fallbackLeggings,
			Supplier<ItemStack> fallbackBoots) {

		/**
		 * Wraps each fallback Item in a supplier that makes a new one-item stack per call; a null
		 * Item becomes ItemStack.f_41583_, so callers may pass null for slots with no fallback.
		 */
		public ArmorSet(String id,
				List<String> helmets,
				List<String> chestplates,
				List<String> leggings,
				List<String> boots,
				Item fallbackH,
				Item fallbackC,
				Item fallbackL,
				Item fallbackB) {
			this(id, helmets, chestplates, leggings, boots,
					() -> (fallbackH != null ? new ItemStack(fallbackH) : ItemStack.f_41583_),
					() -> (fallbackC != null ? new ItemStack(fallbackC) : ItemStack.f_41583_),
					() -> (fallbackL != null ? new ItemStack(fallbackL) : ItemStack.f_41583_),
					() -> (fallbackB != null ? new ItemStack(fallbackB) : ItemStack.f_41583_));
		}

		/**
		 * For sets with no fallback: every slot whose candidates all fail resolves to
		 * ItemStack.f_41583_.
		 */
		public ArmorSet(String id,
				List<String> helmets,
				List<String> chestplates,
				List<String> leggings,
				List<String> boots) {
			this(id, helmets, chestplates, leggings, boots,
					() -> ItemStack.f_41583_,
					() -> ItemStack.f_41583_,
					() -> ItemStack.f_41583_,
					() -> ItemStack.f_41583_);
		}

		/**
		 * Single-id form used by most sets in the static block. A null id becomes an empty list
		 * rather than being passed to List.of, which rejects null elements; fallbacks are all
		 * ItemStack.f_41583_.
		 */
		public ArmorSet(String id, String helmet, String chestplate, String leggings, String boots) {
			this(id,
					helmet == null ? List.of() : List.of(helmet),
					chestplate == null ? List.of() : List.of(chestplate),
					leggings == null ? List.of() : List.of(leggings),
					boots == null ? List.of() : List.of(boots),
					() -> ItemStack.f_41583_,
					() -> ItemStack.f_41583_,
					() -> ItemStack.f_41583_,
					() -> ItemStack.f_41583_);
		}

		/**
		 * All four getters share resolveItem, differing only in which candidate list and fallback
		 * they pass, so the per-slot rules are identical.
		 */
		public ItemStack getHelmetStack() {
			return resolveItem(helmets, fallbackHelmet);
		}

		public ItemStack getChestplateStack() {
			return resolveItem(chestplates, fallbackChestplate);
		}

		public ItemStack getLeggingsStack() {
			return resolveItem(leggings, fallbackLeggings);
		}

		public ItemStack getBootsStack() {
			return resolveItem(boots, fallbackBoots);
		}

		/**
		 * Walks candidates in list order and returns a new stack for the first id that parses, is
		 * registered and does not map to Items.f_41852_. Example: for PALADIN_SIGNATURE
		 * chestplates with only the "magistuarmory" mod loaded, the first four ids are not
		 * registered and are skipped, and "magistuarmory:crusader_chestplate" is returned. Null or
		 * empty names are skipped, and a null list goes straight to the fallback.
		 */
		private static ItemStack resolveItem(List<String> candidates, Supplier<ItemStack> fallbackSupplier) {
			if (candidates != null) {
				for (String name : candidates) {
					if (name != null && !name.isEmpty()) {
						// m_135820_ can yield null for a string it cannot parse, which the next
						// check handles, so a malformed id is skipped rather than ending the
						// search.
						ResourceLocation rl = ResourceLocation.m_135820_(name);
						// containsKey is checked before getValue so that an unknown id is skipped
						// outright rather than relying on whatever getValue returns for a missing
						// key.
						if (rl != null && ForgeRegistries.ITEMS.containsKey(rl)) {
							Item item = ForgeRegistries.ITEMS.getValue(rl);
							if (item != null && item != Items.f_41852_) { // Items.f_41852_ is Items.AIR
								return new ItemStack(item);
							}
						}
					}
				}
			}
			// Reached when no candidate resolved, including the empty-list vanilla sets, which
			// always land here; a null supplier yields ItemStack.f_41583_.
			return fallbackSupplier != null ? fallbackSupplier.get() : ItemStack.f_41583_;
		}
	}

	/**
	 * Each check asks Forge's ModList by mod id, so the answer reflects what was loaded for this
	 * game session.
	 */
	public static boolean isEpicKnightsLoaded() {
		return ModList.get().isLoaded("magistuarmory");
	}

	public static boolean isEpicKnightsAddonLoaded() {
		return ModList.get().isLoaded("magistuarmoryaddon");
	}

	public static boolean isJetAndEliasLoaded() {
		return ModList.get().isLoaded("jet_and_elias_armors");
	}

	/**
	 * True when any one of the three mod ids is loaded; the NPC path and both getActive methods
	 * use this to choose between mod sets and the vanilla sets.
	 */
	public static boolean hasAnyArmorModLoaded() {
		return isEpicKnightsLoaded() || isEpicKnightsAddonLoaded() || isJetAndEliasLoaded();
	}

	/**
	 * Builds a one-item stack, stores a CompoundTag holding the "pattern" and "material" strings
	 * under "Trim" in the tag returned by m_41784_, and optionally adds two enchantments. Called
	 * from the vanilla sets' fallback suppliers, so every resolve of those slots gets a new stack.
	 */
	public static ItemStack createTrimmedArmor(Item item, String patternId, String materialId, int protLevel) {
		ItemStack stack = new ItemStack(item);
		CompoundTag tag = stack.m_41784_();
		CompoundTag trimTag = new CompoundTag();
		trimTag.m_128359_("pattern", patternId);
		trimTag.m_128359_("material", materialId);
		tag.m_128365_("Trim", trimTag);

		// A protLevel of zero or below leaves the stack without either enchantment; any positive
		// value applies f_44965_ at protLevel and f_44986_ at a fixed level 3, e.g. 4 gives levels
		// 4 and 3.
		if (protLevel > 0) {
			stack.m_41663_(Enchantments.f_44965_, protLevel);
			stack.m_41663_(Enchantments.f_44986_, 3);
		}
		return stack;
	}

	/**
	 * The four vanilla sets below pass empty candidate lists, so resolveItem always falls through
	 * to these suppliers and they work with no armor mod loaded. Being field initializers above
	 * the static block, they are assigned before it runs, which VANILLA_SETS relies on.
	 */
	public static final ArmorSet ROYAL_TRIM_DIAMOND = new ArmorSet(
			"royal_trim_diamond",
			List.of(), List.of(), List.of(), List.of(),
			() -> createTrimmedArmor(Items.f_42472_, "minecraft:spire", "minecraft:gold", 4),
			() -> createTrimmedArmor(Items.f_42473_, "minecraft:silence", "minecraft:gold", 4),
			() -> createTrimmedArmor(Items.f_42474_, "minecraft:silence", "minecraft:gold", 4),
			() -> createTrimmedArmor(Items.f_42475_, "minecraft:spire", "minecraft:gold", 4));

	public static final ArmorSet ANCIENT_NETHERITE = new ArmorSet(
			"ancient_netherite",
			List.of(), List.of(), List.of(), List.of(),
			() -> createTrimmedArmor(Items.f_42480_, "minecraft:ward", "minecraft:redstone", 4),
			() -> createTrimmedArmor(Items.f_42481_, "minecraft:rib", "minecraft:redstone", 4),
			() -> createTrimmedArmor(Items.f_42482_, "minecraft:rib", "minecraft:redstone", 4),
			() -> createTrimmedArmor(Items.f_42483_, "minecraft:ward", "minecraft:redstone", 4));

	public static final ArmorSet REINFORCED_IRON_CHAINMAIL = new ArmorSet(
			"reinforced_iron_chainmail",
			List.of(), List.of(), List.of(), List.of(),
			() -> createTrimmedArmor(Items.f_42468_, "minecraft:sentry", "minecraft:copper", 3),
			() -> createTrimmedArmor(Items.f_42465_, "minecraft:dune", "minecraft:iron", 3),
			() -> createTrimmedArmor(Items.f_42470_, "minecraft:sentry", "minecraft:copper", 3),
			() -> createTrimmedArmor(Items.f_42467_, "minecraft:dune", "minecraft:iron", 3));

	public static final ArmorSet NOBILITY_GOLD_CHAINMAIL = new ArmorSet(
			"nobility_gold_chainmail",
			List.of(), List.of(), List.of(), List.of(),
			() -> createTrimmedArmor(Items.f_42476_, "minecraft:eye", "minecraft:diamond", 4),
			() -> createTrimmedArmor(Items.f_42477_, "minecraft:coast", "minecraft:diamond", 4),
			() -> createTrimmedArmor(Items.f_42466_, "minecraft:dune", "minecraft:gold", 4),
			() -> createTrimmedArmor(Items.f_42479_, "minecraft:coast", "minecraft:diamond", 4));

	/**
	 * Signature sets list several ids per slot, ordered from the "jet_and_elias_armors" mod
	 * through "magistuarmoryaddon" to "magistuarmory", so whichever of those mods is present
	 * supplies the piece and earlier entries win when several are loaded. With none of their ids
	 * registered, a slot gets ItemStack.f_41583_.
	 */
	public static final ArmorSet PALADIN_SIGNATURE = new ArmorSet(
			"paladin_signature",
			List.of(
					"jet_and_elias_armors:white_gold_mercenary_heavy_helmet",
					"jet_and_elias_armors:crusader_armor_helmet",
					"magistuarmoryaddon:fully_gilded_grilled_helmet",
					"magistuarmoryaddon:gilded_greathelm",
					"magistuarmory:greathelm"),
			List.of(
					"jet_and_elias_armors:white_gold_mercenary_heavy_chestplate",
					"jet_and_elias_armors:crusader_armor_chestplate",
					"magistuarmoryaddon:fully_gilded_knight_chestplate",
					"magistuarmoryaddon:dark_crusader_chestplate",
					"magistuarmory:crusader_chestplate"),
			List.of(
					"jet_and_elias_armors:crusader_armor_leggings",
					"magistuarmoryaddon:fully_gilded_knight_leggings",
					"magistuarmoryaddon:dark_crusader_leggings",
					"magistuarmory:crusader_leggings"),
			List.of(
					"jet_and_elias_armors:crusader_armor_boots",
					"magistuarmoryaddon:fully_gilded_knight_boots",
					"magistuarmoryaddon:dark_crusader_boots",
					"magistuarmory:crusader_boots"));

	public static final ArmorSet LANCER_SIGNATURE = new ArmorSet(
			"lancer_signature",
			List.of(
					"jet_and_elias_armors:outrider_set_helmet",
					"jet_and_elias_armors:knight_armet_helmet",
					"magistuarmoryaddon:darkblued_greenwich_armet",
					"magistuarmoryaddon:darkblued_sallet",
					"magistuarmory:armet_with_plume"),
			List.of(
					"jet_and_elias_armors:outrider_set_chestplate",
					"jet_and_elias_armors:heavy_knight_armor_chestplate",
					"magistuarmoryaddon:darkblued_greenwich_chestplate",
					"magistuarmory:jousting_chestplate",
					"magistuarmory:knight_chestplate"),
			List.of(
					"jet_and_elias_armors:outrider_set_leggings",
					"magistuarmoryaddon:darkblued_knight_leggings",
					"magistuarmory:jousting_leggings",
					"magistuarmory:knight_leggings"),
			List.of(
					"jet_and_elias_armors:outrider_set_boots",
					"magistuarmoryaddon:darkblued_greenwich_boots",
					"magistuarmory:jousting_boots",
					"magistuarmory:knight_boots"));

	public static final ArmorSet BERSERKER_SIGNATURE = new ArmorSet(
			"berserker_signature",
			List.of(
					"jet_and_elias_armors:dreadnought_armor_helmet",
					"jet_and_elias_armors:havoc_knight_armor_helmet",
					"magistuarmoryaddon:dark_bellows_maximilian_helmet",
					"magistuarmory:maximilian_helmet"),
			List.of(
					"jet_and_elias_armors:dreadnought_armor_chestplate",
					"jet_and_elias_armors:havoc_knight_armor_chestplate",
					"magistuarmoryaddon:dark_maximilian_chestplate",
					"magistuarmoryaddon:heavy_brigandine_chestplate",
					"magistuarmory:maximilian_chestplate"),
			List.of(
					"jet_and_elias_armors:dreadnought_armor_leggings",
					"jet_and_elias_armors:havoc_knight_armor_leggings",
					"magistuarmoryaddon:dark_maximilian_leggings",
					"magistuarmoryaddon:heavy_brigandine_leggings",
					"magistuarmory:maximilian_leggings"),
			List.of(
					"jet_and_elias_armors:dreadnought_armor_boots",
					"jet_and_elias_armors:havoc_knight_armor_boots",
					"magistuarmoryaddon:dark_maximilian_boots",
					"magistuarmoryaddon:heavy_brigandine_boots",
					"magistuarmory:maximilian_boots"));

	public static final ArmorSet ASSASSIN_SIGNATURE = new ArmorSet(
			"assassin_signature",
			List.of(
					"jet_and_elias_armors:drifter_hood_armor_helmet",
					"jet_and_elias_armors:wokou_armor_black_helmet",
					"jet_and_elias_armors:bandit_armor_helmet",
					"magistuarmoryaddon:dark_gothic_helmet",
					"magistuarmoryaddon:dark_late_sallet",
					"magistuarmory:norman_helmet"),
			List.of(
					"jet_and_elias_armors:wokou_armor_black_chestplate",
					"jet_and_elias_armors:ronin_robe_black_chestplate",
					"jet_and_elias_armors:bandit_armor_chestplate",
					"magistuarmoryaddon:dark_heavy_brigandine_chestplate",
					"magistuarmoryaddon:dark_gothic_chestplate",
					"magistuarmory:gothic_chestplate"),
			List.of(
					"jet_and_elias_armors:bandit_armor_leggings",
					"magistuarmoryaddon:dark_heavy_brigandine_leggings",
					"magistuarmoryaddon:dark_gothic_leggings",
					"magistuarmory:gothic_leggings"),
			List.of(
					"jet_and_elias_armors:bandit_armor_boots",
					"magistuarmoryaddon:dark_heavy_brigandine_boots",
					"magistuarmoryaddon:dark_gothic_boots",
					"magistuarmory:gothic_boots"));

	public static final ArmorSet KATANA_SIGNATURE = new ArmorSet(
			"katana_signature",
			List.of(
					"jet_and_elias_armors:samurai_set_helmet",
					"jet_and_elias_armors:blue_samurai_set_helmet",
					"jet_and_elias_armors:takemaru_armor_helmet",
					"jet_and_elias_armors:ronin_set_helmet",
					"magistuarmoryaddon:silvered_dark_maximilian_helmet",
					"magistuarmoryaddon:dark_late_sallet",
					"magistuarmoryaddon:silvered_dark_bellows_maximilian_helmet",
					"magistuarmory:sallet"),
			List.of(
					"jet_and_elias_armors:samurai_set_chestplate",
					"jet_and_elias_armors:blue_samurai_set_chestplate",
					"jet_and_elias_armors:takemaru_armor_chestplate",
					"jet_and_elias_armors:ronin_robe_red_chestplate",
					"magistuarmoryaddon:dark_peascod_chestplate",
					"magistuarmoryaddon:silvered_dark_chestplate",
					"magistuarmoryaddon:alla_tedesca_chestplate",
					"magistuarmory:gothic_chestplate"),
			List.of(
					"jet_and_elias_armors:samurai_set_leggings",
					"jet_and_elias_armors:blue_samurai_set_leggings",
					"jet_and_elias_armors:takemaru_armor_leggings",
					"jet_and_elias_armors:ronin_set_leggings",
					"magistuarmoryaddon:dark_knight_leggings",
					"magistuarmory:gothic_leggings"),
			List.of(
					"jet_and_elias_armors:samurai_set_boots",
					"jet_and_elias_armors:blue_samurai_set_boots",
					"jet_and_elias_armors:takemaru_armor_boots",
					"jet_and_elias_armors:ronin_set_boots",
					"magistuarmoryaddon:dark_knight_boots",
					"magistuarmoryaddon:silvered_dark_maximilian_boots",
					"magistuarmory:gothic_boots"));

	/**
	 * Only chest and boots have candidates; head and legs always resolve to ItemStack.f_41583_,
	 * and both remaining ids come from the addon mod, so without it this set equips nothing.
	 */
	public static final ArmorSet MERCHANT_SIGNATURE = new ArmorSet(
			"merchant_signature",
			List.of(),
			List.of("magistuarmoryaddon:steel_puff_and_slash_chestplate"),
			List.of(),
			List.of("magistuarmoryaddon:steel_puff_and_slash_boots"));

	/**
	 * These sets are declared here and assigned in the static block below; each static final must
	 * be assigned exactly once there before the lists that reference them are built.
	 */
	public static final ArmorSet GOTHIC;
	public static final ArmorSet CRUSADER;
	public static final ArmorSet MAXIMILIAN;
	public static final ArmorSet ROYAL_KNIGHT;
	public static final ArmorSet XIV_CENTURY;
	public static final ArmorSet PLATEMAIL;
	public static final ArmorSet BRIGANDINE;
	public static final ArmorSet CUIRASSIER;
	public static final ArmorSet CHAINMAIL;
	public static final ArmorSet RUSTED_CHAINMAIL;
	public static final ArmorSet HALF_ARMOR;
	public static final ArmorSet JOUSTING;
	public static final ArmorSet CEREMONIAL;
	public static final ArmorSet WINGED_HUSSAR;
	public static final ArmorSet RUSTED_CRUSADER;
	public static final ArmorSet DARK_GOTHIC;
	public static final ArmorSet DARK_CRUSADER;
	public static final ArmorSet DARK_MAXIMILIAN;
	public static final ArmorSet DARKBLUED_GREENWICH;
	public static final ArmorSet DARK_GILDED_PARADE;
	public static final ArmorSet GILDED_DARK_GOTHIC;
	public static final ArmorSet DARK_HEAVY_BRIGANDINE;
	public static final ArmorSet DARK_PEASCOD;
	public static final ArmorSet SILVERED_DARK_MAXIMILIAN;
	public static final ArmorSet FULLY_GILDED_GRILLED;
	public static final ArmorSet FULLY_GILDED_KNIGHT;
	public static final ArmorSet EMBOSED_PARADE;
	public static final ArmorSet ALLA_TEDESCA;
	public static final ArmorSet CUMAN_CAPTAIN;
	public static final ArmorSet XIII_CENTURY_KNIGHT;
	public static final ArmorSet HEAVY_BRIGANDINE;
	public static final ArmorSet PROTO_MAXIMILIAN;
	public static final ArmorSet SPLINT;
	public static final ArmorSet SARACEN;
	public static final ArmorSet PIKEMAN;
	public static final ArmorSet MIRROR;
	public static final ArmorSet COAT_OF_PLATES;
	public static final ArmorSet RED_CRUSADER;
	public static final ArmorSet YELLOW_CRUSADER;
	public static final ArmorSet WHITE_CRUSADER;
	public static final ArmorSet LATE_CRUSADER;
	public static final ArmorSet GILDED_CRUSADER;
	public static final ArmorSet EARLY_CRUSADER;
	public static final ArmorSet SUGARLOAF_CRUSADER;
	public static final ArmorSet SAVOYARD_MAXIMILIAN;
	public static final ArmorSet LION_PARADE;
	public static final ArmorSet MAMLUK_SARACEN;
	public static final ArmorSet LATE_SALLET_KNIGHT;
	public static final ArmorSet GILDED_SALLET_KNIGHT;
	public static final ArmorSet GILDED_DARK_SALLET;
	public static final ArmorSet TWO_EYE_SALLET;
	public static final ArmorSet DARKBLUED_SALLET;
	public static final ArmorSet CEREMONIAL_KASTENBRUST;
	public static final ArmorSet LOBSTER_TAILED_KNIGHT;
	public static final ArmorSet MILANESE_ARMET_KNIGHT;
	public static final ArmorSet SILVERED_DARK_PEASCOD;
	public static final ArmorSet FULLY_GILDED_GRAND_BASCINET;

	/**
	 * Shared List.of lists, so they cannot be modified; callers that receive them from the
	 * getActive methods get these same instances.
	 */
	public static final List<ArmorSet> ALL_EPIC_KNIGHTS_MOB_SETS;
	public static final List<ArmorSet> BASE_EPIC_KNIGHTS_SETS;
	public static final List<ArmorSet> VANILLA_SETS;
	public static final List<ArmorSet> NPC_ARMOR_SETS;
	public static final List<ArmorSet> MOB_ARMOR_SETS;

	static {
		// Epic Knights Base Set
		GOTHIC = new ArmorSet("gothic",
				"magistuarmory:sallet",
				"magistuarmory:gothic_chestplate",
				"magistuarmory:gothic_leggings",
				"magistuarmory:gothic_boots");

		// Each base set's four ids all come from the "magistuarmory" namespace, so without that
		// mod every slot of these sets resolves to ItemStack.f_41583_.
		CRUSADER = new ArmorSet("crusader",
				"magistuarmory:greathelm",
				"magistuarmory:crusader_chestplate",
				"magistuarmory:crusader_leggings",
				"magistuarmory:crusader_boots");

		MAXIMILIAN = new ArmorSet("maximilian",
				"magistuarmory:maximilian_helmet",
				"magistuarmory:maximilian_chestplate",
				"magistuarmory:maximilian_leggings",
				"magistuarmory:maximilian_boots");

		ROYAL_KNIGHT = new ArmorSet("knight",
				"magistuarmory:armet_with_plume",
				"magistuarmory:knight_chestplate",
				"magistuarmory:knight_leggings",
				"magistuarmory:knight_boots");

		XIV_CENTURY = new ArmorSet("xivcenturyknight",
				"magistuarmory:grand_bascinet",
				"magistuarmory:xivcenturyknight_chestplate",
				"magistuarmory:xivcenturyknight_leggings",
				"magistuarmory:xivcenturyknight_boots");

		PLATEMAIL = new ArmorSet("platemail",
				"magistuarmory:bascinet",
				"magistuarmory:platemail_chestplate",
				"magistuarmory:platemail_leggings",
				"magistuarmory:platemail_boots");

		BRIGANDINE = new ArmorSet("brigandine",
				"magistuarmory:norman_helmet",
				"magistuarmory:brigandine_chestplate",
				"magistuarmory:chainmail_leggings",
				"magistuarmory:brigandine_boots");

		CUIRASSIER = new ArmorSet("cuirassier",
				"magistuarmory:cuirassier_helmet",
				"magistuarmory:cuirassier_chestplate",
				"magistuarmory:cuirassier_leggings",
				"magistuarmory:cuirassier_boots");

		// Other Epic Knights sets
		CHAINMAIL = new ArmorSet("chainmail",
				"magistuarmory:chainmail_helmet",
				"magistuarmory:chainmail_chestplate",
				"magistuarmory:chainmail_leggings",
				"magistuarmory:chainmail_boots");

		RUSTED_CHAINMAIL = new ArmorSet("rustedchainmail",
				"magistuarmory:rustedchainmail_helmet",
				"magistuarmory:rustedchainmail_chestplate",
				"magistuarmory:rustedchainmail_leggings",
				"magistuarmory:rustedchainmail_boots");

		// The boots id is in the "minecraft" namespace and resolves even when no armor mod is
		// loaded, so this set can equip boots alone in that case.
		HALF_ARMOR = new ArmorSet("halfarmor",
				"magistuarmory:barbute",
				"magistuarmory:halfarmor_chestplate",
				"magistuarmory:chainmail_leggings",
				"minecraft:iron_boots");

		// Shares its helmet id with ROYAL_KNIGHT; ids may repeat across sets because each set
		// resolves its slots independently.
		JOUSTING = new ArmorSet("jousting",
				"magistuarmory:armet_with_plume",
				"magistuarmory:jousting_chestplate",
				"magistuarmory:jousting_leggings",
				"magistuarmory:jousting_boots");

		CEREMONIAL = new ArmorSet("ceremonial",
				"magistuarmory:ceremonialarmet_with_plume",
				"magistuarmory:ceremonial_chestplate",
				"magistuarmory:knight_leggings",
				"magistuarmory:ceremonial_boots");

		WINGED_HUSSAR = new ArmorSet("wingedhussar",
				"magistuarmory:armet",
				"magistuarmory:wingedhussar_chestplate",
				"magistuarmory:knight_leggings",
				"magistuarmory:knight_boots");

		RUSTED_CRUSADER = new ArmorSet("rustedcrusader",
				"magistuarmory:rustedgreathelm",
				"magistuarmory:rustedcrusader_chestplate",
				"magistuarmory:rustedchainmail_leggings",
				"magistuarmory:rustedcrusader_boots");

		// Epic Knights Armor Addon
		DARK_GOTHIC = new ArmorSet("dark_gothic",
				"magistuarmoryaddon:dark_gothic_helmet",
				"magistuarmoryaddon:dark_gothic_chestplate",
				"magistuarmoryaddon:dark_gothic_leggings",
				"magistuarmoryaddon:dark_gothic_boots");

		DARK_CRUSADER = new ArmorSet("dark_crusader",
				"magistuarmoryaddon:dark_crusader_helmet",
				"magistuarmoryaddon:dark_crusader_chestplate",
				"magistuarmoryaddon:dark_crusader_leggings",
				"magistuarmoryaddon:dark_crusader_boots");

		DARK_MAXIMILIAN = new ArmorSet("dark_maximilian",
				"magistuarmoryaddon:dark_bellows_maximilian_helmet",
				"magistuarmoryaddon:dark_maximilian_chestplate",
				"magistuarmoryaddon:dark_maximilian_leggings",
				"magistuarmoryaddon:dark_maximilian_boots");

		DARKBLUED_GREENWICH = new ArmorSet("darkblued_greenwich",
				"magistuarmoryaddon:darkblued_greenwich_armet",
				"magistuarmoryaddon:darkblued_greenwich_chestplate",
				"magistuarmoryaddon:darkblued_knight_leggings",
				"magistuarmoryaddon:darkblued_greenwich_boots");

		DARK_GILDED_PARADE = new ArmorSet("dark_gilded_parade",
				"magistuarmoryaddon:dark_gilded_parade_burgonet",
				"magistuarmoryaddon:dark_gilded_parade_chestplate",
				"magistuarmoryaddon:gilded_dark_gothic_leggings",
				"magistuarmoryaddon:dark_gilded_parade_boots");

		GILDED_DARK_GOTHIC = new ArmorSet("gilded_dark_gothic",
				"magistuarmoryaddon:gilded_dark_gothic_helmet",
				"magistuarmoryaddon:gilded_dark_gothic_chestplate",
				"magistuarmoryaddon:gilded_dark_gothic_leggings",
				"magistuarmoryaddon:gilded_dark_gothic_boots");

		DARK_HEAVY_BRIGANDINE = new ArmorSet("dark_heavy_brigandine",
				"magistuarmoryaddon:dark_gothic_helmet",
				"magistuarmoryaddon:dark_heavy_brigandine_chestplate",
				"magistuarmoryaddon:dark_heavy_brigandine_leggings",
				"magistuarmoryaddon:dark_heavy_brigandine_boots");

		DARK_PEASCOD = new ArmorSet("dark_peascod",
				"magistuarmoryaddon:dark_late_sallet",
				"magistuarmoryaddon:dark_peascod_chestplate",
				"magistuarmoryaddon:dark_knight_leggings",
				"magistuarmoryaddon:dark_knight_boots");

		SILVERED_DARK_MAXIMILIAN = new ArmorSet("silvered_dark_maximilian",
				"magistuarmoryaddon:silvered_dark_maximilian_helmet",
				"magistuarmoryaddon:silvered_dark_maximilian_chestplate",
				"magistuarmoryaddon:dark_maximilian_leggings",
				"magistuarmoryaddon:silvered_dark_maximilian_boots");

		FULLY_GILDED_GRILLED = new ArmorSet("fully_gilded_grilled",
				"magistuarmoryaddon:fully_gilded_grilled_helmet",
				"magistuarmoryaddon:fully_gilded_gothic_chestplate",
				"magistuarmoryaddon:fully_gilded_gothic_leggings",
				"magistuarmoryaddon:fully_gilded_gothic_boots");

		FULLY_GILDED_KNIGHT = new ArmorSet("fully_gilded_knight",
				"magistuarmoryaddon:fully_gilded_grand_bascinet",
				"magistuarmoryaddon:fully_gilded_knight_chestplate",
				"magistuarmoryaddon:fully_gilded_knight_leggings",
				"magistuarmoryaddon:fully_gilded_knight_boots");

		EMBOSED_PARADE = new ArmorSet("embosed_parade",
				"magistuarmoryaddon:embosed_parade_burgonet",
				"magistuarmoryaddon:embosed_parade_chestplate",
				"magistuarmoryaddon:xiii_century_knight_leggings",
				"magistuarmoryaddon:embosed_parade_boots");

		ALLA_TEDESCA = new ArmorSet("alla_tedesca",
				"magistuarmoryaddon:dark_late_sallet",
				"magistuarmoryaddon:alla_tedesca_chestplate",
				"magistuarmoryaddon:dark_knight_leggings",
				"magistuarmoryaddon:alla_tedesca_boots");

		// Mixes an addon helmet with base-mod pieces: with only the base mod loaded, the head slot
		// gets ItemStack.f_41583_ while the other three slots resolve.
		CUMAN_CAPTAIN = new ArmorSet("cuman",
				"magistuarmoryaddon:cuman_captain_helmet",
				"magistuarmory:brigandine_chestplate",
				"magistuarmory:chainmail_leggings",
				"magistuarmory:brigandine_boots");

		XIII_CENTURY_KNIGHT = new ArmorSet("xiii_century_knight",
				"magistuarmoryaddon:embosed_parade_burgonet",
				"magistuarmoryaddon:xiii_century_knight_chestplate",
				"magistuarmoryaddon:xiii_century_knight_leggings",
				"magistuarmoryaddon:xiii_century_knight_boots");

		HEAVY_BRIGANDINE = new ArmorSet("heavy_brigandine",
				"magistuarmoryaddon:lion_helmet",
				"magistuarmoryaddon:heavy_brigandine_chestplate",
				"magistuarmoryaddon:heavy_brigandine_leggings",
				"magistuarmoryaddon:heavy_brigandine_boots");

		PROTO_MAXIMILIAN = new ArmorSet("proto_maximilian",
				"magistuarmoryaddon:maximilian_burgonet",
				"magistuarmoryaddon:proto_maximilian_chestplate",
				"magistuarmory:maximilian_leggings",
				"magistuarmoryaddon:proto_maximilian_boots");

		SPLINT = new ArmorSet("splint",
				"magistuarmoryaddon:closed_barbute",
				"magistuarmoryaddon:splint_chestplate",
				"magistuarmoryaddon:splint_leggings",
				"magistuarmoryaddon:splint_boots");

		SARACEN = new ArmorSet("saracen",
				"magistuarmoryaddon:saracen_helmet",
				"magistuarmoryaddon:saracen_chestplate",
				"magistuarmory:chainmail_leggings",
				"magistuarmoryaddon:saracen_boots");

		PIKEMAN = new ArmorSet("pikeman",
				"magistuarmoryaddon:morion",
				"magistuarmoryaddon:pikeman_chestplate",
				"magistuarmory:chainmail_leggings",
				"magistuarmoryaddon:pikeman_boots");

		MIRROR = new ArmorSet("mirror",
				"magistuarmoryaddon:savoyard_helmet",
				"magistuarmoryaddon:mirror_chestplate",
				"magistuarmoryaddon:splint_leggings",
				"magistuarmoryaddon:mirror_boots");

		COAT_OF_PLATES = new ArmorSet("coat_of_plates",
				"magistuarmoryaddon:chapel",
				"magistuarmoryaddon:coat_of_plates_chestplate",
				"magistuarmory:chainmail_leggings",
				"magistuarmoryaddon:coat_of_plates_boots");

		// The coloured crusader sets below differ only in helmet; chest, legs and boots all come
		// from the base crusader items.
		RED_CRUSADER = new ArmorSet("red_crusader",
				"magistuarmoryaddon:red_greathelm",
				"magistuarmory:crusader_chestplate",
				"magistuarmory:crusader_leggings",
				"magistuarmory:crusader_boots");

		YELLOW_CRUSADER = new ArmorSet("yellow_crusader",
				"magistuarmoryaddon:yellow_greathelm",
				"magistuarmory:crusader_chestplate",
				"magistuarmory:crusader_leggings",
				"magistuarmory:crusader_boots");

		WHITE_CRUSADER = new ArmorSet("white_crusader",
				"magistuarmoryaddon:white_greathelm",
				"magistuarmory:crusader_chestplate",
				"magistuarmory:crusader_leggings",
				"magistuarmory:crusader_boots");

		LATE_CRUSADER = new ArmorSet("late_crusader",
				"magistuarmoryaddon:late_greathelm",
				"magistuarmory:crusader_chestplate",
				"magistuarmory:crusader_leggings",
				"magistuarmory:crusader_boots");

		GILDED_CRUSADER = new ArmorSet("gilded_crusader",
				"magistuarmoryaddon:gilded_greathelm",
				"magistuarmory:crusader_chestplate",
				"magistuarmory:crusader_leggings",
				"magistuarmory:crusader_boots");

		EARLY_CRUSADER = new ArmorSet("early_crusader",
				"magistuarmoryaddon:early_greathelm",
				"magistuarmory:crusader_chestplate",
				"magistuarmory:crusader_leggings",
				"magistuarmory:crusader_boots");

		SUGARLOAF_CRUSADER = new ArmorSet("sugarloaf_crusader",
				"magistuarmoryaddon:sugarloaf_helmet",
				"magistuarmory:crusader_chestplate",
				"magistuarmory:crusader_leggings",
				"magistuarmory:crusader_boots");

		SAVOYARD_MAXIMILIAN = new ArmorSet("savoyard_maximilian",
				"magistuarmoryaddon:savoyard_helmet",
				"magistuarmoryaddon:dark_maximilian_chestplate",
				"magistuarmoryaddon:dark_maximilian_leggings",
				"magistuarmoryaddon:dark_maximilian_boots");

		LION_PARADE = new ArmorSet("lion_parade",
				"magistuarmoryaddon:lion_helmet",
				"magistuarmoryaddon:fully_gilded_knight_chestplate",
				"magistuarmoryaddon:fully_gilded_knight_leggings",
				"magistuarmoryaddon:fully_gilded_knight_boots");

		MAMLUK_SARACEN = new ArmorSet("mamluk_saracen",
				"magistuarmoryaddon:mamluk_helmet",
				"magistuarmoryaddon:saracen_chestplate",
				"magistuarmory:chainmail_leggings",
				"magistuarmoryaddon:saracen_boots");

		LATE_SALLET_KNIGHT = new ArmorSet("late_sallet_knight",
				"magistuarmoryaddon:late_sallet",
				"magistuarmoryaddon:alla_tedesca_chestplate",
				"magistuarmoryaddon:dark_knight_leggings",
				"magistuarmoryaddon:alla_tedesca_boots");

		GILDED_SALLET_KNIGHT = new ArmorSet("gilded_sallet_knight",
				"magistuarmoryaddon:gilded_sallet",
				"magistuarmoryaddon:fully_gilded_gothic_chestplate",
				"magistuarmoryaddon:fully_gilded_gothic_leggings",
				"magistuarmoryaddon:fully_gilded_gothic_boots");

		GILDED_DARK_SALLET = new ArmorSet("gilded_dark_sallet",
				"magistuarmoryaddon:gilded_dark_sallet",
				"magistuarmoryaddon:gilded_dark_gothic_chestplate",
				"magistuarmoryaddon:gilded_dark_gothic_leggings",
				"magistuarmoryaddon:gilded_dark_gothic_boots");

		TWO_EYE_SALLET = new ArmorSet("two_eye_sallet",
				"magistuarmoryaddon:two_eye_slits_sallet",
				"magistuarmory:gothic_chestplate",
				"magistuarmory:gothic_leggings",
				"magistuarmory:gothic_boots");

		DARKBLUED_SALLET = new ArmorSet("darkblued_sallet",
				"magistuarmoryaddon:darkblued_sallet",
				"magistuarmoryaddon:darkblued_greenwich_chestplate",
				"magistuarmoryaddon:darkblued_knight_leggings",
				"magistuarmoryaddon:darkblued_greenwich_boots");

		CEREMONIAL_KASTENBRUST = new ArmorSet("ceremonial_kastenbrust",
				"magistuarmoryaddon:patrician_tuher_helmet",
				"magistuarmoryaddon:ceremonial_kastenbrust_chestplate",
				"magistuarmoryaddon:dark_knight_leggings",
				"magistuarmoryaddon:ceremonial_kastenbrust_boots");

		LOBSTER_TAILED_KNIGHT = new ArmorSet("lobster_tailed_knight",
				"magistuarmoryaddon:lobster_tailed_helmet",
				"magistuarmoryaddon:pikeman_chestplate",
				"magistuarmory:chainmail_leggings",
				"magistuarmoryaddon:pikeman_boots");

		MILANESE_ARMET_KNIGHT = new ArmorSet("milanese_armet_knight",
				"magistuarmoryaddon:milanese_armet",
				"magistuarmory:knight_chestplate",
				"magistuarmory:knight_leggings",
				"magistuarmory:knight_boots");

		SILVERED_DARK_PEASCOD = new ArmorSet("silvered_dark_peascod",
				"magistuarmoryaddon:silvered_dark_bellows_maximilian_helmet",
				"magistuarmoryaddon:silvered_dark_chestplate",
				"magistuarmoryaddon:dark_knight_leggings",
				"magistuarmoryaddon:silvered_dark_maximilian_boots");

		// An alias to the same instance, so it shares the id "fully_gilded_knight", and it is
		// deliberately not listed again in ALL_EPIC_KNIGHTS_MOB_SETS.
		FULLY_GILDED_GRAND_BASCINET = FULLY_GILDED_KNIGHT;

		// Built after every set above is assigned, since List.of throws on a null element. It
		// holds 56 entries, and its size bounds the random index in equipMobWithEpicKnights.
		ALL_EPIC_KNIGHTS_MOB_SETS = List.of(
				GOTHIC, CRUSADER, MAXIMILIAN, ROYAL_KNIGHT, XIV_CENTURY, PLATEMAIL, BRIGANDINE, CUIRASSIER,
				CHAINMAIL, RUSTED_CHAINMAIL, HALF_ARMOR, JOUSTING, CEREMONIAL, WINGED_HUSSAR, RUSTED_CRUSADER,
				DARK_GOTHIC, DARK_CRUSADER, DARK_MAXIMILIAN, DARKBLUED_GREENWICH, DARK_GILDED_PARADE,
				GILDED_DARK_GOTHIC, DARK_HEAVY_BRIGANDINE, DARK_PEASCOD, SILVERED_DARK_MAXIMILIAN,
				FULLY_GILDED_GRILLED, FULLY_GILDED_KNIGHT, EMBOSED_PARADE, ALLA_TEDESCA, CUMAN_CAPTAIN,
				XIII_CENTURY_KNIGHT, HEAVY_BRIGANDINE, PROTO_MAXIMILIAN, SPLINT, SARACEN, PIKEMAN, MIRROR,
				COAT_OF_PLATES, RED_CRUSADER, YELLOW_CRUSADER, WHITE_CRUSADER, LATE_CRUSADER, GILDED_CRUSADER,
				EARLY_CRUSADER, SUGARLOAF_CRUSADER, SAVOYARD_MAXIMILIAN, LION_PARADE, MAMLUK_SARACEN,
				LATE_SALLET_KNIGHT, GILDED_SALLET_KNIGHT, GILDED_DARK_SALLET, TWO_EYE_SALLET, DARKBLUED_SALLET,
				CEREMONIAL_KASTENBRUST, LOBSTER_TAILED_KNIGHT, MILANESE_ARMET_KNIGHT, SILVERED_DARK_PEASCOD);

		// The eight sets whose ids all use the base "magistuarmory" namespace, a subset of
		// ALL_EPIC_KNIGHTS_MOB_SETS.
		BASE_EPIC_KNIGHTS_SETS = List.of(
				GOTHIC, CRUSADER, MAXIMILIAN, ROYAL_KNIGHT, XIV_CENTURY, PLATEMAIL, BRIGANDINE, CUIRASSIER);

		// Refers to the field-initialized vanilla sets, which already hold values here because
		// field initializers above the block run first.
		VANILLA_SETS = List.of(
				ROYAL_TRIM_DIAMOND, ANCIENT_NETHERITE, REINFORCED_IRON_CHAINMAIL, NOBILITY_GOLD_CHAINMAIL);

		// MERCHANT_SIGNATURE is not included, although equipNpcByClass can still select it by
		// entity id.
		NPC_ARMOR_SETS = List.of(
				PALADIN_SIGNATURE, LANCER_SIGNATURE, BERSERKER_SIGNATURE, ASSASSIN_SIGNATURE, KATANA_SIGNATURE);
		// The same list instance as ALL_EPIC_KNIGHTS_MOB_SETS, not a copy.
		MOB_ARMOR_SETS = ALL_EPIC_KNIGHTS_MOB_SETS;
	}

	/**
	 * Returns VANILLA_SETS when none of the three mod ids is loaded, because the signature sets
	 * would then resolve every slot to ItemStack.f_41583_.
	 */
	public static List<ArmorSet> getActiveNpcArmorSets() {
		if (!hasAnyArmorModLoaded()) {
			return VANILLA_SETS;
		}
		return NPC_ARMOR_SETS;
	}

	/**
	 * Same switch as getActiveNpcArmorSets but returns the full mod set list; it tests all three
	 * mod ids, whereas equipMobWithEpicKnights tests only two.
	 */
	public static List<ArmorSet> getActiveMobArmorSets() {
		if (!hasAnyArmorModLoaded()) {
			return VANILLA_SETS;
		}
		return ALL_EPIC_KNIGHTS_MOB_SETS;
	}

	/**
	 * Equips an NPC with the signature set matching its config entity id. A null npc is ignored.
	 * Without any armor mod, its armor slots are emptied and its attribute floors are raised
	 * instead.
	 */
	public static void equipNpcByClass(EpicNpcEntity npc) {
		if (npc == null) return;

		if (!hasAnyArmorModLoaded()) {
			clearArmor(npc);
			// Stands in for the missing armor by raising two attribute values to minimums; see
			// ensureNaturalArmorAttributes for the floors.
			ensureNaturalArmorAttributes(npc);
			return;
		}

		// Matched with "literal".equals(entityId), so a null id does not throw and falls to the
		// default branch.
		String entityId = npc.getConfigEntityId();
		ArmorSet signature;
		if ("npc_crusader_paladin".equals(entityId)) {
			signature = PALADIN_SIGNATURE;
		} else if ("npc_imperial_lancer".equals(entityId)) {
			signature = LANCER_SIGNATURE;
		} else if ("npc_royal_berserker".equals(entityId)) {
			signature = BERSERKER_SIGNATURE;
		} else if ("npc_shadow_assassin".equals(entityId)) {
			signature = ASSASSIN_SIGNATURE;
		} else if ("npc_katana_master".equals(entityId)) {
			signature = KATANA_SIGNATURE;
		} else if ("npc_bazaar_merchant".equals(entityId)) {
			signature = MERCHANT_SIGNATURE;
		} else {
			// Any unrecognised id, including null, gets the paladin set.
			signature = PALADIN_SIGNATURE;
		}

		// A drop chance of 0.0f is passed for all four slots.
		equipArmorSetDirect(npc, signature, 0.0f);
		// Runs after the set is equipped, so the helmet resolved for the signature is overwritten
		// and the head slot ends holding ItemStack.f_41583_ for every id.
		npc.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
	}

	/**
	 * Gives a non-NPC mob a random mod set about one time in four and otherwise strips its armor,
	 * so every call leaves all four slots either set or emptied.
	 */
	public static void equipMobWithEpicKnights(LivingEntity mob, RandomSource rand) {
		if (mob == null) return;

		// Only the two "magistuarmory" ids are tested here; if only "jet_and_elias_armors" is
		// loaded, the mob's armor is cleared, since the mob sets draw on the other two mods.
		if (!isEpicKnightsLoaded() && !isEpicKnightsAddonLoaded()) {
			clearArmor(mob);
			return;
		}

		// m_188501_ is compared against 0.25f to choose the branch, so the equip path is taken
		// when the drawn value falls below that threshold.
		if (rand.m_188501_() < 0.25f) {
			List<ArmorSet> pool = ALL_EPIC_KNIGHTS_MOB_SETS;
			// Guards m_188503_ against a zero bound; with the current 56 sets the index falls in 0
			// to 55.
			if (!pool.isEmpty()) {
				ArmorSet set = pool.get(rand.m_188503_(pool.size()));
				equipArmorSetDirect(mob, set, 0.0f);
			}
		} else {
			clearArmor(mob);
		}
	}

	/**
	 * Writes ItemStack.f_41583_ into each of the four armor slots; hand slots are left unchanged.
	 * A null entity is ignored.
	 */
	public static void clearArmor(LivingEntity entity) {
		if (entity == null) return;
		entity.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
		entity.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
		entity.m_8061_(EquipmentSlot.LEGS, ItemStack.f_41583_);
		entity.m_8061_(EquipmentSlot.FEET, ItemStack.f_41583_);
	}

	/**
	 * Resolves each slot from the set and writes it, so every call replaces all four armor slots,
	 * including slots the set leaves as ItemStack.f_41583_.
	 */
	public static void equipArmorSetDirect(LivingEntity entity, ArmorSet set, float dropChance) {
		if (entity == null || set == null) return;

		entity.m_8061_(EquipmentSlot.HEAD, set.getHelmetStack());
		entity.m_8061_(EquipmentSlot.CHEST, set.getChestplateStack());
		entity.m_8061_(EquipmentSlot.LEGS, set.getLeggingsStack());
		entity.m_8061_(EquipmentSlot.FEET, set.getBootsStack());

		// Drop chances are set only on Mob instances, since m_21409_ is called on Mob; other
		// LivingEntity types keep whatever their own handling is.
		if (entity instanceof Mob mob) {
			mob.m_21409_(EquipmentSlot.HEAD, dropChance);
			mob.m_21409_(EquipmentSlot.CHEST, dropChance);
			mob.m_21409_(EquipmentSlot.LEGS, dropChance);
			mob.m_21409_(EquipmentSlot.FEET, dropChance);
		}
	}

	/**
	 * Acts only on EpicNpcEntity; any other entity is left untouched. The set comes from the
	 * entity id via equipNpcByClass, not from rand.
	 */
	public static void equipRandomNpcArmor(LivingEntity entity, RandomSource rand) {
		if (entity instanceof EpicNpcEntity npc) {
			equipNpcByClass(npc);
		}
	}

	/**
	 * Forwards to equipMobWithEpicKnights with the same random source, so the same chance and pool
	 * apply.
	 */
	public static void equipRandomMobArmor(LivingEntity entity, RandomSource rand) {
		equipMobWithEpicKnights(entity, rand);
	}

	/**
	 * Same as equipArmorSetDirect with a fixed 0.0f drop chance; the null check is repeated there.
	 */
	public static void equipArmorSet(LivingEntity entity, ArmorSet set) {
		if (entity == null || set == null) return;
		equipArmorSetDirect(entity, set, 0.0f);
	}

	/**
	 * Raises two attribute values to floors of 18.0 and 6.0; values already at or above a floor
	 * stay as they are. Example: 4.0 for f_22284_ becomes 18.0, while 20.0 is kept.
	 */
	public static void ensureNaturalArmorAttributes(LivingEntity entity) {
		if (entity == null) return;
		// m_21051_ returns null when the entity lacks that attribute, so the null test comes first
		// and such entities are skipped for that attribute.
		if (entity.m_21051_(Attributes.f_22284_) != null && entity.m_21051_(Attributes.f_22284_).m_22115_() < 18.0) {
			entity.m_21051_(Attributes.f_22284_).m_22100_(18.0);
		}
		if (entity.m_21051_(Attributes.f_22285_) != null && entity.m_21051_(Attributes.f_22285_).m_22115_() < 6.0) {
			entity.m_21051_(Attributes.f_22285_).m_22100_(6.0);
		}
	}

	/**
	 * Looks up a set by id, ignoring case, searching the mod sets first and then the vanilla sets.
	 * Example: "Knight" returns ROYAL_KNIGHT, whose id is "knight". Signature sets are not
	 * searched, so their ids fall back to GOTHIC.
	 */
	public static ArmorSet findSetById(String id) {
		// A null id returns GOTHIC directly, because calling equalsIgnoreCase with null would not
		// match anything in either loop.
		if (id == null) return GOTHIC;
		for (ArmorSet set : ALL_EPIC_KNIGHTS_MOB_SETS) {
			if (set.id().equalsIgnoreCase(id)) return set;
		}
		for (ArmorSet set : VANILLA_SETS) {
			if (set.id().equalsIgnoreCase(id)) return set;
		}
		// An unknown id also returns GOTHIC rather than null, so callers always get a usable set;
		// they cannot tell a miss from a real "gothic" match.
		return GOTHIC;
	}
}
