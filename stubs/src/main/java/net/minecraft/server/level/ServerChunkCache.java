// Stand-in for Minecraft's ServerChunkCache (host): every chunk is there; one generator without generation.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * getChunkNow always builds a new chunk here, whereas Minecraft's returns only an already loaded
 * chunk, else null.
 */
public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator = new ChunkGenerator();
    private final ChunkGeneratorStructureState structureState = new ChunkGeneratorStructureState();
    private final RandomState randomState = new RandomState();

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    /** getChunkNow */
    public ChunkAccess m_7131_(int x, int z) { return new ChunkAccess(level, new ChunkPos(x, z)); }
    public ChunkGenerator m_8481_() { return generator; }
    public ChunkGeneratorStructureState m_255415_() { return structureState; }
    public RandomState m_214994_() { return randomState; }
}
