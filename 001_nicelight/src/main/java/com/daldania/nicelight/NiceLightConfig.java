/*
 * Loads per-boss stats for 40 bosses from a JSON file in the Forge config directory, fills gaps
 * with generated defaults, and writes the file back when defaults were added. loadConfig reads
 * ConfigData with Gson, moves an older flat bosses list into the 1-20 and 21-40 lists, and tops
 * each list up to 20 entries. populateLists then copies each field into the public static lists.
 * These lists are index-aligned, so index n belongs to boss n + 1 when each half holds exactly 20
 * entries.
 */
package com.daldania.nicelight;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.loading.FMLPaths;

public class NiceLightConfig {
    /**
     * Parallel lists, one value per boss in the same order; populateLists clears and refills them
     * on every load.
     */
    public static final List<Double> BOSS_HP = new ArrayList<>();
    public static final List<Double> BOSS_DAMAGE = new ArrayList<>();
    public static final List<Double> BOSS_SPEED = new ArrayList<>();
    public static final List<Integer> SKILL_COOLDOWN = new ArrayList<>();
    public static final List<Double> DODGE_CHANCE = new ArrayList<>();
    public static final List<Boolean> ENABLE_SOULLIKE = new ArrayList<>();
    public static final List<Boolean> ENABLE_EPIC_FIGHT_SKILLS = new ArrayList<>();

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File CONFIG_FILE = new File(FMLPaths.CONFIGDIR.get().toFile(), "nicelight-boss-config.json");

    /**
     * Field names are the JSON keys Gson reads and writes, such as skill_cooldown and
     * soul_like_mechanics.
     */
    public static class BossConfigData {
        public double hp;
        public double damage;
        public double speed;
        public int skill_cooldown;
        public double dodge_chance;
        public boolean soul_like_mechanics;
        public boolean epic_fight_skills;

        public BossConfigData(double hp, double damage, double speed, int skill_cooldown, double dodge_chance, boolean soul_like_mechanics, boolean epic_fight_skills) {
            this.hp = hp;
            this.damage = damage;
            this.speed = speed;
            this.skill_cooldown = skill_cooldown;
            this.dodge_chance = dodge_chance;
            this.soul_like_mechanics = soul_like_mechanics;
            this.epic_fight_skills = epic_fight_skills;
        }
    }

    /**
     * bosses is the older single-list form. It is read only for migration and set to null
     * afterwards, so Gson leaves it out of newly written files.
     */
    public static class ConfigData {
        public List<BossConfigData> bosses;
        public List<BossConfigData> bosses_1_20 = new ArrayList<>();
        public List<BossConfigData> bosses_21_40 = new ArrayList<>();
    }

