/*
 * Holds the lines of a page in memory and hands them out one at a time through a cursor. Each read
 * continues where the last one stopped, and rewind starts again from the first line.
 */
package cl.valmeno.transantiago.radar.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

public class PageData {

    ArrayList<String> lines = new ArrayList<String>();
    int pos = 0;

    public void add(String line) {
        lines.add(line);
    }

    /**
     * Returns null once every line has been read.
     */
    public String read() {
        String s;
        if(pos >= lines.size()) {
            s = null;
        } else {
            s = lines.get(pos);
            pos++;
        }
        return s;
    }

    public void rewind() {
        pos = 0;
    }

    /**
     * Appends lines without moving the cursor.
     */
    public void readAll(BufferedReader input) throws IOException {

        String line = input.readLine();
        while(line != null) {
            add(line);
            line = input.readLine();
        }
    }

}
