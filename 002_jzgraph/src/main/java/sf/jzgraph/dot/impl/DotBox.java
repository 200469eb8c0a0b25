/*
 * Holds an integer box given by its lower-left (llx, lly) and upper-right (urx, ury) corners. It
 * can be copied, rendered as comma-separated text or as a closed four-point path element, and cut
 * by subDivide into bands stacked between ury and lly.
 */
package sf.jzgraph.dot.impl;

import sf.blacksun.util.Msg;

public class DotBox {
    private static final String NAME = "DotBox";
	int llx, lly, urx, ury;

    public DotBox() {
    }
    public DotBox( int llx, int lly, int urx, int ury){
        this.llx=llx;
        this.lly=lly;
        this.urx=urx;
        this.ury=ury;
    }
    public DotBox( DotBox box) {
        this.llx = box.llx;
        this.lly = box.lly;
        this.urx = box.urx;
        this.ury = box.ury;
    }
    public void set( int llx, int lly, int urx, int ury){
        this.llx=llx;
        this.lly=lly;
        this.urx=urx;
        this.ury=ury;
    }
    public void set( DotBox box) {
        this.llx = box.llx;
        this.lly = box.lly;
        this.urx = box.urx;
        this.ury = box.ury;
    }
    public DotBox dup() {
        return new DotBox( llx, lly, urx, ury);
    }
    public String toString() {
        return new StringBuffer()
            .append( llx).append( ",")
            .append( lly).append( ",")
            .append( urx).append( ",")
            .append( ury)
            .toString();
    }
    /**
     * Emits the corners in the order (llx,ury), (llx,lly), (urx,lly), (urx,ury), each number
     * suffixed with .0f, so box 1,2,3,4 gives 1.0f,4.0f 1.0f,2.0f 3.0f,2.0f 3.0f,4.0f.
     */
    public String toGeneralPath() {
        StringBuffer ret = new StringBuffer();
        ret.append(
            new StringBuffer()
                .append( "<l closed=\"true\">")
                .append( llx).append( ".0f,").append( ury).append( ".0f ")
                .append( llx).append( ".0f,").append( lly).append( ".0f ")
                .append( urx).append( ".0f,").append( lly).append( ".0f ")
                .append( urx).append( ".0f,").append( ury).append( ".0f")
                .append( "</l>\n") 
                .toString());
        return ret.toString();
    }

    /**
     * Splits this box vertically into at most max slices stored in ret.
     * @return the number of slices.
     */
    public int subDivide( int max, DotBox[] ret) {
        // Height is lly minus ury, so lly is expected to be the larger value; when the height is
        // zero or negative nsub is too, no slice is made and that value is returned.
        int y=lly-ury;
        // Capping nsub at the height keeps each band at least one unit tall. Example: ury 0, lly
        // 10, max 4 gives bands 0-2, 2-5, 5-7, 7-10 by integer division; ret must hold at least
        // nsub entries.
        int nsub=Math.min( max, y);
        for( int i=0; i<nsub; i++) {
            ret[i] = new DotBox( this);
            ret[i].ury=ury+y*i/nsub;
            ret[i].lly=ury+y*(i+1)/nsub;
            if( ret[i].ury == ret[i].lly)
                Msg.fatal("DotBox.subDivide(): ret[i].ury==ret[i].lly");
        }
        return nsub;
    }
}
