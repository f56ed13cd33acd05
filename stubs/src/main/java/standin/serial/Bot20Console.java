/*
 * Stand-in for the serial console of a 2.0 appliance (the wizard's DeviceBot20), which can't be
 * had here: one ethernet interface and DNS, no wireless. Its dialogue, as DeviceBot20 and
 * DeviceFactory expect it:
 * - At the login prompt (where it starts: a "CalvaTor BotzWare V2" banner, then "HOSTNAME login:"),
 *   ESC, an empty line or Ctrl-C show the prompt again. root with the password of the settings
 *   logs in to the network setup; anything else gets "Login incorrect" and the prompt.
 * - The setup prints the "CURRENT ETHERNET CONFIGURATION:" and "CURRENT DNS CONFIGURATION:"
 *   dumps and offers "To change any of this, press enter within 5 seconds"; enter gives
 *   "(M)odify any of this or (C)ontinue?", and C or the 5 seconds passing log out.
 * - M asks whether to enable the interface, its speed (if the settings have one, 0-5 as the
 *   wizard numbers them), host name, DHCP, address, subnet mask and gateway (with DHCP off), MTU
 *   (if the settings have one), then the domain and three DNS servers ('e' empties them). An empty
 *   answer keeps the value in brackets, a bad one asks again. After the last it applies them
 *   ("Configuring DNS settings... done", "Configuring ethernet settings... done"), shows the dumps
 *   and asks M or C again. Ctrl-C during the questions drops the answers and shows the dumps.
 */
package standin.serial;

import java.util.Properties;

class Bot20Console extends Console
{
    private enum State { LOGIN, PASSWORD, PRESS_WAIT, MODIFY, ENABLE, SPEED, HOSTNAME, DHCP, IP, SUBNET, GATEWAY, MTU, DOMAIN, DNS1, DNS2, DNS3 }

    private static final String[] SPEEDS = {"auto", "100BaseTx-FD", "100BaseTx-HD", "10BaseT-FD", "10BaseT-HD", "1000BaseTx-FD"};

    private State _state = State.LOGIN;
    private String _user;
    /** The answers given so far, applied after the last question. */
    private Properties _edit;

    Bot20Console(Properties settings)
    {
        super(settings);
    }

    private void logout()
    {
        cancelTimers();
        _state = State.LOGIN;
        println("CalvaTor BotzWare V2 " + settings.getProperty("version"));
        print(settings.getProperty("hostname") + " login: ");
    }

    private void dump()
    {
        println("CURRENT ETHERNET CONFIGURATION:");
        if (settings.getProperty("enabled").equals("no")) {
            println("Interface is disabled");
        } else {
            println("Hostname is " + settings.getProperty("hostname"));
            println("DHCP is " + settings.getProperty("dhcp"));
            println("IP address on LAN is " + settings.getProperty("ip"));
            println("LAN interface's subnet mask is " + settings.getProperty("subnet"));
            println("IP address of default gateway to other networks is " + settings.getProperty("gateway"));
            if (settings.containsKey("speed")) {
                println("Speed is " + SPEEDS[Integer.parseInt(settings.getProperty("speed"))]);
            }
            if (settings.containsKey("mtu")) {
                println("MTU is supported");
                println("MTU is " + settings.getProperty("mtu"));
            }
        }
        println("CURRENT DNS CONFIGURATION:");
        println("Domain is " + settings.getProperty("domain"));
        println("Primary DNS is " + settings.getProperty("dns1"));
        println("Secondary DNS is " + settings.getProperty("dns2"));
        println("Tertiary DNS is " + settings.getProperty("dns3"));
    }

    private void offer()
    {
        dump();
        println("To change any of this, press enter within 5 seconds");
        _state = State.PRESS_WAIT;
        after(5000, this::logout);
    }

    void interrupt()
    {
        if (_state == State.LOGIN || _state == State.PASSWORD) {
            echo = true;
            logout();
        } else if (_state == State.PRESS_WAIT) {
            logout();
        } else {
            offer();
        }
    }

    void line(String line)
    {
        String answer = line.trim();
        boolean esc = line.indexOf(ESC) != -1;
        switch (_state) {
            case LOGIN:
                if (esc || answer.isEmpty()) {
                    logout();
                } else {
                    _user = answer;
                    echo = false;
                    _state = State.PASSWORD;
                    print("Password: ");
                }
                return;
            case PASSWORD:
                echo = true;
                if (_user.equals("root") && line.equals(settings.getProperty("password"))) {
                    offer();
                } else {
                    println("Login incorrect");
                    logout();
                }
                return;
            case PRESS_WAIT:
                cancelTimers();
                ask(State.MODIFY);
                return;
            case MODIFY:
                if (answer.equalsIgnoreCase("M")) {
                    _edit = (Properties) settings.clone();
                    ask(State.ENABLE);
                } else if (answer.equalsIgnoreCase("C")) {
                    logout();
                } else {
                    ask(State.MODIFY);
                }
                return;
            default:
                break;
        }
        State next = esc ? null : answer(answer);
        if (next == null) {
            ask(_state);
        } else if (next != State.LOGIN) {
            ask(next);
        } else {
            settings.clear();
            settings.putAll(_edit);
            println("Configuring DNS settings... done");
            println("Configuring ethernet settings... done");
            dump();
            ask(State.MODIFY);
        }
    }

