/*
 * Resolves message keys to localized text by searching a static list of resource bundles in the
 * order they were registered. It then replaces [name] tokens with values from a names.properties
 * resource and can format the result with MessageFormat arguments. The bundle array, the set of
 * loaded bundle names and the lazily loaded names table are static state shared by every caller. A
 * bundle must be added with addBundle before tr can find its keys, and the first bundle holding a
 * key wins. The overloads taking a ResourceBundle or a Spring MessageSource skip the static list
 * but apply the same name substitution to text they find.
 */
package com.calvator.nls;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Locale.Category;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceResolvable;

public abstract class NLS
{
    /**
     * Grows by one on each successful addBundle and is searched front to back by tr.
     */
    private static ResourceBundle[] bundles = {};

    /**
     * Records the bundle names already loaded so that repeat addBundle calls return early; a name
     * is recorded only after its bundle loads.
     */
    private static HashMap<String,Boolean> bundleNames
      = new HashMap<String,Boolean>();

    /**
     * Stays null until names.properties loads; it is volatile so that a table assigned by one
     * thread is seen fully loaded by other threads.
     */
    private static volatile Properties namesProps = null;

    public static final String NAMES_PROPERTIES = "/META-INF/calvator/names.properties" ;

    /**
     * Static method to add bundle(s) using the classloader that loaded NLS,
     * and the default locale. Will not load duplicate bundles
     *
     * @param bundleName The name of the bundle
     */
    public static void addBundle(String bundleName)
    {
        addBundle(bundleName, NLS.class.getClassLoader());
    }

