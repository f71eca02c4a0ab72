/*
 * Uploads two local log files to the update server and turns the reply into update entries. The
 * error log gets priority in a fixed size budget, both logs go out as one "logs=" body, and the
 * whole reply is buffered before parsing. The reply is split at bracketed upper-case markers such
 * as [NAME]. Each marker yields an UpdateContent holding the marker, a URL taken from a line
 * starting with "URL", and the remaining lines.
 */
package com.bravetra.lib.update;

import com.bravetra.lib.fio.PkSimpleFileReaderWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateChecker {
    static private final String UPDATE_URL      = "http://updates.example/update/updt.php?version=1";
    static private final int    MAX_UPDATE_LENGTH = 128 * 1024;

    /**
     * A log file that cannot be read counts as empty. A non-empty append is added to the query
     * after "&". Network failures surface as IOException.
     */
    public Vector<UpdateContent> checkForUpdates(String append, String errfilepath, String outfilepath) throws UpdateCheckException, IOException {
        InputStream is = null;
        OutputStream os = null;
        byte[] errbuffer = null;
        byte[] outbuffer = null;
        PkSimpleFileReaderWriter pfrw = new PkSimpleFileReaderWriter();
        try {
            errbuffer = pfrw.readFile(errfilepath);
        } catch (Exception e) {
        }
        String errstr = "";
        String outstr = "";
        if (errbuffer != null) errstr = new String(errbuffer);
        // If the error log alone reaches the limit, the output log is never read and only the last
        // MAX_UPDATE_LENGTH characters of the error log are kept.
        if (errstr.length() < MAX_UPDATE_LENGTH) {
            try {
                outbuffer = pfrw.readFile(outfilepath);
            } catch (Exception e) {
            }
            if (outbuffer != null) outstr = new String(outbuffer);
        } else {
            errstr = errstr.substring(errstr.length() - MAX_UPDATE_LENGTH);
        }
        String	instr = "Errors:\r\n" + errstr;
        // After truncation the error text plus its 9-character header exceeds the limit, so
        // outputs are left out entirely. Otherwise outputs are appended and the whole text is cut
        // back to the limit.
        if (instr.length() < MAX_UPDATE_LENGTH) {
            instr += "\r\n\r\n --------------------------------- \r\n\r\nOutputs:\r\n" + outstr;
            if (instr.length() > MAX_UPDATE_LENGTH) {
                instr = instr.substring(0, MAX_UPDATE_LENGTH);
            }
        }
        instr = "logs=" + instr;
        byte[] buffer = new byte[0x0400];
        int gelesen = 0;
        int gelesenTotal = 0;
        try {
            String us = UPDATE_URL;
            if (append.length() > 0)
                us += "&" + append;
            URL url = new URL(us);
            URLConnection urlC = url.openConnection();
            // Both timeouts are in milliseconds.
            urlC.setConnectTimeout(10000);
            urlC.setReadTimeout(20000);
            // Output must be enabled before getOutputStream, and the request body is written
            // before the response stream is opened.
            urlC.setDoOutput(true);
            os = urlC.getOutputStream();
            os.write(instr.getBytes());
            os.flush();
            is = urlC.getInputStream();
            // read the response, doubling the buffer whenever it is full
            while ((gelesen = is.read(buffer, gelesenTotal, buffer.length - gelesenTotal)) > -1) {
                gelesenTotal += gelesen;
                // When the buffer fills, doubling leaves room for the next read. After 1024 bytes
                // the buffer becomes 2048. The loop ends when read returns -1.
                if (gelesenTotal == buffer.length) {
                    byte[] temp = new byte[buffer.length * 2];
                    System.arraycopy(buffer, 0, temp, 0, buffer.length);
                    buffer = temp;
                }
            }
        } finally {
            try {
                os.close();
            } catch (Exception e) {
            }
            try {
                is.close();
            } catch (Exception e) {
            }
        }
        // to string
        String content = new String(buffer, 0, gelesenTotal);
        // Text before the first marker lands in sections[0]. Trailing empty pieces are dropped by
        // split.
        String[] sections = content.split("\\["+"[A-Z0-9_]+"+"\\]");
        // get sections-names
        Pattern p = Pattern.compile("\\[" + "[A-Z0-9_]+" + "\\]");
        Matcher m = p.matcher(content);
        Vector<String> sectionnames = new Vector<String>();
        while (m.find()){
            sectionnames.add(m.group());
        }
        // For "[A]\nx\n[B]\ny", split gives "", "\nx\n" and "\ny" with names [A] and [B], so
        // startpos is 1 and both counts are 2.
        int startpos = 0;
        if (sections[0].trim().length() == 0)
            startpos = 1;
        // The counts also differ when non-blank text precedes the first marker, or when the last
        // marker has no body: "[A]x[B]" gives 1 body for 2 names.
        if (sectionnames.size() != (sections.length-startpos))
            throw new UpdateCheckException(-1);
        Vector<UpdateContent> updates = new Vector<UpdateContent>();
        for (int i=0; i<(sections.length-startpos); i++) {
            UpdateContent uc = new UpdateContent();
            // The stored name keeps its brackets.
            uc.setName(sectionnames.elementAt(i));
            String section = sections[i+startpos].trim();
            String[] sectionContent = section.split("\n");
            String newSectionContent = "";
            for (int j=0; j<sectionContent.length; j++){
                // For a "URL" line, the url is the text after its first "=". If several such lines
                // appear, the last one wins. All other lines are kept, each ending in "\n".
                if (!sectionContent[j].startsWith("URL")){
                    newSectionContent += sectionContent[j] + "\n";
                }
                else{
                    //get url
                    uc.setUrl(sectionContent[j].split("=", 2)[1]);
                }
            }
            uc.setContent(newSectionContent);
            updates.add(uc);
        }
        return updates;
    }

}
