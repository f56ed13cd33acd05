// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// DeviceExpression, a condition on device attributes written as text.
package com.apc.varlib.model.devices;

import com.apc.varlib.impl.PersistentImpl;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * A condition on devices, as the device filter and group editors write it:
 * terms <tt>ATTRIBUTE OPERATOR 'VALUE'</tt> joined by <tt>or</tt> and <tt>and</tt>, where
 * <tt>or</tt> binds tighter, so "a and b or c" means a and (b or c).
 * <ul>
 * <li>ATTRIBUTE: <tt>ip</tt>, <tt>hostname</tt>, <tt>type</tt>, <tt>model</tt>,
 * <tt>location['field']</tt> (a location field) or <tt>slot['name']</tt> (a slot of the
 * device);</li>
 * <li>OPERATOR: <tt>=</tt> and <tt>!=</tt> compare the text, <tt>like</tt> and <tt>not like</tt>
 * match it against the value as a regular expression over the whole text.</li>
 * </ul>
 * An attribute the device lacks counts as the empty text.
 */
public class DeviceExpression implements Serializable
{
    private String _value;

    /**
     * @throws IllegalArgumentException if the expression cannot be parsed
     */
    public DeviceExpression(String value)
    {
        _value = value;
        new Parser(value, null).parse();
    }

    public String getValue()
    {
        return _value;
    }

    /**
     * @throws IllegalArgumentException if the expression cannot be parsed
     */
    public boolean evaluate(Device device)
    {
        return new Parser(_value, device).parse();
    }

    public String toString()
    {
        return _value;
    }

    /** Reads the expression once from left to right, evaluating as it goes; no device has empty attributes. */
    private static class Parser
    {
        private final String _s;
        private final Device _device;
        private int _pos;

        Parser(String s, Device device)
        {
            _s = s;
            _device = device;
        }

        boolean parse()
        {
            boolean result = parseOr();
            while (skipWord("and"))
            {
                // evaluate every group, so that an error anywhere is reported
                boolean next = parseOr();
                result = result && next;
            }
            skipSpaces();
            if (_pos != _s.length())
            {
                throw error("unexpected text");
            }
            return result;
        }

        private boolean parseOr()
        {
            boolean result = parseTerm();
            while (skipWord("or"))
            {
                boolean next = parseTerm();
                result = result || next;
            }
            return result;
        }

        private boolean parseTerm()
        {
            skipSpaces();
            int start = _pos;
            while (_pos < _s.length() && Character.isLetterOrDigit(_s.charAt(_pos)))
            {
                _pos++;
            }
            String attribute = _s.substring(start, _pos).toLowerCase();
            String key = null;
            if (_s.startsWith("['", _pos))
            {
                int end = _s.indexOf("']", _pos + 2);
                if (end < 0)
                {
                    throw error("unclosed ['");
                }
                key = _s.substring(_pos + 2, end);
                _pos = end + 2;
            }
            String text = getAttribute(attribute, key);

            boolean negate = false;
            boolean like = false;
            if (skipWord("not"))
            {
                negate = true;
                if (!skipWord("like"))
                {
                    throw error("'like' expected");
                }
                like = true;
            }
            else if (skipWord("like"))
            {
                like = true;
            }
            else if (skipSymbol("!="))
            {
                negate = true;
            }
            else if (!skipSymbol("="))
            {
                throw error("operator expected");
            }

            String value = parseQuoted();
            boolean match = like ? Pattern.compile(value, Pattern.DOTALL).matcher(text).matches()
                                 : text.equals(value);
            return match != negate;
        }

        /** A value runs to the quote that ends the text or is followed by "and" or "or". */
        private String parseQuoted()
        {
            skipSpaces();
            if (_pos >= _s.length() || _s.charAt(_pos) != '\'')
            {
                throw error("quoted value expected");
            }
            int end = _pos + 1;
            while (true)
            {
                end = _s.indexOf('\'', end);
                if (end < 0)
                {
                    throw error("unclosed quote");
                }
                String rest = _s.substring(end + 1).trim();
                if (rest.length() == 0 || rest.startsWith("and ") || rest.startsWith("or "))
                {
                    break;
                }
                end++;
            }
            String value = _s.substring(_pos + 1, end);
            _pos = end + 1;
            return value;
        }

        private String getAttribute(String attribute, String key)
        {
            String text = null;
            if ("ip".equals(attribute))
            {
                if (_device instanceof Pod)
                {
                    text = ((Pod)_device).getIpAddress();
                }
                else if (_device instanceof NetDevice && ((NetDevice)_device).getHost() != null)
                {
                    text = ((NetDevice)_device).getHost().getIpAddress().toString();
                }
            }
            else if ("hostname".equals(attribute))
            {
                if (_device instanceof Pod)
                {
                    text = ((Pod)_device).getHostName();
                }
                else if (_device instanceof NetDevice && ((NetDevice)_device).getHost() != null)
                {
                    text = ((NetDevice)_device).getHost().getHostName();
                }
            }
            else if ("type".equals(attribute))
            {
                text = _device == null ? null : _device.getType();
            }
            else if ("model".equals(attribute))
            {
                text = _device == null ? null : _device.getModel();
            }
            else if ("location".equals(attribute) && key != null)
            {
                text = _device == null ? null : _device.getLocation().getDisplayValue(key);
            }
            else if ("slot".equals(attribute) && key != null)
            {
                if (_device instanceof PersistentImpl)
                {
                    text = ((PersistentImpl<?>)_device).getString(key);
                }
            }
            else
            {
                throw error("unknown attribute '" + attribute + "'");
            }
            return text == null ? "" : text;
        }

        private void skipSpaces()
        {
            while (_pos < _s.length() && Character.isWhitespace(_s.charAt(_pos)))
            {
                _pos++;
            }
        }

        private boolean skipSymbol(String symbol)
        {
            skipSpaces();
            if (_s.startsWith(symbol, _pos))
            {
                _pos += symbol.length();
                return true;
            }
            return false;
        }

        private boolean skipWord(String word)
        {
            skipSpaces();
            int end = _pos + word.length();
            if (_s.startsWith(word, _pos) && end < _s.length() && Character.isWhitespace(_s.charAt(end)))
            {
                _pos = end;
                return true;
            }
            return false;
        }

        private IllegalArgumentException error(String what)
        {
            return new IllegalArgumentException("Bad device expression at " + _pos + ", " + what + ": " + _s);
        }
    }
}
