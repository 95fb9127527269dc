/*
 * Bukkit plugin entry point that builds all of ProgressionEnchant's runtime wiring in onEnable and
 * tears down its published services in onDisable. Enabling runs in a fixed order: it sets the
 * static INSTANCE, writes the default config, loads every config through ConfigManager, publishes
 * the enchant API and tutorial provider as Bukkit services, optionally hooks into the
 * ProgressionAPI custom item service, and only then registers listeners, recipes and the pe
 * command. Because configs are loaded before any listener or recipe is created, those parts can
 * read settings during their own setup. The YAML getters at the end simply delegate to the
 * ConfigManager and return nothing useful before onEnable has run.
 */
package de.branotor.progressionenchant;

import de.branotor.progressionapi.enchant.ProgressionEnchantAPI;
import de.branotor.progressionapi.item.CustomItemProvider;
import de.branotor.progressionapi.item.CustomItemServices;
import de.branotor.progressionapi.tutorial.TutorialProvider;
import de.branotor.progressionenchant.api.impl.ProgressionEnchantApiImpl;
import de.branotor.progressionenchant.armorenchant.listener.ArmorEnchantAnvilApplyListener;
import de.branotor.progressionenchant.armorenchant.listener.ArmorEnchantEffectsListener;
import de.branotor.progressionenchant.armorenchant.listener.ArmorEnchantItemSyncListener;
import de.branotor.progressionenchant.armorenchant.recipe.ArmorEnchantBookRecipe;
import de.branotor.progressionenchant.bridge.ProgressionEnchantCustomItemProvider;
import de.branotor.progressionenchant.command.DebugCommand;
import de.branotor.progressionenchant.command.PeTabCompleter;
import de.branotor.progressionenchant.config.ConfigManager;
import de.branotor.progressionenchant.listener.BookAssembleListener;
import de.branotor.progressionenchant.luckydrop.listener.LuckyDropAnvilApplyListener;
import de.branotor.progressionenchant.luckydrop.listener.LuckyDropListener;
import de.branotor.progressionenchant.luckydrop.listener.LuckyDropPageInteractListener;
import de.branotor.progressionenchant.luckydrop.listener.LuckyDropPageSyncListener;
import de.branotor.progressionenchant.luckydrop.recipe.LuckyDropBookRecipe;
import de.branotor.progressionenchant.luckydrop.recipe.LuckyDropPageRecipe;
import de.branotor.progressionenchant.mending.listener.ArmorMendingListener;
import de.branotor.progressionenchant.mending.listener.BookPageInteractListener;
import de.branotor.progressionenchant.mending.listener.MendingAnvilApplyListener;
import de.branotor.progressionenchant.mending.listener.PostUpgradeFixListener;
import de.branotor.progressionenchant.mending.listener.ToolMendingListener;
import de.branotor.progressionenchant.mending.recipe.BookPageRecipe;
import de.branotor.progressionenchant.mending.recipe.MendingBookRecipe;
import de.branotor.progressionenchant.nachwuchs.listener.NachwuchsAnvilApplyListener;
import de.branotor.progressionenchant.nachwuchs.listener.NachwuchsListener;
import de.branotor.progressionenchant.nachwuchs.listener.NachwuchsPageInteractListener;
import de.branotor.progressionenchant.nachwuchs.listener.NachwuchsPageSyncListener;
import de.branotor.progressionenchant.nachwuchs.recipe.NachwuchsBookRecipe;
import de.branotor.progressionenchant.nachwuchs.recipe.NachwuchsPageRecipe;
import de.branotor.progressionenchant.silktouch.listener.SilkTouchAnvilApplyListener;
import de.branotor.progressionenchant.silktouch.listener.SilkTouchListener;
import de.branotor.progressionenchant.silktouch.listener.SilkTouchPageInteractListener;
import de.branotor.progressionenchant.silktouch.listener.SilkTouchPageSyncListener;
import de.branotor.progressionenchant.silktouch.recipe.SilkTouchBookRecipe;
import de.branotor.progressionenchant.silktouch.recipe.SilkTouchPageRecipe;
import de.branotor.progressionenchant.sync.ProgressionToolsUpgradeCarryListener;
import de.branotor.progressionenchant.sync.PtCommandHookListener;
import de.branotor.progressionenchant.sync.ToolSyncListener;
import de.branotor.progressionenchant.timber.listener.TimberAnvilApplyListener;
import de.branotor.progressionenchant.timber.listener.TimberListener;
import de.branotor.progressionenchant.timber.listener.TimberPageInteractListener;
import de.branotor.progressionenchant.timber.listener.TimberPageSyncListener;
import de.branotor.progressionenchant.timber.recipe.TimberBookRecipe;
import de.branotor.progressionenchant.timber.recipe.TimberPageRecipe;
import de.branotor.progressionenchant.tutorial.ProgressionEnchantTutorialProviderApi;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    /**
     * Assigned as the first step of onEnable, so it is null until the plugin is enabled; code
     * reaching the plugin statically must not run earlier.
     */
    public static Main INSTANCE;

    /**
     * Created and filled in onEnable; configs() and every convenience getter below dereference or
     * return it, so they fail or return null if called before enabling.
     */
    private ConfigManager configs;

    // ProgressionEnchant API
    private ProgressionEnchantAPI apiService;

    // Tutorial provider
    private TutorialProvider tutorialProvider;

    // CustomItem provider (optional)
    private CustomItemProvider customItemProvider;

    @Override
    public void onEnable() {
        // Set before anything else so that objects created later in this method can already reach
        // the plugin through INSTANCE.
        INSTANCE = this;

        // Copies the bundled config.yml into the data folder only when no file exists there yet,
        // so ConfigManager has something to load on first start.
        saveDefaultConfig();

        this.configs = new ConfigManager(this);
        // Must complete before the listener and recipe registrations below, which come after it on
        // purpose.
        this.configs.loadAll();

        // === ProgressionEnchant-API bereitstellen ===
        this.apiService = new ProgressionEnchantApiImpl();
        // Registered under the interface type with Normal priority so other plugins can look it up
        // through the ServicesManager; onDisable removes it again through unregisterAll.
        Bukkit.getServicesManager().register(ProgressionEnchantAPI.class, apiService, this, ServicePriority.Normal);

        // === ProgressionAPI Tutorial Provider registrieren ===
        this.tutorialProvider = new ProgressionEnchantTutorialProviderApi(this);
        // Same pattern as the API service; it is also covered by unregisterAll on disable.
        Bukkit.getServicesManager().register(TutorialProvider.class, tutorialProvider, this, ServicePriority.Normal);


        // === ProgressionAPI CustomItemService Provider registrieren (falls vorhanden) ===
        CustomItemServices.get().ifPresent(svc -> {
            // Runs only when the custom item service is present; otherwise customItemProvider
            // stays null, and onDisable relies on that null check to skip unregistering.
            this.customItemProvider = new ProgressionEnchantCustomItemProvider();
            // The provider is registered with priority value 50 on the external service.
            svc.registerProvider(this.customItemProvider, 50);
            getLogger().info("ProgressionAPI CustomItemService: Provider registriert (progressionenchant:...) ");
        });

        // === Listener nach Config-Load registrieren ===

        // Buch-Seite (Mending) öffnen / größe
        Bukkit.getPluginManager().registerEvents(new BookPageInteractListener(), this);

        // Zusammensetzen aus Seiten (wenn Enchant im Ambossslot)
        Bukkit.getPluginManager().registerEvents(new MendingAnvilApplyListener(), this);

        // XP -> Haltbarkeit
        Bukkit.getPluginManager().registerEvents(new ToolMendingListener(), this);
        // Armor gets its own XP-to-durability listener next to the tool one; both are registered
        // independently.
        Bukkit.getPluginManager().registerEvents(new ArmorMendingListener(), this);

        // ProgressionUpgrades Fix nach Progression-Update
        Bukkit.getPluginManager().registerEvents(new PostUpgradeFixListener(), this);


        // === Rezepte registrieren ===
        BookPageRecipe.register(this);
        // Recipes are registered after the mending listeners; each register call receives this
        // plugin instance.
        MendingBookRecipe.register(this);

        // === Lucky Drop ===
        // Seite öffnen / größe
        Bukkit.getPluginManager().registerEvents(new LuckyDropPageInteractListener(), this);

        // Sync von Seite -> Buch
        Bukkit.getPluginManager().registerEvents(new LuckyDropPageSyncListener(), this);

        // Zusammensetzen aus Seiten (wenn Enchant im Ambossslot)
        Bukkit.getPluginManager().registerEvents(new LuckyDropAnvilApplyListener(), this);

        // Drop-Logik
        Bukkit.getPluginManager().registerEvents(new LuckyDropListener(), this);

        // Rezepte
        LuckyDropPageRecipe.register(this);
        // The Lucky Drop block, like Silk Touch, Timber and Nachwuchs after it, repeats one
        // pattern: page interaction, page-to-book sync, anvil apply, effect logic, then the page
        // recipe followed by the book recipe.
        LuckyDropBookRecipe.register(this);

        // === Silk Touch (Vorsichtige Ernte) ===
        // Seite öffnen / größe
        Bukkit.getPluginManager().registerEvents(new SilkTouchPageInteractListener(), this);

        // Sync von Seite -> Buch
        Bukkit.getPluginManager().registerEvents(new SilkTouchPageSyncListener(), this);

        // Zusammensetzen aus Seiten (wenn Enchant im Ambossslot)
        Bukkit.getPluginManager().registerEvents(new SilkTouchAnvilApplyListener(), this);

        // Abbau-Logik
        Bukkit.getPluginManager().registerEvents(new SilkTouchListener(), this);

        // Rezepte
        SilkTouchPageRecipe.register(this);
        // Silk Touch is the enchant exposed as CAREFUL_HARVEST through the API.
        SilkTouchBookRecipe.register(this);


        // === Timber ===
        // Seite öffnen / größe
        Bukkit.getPluginManager().registerEvents(new TimberPageInteractListener(), this);

        // Sync von Seite -> Buch
        Bukkit.getPluginManager().registerEvents(new TimberPageSyncListener(), this);

        // Zusammensetzen aus Seiten (wenn Enchant im Ambossslot)
        Bukkit.getPluginManager().registerEvents(new TimberAnvilApplyListener(), this);

        // Abbau-Logik
        Bukkit.getPluginManager().registerEvents(new TimberListener(), this);

        // Rezepte
        TimberPageRecipe.register(this);
        // Timber follows the same listener and recipe sequence as the blocks above.
        TimberBookRecipe.register(this);




        // === Nachwuchs ===
        // Seite öffnen / größe
        Bukkit.getPluginManager().registerEvents(new NachwuchsPageInteractListener(), this);

        // Sync von Seite -> Buch
        Bukkit.getPluginManager().registerEvents(new NachwuchsPageSyncListener(), this);

        // Zusammensetzen aus Seiten (wenn Enchant im Ambossslot)
        Bukkit.getPluginManager().registerEvents(new NachwuchsAnvilApplyListener(), this);

        // Nachwuchs-Logik
        Bukkit.getPluginManager().registerEvents(new NachwuchsListener(), this);

        // Rezepte
        NachwuchsPageRecipe.register(this);
        // Nachwuchs is the last of the page-based enchants to be registered.
        NachwuchsBookRecipe.register(this);


        // === Armor Enchant ===
        Bukkit.getPluginManager().registerEvents(new ArmorEnchantAnvilApplyListener(), this);
        // Unlike the page-based enchants, armor enchant registers item sync and effect listeners
        // and only a book recipe, with no page recipe or page listeners.
        Bukkit.getPluginManager().registerEvents(new ArmorEnchantItemSyncListener(), this);
        Bukkit.getPluginManager().registerEvents(new ArmorEnchantEffectsListener(), this);
        // Only a book recipe exists for the armor enchant.
        ArmorEnchantBookRecipe.register(this);

        // === Buch zusammensetzen ===
        Bukkit.getPluginManager().registerEvents(new BookAssembleListener(), this);

        // === ProgressionTools Sync (PDC -> Lore) ===
        Bukkit.getPluginManager().registerEvents(new ToolSyncListener(), this);
        // Together with ToolSyncListener and the upgrade carry listener, these keep
        // ProgressionTools items in step with the enchant data stored on them.
        Bukkit.getPluginManager().registerEvents(new PtCommandHookListener(), this);
        // Registered last among the listeners, after every enchant's own listeners.
        Bukkit.getPluginManager().registerEvents(new ProgressionToolsUpgradeCarryListener(), this);


        // Debug command
        if (getCommand("pe") != null) {
            // getCommand returns null when plugin.yml does not declare the command, so executor
            // and tab completer are set only after the null check above.
            getCommand("pe").setExecutor(new DebugCommand());
            getCommand("pe").setTabCompleter(new PeTabCompleter());
        } else {
            // A missing declaration only logs a warning; the plugin still finishes enabling
            // without the command.
            getLogger().warning("Command 'pe' fehlt in plugin.yml!");
        }

        
        getLogger().info("ProgressionEnchant enabled.");
    }


    @Override
    public void onDisable() {
        // Any Throwable from unregistering the custom item provider is swallowed so that
        // unregisterAll and the disable log line below still run.
        try {
            if (customItemProvider != null) {
                CustomItemServices.get().ifPresent(svc -> svc.unregisterProvider(customItemProvider));
            }
        } catch (Throwable ignored) {}
        // Removes every service this plugin registered with the ServicesManager, which covers both
        // the enchant API and the tutorial provider.
        Bukkit.getServicesManager().unregisterAll(this);
        getLogger().info("ProgressionEnchant disabled.");
    }

    public ConfigManager configs() {
        return configs;
    }

    
    // === Convenience getters ===
    public YamlConfiguration tutorialCfg() {
        // Each convenience getter forwards to the matching ConfigManager accessor and holds no
        // state of its own.
        return configs.getTutorial();
    }

    public YamlConfiguration mendingCfg() {
        return configs.getMending();
    }

    public YamlConfiguration luckydropCfg() {
        return configs.getLuckyDrop();
    }

    public YamlConfiguration silktouchCfg() {
        return configs.getSilkTouch();
    }

    public YamlConfiguration timberCfg() {
        return configs.getTimber();
    }

    public YamlConfiguration nachwuchsCfg() {
        return configs.getNachwuchs();
    }

    public YamlConfiguration carefulHarvestWhitelistCfg() {
        // Whitelist settings used by careful harvest, the enchant handled by the silk touch
        // classes.
        return configs.getCarefulHarvestWhitelist();
    }
}
