package com.calvator.util;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * GetOpt is a Java implementation of the Unix POSIX getopt(3) library.
 *
 */

public final class GetOpt {
    /**
     * Option character to use when the first argument does not begin with a '-'. 
     * This can be used for example to pass in a list of arguments to be used
     * independent of individual options.  EX: passing an list of IPAddresses 
     */
    public static final char REMAINING_ARGS_OPTION = '*';

    /**
     * Used to raise an exception when help is needed on an Application
     */
    public static final char HELP_OPTION = '?';

    /**
     * A value built by the constructor always holds at least one entry, which may be null for an
     * option given without an argument.
     */
    private char option = REMAINING_ARGS_OPTION;
    private ArrayList<String> argument = new ArrayList<String>();

    /**
     * POSIX-compliant implementation of the <pre>getopt</pre> system routine.
     *
     * @param argv Java args as passed to the <code>main</code> routine.
     * @param optstring Array of options that take arguments.  For each option, if
     * followed by a single colon (':'), the option will take an argument.  If followed
     * by two colons ('::') then the option will take one or more arguments.  If followed
     * by a period ('.'), then it may have an optional argument.
     * @return An ArrayList of GetOpt objects following the command line options.
     * @exception IllegalArgumentException If an unknown switch was passed in.
     */
    public static ArrayList getopts(String[] argv, String optstring) throws IllegalArgumentException {
        // A null argv yields an empty list rather than an exception.
        if (argv == null) {
            return new ArrayList();
        }

        ArrayList retVal = new ArrayList();
        ArrayList argvList = new ArrayList();

        // Handle case of all args boxed up in argv[0].  Argv may only have 1 elem, all other args being quoted
        if (argv.length == 1) {
            StringTokenizer tokens = new StringTokenizer(argv[0], " ");
            while (tokens.hasMoreTokens()) {
                argvList.add(tokens.nextToken());
            }
        } else {
            for (int i = 0; i < argv.length; i++) {
                argvList.add(argv[i]);
            }
        }

        int optlength = optstring.length();

        int i = 0;
        while (i < argvList.size()) {
            String currArg = (String)argvList.get(i);
            // The first element not starting with '-' ends option parsing. It and every later
            // element become the arguments of one REMAINING_ARGS_OPTION entry, and a later element
            // that starts with '-' is rejected.
            if (currArg == null || !currArg.startsWith("-")) {
                GetOpt remain = null;
                for (; i < argvList.size(); i++) {
                    String tmpArg = (String)argvList.get(i);
                    if (tmpArg.startsWith("-")) {  // Not allowed
                        throw new IllegalArgumentException(tmpArg);
                    }
                    if (remain == null) {
                        remain = new GetOpt(REMAINING_ARGS_OPTION, tmpArg);
                    } else {
                        remain.argument.add(tmpArg);
                    }
                }
                if (remain != null) {
                    retVal.add(remain);
                }
                break;
            }

            int currOptLength = currArg.length() - 1;
            // A bare "-" has no option characters and is rejected.
            if (currOptLength < 1) {
                throw new IllegalArgumentException(currArg);
            }

            char[] currChars = new char[currOptLength];
            currArg.getChars(1, currOptLength + 1, currChars, 0);

        	// Each character after the dash is its own option, so "-ab" is treated as "-a -b"
        	// until one of them consumes the rest as its argument.
        	for (int j = 0; j < currOptLength; j++) {
                GetOpt currOption = null;
                int offset = optstring.indexOf(currChars[j]);
                if (offset >= 0) {
                    // With ':' the argument is the next element when the option is last in its
                    // cluster; otherwise it is the rest of the cluster, e.g. "-ofile" gives 'o'
                    // with "file".
                    if (offset + 1 < optlength && optstring.charAt(offset + 1) == ':') {
                    	if (j + 1 >= currOptLength) {
                            i++;
                            if (i >= argvList.size()) {
                            	String errorStr = optionAsString(currChars[j]);
                                throw new IllegalArgumentException(errorStr + " Requires arguments.");
                            } else {
                                currOption = new GetOpt(currChars[j], (String)argvList.get(i));
                            }
                        } else {
                            currOption = new GetOpt(currChars[j], new String(currChars, j + 1, currOptLength - 1 - j));
                            // Stops the cluster loop, because the remaining characters were used
                            // as the argument.
                            j = currOptLength;
                        }

                        // With "::", every following element that does not start with '-' is
                        // appended as a further argument, and i moves past each one.
                        if (offset + 2 < optlength && optstring.charAt(offset + 2) == ':') {
                            while (i + 1 < argvList.size()) {
                                String possible = (String)argvList.get(i + 1);
                                if (possible.startsWith("-")) {
                                    break;
                                } else {
                                    i++;
                                    currOption.argument.add(possible);
                                }
                            }
                        }
                    } else if (offset + 1 < optlength && optstring.charAt(offset + 1) == '.') {
                        if (j + 1 >= currOptLength) {
                            if (i + 1 < argvList.size()) {
                                String tmpArg = (String)argvList.get(i + 1);
                                if (tmpArg.startsWith("-")) {
                                    currOption = new GetOpt(currChars[j], (String)null);
                                } else {
                                    i++;
                                    if (i >= argvList.size()) {
                                    	String errorStr = optionAsString(currChars[j]);
                                        throw new IllegalArgumentException(errorStr + " " + currArg);
                                    } else {
                                        currOption = new GetOpt(currChars[j], (String)argvList.get(i));
                                    }
                                }
                            } else {
                                currOption = new GetOpt(currChars[j], (String)null);
                            }
                        } else {
                            // Inside a cluster, a following character found in optstring is read
                            // as the next option, not as an argument. With optstring "v.x", "-vx"
                            // gives 'v' and 'x', while "-v3" gives 'v' with "3".
                            char nextChar = currChars[j + 1];
                            if (optstring.indexOf(nextChar) >= 0) {
                                currOption = new GetOpt(currChars[j], (String)null);
                            } else {
                                currOption = new GetOpt(currChars[j], new String(currChars, j + 1, currOptLength - 1 - j));
                                j = currOptLength;
                            }
                        }
                    } else {
                        currOption = new GetOpt(currChars[j], (String)null);
                    }
                } else if (currChars[j] == HELP_OPTION) {
                    currOption = new GetOpt(currChars[j], (String)null);
                } else {
                	// We get here if we have a bad option.
                    throw new IllegalArgumentException(optionAsString(currChars[j]));
                }

                retVal.add(currOption);
            }

            // Moves past the option element itself; any argument elements consumed above were
            // already skipped by the earlier increments.
            i++;
        }

        return retVal;
    }

