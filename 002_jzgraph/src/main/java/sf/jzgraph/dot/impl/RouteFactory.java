package sf.jzgraph.dot.impl;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

import sf.blacksun.util.Msg;
import sf.blacksun.util.Sprint;
import sf.blacksun.util.attr.IAttrFactory;
import sf.blacksun.util.struct.FloatList;

//////////////////////////////////////////////////////////////////////////////// 
/**
 * An IAttrFactory implementation for creating DotRoute objects from the edge
 * routing strings of <A href="http://www.research.att.com/sw/tools/graphviz">AT&T Graphviz</A>
 * "dot" layout output.
 * 
 * <P>
 * Route string format:
 * <UL>
 * <LI>
 * Either "p list_of_points" for a polyline, or
 * "[s,x,y] [e,x,y] list_of_points" for a list of Bezier control points.
 * <LI>
 * "S" instead of "s", or "E" instead of "e", marks the route as reversed.
 * <LI>
 * Bezier control points are grouped in sets of 4 for each cubic Bezier curve
 * segment, with the last point of one segment as the first point of the next
 * segment,
 * <BR>
 * i.e. the number of points in a curve is 3n+1.
 * <LI>
 * In dot mode, y coordinates are flipped against maxY.
 * </UL>
 * </P>
 *
 */
