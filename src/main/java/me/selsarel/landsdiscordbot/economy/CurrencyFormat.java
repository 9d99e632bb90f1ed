/*
 * Selects the server's economy backend and turns amounts into display strings. setupEconomy picks
 * the Vault, exp or level integration from config, falls back to "default", and hands the result
 * to the plugin. configureFormat then rebuilds the shared DecimalFormat and the short-unit pattern
 * that format and formatShort read. Until it runs, those methods use a plain DecimalFormat and
 * "${value}{unit}". round and formatDecimal stand apart, using BigDecimal HALF_UP rounding.
 */
package me.selsarel.landsdiscordbot.economy;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Function;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.lib.config.BedrockGui;
import me.selsarel.landsdiscordbot.core.service.economy.EconomyService;
import me.selsarel.landsdiscordbot.util.TextUtil;

import net.milkbowl.vault.economy.Economy;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.jetbrains.annotations.Nullable;

public class CurrencyFormat {
    /**
     * Shared by all callers and replaced as a whole by configureFormat.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat();
    /**
     * Template for formatShort, where {value} and {unit} are replaced; configureFormat only
     * accepts replacements that contain {value}.
     */
    private static String shortFormatPattern = "${value}{unit}";

    private CurrencyFormat() {
    }

    /**
     * vault wraps the Vault Economy provider; integration builds a built-in economy from the keys
     * "exp", "level" or "default".
     */
    public static void setupEconomy(Function<Object, VaultEconomy> vault, Function<String, AbstractEconomy> integration) {
        BedrockGui config = CorePlugin.getInstance().getConfiguration();
        PluginManager pm = Bukkit.getPluginManager();
        AbstractEconomy integrationInstance = null;

        try {
            // The branch order sets priority: Vault when enabled and installed, then exp, then
            // level.
            if (config.parseBoolean("integration.economy.Vault.enabled") && pm.isPluginEnabled("Vault")) {
                RegisteredServiceProvider<Economy> rsp = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);

                if (rsp != null) {
                    Economy eco = rsp.getProvider();
                    integrationInstance = vault.apply(eco);
                    CorePlugin.logInfo("[Integrations] Successfully integrated Vault economy into economy system. Name: " + eco.getName());
                } else {
                    CorePlugin.logWarning("No economy plugin found that hooks into Vault.");
                }
            } else if (config.parseBoolean("integration.economy.exp.enabled")) {
                integrationInstance = integration.apply("exp");
            } else if (config.parseBoolean("integration.economy.level.enabled")) {
                integrationInstance = integration.apply("level");
            }
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
            CorePlugin.logWarning("[Integrations] Couldn't enable economy integration. Please look if your lands from the integration enabled without any errors.");
        }

        //fallback
        if (integrationInstance == null) {
            // Also reached when Vault is enabled but no provider is registered, or when no
            // integration option is on.
            integrationInstance = integration.apply("default");
        }

