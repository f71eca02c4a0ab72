/*
 * Stand-in for the maker's update server, which UpdateChecker asks at its fixed UPDATE_URL and
 * DragonUpdate downloads from. It listens on loopback only and is reached through the JVM's
 * http.proxyHost/http.proxyPort settings. Arguments: <port> <folder>.
 * The check (any request to /update/) is answered with one section per file in the folder:
 * DragonSoftware_<main>.<major>.<minor>.<revision>.zip gives [DRAGON_SOFTWARE] with the version
 * from its name; every *.pkb gives [DRAGON_FIRMWARE] with the versions from its metadata (bytes
 * 32..37: product high, product low, hardware type, firmware type, com version, software version)
 * and is offered as DragonFirmware_<n>.pkb. MD5 is in the program's form (low nibble first).
 * The files are served under http://127.0.0.1:<port>/files/<name>.
 */
package com.bravetra.lib.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer
{
    private static final Pattern SOFTWARE = Pattern.compile("^DragonSoftware_(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)\\.zip$");

    public static void main(String[] args) throws IOException
    {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }

    public static HttpServer start(int port, File folder) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
        server.createContext("/update/", ex -> {
            ex.getRequestBody().readAllBytes();
            StringBuilder answer = new StringBuilder();
            for (Map.Entry<String, byte[]> e : files(folder).entrySet())
            {
                byte[] data = e.getValue();
                Matcher m = SOFTWARE.matcher(e.getKey());
                if (m.matches())
                {
                    answer.append("[DRAGON_SOFTWARE]\nMAIN=" + m.group(1) + "\nMAJOR=" + m.group(2) + "\nMINOR=" + m.group(3)
                            + "\nREVISION=" + m.group(4));
                }
                else
                {
                    answer.append("[DRAGON_FIRMWARE]\nCOM=" + (data[36] & 0xFF) + "\nSOFT=" + (data[37] & 0xFF)
                            + "\nHARD_TYPE=" + (data[34] & 0xFF) + "\nFIRMWARE_TYPE=" + (data[35] & 0xFF));
                }
                answer.append("\nMD5=" + md5(data) + "\nURL=" + base + e.getKey() + "\n");
            }
            reply(ex, 200, answer.toString().getBytes());
        });
        server.createContext("/files/", ex -> {
            byte[] data = files(folder).get(ex.getRequestURI().getPath().substring("/files/".length()));
            reply(ex, data == null ? 404 : 200, data == null ? new byte[0] : data);
        });
        server.start();
        return server;
    }

    /** The folder's update files by download name. */
    private static Map<String, byte[]> files(File folder) throws IOException
    {
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        File[] list = folder.listFiles();
        for (int i = 0; list != null && i < list.length; i++)
        {
            String name = list[i].getName();
            if (SOFTWARE.matcher(name).matches())
            {
                files.put(name, Files.readAllBytes(list[i].toPath()));
            }
            else if (name.endsWith(".pkb") && list[i].length() >= 32 + 256)
            {
                byte[] data = Files.readAllBytes(list[i].toPath());
                long n = 0;
                for (int b = 32; b < 38; b++)
                {
                    n = (n << 8) | (data[b] & 0xFF);
                }
                files.put("DragonFirmware_" + n + ".pkb", data);
            }
        }
        return files;
    }

    private static String md5(byte[] data) throws IOException
    {
        try
        {
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data))
            {
                md5.append(Character.toUpperCase(Character.forDigit(b & 0x0F, 16)))
                   .append(Character.toUpperCase(Character.forDigit((b >> 4) & 0x0F, 16)));
            }
            return md5.toString();
        }
        catch (Exception e)
        {
            throw new IOException(e);
        }
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException
    {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
