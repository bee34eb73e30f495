// Stand-in for Minecraft's MinecraftServer (intermediary names): a world folder and a MOTD.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.class_5218;

public class MinecraftServer {
    private final Path worldDir;
    private final String motd;

    public MinecraftServer(Path worldDir, String motd) {
        this.worldDir = worldDir;
        this.motd = motd;
    }

    /** The world's save path: the world folder resolved by the given save path. */
    public Path method_27050(class_5218 savePath) {
        return worldDir.resolve(savePath.getRelativePath());
    }

    /** The server's MOTD. */
    public String method_3818() {
        return motd;
    }
}
