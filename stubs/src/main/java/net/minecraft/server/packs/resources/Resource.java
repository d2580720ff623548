// Stand-in for Minecraft's Resource (host): a resource that can be opened as a stream.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
    private final IoSupplier<InputStream> opener;

    public Resource(IoSupplier<InputStream> opener) { this.opener = opener; }
    /** open */
    public InputStream m_215507_() throws IOException { return opener.get(); }
}