    public static void loadConfig() {
        ConfigData data = null;
        // A missing or unreadable file, or one that parses to null such as an empty file, leaves
        // data null; read errors are printed and loading continues with the defaults below.
        if (CONFIG_FILE.exists()) {
            try (FileReader reader = new FileReader(CONFIG_FILE)) {
                data = GSON.fromJson(reader, ConfigData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (data == null) {
            data = new ConfigData();
        }

        // A non-empty old list sends its first 20 entries to bosses_1_20 and the next 20 to
        // bosses_21_40, replacing whatever those lists held; entries past the 40th are dropped.
        if (data.bosses != null && !data.bosses.isEmpty()) {
            data.bosses_1_20.clear();
            data.bosses_21_40.clear();
            for (int i = 0; i < data.bosses.size(); i++) {
                if (i < 20) {
                    data.bosses_1_20.add(data.bosses.get(i));
                } else if (i < 40) {
                    data.bosses_21_40.add(data.bosses.get(i));
                }
            }
            data.bosses = null;
        }

        boolean needSave = false;
        
        // Populate Boss 1-20
        if (data.bosses_1_20.size() < 20) {
            // Only the missing tail is generated, starting at boss currentSize + 1, so entries
            // from the file keep their positions. A list of 15 gets bosses 16 to 20 appended, and
            // a list longer than 20 is left as it is.
            int currentSize = data.bosses_1_20.size();
            for (int i = currentSize + 1; i <= 20; i++) {
                // Interpolate from Boss 1 (250 HP, 4.6 DMG, 57 CD, 31% Dodge) to Boss 20 (~396 HP, 35.0 DMG, 10 CD, 50% Dodge)
                double hp = 250 + (i - 1) * 7.6923076923076925; 
                double damage = 3.0 + i * 1.6;
                double speed = 1.0 + i * 0.02;
                // 60 - 3i falls below the floor from boss 17 on (60 - 51 = 9), so bosses 17 to 20
                // all get 10.
                int skillCooldown = Math.max(10, 60 - i * 3);
                double dodgeChance = Math.min(0.8, 0.3 + i * 0.01);
                data.bosses_1_20.add(new BossConfigData(hp, damage, speed, skillCooldown, dodgeChance, true, true));
            }
            needSave = true;
        }

        // Populate Boss 21-40
        if (data.bosses_21_40.size() < 20) {
            int currentSize = data.bosses_21_40.size();
            // Boss numbers continue from 21 + currentSize, and each stat is offset by i - 21. For
            // example, boss 30 gets hp 1900, damage 57, speed 1.335, cooldown 16 and dodge 0.535,
            // and the cooldown reaches its floor of 8 at boss 38.
            for (int i = currentSize + 21; i <= 40; i++) {
                // Interpolate from Boss 21 (1000 HP, 30.0 DMG, 25 CD, 40% Dodge) to Boss 40 (2900 HP, 87.0 DMG, 8 CD, 68.5% Dodge)
                double hp = 1000 + (i - 21) * 100.0;
                double damage = 30.0 + (i - 21) * 3.0;
                double speed = 1.2 + (i - 21) * 0.015;
                int skillCooldown = Math.max(8, 25 - (i - 21));
                double dodgeChance = Math.min(0.9, 0.4 + (i - 21) * 0.015);
                data.bosses_21_40.add(new BossConfigData(hp, damage, speed, skillCooldown, dodgeChance, true, true));
            }
            needSave = true;
        }

        // The file is rewritten only when defaults were generated. A complete file is left as
        // written, and a migration that leaves no gaps is applied in memory but not saved.
        if (needSave) {
            saveConfig(data);
        }

        populateLists(data);
    }

    /**
     * Overwrites the whole file with pretty-printed JSON; write errors are printed and otherwise
     * ignored, and the in-memory values stay in use.
     */
    public static void saveConfig(ConfigData data) {
        try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
            GSON.toJson(data, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * All seven lists are cleared first so a reload does not append a second copy, and bosses_1_20
     * is walked before bosses_21_40 so list order follows boss number.
     */
    private static void populateLists(ConfigData data) {
        BOSS_HP.clear();
        BOSS_DAMAGE.clear();
        BOSS_SPEED.clear();
        SKILL_COOLDOWN.clear();
        DODGE_CHANCE.clear();
        ENABLE_SOULLIKE.clear();
        ENABLE_EPIC_FIGHT_SKILLS.clear();

        for (BossConfigData boss : data.bosses_1_20) {
            BOSS_HP.add(boss.hp);
            BOSS_DAMAGE.add(boss.damage);
            BOSS_SPEED.add(boss.speed);
            SKILL_COOLDOWN.add(boss.skill_cooldown);
            DODGE_CHANCE.add(boss.dodge_chance);
            ENABLE_SOULLIKE.add(boss.soul_like_mechanics);
            ENABLE_EPIC_FIGHT_SKILLS.add(boss.epic_fight_skills);
        }

        for (BossConfigData boss : data.bosses_21_40) {
            BOSS_HP.add(boss.hp);
            BOSS_DAMAGE.add(boss.damage);
            BOSS_SPEED.add(boss.speed);
            SKILL_COOLDOWN.add(boss.skill_cooldown);
            DODGE_CHANCE.add(boss.dodge_chance);
            ENABLE_SOULLIKE.add(boss.soul_like_mechanics);
            ENABLE_EPIC_FIGHT_SKILLS.add(boss.epic_fight_skills);
        }
    }
}
