// Stand-in for Minecraft's StructurePlaceSettings (host): only the members this project calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

public class StructurePlaceSettings {
    private Rotation rotation = Rotation.NONE;
    private Mirror mirror = Mirror.NONE;
    private boolean ignoreEntities;
    private final List<StructureProcessor> processors = new ArrayList<>();

    public StructurePlaceSettings m_74379_(Rotation r) { rotation = r; return this; }
    public StructurePlaceSettings m_74377_(Mirror m) { mirror = m; return this; }
    public StructurePlaceSettings m_74392_(boolean ignore) { ignoreEntities = ignore; return this; }
    public StructurePlaceSettings m_74383_(StructureProcessor p) { processors.add(p); return this; }
    public Rotation m_74404_() { return rotation; }
    public Mirror m_74401_() { return mirror; }
    public boolean m_74408_() { return ignoreEntities; }
    public List<StructureProcessor> m_74411_() { return processors; }
}
