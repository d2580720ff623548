// Stand-in for Minecraft's FoodData (host): only the members this project calls.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    public int m_38702_() { return foodLevel; }
    public void m_38705_(int v) { foodLevel = v; }
    public float m_38722_() { return saturationLevel; }
    public void m_38717_(float v) { saturationLevel = v; }
    public void m_38707_(int food, float saturation) {
        foodLevel = Math.min(food + foodLevel, 20);
        saturationLevel = Math.min(saturationLevel + food * saturation * 2.0F, foodLevel);
    }
    public boolean m_38721_() { return foodLevel < 20; }
}
