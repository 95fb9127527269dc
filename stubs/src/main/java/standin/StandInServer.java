// Stand-in server host (not a real server): runs ProgressionEnchant for the tests and tries.
package standin;

/*
 * Host actions for test writers (everything else is the Bukkit API as the plugin sees it):
 *   StandInServer.start(dataFolder)       Bukkit.setServer, ProgressionAPI's custom item service, then the
 *                                         plugin from plugin.yml: onLoad, commands, onEnable
 *   server.stop()                         disables the plugins (onDisable, tasks, services, listeners)
 *   server.plugin(), world(), console(), customItems(), logLines(), player(name)
 *   server.addPlayer(name)                joins a player (PlayerJoinEvent); setOp / grantPermission
 *   server.joinTeam(name, team)           puts a player's name into a scoreboard team
 *   player.chat("/pe reload")             PlayerCommandPreprocessEvent, then the command
 *   player.breakBlock(block)              BlockBreakEvent, then drops (main-hand tool) and AIR
 *   player.selectSlot(i), rightClick()    PlayerItemHeldEvent / PlayerInteractEvent (main hand)
 *   player.messages(), openedBooks()      what the player was sent / shown
 *   world.spawnMob(location)              a LivingEntity; living.damage(x, source, cause), setKiller(p)
 *   server.craft(player, grid9)           3x3 grid -> CraftingInventory (recipe match, PrepareItemCraftEvent)
 *   server.openAnvil(player), prepareAnvil(anvil), takeAnvilResult(player, anvil)
 *   server.tick(n), callEvent(event), dispatchCommand(sender, line)
 * Exceptions in listeners, tasks and commands are logged (SEVERE/WARNING in logLines()), as a server does.
 */

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import de.branotor.progressionapi.item.CustomItemService;
import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.PluginCommandYamlParser;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.Scoreboard;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server {
    private final List<String> logLines = new ArrayList<>();
    private final Logger logger = newLogger("");
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final StandInServicesManager servicesManager = new StandInServicesManager();
    private final StandInCustomItemService customItems = new StandInCustomItemService();
    private final StandInConsole console = new StandInConsole();
    private final StandInWorld world = new StandInWorld("world");
    private final Map<String, String> teams = new HashMap<>();
    private final Scoreboard scoreboard = entry -> teams.containsKey(entry) ? () -> teams.get(entry) : null;
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private JavaPlugin plugin;

    private StandInServer() {}

    public static StandInServer start(File dataFolder) {
        StandInServer server = new StandInServer();
        Bukkit.setServer(server);
        // ProgressionAPI as far as ProgressionEnchant needs it: it offers the custom item service.
        JavaPlugin api = new JavaPlugin() {
            @Override
            public void onEnable() {
                getServer().getServicesManager().register(CustomItemService.class, server.customItems, this, ServicePriority.Normal);
            }
        };
        server.setUp(api, new PluginDescriptionFile("ProgressionAPI", "1.0", api.getClass().getName()),
                new File(dataFolder.getAbsoluteFile().getParentFile(), "ProgressionAPI"));
        server.pluginManager.enablePlugin(api);
        server.plugin = server.load(dataFolder);
        server.pluginManager.enablePlugin(server.plugin);
        return server;
    }

    public void stop() {
        List<Plugin> plugins = new ArrayList<>(pluginManager.plugins());
        for (int i = plugins.size() - 1; i >= 0; i--) pluginManager.disablePlugin(plugins.get(i));
    }

    // plugin.yml from the classpath: main class, commands (usage, permission), permission defaults.
    @SuppressWarnings("unchecked")
    private JavaPlugin load(File dataFolder) {
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("plugin.yml not found on the classpath");
            String yml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            PluginDescriptionFile description = new PluginDescriptionFile(new StringReader(yml));
            Map<String, Object> raw = new Yaml().load(yml);
            if (raw.get("permissions") instanceof Map<?, ?> perms) {
                perms.forEach((name, props) -> {
                    Object def = props instanceof Map<?, ?> m ? m.get("default") : null;
                    if (def != null) permissionDefaults.put(String.valueOf(name), String.valueOf(def).toLowerCase(Locale.ROOT));
                });
            }
            // Unlike a server, the main class comes from the host's own class loader, and depend
            // and softdepend entries are not checked.
            JavaPlugin p = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
            setUp(p, description, dataFolder);
            String prefix = description.getName().toLowerCase(Locale.ROOT) + ":";
            for (Command c : PluginCommandYamlParser.parse(p)) {
                // Only the name and its "plugin:" prefixed form are registered, so aliases from
                // plugin.yml never resolve here, unlike in a server's command map.
                commands.put(c.getName().toLowerCase(Locale.ROOT), (PluginCommand) c);
                commands.put(prefix + c.getName().toLowerCase(Locale.ROOT), (PluginCommand) c);
            }
            p.onLoad();
            return p;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the plugin", e);
        }
    }

    private void setUp(JavaPlugin p, PluginDescriptionFile description, File dataFolder) {
        call(p, "init", this, description, dataFolder, newLogger("[" + description.getName() + "] "));
    }

    // JavaPlugin's init and setEnabled are not public API; the host reaches them as the server's loader would.
    static void call(Plugin p, String method, Object... args) {
        for (Method m : JavaPlugin.class.getDeclaredMethods()) {
            if (!m.getName().equals(method)) continue;
            try {
                m.setAccessible(true);
                m.invoke(p, args);
                return;
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException r) throw r;
                if (e.getCause() instanceof Error err) throw err;
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("JavaPlugin." + method + " not found");
    }

    // Printed as "[Plugin] msg" (level first unless INFO) and kept for logLines().
    private Logger newLogger(String prefix) {
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        SimpleFormatter formatter = new SimpleFormatter();
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                String line = (r.getLevel() == Level.INFO ? "" : r.getLevel().getName() + " ") + prefix + formatter.formatMessage(r);
                logLines.add(line);
                System.out.println(line);
                if (r.getThrown() != null) r.getThrown().printStackTrace(System.out);
            }

            @Override public void flush() {}
            @Override public void close() {}
        });
        return log;
    }

    String permissionDefault(String permission) { return permissionDefaults.getOrDefault(permission, "op"); }

    Scoreboard scoreboard() { return scoreboard; }

    // --- host accessors ---
    public JavaPlugin plugin() { return plugin; }
    public StandInWorld world() { return world; }
    public StandInConsole console() { return console; }
    public StandInCustomItemService customItems() { return customItems; }
    public List<String> logLines() { return logLines; }
    public StandInPlayer player(String name) { return players.get(name); }

    // --- host actions ---
    public StandInPlayer addPlayer(String name) {
        StandInPlayer p = new StandInPlayer(this, name, new Location(world, 0.5, 64, 0.5));
        players.put(name, p);
        world.add(p);
        // Unlike a server, no login events such as PlayerLoginEvent come before the join.
        callEvent(new PlayerJoinEvent(p, "§e" + name + " joined the game"));
        return p;
    }

    public void joinTeam(String entry, String team) { teams.put(entry, team); }

    public void tick(int ticks) { scheduler.tick(ticks); }

    public <T extends Event> T callEvent(T event) {
        pluginManager.callEvent(event);
        return event;
    }

    // Opens a workbench with the grid (row by row), sets the result of the first matching shaped recipe
    // (also mirrored; ingredients match by material), then fires PrepareItemCraftEvent.
    public CraftingInventory craft(Player player, ItemStack[] grid) {
        StandInInventory.Crafting inv = new StandInInventory.Crafting();
        inv.setMatrix(grid);
        player.openInventory(inv);
        for (Recipe r : recipes.values()) {
            // Unlike a server, shapeless and other recipe kinds never match here.
            if (r instanceof ShapedRecipe s && (matches(s, inv.getMatrix(), false) || matches(s, inv.getMatrix(), true))) {
                inv.recipe = s;
                inv.setResult(s.getResult());
                break;
            }
        }
        callEvent(new PrepareItemCraftEvent(inv, player.getOpenInventory(), false));
        return inv;
    }

    private static boolean matches(ShapedRecipe r, ItemStack[] grid, boolean mirror) {
        String[] shape = r.getShape();
        int w = 0;
        for (String row : shape) w = Math.max(w, row.length());
        for (int dy = 0; dy + shape.length <= 3; dy++) {
            for (int dx = 0; dx + w <= 3; dx++) {
                if (matchesAt(r.getIngredientMap(), shape, w, grid, dx, dy, mirror)) return true;
            }
        }
        return false;
    }

    private static boolean matchesAt(Map<Character, ItemStack> ingredients, String[] shape, int w, ItemStack[] grid,
                                     int dx, int dy, boolean mirror) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                ItemStack want = null;
                int sr = row - dy, sc = col - dx;
                if (sr >= 0 && sr < shape.length && sc >= 0 && sc < w) {
                    if (mirror) sc = w - 1 - sc;
                    if (sc < shape[sr].length()) want = ingredients.get(shape[sr].charAt(sc));
                }
                ItemStack have = grid[row * 3 + col];
                boolean empty = have == null || have.getType().isAir();
                if (want == null ? !empty : empty || have.getType() != want.getType()) return false;
            }
        }
        return true;
    }

    // Opens an empty anvil for the player (slots 0, 1 inputs, 2 result).
    public AnvilInventory openAnvil(Player player) {
        StandInInventory.Anvil inv = new StandInInventory.Anvil();
        player.openInventory(inv);
        return inv;
    }

    // After the inputs were put in: PrepareAnvilEvent with the current result, whose result is then shown.
    public void prepareAnvil(AnvilInventory inv) {
        // A server computes the vanilla repair or combine result before firing this event; here
        // the event gets whatever result is already in slot 2, which is null if none was set.
        PrepareAnvilEvent e = callEvent(new PrepareAnvilEvent(((StandInInventory) inv).view, inv.getResult()));
        inv.setResult(e.getResult());
    }

    // A click on the result slot (raw 2); unless cancelled the plain take: the result goes to an empty
    // cursor and one of each input is consumed. Returns the cursor item afterwards.
    public ItemStack takeAnvilResult(Player player, AnvilInventory inv) {
        InventoryClickEvent e = callEvent(new InventoryClickEvent(((StandInInventory) inv).view,
                InventoryType.SlotType.RESULT, 2, ClickType.LEFT, InventoryAction.PICKUP_ALL));
        ItemStack result = inv.getResult();
        if (!e.isCancelled() && result != null && player.getItemOnCursor().getType().isAir()) {
            player.setItemOnCursor(result);
            inv.setResult(null);
            // Unlike vanilla, no experience levels are charged, and exactly one item of each input
            // goes, whatever amount a repair would need.
            for (int slot = 0; slot < 2; slot++) {
                ItemStack input = inv.getItem(slot);
                if (input == null) continue;
                if (input.getAmount() <= 1) inv.setItem(slot, null);
                else input.setAmount(input.getAmount() - 1);
            }
        }
        return player.getItemOnCursor();
    }

    // --- Server ---
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public ServicesManager getServicesManager() { return servicesManager; }
    @Override public Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }
    @Override public Logger getLogger() { return logger; }

    @Override
    public boolean addRecipe(Recipe recipe) {
        NamespacedKey key = ((Keyed) recipe).getKey();
        if (recipes.containsKey(key)) return false;
        recipes.put(key, recipe);
        return true;
    }

    @Override public boolean removeRecipe(NamespacedKey key) { return recipes.remove(key) != null; }
    @Override public Recipe getRecipe(NamespacedKey key) { return recipes.get(key); }
    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }
    @Override public StandInConsole getConsoleSender() { return console; }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] args = commandLine.split(" ");
        String label = args[0].toLowerCase(Locale.ROOT);
        PluginCommand command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            command.execute(sender, label, Arrays.copyOfRange(args, 1, args.length));
        } catch (Throwable ex) {
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + label + "' in plugin "
                    + command.getPlugin().getDescription().getFullName(), ex);
        }
        return true;
    }

    // Console: each line of stdin is a command of the console, then one tick; "stop" or the end of input
    // disables the plugin and exits.
    public static void main(String[] args) throws IOException {
        StandInServer server = start(new File(args.length > 0 ? args[0] : "run/plugins/ProgressionEnchant"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.startsWith("/")) line = line.substring(1);
            if (line.equals("stop")) break;
            if (!line.isEmpty()) server.dispatchCommand(server.console, line);
            server.tick(1);
        }
        server.stop();
    }
}
