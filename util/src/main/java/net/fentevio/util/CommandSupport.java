/*
 * Base class for command-line programs built on Apache Commons CLI. The constructor creates an
 * empty Options set and calls the overridable initOptions hook so a subclass can register its
 * options. It then parses the arguments once with a POSIX-style parser and keeps the resulting
 * CommandLine. Every query method delegates to that stored CommandLine, so all answers reflect
 * only the arguments given at construction. A parse failure surfaces as an unchecked
 * CommandArgumentException. showFrame is a separate helper that opens a centred Swing window whose
 * closing exits the JVM.
 */
package net.fentevio.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class CommandSupport {

    private final Options options;
    private final CommandLine commandLine;

    protected CommandSupport(final String[] args) {
        try {
            options = new Options();
            // initOptions must run before parsing so the parser knows the options it adds; because
            // it runs inside this constructor, a subclass's own field initializers have not run
            // yet when it is called.
            initOptions();
            CommandLineParser parser = new PosixParser();
            commandLine = parser.parse(options, args);
        }
        catch (ParseException e) {
            // The checked ParseException is wrapped, so callers of the constructor see only an
            // unchecked exception.
            throw new CommandArgumentException(e);
        }
    }

    protected void initOptions() {}

    /**
     * The add methods affect parsing only when called from initOptions; once the constructor
     * returns, the command line is already parsed and later additions change nothing in it.
     */
    public Options addOptionGroup(OptionGroup optionGroup) {
        return options.addOptionGroup(optionGroup);
    }

    public Options addOption(String opt, boolean hasArg, String description) {
        return options.addOption(opt, hasArg, description);
    }

    public Options addOption(String opt, String longOpt, boolean hasArg, String description) {
        return options.addOption(opt, longOpt, hasArg, description);
    }

    public Options addOption(Option option) {
        return options.addOption(option);
    }

    public boolean hasOption(final String opt) {
        return commandLine.hasOption(opt);
    }

    public boolean hasOption(final char opt) {
        return commandLine.hasOption(opt);
    }

    public Object getOptionObject(final String opt) {
        return commandLine.getOptionObject(opt);
    }

    public Object getOptionObject(final char opt) {
        return commandLine.getOptionObject(opt);
    }

    public String getOptionValue(final String opt) {
        return commandLine.getOptionValue(opt);
    }

    public String getOptionValue(final char opt) {
        return commandLine.getOptionValue(opt);
    }

    public String[] getOptionValues(final String opt) {
        return commandLine.getOptionValues(opt);
    }

    public String[] getOptionValues(final char opt) {
        return commandLine.getOptionValues(opt);
    }

    public String getOptionValue(final String opt, final String defaultValue) {
        return commandLine.getOptionValue(opt, defaultValue);
    }

    public String getOptionValue(final char opt, final String defaultValue) {
        return commandLine.getOptionValue(opt, defaultValue);
    }

    public String[] getArgs() {
        return commandLine.getArgs();
    }

    public List getArgList() {
        return commandLine.getArgList();
    }

    public Option[] getOptions() {
        return commandLine.getOptions();
    }

    public Iterator iterator() {
        return commandLine.iterator();
    }

    protected JFrame showFrame(final String title, final Component component) {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setTitle(title);
        frame.getContentPane().add(component, BorderLayout.CENTER);
        frame.pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the packed frame: a 1920x1080 screen and a 400x300 frame give location (760,
        // 390).
        frame.setLocation(
                (screenSize.width - frame.getSize().width) / 2,
                (screenSize.height - frame.getSize().height) / 2);
        frame.setVisible(true);
        return frame;
    }

}
