/*
 * Stand-in for the printf library (package printf), which no registry serves: C printf-style
 * formatting of numbers into a buffer. The digits come from java.math.BigDecimal and
 * java.util.Formatter.
 */
package printf;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats values by a C printf format: each call to a <code>format</code> method fills the next
 * conversion of the format, and {@link #toString()} gives the text so far together with the
 * format's text up to the next unfilled conversion. Supports the flags <code>-+ #0</code>, a
 * width, a precision, the length modifiers (ignored) and the conversions
 * <code>d i u o x X c s f F e E g G</code> and <code>%%</code>. Values are converted to the
 * conversion's type as C would after a cast.
 */
public class FormatStringBuffer
{
    private static final Pattern SPEC = Pattern.compile(
            "%([-+ #0]*)(\\d+)?(?:\\.(\\d*))?(?:hh|h|ll|l|L|q|j|z|t)?([diouxXcsfFeEgG%])");

    private final String _format;
    private final StringBuffer _buf = new StringBuffer();
    /** Index in the format of the text not yet copied to the buffer. */
    private int _pos;

    public FormatStringBuffer(String format)
    {
        _format = format;
    }

    /**
     * Fills the next conversion with a floating point value.
     */
    public FormatStringBuffer format(double value)
    {
        return put(value, (long) value, false);
    }

    /**
     * Fills the next conversion with an int value.
     */
    public FormatStringBuffer format(int value)
    {
        return put(value, value, true);
    }

    public String toString()
    {
        StringBuffer out = new StringBuffer(_buf);
        copyText(_pos, out);
        return out.toString();
    }

    /**
     * Returns a number format that shows numbers as the format's first conversion would: the
     * precision of a floating point conversion gives the fraction digits, an integer conversion
     * shows none. Grouping is off, as in C.
     */
    public NumberFormat getNumberFormat()
    {
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setGroupingUsed(false);
        Matcher m = copyText(0, new StringBuffer());
        if (m != null) {
            char conv = m.group(4).charAt(0);
            int prec = m.group(3) == null ? 6 : m.group(3).isEmpty() ? 0 : Integer.parseInt(m.group(3));
            if ("fF".indexOf(conv) >= 0) {
                nf.setMinimumFractionDigits(prec);
                nf.setMaximumFractionDigits(prec);
            } else if ("eEgG".indexOf(conv) >= 0) {
                nf.setMinimumFractionDigits(0);
                nf.setMaximumFractionDigits(prec);
            } else {
                nf.setMaximumFractionDigits(0);
                nf.setParseIntegerOnly(true);
            }
        }
        return nf;
    }

    /**
     * Copies the format's text from <code>pos</code> up to its next conversion into
     * <code>out</code> (<code>%%</code> as <code>%</code>) and returns that conversion, or null
     * after copying the rest of the text if there is none.
     */
    private Matcher copyText(int pos, StringBuffer out)
    {
        Matcher m = SPEC.matcher(_format);
        while (m.find(pos)) {
            out.append(_format, pos, m.start());
            if (!m.group(4).equals("%")) {
                return m;
            }
            out.append('%');
            pos = m.end();
        }
        out.append(_format.substring(pos));
        return null;
    }

    /**
     * Appends the text up to the next conversion and the value converted by it. With no
     * conversion left, the value is dropped, as C ignores extra arguments.
     */
    private FormatStringBuffer put(double d, long l, boolean isInt)
    {
        Matcher m = copyText(_pos, _buf);
        if (m == null) {
            _pos = _format.length();
            return this;
        }
        _pos = m.end();

        String flags = m.group(1);
        boolean left = flags.indexOf('-') >= 0;
        boolean alt = flags.indexOf('#') >= 0;
        int width = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
        Integer prec = m.group(3) == null ? null : m.group(3).isEmpty() ? 0 : Integer.valueOf(m.group(3));
        char conv = m.group(4).charAt(0);
        String sign = "";
        String prefix = "";
        String body;
        boolean zeroPad = flags.indexOf('0') >= 0 && !left;

        switch (conv) {
            case 'd':
            case 'i':
                sign = l < 0 ? "-" : sign(flags);
                body = precision(l < 0 ? Long.toUnsignedString(-l) : Long.toString(l), prec);
                zeroPad &= prec == null;
                break;
            case 'u':
                body = precision(isInt ? Integer.toUnsignedString((int) l) : Long.toUnsignedString(l), prec);
                zeroPad &= prec == null;
                break;
            case 'o':
                body = precision(isInt ? Integer.toOctalString((int) l) : Long.toOctalString(l), prec);
                prefix = alt && !body.startsWith("0") ? "0" : "";
                zeroPad &= prec == null;
                break;
            case 'x':
            case 'X':
                body = precision(isInt ? Integer.toHexString((int) l) : Long.toHexString(l), prec);
                prefix = alt && l != 0 ? "0x" : "";
                zeroPad &= prec == null;
                break;
            case 'c':
                body = String.valueOf((char) l);
                zeroPad = false;
                break;
            case 's':
                body = isInt ? Long.toString(l) : Double.toString(d);
                body = prec == null || prec >= body.length() ? body : body.substring(0, prec);
                zeroPad = false;
                break;
            default:
                if (Double.isNaN(d)) {
                    body = "nan";
                    zeroPad = false;
                    break;
                }
                sign = d < 0 || (d == 0 && 1 / d < 0) ? "-" : sign(flags);
                if (Double.isInfinite(d)) {
                    body = "inf";
                    zeroPad = false;
                } else {
                    body = floating(Character.toLowerCase(conv), Math.abs(d), prec == null ? 6 : prec, alt);
                }
                break;
        }
        if (Character.isUpperCase(conv)) {
            body = body.toUpperCase();
            prefix = prefix.toUpperCase();
        }

        int pad = width - sign.length() - prefix.length() - body.length();
        if (pad <= 0) {
            _buf.append(sign).append(prefix).append(body);
        } else if (left) {
            _buf.append(sign).append(prefix).append(body).append(" ".repeat(pad));
        } else if (zeroPad) {
            _buf.append(sign).append(prefix).append("0".repeat(pad)).append(body);
        } else {
            _buf.append(" ".repeat(pad)).append(sign).append(prefix).append(body);
        }
        return this;
    }

    private static String sign(String flags)
    {
        return flags.indexOf('+') >= 0 ? "+" : flags.indexOf(' ') >= 0 ? " " : "";
    }

    /** The precision of an integer conversion: the least number of digits; 0 shows 0 as nothing. */
    private static String precision(String digits, Integer prec)
    {
        if (prec == null) {
            return digits;
        }
        if (prec == 0 && digits.equals("0")) {
            return "";
        }
        return digits.length() >= prec ? digits : "0".repeat(prec - digits.length()) + digits;
    }

    /** Formats a value that is not negative by %f, %e or %g. */
    private static String floating(char conv, double a, int prec, boolean alt)
    {
        // Rounded from the exact binary value, half to even, as C does (23.45 gives 23.4 by %.1f).
        if (conv == 'f') {
            return String.format("%" + (alt ? "#" : "") + "." + prec + "f",
                    new BigDecimal(a).setScale(prec, RoundingMode.HALF_EVEN));
        }
        if (conv == 'e') {
            return String.format("%" + (alt ? "#" : "") + "." + prec + "e",
                    new BigDecimal(a).round(new MathContext(prec + 1, RoundingMode.HALF_EVEN)));
        }
        // %g: %e if the exponent is below -4 or not below the precision, else %f, with as many
        // significant digits as the precision; trailing zeros are dropped unless '#' is given.
        int p = prec == 0 ? 1 : prec;
        BigDecimal rounded = new BigDecimal(a).round(new MathContext(p, RoundingMode.HALF_EVEN));
        int x = a == 0 ? 0 : rounded.precision() - rounded.scale() - 1;
        String s = x < -4 || x >= p ? floating('e', a, p - 1, alt) : floating('f', a, p - 1 - x, alt);
        if (!alt) {
            int e = s.indexOf('e');
            String mantissa = e < 0 ? s : s.substring(0, e);
            String exponent = e < 0 ? "" : s.substring(e);
            char point = new DecimalFormatSymbols().getDecimalSeparator();
            if (mantissa.indexOf(point) >= 0) {
                mantissa = mantissa.replaceAll("0+$", "");
                if (mantissa.charAt(mantissa.length() - 1) == point) {
                    mantissa = mantissa.substring(0, mantissa.length() - 1);
                }
            }
            s = mantissa + exponent;
        }
        return s;
    }
}
