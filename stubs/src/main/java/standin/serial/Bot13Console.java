/*
 * Stand-in for the serial console of a 1.3 appliance (the wizard's DeviceBot13), which can't be
 * had here. Its dialogue, as DeviceBot13 and DeviceFactory expect it:
 * - Running (as it is when the stand-in starts), ESC shows the console menu, headed
 *   "{CALVATOR}"; other input is ignored.
 * - The reset byte 0xFE restarts it (the rest of that line is lost): it prints its ROM banner, the
 *   "CURRENT CONFIGURATION:" dump (IP, subnet, gateway, DHCP lines) and offers "To change any of
 *   this, press any key within 3 seconds". A key then gives "(M)odify any of this or (C)ontinue?";
 *   otherwise, and after C, it starts: with DHCP it looks for a server (five "DHCP: Timed out"
 *   lines a second apart, as no DHCP server is on this line), then "Dialog done", running.
 * - M asks "Use DHCP? [N]", then with DHCP off the host IP, whether to use a subnet mask and which,
 *   whether to use a gateway and which, then about the manufacturing info (its unlock code is
 *   refused: this stand-in holds none), shows the dump and asks M or C again. Answers change the
 *   settings at once; an empty answer keeps the value in brackets.
 */
package standin.serial;

import java.util.Properties;

class Bot13Console extends Console
{
    private enum State { RUNNING, BOOT_WAIT, MODIFY, DHCP, IP, SUBNET_ASK, SUBNET, GATEWAY_ASK, GATEWAY, MANU_ASK, MANU_CODE }

    private static final String NONE = "0.0.0.0";

    private State _state = State.RUNNING;

    Bot13Console(Properties settings)
    {
        super(settings);
    }

    boolean special(int b)
    {
        if (b != 0xFE) {
            return false;
        }
        skipLine();
        reboot();
        return true;
    }

    void interrupt()
    {
    }

    private void reboot()
    {
        cancelTimers();
        println("CalvaTor ROM Version " + settings.getProperty("version"));
        dump();
        println("To change any of this, press any key within 3 seconds");
        _state = State.BOOT_WAIT;
        after(3000, this::startUp);
    }

    private void dump()
    {
        println("CURRENT CONFIGURATION:");
        println("IP address on LAN is " + settings.getProperty("ip"));
        println("LAN interface's subnet mask is " + settings.getProperty("subnet"));
        println("IP address of default gateway to other networks is " + settings.getProperty("gateway"));
        println("DHCP is " + settings.getProperty("dhcp"));
    }

    private void startUp()
    {
        _state = State.RUNNING;
        if (settings.getProperty("dhcp").equals("enabled")) {
            discover(1);
        } else {
            println("Dialog done");
        }
    }

    private void discover(int tries)
    {
        after(1000, () -> {
            println("DHCP: Timed out: No response from server");
            if (tries < 5) {
                discover(tries + 1);
            } else {
                println("Dialog done");
            }
        });
    }

    void line(String line)
    {
        String answer = line.trim();
        boolean esc = line.indexOf(ESC) != -1;
        Boolean yes;
        switch (_state) {
            case RUNNING:
                if (esc) {
                    println("{CALVATOR}");
                }
                return;
            case BOOT_WAIT:
                cancelTimers();
                ask(State.MODIFY);
                return;
            case MODIFY:
                if (answer.equalsIgnoreCase("M")) {
                    ask(State.DHCP);
                } else if (answer.equalsIgnoreCase("C")) {
                    startUp();
                } else {
                    println("Please answer with 'M' to modify or 'C' to continue");
                    ask(State.MODIFY);
                }
                return;
            case DHCP:
                yes = esc ? null : yesNo(answer, settings.getProperty("dhcp").equals("enabled"));
                if (yes != null) {
                    settings.setProperty("dhcp", yes ? "enabled" : "disabled");
                }
                ask(yes == null ? State.DHCP : yes ? State.MANU_ASK : State.IP);
                return;
            case IP:
                ask(address("ip", answer, esc) ? State.SUBNET_ASK : State.IP);
                return;
            case SUBNET_ASK:
                yes = esc ? null : yesNo(answer, !settings.getProperty("subnet").equals(NONE));
                if (Boolean.FALSE.equals(yes)) {
                    settings.setProperty("subnet", NONE);
                }
                ask(yes == null ? State.SUBNET_ASK : yes ? State.SUBNET : State.GATEWAY_ASK);
                return;
            case SUBNET:
                ask(address("subnet", answer, esc) ? State.GATEWAY_ASK : State.SUBNET);
                return;
            case GATEWAY_ASK:
                yes = esc ? null : yesNo(answer, !settings.getProperty("gateway").equals(NONE));
                if (Boolean.FALSE.equals(yes)) {
                    settings.setProperty("gateway", NONE);
                }
                ask(yes == null ? State.GATEWAY_ASK : yes ? State.GATEWAY : State.MANU_ASK);
                return;
            case GATEWAY:
                ask(address("gateway", answer, esc) ? State.MANU_ASK : State.GATEWAY);
                return;
            case MANU_ASK:
                yes = esc ? null : yesNo(answer, false);
                if (yes == null || yes) {
                    ask(yes == null ? State.MANU_ASK : State.MANU_CODE);
                    return;
                }
                break;
            case MANU_CODE:
                println("Invalid unlock code");
                break;
        }
        dump();
        ask(State.MODIFY);
    }

    /** Takes an address answer for the setting; false (after saying so) if it is not one. */
    private boolean address(String key, String answer, boolean esc)
    {
        if (!esc && answer.isEmpty()) {
            return true;
        }
        if (esc || !isIp(answer)) {
            println("Invalid IP address");
            return false;
        }
        settings.setProperty(key, answer);
        return true;
    }

    private void ask(State state)
    {
        _state = state;
        switch (state) {
            case MODIFY:
                println("(M)odify any of this or (C)ontinue?");
                break;
            case DHCP:
                print("Use DHCP? [" + (settings.getProperty("dhcp").equals("enabled") ? "Y" : "N") + "] ");
                break;
            case IP:
                print("Host IP address? [" + settings.getProperty("ip") + "] ");
                break;
            case SUBNET_ASK:
                print("Use a subnet mask for the LAN interface? [" + (settings.getProperty("subnet").equals(NONE) ? "N" : "Y") + "] ");
                break;
            case SUBNET:
                print("Subnet mask for LAN? [" + settings.getProperty("subnet") + "] ");
                break;
            case GATEWAY_ASK:
                print("Should there be a default gateway for packet routing? ["
                        + (settings.getProperty("gateway").equals(NONE) ? "N" : "Y") + "] ");
                break;
            case GATEWAY:
                print("Gateway IP address? [" + settings.getProperty("gateway") + "] ");
                break;
            case MANU_ASK:
                print("Do you want to set the appliance's manufacturing info? [N] ");
                break;
            case MANU_CODE:
                print("Enter the manufacturing info unlock code: ");
                break;
            default:
                break;
        }
    }
}
