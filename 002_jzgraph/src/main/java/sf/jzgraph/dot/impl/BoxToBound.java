package sf.jzgraph.dot.impl;

import sf.blacksun.util.Msg;

/**
 * Converts a DotPath into an anti-clockwise, outer bounding polyline.
 */
public class BoxToBound {
   private static final String NAME = "BoxToBound";
   private static final boolean DEBUG = false;
   
   // The sides that are adjacent to a each given side in the anti-clockwise
   // box path. The following convention is used:
   //
   //          _BOXTOP___
   //         |          |
   //         |          |
   //   BOXLEFT          BOXRIGHT
   //         |__________|
   //           BOXBOTTOM
   //
   private static final int BOXBOTTOM =0;   
   /**
    * Side values run anti-clockwise from 0, and antiClockwise does its start/contact arithmetic
    * modulo 4 on them, so this numbering must not change.
    */
   private static final int BOXRIGHT =1;
   private static final int BOXTOP =2;
   private static final int BOXLEFT =3;
   
   // The corners of a box in the anti-clockwise direction.
   private static final int UL =0;
   private static final int LL =1;
   private static final int LR =2;
   private static final int UR =3;
   
   /**
    * Sets ret to an anti-clockwise, outer, rectangular bounding polyline of the 
    * given rectangular polyhedra.
    * @param path a non-null path of n (n>=2) non-overlapping, contacting boxes.
    * @param ret a non-null, transformable container of the outer rectangle. 
    */
   public static void antiClockwise(final DotPath path, final DotPolyline ret) {
      
      // Each box writes exactly four corners, split between the front and the back of out, so four
      // per box plus four spare slots is enough.
      ret.growTo((path.fSize*4)+4);  // worst case
      DotPoint[] out =ret.pts;
      int fi =0;              // index of first vertex on output
      int bi =out.length;     // index of last vertex (backwards) on output
               
      // Initialize: 
      // fCorners[] <- corners of start=path[0]
      // contact <- contact side between box and box1=path[1]   
      IntPoint[] corners =new IntPoint[4];
      for (int i=0; i<corners.length; i++) {
         corners[i] =new IntPoint();
      }
      DotBox[] boxes =path.fBoxes;
      DotBox prevbox =null;
      DotBox box =boxes[0];
      DotBox box1 =boxes[1];
      // Seeding contact with the first pair makes start equal contact on the first pass, so the
      // first box always puts two corners at the front and two at the back.
      int contact =contactSide(box,box1);  // contact side with previous box 
      int imax =path.fSize;
      for (int i=0; i<imax; i++) {
         // Initialize corner coordinates.
         corners[UL].y =box.ury;  corners[UL].x =box.llx;
         corners[LL].y =box.lly;  corners[LL].x =box.llx;
         corners[LR].y =box.lly;  corners[LR].x =box.urx;
         corners[UR].y =box.ury;  corners[UR].x =box.urx;
         
         // Determine the number of corners that must be added to the front.
         int start =contact;          
         int count =4;
         // The last box has no successor, so its count stays 4 and all its corners go to the
         // front.
         if ((i+1) < imax) {
            
            // contact <- contact side between box=path[i] and box1=path[i+1]   
            box1 =boxes[i+1];
            // The count below is (contact - start + 6) mod 4, with the +4 keeping it non-negative.
            // For example, start=BOXTOP(2) and contact=BOXRIGHT(1) give (5-0)%4 = 1 corner at the
            // front and 3 at the back.
            contact =contactSide(box,box1);
            
            // count <- number of corners that box fi has with previous box
            count =( (contact+4) - (start-2) ) % 4; 
            
            // If contact=top or right, then make sure:
            // 1. box contains or exactly overlaps prevbox
            // 2. box1 contains or overlaps overlaps box
            // assume this may be violated when:
            //    count =0
            //    and top or right contact          
            if (count==0) {
               // prevbox is non-null here, because on the first pass count is 2, never 0.
               if (antiClockwiseOrder(box1,prevbox,contact)) {
                  count =4;
               }
            }
            prevbox =box;
            box =box1;
         }
         
         // Copy upper corners to front of array.
         for (int k=start, n=count; n>0; n--, k= (k+1) % 4) {
            // Front corners are taken anti-clockwise, beginning at corner index start.
            out[fi].x =corners[k].x;  out[fi].y =corners[k].y;
            fi++;
         }
         
         // Copy lower corners to back of array.
         for (int k= (start+4-1)%4, n= 4-count; n>0; n--, k= (k+4-1)%4) {
            // Back corners are taken clockwise from the corner just before start, so front and
            // back together cover all four corners of the box.
            bi--; out[bi].x =corners[k].x;  out[bi].y =corners[k].y;
         }
      }
      
      // Copy backside to frontside.
      while (fi>1) {
         // Moves front points 1..fi-1 to just below bi in the same order, while out[0] stays in
         // place. fi and bi drop together, so a point is never overwritten before it is read.
         fi--; bi--; out[bi].x =out[fi].x;  out[bi].y =out[fi].y;
      }
      
      // Shuffle essential points in bi..out[] + bi to the beginning of out[].
      for ( ; bi<out.length; bi++) {
         // If two consecutive points are identical then skip the second one.
         if (out[bi].x !=out[fi-1].x || out[bi].y !=out[fi-1].y) {
            out[fi].x =out[bi].x;  out[fi].y =out[bi].y; 
            fi++;
         }
      }
      // out now holds out[0] followed by the back part, with repeated consecutive points dropped.
      ret.size =fi;    
   }
   
