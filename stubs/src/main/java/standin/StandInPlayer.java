// Stand-in server host (not a real server): runs ProgressionEnchant for the tests and tries.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.scoreboard.Scoreboard;

public final class StandInPlayer extends StandInLivingEntity implements Player {
    private final StandInServer server;
    private final StandInPlayerInventory inventory = new StandInPlayerInventory();
    private final StandInInventory enderChest = new StandInInventory(27);
    private final Set<String> granted = new HashSet<>();
    private final List<ItemStack> openedBooks = new ArrayList<>();
    private final StandInView ownView;
    private StandInView openView;
    private GameMode gameMode = GameMode.SURVIVAL;
    private ItemStack cursor;
    private boolean sneaking, sprinting;

    StandInPlayer(StandInServer server, String name, Location location) {
        super(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), location);
        this.server = server;
        this.ownView = new StandInView(this, inventory, inventory);
    }

    // Granted explicitly, or by the permission's default in plugin.yml (undeclared ones: op only).
    @Override
    public boolean hasPermission(String name) {
        if (granted.contains(name)) return true;
        return switch (server.permissionDefault(name)) {
            case "true" -> true;
            case "false" -> false;
            // Only the literal "not op" lands here; spellings that Bukkit also reads as not-op,
            // such as "notop" or "!op", fall to the default branch and mean op.
            case "not op" -> !isOp();
            default -> isOp();
        };
    }

    // Host action: give the player a permission.
    public void grantPermission(String name) { granted.add(name); }

    @Override public StandInPlayerInventory getInventory() { return inventory; }
    @Override public Inventory getEnderChest() { return enderChest; }
    @Override public GameMode getGameMode() { return gameMode; }
    /**
     * Unlike a server, this fires no PlayerGameModeChangeEvent.
     */
    @Override public void setGameMode(GameMode mode) { this.gameMode = mode; }
    @Override public InventoryView getOpenInventory() { return openView != null ? openView : ownView; }

    @Override
    public InventoryView openInventory(Inventory inv) {
        // Unlike a server, this fires no InventoryOpenEvent, and it replaces an already open view
        // without an InventoryCloseEvent.
        openView = new StandInView(this, inv, inventory);
        ((StandInInventory) inv).view = openView;
        return openView;
    }

    /**
     * Unlike a server, this fires no InventoryCloseEvent and keeps the cursor item instead of
     * returning it to the player.
     */
    @Override public void closeInventory() { openView = null; }
    @Override public ItemStack getItemOnCursor() { return cursor != null ? cursor : new ItemStack(Material.AIR); }
    @Override public void setItemOnCursor(ItemStack item) { cursor = item == null || item.getType().isAir() ? null : item.clone(); }

    @Override public boolean isOnline() { return true; }
    @Override public void updateInventory() {}
    @Override public Scoreboard getScoreboard() { return server.scoreboard(); }
    @Override public boolean isSneaking() { return sneaking; }
    @Override public void setSneaking(boolean sneak) { this.sneaking = sneak; }
    @Override public boolean isSprinting() { return sprinting; }
    @Override public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }

    // Shows the book as the client would (printed) and keeps it (openedBooks()).
    @Override
    public void openBook(ItemStack book) {
        openedBooks.add(book);
        BookMeta meta = (BookMeta) book.getItemMeta();
        System.out.println("[book for " + getName() + "] " + ChatColor.stripColor(meta.getTitle()) + " by " + ChatColor.stripColor(meta.getAuthor()));
        List<String> pages = meta.getPages();
        for (int i = 0; i < pages.size(); i++) System.out.println("  page " + (i + 1) + ": " + ChatColor.stripColor(pages.get(i)));
    }

    public List<ItemStack> openedBooks() { return openedBooks; }

    // "/cmd ..." fires PlayerCommandPreprocessEvent, then runs the command unless cancelled.
    @Override
    public void chat(String msg) {
        if (!msg.startsWith("/")) {
            // Unlike a server, this fires no AsyncPlayerChatEvent, so chat listeners never run.
            System.out.println("<" + getName() + "> " + msg);
            return;
        }
        PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(this, msg);
        Bukkit.getPluginManager().callEvent(e);
        if (!e.isCancelled()) server.dispatchCommand(this, e.getMessage().substring(1));
    }

    // BlockBreakEvent; unless cancelled the drops for the main-hand tool (if isDropItems) and AIR.
    @Override
    public boolean breakBlock(Block block) {
        if (block.getType().isAir()) return false;
        BlockBreakEvent e = new BlockBreakEvent(block, this);
        Bukkit.getPluginManager().callEvent(e);
        if (e.isCancelled()) return false;
        if (e.isDropItems()) {
            for (ItemStack drop : block.getDrops(inventory.getItemInMainHand())) block.getWorld().dropItemNaturally(block.getLocation(), drop);
        }
        // Unlike a server, this never drops the event's experience.
        block.setType(Material.AIR);
        return true;
    }

    // Host action: change the held hotbar slot (PlayerItemHeldEvent, then the change unless cancelled).
    public void selectSlot(int slot) {
        PlayerItemHeldEvent e = new PlayerItemHeldEvent(this, inventory.getHeldItemSlot(), slot);
        Bukkit.getPluginManager().callEvent(e);
        if (!e.isCancelled()) inventory.setHeldItemSlot(slot);
    }

    // Host action: right click into the air with the main-hand item (PlayerInteractEvent).
    public PlayerInteractEvent rightClick() {
        ItemStack item = inventory.getItem(inventory.getHeldItemSlot());
        PlayerInteractEvent e = new PlayerInteractEvent(this, Action.RIGHT_CLICK_AIR, item, null, BlockFace.SELF, EquipmentSlot.HAND);
        Bukkit.getPluginManager().callEvent(e);
        return e;
    }
}