public 
class RouteFactory 
implements IAttrFactory
{
    //===========================================================
    private static final String NAME = "RouteFactory";
    
    private static final boolean DEBUG = false;
    
    //===========================================================

    private static RouteFactory instance = null;
    
    private static boolean isDotMode = false;
    
    private static double maxY = 0;
    
    public static void dotModeOn(double maxy)
    {
        // This is static state shared by every parse and toString until dotModeOff. maxY must stay
        // the same between parsing and printing.
        maxY = maxy;
        isDotMode = true;
    }
    
    public static void dotModeOff()
    {
        isDotMode = false;
    }
    
    public static RouteFactory getDefault()
    {
        // The instance is created on first use and shared by getDefault and create.
        if(instance==null)instance = new RouteFactory();
        return instance;
    }
    
    /**
     * Shortcut creation method for the most frequent usage
     * of this factory.
     * @param str a route string.
     * @return a new route object, null if the string is empty or invalid.
     */
    public static DotRoute create(String str)
    {
        if(instance==null)instance = new RouteFactory();
        return (DotRoute)instance.createObject(str);
    }

    
    private RouteFactory()
    {
        
    }
    
    /**
     * Create a new route attribute from a string.
     * @param str a route String in the format of Dot output.
     * @return a new DotRoute, null if string is null, "null", has zero length,
     * or has invalid format.
     */
    public Object createObject(String str)
    {
        if(str==null || str.length()==0 || str.equals("null"))return null;
        FloatList pts = new FloatList();
        final int len = str.length();
        int n = skipWhiteSpace(str, 0, len);

        char ch = str.charAt(n);
        
        FloatList startpt = null, endpt = null;
        boolean iscurve = true, isReversed = false;
        if(ch=='p')
        {
            // Assumes exactly one separator character after 'p'.
            n += 2;
            iscurve = false;
        }
        if(ch=='s'||ch=='S')
        {
            if(ch=='S')isReversed = true;
            startpt = new FloatList();
            // Skips the "s," or "S," prefix. A failed start point leaves n at -1 and ch unchanged,
            // so the end point and the point loop are skipped and null is returned.
            n = parsePoint(str, n+2, len, startpt);
            if(n>=0)ch = str.charAt(n);
        }
        if(ch=='e'||ch=='E')
        {
            // Either an 'S' or an 'E' marks the whole route as reversed.
            if(ch=='E')isReversed = true;
            endpt = new FloatList();
            n = parsePoint(str, n+2, len, endpt);
        }
        
        while(n>=0 && n<len)
        {
            n = parsePoint(str, n, len, pts);
        }
        if(n<0)
        {
            Msg.err("RouteFactory.createObject(): invalid input string: str="+str);
            return null;
        }
        if(iscurve)
        {
            return createBezier(pts, startpt, endpt, isReversed);
        }
        return createPolyline(pts, startpt, endpt, isReversed);
    }
    
    /**
     * Checks if the input is a valid attribute.
     * @param attr the attribute object.
     * @return true if attr is a DotRoute, or null.
     * Returns false for any other Object classes.
     */
    public boolean isValid(Object attr)
    {
        // Null is accepted as valid.
        if(attr != null && !(attr instanceof DotRoute))
        {
            return false;
        }
        return true;    
    }
    
    static Class objectClass;
    
    /**
     * Gets the object class that this factory can create.
     * @return DotRoute.class.
     */
    public Class getObjectClass()
    {
        Class cls = objectClass;
        if(cls==null)
        {
            try
            {
                cls = Class.forName("sf.jzgraph.dot.impl.DotRoute");
            }
            catch(ClassNotFoundException ex)
            {
                // Turns the checked exception into an unchecked Error.
                throw new NoClassDefFoundError(ex.getMessage());
            }
            objectClass = cls;
        }
        return cls;
    }
        
    /**
     * Converts a route attribute to string.
     * @return  the string representation of attr object.
     */
    public String toString(Object attrObject)
    {
        DotRoute attr = (DotRoute)attrObject;

        PathIterator it = attr.getPath().getPathIterator(null);
        boolean iscurve = false;
        
        StringBuffer ret = new StringBuffer();
        float[] pts = new float[6];
        
        while(!it.isDone())
        {
            int type = it.currentSegment(pts);
            if(ret.length()>0)ret.append(" ");
            
            if(type==PathIterator.SEG_CUBICTO)
            {
                iscurve = true;
                // Pre-increment reads pts[0..5], which are the three control points of the cubic
                // segment.
                for(int n=-1;n<5;)
                    ret.append(
                        Sprint.f(" %.1f,%.1f").a(pts[++n]).
                        a(isDotMode ? (maxY-pts[++n]) : pts[++n]).end());
            }
            else
            {
                // Move and line segments carry a single point in pts[0..1].
                ret.append(Sprint.f("%.1f,%.1f").a(pts[0]).a(
                    isDotMode ? (maxY-pts[1]) : pts[1]).end());
            }
            
            it.next();
        }
        
        DotPoint pt = attr.getEndPt();
        if(pt!=null)
        {
            // The end point is inserted first so that the start point, and then "p ", land in
            // front of it. This gives the order "p s,.. e,.. points".
            ret.insert(0, Sprint.f((attr.isReversed()?"E":"e")+",%.1f,%.1f ").a(pt.getX()).a(
                isDotMode ? (maxY - pt.getY()) : pt.getY()).end());
        }
        pt = attr.getStartPt();
        if(pt!=null)
        {
            ret.insert(0, Sprint.f((attr.isReversed()?"S":"s")+",%.1f,%.1f ").a(pt.getX()).a(
                    isDotMode ? (maxY - pt.getY()) : pt.getY()).end());
        }
        if(!iscurve)
        {
            ret.insert(0, "p ");
        }
        return ret.toString();
    }
        
    public String toString()
    {
        return NAME;
    }
    
    /**
     * This factory has no user prompted input.
     * @param msg the prompt message, unused.
     * @return null.
     */
    public Object promptUser(String msg)
    {
        return null;
    }
    //==================================================================
    
    private int parsePoint(String str, int n, int len, FloatList pts)
    {
        int n0 = str.indexOf(',', n);
        // No comma means no further point. A comma at index 0 is also rejected. A -1 return ends
        // the caller's loop as invalid input.
        if(n0<=0)
        {
            return -1;
        }
        String xstr = str.substring(n, n0);
        char ch;        
        for(n = n0+1; n<len; n++)
        {
            ch = str.charAt(n);
            if(ch==' ' || ch=='\t' || ch=='\n'||ch=='\r'|| ch=='\f')break;
        }
        
        String ystr = str.substring(n0+1, n);
        float x = -1, y = -1;
        try
        {
            x = Float.parseFloat(xstr);
            y = Float.parseFloat(ystr);
            // in dot mode, y is flipped against maxY
            if(isDotMode)y = (float)maxY - y; 
        }
        catch(Exception ex)
        {
            Msg.err("RouteFactory.createObject(): invalid float numbers: x="+xstr+", y="+ystr);
            return -1;
        }
        pts.add(x);
        pts.add(y);
        // Trailing whitespace is skipped, so the returned index is either the next point or len,
        // which ends the caller's loop.
        n = skipWhiteSpace(str, n, len);
        return n;
    }
    
    private int skipWhiteSpace(String str, int n, int len)
    {
        char ch = ' ';
        while(n<len)
        {
            ch = str.charAt(n);
            if(ch==' '||ch=='\t'||ch=='\n'||ch=='\r'|| ch=='\f')
            {
                n++;
            }
            else break;
        }
        return n;
    }
    
    private DotRoute createPolyline(FloatList pts, FloatList startpt, FloatList endpt, boolean isReversed)
    {
        GeneralPath ret = new GeneralPath();
        int n = -1, max = pts.size();
        ret.moveTo(pts.get(++n), pts.get(++n));
        // Points come in x,y pairs, so each lineTo adds 2 to n. With 6 floats, n goes 1, 3, 5 and
        // then stops. At least one point must have been parsed.
        while(n<max-1)
        {
            ret.lineTo(pts.get(++n), pts.get(++n));
        }
        
        // s0 and e0 are the first and last path points. s and e are the separate s/e points and
        // are null when absent.
        DotPoint s0 = new DotPoint(pts.get(0), pts.get(1));
        DotPoint e0 = new DotPoint(pts.get(max-2), pts.get(max-1));
        DotPoint s = startpt == null ? null : new DotPoint(startpt.get(0), startpt.get(1));
        DotPoint e = endpt == null ? null : new DotPoint(endpt.get(0), endpt.get(1));
        return new DotRoute(ret, s0, s, e0, e, isReversed);
    }
    
    private DotRoute createBezier(FloatList pts, FloatList startpt, FloatList endpt, boolean isReversed)
    {
        final int max = pts.size();
        // 3n+1 points give 6n+2 floats; for example, 4 points give 8 floats, and 8%6 == 2. A
        // mismatch is only reported, and the path is still built from the whole segments.
        if( max%6!=2) Msg.err("RouteFactory.createBezier(): expected 3n+1 points: size="+max);
        GeneralPath ret = new GeneralPath();
        
        int n = -1, max6 = max-6;
        ret.moveTo(pts.get(++n), pts.get(++n));
        // With 8 floats, moveTo leaves n at 1, one curveTo reads indices 2..7, and the loop ends
        // because 7 >= 2. Floats left over past the last whole segment are ignored.
        while(n<max6)
        {
            ret.curveTo(pts.get(++n), pts.get(++n), pts.get(++n), pts.get(++n), pts.get(++n), pts.get(++n));
        }
        
        DotPoint s0 = new DotPoint(pts.get(0), pts.get(1));
        DotPoint e0 = new DotPoint(pts.get(max-2), pts.get(max-1));
        DotPoint s = startpt == null ? null : new DotPoint(startpt.get(0), startpt.get(1));
        DotPoint e = endpt == null ? null : new DotPoint(endpt.get(0), endpt.get(1));
        return new DotRoute(ret, s0, s, e0, e, isReversed);
    }    
}
