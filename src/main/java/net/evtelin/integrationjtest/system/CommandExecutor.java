/*
 * Runs one external command, collects its standard output in memory and copies standard error to
 * System.err; a non-zero exit raises a RuntimeException naming the code and the command.
 */
package net.evtelin.integrationjtest.system;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.PumpStreamHandler;

final class CommandExecutor {

    public static ByteArrayOutputStream execute(String command) throws IOException {
        DefaultExecutor executor = new DefaultExecutor();
        ByteArrayOutputStream out = new ByteArrayOutputStream(66);
        executor.setStreamHandler(new PumpStreamHandler(out, System.err));
        // CommandLine.parse splits the string into program and arguments, and no shell is
        // involved, so pipes and redirects are not interpreted.
        int exitValue = executor.execute(CommandLine.parse(command));
        if (exitValue != 0) {
            throw new RuntimeException("error: " + exitValue + " from command: " + command) ;
        }
        return out;
    }
}
