/*
 * Lets the user pick a file and reads rack access cards from it, one card per line. Each line is
 * split on the chooser's separator character into an id, a name, an optional description and an
 * optional admin flag. Lines with fewer than two fields are skipped. Each accepted line becomes a
 * card through addCard, with privilege 3000 for a TRUE flag and 1000 otherwise. Problems are
 * reported in error dialogs, and the collected cards are returned.
 */
package com.calvator.plugins.config;

import com.calvator.gui.av.AVApp;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbRackAccessCards;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.ExportChooser;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class RackAccessCardImporter
{
    /**
     * Always returns the set created on the next line. It is empty when no file was read or no
     * line was accepted.
     */
    public static NbRackAccessCards importCards()
    {
        NbRackAccessCards rackAccessCards = new NbRackAccessCards();
        ExportChooser chooser = new ExportChooser();

        // show the file chooser
        Frame parent_frame = ((AVApp)AVApp.getInstance()).getAppFrame();
        chooser.showOpenDialog(parent_frame);
        File file = chooser.getSelectedFile();
        // When no file is chosen, or the chosen file does not exist, reading is skipped and the
        // empty set is returned without any alert.
        if (file != null && file.exists())
        {
            try
            {
                // read from the file
                FileInputStream fileStream = new FileInputStream(file);
                InputStreamReader inputReader = new InputStreamReader(fileStream);
                BufferedReader reader = new BufferedReader(inputReader);

                int line_count = 0;
                String line = "";

                while ((line = reader.readLine()) != null)
                {
                    boolean line_success = true;

                    // process each line
                    String[] entry = line.split(Character.toString((chooser.getSeparatorChar())));

                    // A blank line splits into one empty field, so it is skipped along with
                    // id-only lines.
                    if (entry.length > 1)
                    {
                        String id = "";
                        String name = "";
                        String desc = "";
                        int privilege = 1000;

                        id = entry[0];
                        // break leaves the whole read loop, not just this line. Cards from earlier
                        // lines are kept, and the lines after this one are never read.
                        if (id.length() > 10)
                        {
                            line_success = false;
                            break;
                        }

                        name = entry[1];

                        // Uses the same 32-character limit as the name field in
                        // RackAccessCardEditPanel.
                        if (name.length() > 32)
                        {
                            line_success = false;
                            break;
                        }

                        if (entry.length > 2)
                        {
                            desc = entry[2];
                        }

                        if (entry.length > 3)
                        {
                            // The flag is upper-cased first, so "true", "True" and "TRUE" all give
                            // 3000. Any other word ends the import, in the same way as a too-long
                            // field.
                            String access = entry[3].toUpperCase();
                            if (!access.equals("TRUE") && !access.equals("FALSE"))
                            {
                                line_success = false;
                                break;
                            }
                            else
                            {
                                if (Boolean.parseBoolean(access))
                                {
                                    privilege = 3000;
                                }
                                else
                                {
                                    privilege = 1000;
                                }
                            }

                        }

                        if (line_success)
                        {
                            rackAccessCards.addCard(id, name, desc, privilege);
                        }
                    }

                    line_count++;
                }

                // Also shown when reading stopped at the first line, since no card had been added
                // by then.
                if (rackAccessCards.getCardCount() == 0)    // no entries available
                {
                    AlertDialog.error(parent_frame, NLS.getString("config.rackaccess.alert.error.import.nodata"));
                }
            }
            catch(Exception e)
            {
                // Any exception, including a failure to open or read the file, gives a bad-file
                // alert. Cards added before the failure remain in the returned set.
                e.printStackTrace();
                AlertDialog.error(parent_frame, NLS.getString("config.rackaccess.alert.error.import.badfile"));
            }
        }

        return rackAccessCards;
    }
}
