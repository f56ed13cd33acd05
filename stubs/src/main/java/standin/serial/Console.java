/*
 * Stand-in for the serial console of an appliance that the setup wizard (com.calvator.icu) talks
 * to, which can't be had here: what the console kinds share. The console reads the line byte by
 * byte: Ctrl-C (0x03) acts at once, other input is taken a line at a time (ended by a newline,
 * carriage returns dropped) and echoed as a terminal echoes it (controls dropped, no echo while a
 * password is typed). Output goes to the connected line, or nowhere while nothing is connected;
 * lines end in CR LF. The settings are kept in memory, seeded from a properties file.
 */
package standin.serial;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

abstract class Console
{
    static final char ESC = 0x1b;

    /** The device's settings, as shown on its console. */
    final Properties settings;
    /** Whether typed text is echoed. */
    boolean echo = true;

    private final ScheduledExecutorService _timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "console timer");
        t.setDaemon(true);
        return t;
    });
    private final StringBuilder _line = new StringBuilder();
    private OutputStream _out;
    private boolean _skipLine;
    /** Bumped to cancel the pending timers. */
    private int _generation;

    Console(Properties settings)
    {
        this.settings = settings;
    }

    /** Handles a line of input. */
    abstract void line(String line);

    /** Handles Ctrl-C. */
    abstract void interrupt();

    /** Handles a byte the device acts on at once, returning true if it did. */
    boolean special(int b)
    {
        return false;
    }

    public synchronized String getSetting(String key)
    {
        return settings.getProperty(key, "");
    }

    synchronized void attach(OutputStream out)
    {
        _out = out;
    }

    synchronized void detach(OutputStream out)
    {
        if (_out == out) {
            _out = null;
        }
    }

    synchronized void receive(int b)
    {
        if (_skipLine) {
            _skipLine = b != '\n';
        } else if (b == 3) {
            _line.setLength(0);
            print("^C\n");
            interrupt();
        } else if (!special(b) && b != '\r') {
            if (b == '\n') {
                String line = _line.toString();
                _line.setLength(0);
                print((echo ? line.replaceAll("\\p{Cntrl}", "") : "") + "\n");
                line(line);
            } else {
                _line.append((char) b);
            }
        }
    }

    /** Drops the rest of the line being received. */
    void skipLine()
    {
        _line.setLength(0);
        _skipLine = true;
    }

    void print(String text)
    {
        if (_out != null) {
            try {
                _out.write(text.replace("\n", "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                _out.flush();
            } catch (IOException e) {
                _out = null;
            }
        }
    }

    void println(String text)
    {
        print(text + "\n");
    }

    /** Runs the task after the delay, unless the timers are cancelled first. */
    void after(long millis, Runnable task)
    {
        int generation = _generation;
        _timer.schedule(() -> {
            synchronized (this) {
                if (generation == _generation) {
                    task.run();
                }
            }
        }, millis, TimeUnit.MILLISECONDS);
    }

    void cancelTimers()
    {
        _generation++;
    }

    /** The answer to a yes/no question ("" takes the default), or null if it is neither. */
    static Boolean yesNo(String answer, boolean dflt)
    {
        answer = answer.trim();
        return answer.isEmpty() ? Boolean.valueOf(dflt) : answer.equalsIgnoreCase("Y") ? Boolean.TRUE
                : answer.equalsIgnoreCase("N") ? Boolean.FALSE : null;
    }

    /** Whether the text is a dotted IPv4 address. */
    static boolean isIp(String text)
    {
        String[] parts = text.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
