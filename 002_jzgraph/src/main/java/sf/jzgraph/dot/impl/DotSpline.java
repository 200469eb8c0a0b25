package sf.jzgraph.dot.impl;

import java.awt.Rectangle;
import java.awt.Shape;

import sf.blacksun.util.Msg;

/**
 * Piecewise cubic Bezier curve: pts[0..size) holds 1+3k points, with each segment using four
 * points and sharing its end point with the next segment's start. sp and ep are separate optional
 * end points.
 */
public class DotSpline
{
    private static final String NAME = "DotSpline";
    private static final boolean VERBOSE = true;
    private static final boolean DEBUG = false;

    DotPoint[] pts;             //! { N + 3k points }
    int size;                   //! number of pts, 1 + 3k, k>=0
    DotPoint sp;                //! start point { (x,y) }
    DotPoint ep;                //! end point { (x,y) }
    boolean isReversed;

    //! temp structures for bezier calculations
    private double[][] xs=new double[4][4], ys=new double[4][4];

    ////////////////////////////////////////////////////////////////////////////////

    //! constructors
    public DotSpline()
    {
        this(0);
    }

    public DotSpline(int n)
    {
        this(n,0);
    }
    
    /**
     * Allocates n fresh points but sets size independently, and size is not checked against n.
     */
    public DotSpline(int n, int size)
    {
        this.size = size;
        pts=new DotPoint[n];
        for(int i=0; i<n; i++) pts[i]=new DotPoint();
    }

    public DotSpline(DotSpline s)
    {
        this(s,0,s.size);
    }

    /**
     * When end<start the range is copied backwards; e.g. start=4, end=0 gives size 4 holding
     * pts[3], pts[2], pts[1], pts[0]. sp and ep are copied unchanged, not swapped.
     */
    public DotSpline(DotSpline s, int start, int end)
    {
        if(s.sp!=null) sp=new DotPoint(s.sp);
        if(s.ep!=null) ep=new DotPoint(s.ep);
        size=end-start;

        if(size>=0) {
            pts=new DotPoint[size];
            for(int i=0; i<size; i++) pts[i]=new DotPoint(s.pts[start+i]);
        } else {
            size=-size;
            pts=new DotPoint[size];
            for(int i=0; i<size; i++) pts[i]=new DotPoint(s.pts[start-i-1]);
        }
    }

    /**
     * Swaps the references pts[offset..offset+newsize) to the front without copying the DotPoint
     * objects, so every slot keeps its own object for add(). offset+newsize must not exceed
     * pts.length.
     */
    public void resize(int newsize, int offset)
    {
        if(offset!=0) {
          for(int i=0; i<newsize; i++) { DotPoint p=pts[i]; pts[i]=pts[offset]; pts[offset++]=p; }
        }
        size = newsize;
    }

    public void reset()
    {
        size=0;
        sp=null;
        ep=null;
    }

