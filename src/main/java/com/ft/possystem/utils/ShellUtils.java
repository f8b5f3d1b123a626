package com.ft.possystem.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.FutureTask;

/**
 * Runs commands in one shell, su when isRoot and sh otherwise, and waits for it to exit.
 */
public class ShellUtils {

    private static final String TAG = "ShellUtils";
    private volatile Process mProcess;
    private final Deque<Process> mRunning = new ConcurrentLinkedDeque<>();

    public ShellUtils(Context context) {
    }

    /**
     * The shell that is running (the latest started while several run), or else the one that ran
     * last. Destroying it also ends the commands it started, so a capture such as logcat -f stops
     * with it.
     */
    public Process getProcess() {
        Process running = mRunning.peek();
        return running != null ? running : mProcess;
    }

    public CommandResult execCommand(String command, boolean isRoot) {
        return execCommand(Collections.singletonList(command), isRoot);
    }

    public CommandResult execCommand(List<String> commands, boolean isRoot) {
        Process process = null;
        try {
            Process shell = new ProcessBuilder(isRoot ? "su" : "sh").start();
            process = mProcess = new ShellProcess(shell);
            mRunning.push(process);
            // Standard error is drained on its own thread, so neither pipe can fill and stall the
            // shell.
            FutureTask<String> errorMsg = new FutureTask<>(() -> read(shell.getErrorStream()));
            new Thread(errorMsg, TAG).start();
            try (Writer os = new OutputStreamWriter(shell.getOutputStream())) {
                for (String command : commands) {
                    os.write(command + "\n");
                }
                os.write("exit\n");
            }
            String successMsg = read(shell.getInputStream());
            return new CommandResult(shell.waitFor(), successMsg, errorMsg.get());
        } catch (Exception e) {
            return new CommandResult(-1, "", String.valueOf(e));
        } finally {
            if (process != null) {
                mRunning.remove(process);
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString().trim();
    }

    public static class CommandResult {
        public int result;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }

    /**
     * The shell with a destroy that ends its whole process tree, not the shell alone.
     */
    private static class ShellProcess extends Process {
        private final Process shell;

        ShellProcess(Process shell) {
            this.shell = shell;
        }

        @Override
        public OutputStream getOutputStream() {
            return shell.getOutputStream();
        }

        @Override
        public InputStream getInputStream() {
            return shell.getInputStream();
        }

        @Override
        public InputStream getErrorStream() {
            return shell.getErrorStream();
        }

        @Override
        public int waitFor() throws InterruptedException {
            return shell.waitFor();
        }

        @Override
        public int exitValue() {
            return shell.exitValue();
        }

        @Override
        public void destroy() {
            shell.descendants().forEach(ProcessHandle::destroy);
            shell.destroy();
        }
    }
}