	/**
	 * Creates a String showing an Option Argument Character
	 */
	private static String optionAsString(char option) {
		return "-" + option;
	}

    /**
     * Returns the argument string for the GetOpt object.  If more than one argument
     * were set, then they will be concatenated together.
     *
     * @return The argument String set for the GetOpt object.
     */
    public String getArgument() {
        // Arguments are joined with single spaces and the result is trimmed; with no entries, or
        // a null first entry, the result is null.
        if (argument.size() != 0 && argument.get(0) != null) {
            StringBuffer buf = new StringBuffer();
            int num = argument.size();
            for (int i = 0; i < num; i++) {
                buf.append(argument.get(i));
                if ((i + 1) < num) {
                    buf.append(' ');
                }
            }
            return buf.toString().trim();
        }
        return null;
    }

	/**
	 * Returns ArrayList of Strings
	 * Trying to get away from method in getArgument that concatenates
	 * String together.  Use this instead.
	 * 
	 * @return ArrayList
	 */
    public ArrayList getArguments() {
        // Returns the internal list itself, so changes made by the caller affect this object.
        return argument;
    }
    
    /**
     * Returns the option character.
     * 
     * @return The option character.
     */
    public char getOption() {
        return option;
    }

    /**
     * Private constructor of a GetOpt object.  Note that the <pre>argument</pre>
     * string will be set with the argument passed in for the option passed in.
     * 
     * @param opt The option character found on the command line.
     * @param arg The exact string for the option chariter found on the command line.
     */
    private GetOpt(char opt, String arg) {
        option = opt;
        argument.add(arg);
    }
}