    /**
     * The curve lies inside the control polygons of its two halves at t=0.5. Bounding sp, ep, the
     * segment ends and the subdivision points r1, r2, r3, s1, s2 therefore covers the whole curve,
     * without the original control points.
     */
    public Rectangle getBounds()
    {
        double minx=Double.MAX_VALUE, miny=Double.MAX_VALUE,
            maxx=-Double.MAX_VALUE, maxy=-Double.MAX_VALUE;
        double r1x,r1y, r2x,r2y, r3x,r3y, s1x,s1y, s2x,s2y;

        if(sp!=null) {
          if(sp.x<minx) minx=sp.x;
          if(sp.y<miny) miny=sp.y;
          if(sp.x>maxx) maxx=sp.x;
          if(sp.y>maxy) maxy=sp.y;
        }
        if(ep!=null) {
          if(ep.x<minx) minx=ep.x;
          if(ep.y<miny) miny=ep.y;
          if(ep.x>maxx) maxx=ep.x;
          if(ep.y>maxy) maxy=ep.y;
        }

        // i<size-3 keeps pts[i+3] in range, so a size below 4 visits no segment.
        for(int i=0; i<size-3; i+=3) {
            DotPoint pt0=pts[i], pt1=pts[i+1], pt2=pts[i+2], pt3=pts[i+3];

            //! bezier curve
            r1x=(pt0.x + pt1.x) / 2;
            r1y=(pt0.y + pt1.y) / 2;
            r2x=r1x / 2 + (pt1.x + pt2.x) / 4;
            r2y=r1y / 2 + (pt1.y + pt2.y) / 4;
            s2x=(pt2.x + pt3.x) / 2;
            s2y=(pt2.y + pt3.y) / 2;
            s1x= s2x/2 + (pt1.x + pt2.x) / 4;
            s1y= s2y/2 + (pt1.y + pt2.y) / 4;
            r3x=(r2x + s1x) / 2;
            r3y=(r2y + s1y) / 2;

            if(r3x<minx) minx=r3x;
            if(r3y<miny) miny=r3y;
            if(r3x>maxx) maxx=r3x;
            if(r3y>maxy) maxy=r3y;

            if(pt0.x<minx) minx=pt0.x;
            if(pt0.y<miny) miny=pt0.y;
            if(pt0.x>maxx) maxx=pt0.x;
            if(pt0.y>maxy) maxy=pt0.y;

            if(pt3.x<minx) minx=pt3.x;
            if(pt3.y<miny) miny=pt3.y;
            if(pt3.x>maxx) maxx=pt3.x;
            if(pt3.y>maxy) maxy=pt3.y;

            if(r1x<minx) minx=r1x;
            if(r1y<miny) miny=r1y;
            if(r1x>maxx) maxx=r1x;
            if(r1y>maxy) maxy=r1y;

            if(r2x<minx) minx=r2x;
            if(r2y<miny) miny=r2y;
            if(r2x>maxx) maxx=r2x;
            if(r2y>maxy) maxy=r2y;

            if(s1x<minx) minx=s1x;
            if(s1y<miny) miny=s1y;
            if(s1x>maxx) maxx=s1x;
            if(s1y>maxy) maxy=s1y;

            if(s2x<minx) minx=s2x;
            if(s2y<miny) miny=s2y;
            if(s2x>maxx) maxx=s2x;
            if(s2y>maxy) maxy=s2y;
        }
        // The origin is truncated toward zero and the extents rounded; e.g. minx=1.7, maxx=10.2
        // gives x=1, width 9. With no sp, ep or segment the min/max sentinels remain and the
        // rectangle is degenerate.
        return new Rectangle((int)minx, (int)miny, (int)(maxx-minx+0.5), (int)(maxy-miny+0.5));
    }

    public String toString()
    {
      StringBuffer ret = new StringBuffer();
      if(sp!=null) {
          ret.append((isReversed?"S ":"s ")+sp.toString()+" ");
      }
      if(ep!=null) {
          ret.append((isReversed?"E ":"e ")+ep.toString()+" ");
      }
      for(int i=0; i<size; i++) {
          ret.append(pts[i].toString() + "  ");
      }
      return ret.toString();
    }

    /**
     * Writes pts[0], then one line per segment with its two control points and end point.
     * pts.length must be at least 1.
     */
    public String toGeneralPath()
    {
      StringBuffer ret = new StringBuffer("<path>\n<curve>\n");
      ret.append("  " + pts[0] + "\n");
      for(int i=1; i<=size-3; i+=3) {
        ret.append("  " + pts[i] + " " + pts[i+1] + " " + pts[i+2] +"\n");
      }
      ret.append("</curve>\n</path>\n");
      return ret.toString();
    }
    
    /**
       @brief add a polyline to the list of bezier points.  
       user must make sure that addition of the segements result in 
       valid bezier points, ie. N=1+3k
       
       @param segment k bezier points {N=3k+1}
    */
    public void add(DotPolyline segment)
    {
        int si=0;

        if(segment.size%3 != 1) {
            Msg.err("DotSpline.add(): incorrect segment size: "+segment.size);
        }
        
        if(size>0) {
            si=1;

            DotPoint p=pts[size-1];
            double x=segment.pts[0].x;
            double y=segment.pts[0].y;

            if( Math.abs(x-p.x) > 2 ||
                Math.abs(y-p.y) > 2 ) {
                Msg.err("DotSpline.add(): new start!=old end: start="+x+","+y+", end="+p.toString());
            }
        }
        
        // not add the starting point if previous end point for the connecting edge

        int n=size+segment.size-si-pts.length;
        // Grows by the shortfall plus a quarter of capacity plus 3. E.g. length 8, size 7, adding
        // 4 points with the first skipped gives n=2 and a new length of 15.
        if(n>0) grow(n+pts.length/4+3);
        
        for(; si<segment.size; si++) {
            // Coordinates are written into the preallocated DotPoint, so the segment's points are
            // never held.
            pts[size].x=segment.pts[si].x;  
            pts[size].y=segment.pts[si].y;  
            size++;
        }

        if(size%3 != 1) {
            Msg.err("DotSpline.add(): incorrect spline size: "+size);
        }
    } 