        CorePlugin.getInstance().setEconomyIntegration(integrationInstance);
    }

    public static void configureFormat(EconomyService economyIntegration) {
        String pattern = CorePlugin.getInstance().getConfiguration().getString("general.eco-format.normal");

        if (pattern == null) {
            // A missing option gets the same default pattern, so the special formats below still
            // apply.
            pattern = "$#,##0.00";
        }

        //special formats if economy pattern is still by default.
        if (pattern.equals("$#,##0.00") && (economyIntegration instanceof ItemEconomy || economyIntegration instanceof ExperienceEconomy)) {
            if (economyIntegration instanceof ExperienceEconomy) {
                pattern = "# experience";
            } else {
                // The currency item is requested with a null sender.
                ItemStack item = ((ItemEconomy) economyIntegration).getCurrencyItem((CommandSender) null);
                ItemMeta meta = item.getItemMeta();

                if (meta != null && meta.hasDisplayName()) {
                    pattern = "# " + meta.getDisplayName();
                } else {
                    pattern = "# " + item.getType().toString().replace("_", " ");
                }
            }
        }

        Locale locale = null;
        // The language option is required; if it is missing, a NullPointerException with "locale
        // option missing" ends the method before any format is built.
        String language = Objects.requireNonNull(CorePlugin.getInstance().getConfiguration().getString("general.language"), "locale option missing");

        try {
            // Underscores become hyphens, so "en_US" is read as the tag "en-US".
            locale = Locale.forLanguageTag(language.replace("_", "-"));
        } catch (Throwable throwable) {
            CorePlugin.logError("Failed to parse locale option.", throwable);
        }

        if (locale == null) {
            CorePlugin.logWarning("Configured language name does not represent an official locale. Currency format may be invalid. Configured value: " + language);
        }

        String shortFormatPattern = CorePlugin.getInstance().getConfiguration().getString("general.eco-format.short-unit");

        if (shortFormatPattern != null) {
            // A pattern lacking {value} is rejected and the previous short pattern is kept.
            if (shortFormatPattern.contains("{value}")) {
                CurrencyFormat.shortFormatPattern = shortFormatPattern;
            } else {
                CorePlugin.logWarning("Invalid short eco format. Must contain \"{value}\". Option: general.eco-format.short");
            }
        }

        try {
            // The pattern passes through TextUtil.translate before parsing; if parsing throws,
            // decimalFormat keeps its previous value.
            decimalFormat = new DecimalFormat(TextUtil.translate(pattern));

            if (locale != null) {
                DecimalFormatSymbols symbol = DecimalFormatSymbols.getInstance(locale);
                // Locale symbols change separators, so a German locale prints 1234.5 with "."
                // grouping and "," as the decimal mark.
                decimalFormat.setDecimalFormatSymbols(symbol);

                try {
                    // This throws IllegalArgumentException for a locale without a country such as
                    // "en"; it is caught here so the symbols set above stay.
                    decimalFormat.setCurrency(Currency.getInstance(locale));
                } catch (IllegalArgumentException e) {
                    CorePlugin.logWarning("Couldn't setup decimal format currency for language " + language + ": " + e.getMessage());
                }
            }
        } catch (IllegalArgumentException e) {
            CorePlugin.logWarning("Invalid economy decimal format pattern. Please edit the config option: general.eco-format.normal. Error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static String formatShort(Double amount) {
        // Amounts under 1000, negatives included, use the full format instead of a unit.
        if (amount < 1000) {
            return format(amount);
        }

        String[] values;

        if (amount >= 1_000_000_000) {
            // Each unit divides and rounds to one decimal, so 2_345_678 becomes 2.3 and, with the
            // default pattern, "$2.3M".
            values = new String[]{String.valueOf(round((double) amount / 1_000_000_000, 1)), "B"};
        } else if (amount >= 1_000_000) {
            values = new String[]{String.valueOf(round((double) amount / 1_000_000, 1)), "M"};
        } else { // thousands
            // Rounding can reach the next unit's size: 999_950 gives 999.95, which rounds to
            // 1000.0 and prints "$1000.0k".
            values = new String[]{String.valueOf(round((double) amount / 1000, 1)), "k"};
        }

        return StringUtils.replaceEach(shortFormatPattern, new String[]{"{value}", "{unit}"}, values);
    }

    public static String format(@Nullable Double amount) {
        // A null amount is shown as a formatted zero.
        return amount == null ? decimalFormat.format(0L) : decimalFormat.format(amount);
    }

    public static String formatDecimal(double d) {
        return formatDecimal(d, 2);
    }

    public static double round(double d) {
        return round(d, 2);
    }

    public static String formatDecimal(double d, int decimals) {
        double round = round(d, decimals);

        // 3.0 prints as "3", while 3.456 rounds to 3.46 and prints "3.46".
        if (round % 1 == 0) { // cut point zero at numbers without decimal places.
            return String.valueOf((int) round);
        } else {
            return String.valueOf(round);
        }
    }

    public static double round(double d, int decimals) {
        // BigDecimal.valueOf takes the double's shortest decimal form, so 2.675 rounds to 2.68.
        BigDecimal bd = BigDecimal.valueOf(d).setScale(decimals, RoundingMode.HALF_UP);
        // HALF_UP rounds halves away from zero, so -2.5 at 0 decimals gives -3.0.
        return bd.doubleValue();
    }
}
