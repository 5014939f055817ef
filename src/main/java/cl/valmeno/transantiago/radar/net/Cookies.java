/*
 * Collects cookies from the Set-Cookie headers of HTTP responses and turns them back into one
 * string for a later request. read only appends, so calling it for several responses makes the
 * list grow, and get joins every stored cookie in arrival order.
 */
package cl.valmeno.transantiago.radar.net;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Cookies {

    ArrayList<Cookie> list = new ArrayList<Cookie>();

    public void read(Map<String, List<String>> headers) {

        Iterator<String> iter = headers.keySet().iterator();
        while(iter.hasNext())
        {
            String key = iter.next();
            if(key!=null && key.equalsIgnoreCase("Set-Cookie"))
            {
                List<String> cList = headers.get(key);
                // Only the first value of the header is used, and it must contain '='. For "a=1;
                // Path=/" the name is "a" and the value is "1"; the attributes after the ';' are
                // dropped.
                String data = cList.get(0);
                int i = data.indexOf("=");
                String cName = data.substring(0, i);
                int j = data.indexOf(";", i);
                // a cookie without attributes has no trailing ';'
                if (j < 0) {
                    j = data.length();
                }
                String cValue =  data.substring(i+1, j);
                list.add(new Cookie(cName, cValue));
            }
        }
    }


    /**
     * Stored cookies a=1 and b=2 give "a=1; b=2;". With no cookies the result is empty.
     */
    public String get() {
        StringBuffer res = new StringBuffer();
        Iterator<Cookie> it = list.iterator();
        while(it.hasNext()) {
            Cookie cookie = it.next();
            res.append(cookie.toString());
            if(it.hasNext()) {
                res.append(" ");
            }
        }
        return res.toString();
    }

    private  class Cookie {
        String name;
        String value;

        public Cookie(String n, String v) {
            name = n;
            value = v;
        }

        @Override
        public String toString() {
            return new StringBuilder(String.valueOf(name)).append("=").append(value).append(";").toString();
        }
    }
}