    /**
     * Takes the answer to the current question and returns the next question (LOGIN after the
     * last), or null to ask again.
     */
    private State answer(String answer)
    {
        Boolean yes;
        switch (_state) {
            case ENABLE:
                yes = yesNo(answer, !_edit.getProperty("enabled").equals("no"));
                if (yes == null) {
                    return null;
                }
                _edit.setProperty("enabled", yes ? "yes" : "no");
                return !yes ? State.DOMAIN : _edit.containsKey("speed") ? State.SPEED : State.HOSTNAME;
            case SPEED:
                if (!answer.isEmpty() && !answer.matches("[0-" + (SPEEDS.length - 1) + "]")) {
                    return null;
                }
                keep("speed", answer);
                return State.HOSTNAME;
            case HOSTNAME:
                keep("hostname", answer);
                return State.DHCP;
            case DHCP:
                yes = yesNo(answer, _edit.getProperty("dhcp").equals("enabled"));
                if (yes == null) {
                    return null;
                }
                _edit.setProperty("dhcp", yes ? "enabled" : "disabled");
                return !yes ? State.IP : _edit.containsKey("mtu") ? State.MTU : State.DOMAIN;
            case IP:
                return address("ip", answer) ? State.SUBNET : null;
            case SUBNET:
                return address("subnet", answer) ? State.GATEWAY : null;
            case GATEWAY:
                return address("gateway", answer) ? _edit.containsKey("mtu") ? State.MTU : State.DOMAIN : null;
            case MTU:
                if (!answer.matches("\\d*")) {
                    return null;
                }
                keep("mtu", answer);
                return State.DOMAIN;
            case DOMAIN:
                keep("domain", answer);
                return State.DNS1;
            case DNS1:
                return address("dns1", answer) ? State.DNS2 : null;
            case DNS2:
                return address("dns2", answer) ? State.DNS3 : null;
            case DNS3:
                return address("dns3", answer) ? State.LOGIN : null;
            default:
                return null;
        }
    }

    /** Sets the answer, unless it is empty; 'e' empties the domain and DNS servers. */
    private void keep(String key, String answer)
    {
        if (answer.equals("e") && (key.equals("domain") || key.startsWith("dns"))) {
            _edit.setProperty(key, "");
        } else if (!answer.isEmpty()) {
            _edit.setProperty(key, answer);
        }
    }

    private boolean address(String key, String answer)
    {
        boolean ok = answer.isEmpty() || isIp(answer) || answer.equals("e") && key.startsWith("dns");
        if (ok) {
            keep(key, answer);
        } else {
            println("Invalid IP address");
        }
        return ok;
    }

    private void ask(State state)
    {
        _state = state;
        switch (state) {
            case MODIFY:
                println("(M)odify any of this or (C)ontinue?");
                break;
            case ENABLE:
                print("Enable ethernet interface? [" + (_edit.getProperty("enabled").equals("no") ? "N" : "Y") + "] ");
                break;
            case SPEED:
                print("Speed? [" + _edit.getProperty("speed") + "] ");
                break;
            case HOSTNAME:
                print("Hostname? [" + _edit.getProperty("hostname") + "] ");
                break;
            case DHCP:
                print("Use DHCP? [" + (_edit.getProperty("dhcp").equals("enabled") ? "Y" : "N") + "] ");
                break;
            case IP:
                print("Host IP address? [" + _edit.getProperty("ip") + "] ");
                break;
            case SUBNET:
                print("Subnet mask for LAN? [" + _edit.getProperty("subnet") + "] ");
                break;
            case GATEWAY:
                print("Gateway IP address? [" + _edit.getProperty("gateway") + "] ");
                break;
            case MTU:
                print("MTU? [" + _edit.getProperty("mtu") + "] ");
                break;
            case DOMAIN:
                print("Domain? (type 'e' for empty/dhcp) [" + _edit.getProperty("domain") + "] ");
                break;
            case DNS1:
                print("Primary DNS? [" + _edit.getProperty("dns1") + "] ");
                break;
            case DNS2:
                print("Secondary DNS? [" + _edit.getProperty("dns2") + "] ");
                break;
            case DNS3:
                print("Tertiary DNS? [" + _edit.getProperty("dns3") + "] ");
                break;
            default:
                break;
        }
    }
}
