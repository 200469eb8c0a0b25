/*
 * Static wrappers around one shared Perl5Util that is created on first use; expressions use Perl
 * syntax such as m/.../ or s/.../.../. Every method is synchronized because the Perl5Util keeps
 * the last match, which groups reads back.
 */
package sf.blacksun.util.text;

import java.util.ArrayList;
import java.util.List;

import org.apache.oro.text.perl.Perl5Util;

public final class RegexUtil {

	private static Perl5Util re = null;
    
    public synchronized static boolean match(String re_expr, String data) {
        if (re==null) re = new Perl5Util();
        return re.match(re_expr, data);
    }

    public synchronized static String subst(String re_expr, String data) {
        if (re==null) re = new Perl5Util();
        return re.substitute(re_expr, data);
    }

    public synchronized static List split(String re_expr, String data) {
        if (re==null) re = new Perl5Util();
        List list = new ArrayList();
        re.split(list, re_expr, data);
        return list;
    }

    public synchronized static String[] groups(String re_expr, String data) {
        if (re==null) re = new Perl5Util();
        if (!re.match(re_expr, data)) return null;
        
        // Example: m/(a)(b)/ on ab reports 3 groups, which gives the array a, b.
        int groupCount = re.groups() - 1;  // skip group 0
        String groups[] = new String[ groupCount ];
        for (int ii=0; ii<groupCount; ii++) {
            groups[ii] = re.group(ii+1);
        }
    
        return groups;
    }
}
