package tcplog;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import app.util.SpCacheUtils;

/**
 * The TCP traffic log of the three channels, while its switch in AboutActivity is on. Each channel
 * has a folder filesDir/tcp_trade, tcp_market or tcp_histroymarket holding one file per day
 * (named yyyy-MM-dd) with one line per entry: time, id, name, event, status and message separated
 * by tabs, with tab, line breaks and backslash escaped. The day names of a channel are listed in
 * SpCacheUtils under the folder name, newest first, which is what AboutActivity shows.
 */
public class TcpLogStore {

    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "tcp-log");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Adds an entry to today's log of the channel ("trade", "market", or "history" /
     * "histroymarket"). Writing happens on a background thread in call order.
     */
    public static void record(Context context, String channel, final int id, final String name, final String event,
                              final String status, final String message) {
        final Context appContext = context.getApplicationContext();
        final String folder = folderOf(channel);
        final Date now = new Date();
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now);
                File dir = new File(appContext.getFilesDir(), folder);
                dir.mkdirs();
                try {
                    Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, day), true), StandardCharsets.UTF_8);
                    try {
                        out.write(escape(time) + "\t" + id + "\t" + escape(name) + "\t" + escape(event) + "\t"
                                + escape(status) + "\t" + escape(message) + "\n");
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateIndex(appContext, folder, dir);
            }
        });
    }

    public static List<TcpLogEntry> getTradeLogs(Context context, String fileName) {
        return read(context, "tcp_trade", fileName);
    }

    public static List<TcpLogEntry> getMarketLogs(Context context, String fileName) {
        return read(context, "tcp_market", fileName);
    }

    public static List<TcpLogEntry> getHistoryMarketLogs(Context context, String fileName) {
        return read(context, "tcp_histroymarket", fileName);
    }

    private static String folderOf(String channel) {
        if ("trade".equals(channel)) {
            return "tcp_trade";
        } else if ("market".equals(channel)) {
            return "tcp_market";
        }
        return "tcp_histroymarket";
    }

    // The index lists the day files that exist, so days deleted with the folder drop out of it.
    private static void updateIndex(Context context, String folder, File dir) {
        ArrayList<String> names = new ArrayList<>();
        String[] files = dir.list();
        if (files != null) {
            Collections.addAll(names, files);
        }
        Collections.sort(names, Collections.<String>reverseOrder());
        SpCacheUtils.saveObject(context, folder, names);
    }

    /** The entries of one day file; null when the file does not exist. */
    private static List<TcpLogEntry> read(Context context, String folder, String fileName) {
        if (fileName == null) {
            return null;
        }
        File file = new File(new File(context.getFilesDir(), folder), fileName);
        if (!file.isFile()) {
            return null;
        }
        List<TcpLogEntry> entries = new ArrayList<>();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    String[] f = line.split("\t", -1);
                    if (f.length < 6) {
                        continue;
                    }
                    int id;
                    try {
                        id = Integer.parseInt(f[1]);
                    } catch (NumberFormatException e) {
                        id = 0;
                    }
                    entries.add(new TcpLogEntry(unescape(f[0]), id, unescape(f[2]), unescape(f[3]), unescape(f[4]), unescape(f[5])));
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entries;
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static String unescape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char next = text.charAt(++i);
                sb.append(next == 't' ? '\t' : next == 'n' ? '\n' : next == 'r' ? '\r' : next);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