    /**
     * Static method to add bundle(s) using the given classloader
     * and the default locale. Will not load duplicate bundles
     *
     * @param bundleName The name of the bundle
     * @param loader The classloader to use
     */
    public static void addBundle(String bundleName, ClassLoader loader)
    {
        if (bundleNames.containsKey(bundleName))
            return;

        try
        {
            // The locale is fixed when the bundle is added; later changes to the default FORMAT
            // locale do not reload it.
            ResourceBundle bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault(Category.FORMAT), loader);
            // The array is replaced by a longer copy rather than grown in place, which keeps
            // earlier bundles ahead of the new one in search order.
            ResourceBundle[] newBundles = new ResourceBundle[bundles.length+1];

            for (int i=0; i<bundles.length; i++)
                newBundles[i] = bundles[i];

            newBundles[bundles.length] = bundle;
            bundles = newBundles;
            bundleNames.put(bundleName, Boolean.TRUE);
        }
        catch (MissingResourceException e)
        {
            // A missing bundle is only logged and its name is not recorded, so a later addBundle
            // with the same name tries again.
            Logger.getLogger(NLS.class).error(e);
        }
    }

    public static String tr(String key)
    {
        if (key == null)
            throw new NullPointerException("Cannot translate a null message key");

        // An empty key is returned as it is, with no lookup.
        if (key.length() > 0)
        {
            String res = null;

            initializeNameProperties();

            for (int i=0; i<bundles.length; i++)
            {
                try
                {
                    res = replaceNames(bundles[i].getString(key));
                    // Stops at the first bundle that has the key; a MissingResourceException just
                    // moves the search on to the next bundle.
                    break;
                }
                catch (MissingResourceException mrx) { /* keep trying */ }
            }

            // Return result
            if (res != null)
                return res;
        }
        // Return same string
        return key;
    }

    public static String tr(String key, Object ... args)
    {
        String val = tr(key);
        // A null args array returns the text unformatted, but an empty array still goes through
        // MessageFormat, which consumes single quotes, so "it''s" becomes "it's".
        if ((val.length() > 0) && (args != null))
            return parseNLSStringTags(val, args);
        return val;
    }

    public static String getString(String key)
    {
        return tr(key);
    }

    public static String getString(String key, Object ... args)
    {
        return tr(key, args);
    }

    /**
     * Each key of the names table is searched for as [key] across the whole text, one key per
     * pass. For example, with app=Widget, "Open [app] now" becomes "Open Widget now". Text without
     * any '[' skips all passes.
     */
    private static String replaceNames(String text)
    {
        String newString = text;
        if (text.indexOf('[') != -1)
        {
            for (Object key : namesProps.keySet())
            {
                int e = 0, s = 0;
                StringBuilder result = new StringBuilder();
                String keyString = "[" + (String)key + "]";
                while ((e = newString.indexOf(keyString, s)) >= 0)
                {
                    result.append(newString.substring(s, e));
                    result.append(namesProps.get(key));
                    // Scanning resumes after the replaced token, so an inserted value is not
                    // rescanned for the same key within this pass.
                    s = e + keyString.length();
                }
                result.append(newString.substring(s));
                newString = result.toString();
            }
        }
        return newString;
    }

    private static void initializeNameProperties()
    {
        if (namesProps == null)
        {
            Properties p = new Properties();
            InputStream in = NLS.class.getResourceAsStream(NAMES_PROPERTIES);
            try
            {
                // If load throws IOException the field stays null, and the next call tries to load
                // the table again.
                p.load(in);
                namesProps = p;   // This is thread safe, even if there is a race
            }
            catch (IOException x)
            {
                Logger.getLogger(NLS.class).error(x);
            }
            finally
            {
                try
                {
                    if (in != null)
                        in.close();
                }
                catch (IOException ee) { /*ignore*/ }
            }
        }
    }

    public static String tr(ResourceBundle bundle, String key)
    {
        initializeNameProperties();

        String value = key;
        try
        {
            // A missing key leaves the key itself as the result, with no name substitution.
            value = replaceNames(bundle.getString(key));
        }
        catch (MissingResourceException ex) {}
        return value;
    }

    public static String tr(ResourceBundle bundle, String key, Object ... args)
    {
        String value = tr(bundle, key);
        // Unlike tr(key, args), an empty args array skips formatting here.
        if ((value.length() > 0) && (args != null) && (args.length > 0))
            value = parseNLSStringTags(value, args);
        return value;
    }

    public static String tr(MessageSource messageSource, String key)
    {
        // throws NoSuchMessageException if the message could not be resolved
        initializeNameProperties();
        // Spring resolves and formats the message; the %{ %} marker handling of parseNLSStringTags
        // is not applied here, only name substitution.
        return replaceNames(messageSource.getMessage(key, null, Locale.getDefault(Category.FORMAT)));
    }

    public static String tr(MessageSource messageSource, String key, Object ... args)
    {
        // throws NoSuchMessageException if the message could not be resolved
        initializeNameProperties();
        return replaceNames(messageSource.getMessage(key, args, Locale.getDefault(Category.FORMAT)));
    }

    public static String tr(ResourceBundle bundle, MessageSourceResolvable msr)
    {
        String key = findMessageKey(bundle, msr);
        // When the chosen key is the default message rather than a bundle key, the lookup misses
        // and the default message text itself is returned, still formatted with the arguments.
        if (key != null)
            return tr(bundle, key, msr.getArguments());

        return null;
    }

    private static String findMessageKey(ResourceBundle bundle, MessageSourceResolvable msr)
    {
        // Picks, in this order, the first code present in the bundle, then the default message,
        // then the first code even if it is missing, or null when there are no codes. For codes
        // [a, b] with only b in the bundle, b is returned.
        String[] codes = msr.getCodes();
        for (String code : codes)
        {
            try
            {
                if (bundle.getString(code) != null)
                    return code;
            }
            catch (MissingResourceException ex) {}
        }

        String def = msr.getDefaultMessage();
        if (def != null)
            return def;

        // No keys found
        if (codes.length > 0)
            return codes[0];
        else
            return null;
    }

    // This method expects the %{<message ID>%}. The '%{' is provided as the first two characters
    // of the string, followed by the message whose formatting is to be done, and followed by
    // the '%}' marker.
    private static String parseNLSStringTags(String key, Object ... args)
    {
        // Text that starts with %{ and contains %} has only the part between the markers
        // formatted, and the markers are put back: "%{Hello {0}%}" with "Bob" gives "%{Hello
        // Bob%}". Any other text is formatted whole, so "Hi {0}" gives "Hi Bob".
        int index = key.indexOf("%{");
        int endindex = key.lastIndexOf("%}");
        if(index != -1 && endindex != -1 && index == 0 && endindex < key.length())
        {
            return "%{" + MessageFormat.format(key.substring(2,endindex), args) + "%}";
        }
        else
        {
            return MessageFormat.format(key, args);
        }
    }
}
