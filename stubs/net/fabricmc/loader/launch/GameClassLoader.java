// Stand-in for the Fabric loader's class loader: it defines the game, the Fabric API, Brigadier
// and the mods itself (child first), each run through Mixin's transformer; everything else comes
// from the parent.
package net.fabricmc.loader.launch;

import java.io.IOException;
import java.io.InputStream;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class GameClassLoader extends ClassLoader {
    /**
     * Classes are claimed by name prefix alone, unlike the Fabric loader, which goes by where the
     * class file lies.
     */
    private static final String[] OWN_PACKAGES = {"net.minecraft.", "net.fabricmc.api.", "net.fabricmc.fabric.", "com.mojang.", "com.example."};

    private final IMixinTransformer transformer;

    GameClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super(parent);
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isOwn(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes = transformer.transformClassBytes(name, name, readClass(getParent(), name));
                // Defined without a code source, unlike the Fabric loader, which passes the jar's
                // code source.
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    static byte[] readClass(ClassLoader loader, String name) throws ClassNotFoundException {
        try (InputStream input = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (input == null) {
                throw new ClassNotFoundException(name);
            }
            return input.readAllBytes();
        } catch (IOException exception) {
            throw new ClassNotFoundException(name, exception);
        }
    }

    private static boolean isOwn(String name) {
        for (String prefix : OWN_PACKAGES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