    public void add(DotPoint p)
    {
        // An empty array grows to 3 slots.
        if(size>=pts.length) grow(pts.length/4+3);
        pts[size].x=p.x;  
        pts[size].y=p.y;  
        size++;
    }
    
    public void add(double x, double y)
    {
        if(size>=pts.length) grow(pts.length/4+3);
        pts[size].x=x;
        pts[size].y=y;  
        size++;
    }
    
    /**
     * Existing points are kept by reference. New slots get fresh DotPoint objects because add()
     * writes into existing objects instead of storing them.
     */
    public void grow(int n)
    {
        int max=pts.length+n;
        DotPoint[] newPts=new DotPoint[max];
        System.arraycopy(pts, 0, newPts, 0, pts.length);
        for(int i=pts.length; i<max; i++) newPts[i]=new DotPoint();
        pts=newPts;
    }
    
    /**
       @return current size of bezier points {1+3k}
    */
    public int size()
    {
        return size;
    }
    
    //! @return the n-th bezier point
    public DotPoint get(int n)
    {
        return pts[n];
    }

    public boolean isReversed()
    {
        return isReversed;
    }

    /**
       @brief return the x coordinate at a given y on the bezier curve
       @param y
       @return point with the x,y coordinates
     */

    public IntPoint bezierAtY(int y)
    {
        //!return point on bezier curve given a y value
        IntPoint ret=new IntPoint();

        if(y<pts[0].y)  {
            ret.x=(int)pts[0].x;
            Msg.warn("DotSpline.bezierAtY(): y above start: y="+y+", starty="+pts[0].y);
        } else if(y>pts[size-1].y) {
            ret.x=(int)pts[size-1].x;
            Msg.warn("DotSpline.bezierAtY(): y below end: y="+y+", end="+pts[size-1].y);
        } else {
            // find the four points that contain y
            int j, index=0;
            for(; index<size; index+=3) {
                for(j=0; j<3; j++) {
                    if (pts[index+j].y <= y && y <= pts[index+j+1].y) break;
                    if (pts[index+j].y >= y && y >= pts[index+j+1].y) break;
                }
                if(j<3) break;
            }
            if (index>=size) Msg.err("DotSpline.bezierAtY(): index>=size");
            
            // binary search for the t value that get be closest to the
            // target y 
            double min=0.0, max=1.0, t=0.0, d=0.0;
            DotPoint p = new DotPoint();
            // Bisection assumes y grows with t in the chosen segment. It ends within 1 unit of y
            // or once the t interval is below 0.001, and x is truncated.
            do {
                t=(min+max)/2;
                splitAt(t, index, null, null, p);
                
                // distance of the point to the target y
                d=p.y - y;
                if(Math.abs(d)<=1) {
                  break;
                } else if(d>0) {
                  max=t;
                } else {
                  min=t;
                }
            } while(max-min>0.001);

            ret.x=(int)p.x;
        }
        ret.y=y;
        return ret;
    }//bezierAtY

    /**
        @brief calculate the x,y at a given t
      
        Bezier curve is defined by
           B(t) = [x(t)]  = [ B0 B1 B2 B3 ] * [ P0  M1(t) M2(t) M3(t) ]
                  [y(t)]                      [ P0' M1(t) M2(t) M3(t) ]
      
           with Bi(t) is the Bezier blending function (Bernstein Polynomial),
           Pi and Pi' are points.
 
        @param index index points to the starting point in pts, ix+3 points must be valid.
        @param t t value
        @param ret output x,y point
    */
    public void bezierAt(int index, double t, DotPoint ret)
    {
        double x0=pts[index].x,   y0=pts[index].y;
        double x1=pts[index+1].x, y1=pts[index+1].y;
        double x2=pts[index+2].x, y2=pts[index+2].y;
        double x3=pts[index+3].x, y3=pts[index+3].y;
      
        double u=1-t;
        double u2=u*u;
        double t2=t*t;
        double b1=3*u2*t;
        double b2=3*t2*u;
        double u3=u2*u;
        double t3=t2*t;
        
        ret.x=u3*x0 + b1*x1 + b2*x2 + t3*x3;
        ret.y=u3*y0 + b1*y1 + b2*y2 + t3*y3;

    } // dotSplineBezierAt

