// Stand-in for Minecraft's MerchantOffer (host): costs, result, uses, xp and price adjustments of one trade.
package net.minecraft.world.item.trading;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack baseCostA;
    private final ItemStack costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private boolean rewardExp = true;
    private int specialPriceDiff;
    private int demand;
    private final float priceMultiplier;
    private final int xp;

    public MerchantOffer(ItemStack costA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(costA, ItemStack.f_41583_, result, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(costA, costB, result, 0, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int uses, int maxUses, int xp, float priceMultiplier) {
        this(costA, costB, result, uses, maxUses, xp, priceMultiplier, 0);
    }

    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int uses, int maxUses, int xp, float priceMultiplier, int demand) {
        this.baseCostA = costA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
        this.demand = demand;
    }

    public MerchantOffer(CompoundTag tag) {
        this.baseCostA = ItemStack.m_41712_(tag.m_128469_("buy"));
        this.costB = ItemStack.m_41712_(tag.m_128469_("buyB"));
        this.result = ItemStack.m_41712_(tag.m_128469_("sell"));
        this.uses = tag.m_128451_("uses");
        this.maxUses = tag.m_128441_("maxUses") ? tag.m_128451_("maxUses") : 4;
        this.rewardExp = !tag.m_128441_("rewardExp") || tag.m_128471_("rewardExp");
        this.xp = tag.m_128441_("xp") ? tag.m_128451_("xp") : 1;
        this.priceMultiplier = tag.m_128457_("priceMultiplier");
        this.specialPriceDiff = tag.m_128451_("specialPrice");
        this.demand = tag.m_128451_("demand");
    }

    /** getBaseCostA */
    public ItemStack m_45352_() { return baseCostA; }
    /** getCostA: the base cost moved by demand and the special price, within 1..max stack. */
    public ItemStack m_45358_() {
        if (baseCostA.m_41619_()) return ItemStack.f_41583_;
        int base = baseCostA.m_41613_();
        int extra = Math.max(0, (int) Math.floor(base * demand * priceMultiplier));
        int n = Math.max(1, Math.min(base + extra + specialPriceDiff, baseCostA.m_41741_()));
        return baseCostA.m_255036_(n);
    }
    public ItemStack getCostA() { return m_45358_(); }
    /** getCostB */
    public ItemStack m_45364_() { return costB; }
    public ItemStack getCostB() { return m_45364_(); }
    /** getResult */
    public ItemStack m_45368_() { return result; }
    public ItemStack getResult() { return m_45368_(); }
    /** assemble */
    public ItemStack m_45370_() { return result.m_41777_(); }

    /** getUses */
    public int m_45371_() { return uses; }
    public int getUses() { return m_45371_(); }
    /** resetUses */
    public void m_45372_() { uses = 0; }
    /** getMaxUses */
    public int m_45373_() { return maxUses; }
    public int getMaxUses() { return m_45373_(); }
    /** increaseUses */
    public void m_45374_() { uses++; }
    /** isOutOfStock */
    public boolean m_45380_() { return uses >= maxUses; }
    public boolean isOutOfStock() { return m_45380_(); }
    /** setToOutOfStock */
    public void m_45381_() { uses = maxUses; }

    /** getDemand */
    public int m_45375_() { return demand; }
    /** updateDemand */
    public void m_45369_() { demand = demand + uses - (maxUses - uses); }
    /** getSpecialPriceDiff */
    public int m_45377_() { return specialPriceDiff; }
    /** setSpecialPriceDiff */
    public void m_45359_(int diff) { specialPriceDiff = diff; }
    /** addToSpecialPriceDiff */
    public void m_45353_(int diff) { specialPriceDiff += diff; }
    /** getPriceMultiplier */
    public float m_45378_() { return priceMultiplier; }
    /** getXp */
    public int m_45379_() { return xp; }
    /** shouldRewardExp */
    public boolean m_45383_() { return rewardExp; }

    /** satisfiedBy: both payments are the cost items in enough number. */
    public boolean m_45355_(ItemStack a, ItemStack b) {
        ItemStack ca = m_45358_();
        return matches(a, ca) && a.m_41613_() >= ca.m_41613_() && matches(b, costB) && b.m_41613_() >= costB.m_41613_();
    }

    private static boolean matches(ItemStack given, ItemStack cost) {
        if (cost.m_41619_()) return given.m_41619_();
        if (!given.m_150930_(cost.m_41720_())) return false;
        // Needs exactly equal tags here; vanilla also accepts a payment whose tag holds the cost's
        // tag plus extra entries.
        return !cost.m_41782_() || ItemStack.m_150942_(given, cost);
    }

    /** take: removes the costs from the payments; false when they do not pay. */
    public boolean m_45361_(ItemStack a, ItemStack b) {
        if (!m_45355_(a, b)) return false;
        a.m_41774_(m_45358_().m_41613_());
        if (!costB.m_41619_()) b.m_41774_(costB.m_41613_());
        return true;
    }

    /** createTag */
    public CompoundTag m_45384_() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("buy", baseCostA.m_41739_(new CompoundTag()));
        tag.m_128365_("sell", result.m_41739_(new CompoundTag()));
        tag.m_128365_("buyB", costB.m_41739_(new CompoundTag()));
        tag.m_128405_("uses", uses);
        tag.m_128405_("maxUses", maxUses);
        tag.m_128379_("rewardExp", rewardExp);
        tag.m_128405_("xp", xp);
        tag.m_128350_("priceMultiplier", priceMultiplier);
        tag.m_128405_("specialPrice", specialPriceDiff);
        tag.m_128405_("demand", demand);
        return tag;
    }
}