   //* Returns the contact side when 'from' is exactly to the side of 'to'.
   private static int contactSide(final DotBox from, final DotBox to) {
      // Only one coordinate is compared per side, and the first match in this order wins. A pair
      // that touches on no side is logged and treated as BOXBOTTOM.
      if (from.lly ==to.ury) {
         return BOXBOTTOM;
      } else if (from.ury ==to.lly) {
         return BOXTOP;
      } else if (from.llx ==to.urx) {
         return BOXLEFT;
      } else if (from.urx ==to.llx) {
         return BOXRIGHT;
      }
      Msg.err(new StringBuffer()
         .append(NAME).append(".contactSide(): Invalid contact: box=")
         .append(from.toString()).append(", box1=").append(to.toString())
         .toString());
      return BOXBOTTOM;
   }
   
   //* Returns true if the corners of box are anti-clockwise of from. 
   //* The corners of from and to may be shared. At least one corner of
   //* box must be distinct. 
   private static boolean antiClockwiseOrder(final DotBox box, 
   final DotBox from, final int fromSide) {
      // Only the coordinate that runs along fromSide is compared. For BOXTOP, box counts as
      // anti-clockwise when its left edge lies right of from's.
      switch (fromSide) {
         case BOXTOP: if (box.llx >from.llx) { return true; }
            return false;
         case BOXLEFT: if (box.ury <from.ury) { return true; }
            return false;
         case BOXBOTTOM: if (box.urx <from.urx) { return true; }
            return false;
         case BOXRIGHT: if (box.lly >from.lly) { return true; }
            return false;
         default:
            Msg.err(new StringBuffer()
               .append(NAME).append(".antiClockwiseOrder(): Invalid side: ")
               .append(fromSide).toString());
            return false;
      }
   }      
   
   /**
    * Builds three paths from a fixed 50x50 start box, each entry giving the side on which the next
    * box is attached, and runs antiClockwise on each.
    */
   public static void main(String[] args) {
      DotPath path =new DotPath();
      DotPolyline ret =new DotPolyline();
      
      // Test setting #1.      
      int[][] sides =new int[][] {
         {BOXTOP,BOXTOP,BOXTOP,BOXTOP},
         {BOXBOTTOM,BOXBOTTOM,BOXRIGHT,BOXRIGHT,BOXTOP,BOXTOP},
         {BOXRIGHT,BOXRIGHT,BOXTOP,BOXRIGHT,BOXRIGHT,0,0,BOXLEFT,0}
      };      
      for (int i=0; i<sides.length; i++) {
         int[] sideList =sides[i];
         
         // Initialize the path with the first box.
         path.reset();
         DotBox box =path.add(250,300,300,250);
         
         // Add boxes from the side list.
         for (int k=0; k<sideList.length; k++) {
            box =newNeighbour(box,sideList[k],path);
         }
         
         // Output test data and results.
         System.err.println(new StringBuffer().append("path=").append(path.toString()).toString());
         System.err.println(new StringBuffer().append("\n// Path: ").append(i).append("\n").toString());
         antiClockwise(path,ret.reset());
      }            
   }
   
   /**
    * Returns a new box that neighbours box on side. 
    * @param box the box to the left/above/right/below of the new neighbour.
    * @param side the side of box to neighbour.
    */
   private static DotBox newNeighbour(final DotBox box, 
   int side, final DotPath path) {
      final int MIN =10;
      // dx and dy move the anchor off the centre by at most half of (size - 2*MIN), so it stays at
      // least MIN inside box.
      int x = (box.urx+box.llx)/2;  
      int y = (box.ury+box.lly)/2;   
      int w = box.urx-box.llx; 
      int h = box.lly-box.ury; 
      int dx =(int)(((w-MIN-MIN)*(Math.random()-0.5)));
      int dy =(int)(((h-MIN-MIN)*(Math.random()-0.5)));
      int dir= (int)Math.floor(2*Math.random()-1);
      if (dir==0) { dir= 1; }
      w =(int)(w*(Math.random()+0.5));
      h =(int)(h*(Math.random()+0.5));
      // New sizes are 0.5 to 1.5 times those of box, and anything under 2*MIN is replaced by a
      // random size from 40 up to 80.
      if (w<MIN+MIN) { w=(int)(MIN*(1+Math.random())*4); }
      if (h<MIN+MIN) { h=(int)(MIN*(1+Math.random())*4); }
      // A negative side picks one of the four sides at random.
      if (side<0) { side= (int)(4*Math.random()); }
      
      // Compute the new box.
      int llx,lly,urx,ury;
      switch (side) {
         case BOXBOTTOM:
            // Each case puts the shared edge on box's edge for that side, so contactSide sees the
            // two boxes as touching.
            ury =(box.lly);
            urx =(x+dx + (dir>0? w*dir : 0));
            llx =(x+dx + (dir>0? 0 : w*dir));
            lly =(box.lly+h);
            break;
            
         case BOXRIGHT:
            llx =(box.urx); 
            lly =(y+dy + (dir>0? h*dir : 0));
            urx =(box.urx+w);
            ury =(y+dy + (dir>0? 0 : h*dir));
            break;   
            
         case BOXTOP:
            llx =x+dx + (dir>0? 0 : w*dir);
            lly =box.ury;
            urx =(x+dx + (dir>0? w*dir : 0));
            ury =(box.ury-h);
            break;
            
         case BOXLEFT:
         default:
            urx =(box.llx);
            ury =(y+dy + (dir>0? 0 : h*dir));
            llx =(box.llx-w);
            lly =(y+dy + (dir>0? h*dir : 0));
            break;
      }  
      
      return path.add(llx,lly,urx,ury);
   }
}
