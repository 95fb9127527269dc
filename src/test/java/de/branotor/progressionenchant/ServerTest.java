package de.branotor.progressionenchant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/** Each test starts the stand-in server with the plugin in a fresh data folder and one op player. */
public abstract class ServerTest {
    @TempDir
    protected Path dir;
    protected StandInServer server;
    protected StandInPlayer player;

    @BeforeEach
    void startServer() {
        server = StandInServer.start(dir.resolve("plugins/ProgressionEnchant").toFile());
        player = server.addPlayer("Alex");
        player.setOp(true);
    }

    @AfterEach
    void stopServer() {
        server.stop();
        // A listener, task or command that threw is logged as SEVERE by the host.
        assertEquals(List.of(), server.logLines().stream().filter(l -> l.startsWith("SEVERE")).toList());
    }

    /** A ProgressionTools tool: any key in the progressiontools namespace marks it. */
    protected static ItemStack ptTool(Material type, int toolLevel) {
        ItemStack item = new ItemStack(type);
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(new NamespacedKey("progressiontools", "tool_level"), PersistentDataType.INTEGER, toolLevel);
        item.setItemMeta(meta);
        return item;
    }

    /** Inputs in, PrepareAnvilEvent, then the tick in which the listeners set the result. */
    protected AnvilInventory prepared(ItemStack left, ItemStack right) {
        AnvilInventory a = server.openAnvil(player);
        a.setItem(0, left);
        a.setItem(1, right);
        server.prepareAnvil(a);
        server.tick(1);
        return a;
    }

    protected ItemStack result(ItemStack left, ItemStack right) {
        return prepared(left, right).getResult();
    }
}