   /**
      @brief return the first intersection of a spline segment with shape,
      return false if no intersections found
      @param ret intersection point
      @param shape shape as the intersection passive
      @param index starting points in pts[]
   */ 
  
    public boolean intersection(DotPoint ret, Shape shape, int index)
    {
        double x0=pts[index].x,   y0=pts[index].y;
        double x1=pts[index+1].x, y1=pts[index+1].y;
        double x2=pts[index+2].x, y2=pts[index+2].y;
        double x3=pts[index+3].x, y3=pts[index+3].y;

        // binary search for intersection
        double u, u2, u3, b1, b2, t=1.0, t2, t3, min=0, max=1, prevx, prevy, x=x0, y=y0;
        // inside is true when the start point is outside the shape. max is kept on the side
        // opposite the start.
        boolean inside=!shape.contains(x0,y0);
        
        // return default if not intersecting
        if(shape.contains(x3,y3) !=  inside) return false;

        // Stops once successive midpoints move no more than 0.25 in both x and y.
        do {
          // bezier at t
          prevx=x;
          prevy=y;

          t = (min+max)/2;
          u=1-t;
          u2=u*u;
          t2=t*t;
          b1=3*u2*t;
          b2=3*t2*u;
          u3=u2*u;
          t3=t2*t;
            
          x=u3*x0 + b1*x1 + b2*x2 + t3*x3;
          y=u3*y0 + b1*y1 + b2*y2 + t3*y3;
          
          if( shape.contains(x,y) == inside ) {
            max=t;
          } else {
            min=t;
          }
        } while(Math.abs(x-prevx) > 0.25 || Math.abs(y-prevy) > 0.25);

        // return intersection point
        ret.x=x;
        ret.y=y;
        return true;
    }

    /**
       @brief calculate coodinates of a point at given t
       
       use De Casteljau's algorithm
       
       @param t t value 0<=t<=1
       @param index indicates the starting points in pts[], index+3 points must be valid.
       @param left pointer to dotspline, may be null.  Must contain points if not null
       @param right pointer to dotspline, may be null.  Must contain points if not null
       @param  ret pointer to output double point, may be null
    */
    public void splitAt(double t, int index, DotSpline left, DotSpline right, DotPoint ret)
    {
        //  copy the segment to de casteljau's structure
        for (int i = 0; i < 4; i++) {
          // Level i of xs/ys holds 4-i points, and level 3 is the curve point at t. These are
          // per-instance scratch arrays, so overlapping calls on one instance overwrite each
          // other.
          xs[0][i] = pts[index+i].x;
          ys[0][i] = pts[index+i].y;
        }
        // main loop
        for (int i = 1; i <= 3; i++) {
          for (int j = 0; j <= 3 - i; j++) {
            xs[i][j] = (1 - t) * xs[i - 1][j] + t * xs[i - 1][j + 1];
            ys[i][j] = (1 - t) * ys[i - 1][j] + t * ys[i - 1][j + 1];
          }
        }

        if(ret!=null) {
          ret.x=xs[3][0];
          ret.y=ys[3][0];
        }
        // left gets the first entry of each level, which are the control points of the part from 0
        // to t. It needs four allocated points, and its size is not changed.
        if(left!=null) {
          for (int i = 0; i <= 3; i++) {
            left.pts[i].x=xs[i][0];
            left.pts[i].y=ys[i][0];
          }
        }
        // right takes the diagonal from the split point to pts[index+3], covering the part from t
        // to 1.
        if(right!=null) {
          for (int i = 0; i <= 3; i++) {
            right.pts[i].x=xs[3 - i][i];
            right.pts[i].y=ys[3 - i][i];
          }
        }
    }//dotSplineSplitAt

}//DotSpline
