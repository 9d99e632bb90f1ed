/*
 * Text helpers for chat and for names: Roman numerals, progress bars, colour-code translation and
 * stripping, character and swear-word checks, and list formatting. The swear words sit in a static
 * set that loadSwearWords fills, and censor, findSwearWord and checkName read that set, so they
 * find nothing until it has been loaded. checkName ties the helpers together. It translates and
 * strips colour codes, then runs colour, format, empty, character, length and swear-word checks in
 * that order and returns the first failure as a BooleanResponse keyed to a language message. Every
 * member is static.
 */
package me.selsarel.landsdiscordbot.util;

import com.google.common.base.CharMatcher;
import com.google.common.base.Strings;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.config.rules.NameRules;
import me.selsarel.landsdiscordbot.core.gui.menu.files.BedrockGui;
import me.selsarel.landsdiscordbot.language.Language;
import me.selsarel.landsdiscordbot.core.language.response.BooleanResponse;
import me.selsarel.landsdiscordbot.core.language.response.ResponseType;
import me.selsarel.landsdiscordbot.actor.PlayerActor;

import net.md_5.bungee.api.ChatColor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextUtil {
    /**
     * Punctuation that findInvalidCharacter accepts in names on top of letters and digits. Entries
     * are one-character strings because each character is looked up with String.valueOf.
     */
    private static final Set<String> allowedSymbols = new HashSet<>(Arrays.asList("_", "-", "%", "'", ".", "!", "?"));
    /**
     * Holds lowercase words with no spaces, kept that way by loadSwearWords so they match the
     * space-split, lowercased tokens in censor and findSwearWord.
     */
    private static final Set<String> swearWords = new HashSet<>();
    /**
     * The map is sorted, so floorKey in toRoman can find the largest symbol value that still fits.
     * The subtractive pairs such as 900 and 4 are what make the greedy method produce forms like
     * CM and IV.
     */
    private static final TreeMap<Integer, String> romanNumerals = new TreeMap<>();
    private static final Pattern colorCodePattern;

    static {
        romanNumerals.put(1000, "M");
        romanNumerals.put(900, "CM");
        romanNumerals.put(500, "D");
        romanNumerals.put(400, "CD");
        romanNumerals.put(100, "C");
        romanNumerals.put(90, "XC");
        romanNumerals.put(50, "L");
        romanNumerals.put(40, "XL");
        romanNumerals.put(10, "X");
        romanNumerals.put(9, "IX");
        romanNumerals.put(5, "V");
        romanNumerals.put(4, "IV");
        romanNumerals.put(1, "I");
        // Case-insensitive match of '&' followed by K through O or R, the formatting-style codes,
        // not colors.
        colorCodePattern = Pattern.compile("(?i)&[K-OR]");
    }

    private TextUtil() {
    }

    /**
     * Builds the numeral greedily: it takes the largest key not above the number, then recurses on
     * the remainder. For 14, floorKey gives 10, so the result is "X" plus toRoman(4), and 4 is an
     * exact key that returns "IV", giving "XIV".
     */
    public static @NotNull String toRoman(int number) {
        Integer l = romanNumerals.floorKey(number);

        if (l != null && number != l) {
            return romanNumerals.get(l) + toRoman(number - l);
        }

        // This is reached when the number is itself a key, which ends the recursion.
        return romanNumerals.get(number);
    }

    public static String progressBar(float percent, int totalBars, char symbol, ChatColor completedColor, ChatColor notCompletedColor) {
        return progressBar(percent, totalBars, symbol, completedColor, notCompletedColor, false);
    }

    public static String progressBar(float percent, int totalBars, char symbol, ChatColor completedColor, ChatColor notCompletedColor, boolean flip) {
        // Percent is capped at 100 and the product is truncated. With 45 percent and 10 bars, 4.5
        // becomes 4 completed bars and 6 bars not completed.
        int progressBars = (int) (totalBars * (Math.min(percent, 100.0F) / 100.0F));

        // Each symbol carries its own colour code, so the string length is the bar count times the
        // length of the colour plus symbol.
        String completed = Strings.repeat("" + completedColor + symbol, progressBars);
        String notCompleted = Strings.repeat("" + notCompletedColor + symbol, totalBars - progressBars);

        // With flip set, the not-completed part comes first, so the bar fills from the right.
        return flip ? notCompleted + completed : completed + notCompleted;
    }

    public static void loadSwearWords(Language messages) {
        // The set is cleared first, so reloading the language file replaces the old list instead
        // of adding to it.
        swearWords.clear();

        List<String> list = messages.getList("swear-words");
        // Without a "swear-words" list the set stays empty and every swear-word check passes.
        if (list == null) return;

        String s;
        for (String value : list) {
            // Spaces are removed because the lookups split their input on spaces, so an entry with
            // a space could never match. Entries that end up empty are skipped.
            s = value.replace(" ", "");

            if (s.length() == 0) {
                continue;
            }

            swearWords.add(toLower(s));
        }
    }

    /**
     * Join an array of strings with whitespace as separator.
     *
     * @param arr The string array to join.
     * @return An empty string if array is length 0. Otherwise, a string with all elements in the
     * array joined together while separated by a whitespace at the end.
     * @implNote All strings in the array with value 'null' will be ignored.
     */
    public static String joinWithSpaces(String[] arr) {
        if (arr.length == 0) return "";

        StringBuilder builder = new StringBuilder();
        for (String s : arr)
            if (s != null)
                builder.append(s).append(" ");

        return builder.toString();
    }

    /**
     * Translate the color-codes in a string.
     *
     * @param name The string to translate.
     * @return A string which color-codes are translated or null, if the input was null.
     */
    public static String translateColors(@Nullable String name) {
        return translateColors(name, false);
    }

    public static String translateColors(@Nullable String name, boolean replaceBrackets) {
        if (name != null) {
            // When replaceBrackets is set, curly braces are removed before the version adapter
            // translates the codes.
            name = CorePlugin.getInstance().getVersionAdapter().translate(replaceBrackets ? stripBrackets(name) : name);

            // The first pass turns each "§x" followed by six "§"-code pairs into a "#rrggbb" hex
            // form.
            int index = name.indexOf("§x");
            int end;

            while (index != -1) {
                index += 2; // "§x" is 2.
                end = index + 12; // "§f§f§f§f§f§f" is 12.

                // If fewer than twelve characters follow, the pair check is skipped. The next
                // indexOf then starts beyond the string and returns -1, which ends the loop.
                if (name.length() >= end) {
                    char[] chars = name.toCharArray();
                    boolean isTrueHexColor = true;

                    // It checks the six positions index, index+2 and so on up to index+10 for a
                    // '§' followed by any code character. The accepted set is wider than hex
                    // digits.
                    for (int i = index; i < end - 1; i += 2) {
                        if (chars[i] != '§' || "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(chars[i + 1]) == -1) {
                            isTrueHexColor = false;
                            break;
                        }
                    }

                    if (isTrueHexColor) {
                        String following = name.substring(index, end);
                        // For example, "§x§f§f§0§0§0§0" becomes "#ff0000". String.replace rewrites
                        // every copy of that exact sequence, not only the one found.
                        name = name.replace("§x" + following, "#" + following.replace("§", ""));
                        // the string got shorter, continue right at the inserted "#"
                        end = index - 2;
                    }
                }

                // After a match, the search starts again at the inserted "#". After a failed
                // match, it skips the twelve characters that were checked.
                index = name.indexOf("§x", end);
            }

            char[] chars = name.toCharArray();

            // Any remaining '§' before a code character becomes '&' with the code lowercased, so
            // "§C" becomes "&c". The loop stops one character short of the end, so a trailing lone
            // '§' is kept.
            for (int i = 0; i < chars.length - 1; i++)
                if (chars[i] == '§')
                    if ("0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(chars[i + 1]) > -1) {
                        chars[i] = '&';
                        chars[i + 1] = Character.toLowerCase(chars[i + 1]);
                    }

            return new String(chars);
        }

        return null;
    }

    public static String stripBrackets(String s) {
        return s.replace("{", "").replace("}", "");
    }

    /**
     * Join an array of strings with whitespace as separator.
     *
     * @param arr The string array to join.
     * @return An empty string if the array's length is 0. Otherwise, a string with all elements
     * in the array joined together, separated by a whitespace.
     */
    public static String joinWords(String[] arr) {
        if (arr.length == 0) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();

        for (String s : arr) {
            stringBuilder.append(s).append(" ");
        }

        // The substring drops the trailing separator. StringBuilder writes a null element as the
        // text "null".
        return stringBuilder.substring(0, stringBuilder.length() - 1);
    }

    /**
     * Translate and set color-codes in a string.
     *
     * @param s String to be translated.
     * @return The string with translated color-codes or null, if the input was null.
     */
    public static String translate(@Nullable String s) {
        // The version adapter does the translation, and a null input returns null without reaching
        // it.
        return s == null ? null : CorePlugin.getInstance().getVersionAdapter().translate(s);
    }

    public static String stripColorCodes(@Nullable String s) {
        if (s == null) {
            return null;
        }

        // Only the '&' formatting codes matched by colorCodePattern are removed, so "&lBold&r"
        // becomes "Bold" while "&c" stays.
        return colorCodePattern.matcher(s).replaceAll("");
    }

    public static boolean hasColorCode(@NotNull String s) {
        // This is true only for those formatting codes. checkName relies on it to reject
        // formatting separately from colour.
        return colorCodePattern.matcher(s).find();
    }

    public static String toUpper(String s) {
        // Locale.ENGLISH keeps the case mapping independent of the server's default locale, which
        // for a locale such as Turkish would map 'i' differently.
        return s.toUpperCase(Locale.ENGLISH);
    }

    public static String toLower(String s) {
        return s.toLowerCase(Locale.ENGLISH);
    }

    public static boolean isAlphanumeric(String input) {
        // Unicode letters and digits count, not only ASCII, and an empty string matches.
        return CharMatcher.javaLetterOrDigit().matchesAllOf(input);
    }

    /**
     * Check if string is ASCII-only.
     *
     * @param input String to be checked.
     * @return true if string is ASCII-only. Spaces will be ignored.
     */
    public static boolean isAscii(@NotNull String input) {
        return CharMatcher.ascii().matchesAllOf(input.replace(" ", ""));
    }

    public static boolean isLatinLetter(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    @Nullable
    public static String findInvalidCharacter(@NotNull String input, boolean allowNumbers, boolean onlyLatin) {
        // A single leading '*' is ignored before the characters are checked.
        if (input.startsWith("*")) {
            input = input.substring(1);
        }

        // remove white-space beforehand, because we allow spaces
        for (char ch : input.replaceAll("\\s", "").toCharArray()) {
            // In Latin-only mode, A-Z and a-z always pass, digits pass only when allowNumbers is
            // set, and anything else must be in allowedSymbols. For "Land#1", the first character
            // to fail is '#', so it returns "#".
            if (onlyLatin) {
                if (!isLatinLetter(ch)) {
                    if (!allowNumbers || !CharMatcher.javaDigit().matches(ch)) {
                        String aString = String.valueOf(ch);

                        if (!allowedSymbols.contains(aString)) {
                            return aString;
                        }
                    }
                }
            } else {
                // Otherwise any Unicode letter passes, and a Unicode digit passes only when
                // allowNumbers is set.
                if (allowNumbers) {
                    if (!CharMatcher.javaLetterOrDigit().matches(ch)) {
                        String aString = String.valueOf(ch);

                        if (!allowedSymbols.contains(aString)) {
                            return aString;
                        }
                    }
                } else if (!CharMatcher.javaLetter().matches(ch)) {
                    String aString = String.valueOf(ch);

                    if (!allowedSymbols.contains(aString)) {
                        return aString;
                    }
                }
            }
        }

        // Null means every character is allowed. That includes input that is empty after
        // whitespace is removed.
        return null;
    }

    public static String censor(String input) {
        StringBuilder s = new StringBuilder();

        // Splitting on single spaces keeps the empty tokens between repeated spaces, so the
        // spacing survives. Each match becomes exactly four asterisks whatever its length, and a
        // space follows every token, including the last.
        for (String check : input.split(" ")) {
            if (swearWords.contains(toLower(check))) {
                s.append("****");
            } else {
                s.append(check);
            }

            s.append(" ");
        }

        return s.toString();
    }

    public static String findSwearWord(String input) {
        String[] check = toLower(input).split(" ");

        for (String c : check) {
            if (swearWords.contains(c)) {
                // Returns the first lowercased token that is in the set, or null if none is.
                return c;
            }
        }

        return null;
    }

    public static int toRgbInt(Color color) {
        // Packs the channels as 0xRRGGBB and drops alpha. A colour of (255, 128, 0) gives 16711680
        // + 32768 + 0 = 16744448.
        return (color.getRed() << 16) | (color.getGreen() << 8) | color.getBlue();
    }

    @NotNull
    public static List<String> listOrNone(PlayerActor playerData, List<String> list) {
        if (list.isEmpty()) {
            // For an empty list it returns a one-element list holding the player's translated
            // "value.none" text. Otherwise the caller's list is prefixed in place.
            return Collections.singletonList(BedrockGui.forPlayer(playerData).translate("value.none"));
        }

        return prefixList(list);
    }

    @NotNull
    public static List<String> prefixList(List<String> list) {
        for (int i = 0; i < list.size(); i++) {
            // It rewrites the caller's list in place, so the list must support set. "Alice"
            // becomes a space, a dark-gray "- ", then gray "Alice".
            list.set(i, " " + org.bukkit.ChatColor.DARK_GRAY + "- " + org.bukkit.ChatColor.GRAY + list.get(i));
        }

        return list;
    }

    @NotNull
    public static List<String> translateList(List<String> list) {
        for (int i = 0; i < list.size(); i++) {
            // Replaces each entry in the caller's list with its translated form.
            list.set(i, translate(list.get(i)));
        }

        return list;
    }

    public static BooleanResponse checkName(String name, boolean color, boolean format, int maxLength, int sqlLength) {
        // This overload allows numbers, rejects invalid characters and accepts non-Latin letters.
        return checkName(name, color, format, maxLength, sqlLength, true, false, false);
    }

    public static BooleanResponse checkName(String name, NameRules nameConfigWrapper) {
        // Every setting comes from the name rules except invalid characters, which are always
        // rejected.
        return checkName(name, nameConfigWrapper.allowsColor(), nameConfigWrapper.allowsFormat(), nameConfigWrapper.maxLength(), nameConfigWrapper.maxSqlLength(), nameConfigWrapper.allowsNumbers(), false, nameConfigWrapper.onlyLatin());
    }

    public static BooleanResponse checkName(String name, boolean color, boolean format, int maxLength, int sqlLength, boolean allowNumbers, boolean allowInvalidCharacters, boolean onlyLatin) {
        // The translated form feeds the colour test and the stored-length test. Removing its
        // colour leaves the visible text, which the remaining checks use.
        String name_color = TextUtil.translate(name);
        String name_no_color = org.bukkit.ChatColor.stripColor(name_color);

        // If colour is not allowed, any code that translation and stripping remove makes the
        // visible text differ from the input, and the name is rejected.
        if (!color && !name.equals(name_no_color)) {
            return new BooleanResponse(ResponseType.FAILURE, "general.name.color", null, null, false);
        } else if (!format && TextUtil.hasColorCode(name)) {
            return new BooleanResponse(ResponseType.FAILURE, "general.name.format", null, null, false);
        } else if (name_no_color.replace(" ", "").length() == 0) {
            return new BooleanResponse(ResponseType.FAILURE, "general.name.empty", null, null, false);
        } else {
            if (!allowInvalidCharacters) {
                String invalidCharacter = TextUtil.findInvalidCharacter(name_no_color, allowNumbers, onlyLatin);

                if (invalidCharacter != null) {
                    // A digit gets its own message, because digits fail only when numbers are not
                    // allowed.
                    if (Character.isDigit(invalidCharacter.charAt(0))) {
                        return new BooleanResponse(ResponseType.FAILURE, "general.name.number", new String[]{"{invalid}"}, new String[]{invalidCharacter}, false);
                    } else {
                        return new BooleanResponse(ResponseType.FAILURE, "general.name.character", new String[]{"{invalid}"}, new String[]{invalidCharacter}, false);
                    }
                }
            }

            if (name_no_color.length() > maxLength) {
                // The length limit counts only the visible text. The placeholders take the limit
                // and the length of the name as typed, codes included.
                return new BooleanResponse(ResponseType.FAILURE, "general.name.length", new String[]{"{max}", "{input}"}, new String[]{String.valueOf(maxLength), String.valueOf(name.length())}, false);
            }

            // The stored form goes back to '&' codes and "#rrggbb" hex, so a name can fit the
            // visible limit and still exceed the column. Each hex colour adds seven characters.
            String nameForSave = TextUtil.translateColors(name_color);
            if (nameForSave.length() > sqlLength) {
                return new BooleanResponse(ResponseType.FAILURE, "general.name.length", new String[]{"{max}", "{input}"}, new String[]{String.valueOf(maxLength), String.valueOf(name.length())}, false);
            }

            // The swear check runs on the visible text, so colour codes inside a word do not hide
            // it.
            String swear = TextUtil.findSwearWord(name_no_color);
            if (swear != null) {
                return new BooleanResponse(ResponseType.FAILURE, "general.swear-word", new String[]{"{word}"}, new String[]{swear}, false);
            }

            return new BooleanResponse(true);
        }
    }

    public static boolean isInteger(String in) {
        try {
            // Anything parseInt rejects returns false, including null, decimals and values outside
            // the int range such as "2147483648".
            Integer.parseInt(in);
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }

    public static void addLowerCase(Iterable<?> source, Collection<String> list) {
        // Null elements are skipped. The others are converted with toString and lowercased into
        // the caller's collection, so whether duplicates collapse depends on that collection.
        for (Object obj : source) {
            if (obj == null) {
                continue;
            }

            list.add(toLower(obj.toString()));
        }
    }

    public static List<String> toLowerCaseList(List<String> list) {
        // Lowercases the caller's list in place, which needs a list that supports replaceAll.
        list.replaceAll(TextUtil::toLower);
        return list;
    }
}
